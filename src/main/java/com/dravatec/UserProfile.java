/*
 * Builds the profile from values already cached in shared preferences and fetches nothing.
 * onCreate wires the views, hides the message button and calls getData. getData passes the name,
 * avatar URL, points and friend count to show. show keeps the URL in avatarUrl so that a tap on
 * the avatar can hand it to ProfilePictureCustomDialog.
 */
package com.dravatec;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * The signed-in user's profile: name, avatar, points and friends, as stored on this phone.
 * Tapping the avatar shows it large.
 */
public class UserProfile extends ChildActivity {

	ImageView ivAvatar;
	TextView tvName, tvPoints, tvFriends;
	Button bMessage;
	String avatarUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpScreen(R.layout.profile);
		ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPoints = (TextView) findViewById(R.id.tvPoints);
		tvFriends = (TextView) findViewById(R.id.tvFriends);
		bMessage = (Button) findViewById(R.id.bMessage);
		// The message button is hidden on this screen from the start.
		bMessage.setVisibility(View.GONE);
		ivAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProfilePictureCustomDialog ppcDialog = new ProfilePictureCustomDialog(UserProfile.this);
				// show sets avatarUrl during onCreate, before a click can arrive, so the dialog
				// gets the URL being displayed.
				ppcDialog.url = avatarUrl;
				// The transparent window background leaves only the dialog's own layout visible.
				ppcDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				ppcDialog.show();
			}
		});
		getData();
	}

	protected void getData() {
		// A missing points or friends count shows as "0", and a missing avatar falls back to
		// default_image.
		show(currentUsername, sp.getString("avatarUrl", getResources().getString(R.string.default_image)),
				String.valueOf(sp.getInt("points", 0)), String.valueOf(sp.getInt("friends", 0)));
	}

	void show(String name, String url, String points, String friends) {
		avatarUrl = url;
		getSupportActionBar().setTitle(name);
		tvName.setText(name);
		// The placeholder drawable stays in ivAvatar until Picasso has loaded the URL.
		Picasso.with(this).load(url).placeholder(R.drawable.profile_picture_placeholder).into(ivAvatar);
		tvPoints.setText("Points: " + points);
		tvFriends.setText("Friends: " + friends);
	}
}
