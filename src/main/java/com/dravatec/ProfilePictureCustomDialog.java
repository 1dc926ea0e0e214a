/*
 * Shows one image, loaded from url with Picasso, in a dialog with no title over the given
 * activity. Callers must set url before the dialog is first shown, because onCreate reads it then.
 */
package com.dravatec;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.squareup.picasso.Picasso;

public class ProfilePictureCustomDialog extends Dialog implements View.OnClickListener {

	public SherlockActivity activity;
	public Dialog dialog;
	public ProgressBar progress;
	public ImageView ivFriendAvatar;
	public String url;

	public ProfilePictureCustomDialog(SherlockActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profile_picture_custom_dialog);

		ivFriendAvatar = (ImageView)findViewById(R.id.ivFriendAvatar);
		progress = (ProgressBar)findViewById(R.id.progress);
		
		Picasso.with(activity.getApplicationContext()).load(url).into(ivFriendAvatar);
		// Hidden once the request is handed to Picasso, which loads asynchronously.
		progress.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		
	}
}
