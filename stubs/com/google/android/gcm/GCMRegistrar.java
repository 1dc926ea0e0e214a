/*
 * Stand-in for Google's GCM client library and its push service (not served by any registry):
 * registering makes this device a registration id, and a message sent to that id reaches the
 * app as GCM's message intent. Ids last as long as the process.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GCMRegistrar {

	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static final Map<String, Context> devices = new HashMap<>();

	/** Delivers a new registration id to the app as GCM's registration intent. */
	public static void register(Context context, String... senderIds) {
		String registrationId = UUID.randomUUID().toString();
		synchronized (devices) {
			devices.put(registrationId, context.getApplicationContext());
		}
		deliver(context, new Intent(REGISTRATION).putExtra("registration_id", registrationId));
	}

	/** What a push server asks of GCM: the message, in "message", to the device with that id. */
	public static void send(String registrationId, String message) {
		Context context;
		synchronized (devices) {
			context = devices.get(registrationId);
		}
		if (context == null) {
			throw new IllegalArgumentException("NotRegistered");
		}
		deliver(context, new Intent(RECEIVE).putExtra("message", message));
	}

	private static void deliver(Context context, Intent intent) {
		context.sendBroadcast(intent.setPackage(context.getPackageName()).addCategory(context.getPackageName()));
	}
}
