package com.dravatec;

import android.os.AsyncTask;
import android.view.View;

import com.shephertz.app42.paas.sdk.android.App42API;
import com.shephertz.app42.paas.sdk.android.user.User;

/**
 * A friend's profile, as their FriendsList last saved it with App42 (country: avatar URL, state:
 * friends, mobile: points). The viewer ("username") can message the friend ("friendName") from it.
 */
public class FriendProfile extends UserProfile {

	String username, friendName;

	@Override
	protected void getData() {
		username = getIntent().getExtras().getString("username");
		friendName = getIntent().getExtras().getString("friendName");
		getSupportActionBar().setTitle(friendName);
		tvName.setText(friendName);
		bMessage.setVisibility(View.VISIBLE);
		bMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Messages.write(FriendProfile.this, username, friendName);
			}
		});
		new NetworkTask().execute();
	}

	class NetworkTask extends AsyncTask<Void, Void, User.Profile> {

		@Override
		protected User.Profile doInBackground(Void... params) {
			try {
				return App42API.buildUserService().getUser(friendName).getProfile();
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(User.Profile profile) {
			if (profile == null) {
				tvPoints.setText(friendName + " has no profile yet");
			} else {
				show(friendName, profile.getCountry(), profile.getMobile(), profile.getState());
			}
		}
	}
}
