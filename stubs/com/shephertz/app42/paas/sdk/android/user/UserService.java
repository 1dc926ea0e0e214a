/*
 * Stand-in for the App42 Android SDK's user service: users with their passwords and profiles,
 * kept in memory.
 */
package com.shephertz.app42.paas.sdk.android.user;

import com.shephertz.app42.paas.sdk.android.App42CallBack;
import com.shephertz.app42.paas.sdk.android.App42Exception;
import com.shephertz.app42.paas.sdk.android.App42Service;

import java.util.HashMap;
import java.util.Map;

public class UserService extends App42Service {

	/**
	 * Users and passwords live in static in-memory maps shared by every instance and lost when the
	 * process ends, unlike App42, which keeps them on its servers.
	 */
	private static final Map<String, User> users = new HashMap<>();
	private static final Map<String, String> passwords = new HashMap<>();

	public void createUser(String userName, String password, App42CallBack callBack) {
		respond(callBack, () -> {
			if (users.containsKey(userName)) {
				throw new App42Exception("The request parameters are invalid. Username '" + userName + "' already exists.");
			}
			passwords.put(userName, password);
			users.put(userName, new User(userName));
			return getUser(userName);
		});
	}

	public void authenticate(String userName, String password, App42CallBack callBack) {
		respond(callBack, () -> {
			User user = getUser(userName);
			if (!passwords.get(userName).equals(password)) {
				throw new App42Exception("UserName/Password did not match. Authentication Failed.");
			}
			return user;
		});
	}

	/** A copy of the user, as a call over the network would give. */
	public User getUser(String userName) {
		synchronized (CLOUD) {
			User user = users.get(userName);
			if (user == null) {
				throw new App42Exception("User by the name '" + userName + "' does not exist.");
			}
			User copy = new User(userName);
			copy.profile = user.profile;
			return copy;
		}
	}

	public void createOrUpdateProfile(User user, App42CallBack callBack) {
		respond(callBack, () -> {
			getUser(user.getUserName());
			users.get(user.getUserName()).profile = user.getProfile();
			return user;
		});
	}
}
