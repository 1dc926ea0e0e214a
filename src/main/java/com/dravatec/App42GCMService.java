/*
 * Handles the two GCM events this app uses. When registration yields an ID, it stores that ID with
 * App42 under the name saved in preferences at sign-in. When a push arrives, it appends the
 * message text to a serialized list kept under "notifications". It then rebroadcasts the message
 * as com.dravatec.DISPLAY_MESSAGE so any screen listening can show it at once.
 */
package com.dravatec;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMBaseIntentService;
import com.shephertz.app42.paas.sdk.android.App42API;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Gets GCM's intents from App42GCMReceiver: stores this device with App42 for the signed-in user,
 * and keeps each push message in "notifications" before telling the open screens of it.
 */
public class App42GCMService extends GCMBaseIntentService {

	@Override
	protected void onRegistered(Context context, String registrationId) {
		SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		App42API.initialize(getApplicationContext(), getResources().getString(R.string.api_key), getResources().getString(R.string.secret_key));
		App42API.buildPushNotificationService().storeDeviceToken(sp.getString("username", "username"), registrationId);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		try {
			// A missing key falls back to an empty serialized list, so the first message starts a
			// new list; the whole list is read, extended and written back each time.
			ArrayList<String> notifications = (ArrayList<String>) ObjectSerializer.deserialize(sp.getString("notifications", ObjectSerializer.serialize(new ArrayList<String>())));
			notifications.add(message);
			sp.edit().putString("notifications", ObjectSerializer.serialize(notifications)).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent display = new Intent("com.dravatec.DISPLAY_MESSAGE");
		display.putExtra("message", message);
		sendBroadcast(display);
	}
}
