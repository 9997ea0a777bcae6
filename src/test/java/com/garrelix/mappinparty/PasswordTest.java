package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	@Test
	public void rightOldPasswordChangesThePasswordOnTheServer() throws Exception {
		String phone = newUser("Start#2026");
		Ui.logIn(phone, "Start#2026");
		ChangePassActivity change = openChangePass();
		Ui.type(change, R.id.oldpassEditText, "Start#2026");
		Ui.type(change, R.id.newpassEditText, "Moved#2026");
		Ui.type(change, R.id.cnfmnewPassEditText, "Moved#2026");
		Ui.click(change, R.id.submitBtn);
		Ui.awaitToast(R.string.passchange);
		assertTrue(change.isFinishing());
		assertEquals("Moved#2026", Ui.prefs().getString("pass", ""));
		assertTrue(server("action=login&phone=" + phone + "&password=Start%232026").contains("\"userId\":\"0\""));
		Ui.logIn(phone, "Moved#2026");
	}

	@Test
	public void wrongOldPasswordIsRefusedAndNothingChanges() throws Exception {
		String phone = newUser("Start#2026");
		Ui.logIn(phone, "Start#2026");
		ChangePassActivity change = openChangePass();
		Ui.type(change, R.id.oldpassEditText, "Wrong#2026");
		Ui.type(change, R.id.newpassEditText, "Moved#2026");
		Ui.type(change, R.id.cnfmnewPassEditText, "Moved#2026");
		Ui.click(change, R.id.submitBtn);
		assertEquals(change.getString(R.string.correctpass), Ui.toast());
		assertFalse(change.isFinishing());
		Ui.logIn(phone, "Start#2026");
	}

	@Test
	public void knownPhoneHasItsPasswordSent() {
		ForgotPassActivity forgot = openForgotPass();
		Ui.type(forgot, R.id.phoneEditText, "5550002");
		Ui.click(forgot, R.id.submitBtn);
		Ui.awaitToast(R.string.passsentphn);
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void unknownEmailIsRefusedAndTheScreenStays() {
		ForgotPassActivity forgot = openForgotPass();
		Ui.type(forgot, R.id.emailEditText, "nobody" + Ui.newPhone() + "@example.com");
		Ui.click(forgot, R.id.submitBtn);
		Ui.awaitToast(R.string.recordnotinserted);
		assertFalse(forgot.isFinishing());
	}

	/** Signs a new user up and verifies him through the backend, as the sign-up screens do. */
	private static String newUser(String password) throws Exception {
		String phone = Ui.newPhone();
		JSONObject user = new JSONObject().put("phone", phone).put("password", password)
				.put("name", "Pass Tester").put("email", phone + "@example.com");
		JSONObject reply = new JSONObject(server("action=insertuser&table=user&json="
				+ URLEncoder.encode("[" + user + "]", "UTF-8")));
		server("action=verifyaccount&phone=" + phone + "&verificationcode=" + reply.getString("verificationCode"));
		return phone;
	}

	private static String server(String query) {
		return Connection.ConnectionResponse(RuntimeEnvironment.getApplication().getString(R.string.server_url) + query);
	}

	/** Opens the settings' menu and picks change password. */
	private static ChangePassActivity openChangePass() {
		SettingActivity setting = Ui.start(SettingActivity.class);
		Ui.click(setting, R.id.sort_tv);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) menu.getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			TextView item = (TextView) items.getChildAt(i);
			if (item.getText().toString().equals(setting.getString(R.string.changepass)))
				item.performClick();
		}
		return Ui.next(setting, ChangePassActivity.class);
	}

	private static ForgotPassActivity openForgotPass() {
		LoginActivity login = Ui.start(LoginActivity.class);
		Ui.click(login, R.id.forgotTextView);
		return Ui.next(login, ForgotPassActivity.class);
	}
}
