/*
 * Covers the friend flow. Search leads to a user's ActivitiesList, Follow sends a request with a
 * push, and FriendRequests accepts it. FriendsList and SendActivityPoints then read the friendship
 * and its cached copy in preferences. The tests also check unfriending by long press, what happens
 * once the last friend is gone, and the screen's state when no user can be fetched.
 */
package com.dravatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.shephertz.app42.paas.sdk.android.App42API;

import java.util.Arrays;

import org.junit.Test;

public class FriendsTest extends Screens {

	@Test
	public void searchFollowAcceptMakesBothFriends() throws Exception {
		String bob = newUser("bob");
		String carol = newUser("carol");
		String alice = newUser("alice");
		// alice already has carol as a friend, so her list later holds two names.
		befriend(carol, alice);
		Search search = start(Search.class);
		type(search, R.id.etSearch, bob);
		click(search, R.id.bSearch);
		Intent found = shadowOf(search).getNextStartedActivity();
		assertEquals(ActivitiesList.class.getName(), found.getComponent().getClassName());
		assertEquals(bob, found.getStringExtra("username"));

		// The request goes out from alice, as the pushed text shows.
		start(Follow.class, "username", bob);
		assertEquals("Friend request sent to " + bob + "!", toast());
		assertTrue(NotificationsTest.stored().contains("New friend request from " + alice));

		signIn(bob);
		FriendRequests requests = start(FriendRequests.class);
		assertEquals(Arrays.asList(alice), rows(requests));
		clickRow(requests, 0);
		// Confirming the dialog accepts the request and removes it from the list.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(), rows(requests));
		assertTrue(NotificationsTest.stored().contains("Request accepted by " + bob));
		FriendsList bobsFriends = start(FriendsList.class);
		assertEquals(Arrays.asList(alice), rows(bobsFriends));
		// The subtitle is singular for one friend and reads "2 friends" for two.
		assertEquals("One friend", bobsFriends.getSupportActionBar().getSubtitle());

		signIn(alice);
		FriendsList alicesFriends = start(FriendsList.class);
		assertEquals(Arrays.asList(bob, carol), rows(alicesFriends));
		assertEquals("2 friends", alicesFriends.getSupportActionBar().getSubtitle());
		// The cached "friendsList" and "friends" count match what the screen shows, in the same
		// order.
		assertEquals(Arrays.asList(bob, carol), ObjectSerializer.deserialize(prefs().getString("friendsList", null)));
		assertEquals(2, prefs().getInt("friends", 0));
		clickRow(alicesFriends, 1);
		assertEquals(ActivitiesList.class.getName(), opened(alicesFriends));
		shadowOf(alicesFriends).clickMenuItem(R.id.mSearch);
		assertEquals(Search.class.getName(), opened(alicesFriends));
		// Send points asks for a text, then opens a share chooser.
		shadowOf(alicesFriends).clickMenuItem(R.id.mSendPoints);
		ProfilesTest.write("10 points for lunch");
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(alicesFriends).getNextStartedActivity().getAction());
	}

	@Test
	public void searchRefusesAnEmptyNameAndSaysWhenNobodyIsFound() {
		String dan = newUser("dan");
		Search search = start(Search.class);
		click(search, R.id.bSearch);
		assertEquals("Please enter a username...", ((EditText) search.findViewById(R.id.etSearch)).getError());
		type(search, R.id.etSearch, "no-such-user");
		click(search, R.id.bSearch);
		assertEquals("Nobody called no-such-user here :-(", text(search, R.id.tvNoListItem));

		start(Follow.class, "username", dan);
		// Following oneself is refused with this toast.
		assertEquals("You cannot send a friend request to yourself.", toast());
	}

	@Test
	public void longPressUnfriends() {
		String eve = newUser("eve");
		String fred = newUser("fred");
		befriend(eve, fred);
		FriendsList friends = start(FriendsList.class);
		ListView list = (ListView) friends.findViewById(R.id.lvListItems);
		// Position 1 is fred's only friend; confirming removes the friendship for both of them, so
		// eve's list is empty too.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Friend deleted!", toast());
		assertEquals(Arrays.asList(), rows(friends));

		signIn(eve);
		FriendsList evesFriends = start(FriendsList.class);
		assertEquals("Looks like you have no friends yet!", text(evesFriends, R.id.tvNoListItem));
		assertTrue(shown(evesFriends, R.id.bInviteFriends));
		assertTrue(shown(evesFriends, R.id.bSearchForFriends));
		click(evesFriends, R.id.bSearchForFriends);
		assertEquals(Search.class.getName(), opened(evesFriends));
	}

	@Test
	public void afterTheLastFriendGoesTheCacheAndCountAreEmpty() throws Exception {
		String ida = newUser("ida");
		String jay = newUser("jay");
		befriend(ida, jay);
		start(FriendsList.class);
		// Unfriends outside the screens, which leaves the cache stale. Opening SendActivityPoints
		// must refresh the cache to an empty list.
		App42API.buildBuddyService().unFriend(ida, jay, ANSWER);
		start(SendActivityPoints.class);
		assertEquals(Arrays.asList(), ObjectSerializer.deserialize(prefs().getString("friendsList", null)));
		FriendsList friends = start(FriendsList.class);
		assertEquals("No friends", friends.getSupportActionBar().getSubtitle());
		assertEquals(0, prefs().getInt("friends", -1));
		assertEquals("Looks like you have no friends yet!", text(friends, R.id.tvNoListItem));
	}

	@Test
	public void friendsListOpensWhenTheUserCannotBeFetched() {
		// Clearing preferences leaves no signed-in user. FriendsList must still open and show zero
		// friends.
		prefs().edit().clear().commit();
		FriendsList friends = start(FriendsList.class);
		assertEquals("No friends", friends.getSupportActionBar().getSubtitle());
		assertEquals("Looks like you have no friends yet!", text(friends, R.id.tvNoListItem));
		assertEquals(0, prefs().getInt("friends", -1));
	}

	@Test
	public void sendActivityPointsListsFriendsAndTapOpensSendPoints() {
		String gil = newUser("gil");
		String hana = newUser("hana");
		SendActivityPoints none = start(SendActivityPoints.class);
		// With no friends, the invite button opens a share chooser.
		click(none, R.id.bInviteFriends);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(none).getNextStartedActivity().getAction());

		befriend(gil, hana);
		SendActivityPoints screen = start(SendActivityPoints.class);
		assertEquals(Arrays.asList(gil), rows(screen));
		// Row 1 is gil, and tapping it opens SendPoints with his name as "username".
		clickRow(screen, 1);
		Intent send = shadowOf(screen).getNextStartedActivity();
		assertEquals(SendPoints.class.getName(), send.getComponent().getClassName());
		assertEquals(gil, send.getStringExtra("username"));
	}
}
