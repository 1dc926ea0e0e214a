package com.dravatec;

import android.os.AsyncTask;

import com.shephertz.app42.paas.sdk.android.App42API;
import com.shephertz.app42.paas.sdk.android.push.PushNotificationService;

/**
 * Pushes one message to each of the users it is executed with, off the UI thread. A user who
 * can't be reached, such as one with no device, is skipped.
 */
public class PushTask extends AsyncTask<String, Void, Void> {

	private String message;

	public PushTask(String message) {
		this.message = message;
	}

	@Override
	protected Void doInBackground(String... usernames) {
		PushNotificationService pushNotificationService = App42API.buildPushNotificationService();
		for (String username : usernames) {
			try {
				pushNotificationService.sendPushMessageToUser(username, message);
			} catch (Exception e) {
				System.out.println("Push Exception Message " + e.getMessage());
			}
		}
		return null;
	}
}
