package com.dravatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.shephertz.app42.paas.sdk.android.App42API;
import com.shephertz.app42.paas.sdk.android.App42CallBack;
import com.shephertz.app42.paas.sdk.android.buddy.BuddyService;
import com.shephertz.app42.paas.sdk.android.storage.Storage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app's screens under Robolectric as a device would. AsyncTasks run at once, and the
 * in-memory cloud lives through all tests, so each test signs in users of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

	private static int users;

	@Before
	public void runTasksAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("com.dravatec", Context.MODE_PRIVATE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the device work through what reached it: broadcasts, and the GCM service they start. */
	static void deliver() {
		idle();
		for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; idle()) {
			Robolectric.buildIntentService(App42GCMService.class, intent).create().handleIntent();
		}
	}

	/** Starts a screen with string extras given as name, value, name, value... */
	static <T extends Activity> T start(Class<T> screen, String... extras) {
		Intent intent = new Intent(app(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		deliver();
		return activity;
	}

	/** Starts the screen that from asked for last, with the extras it gave. */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		deliver();
		return activity;
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Signs a new user up through the start, and returns their name: name with a number. */
	static String newUser(String name) {
		String username = name + (++users);
		signIn(username);
		return username;
	}

	/** Signs a user in on this phone through the start, as the only user it knows. */
	static void signIn(String username) {
		prefs().edit().clear().commit();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.etUsername, username);
		type(login, R.id.etPassword, "secret");
		click(login, R.id.bLogin);
	}

	/** The options menu that a screen makes. */
	static Menu menu(SherlockActivity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu((Menu) menu);
		return menu;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		deliver();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Stores a document in "Users"/collection, as the screens do. */
	static void insert(String collection, String json) {
		try {
			App42API.buildStorageService().insertJSONDocument("Users", collection, new JSONObject(json), ANSWER);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** The documents of "Users"/collection, oldest first; none when the storage has none. */
	static List<Storage.JSONDocument> documents(String collection) {
		List<Storage.JSONDocument> documents = new ArrayList<Storage.JSONDocument>();
		App42API.buildStorageService().findAllDocuments("Users", collection, new App42CallBack() {
			public void onSuccess(Object response) {
				documents.addAll(((Storage) response).getJsonDocList());
			}

			public void onException(Exception ex) {
			}
		});
		return documents;
	}

	/** Makes two users friends, as a request and its acceptance do. */
	static void befriend(String user, String friend) {
		BuddyService buddyService = App42API.buildBuddyService();
		buddyService.sendFriendRequest(user, friend, "hi", ANSWER);
		buddyService.acceptFriendRequest(friend, user, ANSWER);
	}

	/** Keeps names as the signed-in user's friends, as FriendsList caches them. */
	static void cacheFriends(String... names) {
		try {
			prefs().edit().putString("friendsList", ObjectSerializer.serialize(new ArrayList<String>(Arrays.asList(names)))).commit();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Fails the test on an error of the cloud. */
	static final App42CallBack ANSWER = new App42CallBack() {
		public void onSuccess(Object response) {
		}

		public void onException(Exception ex) {
			throw new AssertionError(ex);
		}
	};

	/** The titles of the rows that a screen's list shows. */
	static List<String> rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.lvListItems);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ListItem) {
				rows.add(((ListItem) list.getAdapter().getItem(i)).getTitle());
			}
		}
		return rows;
	}

	/** Clicks the row at position of a screen's list, counting a pull-to-refresh list's header. */
	static void clickRow(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.lvListItems);
		list.performItemClick(null, position, 0);
		deliver();
	}

	/** Answers the dialog shown last with its button ("Yeah" is BUTTON_POSITIVE). */
	static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		deliver();
	}

	static String opened(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** The text of the last toast shown in the app's toast layout. */
	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}
}
