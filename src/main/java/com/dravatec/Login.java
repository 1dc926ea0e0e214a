/*
 * Entry screen. If preferences already hold a username, it forwards to Postboard and never builds
 * its own views. Otherwise it authenticates the typed name and password with App42. On success it
 * saves the name, starts GCM registration (whose result App42GCMService stores against that name)
 * and opens Postboard. A sign-in for an unknown name instead creates that user, reusing the same
 * callback so the new account follows the success path.
 */
package com.dravatec;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gcm.GCMRegistrar;
import com.shephertz.app42.paas.sdk.android.App42API;
import com.shephertz.app42.paas.sdk.android.App42CallBack;
import com.shephertz.app42.paas.sdk.android.user.UserService;

/**
 * The start. A signed-in user goes straight on to the Postboard; anyone else signs in with a name
 * and password (a new name signs up), and this device is registered for push.
 */
public class Login extends SherlockActivity {

	/** The GCM project that sends this app's pushes. */
	static final String SENDER_ID = "gcm-sender-id";

	SharedPreferences sp;
	SherlockActivity activity;
	UserService userService;
	EditText etUsername, etPassword;
	String username, password, error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// The return matters: without it, the login layout and listeners would be set up on an
		// activity that is already finishing.
		if (sp.contains("username")) {
			openPostboard();
			return;
		}
		setContentView(R.layout.login);
		App42API.initialize(getApplicationContext(), getResources().getString(R.string.api_key), getResources().getString(R.string.secret_key));
		userService = App42API.buildUserService();

		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		findViewById(R.id.bLogin).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signIn();
			}
		});
	}

	private void signIn() {
		username = etUsername.getText().toString().trim();
		password = etPassword.getText().toString();
		if (username.length() == 0) {
			etUsername.setError("Please enter a username...");
		} else if (password.length() == 0) {
			etPassword.setError("Please enter a password...");
		} else {
			userService.authenticate(username, password, new App42CallBack() {

				@Override
				public void onSuccess(Object response) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The name is saved before registering, because App42GCMService reads
							// it from preferences when the registration ID arrives.
							sp.edit().putString("username", username).commit();
							GCMRegistrar.register(getApplicationContext(), SENDER_ID);
							openPostboard();
						}
					});
				}

				@Override
				public void onException(Exception ex) {
					// A new name signs up, and this callback hears how that went.
					if (ex.getMessage().contains("does not exist")) {
						userService.createUser(username, password, this);
						return;
					}
					// The message is copied to a field so the UI-thread runnable below can read
					// it.
					error = ex.getMessage();
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							etPassword.setError(error);
						}
					});
				}
			});
		}
	}

	private void openPostboard() {
		startActivity(new Intent(getApplicationContext(), Postboard.class));
		finish();
	}
}
