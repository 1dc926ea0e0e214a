/*
 * Drives the points screens end to end under Robolectric. The helpers turn the dial by touch and
 * confirm a reason, and the tests then check the sender's screen, preferences, stored documents
 * and lists after signing in as the recipient. Each newUser call signs that user in, so the user
 * created last in a test is the sender.
 */
package com.dravatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class PointsTest extends Screens {

	/** Turns the dial by touch, from its right edge round by degrees (clockwise when positive). */
	static void turn(DialView dial, double degrees) {
		float x = dial.getWidth() / 2f, y = dial.getHeight() / 2f, r = x / 2;
		double to = Math.toRadians(degrees);
		dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x + r, y, 0));
		dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + r * (float) Math.cos(to), y + r * (float) Math.sin(to), 0));
		dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + r * (float) Math.cos(to), y + r * (float) Math.sin(to), 0));
	}

	/**
	 * Clicking ivXo opens the reason dialog in edcDialog. deliver() then lets any broadcast and
	 * GCM service started by the send run before the caller checks the results.
	 */
	static SendPoints giveReason(String recipient, double degrees, String reason) {
		SendPoints screen = start(SendPoints.class, "username", recipient);
		turn((DialView) screen.findViewById(R.id.dial), degrees);
		click(screen, R.id.ivXo);
		screen.edcDialog.etDataField.setText(reason);
		screen.edcDialog.positive.performClick();
		deliver();
		return screen;
	}

	@Test
	public void sentPointsReachTheFriendAndCountOnBothSides() throws Exception {
		String bob = newUser("bob");
		String alice = newUser("alice");
		// On the assertions below, turning back 70 degrees sends 5 points.
		SendPoints send = giveReason(bob, -70, "lunch");
		assertEquals(bob + " gets 5 points", text(send, R.id.tvPointsText));
		assertTrue(send.isFinishing());
		assertEquals(5, prefs().getInt("pointsSent", 0));
		assertTrue(NotificationsTest.stored().contains("5 points from " + alice));
		assertEquals(Arrays.asList(bob + ": lunch"), rows(start(PointsSent.class)));

		// signIn clears the preferences, so the 5 under "points" must come from opening bob's
		// Points screen.
		signIn(bob);
		Points points = start(Points.class);
		assertEquals(Arrays.asList(alice + ": lunch"), rows(points));
		assertEquals(5, prefs().getInt("points", 0));
		shadowOf(points).clickMenuItem(R.id.mStatistics);
		PointsStatistics statistics = (PointsStatistics) next(points);
		assertEquals("5", text(statistics, R.id.tvNumberOfPoints));
		assertEquals(String.format("%.2f", 5f), text(statistics, R.id.tvAveragePoints));
		shadowOf(statistics).clickMenuItem(R.id.mShare);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(statistics).getNextStartedActivity().getAction());
		click(statistics, R.id.bSentPointsHistory);
		assertEquals(PointsSent.class.getName(), opened(statistics));
		shadowOf(points).clickMenuItem(R.id.mSendPoints);
		assertEquals(SendActivityPoints.class.getName(), opened(points));
	}

	@Test
	public void dialNicksWrapRoundThePoints() {
		SendPoints screen = start(SendPoints.class, "username", "cat");
		DialModel dial = ((DialView) screen.findViewById(R.id.dial)).getModel();
		// Each pair gives nicks to turn and the points expected after that turn. The second pair
		// shows 10 wrapping to 0 on one nick, and the later pairs show nicks adding, 0 + 6 = 6 and
		// then 7.
		int[][] nicksToPoints = { { 3, 10 }, { 1, 0 }, { 6, 6 }, { 1, 7 } };
		for (int[] step : nicksToPoints) {
			dial.rotate(step[0]);
			assertEquals(step[1], screen.pointsToSend);
		}
		assertEquals("cat gets 7 points", text(screen, R.id.tvPointsText));
		// A negative turn subtracts, taking 7 down to 5.
		dial.rotate(-2);
		assertEquals("cat gets 5 points", text(screen, R.id.tvPointsText));
	}

	@Test
	public void emptyReasonIsRefused() {
		String dot = newUser("dot");
		// A reason of only a space is refused like an empty one. Here the sender dot also gives to
		// itself, so its own points collection is the one checked.
		SendPoints screen = giveReason(dot, 0, " ");
		assertEquals("Please say something...", screen.edcDialog.etDataField.getError());
		assertFalse(prefs().contains("pointsStore"));
		assertTrue(documents(dot + "_points").isEmpty());
	}

	@Test
	public void pointsSentShowsEachSendAndClears() {
		newUser("eli");
		// The recipient fox never signed up, yet the send is still listed. At 0 degrees the dial
		// is untouched, so 0 points are sent.
		giveReason("fox", 0, "help");
		PointsSent sent = start(PointsSent.class);
		((ListView) sent.findViewById(R.id.lvListItems)).performItemClick(null, 0, 0);
		ShowDataCustomDialog dialog = sent.sdcDialog;
		assertEquals("0 points", ((TextView) dialog.findViewById(R.id.tvTitle)).getText());
		assertEquals("To fox: help", ((TextView) dialog.findViewById(R.id.tvMessage)).getText());
		dialog.bSharePoints.performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(sent).getNextStartedActivity().getAction());

		// Clearing needs the confirmation answered with the positive button. It removes
		// "pointsStore", so both lists then show their empty text.
		shadowOf(sent).clickMenuItem(R.id.mClearPointsSent);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Points cleared!", toast());
		assertFalse(prefs().contains("pointsStore"));
		assertEquals("You haven't sent any points yet", text(start(PointsSent.class), R.id.tvNoListItem));
		assertEquals("You haven't received any points yet :-(", text(start(Points.class), R.id.tvNoListItem));
	}
}
