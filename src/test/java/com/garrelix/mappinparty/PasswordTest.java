/*
 * Exercises password change from the settings menu and the forgot-password screen against the live
 * backend. The change tests first sign up and log in a fresh user, so the server's copy of the
 * password can be checked through the login action afterwards. Refused submissions are checked by
 * their validation toast and by the screen staying open.
 */
package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	@Test
	public void rightOldPasswordChangesThePasswordOnTheServer() throws Exception {
		String phone = Ui.newPhone();
		Ui.newUser(phone, "Start#2026", "Pass Tester");
		Ui.logIn(phone, "Start#2026");
		ChangePassActivity change = openChangePass();
		Ui.type(change, R.id.oldpassEditText, "Start#2026");
		// the rule allows any special character, a quote or an ampersand too
		Ui.type(change, R.id.newpassEditText, "Moved\"&2026");
		Ui.type(change, R.id.cnfmnewPassEditText, "Moved\"&2026");
		Ui.click(change, R.id.submitBtn);
		Ui.awaitToast(R.string.passchange);
		assertTrue(change.isFinishing());
		// The new password is also stored in the preferences under pass.
		assertEquals("Moved\"&2026", Ui.prefs().getString("pass", ""));
		// %23 is the URL encoding of the hash sign. A login with the old password now returns
		// userId "0", meaning it is refused.
		assertTrue(Ui.server("action=login&phone=" + phone + "&password=Start%232026").contains("\"userId\":\"0\""));
		// Logging in with the new password, quote and ampersand included, succeeds.
		Ui.logIn(phone, "Moved\"&2026");
	}

	@Test
	public void wrongOldPasswordOrUnmatchedConfirmationIsRefusedAndNothingChanges() throws Exception {
		String phone = Ui.newPhone();
		Ui.newUser(phone, "Start#2026", "Pass Tester");
		Ui.logIn(phone, "Start#2026");
		ChangePassActivity change = openChangePass();
		Ui.type(change, R.id.oldpassEditText, "Wrong#2026");
		Ui.type(change, R.id.newpassEditText, "Moved#2026");
		Ui.type(change, R.id.cnfmnewPassEditText, "Moved#2026");
		Ui.click(change, R.id.submitBtn);
		// The old password is checked before the confirmation, so this toast speaks only of the
		// old password.
		assertEquals(change.getString(R.string.correctpass), Ui.toast());
		// passwords that differ only by letter case don't match
		Ui.type(change, R.id.oldpassEditText, "Start#2026");
		Ui.type(change, R.id.cnfmnewPassEditText, "moved#2026");
		Ui.click(change, R.id.submitBtn);
		assertEquals(change.getString(R.string.confpass_notmatch), Ui.toast());
		// The old password is case sensitive as well: the uppercase form is refused like a wrong
		// one.
		Ui.type(change, R.id.oldpassEditText, "START#2026");
		Ui.type(change, R.id.cnfmnewPassEditText, "Moved#2026");
		Ui.click(change, R.id.submitBtn);
		assertEquals(change.getString(R.string.correctpass), Ui.toast());
		assertFalse(change.isFinishing());
		// The original password still logs in, which shows that none of the refused submits
		// reached the server.
		Ui.logIn(phone, "Start#2026");
	}

	@Test
	public void knownPhoneHasItsPasswordSent() {
		ForgotPassActivity forgot = openForgotPass();
		// 5550002 is the phone of an existing sample account.
		Ui.type(forgot, R.id.phoneEditText, "5550002");
		Ui.click(forgot, R.id.submitBtn);
		Ui.awaitToast(R.string.passsentphn);
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void malformedOrUnknownEmailIsRefusedAndTheScreenStays() {
		ForgotPassActivity forgot = openForgotPass();
		// An apostrophe in the local part fails the app's e-mail check before any request is sent.
		Ui.type(forgot, R.id.emailEditText, "o'brien@example.com");
		Ui.click(forgot, R.id.submitBtn);
		assertEquals(forgot.getString(R.string.email_invalid), Ui.toast());
		// A fresh phone number makes the address unknown to the server, so the request gets the
		// recordnotinserted reply.
		Ui.type(forgot, R.id.emailEditText, "nobody" + Ui.newPhone() + "@example.com");
		Ui.click(forgot, R.id.submitBtn);
		Ui.awaitToast(R.string.recordnotinserted);
		assertFalse(forgot.isFinishing());
	}

	/** Opens the settings' menu and picks change password. */
	private static ChangePassActivity openChangePass() {
		SettingActivity setting = Ui.start(SettingActivity.class);
		Ui.menu(setting, R.string.changepass);
		return Ui.next(setting, ChangePassActivity.class);
	}

	private static ForgotPassActivity openForgotPass() {
		return Ui.open(Ui.start(LoginActivity.class), R.id.forgotTextView, ForgotPassActivity.class);
	}
}
