/*
 * Displays a caller-supplied title and message in a custom-font dialog without a title bar; the
 * caller sets the public title and message fields before showing it.
 */
package com.dravatec;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

public class ShowDataCustomDialog extends Dialog implements
android.view.View.OnClickListener {

	public SherlockActivity activity;
	public Dialog dialog;
	public String message;
	public TextView tvTitle;
	public TextView tvMessage;
	public Button bSharePoints;
	public String title;

	public ShowDataCustomDialog(SherlockActivity a) {
		super(a);
		activity = a;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, as the framework requires for window features; title and
		// message are read only here, so changes after the dialog is first created are not shown.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_data_custom_dialog);
		Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/aspergit_bold.otf");
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setTypeface(font);
		tvTitle.setText(title);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvMessage.setTypeface(font);
		tvMessage.setText(message);
		
		bSharePoints = (Button) findViewById(R.id.bSharePoints);
	}

	@Override
	public void onClick(View v) {
	}

}
