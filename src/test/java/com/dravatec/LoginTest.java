/*
 * Checks signing in from Login. A new name and password sign up, save "username" and open
 * Postboard. A saved name then skips the form on the next launch. An empty name or a wrong
 * password leaves nothing saved.
 */
package com.dravatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends Screens {

	@Test
	public void newUserSignsUpAndLandsOnPostboard() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.etUsername, "newbie");
		type(login, R.id.etPassword, "pw");
		click(login, R.id.bLogin);

		assertEquals("newbie", prefs().getString("username", null));
		Postboard postboard = (Postboard) next(login);
		assertEquals("newbie", postboard.getSupportActionBar().getTitle());

		Login again = Robolectric.buildActivity(Login.class).setup().get();
		// With a saved username, Login finishes at once and opens Postboard.
		assertTrue(again.isFinishing());
		assertTrue(next(again) instanceof Postboard);
	}

	@Test
	public void emptyNameIsRefused() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.bLogin);
		assertEquals("Please enter a username...", ((EditText) login.findViewById(R.id.etUsername)).getError());
		assertNull(prefs().getString("username", null));

		type(login, R.id.etUsername, newUser("known"));
		// Clears preferences after registering "known", so the wrong-password attempt starts
		// signed out and has to stay that way.
		prefs().edit().clear().commit();
		type(login, R.id.etPassword, "wrong");
		click(login, R.id.bLogin);
		assertEquals("UserName/Password did not match. Authentication Failed.", ((EditText) login.findViewById(R.id.etPassword)).getError());
		assertNull(prefs().getString("username", null));
	}
}
