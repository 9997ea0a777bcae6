package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrelix.util.Model;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyItemsTest {

	private static final String PASSWORD = "Mine#2026";

	@Test
	public void tabsSortPhotosAndDetailsOfSampleOwnersItems() {
		MyItemsActivity items = openMyItems(Ui.logIn("5550002", "Bob#20261"));
		awaitTitles(items, "Vintage radio");

		Ui.click(items, R.id.publicItem_tv);
		awaitTitles(items, "Wooden toy train", "First edition atlas", "Brass ship lantern");
		sort(items, R.string.lawprice);
		awaitTitles(items, "Wooden toy train", "Brass ship lantern", "First edition atlas");
		sort(items, R.string.highprice);
		ListView list = awaitTitles(items, "First edition atlas", "Brass ship lantern", "Wooden toy train");

		((LinearLayout) row(list, 1).findViewById(R.id.left_ll)).getChildAt(0).performClick();
		DetailActivity photos = Ui.next(items, DetailActivity.class);
		assertEquals("[\"lantern.png\",\"lantern2.png\"]", photos.getIntent().getStringExtra("image_response"));

		row(list, 1).findViewById(R.id.myitemlist).performClick();
		final SearchDetails_MyItemActivity details = Ui.next(items, SearchDetails_MyItemActivity.class);
		Ui.await(() -> "Bob Owner".equals(text(details, R.id.nameView)));
		assertEquals("Brass ship lantern", text(details, R.id.titleView));
		assertTrue(text(details, R.id.countryView).contains("United States"));
		Ui.click(details, R.id.icon_map);
		Intent map = shadowOf(details).getNextStartedActivity();
		assertEquals(MyMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("1", ((Model) map.getSerializableExtra("data")).getItemid());
		assertTrue(Ui.prefs().getBoolean("from_myitmdetail", false));
		Ui.click(details, R.id.icon_ownr);
		Intent owners = shadowOf(details).getNextStartedActivity();
		assertEquals(MyListActivity.class.getName(), owners.getComponent().getClassName());
		assertEquals("2", owners.getStringExtra("ownerID"));
		assertTrue(Ui.prefs().getBoolean("from_myitem", false));
	}

	@Test
	public void nextPageLoadsAtTheListsEndAlsoAfterSorting() throws Exception {
		String phone = Ui.newPhone();
		String userId = newUser(phone);
		for (int i = 1; i <= 12; i++)
			newItem(userId, "Page item " + i, String.valueOf(i % 5 + 1), String.format("2026-01-%02d", i));
		MyItemsActivity items = openMyItems(Ui.logIn(phone, PASSWORD));
		scrollToEnd(AddItemTest.awaitList(items, 10));
		awaitTitles(items, "Page item 12", "Page item 11", "Page item 10", "Page item 9", "Page item 8", "Page item 7",
				"Page item 6", "Page item 5", "Page item 4", "Page item 3", "Page item 2", "Page item 1");
		scrollToEnd(AddItemTest.awaitList(items, 12));
		Ui.awaitToast(R.string.nomoredata);

		sort(items, R.string.lawprice);
		scrollToEnd(AddItemTest.awaitList(items, 10));
		awaitTitles(items, "Page item 5", "Page item 10", "Page item 1", "Page item 6", "Page item 11", "Page item 2",
				"Page item 7", "Page item 12", "Page item 3", "Page item 8", "Page item 4", "Page item 9");
	}

	@Test
	public void oneSelectedItemIsEditedWithAnotherPhoto() throws Exception {
		String phone = Ui.newPhone();
		String userId = newUser(phone);
		String lampId = newItem(userId, "Oil lamp " + phone, "2", "2026-02-02");
		newItem(userId, "Tin box " + phone, "1", "2026-02-01");
		String oldPhoto = addPhoto(lampId);
		MyItemsActivity items = openMyItems(Ui.logIn(phone, PASSWORD));
		ListView list = awaitTitles(items, "Oil lamp " + phone, "Tin box " + phone);

		// two rows selected: edit asks for one
		check(list, 0);
		check(list, 1);
		assertEquals(View.VISIBLE, items.findViewById(R.id.footerMenu_ll).getVisibility());
		Ui.click(items, R.id.editImageView);
		assertEquals(items.getString(R.string.selectanyoneitm), Ui.toast());
		assertNull(shadowOf(items).getNextStartedActivity());

		check(list, 1);
		Ui.click(items, R.id.editImageView);
		final EditItemActivity edit = Ui.next(items, EditItemActivity.class);
		final Gallery gallery = (Gallery) ((ViewGroup) edit.findViewById(R.id.gallaryLayout)).getChildAt(1);
		Ui.await(() -> gallery.getAdapter().getCount() == 1);
		assertEquals("Oil lamp " + phone, text(edit, R.id.titleEditText));
		assertEquals("10 - 50 USD", text(edit, R.id.priceRangeTextView));
		assertEquals("Antiques", text(edit, R.id.cateTextView));
		assertEquals("Europe", text(edit, R.id.originTextView));
		assertEquals("Japan", text(edit, R.id.countryTextView));
		assertEquals(edit.getString(R.string.privt), text(edit, R.id.statusTextView));

		Ui.type(edit, R.id.titleEditText, "Renamed lamp " + phone);
		AddItemTest.choose(edit, R.id.priceRangeTextView, "Over 1000 USD");
		// the shown photo is deleted on the server, then another one comes from the gallery
		tapPhoto(edit);
		AddItemTest.dialogText(edit.getString(R.string.delete)).performClick();
		Ui.await(() -> gallery.getAdapter().getCount() == 0);
		assertEquals("\"No Data\"", AddItemTest.server("action=itemimage&itemId=" + lampId));
		tapPhoto(edit);
		AddItemTest.dialogText(edit.getString(R.string.selphoto)).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		File picture = new File(edit.getExternalFilesDir(null), "lamp.jpeg");
		AddItemTest.writeImage(picture);
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult editing = shadowOf(edit).getNextStartedActivityForResult();
		ImageEditor editor = Ui.start(ImageEditor.class, editing.intent);
		Ui.click(editor, R.id.doneBtn);
		shadowOf(edit).receiveResult(editing.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals(1, gallery.getAdapter().getCount());
		shadowOf(edit).clearNextStartedActivities();

		Ui.click(edit, R.id.addButton);
		items = Ui.next(edit, MyItemsActivity.class);
		Model lamp = (Model) awaitTitles(items, "Renamed lamp " + phone, "Tin box " + phone).getAdapter().getItem(0);
		assertEquals("Over 1000 USD", lamp.getPriceRange());
		assertNotEquals(oldPhoto, lamp.getPhoto());
		assertEquals("[\"" + lamp.getPhoto() + "\"]", AddItemTest.server("action=itemimage&itemId=" + lampId));
	}

	@Test
	public void selectedItemsMoveBetweenTabsAndAreDeletedAfterTheConfirmation() throws Exception {
		String phone = Ui.newPhone();
		String userId = newUser(phone);
		newItem(userId, "Glass jar " + phone, "1", "2026-03-03");
		newItem(userId, "Clay pot " + phone, "1", "2026-03-02");
		newItem(userId, "Tea tin " + phone, "1", "2026-03-01");
		MyItemsActivity items = openMyItems(Ui.logIn(phone, PASSWORD));
		ListView list = awaitTitles(items, "Glass jar " + phone, "Clay pot " + phone, "Tea tin " + phone);

		check(list, 0);
		Ui.click(items, R.id.moveImageView);
		Ui.awaitToast(R.string.movesucc);
		list = awaitTitles(items, "Glass jar " + phone);
		assertEquals(items.getString(R.string.movetoprivate), text(items, R.id.moveTextView));
		check(list, 0);
		Ui.click(items, R.id.moveImageView);
		list = awaitTitles(items, "Glass jar " + phone, "Clay pot " + phone, "Tea tin " + phone);
		assertEquals(items.getString(R.string.movetopublic), text(items, R.id.moveTextView));

		check(list, 1);
		check(list, 2);
		Ui.click(items, R.id.deleteImageView);
		AlertDialog confirm = Ui.dialog();
		assertEquals(items.getString(R.string.areusuredlt), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("3", Ui.prefs().getString("itemcount", ""));
		Ui.click(items, R.id.deleteImageView);
		Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.await(() -> shown(items.getString(R.string.recorddeltd)));
		awaitTitles(items, "Glass jar " + phone);
		assertEquals("1", Ui.prefs().getString("itemcount", ""));
		assertEquals("\"No Data\"", AddItemTest.server("action=pubItemListbyUser&userId=" + userId + "&type=2"));
	}

	@Test
	public void selectedItemsGoToContactsWithTheChosenPeriod() {
		MyItemsActivity items = openMyItems(Ui.logIn("5550002", "Bob#20261"));
		awaitTitles(items, "Vintage radio");
		Ui.click(items, R.id.publicItem_tv);
		ListView list = awaitTitles(items, "Wooden toy train", "First edition atlas", "Brass ship lantern");
		check(list, 0);
		check(list, 2);
		Ui.click(items, R.id.sendImageView);
		ListView periods = find(Ui.dialog().getWindow().getDecorView(), ListView.class);
		periods.performItemClick(periods.getAdapter().getView(1, null, periods), 1, 1);
		Ui.next(items, ContactActivity.class);
		assertEquals(Arrays.asList("3", "1"), ((GlobalClass) items.getApplication()).getItemID());
		assertEquals("2", Ui.prefs().getString("periodExp", ""));
	}

	/** Taps the My items tile; a Free trader with private items but fewer than 3 public ones is asked about the terms first, and goes on with No. */
	private static MyItemsActivity openMyItems(DashBoardActivity home) {
		if (Ui.prefs().getString("userType", "").equals("Free"))
			Ui.await(() -> Ui.prefs().getBoolean("flag_favgot", false));
		Ui.click(home, R.id.myitems_Layout);
		if (shadowOf(home).peekNextStartedActivity() == null)
			Ui.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		return Ui.next(home, MyItemsActivity.class);
	}

	/**
	 * Waits for the list to show exactly these titles, in this order, and for the loading dialog
	 * (which keeps the user from tapping) to close, also that of a next page the list's end asked.
	 */
	private static ListView awaitTitles(final MyItemsActivity items, final String... titles) {
		final ListView[] list = new ListView[1];
		Ui.await(() -> {
			if (loading())
				return false;
			ViewGroup group = (ViewGroup) items.findViewById(R.id.middle_ll_list);
			list[0] = group.getChildCount() == 0 ? null : (ListView) group.getChildAt(0);
			if (list[0] == null || list[0].getAdapter() == null)
				return false;
			List<String> shown = new ArrayList<String>();
			for (int i = 0; i < list[0].getAdapter().getCount(); i++)
				shown.add(((Model) list[0].getAdapter().getItem(i)).getItemTitle());
			return shown.equals(Arrays.asList(titles));
		});
		Ui.await(() -> !loading());
		return list[0];
	}

	private static boolean loading() {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog && dialog.isShowing())
				return true;
		return false;
	}

	/** Picks an entry of the sort menu. */
	private static void sort(MyItemsActivity items, int entry) {
		Ui.click(items, R.id.sort_tv);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AddItemTest.find(menu.getContentView(), items.getString(entry)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lays the list out tall enough to show its end, as scrolling down does. */
	private static void scrollToEnd(ListView list) {
		row(list, 0);
	}

	private static View row(ListView list, int position) {
		layOutTall(list);
		// showing the list's end may ask for the next page; the loading dialog keeps the user waiting
		Ui.await(() -> !loading());
		layOutTall(list);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void layOutTall(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
	}

	/** Taps the row's check box. */
	private static void check(ListView list, int position) {
		row(list, position).findViewById(R.id.checkbox).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tapPhoto(Activity screen) {
		((ViewGroup) ((ViewGroup) screen.findViewById(R.id.gallaryLayout)).getChildAt(0)).getChildAt(0).performClick();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Whether an alert with that message is showing (the list's progress dialog may have opened after it). */
	private static boolean shown(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && dialog.isShowing() && shadowOf((AlertDialog) dialog).getMessage() != null
					&& message.equals(shadowOf((AlertDialog) dialog).getMessage().toString()))
				return true;
		return false;
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Signs a new trader (account type 1) up and verifies him, as the sign-up screens do; answers his userId. */
	private static String newUser(String phone) throws Exception {
		JSONObject user = new JSONObject().put("phone", phone).put("password", PASSWORD).put("name", "Owner " + phone)
				.put("email", phone + "@example.com").put("accountType", "1");
		JSONObject reply = new JSONObject(AddItemTest.server("action=insertuser&table=user&json="
				+ URLEncoder.encode(new JSONArray().put(user).toString(), "UTF-8")));
		AddItemTest.server("action=verifyaccount&phone=" + phone + "&verificationcode=" + reply.getString("verificationCode"));
		return reply.getString("userid");
	}

	/** A private item of the user's in Japan, put in as AddItemActivity sends one; answers its itemId. */
	private static String newItem(String userId, String title, String priceRange, String date) throws Exception {
		JSONObject item = new JSONObject().put("userId", userId).put("itemTitle", title).put("pricerangeId", priceRange)
				.put("originId", "3").put("categoryId", "1").put("listItem", "1").put("memo", "Sample memo")
				.put("countryId", "1").put("country", "Japan").put("dateAdded", date);
		return new JSONArray(AddItemTest.server("action=itemInsert&table=item&json="
				+ URLEncoder.encode("[" + item + "]", "UTF-8"))).getJSONObject(0).getString("itemId");
	}

	/** Uploads a photo of the item as the app's screens do (multipart action=image); answers its file name. */
	private static String addPhoto(String itemId) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "item" + itemId + ".jpeg");
		AddItemTest.writeImage(file);
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		entity.addPart("action", new StringBody("image"));
		entity.addPart("itemId", new StringBody(itemId));
		entity.addPart("imageField", new FileBody(file));
		entity.addPart("imagePath", new StringBody("item"));
		HttpPost post = new HttpPost("https://backend.example/json.php?");
		post.setEntity(entity);
		HttpResponse reply = new DefaultHttpClient().execute(post);
		return new JSONObject(EntityUtils.toString(reply.getEntity())).getString("fileName");
	}
}
