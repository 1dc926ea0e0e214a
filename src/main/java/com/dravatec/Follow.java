package com.dravatec;

import android.os.Bundle;

import com.shephertz.app42.paas.sdk.android.App42API;
import com.shephertz.app42.paas.sdk.android.App42CallBack;

/**
 * Sends the user named in the "username" extra a friend request from the signed-in user, tells
 * them with a push, and closes.
 */
public class Follow extends ChildActivity {

	String username, result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		username = getIntent().getExtras().getString("username");

		App42API.buildBuddyService().sendFriendRequest(currentUsername, username, "Let's be friends!", new App42CallBack() {

			@Override
			public void onSuccess(Object response) {
				new PushTask("New friend request from " + currentUsername).execute(username);
				close("Friend request sent to " + username + "!");
			}

			@Override
			public void onException(Exception ex) {
				close(ex.getMessage());
			}
		});
	}

	private void close(String message) {
		result = message;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ToastMessage.show(Follow.this, result);
				finish();
			}
		});
	}
}
