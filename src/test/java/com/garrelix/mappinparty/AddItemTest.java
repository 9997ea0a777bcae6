package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrelix.util.Model;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddItemTest {

	@Test
	public void newItemWithACameraPhotoIsStoredAndListedInMyItems() throws Exception {
		String phone = Ui.newPhone();
		AddItemActivity add = openAddItem(phone);
		String title = "Copper kettle " + phone;
		Ui.type(add, R.id.titleEditText, title);
		Ui.type(add, R.id.memoEditText, "Hand-beaten,\nwith a wooden handle.");
		choose(add, R.id.countryTextView, "Japan");
		choose(add, R.id.priceRangeTextView, "50 - 200 USD");
		choose(add, R.id.cateTextView, "Antiques");
		choose(add, R.id.originTextView, "Asia");
		choose(add, R.id.statusTextView, add.getString(R.string.publc));
		Ui.type(add, R.id.addEditText, "2 Shibuya, Tokyo");
		takePhoto(add);

		Ui.click(add, R.id.addButton);
		MyItemsActivity items = Ui.next(add, MyItemsActivity.class);
		assertTrue(add.isFinishing());
		assertEquals("1", Ui.prefs().getString("itemcount", ""));

		// It opens on the public tab, where the new item shows with what was entered and its photo.
		Model row = (Model) awaitList(items, 1).getAdapter().getItem(0);
		assertEquals(title, row.getItemTitle());
		assertEquals("Public", row.getListItem());
		assertEquals("Japan", row.getCountryName());
		assertEquals("50 - 200 USD", row.getPriceRange());
		assertEquals("Antiques", row.getCategoryName());
		assertEquals("Asia", row.getOriginName());
		assertEquals("Hand-beaten, with a wooden handle.", row.getMemo());
		assertEquals("2 Shibuya, Tokyo", row.getAddress());
		assertEquals("150-0002", row.getPostalcode());
		assertEquals(35.658, Double.parseDouble(row.getLatitude()), 1e-6);
		assertEquals(139.7016, Double.parseDouble(row.getLongitude()), 1e-6);
		assertNotEquals("", row.getPhoto());
		assertEquals("[\"" + row.getPhoto() + "\"]", server("action=itemimage&itemId=" + row.getItemid()));
	}

	@Test
	public void submitWithoutAPhotoOrATitleSendsNothing() throws Exception {
		String phone = Ui.newPhone();
		AddItemActivity add = openAddItem(phone);
		Ui.type(add, R.id.titleEditText, "Brass bell " + phone);
		Ui.click(add, R.id.addButton);
		assertEquals(add.getString(R.string.plzselectimg), Ui.toast());

		takePhoto(add);
		Ui.type(add, R.id.titleEditText, "");
		Ui.click(add, R.id.addButton);
		assertEquals(add.getString(R.string.selecttitle_validtn), Ui.toast());
		assertNull(shadowOf(add).getNextStartedActivity());
		assertEquals("0", Ui.prefs().getString("itemcount", ""));
	}

	/** A new user of account type 1 (who may choose private or public) logs in and taps the add tile. */
	private static AddItemActivity openAddItem(String phone) throws Exception {
		JSONObject user = new JSONObject().put("phone", phone).put("password", "Item#2026").put("name", "Adder " + phone)
				.put("email", phone + "@example.com").put("accountType", "1");
		JSONObject reply = new JSONObject(server("action=insertuser&table=user&json="
				+ URLEncoder.encode(new JSONArray().put(user).toString(), "UTF-8")));
		server("action=verifyaccount&phone=" + phone + "&verificationcode=" + reply.getString("verificationCode"));
		DashBoardActivity home = Ui.logIn(phone, "Item#2026");
		Ui.await(() -> Ui.prefs().getBoolean("flag_favgot", false));
		Ui.click(home, R.id.addItem_Layout);
		AddItemActivity add = Ui.next(home, AddItemActivity.class);
		// the country list is fetched as the screen opens
		Ui.await(() -> !((GlobalClass) add.getApplication()).getCountryArrayList().isEmpty());
		return add;
	}

	/** Taps a picker field and picks that entry from the list it shows (fetched first when not yet known). */
	static void choose(Activity screen, int field, String entry) {
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Ui.click(screen, field);
		// a list not yet known is fetched first, behind a loading dialog
		Ui.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		int index = Arrays.asList(list.getItems()).indexOf(entry);
		assertTrue(entry, index >= 0);
		list.clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(entry, ((TextView) screen.findViewById(field)).getText().toString());
	}

	/** Taps the photo, takes a photo with the camera (a small picture written where the screen asked) and keeps it. */
	static void takePhoto(Activity screen) throws Exception {
		LinearLayout gallery = (LinearLayout) screen.findViewById(R.id.gallaryLayout);
		((ViewGroup) gallery.getChildAt(0)).getChildAt(0).performClick();
		dialogText(screen.getString(R.string.takephoto)).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		writeImage(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(screen).clearNextStartedActivities();
	}

	static View dialogText(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View found = find(dialog.getWindow().getDecorView(), text);
		assertNotNull(text, found);
		return found;
	}

	static View find(View view, String text) {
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

	static void writeImage(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 120, 200));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Waits for My items to list that many rows. */
	static ListView awaitList(final MyItemsActivity items, final int count) {
		final ListView[] list = new ListView[1];
		Ui.await(() -> {
			ViewGroup group = (ViewGroup) items.findViewById(R.id.middle_ll_list);
			list[0] = group.getChildCount() == 0 ? null : (ListView) group.getChildAt(0);
			return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == count;
		});
		return list[0];
	}

	static String server(String query) {
		return Connection.ConnectionResponse(RuntimeEnvironment.getApplication().getString(R.string.server_url) + query);
	}
}
