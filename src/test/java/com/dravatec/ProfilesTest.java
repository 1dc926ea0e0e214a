/*
 * Checks the profile and message screens under Robolectric, with users signed in and out on one
 * device. Profile figures reach a friend's screen only through what FriendsList stores while that
 * friend is signed in, so the order of sign-ins matters.
 */
package com.dravatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProfilesTest extends Screens {

	/**
	 * Works on the dialog shown last, so it must follow the click that opened a message dialog.
	 */
	static void write(String message) {
		EditDataCustomDialog dialog = (EditDataCustomDialog) ShadowDialog.getLatestDialog();
		dialog.etDataField.setText(message);
		dialog.positive.performClick();
		deliver();
	}

	@Test
	public void friendProfileShowsWhatTheFriendsListSaved() {
		String alice = newUser("alice");
		String bob = newUser("bob");
		befriend(alice, bob);
		// Bob is signed in here, because he was created last. Starting FriendsList now stores his
		// 7 points before signIn(alice) clears the preferences.
		prefs().edit().putInt("points", 7).commit();
		start(FriendsList.class);

		signIn(alice);
		FriendProfile profile = start(FriendProfile.class, "username", alice, "friendName", bob);
		assertEquals(bob, text(profile, R.id.tvName));
		assertEquals("Points: 7", text(profile, R.id.tvPoints));
		assertEquals("Friends: 1", text(profile, R.id.tvFriends));
		click(profile, R.id.ivAvatar);
		assertEquals(app().getString(R.string.default_image), ((ProfilePictureCustomDialog) ShadowDialog.getLatestDialog()).url);

		// A name with no stored profile gets a message in the points field and no figures.
		FriendProfile unknown = start(FriendProfile.class, "username", alice, "friendName", "nobody");
		assertEquals("nobody has no profile yet", text(unknown, R.id.tvPoints));
	}

	@Test
	public void userProfileShowsTheStoredFigures() {
		String cy = newUser("cy");
		// These values are set after newUser, because signing in clears the preferences.
		prefs().edit().putInt("points", 3).putInt("friends", 2).putString("avatarUrl", "android.resource://com.dravatec/drawable/xo_front").commit();
		UserProfile profile = start(UserProfile.class);
		assertEquals(cy, text(profile, R.id.tvName));
		assertEquals("Points: 3", text(profile, R.id.tvPoints));
		assertEquals("Friends: 2", text(profile, R.id.tvFriends));
		click(profile, R.id.ivAvatar);
		assertEquals("android.resource://com.dravatec/drawable/xo_front", ((ProfilePictureCustomDialog) ShadowDialog.getLatestDialog()).url);
	}

	@Test
	public void messagesGoBothWays() throws Exception {
		String bob = newUser("bob");
		String alice = newUser("alice");
		click(start(FriendProfile.class, "username", alice, "friendName", bob), R.id.bMessage);
		write("hi");
		assertEquals("Message sent!", toast());
		assertTrue(NotificationsTest.stored().contains("New message from " + alice));

		signIn(bob);
		Messages messages = start(Messages.class);
		assertEquals(java.util.Arrays.asList(alice + ": hi"), rows(messages));
		// Row 0 is alice's message, and clicking it opens a reply dialog addressed back to her.
		clickRow(messages, 0);
		write("hello");
		// Alice had no messages before this, so the first document is bob's reply.
		JSONObject answer = new JSONObject(documents(alice + "_messages").get(0).getJsonDoc());
		assertEquals(bob, answer.getString("username"));
		assertEquals("hello", answer.getString("message"));
	}

	@Test
	public void emptyMessageIsRefused() {
		String dee = newUser("dee");
		click(start(FriendProfile.class, "username", dee, "friendName", "eli"), R.id.bMessage);
		// The recipient eli never signed up. The refusal keeps the dialog open with an error and
		// stores nothing.
		write("");
		assertEquals("Please say something...", ((EditDataCustomDialog) ShadowDialog.getLatestDialog()).etDataField.getError());
		assertTrue(documents("eli_messages").isEmpty());
		assertEquals("No messages yet :-(", text(start(Messages.class), R.id.tvNoListItem));
	}
}
