/*
 * Stand-in for the App42 Android SDK's push service: keeps each user's device and sends it
 * messages through the GCM stand-in, as App42 sends through Google's service.
 */
package com.shephertz.app42.paas.sdk.android.push;

import com.google.android.gcm.GCMRegistrar;
import com.shephertz.app42.paas.sdk.android.App42Exception;
import com.shephertz.app42.paas.sdk.android.App42Response;
import com.shephertz.app42.paas.sdk.android.App42Service;

import java.util.HashMap;
import java.util.Map;

public class PushNotificationService extends App42Service {

	private static final Map<String, String> deviceTokens = new HashMap<>();

	public void storeDeviceToken(String userName, String deviceToken) {
		synchronized (CLOUD) {
			deviceTokens.put(userName, deviceToken);
		}
	}

	public App42Response sendPushMessageToUser(String userName, String message) {
		String deviceToken;
		synchronized (CLOUD) {
			deviceToken = deviceTokens.get(userName);
		}
		if (deviceToken == null) {
			throw new App42Exception("Device token of user '" + userName + "' does not exist.");
		}
		GCMRegistrar.send(deviceToken, message);
		return new App42Response();
	}
}
