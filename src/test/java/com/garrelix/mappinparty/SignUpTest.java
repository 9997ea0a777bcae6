package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	@Test
	public void termsThenFourStepsCreateTheAccountAndOpenVerification() throws Exception {
		String phone = Ui.newPhone();
		String taken = Ui.newPhone();
		get("https://backend.example/json.php?action=insertuser&table=user&json=%5B%7B%22phone%22:%22" + taken
				+ "%22,%22email%22:%22taken" + taken + "@example.com%22%7D%5D");
		signUp(phone, taken);
		JSONObject user = user(phone);
		assertEquals("Inactive", user.getString("status"));
		assertEquals("Sora Tanaka", user.getString("name"));
		assertEquals("sora" + phone + "@example.com", user.getString("email"));
		assertEquals("1", user.getString("accountType"));
		assertEquals("1", user.getString("countryId"));
		assertEquals("1-1 Marunouchi, Tokyo", user.getString("address"));
		assertEquals("sora.skype", user.getString("skypeId"));
		assertEquals("2", user.getString("skypeVisible"));
		assertTrue(user.getString("latitude").startsWith("35."));
		// the uploaded photo is served from images/user/
		assertTrue(get("https://backend.example/images/user/" + user.getString("photo")).length() > 0);
		assertEquals(user.getString("verificationCode"), Ui.prefs().getString("verificationCode_regi", ""));
		assertEquals(phone, Ui.prefs().getString("phoneVerify", ""));
	}

	@Test
	public void wrongCodeIsRefusedThenTheResentCodeVerifiesAndTheUserLogsIn() throws Exception {
		String phone = Ui.newPhone();
		VerifyActivity2 verify = signUp(phone, null);
		String first = Ui.prefs().getString("verificationCode_regi", "");
		Ui.type(verify, R.id.veriCodeEditText, "000000");
		Ui.click(verify, R.id.verify_btn);
		Ui.await(() -> "The verification code is wrong.".equals(Ui.toast()));
		assertEquals("Inactive", user(phone).getString("status"));

		Ui.click(verify, R.id.resendTextView);
		final String sent = verify.getString(R.string.report_msg);
		Ui.await(() -> shadowOf(Ui.dialog()).getMessage() != null && sent.equals(shadowOf(Ui.dialog()).getMessage().toString()));
		Ui.dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		String code = user(phone).getString("verificationCode");
		assertNotEquals(first, code);
		Ui.type(verify, R.id.veriCodeEditText, code);
		Ui.click(verify, R.id.verify_btn);
		LoginActivity login = Ui.next(verify, LoginActivity.class);
		assertEquals(verify.getString(R.string.youraccverifd), Ui.toast());
		assertEquals("Active", user(phone).getString("status"));

		// the log-in screen remembers the new phone and password
		assertEquals(phone, ((TextView) login.findViewById(R.id.phoneEditText)).getText().toString());
		assertEquals("Sora#2026", ((TextView) login.findViewById(R.id.passEditText)).getText().toString());
		Ui.click(login, R.id.loginBtn);
		Ui.next(login, DashBoardActivity.class);
		assertEquals(user(phone).getString("userId"), Ui.prefs().getString("userId", ""));
		assertEquals("Sora Tanaka", Ui.prefs().getString("name", ""));
	}

	/**
	 * Drives LoginActivity → terms → the four sign-up steps to the verification screen; with a
	 * taken phone, the first submit uses it and the user goes back to step 3 for his own.
	 */
	private static VerifyActivity2 signUp(String phone, String takenPhone) throws Exception {
		LoginActivity login = Ui.start(LoginActivity.class);
		Ui.click(login, R.id.signupTextView);
		TermsActivity terms = Ui.next(login, TermsActivity.class);
		final WebView page = (WebView) terms.findViewById(R.id.termsTextView);
		Ui.await(() -> shadowOf(page).getLastLoadData() != null);
		String html = new String(Base64.decode(shadowOf(page).getLastLoadData().data, 0), "UTF-16");
		assertTrue(html, html.contains("Terms and conditions"));
		Ui.click(terms, R.id.termsTextVIew);
		assertEquals(terms.getString(R.string.agreeterms), Ui.toast());
		Ui.click(terms, R.id.termsCheckBox);
		Ui.click(terms, R.id.termsTextVIew);
		final RegiststrationActivity reg = Ui.next(terms, RegiststrationActivity.class);

		// step 1: a photo from the camera, kept in the image editor
		View step = step(reg, "reg_1");
		step.findViewById(R.id.profilPicImageView).performClick();
		click(dialogText(reg.getString(R.string.takephoto)));
		Intent camera = shadowOf(reg).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, new Intent());
		ShadowActivity.IntentForResult editing = shadowOf(reg).getNextStartedActivityForResult();
		ImageEditor editor = Ui.start(ImageEditor.class, editing.intent);
		Ui.click(editor, R.id.doneBtn);
		shadowOf(reg).receiveResult(editing.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		shadowOf(reg).clearNextStartedActivities();
		click(step.findViewById(R.id.nextBtn));

		// step 2: account type and language from the server's lists
		step = step(reg, "reg_2");
		click(step.findViewById(R.id.accTextView));
		pick("Trader");
		click(step.findViewById(R.id.langTextView));
		pick("English");
		click(step.findViewById(R.id.nextBtn));

		// step 3: country, name, phone, e-mail, password
		step = step(reg, "reg_3");
		click(step.findViewById(R.id.countryTextView));
		pick("Japan");
		type(step, R.id.nameEditText, "Sora Tanaka");
		type(step, R.id.phoneNoEditText, takenPhone != null ? takenPhone : phone);
		type(step, R.id.emailEditText, "sora" + phone + "@example.com");
		type(step, R.id.passEditText, "Sora#2026");
		type(step, R.id.cnfmPassEditText, "Sora#2026");
		click(step.findViewById(R.id.nextBtn));

		// step 4: typed address, Skype made public, submit
		step = step(reg, "reg_4");
		type(step, R.id.addEditText, "1-1 Marunouchi, Tokyo");
		type(step, R.id.skypeIdEditText, "sora.skype");
		click(step.findViewById(R.id.skypeSwitchTextView));
		if (takenPhone != null) {
			click(step.findViewById(R.id.signUpBtn));
			Ui.dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
			Ui.awaitToast(R.string.phonenotvrfd);

			// back to step 3 for another phone number, then submit again
			reg.onBackPressed();
			step = step(reg, "reg_3");
			type(step, R.id.phoneNoEditText, phone);
			click(step.findViewById(R.id.nextBtn));
			step = step(reg, "reg_4");
		}
		click(step.findViewById(R.id.signUpBtn));
		Ui.dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		final String sent = reg.getString(R.string.reg_code_sent, phone);
		Ui.await(() -> shadowOf(Ui.dialog()).getMessage() != null && sent.equals(shadowOf(Ui.dialog()).getMessage().toString()));
		Ui.dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		return Ui.next(reg, VerifyActivity2.class);
	}

	private static View step(final RegiststrationActivity reg, final String tag) {
		Ui.await(() -> {
			Fragment fragment = reg.getSupportFragmentManager().findFragmentByTag(tag);
			return fragment != null && fragment.isResumed() && fragment.getView() != null;
		});
		return reg.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(View step, int id, String text) {
		((TextView) step.findViewById(id)).setText(text);
	}

	/** Waits for a list dialog and taps the row with the given text. */
	private static void pick(final String text) {
		Ui.await(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && dialog.getListView() != null && dialog.getListView().getCount() > 0;
		});
		ListView list = Ui.dialog().getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (text.equals(list.getItemAtPosition(i).toString())) {
				shadowOf(list).performItemClick(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The view showing the given text in the latest dialog. */
	private static View dialogText(String text) {
		View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertNotNull(text, found);
		return found;
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void writeJpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 120, 200));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** The user with this phone number, from the backend's generic select. */
	private static JSONObject user(String phone) throws Exception {
		return new JSONArray(get("https://backend.example/json.php?action=select&table=user&where=%20and%20phone=%27"
				+ phone + "%27")).getJSONObject(0);
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}
}
