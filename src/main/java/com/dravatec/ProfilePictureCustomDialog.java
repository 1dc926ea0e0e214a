package com.dravatec;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.squareup.picasso.Picasso;

/**
 * Dialog showing the image at url. Set url before the first show, since onCreate reads it only
 * once.
 */
public class ProfilePictureCustomDialog extends Dialog implements View.OnClickListener {

	public SherlockActivity a;
	public Dialog d;
	public ProgressBar p;
	public ImageView i;
	public String url;

	public ProfilePictureCustomDialog(SherlockActivity activity) {
		super(activity);
		this.a = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profile_picture_custom_dialog);

		i = (ImageView)findViewById(R.id.ivFriendAvatar);
		p = (ProgressBar)findViewById(R.id.progress);
		
		Picasso.with(a.getApplicationContext()).load(url).into(i);
		p.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		
	}
}
