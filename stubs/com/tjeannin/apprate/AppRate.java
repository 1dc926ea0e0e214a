/*
 * Stand-in for the AppRate library (not served by any registry): counts the app's launches and
 * the days since the first, in its own preferences, and shows the rating dialog once both reach
 * their minimum, unless the app has crashed and that is not wanted.
 */
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class AppRate {

	private static final String PREFS_NAME = "apprate_prefs";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final SharedPreferences preferences;
	private AlertDialog.Builder dialogBuilder;
	private boolean showIfAppHasCrashed = true;
	private long minLaunchesUntilPrompt;
	private long minDaysUntilPrompt;

	public AppRate(Activity hostActivity) {
		preferences = hostActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public AppRate setShowIfAppHasCrashed(boolean showIfCrash) {
		showIfAppHasCrashed = showIfCrash;
		return this;
	}

	public AppRate setMinLaunchesUntilPrompt(long minLaunchesUntilPrompt) {
		this.minLaunchesUntilPrompt = minLaunchesUntilPrompt;
		return this;
	}

	public AppRate setMinDaysUntilPrompt(long minDaysUntilPrompt) {
		this.minDaysUntilPrompt = minDaysUntilPrompt;
		return this;
	}

	public AppRate setCustomDialog(AlertDialog.Builder customBuilder) {
		dialogBuilder = customBuilder;
		return this;
	}

	/** Starts the counts over. */
	public static void reset(Context context) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** Counts this launch, and shows the dialog when it is time. */
	public void init() {
		watchForCrash();
		long launches = preferences.getLong("launches", 0) + 1;
		long firstLaunch = preferences.getLong("first_launch", System.currentTimeMillis());
		preferences.edit().putLong("launches", launches).putLong("first_launch", firstLaunch).commit();
		if (preferences.getBoolean("crashed", false) && !showIfAppHasCrashed) {
			return;
		}
		long days = (System.currentTimeMillis() - firstLaunch) / DAY_MILLIS;
		if (launches >= minLaunchesUntilPrompt && days >= minDaysUntilPrompt) {
			dialogBuilder.show();
		}
	}

	private void watchForCrash() {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (!(previous instanceof CrashWatcher)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashWatcher(previous));
		}
	}

	/** Notes a crash in the preferences, then lets the handler before it do its work. */
	private class CrashWatcher implements Thread.UncaughtExceptionHandler {

		private final Thread.UncaughtExceptionHandler previous;

		CrashWatcher(Thread.UncaughtExceptionHandler previous) {
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			preferences.edit().putBoolean("crashed", true).commit();
			if (previous != null) {
				previous.uncaughtException(thread, ex);
			}
		}
	}
}
