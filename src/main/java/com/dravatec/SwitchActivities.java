/*
 * Reads the thing and the comment, then builds two documents: one for the user's own collection
 * and a shorter one for the shared postboard. Both inserts share one callback. A counter, reset on
 * each post and bumped only on the UI thread, waits for both inserts to succeed. It then pushes a
 * notice to the friends cached in shared preferences, shows a toast and closes the screen. A
 * failed insert only shows its message, so the screen stays open and the user can post again.
 */
package com.dravatec;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.shephertz.app42.paas.sdk.android.App42API;
import com.shephertz.app42.paas.sdk.android.App42CallBack;
import com.shephertz.app42.paas.sdk.android.storage.StorageService;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts what the user is up to: to their own activities, "Users"/<username>, and to
 * "Users"/"Postboard", then tells their cached friends.
 */
public class SwitchActivities extends ChildActivity {

	StorageService storageService;
	EditText etThing, etComment;
	/**
	 * Written on the callback's thread and read by the posted Runnable, so the toast shows the
	 * latest failure message.
	 */
	String error;
	/**
	 * Counts the successful inserts for the current post; the follow-up runs when it reaches 2.
	 */
	int inserted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpScreen(R.layout.switch_activities);
		// Built once and reused for both inserts of every post.
		storageService = App42API.buildStorageService();

		etThing = (EditText) findViewById(R.id.etThing);
		etComment = (EditText) findViewById(R.id.etComment);
		findViewById(R.id.bPost).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				post();
			}
		});
	}

	private void post() {
		String thing = etThing.getText().toString().trim();
		if (thing.length() == 0) {
			etThing.setError("Please say something...");
			return;
		}
		// Removes an error left from an earlier empty tap, now that the text is valid.
		etThing.setError(null);
		// Falls back to the default_image string resource when preferences hold no "avatarUrl".
		String avatar = sp.getString("avatarUrl", getResources().getString(R.string.default_image));
		JSONObject activityDocument = new JSONObject();
		JSONObject post = new JSONObject();
		try {
			// The avatar key differs between the two documents: "avatarUrls" here and "avatar" in
			// the postboard one. The documents inserted in ActivitiesTest use the same keys.
			activityDocument.put("thing", thing).put("comment", etComment.getText().toString().trim()).put("avatarUrls", avatar);
			post.put("username", currentUsername).put("thing", thing).put("avatar", avatar);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Needed for a repeat post. Say one insert of the last attempt failed and left the count
		// at 1. Without the reset, the first success of the new post would reach 2 and finish
		// early.
		inserted = 0;
		// Both inserts answer here; the friends are told once both are in.
		App42CallBack callBack = new App42CallBack() {

			@Override
			public void onSuccess(Object response) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Counted one at a time on the UI thread. If either insert fails, the
						// count stays below 2 and the screen stays open.
						if (++inserted == 2) {
							tellFriends();
							ToastMessage.show(SwitchActivities.this, "You're up to something new!");
							finish();
						}
					}
				});
			}

			@Override
			public void onException(Exception ex) {
				error = ex.getMessage();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastMessage.show(SwitchActivities.this, error);
					}
				});
			}
		};
		// The two inserts do not wait on each other, and the counter does not care which answers
		// first.
		storageService.insertJSONDocument("Users", currentUsername, activityDocument, callBack);
		storageService.insertJSONDocument("Users", "Postboard", post, callBack);
	}

	@SuppressWarnings("unchecked")
	private void tellFriends() {
		ArrayList<String> friends = new ArrayList<String>();
		try {
			// The default is an empty serialized list, so with no cached friends nobody is pushed.
			// If deserializing throws IOException, the empty list made above is used.
			friends = (ArrayList<String>) ObjectSerializer.deserialize(sp.getString("friendsList", ObjectSerializer.serialize(new ArrayList<String>())));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// PushTask runs off the UI thread and pushes to each friend separately, skipping any who
		// can't be reached.
		new PushTask(currentUsername + " changed their current activity").execute(friends.toArray(new String[0]));
	}
}
