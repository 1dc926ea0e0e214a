/*
 * Drives the activity screens end to end from the outside. Posting goes through SwitchActivities,
 * then the tests check a user's list in ActivitiesList, one row in SelectedActivity, and the
 * friends-only Postboard with its pull to refresh. They cover trimming to six own activities and
 * to 200 postboard documents, and skipping documents that lack a field. They also check the
 * shifted row time, the menus, and the rating prompt on the tenth launch. postActivity and
 * activitiesOf are shared with other tests.
 */
package com.dravatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.shephertz.app42.paas.sdk.android.storage.Storage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ActivitiesTest extends Screens {

	/**
	 * Fills both fields and taps Post, as a user would; the comment comes from the thing, so
	 * "surfing" gets "about surfing".
	 */
	static void postActivity(String thing) {
		SwitchActivities screen = start(SwitchActivities.class);
		type(screen, R.id.etThing, thing);
		type(screen, R.id.etComment, "about " + thing);
		click(screen, R.id.bPost);
	}

	/**
	 * Opens the list of the given user through the "username" extra.
	 */
	static ActivitiesList activitiesOf(String username) {
		return start(ActivitiesList.class, "username", username);
	}

	@Test
	public void postShowsOnOwnListAndOnFriendsPostboardWithItsOwnTime() throws Exception {
		// carol posts first and is never befriended, so her post must stay off bob's board. The
		// sleep gives the later posts a later creation time.
		String carol = newUser("carol");
		postActivity("napping");
		Thread.sleep(5);
		String alice = newUser("alice");
		String bob = newUser("bob");
		befriend(alice, bob);
		signIn(alice);
		// The first cached friend can't be reached, so the push has to carry on past that failure
		// and still reach bob.
		cacheFriends("no-phone-" + alice, bob);
		postActivity("surfing");
		assertEquals("You're up to something new!", toast());
		assertTrue(NotificationsTest.stored().contains(alice + " changed their current activity"));
		// The newest row of an own list carries the "Now: " prefix.
		assertEquals(Arrays.asList("Now: surfing"), rows(activitiesOf(alice)));

		signIn(bob);
		cacheFriends(alice);
		Postboard postboard = start(Postboard.class);
		ListView list = (ListView) postboard.findViewById(R.id.lvListItems);
		// Posts start at adapter index 1 on this board; with one friend post, index 1 holds it.
		ActivityListItem row = (ActivityListItem) list.getAdapter().getItem(1);
		assertEquals(alice, row.getName());
		assertEquals("surfing", row.getActivity());
		String aliceTime = null;
		// The row's time must equal the createdAt of alice's own postboard document.
		for (Storage.JSONDocument post : documents("Postboard")) {
			if (new JSONObject(post.getJsonDoc()).getString("username").equals(alice)) {
				aliceTime = post.getCreatedAt();
			}
		}
		assertEquals(aliceTime, row.getTime());
		assertFalse(rows(postboard).contains(carol));
	}

	@Test
	public void emptyThingIsRefused() {
		String dan = newUser("dan");
		SwitchActivities screen = start(SwitchActivities.class);
		click(screen, R.id.bPost);
		assertEquals("Please say something...", ((EditText) screen.findViewById(R.id.etThing)).getError());
		// The refused tap stored nothing for dan.
		assertTrue(documents(dan).isEmpty());
	}

	@Test
	public void keepsTheNewestSixAndTrimsTheRest() {
		String erin = newUser("erin");
		// Inserts eight activities; only the newest six, t8 down to t3, may remain, both on screen
		// and in storage.
		for (int i = 1; i <= 8; i++) {
			insert(erin, "{\"thing\":\"t" + i + "\",\"comment\":\"\",\"avatarUrls\":\"a\"}");
		}
		assertEquals(Arrays.asList("Now: t8", "t7", "t6", "t5", "t4", "t3"), rows(activitiesOf(erin)));
		assertEquals(6, documents(erin).size());
	}

	@Test
	public void ownListOffersToStartAndFriendsListOffersFollow() {
		String fay = newUser("fay");
		ActivitiesList own = activitiesOf(fay);
		assertTrue(shown(own, R.id.bStartSomething));
		assertEquals("You haven't started anything yet :-(", text(own, R.id.tvNoListItem));
		// Menu item 1, Follow, is hidden on one's own list and shown on another user's.
		assertFalse(menu(own).getItem(1).isVisible());
		click(own, R.id.bStartSomething);
		assertEquals(SwitchActivities.class.getName(), opened(own));
		shadowOf(own).clickMenuItem(R.id.mProfile);
		assertEquals(UserProfile.class.getName(), opened(own));

		// Another user's list has no start button, and its empty text names that user.
		ActivitiesList gus = activitiesOf("gus");
		assertFalse(shown(gus, R.id.bStartSomething));
		assertEquals("gus hasn't started anything yet :-(", text(gus, R.id.tvNoListItem));
		assertTrue(menu(gus).getItem(1).isVisible());
		shadowOf(gus).clickMenuItem(R.id.mFollow);
		assertEquals(Follow.class.getName(), opened(gus));
		shadowOf(gus).clickMenuItem(R.id.mProfile);
		assertEquals(FriendProfile.class.getName(), opened(gus));
	}

	@Test
	public void longPressDeletesThatActivityAndTapShowsIt() {
		String hal = newUser("hal");
		for (String thing : new String[] { "a", "b", "c" }) {
			insert(hal, "{\"thing\":\"" + thing + "\",\"comment\":\"on " + thing + "\",\"avatarUrls\":\"x\"}");
		}
		ActivitiesList list = activitiesOf(hal);
		// The rows show newest first as c, b, a; position 2 is b, and the long press below at the
		// same position deletes b.
		clickRow(list, 2);
		SelectedActivity selected = (SelectedActivity) next(list);
		assertEquals("b", text(selected, R.id.tvThing));
		assertEquals("on b", text(selected, R.id.tvComment));

		ListView view = (ListView) list.findViewById(R.id.lvListItems);
		view.getOnItemLongClickListener().onItemLongClick(view, null, 2, 0);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Activity deleted!", toast());
		assertEquals(Arrays.asList("Now: c", "a"), rows(list));
	}

	@Test
	public void longPressOnARowOpensOnlyTheDeleteDialog() {
		String rae = newUser("rae");
		insert(rae, "{\"thing\":\"a\",\"comment\":\"\",\"avatarUrls\":\"x\"}");
		ActivitiesList list = activitiesOf(rae);
		ListView view = (ListView) list.findViewById(R.id.lvListItems);
		// Aims 5 px inside the top of the list's second child, which is the single activity row.
		float y = view.getChildAt(1).getTop() + 5;
		shadowOf(list).clearNextStartedActivities();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Holding for two seconds passes the long-press timeout before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, y, 0));
		idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// No screen starts, so lifting after a long press does not also count as a tap.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void documentsMissingAFieldAreLeftOut() throws Exception {
		String una = newUser("una");
		insert(una, "{\"thing\":\"b\",\"comment\":\"\",\"avatarUrls\":\"y\"}");
		// This document has no "comment", so only b is listed.
		insert(una, "{\"thing\":\"a\",\"avatarUrls\":\"x\"}");
		assertEquals(Arrays.asList("Now: b"), rows(activitiesOf(una)));

		cacheFriends("vic-" + una, "wes-" + una);
		// vic's first post lacks "thing" and is left out. The second lacks "avatar" and shows the
		// default image instead.
		insert("Postboard", "{\"username\":\"vic-" + una + "\",\"avatar\":\"a\"}");
		Thread.sleep(5);
		insert("Postboard", "{\"username\":\"vic-" + una + "\",\"thing\":\"v\"}");
		insert("Postboard", "{\"username\":\"wes-" + una + "\",\"thing\":\"w\",\"avatar\":\"a\"}");
		ListView board = (ListView) start(Postboard.class).findViewById(R.id.lvListItems);
		ActivityListItem wes = (ActivityListItem) board.getAdapter().getItem(1);
		ActivityListItem vic = (ActivityListItem) board.getAdapter().getItem(2);
		assertEquals(Arrays.asList("wes-" + una, "w", "a"), Arrays.asList(wes.getName(), wes.getActivity(), wes.getAvatar()));
		assertEquals(Arrays.asList("vic-" + una, "v", app().getString(R.string.default_image)), Arrays.asList(vic.getName(), vic.getActivity(), vic.getAvatar()));
		// Three adapter items: index 0 plus the posts of wes and vic, with vic's incomplete post
		// dropped.
		assertEquals(3, board.getAdapter().getCount());
		// The second-to-last document is vic's "v" post, so the row keeps that post's time and not
		// the earlier incomplete one's.
		assertEquals(documents("Postboard").get(documents("Postboard").size() - 2).getCreatedAt(), vic.getTime());
	}

	@Test
	public void deletingTheLastActivityEmptiesTheList() {
		String ola = newUser("ola");
		insert(ola, "{\"thing\":\"a\",\"comment\":\"\",\"avatarUrls\":\"x\"}");
		ActivitiesList list = activitiesOf(ola);
		ListView view = (ListView) list.findViewById(R.id.lvListItems);
		// Position 1 is the only row, so confirming empties the list and brings back the empty
		// text and the start button.
		view.getOnItemLongClickListener().onItemLongClick(view, null, 1, 0);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(), rows(list));
		assertTrue(shown(list, R.id.tvNoListItem));
		assertEquals("You haven't started anything yet :-(", text(list, R.id.tvNoListItem));
		assertTrue(shown(list, R.id.bStartSomething));
	}

	@Test
	public void pullAfterALoadWithNoFriendsPostStillRefreshes() {
		String pal = "pal-" + newUser("pia");
		cacheFriends(pal);
		Postboard postboard = start(Postboard.class);
		PullToRefreshListView list = (PullToRefreshListView) postboard.findViewById(R.id.lvListItems);
		for (int pull = 1; pull <= 2; pull++) {
			if (pull == 2) {
				insert("Postboard", "{\"username\":\"" + pal + "\",\"thing\":\"x\",\"avatar\":\"a\"}");
			}
			// Down, a 290 px drag downward and up make one pull gesture.
			list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
			list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
			idle();
		}
		assertEquals(Arrays.asList(pal), rows(postboard));
	}

	@Test
	public void pullOnAnEmptyOwnListStillRefreshesAfterAPost() {
		ActivitiesList list = activitiesOf(newUser("pete"));
		PullToRefreshListView view = (PullToRefreshListView) list.findViewById(R.id.lvListItems);
		for (int pull = 1; pull <= 2; pull++) {
			if (pull == 2) {
				// The post is made between pulls, so only the second pull can show it.
				postActivity("p9");
			}
			view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
			view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
			idle();
		}
		assertEquals(Arrays.asList("Now: p9"), rows(list));
	}

	@Test
	public void postboardOpensWhereReceiversMustSayIfExported() {
		newUser("quin");
		cacheFriends("someone");
		// As on Android 14 or later, where an app targeting it must flag each receiver it registers
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
		// The finally block clears the property, so later tests run without the export check.
		try {
			start(Postboard.class);
			// Opening the board registered a receiver for the DISPLAY_MESSAGE broadcast.
			assertFalse(shadowOf(app()).getReceiversForIntent(new Intent("com.dravatec.DISPLAY_MESSAGE")).isEmpty());
		} finally {
			System.clearProperty("robolectric.validateReceiverExportFlags");
		}
	}

	@Test
	public void postboardShowsOnlyFriendsPostsAndRefreshesByPull() {
		String ivy = newUser("ivy");
		insert("Postboard", "{\"username\":\"stranger\",\"thing\":\"x\",\"avatar\":\"a\"}");
		insert("Postboard", "{\"username\":\"jon\",\"thing\":\"y\",\"avatar\":\"a\"}");
		cacheFriends("jon", "joy");
		Postboard postboard = start(Postboard.class);
		// The stranger's post is filtered out, and joy has no post yet, so only jon shows.
		assertEquals(Arrays.asList("jon"), rows(postboard));

		insert("Postboard", "{\"username\":\"joy\",\"thing\":\"z\",\"avatar\":\"a\"}");
		PullToRefreshListView list = (PullToRefreshListView) postboard.findViewById(R.id.lvListItems);
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
		idle();
		// After the pull, joy's newer post comes first.
		assertEquals(Arrays.asList("joy", "jon"), rows(postboard));

		cacheFriends("nobody-" + ivy);
		// With only a friend who has no posts, the board shows its empty text.
		assertEquals("No postboard activity yet :-(\n\nTap to refresh", text(start(Postboard.class), R.id.tvNoListItem));
	}

	@Test
	public void postboardWithoutFriendsOpensFriendsListAndTrimsPast200() {
		newUser("kim");
		cacheFriends();
		insert("Postboard", "{\"username\":\"someone\",\"thing\":\"x\",\"avatar\":\"a\"}");
		Postboard postboard = start(Postboard.class);
		// With no cached friends, the board shows this toast and opens FriendsList.
		assertEquals("Getting your friends list...", toast());
		assertEquals(FriendsList.class.getName(), opened(postboard));

		cacheFriends("someone");
		// Inserts until there are 201 documents; the next opening of the board trims them back to
		// 200.
		while (documents("Postboard").size() <= 200) {
			insert("Postboard", "{\"username\":\"someone\",\"thing\":\"x\",\"avatar\":\"a\"}");
		}
		start(Postboard.class);
		assertEquals(200, documents("Postboard").size());
	}

	@Test
	public void rowShowsItsTimeThreeHoursOn() {
		ArrayList<ActivityListItem> items = new ArrayList<ActivityListItem>();
		// Stored times are UTC. 22:40 plus three hours wraps past midnight to 01:40, and 08:15
		// becomes 11:15.
		items.add(new ActivityListItem("lea", "skiing", "2024-01-01T22:40:00.000Z", "a"));
		items.add(new ActivityListItem("lea", "reading", "2024-01-01T08:15:00.000Z", "a"));
		ActivityListItemAdapter adapter = new ActivityListItemAdapter(app(), 0, items);
		LinearLayout parent = new LinearLayout(app());
		assertEquals("skiing at 01:40", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.currentActivity)).getText());
		assertEquals("reading at 11:15", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.currentActivity)).getText());
	}

	@Test
	public void postboardMenuOpensEachScreenAndRatePromptComesAtTenthLaunch() {
		newUser("max");
		cacheFriends("someone");
		// Each pair holds a menu item id and the screen it must open; home opens About.
		Object[][] items = { { 1, ActivitiesList.class }, { 2, FriendsList.class }, { 3, Points.class },
				{ 4, Messages.class }, { 5, Notifications.class }, { R.id.mSwitchActivities, SwitchActivities.class },
				{ android.R.id.home, About.class } };
		Postboard postboard = start(Postboard.class);
		for (Object[] item : items) {
			shadowOf(postboard).clickMenuItem((Integer) item[0]);
			assertEquals(((Class<?>) item[1]).getName(), opened(postboard));
		}
		// Resets the dialog record so that only dialogs from the launches below count.
		ShadowAlertDialog.reset();
		// The board was first opened above, so these are launches 2 to 9 with no prompt; the next
		// start is the tenth and shows it.
		for (int launch = 2; launch < 10; launch++) {
			start(Postboard.class);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		start(Postboard.class);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
