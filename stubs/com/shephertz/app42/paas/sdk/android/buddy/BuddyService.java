/*
 * Stand-in for the App42 Android SDK's buddy service: friend requests and friendships between
 * users, kept in memory. A friendship is mutual once a request is accepted.
 */
package com.shephertz.app42.paas.sdk.android.buddy;

import com.shephertz.app42.paas.sdk.android.App42CallBack;
import com.shephertz.app42.paas.sdk.android.App42Exception;
import com.shephertz.app42.paas.sdk.android.App42Response;
import com.shephertz.app42.paas.sdk.android.App42Service;
import com.shephertz.app42.paas.sdk.android.user.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BuddyService extends App42Service {

	/**
	 * Friend requests and friendships are kept in static maps of this process, so they last only
	 * as long as it runs. App42's SDK, by contrast, sends these calls to its cloud backend, where
	 * they persist.
	 */
	private static final Map<String, ArrayList<String>> friends = new HashMap<>();
	/** The users who asked each user to be friends. */
	private static final Map<String, ArrayList<String>> requests = new HashMap<>();

	public void sendFriendRequest(String userName, String buddyName, String message, App42CallBack callBack) {
		respond(callBack, () -> {
			new UserService().getUser(buddyName);
			if (userName.equals(buddyName)) {
				throw new App42Exception("You cannot send a friend request to yourself.");
			}
			if (names(friends, userName).contains(buddyName)) {
				throw new App42Exception(buddyName + " is already your friend.");
			}
			if (!names(requests, buddyName).contains(userName)) {
				names(requests, buddyName).add(userName);
			}
			return new Buddy(buddyName);
		});
	}

	public void getFriendRequest(String userName, App42CallBack callBack) {
		respond(callBack, () -> buddies(requests, userName, "Friend request"));
	}

	public void acceptFriendRequest(String userName, String buddyName, App42CallBack callBack) {
		respond(callBack, () -> {
			if (!names(requests, userName).remove(buddyName)) {
				throw new App42Exception("Friend request from '" + buddyName + "' does not exist.");
			}
			names(requests, buddyName).remove(userName);
			names(friends, userName).add(buddyName);
			names(friends, buddyName).add(userName);
			return new Buddy(buddyName);
		});
	}

	public void getAllFriends(String userName, App42CallBack callBack) {
		respond(callBack, () -> buddies(friends, userName, "Friend"));
	}

	public void unFriend(String userName, String buddyName, App42CallBack callBack) {
		respond(callBack, () -> {
			if (!names(friends, userName).remove(buddyName)) {
				throw new App42Exception("Friendship of '" + userName + "' and '" + buddyName + "' does not exist.");
			}
			names(friends, buddyName).remove(userName);
			return new App42Response();
		});
	}

	private static ArrayList<String> names(Map<String, ArrayList<String>> lists, String userName) {
		return lists.computeIfAbsent(userName, key -> new ArrayList<>());
	}

	private static ArrayList<Buddy> buddies(Map<String, ArrayList<String>> lists, String userName, String kind) {
		if (names(lists, userName).isEmpty()) {
			throw new App42Exception(kind + " list of '" + userName + "' does not exist.");
		}
		ArrayList<Buddy> buddies = new ArrayList<>();
		for (String name : names(lists, userName)) {
			buddies.add(new Buddy(name));
		}
		return buddies;
	}
}
