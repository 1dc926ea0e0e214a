/*
 * Stand-in for the App42 Android SDK: the other user of a friendship or a friend request.
 */
package com.shephertz.app42.paas.sdk.android.buddy;

public class Buddy {

	private final String buddyName;

	Buddy(String buddyName) {
		this.buddyName = buddyName;
	}

	public String getBuddyName() {
		return buddyName;
	}
}
