package com.dravatec;

import android.os.Bundle;
import android.widget.TextView;

import com.shephertz.app42.paas.sdk.android.App42API;
import com.shephertz.app42.paas.sdk.android.App42CallBack;
import com.shephertz.app42.paas.sdk.android.storage.Storage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one activity of a user's list: the row at "position" of the list of "username", whose
 * document ids are in "ids".
 */
public class SelectedActivity extends ChildActivity {

	TextView tvThing, tvComment;
	String thing, comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpScreen(R.layout.selected_activity);
		tvThing = (TextView) findViewById(R.id.tvThing);
		tvComment = (TextView) findViewById(R.id.tvComment);

		Bundle b = getIntent().getExtras();
		String username = b.getString("username");
		ArrayList<String> ids = b.getStringArrayList("ids");
		getSupportActionBar().setTitle(username + " was up to...");
		// The list shows the newest document on top, so rows map back as in ActivitiesList's delete.
		String documentId = ids.get((ids.size() - 1) - b.getInt("position"));

		App42API.buildStorageService().findDocumentById("Users", username, documentId, new App42CallBack() {

			@Override
			public void onSuccess(Object response) {
				Storage storage = (Storage) response;
				try {
					JSONObject json = new JSONObject(storage.getJsonDocList().get(0).getJsonDoc());
					thing = json.getString("thing");
					comment = json.optString("comment");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				show();
			}

			@Override
			public void onException(Exception ex) {
				thing = ex.getMessage();
				show();
			}
		});
	}

	private void show() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tvThing.setText(thing);
				tvComment.setText(comment);
			}
		});
	}
}
