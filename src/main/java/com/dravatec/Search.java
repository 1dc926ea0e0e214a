/*
 * Takes a trimmed name from the search box and refuses it when it is empty. Otherwise it runs
 * SearchTask, which asks the App42 user service for that user off the UI thread. onPostExecute
 * reads the task's result: null opens ActivitiesList with the name as the "username" extra, an
 * error about a missing user shows a short line in tvNoListItem, and any other error shows its own
 * message there.
 */
package com.dravatec;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.shephertz.app42.paas.sdk.android.App42API;

/**
 * Finds a user by name and opens their ActivitiesList, whose menu holds Follow.
 */
public class Search extends ChildActivity {

	EditText etSearch;
	TextView tvNoListItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpScreen(R.layout.search);
		etSearch = (EditText) findViewById(R.id.etSearch);
		tvNoListItem = (TextView) findViewById(R.id.tvNoListItem);
		findViewById(R.id.bSearch).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = etSearch.getText().toString().trim();
				// Trimming comes first, so a name of only spaces such as "  " becomes "" and gets
				// the field error instead of a lookup.
				if (name.length() == 0) {
					etSearch.setError("Please enter a username...");
				} else {
					new SearchTask().execute(name);
				}
			}
		});
	}

	/** Looks the user up off the UI thread; the result is null when found, else the error. */
	class SearchTask extends AsyncTask<String, Void, String> {

		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it, so the
		 * result screen sees the name that was looked up.
		 */
		String name;

		@Override
		protected String doInBackground(String... names) {
			name = names[0];
			try {
				// The returned user is not kept; all that matters is whether getUser throws.
				App42API.buildUserService().getUser(name);
				return null;
			} catch (Exception e) {
				return e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String error) {
			if (error == null) {
				// Clears text left by an earlier failed search before leaving this screen.
				tvNoListItem.setText(null);
				Intent i = new Intent(getApplicationContext(), ActivitiesList.class);
				i.putExtra("username", name);
				startActivity(i);
			} else if (error.contains("does not exist")) {
				tvNoListItem.setText("Nobody called " + name + " here :-(");
			} else {
				tvNoListItem.setText(error);
			}
		}
	}
}
