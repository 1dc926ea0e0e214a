/*
 * Stand-in for the App42 Android SDK: the answer to a call that returns no data.
 */
package com.shephertz.app42.paas.sdk.android;

public class App42Response {

	@Override
	public String toString() {
		return "App42Response: success";
	}
}
