/*
 * Robolectric tests of signing up. signUp drives log-in, the terms page, the four fragment steps
 * and the confirmation dialogs through to the verification screen. The tests then check what the
 * backend stored, how verification works and that log-in succeeds. Each step is reached by its
 * fragment tag through step(), which waits for that fragment to be resumed with a view. A taken
 * phone makes signUp submit twice, going back to step 3 in between. The last test checks that the
 * sign-up screen drops its location listeners once it is destroyed.
 */
package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Covers sign-up from the log-in screen: the terms page, the four steps, verification, and the
 * location updates the sign-up screen registers for.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	/** A name with a quote in it, which the sign-up request carries as typed. */
	private static final String NAME = "Sora \"Sky\" Tanaka";

	@Test
	public void termsThenFourStepsCreateTheAccountAndOpenVerification() throws Exception {
		String phone = Ui.newPhone();
		// A bare user row holding the taken phone, put in straight through insertuser, so that the
		// first submit meets a phone already in use.
		String taken = Ui.newPhone();
		Ui.server("action=insertuser&table=user&json=%5B%7B%22phone%22:%22" + taken + "%22,%22email%22:%22taken" + taken
				+ "@example.com%22%7D%5D");
		signUp(phone, taken);
		JSONObject user = Ui.user(phone);
		// The account is stored as Inactive until it is verified. The pickers' choices arrive as
		// the ids the backend keeps.
		assertEquals("Inactive", user.getString("status"));
		assertEquals(NAME, user.getString("name"));
		// The e-mail includes the phone number, so every run's address is new.
		assertEquals("sora" + phone + "@example.com", user.getString("email"));
		assertEquals("1", user.getString("accountType"));
		assertEquals("1", user.getString("countryId"));
		assertEquals("1-1 Marunouchi, Tokyo", user.getString("address"));
		assertEquals("sora.skype", user.getString("skypeId"));
		assertEquals("2", user.getString("skypeVisible"));
		assertTrue(user.getString("latitude").startsWith("35."));
		// the uploaded photo is served from images/user/
		assertTrue(Ui.get("https://backend.example/images/user/" + user.getString("photo")).length() > 0);
		// The sign-up keeps the code and the phone in preferences for the verification screen.
		assertEquals(user.getString("verificationCode"), Ui.prefs().getString("verificationCode_regi", ""));
		assertEquals(phone, Ui.prefs().getString("phoneVerify", ""));
	}

	@Test
	public void wrongCodeIsRefusedThenTheResentCodeVerifiesAndTheUserLogsIn() throws Exception {
		String phone = Ui.newPhone();
		VerifyActivity2 verify = signUp(phone, null);
		// The first code, kept for comparison with the resent one.
		String first = Ui.prefs().getString("verificationCode_regi", "");
		// A code the backend did not send, after which the account must stay Inactive.
		Ui.type(verify, R.id.veriCodeEditText, "000000");
		Ui.click(verify, R.id.verify_btn);
		Ui.await(() -> "The verification code is wrong.".equals(Ui.toast()));
		assertEquals("Inactive", Ui.user(phone).getString("status"));

		// Resending asks the backend for a new code. The confirmation dialog's message is awaited
		// before OK is tapped.
		Ui.click(verify, R.id.resendTextView);
		final String sent = verify.getString(R.string.report_msg);
		Ui.await(() -> shadowOf(Ui.dialog()).getMessage() != null && sent.equals(shadowOf(Ui.dialog()).getMessage().toString()));
		Ui.dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The new code is read from the backend, because the resent code goes to the phone and not
		// to the test.
		String code = Ui.user(phone).getString("verificationCode");
		assertNotEquals(first, code);
		Ui.type(verify, R.id.veriCodeEditText, code);
		Ui.click(verify, R.id.verify_btn);
		// A correct code moves to the log-in screen with a verified toast and sets the status to
		// Active.
		LoginActivity login = Ui.next(verify, LoginActivity.class);
		assertEquals(verify.getString(R.string.youraccverifd), Ui.toast());
		assertEquals("Active", Ui.user(phone).getString("status"));

		// the log-in screen remembers the new phone and password
		assertEquals(phone, Ui.text(login, R.id.phoneEditText));
		assertEquals("Sora#2026", Ui.text(login, R.id.passEditText));
		// Logging in stores the user's id and name in preferences.
		Ui.click(login, R.id.loginBtn);
		Ui.next(login, DashBoardActivity.class);
		assertEquals(Ui.user(phone).getString("userId"), Ui.prefs().getString("userId", ""));
		assertEquals(NAME, Ui.prefs().getString("name", ""));
	}

	@Test
	public void closedSignUpGetsNoMoreLocationUpdates() {
		// setup() brings the sign-up screen to resumed, by which point it has registered for
		// location updates. Destroying it must remove every listener.
		ActivityController<RegiststrationActivity> controller = Robolectric.buildActivity(RegiststrationActivity.class).setup();
		LocationManager locations = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	/**
	 * Drives LoginActivity → terms → the four sign-up steps to the verification screen; with a
	 * taken phone, the first submit uses it and the user goes back to step 3 for his own.
	 */
	private static VerifyActivity2 signUp(String phone, String takenPhone) throws Exception {
		LoginActivity login = Ui.start(LoginActivity.class);
		Ui.click(login, R.id.signupTextView);
		TermsActivity terms = Ui.next(login, TermsActivity.class);
		// The terms page loads its HTML as base64 data, which is decoded as UTF-16 to find the
		// heading.
		final WebView page = (WebView) terms.findViewById(R.id.termsTextView);
		Ui.await(() -> shadowOf(page).getLastLoadData() != null);
		String html = new String(Base64.decode(shadowOf(page).getLastLoadData().data, Base64.DEFAULT), "UTF-16");
		assertTrue(html, html.contains("Terms and conditions"));
		// Tapping continue before ticking the box only shows a toast. After the box is ticked, the
		// same tap opens the sign-up screen.
		Ui.click(terms, R.id.termsTextVIew);
		assertEquals(terms.getString(R.string.agreeterms), Ui.toast());
		Ui.click(terms, R.id.termsCheckBox);
		Ui.click(terms, R.id.termsTextVIew);
		final RegiststrationActivity reg = Ui.next(terms, RegiststrationActivity.class);

		// step 1: a photo from the camera, kept in the image editor
		View step = step(reg, "reg_1");
		step.findViewById(R.id.profilPicImageView).performClick();
		// The camera writes a 160 by 160 picture, which the image editor then keeps.
		Ui.takePhoto(reg, 160, 160);
		Ui.keepEdited(reg);
		Ui.click(step.findViewById(R.id.nextBtn));

		// step 2: account type and language from the server's lists
		step = step(reg, "reg_2");
		Ui.pick(step.findViewById(R.id.accTextView), "Trader");
		Ui.pick(step.findViewById(R.id.langTextView), "English");
		Ui.click(step.findViewById(R.id.nextBtn));

		// step 3: country, name, phone, e-mail, password
		step = step(reg, "reg_3");
		Ui.pick(step.findViewById(R.id.countryTextView), "Japan");
		type(step, R.id.nameEditText, NAME);
		// With a taken phone, the first pass types that number. The user's own phone is typed on
		// the way back.
		type(step, R.id.phoneNoEditText, takenPhone != null ? takenPhone : phone);
		type(step, R.id.emailEditText, "sora" + phone + "@example.com");
		type(step, R.id.passEditText, "Sora#2026");
		type(step, R.id.cnfmPassEditText, "Sora#2026");
		Ui.click(step.findViewById(R.id.nextBtn));

		// step 4: typed address, Skype made public, submit
		step = step(reg, "reg_4");
		type(step, R.id.addEditText, "1-1 Marunouchi, Tokyo");
		type(step, R.id.skypeIdEditText, "sora.skype");
		Ui.click(step.findViewById(R.id.skypeSwitchTextView));
		if (takenPhone != null) {
			// The first submit is confirmed, and the backend refuses the taken phone with a toast.
			Ui.click(step.findViewById(R.id.signUpBtn));
			Ui.dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
			Ui.awaitToast(R.string.phonenotvrfd);

			// back to step 3 for another phone number, then submit again
			reg.onBackPressed();
			step = step(reg, "reg_3");
			type(step, R.id.phoneNoEditText, phone);
			Ui.click(step.findViewById(R.id.nextBtn));
			step = step(reg, "reg_4");
		}
		// Submit, confirm, then wait for the dialog saying the code went to this phone before
		// tapping OK.
		Ui.click(step.findViewById(R.id.signUpBtn));
		Ui.dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		final String sent = reg.getString(R.string.reg_code_sent, phone);
		Ui.await(() -> shadowOf(Ui.dialog()).getMessage() != null && sent.equals(shadowOf(Ui.dialog()).getMessage().toString()));
		Ui.dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The verification screen is built from the intent the sign-up screen started.
		return Ui.next(reg, VerifyActivity2.class);
	}

	/**
	 * Waits until the fragment with the tag is resumed and has its view, then returns that view. A
	 * view taken too early would lack the new step's fields.
	 */
	private static View step(final RegiststrationActivity reg, final String tag) {
		Ui.await(() -> {
			Fragment fragment = reg.getSupportFragmentManager().findFragmentByTag(tag);
			return fragment != null && fragment.isResumed() && fragment.getView() != null;
		});
		return reg.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/**
	 * Sets a field's text inside the step's view rather than the activity's, since each step's
	 * fields live in its fragment.
	 */
	private static void type(View step, int id, String text) {
		((TextView) step.findViewById(id)).setText(text);
	}
}
