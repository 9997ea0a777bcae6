/*
 * Covers the settings screen and the profile editor that its menu opens, plus the upgrade flow
 * from the home screen. Each test signs up a fresh verified user with known profile fields, logs
 * in and opens settings. Saved values are read back from the server through Ui.user and from the
 * preferences. Location listeners and the billing test switch are checked or reset so they don't
 * outlive their test.
 */
package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.widget.ImageView;

import com.garrelix.billing.Billing;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

	private static final String PASSWORD = "Kenji#2026";
	/** A name with a quote and an ampersand, which the request carries as typed. */
	private static final String NEW_NAME = "Kenji \"Ken\" Mori & Ito";

	@Test
	public void editedProfileWithANewPhotoIsSavedAndShownInSettings() throws Exception {
		String phone = newUser();
		SettingActivity settings = settings(phone);
		Ui.menu(settings, R.string.editprof);
		ProfileActivity profile = Ui.next(settings, ProfileActivity.class);
		assertEquals("Kenji Mori", Ui.text(profile, R.id.nameEditText));

		// a required field left empty is refused before anything is sent
		Ui.type(profile, R.id.nameEditText, "");
		Ui.click(profile, R.id.submitBtn);
		assertEquals(profile.getString(R.string.selectname_validtn), Ui.toast());
		// so is a malformed PayPal e-mail beside a right main one
		Ui.type(profile, R.id.nameEditText, "Kenji Mori");
		Ui.type(profile, R.id.emailPayplEditText, "kenji.paypal@");
		Ui.click(profile, R.id.submitBtn);
		assertEquals(profile.getString(R.string.email_invalidpaypal), Ui.toast());
		// The PayPal field is cleared again, so it does not block the final submit.
		Ui.type(profile, R.id.emailPayplEditText, "");

		// a new photo from the gallery, kept in the image editor
		Ui.click(profile, R.id.profilPicImageView);
		File picture = new File(profile.getExternalFilesDir(null), "pick.png");
		Ui.writeImage(picture, 160, 160, Color.rgb(200, 90, 40), Bitmap.CompressFormat.PNG);
		Ui.pickPhoto(profile, picture);

		Ui.type(profile, R.id.nameEditText, NEW_NAME);
		Ui.type(profile, R.id.skypeIdEditText, "kenji.skype");
		// The switch flips skypeVisible from "1", which shows as private, to "2", which shows as
		// public.
		Ui.click(profile, R.id.skypeSwitchTextView);
		Ui.type(profile, R.id.addEditText, "1-1 Marunouchi, Tokyo");
		Ui.click(profile, R.id.submitBtn);
		SettingActivity shown = Ui.next(profile, SettingActivity.class);
		assertEquals(profile.getString(R.string.succ_updat), Ui.toast());

		// the photo's name is sent on its own, after the update
		Ui.await(() -> !"alice.png".equals(Ui.user(phone).getString("photo")));
		JSONObject user = Ui.user(phone);
		assertEquals(NEW_NAME, user.getString("name"));
		assertEquals("kenji.skype", user.getString("skypeId"));
		assertEquals("2", user.getString("skypeVisible"));
		assertEquals("1-1 Marunouchi, Tokyo", user.getString("address"));
		assertNotEquals("alice.png", user.getString("photo"));
		// The preferences keep the same photo name as the server.
		assertEquals(user.getString("photo"), Ui.prefs().getString("photo", ""));
		assertTrue(Ui.get("https://backend.example/images/user/" + user.getString("photo")).length() > 0);
		assertEquals(NEW_NAME, Ui.text(shown, R.id.title_tv));
		assertEquals("kenji.skype", Ui.text(shown, R.id.emailSkype_tv));
		assertEquals(shown.getString(R.string.publc), Ui.text(shown, R.id.accesstype2_tv));
		assertEquals("1-1 Marunouchi, Tokyo", Ui.text(shown, R.id.address_tv));
		// the new photo, scaled down to 80 x 80 for the upload
		final ImageView image = (ImageView) shown.findViewById(R.id.image);
		// The picked 160 x 160 image comes back 80 pixels wide once settings reload it from the
		// server.
		Ui.await(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 80);
	}

	@Test
	public void closedEditProfileGetsNoMoreLocationUpdates() throws Exception {
		SettingActivity settings = settings(newUser());
		Ui.menu(settings, R.string.editprof);
		// The screen is built through a controller so that it can be driven through pause, stop
		// and destroy below.
		ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
				Ui.started(settings)).setup();
		ProfileActivity profile = controller.get();
		LocationManager locations = (LocationManager) profile.getSystemService(Context.LOCATION_SERVICE);
		Ui.click(profile, R.id.locTextView);
		assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		controller.pause().stop().destroy();
		// Once the screen is destroyed, the LocationManager holds no listeners from it.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void settingsShowTheProfileItsMenuOpensChangePasswordAndLogOutEndsTheSession() throws Exception {
		String phone = newUser();
		SettingActivity settings = settings(phone);
		assertEquals("Kenji Mori", Ui.text(settings, R.id.title_tv));
		assertEquals("kenji" + phone + "@example.com", Ui.text(settings, R.id.email1_tv));
		// The visibility values given at sign-up map to labels: "2" shows as public and "1" as
		// private.
		assertEquals(settings.getString(R.string.publc), Ui.text(settings, R.id.accesstype1_tv));
		assertEquals(phone, Ui.text(settings, R.id.phone_tv));
		assertEquals(settings.getString(R.string.privt), Ui.text(settings, R.id.accesstype4_tv));
		assertEquals("Shibuya, Tokyo", Ui.text(settings, R.id.address_tv));
		// the photo (96 x 96) from images/user/, not a placeholder
		final ImageView image = (ImageView) settings.findViewById(R.id.image);
		Ui.await(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96);

		Ui.menu(settings, R.string.changepass);
		Ui.next(settings, ChangePassActivity.class);
		Ui.menu(settings, R.string.logout);
		Ui.next(settings, LoginActivity.class);
		assertTrue(settings.isFinishing());
		// Logging out finishes settings with result code 3 and opens the login screen.
		assertEquals(3, shadowOf(settings).getResultCode());
		assertTrue(Ui.prefs().getAll().isEmpty());
		assertTrue(Ui.prefs("My_Pref_lang").getAll().isEmpty());
		// The main and language preferences are emptied, but the remember preferences keep a
		// flag_logout marker.
		assertTrue(Ui.prefs("My_Pref_remember").getBoolean("flag_logout", false));
	}

	@Test
	public void upgradeLeavesAnUnpaidUserOnTheFreePlanAndMakesAPaidOneUnlimited() throws Exception {
		String phone = newUser();
		// the user is at the free plan's item limit
		Ui.server("action=update&table=user&json=%5B%7B%22itemlimit%22:%220%22%7D%5D&where=%20phone=%27" + phone + "%27");
		DashBoardActivity home = Ui.logIn(phone, PASSWORD);
		Ui.click(home, R.id.addItem_Layout);
		assertEquals(home.getString(R.string.upgrd_msg), shadowOf(Ui.dialog()).getMessage().toString());
		Ui.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainActivity main = Ui.next(home, MainActivity.class);
		Ui.click(main, R.id.buyBtn);
		// Without a purchase, buy shows notpaid and userType stays Free both locally and on the
		// server.
		assertEquals(main.getString(R.string.notpaid), Ui.toast());
		assertEquals("Free", Ui.prefs().getString("userType", ""));
		assertEquals("Free", Ui.user(phone).getString("userType"));
		Ui.click(main, R.id.backBtn);
		Ui.click(home, R.id.addItem_Layout);
		assertEquals(home.getString(R.string.upgrd_msg), shadowOf(Ui.dialog()).getMessage().toString());
		Ui.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// The paid switch is reset in finally, so later tests never start with purchases reported
		// as paid.
		Billing.setPaidForTest(true);
		try {
			SettingActivity settings = Ui.open(home, R.id.setting_Layout, SettingActivity.class);
			Ui.click(settings, R.id.upgrtTextView);
			main = Ui.next(settings, MainActivity.class);
			Ui.click(main, R.id.buyBtn);
			Ui.awaitToast(R.string.upgraded);
		} finally {
			Billing.setPaidForTest(false);
		}
		assertEquals("Paid", Ui.prefs().getString("userType", ""));
		assertEquals("Paid", Ui.user(phone).getString("userType"));
		Ui.click(home, R.id.addItem_Layout);
		// A Paid user's add tile opens the add screen directly, even at the zero item limit.
		assertEquals(AddItemActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** A new, verified user made through the backend's sign-up and verification; answers his phone. */
	private static String newUser() throws Exception {
		String phone = Ui.newPhone();
		// The extra key and value pairs are sent as sign-up fields. The settings test asserts the
		// visibility, address and photo values given here.
		Ui.newUser(phone, PASSWORD, "Kenji Mori", "email", "kenji" + phone + "@example.com", "accountType", "2",
				"emailVisible", "2", "phoneVisible", "1", "skypeVisible", "1", "countryId", "1", "country", "Japan",
				"address", "Shibuya, Tokyo", "photo", "alice.png");
		return phone;
	}

	/** Logs in and opens the setting tile of the home screen. */
	private static SettingActivity settings(String phone) {
		return Ui.open(Ui.logIn(phone, PASSWORD), R.id.setting_Layout, SettingActivity.class);
	}
}
