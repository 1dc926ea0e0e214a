/*
 * Finds the app's launcher activity the way a launcher would, starts it under Robolectric and
 * prints its title and every visible text. Text views are printed depth first, and a hint in
 * brackets stands for an empty field.
 */
package com.dravatec;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a device's launcher would, under Robolectric, and prints what its first
 * screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.dravatec");
		// The first activity answering MAIN/LAUNCHER is taken. If none is declared, get(0) throws.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		// Naming the component makes the intent match what a launcher sends to that activity.
		launch.setClassName("com.dravatec", launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Started " + launcher.activityInfo.name);
		// The cast means the first screen has to be a SherlockActivity for its action bar title to
		// be read.
		System.out.println("Title: " + ((SherlockActivity) activity).getSupportActionBar().getTitle());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// isShown also checks the ancestors, so text inside hidden containers is skipped.
		if (view instanceof TextView && view.isShown()) {
			TextView textView = (TextView) view;
			if (textView.getText().length() > 0) {
				System.out.println(textView.getText());
			} else if (textView.getHint() != null) {
				System.out.println("[" + textView.getHint() + "]");
			}
		}
		// The view's own text comes before its children's, so the output reads top down in layout
		// order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
