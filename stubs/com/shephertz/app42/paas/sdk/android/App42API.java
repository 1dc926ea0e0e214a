/*
 * Stand-in for the App42 Android SDK (not served by any registry): the entry point of a small
 * in-memory cloud that lives as long as the process. Written from this app's calls only.
 */
package com.shephertz.app42.paas.sdk.android;

import android.content.Context;

import com.shephertz.app42.paas.sdk.android.avatar.AvatarService;
import com.shephertz.app42.paas.sdk.android.buddy.BuddyService;
import com.shephertz.app42.paas.sdk.android.push.PushNotificationService;
import com.shephertz.app42.paas.sdk.android.storage.StorageService;
import com.shephertz.app42.paas.sdk.android.user.UserService;

public class App42API {

	/** The keys name the app's account with the real service; this cloud has one account only. */
	public static void initialize(Context context, String apiKey, String secretKey) {
	}

	/** Each call of the stand-in's services names its user, so this needs keeping nowhere. */
	public static void setLoggedInUser(String userName) {
	}

	public static StorageService buildStorageService() {
		return new StorageService();
	}

	public static UserService buildUserService() {
		return new UserService();
	}

	public static BuddyService buildBuddyService() {
		return new BuddyService();
	}

	public static PushNotificationService buildPushNotificationService() {
		return new PushNotificationService();
	}

	public static AvatarService buildAvatarService() {
		return new AvatarService();
	}
}
