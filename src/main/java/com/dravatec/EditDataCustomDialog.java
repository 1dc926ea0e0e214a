package com.dravatec;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Asks for a line of text under a title. Set title and hint before show(), because onCreate copies
 * them into the views; the caller sets the positive button's listener after show().
 */
public class EditDataCustomDialog extends Dialog {

	public SherlockActivity activity;
	public String title;
	public String hint;
	public TextView tvTitle;
	public EditText etDataField;
	public Button positive;

	public EditDataCustomDialog(SherlockActivity a) {
		super(a);
		activity = a;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView to remove the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_data_custom_dialog);
		Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/aspergit_bold.otf");

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setTypeface(font);
		tvTitle.setText(title);
		etDataField = (EditText) findViewById(R.id.etDataField);
		etDataField.setHint(hint);

		positive = (Button) findViewById(R.id.bPositive);
	}
}
