/*
 * Stand-in for the App42 Android SDK: the answer of an asynchronous call. The stand-in's services
 * answer on the calling thread.
 */
package com.shephertz.app42.paas.sdk.android;

public interface App42CallBack {

	void onSuccess(Object response);

	void onException(Exception ex);
}
