/*
 * Checks the notifications stored as one serialized list under "notifications" in preferences. A
 * push lands in that list and is also broadcast, and the screen lists the texts newest first. A
 * tap opens the screen that matches the text and removes it, and the menu can clear everything.
 */
package com.dravatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.shephertz.app42.paas.sdk.android.App42API;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class NotificationsTest extends Screens {

	@SuppressWarnings("unchecked")
	static ArrayList<String> stored() throws IOException {
		// Defaults to an empty serialized list, so a missing key reads as empty.
		return (ArrayList<String>) ObjectSerializer.deserialize(prefs().getString("notifications", ObjectSerializer.serialize(new ArrayList<String>())));
	}

	static void store(String... notifications) throws IOException {
		// Replaces the whole stored list; store() with no arguments saves an empty one.
		prefs().edit().putString("notifications", ObjectSerializer.serialize(new ArrayList<String>(Arrays.asList(notifications)))).commit();
	}

	@Test
	public void pushReachesTheRegisteredUsersNotifications() throws IOException {
		String bob = newUser("bob");
		App42API.buildPushNotificationService().sendPushMessageToUser(bob, "5 points from alice");
		// Delivers the pushed message, which must then be stored and broadcast as DISPLAY_MESSAGE.
		deliver();

		assertEquals(Arrays.asList("5 points from alice"), stored());
		Intent shown = shadowOf(app()).getBroadcastIntents().stream().filter(i -> "com.dravatec.DISPLAY_MESSAGE".equals(i.getAction())).findFirst().get();
		assertEquals("5 points from alice", shown.getStringExtra("message"));
	}

	@Test
	public void listsNewestFirstAndTapOpensPointsAndRemovesIt() throws IOException {
		// Stored oldest first, so the last stored text is row 0 on screen.
		store("New message from carol", "5 points from bob");
		Notifications screen = start(Notifications.class);
		assertEquals(Arrays.asList("5 points from bob", "New message from carol"), rows(screen));

		clickRow(screen, 0);
		assertEquals(Points.class.getName(), opened(screen));
		assertEquals(Arrays.asList("New message from carol"), stored());
		assertEquals(Arrays.asList("New message from carol"), rows(screen));
	}

	@Test
	public void eachKindOfTextOpensItsScreen() throws IOException {
		// Each text is paired with the screen it must open; a text of no known kind must give an
		// ACTION_VIEW intent instead.
		String[][] routes = {
				{ "New friend request from bob", FriendRequests.class.getName() },
				{ "Request accepted by bob", FriendsList.class.getName() },
				{ "New comment on your activity", ActivitiesList.class.getName() },
				{ "bob has commented on an activity", FriendsList.class.getName() },
				{ "10 points from bob", Points.class.getName() },
				{ "One point from bob", Points.class.getName() },
				{ "bob changed their current activity", FriendsList.class.getName() },
				{ "New message from bob", Messages.class.getName() },
				{ "An update is out", null } };
		for (String[] route : routes) {
			// Each round stores a single text, so row 0 is that text, and the store must be empty
			// after the tap.
			store(route[0]);
			Notifications screen = start(Notifications.class);
			clickRow(screen, 0);
			Intent opened = shadowOf(screen).getNextStartedActivity();
			if (route[1] == null) {
				assertEquals(route[0], Intent.ACTION_VIEW, opened.getAction());
			} else {
				assertEquals(route[0], route[1], opened.getComponent().getClassName());
			}
			assertTrue(stored().isEmpty());
		}
	}

	@Test
	public void clearEmptiesTheListAndMenuOpensFriendRequests() throws IOException {
		store("New message from bob");
		Notifications screen = start(Notifications.class);
		shadowOf(screen).clickMenuItem(R.id.mFriendRequests);
		assertEquals(FriendRequests.class.getName(), opened(screen));

		shadowOf(screen).clickMenuItem(R.id.mClearNotifications);
		// Confirming the dialog clears the store and shows the toast.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(stored().isEmpty());
		assertEquals("Notifications cleared!", toast());
	}

	@Test
	public void saysSoWhenThereAreNone() throws IOException {
		store();
		assertEquals("No new notifications, you're up to date!", text(start(Notifications.class), R.id.tvNoListItem));
	}
}
