/*
 * Stand-in for the App42 Android SDK: what the services of the in-memory cloud share. All of its
 * data is read and written under one lock, as the services are called from several threads.
 */
package com.shephertz.app42.paas.sdk.android;

import java.util.concurrent.Callable;

public abstract class App42Service {

	protected static final Object CLOUD = new Object();

	/** Runs a call against the cloud and hands its answer, or its error, to the callback. */
	protected static void respond(App42CallBack callBack, Callable<Object> call) {
		Object response;
		try {
			synchronized (CLOUD) {
				response = call.call();
			}
		} catch (Exception e) {
			callBack.onException(e);
			return;
		}
		callBack.onSuccess(response);
	}
}
