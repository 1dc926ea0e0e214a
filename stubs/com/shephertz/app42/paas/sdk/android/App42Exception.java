/*
 * Stand-in for the App42 Android SDK: an error of the cloud, told apart by its message.
 */
package com.shephertz.app42.paas.sdk.android;

public class App42Exception extends RuntimeException {

	public App42Exception(String message) {
		super(message);
	}
}
