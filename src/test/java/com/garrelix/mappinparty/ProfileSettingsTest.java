package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrelix.billing.Billing;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

	private static final String PASSWORD = "Kenji#2026";

	@Test
	public void editedProfileWithANewPhotoIsSavedAndShownInSettings() throws Exception {
		String phone = newUser();
		SettingActivity settings = settings(phone);
		ProfileActivity profile = menu(settings, R.string.editprof, ProfileActivity.class);
		assertEquals("Kenji Mori", text(profile, R.id.nameEditText));

		// a required field left empty is refused before anything is sent
		Ui.type(profile, R.id.nameEditText, "");
		Ui.click(profile, R.id.submitBtn);
		assertEquals(profile.getString(R.string.selectname_validtn), Ui.toast());

		// a new photo from the gallery, kept in the image editor
		Ui.click(profile, R.id.profilPicImageView);
		dialogText(profile.getString(R.string.selphoto)).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
		File picture = new File(profile.getExternalFilesDir(null), "pick.png");
		writeImage(picture);
		shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult editing = shadowOf(profile).getNextStartedActivityForResult();
		ImageEditor editor = Ui.start(ImageEditor.class, editing.intent);
		Ui.click(editor, R.id.doneBtn);
		shadowOf(profile).receiveResult(editing.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		shadowOf(profile).clearNextStartedActivities();

		Ui.type(profile, R.id.nameEditText, "Kenji Mori-Ito");
		Ui.type(profile, R.id.skypeIdEditText, "kenji.skype");
		Ui.click(profile, R.id.skypeSwitchTextView);
		Ui.type(profile, R.id.addEditText, "1-1 Marunouchi, Tokyo");
		Ui.click(profile, R.id.submitBtn);
		SettingActivity shown = Ui.next(profile, SettingActivity.class);
		assertEquals(profile.getString(R.string.succ_updat), Ui.toast());

		JSONObject user = user(phone);
		assertEquals("Kenji Mori-Ito", user.getString("name"));
		assertEquals("kenji.skype", user.getString("skypeId"));
		assertEquals("2", user.getString("skypeVisible"));
		assertEquals("1-1 Marunouchi, Tokyo", user.getString("address"));
		assertNotEquals("alice.png", user.getString("photo"));
		assertEquals(user.getString("photo"), Ui.prefs().getString("photo", ""));
		assertTrue(get("https://backend.example/images/user/" + user.getString("photo")).length() > 0);
		assertEquals("Kenji Mori-Ito", text(shown, R.id.title_tv));
		assertEquals("kenji.skype", text(shown, R.id.emailSkype_tv));
		assertEquals(shown.getString(R.string.publc), text(shown, R.id.accesstype2_tv));
		assertEquals("1-1 Marunouchi, Tokyo", text(shown, R.id.address_tv));
		// the new photo, scaled down to 80 x 80 for the upload
		final ImageView image = (ImageView) shown.findViewById(R.id.image);
		Ui.await(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 80);
	}

	@Test
	public void settingsShowTheProfileItsMenuOpensChangePasswordAndLogOutEndsTheSession() throws Exception {
		String phone = newUser();
		SettingActivity settings = settings(phone);
		assertEquals("Kenji Mori", text(settings, R.id.title_tv));
		assertEquals("kenji" + phone + "@example.com", text(settings, R.id.email1_tv));
		assertEquals(settings.getString(R.string.publc), text(settings, R.id.accesstype1_tv));
		assertEquals(phone, text(settings, R.id.phone_tv));
		assertEquals(settings.getString(R.string.privt), text(settings, R.id.accesstype4_tv));
		assertEquals("Shibuya, Tokyo", text(settings, R.id.address_tv));
		// the photo (96 x 96) from images/user/, not a placeholder
		final ImageView image = (ImageView) settings.findViewById(R.id.image);
		Ui.await(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96);

		menu(settings, R.string.changepass, ChangePassActivity.class);
		Ui.click(settings, R.id.sort_tv);
		popupEntry(settings, R.string.logout).performClick();
		Ui.next(settings, LoginActivity.class);
		assertTrue(settings.isFinishing());
		assertEquals(3, shadowOf(settings).getResultCode());
		assertTrue(Ui.prefs().getAll().isEmpty());
		assertTrue(prefs("My_Pref_lang").getAll().isEmpty());
		assertTrue(prefs("My_Pref_remember").getBoolean("flag_logout", false));
	}

	@Test
	public void upgradeLeavesAnUnpaidUserOnTheFreePlanAndMakesAPaidOneUnlimited() throws Exception {
		String phone = newUser();
		// the user is at the free plan's item limit
		get("https://backend.example/json.php?action=update&table=user&json=%5B%7B%22itemlimit%22:%220%22%7D%5D&where=%20phone=%27"
				+ phone + "%27");
		DashBoardActivity home = Ui.logIn(phone, PASSWORD);
		tap(home, R.id.addItem_Layout);
		assertEquals(home.getString(R.string.upgrd_msg), shadowOf(Ui.dialog()).getMessage().toString());
		Ui.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainActivity main = Ui.next(home, MainActivity.class);
		Ui.click(main, R.id.buyBtn);
		assertEquals(main.getString(R.string.notpaid), Ui.toast());
		assertEquals("Free", Ui.prefs().getString("userType", ""));
		assertEquals("Free", user(phone).getString("userType"));
		Ui.click(main, R.id.backBtn);
		tap(home, R.id.addItem_Layout);
		assertEquals(home.getString(R.string.upgrd_msg), shadowOf(Ui.dialog()).getMessage().toString());
		Ui.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		Billing.setPaidForTest(true);
		try {
			tap(home, R.id.setting_Layout);
			SettingActivity settings = Ui.next(home, SettingActivity.class);
			Ui.click(settings, R.id.upgrtTextView);
			main = Ui.next(settings, MainActivity.class);
			Ui.click(main, R.id.buyBtn);
			Ui.awaitToast(R.string.upgraded);
		} finally {
			Billing.setPaidForTest(false);
		}
		assertEquals("Paid", Ui.prefs().getString("userType", ""));
		assertEquals("Paid", user(phone).getString("userType"));
		tap(home, R.id.addItem_Layout);
		assertEquals(AddItemActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** A new, verified user made through the backend's sign-up and verification; answers his phone. */
	private static String newUser() throws Exception {
		String phone = Ui.newPhone();
		String json = new JSONArray().put(new JSONObject().put("phone", phone).put("password", PASSWORD)
				.put("name", "Kenji Mori").put("email", "kenji" + phone + "@example.com").put("accountType", "2")
				.put("emailVisible", "2").put("phoneVisible", "1").put("skypeVisible", "1").put("countryId", "1")
				.put("country", "Japan").put("address", "Shibuya, Tokyo").put("photo", "alice.png")).toString();
		JSONObject reply = new JSONObject(get("https://backend.example/json.php?action=insertuser&table=user&json="
				+ URLEncoder.encode(json, "UTF-8")));
		get("https://backend.example/json.php?action=verifyaccount&phone=" + phone + "&verificationcode="
				+ reply.getString("verificationCode"));
		return phone;
	}

	/** Logs in and opens the setting tile of the home screen. */
	private static SettingActivity settings(String phone) {
		DashBoardActivity home = Ui.logIn(phone, PASSWORD);
		tap(home, R.id.setting_Layout);
		return Ui.next(home, SettingActivity.class);
	}

	/** Taps a tile of the home screen once its data is loaded (the tiles answer only then). */
	private static void tap(final DashBoardActivity home, final int tile) {
		Ui.await(() -> home.findViewById(tile).hasOnClickListeners());
		Ui.click(home, tile);
	}

	/** Opens SettingActivity's menu (sort_tv) and taps the entry with the given title. */
	private static <T extends Activity> T menu(SettingActivity settings, int title, Class<T> type) {
		Ui.click(settings, R.id.sort_tv);
		popupEntry(settings, title).performClick();
		return Ui.next(settings, type);
	}

	private static View popupEntry(SettingActivity settings, int title) {
		View entry = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
				settings.getString(title));
		assertNotNull(entry);
		return entry;
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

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

	private static void writeImage(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 90, 40));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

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
