package com.dravatec;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.shephertz.app42.paas.sdk.android.App42API;

/**
 * A screen opened from another, as the screens of the app do it: App42 and the signed-in user
 * ready, the action bar's home button going back, and a fade in and out.
 */
public class ChildActivity extends SherlockActivity {

	SharedPreferences sp;
	String currentUsername;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		App42API.initialize(getApplicationContext(), getResources().getString(R.string.api_key), getResources().getString(R.string.secret_key));
		sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		currentUsername = sp.getString("username", "username");
	}

	protected void setUpScreen(int layoutResID) {
		setContentView(layoutResID);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/** Shows text in the screen's tvNoListItem, from any thread. */
	protected void showNoListItem(final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				((TextView) findViewById(R.id.tvNoListItem)).setText(text);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
