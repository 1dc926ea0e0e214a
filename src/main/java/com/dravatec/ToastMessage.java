package com.dravatec;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a short text in the app's toast layout, in the middle of the screen.
 */
public class ToastMessage {

	public static void show(Activity activity, String message) {
		View layout = activity.getLayoutInflater().inflate(R.layout.toast, null);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(message);
		Toast toast = new Toast(activity.getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
}
