/*
 * Shows a fixed description of the app followed by the installed version name, on a child screen
 * with the usual back button.
 */
package com.dravatec;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * What the app does, and its version.
 */
public class About extends ChildActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpScreen(R.layout.about);

		// Stays empty if the package lookup fails, so the text then ends with "Version " and
		// nothing after it.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tvAbout)).setText("Tell your friends what you're up to, see what they're up to on the postboard, and send them points for it.\n\nVersion " + version);
	}
}
