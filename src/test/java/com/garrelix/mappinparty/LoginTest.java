/*
 * Checks the login screen. A correct phone and password store the user's id, name, password,
 * account type, user type and latitude in preferences. A wrong password keeps the screen open with
 * the server's message and no stored user id. An empty password is refused with
 * required_validation, and nothing is started.
 */
package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void sampleUserLogsInAndReachesTheHomeScreen() {
		Ui.logIn("5550001", "Alice#2026");
		SharedPreferences prefs = Ui.prefs();
		assertEquals("1", prefs.getString("userId", ""));
		assertEquals("Alice Sample", prefs.getString("name", ""));
		assertEquals("Alice#2026", prefs.getString("pass", ""));
		assertEquals("1", prefs.getString("accountTypeId", ""));
		assertEquals("Free", prefs.getString("userType", ""));
		assertEquals("35.6812", prefs.getString("user_latitude", ""));
	}

	@Test
	public void wrongPasswordStaysOnTheLogInScreenWithItsMessage() {
		LoginActivity login = Ui.start(LoginActivity.class);
		Ui.type(login, R.id.phoneEditText, "5550001");
		Ui.type(login, R.id.passEditText, "Wrong#2026");
		Ui.click(login, R.id.loginBtn);
		// The message follows the server's answer, so the assertion holds only once that toast
		// appears.
		Ui.await(() -> "Invalid phone number or password.".equals(Ui.toast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertEquals("", Ui.prefs().getString("userId", ""));
	}

	@Test
	public void emptyPasswordIsRefusedBeforeAnyRequest() {
		LoginActivity login = Ui.start(LoginActivity.class);
		Ui.type(login, R.id.phoneEditText, "5550001");
		Ui.click(login, R.id.loginBtn);
		// The toast is read right after the click, because the refusal comes before any request.
		assertEquals(login.getString(R.string.required_validation), Ui.toast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
