/*
 * Drives the my-items screen under Robolectric against the backend that Ui.server reaches. It
 * covers the sorted tabs, paging, the footer actions (edit, send, move, delete) and the edit
 * screen's photo round trips. Every test except the first signs up a fresh user under a new phone
 * number and adds items through the backend, so runs never share rows. Item and user requests
 * finish asynchronously, so each step waits through awaitTitles, Ui.await or Ui.awaitToast before
 * asserting.
 */
package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garrelix.util.Model;
import com.garrelix.util.ToolBarView;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		// An existing sample account is used here, so the titles, photo names and ids asserted
		// below come from its data on the server.
		MyItemsActivity items = Ui.openMyItems(Ui.logIn("5550002", "Bob#20261"));
		awaitTitles(items, "Vintage radio");

		// The other tab lists three items in the default order. Each sort that follows reloads the
		// list.
		Ui.click(items, R.id.publicItem_tv);
		awaitTitles(items, "Wooden toy train", "First edition atlas", "Brass ship lantern");
		// lawprice sorts ascending, so the lantern and the atlas swap places. highprice then
		// reverses that order.
		Ui.menu(items, R.string.lawprice);
		awaitTitles(items, "Wooden toy train", "Brass ship lantern", "First edition atlas");
		Ui.menu(items, R.string.highprice);
		ListView list = awaitTitles(items, "First edition atlas", "Brass ship lantern", "Wooden toy train");

		((LinearLayout) Ui.row(list, 1).findViewById(R.id.left_ll)).getChildAt(0).performClick();
		DetailActivity photos = Ui.next(items, DetailActivity.class);
		assertEquals("[\"lantern.png\",\"lantern2.png\"]", photos.getIntent().getStringExtra("image_response"));

		// Tapping the row body opens the details screen instead, which loads the item again and
		// shows its owner's name once that arrives.
		Ui.row(list, 1).findViewById(R.id.myitemlist).performClick();
		final SearchDetails_MyItemActivity details = Ui.next(items, SearchDetails_MyItemActivity.class);
		Ui.await(() -> "Bob Owner".equals(Ui.text(details, R.id.nameView)));
		assertEquals("Brass ship lantern", Ui.text(details, R.id.titleView));
		assertTrue(Ui.text(details, R.id.countryView).contains("United States"));
		Ui.click(details, R.id.icon_map);
		Intent map = shadowOf(details).getNextStartedActivity();
		assertEquals(MyMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("1", ((Model) map.getSerializableExtra("data")).getItemid());
		// Both icons set a preference flag before starting the next screen, so the screen started
		// can tell where it was opened from.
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
		// priceRange is i % 5 + 1, so it cycles 2, 3, 4, 5, 1. For example, item 5 gets 1 and item
		// 9 gets 5. The dates rise with i, so item 12 is the newest.
		for (int i = 1; i <= 12; i++)
			newItem(userId, "Page item " + i, String.valueOf(i % 5 + 1), String.format("2026-01-%02d", i));
		MyItemsActivity items = Ui.openMyItems(Ui.logIn(phone, PASSWORD));
		// The first page holds 10 rows, shown newest first. Laying the list out to its end asks
		// for the next page.
		scrollToEnd(Ui.awaitList(items, R.id.middle_ll_list, 10));
		awaitTitles(items, "Page item 12", "Page item 11", "Page item 10", "Page item 9", "Page item 8", "Page item 7",
				"Page item 6", "Page item 5", "Page item 4", "Page item 3", "Page item 2", "Page item 1");
		// The second page brings only the last 2 rows. Reaching the end again finds nothing more,
		// which the nomoredata toast reports.
		scrollToEnd(Ui.awaitList(items, R.id.middle_ll_list, 12));
		Ui.awaitToast(R.string.nomoredata);

		// Sorting restarts at the first page, so the end has to be reached once more before all 12
		// rows show.
		Ui.menu(items, R.string.lawprice);
		scrollToEnd(Ui.awaitList(items, R.id.middle_ll_list, 10));
		// The rows group by price range: items 5 and 10 have range 1; 1, 6 and 11 have 2; 2, 7 and
		// 12 have 3; 3 and 8 have 4; 4 and 9 have 5. Within a group the older item comes first.
		awaitTitles(items, "Page item 5", "Page item 10", "Page item 1", "Page item 6", "Page item 11", "Page item 2",
				"Page item 7", "Page item 12", "Page item 3", "Page item 8", "Page item 4", "Page item 9");
	}

	@Test
	public void aRowCheckedBeforeTheNextPageCameIsUncheckedAndEditTakesTheOneCheckedThen() throws Exception {
		String phone = Ui.newPhone();
		String userId = newUser(phone);
		for (int i = 1; i <= 21; i++)
			newItem(userId, "Row item " + i, "1", String.format("2026-04-%02d", i));
		MyItemsActivity items = Ui.openMyItems(Ui.logIn(phone, PASSWORD));
		// laid out to its end, the list asks for the second page before the row is checked, and
		// for the third one just after
		Ui.check(Ui.awaitList(items, R.id.middle_ll_list, 10), 0);
		// All three pages have arrived once 21 rows show. Row 0 is toggled again and row 1 is
		// checked.
		ListView list = Ui.awaitList(items, R.id.middle_ll_list, 21);
		Ui.check(list, 0);
		Ui.check(list, 1);
		Ui.click(items, R.id.editImageView);
		// Edit opens Row item 20, the row 1 item. So only that row counts as selected, whatever
		// was done to row 0 before the pages arrived.
		assertEquals("Row item 20", ((Model) Ui.started(items).getSerializableExtra("editData")).getItemTitle());
	}

	@Test
	public void oneSelectedItemIsEditedWithAnotherPhotoThenWithoutOneAndTheItemCountStays() throws Exception {
		String phone = Ui.newPhone();
		// a private Free user, whom the add cell asks to upgrade once he holds his limit of items
		String userId = Ui.newUser(phone, PASSWORD, "Owner " + phone, "accountType", "2");
		// The limit is raised to 3. The user then holds 2 items, stays under the limit and is not
		// asked to upgrade. That is why the add button at the end opens the add screen.
		Ui.server("action=update&table=user&json=" + URLEncoder.encode("[{\"itemlimit\":\"3\"}]", "UTF-8")
				+ "&where=userId=" + userId);
		String lampId = newItem(userId, "Oil lamp " + phone, "2", "2026-02-02");
		newItem(userId, "Tin box " + phone, "1", "2026-02-01");
		// The photo is stored on the server under the lamp's id. oldPhoto is the name the server
		// gave it and is compared with the itemimage replies below.
		String oldPhoto = Ui.addPhoto(lampId, Ui.image(120, 90, Color.rgb(40, 120, 200), Bitmap.CompressFormat.JPEG),
				"item" + lampId + ".jpeg");
		MyItemsActivity items = Ui.openMyItems(Ui.logIn(phone, PASSWORD));
		ListView list = awaitTitles(items, "Oil lamp " + phone, "Tin box " + phone);

		// two rows selected: edit asks for one
		Ui.check(list, 0);
		Ui.check(list, 1);
		assertEquals(View.VISIBLE, items.findViewById(R.id.footerMenu_ll).getVisibility());
		Ui.click(items, R.id.editImageView);
		assertEquals(items.getString(R.string.selectanyoneitm), Ui.toast());
		assertNull(shadowOf(items).getNextStartedActivity());

		// Check toggles, so this unchecks the tin box and leaves the lamp alone in the selection.
		Ui.check(list, 1);
		// the row left checked is of the same user as the one unchecked, so send offers its periods
		Ui.click(items, R.id.sendImageView);
		AlertDialog periods = Ui.dialog();
		assertTrue(periods.isShowing());
		// The periods dialog offers exactly four choices.
		assertEquals(4, Ui.find(periods.getWindow().getDecorView(), ListView.class).getCount());
		periods.dismiss();
		Ui.click(items, R.id.editImageView);
		final EditItemActivity edit = Ui.next(items, EditItemActivity.class);
		final Gallery gallery = (Gallery) ((ViewGroup) edit.findViewById(R.id.gallaryLayout)).getChildAt(1);
		// The gallery is the second child of gallaryLayout. It fills only after the item's photos
		// are fetched, so the test waits for the single server photo.
		Ui.await(() -> gallery.getAdapter().getCount() == 1);
		assertEquals("Oil lamp " + phone, Ui.text(edit, R.id.titleEditText));
		// The item was added with price range "2", which the edit screen shows as "10 - 50 USD".
		assertEquals("10 - 50 USD", Ui.text(edit, R.id.priceRangeTextView));
		assertEquals("Antiques", Ui.text(edit, R.id.cateTextView));
		assertEquals("Europe", Ui.text(edit, R.id.originTextView));
		assertEquals("Japan", Ui.text(edit, R.id.countryTextView));
		assertEquals(edit.getString(R.string.privt), Ui.text(edit, R.id.statusTextView));

		// the shown photo, which is on the server, is edited, but the editor is cancelled: the photo stays
		Ui.tapPhoto(edit);
		Ui.dialogText(edit.getString(R.string.edit)).performClick();
		Ui.await(() -> shadowOf(edit).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult editing = shadowOf(edit).getNextStartedActivityForResult();
		ImageEditor editor = Ui.start(ImageEditor.class, editing.intent);
		Ui.click(editor, R.id.cancelBtn);
		// The editor's result is handed back to the edit screen by hand, because no real activity
		// stack does it in Robolectric.
		shadowOf(edit).receiveResult(editing.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		Ui.await(() -> !Ui.loading());
		assertEquals(1, gallery.getAdapter().getCount());
		// The server still lists only the original photo after the cancel.
		assertEquals("[\"" + oldPhoto + "\"]", Ui.server("action=itemimage&itemId=" + lampId));

		// The quote, ampersand and percent signs check that typed text survives the request and
		// comes back unchanged in the list.
		Ui.type(edit, R.id.titleEditText, "Renamed lamp & \"wick\" " + phone);
		Ui.type(edit, R.id.memoEditText, "Burns 100% oil");
		Ui.type(edit, R.id.addEditText, "2 Shibuya, Tokyo");
		Ui.choose(edit, R.id.priceRangeTextView, "Over 1000 USD");
		// the shown photo is deleted on the server, then another one comes from the gallery
		Ui.tapPhoto(edit);
		Ui.dialogText(edit.getString(R.string.delete)).performClick();
		Ui.await(() -> gallery.getAdapter().getCount() == 0);
		// The server answers the quoted string No Data once the item has no photo left.
		assertEquals("\"No Data\"", Ui.server("action=itemimage&itemId=" + lampId));
		Ui.tapPhoto(edit);
		File picture = new File(edit.getExternalFilesDir(null), "lamp.jpeg");
		Ui.writeImage(picture, 120, 90, Color.rgb(40, 120, 200), Bitmap.CompressFormat.JPEG);
		Ui.pickPhoto(edit, picture);
		// The picked file adds one gallery entry straight away, before anything is uploaded.
		assertEquals(1, gallery.getAdapter().getCount());
		// back from the gallery and the editor, the address is as typed
		Ui.comeBack(edit);
		assertEquals("2 Shibuya, Tokyo", Ui.text(edit, R.id.addEditText));

		// Saving returns to the my-items screen, whose reloaded row 0 carries the server's values
		// for the lamp.
		Ui.click(edit, R.id.addButton);
		items = Ui.next(edit, MyItemsActivity.class);
		list = awaitTitles(items, "Renamed lamp & \"wick\" " + phone, "Tin box " + phone);
		Model lamp = (Model) list.getAdapter().getItem(0);
		assertEquals("Over 1000 USD", lamp.getPriceRange());
		assertEquals("Burns 100% oil", lamp.getMemo().trim());
		assertEquals("2 Shibuya, Tokyo", lamp.getAddress());
		// The uploaded pick got a new name, and it is now the item's only photo on the server.
		assertNotEquals(oldPhoto, lamp.getPhoto());
		assertEquals("[\"" + lamp.getPhoto() + "\"]", Ui.server("action=itemimage&itemId=" + lampId));
		// Editing does not change the item count kept in the preferences. It stays at the user's
		// two items.
		assertEquals("2", Ui.prefs().getString("itemcount", ""));

		// edited again, keeping its photo, which is not sent again
		Ui.check(list, 0);
		final EditItemActivity again = Ui.open(items, R.id.editImageView, EditItemActivity.class);
		Ui.await(() -> ((Gallery) ((ViewGroup) again.findViewById(R.id.gallaryLayout)).getChildAt(1)).getAdapter()
				.getCount() == 1);
		Ui.type(again, R.id.titleEditText, "Brass lamp " + phone);
		items = Ui.open(again, R.id.addButton, MyItemsActivity.class);
		// No imgnotuploaded toast appears here, because the kept photo is not uploaded again.
		assertNotEquals(again.getString(R.string.imgnotuploaded), Ui.toast());
		list = awaitTitles(items, "Brass lamp " + phone, "Tin box " + phone);
		assertEquals("2", Ui.prefs().getString("itemcount", ""));

		// a photo added from the gallery is gone from the storage before it is sent: the user is told
		Ui.check(list, 0);
		final EditItemActivity gone = Ui.open(items, R.id.editImageView, EditItemActivity.class);
		Ui.await(() -> ((Gallery) ((ViewGroup) gone.findViewById(R.id.gallaryLayout)).getChildAt(1)).getAdapter()
				.getCount() == 1);
		Ui.tapPhoto(gone);
		Ui.pickPhoto(gone, picture);
		// myfolder is emptied after the pick, so the upload on save finds no file. This is the
		// case the imgnotuploaded toast reports.
		for (File file : new File(Environment.getExternalStorageDirectory(), "myfolder").listFiles())
			assertTrue(file.delete());
		items = Ui.open(gone, R.id.addButton, MyItemsActivity.class);
		assertEquals(gone.getString(R.string.imgnotuploaded), Ui.toast());
		list = awaitTitles(items, "Brass lamp " + phone, "Tin box " + phone);
		// The failed upload leaves the server's photo list as the earlier save left it.
		assertEquals("[\"" + lamp.getPhoto() + "\"]", Ui.server("action=itemimage&itemId=" + lampId));

		// back leaves the edit screen, and the location listeners it registered go with it
		int listening = Ui.locationListeners().size();
		Ui.check(list, 0);
		EditItemActivity left = Ui.open(items, R.id.editImageView, EditItemActivity.class);
		assertTrue(Ui.locationListeners().size() > listening);
		// Back is sent as a down and up pair of key events, the way the key arrives on a device.
		left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(left.isFinishing());
		// onDestroy is called by hand. The listener count is therefore checked after the screen's
		// teardown has actually run.
		new Instrumentation().callActivityOnDestroy(left);
		assertEquals(listening, Ui.locationListeners().size());
		// With 2 of the 3 allowed items held, the toolbar's add button opens the add screen rather
		// than an upgrade prompt.
		Ui.click(items, ToolBarView.ADD_ITEM);
		assertEquals(AddItemActivity.class.getName(), Ui.started(items).getComponent().getClassName());
	}

	@Test
	public void selectedItemsMoveBetweenTabsAndAreDeletedAfterTheConfirmation() throws Exception {
		String phone = Ui.newPhone();
		String userId = newUser(phone);
		newItem(userId, "Glass jar " + phone, "1", "2026-03-03");
		newItem(userId, "Clay pot " + phone, "1", "2026-03-02");
		newItem(userId, "Tea tin " + phone, "1", "2026-03-01");
		MyItemsActivity items = Ui.openMyItems(Ui.logIn(phone, PASSWORD));
		ListView list = awaitTitles(items, "Glass jar " + phone, "Clay pot " + phone, "Tea tin " + phone);

		Ui.check(list, 0);
		// Moving the selected item shows its new tab, which holds only the moved item. The move
		// label then offers the opposite direction.
		Ui.click(items, R.id.moveImageView);
		Ui.awaitToast(R.string.movesucc);
		list = awaitTitles(items, "Glass jar " + phone);
		assertEquals(items.getString(R.string.movetoprivate), Ui.text(items, R.id.moveTextView));
		Ui.check(list, 0);
		Ui.click(items, R.id.moveImageView);
		// Moving the item back returns to the first tab with all three items in their date order
		// again.
		list = awaitTitles(items, "Glass jar " + phone, "Clay pot " + phone, "Tea tin " + phone);
		assertEquals(items.getString(R.string.movetopublic), Ui.text(items, R.id.moveTextView));

		Ui.check(list, 1);
		Ui.check(list, 2);
		Ui.click(items, R.id.deleteImageView);
		AlertDialog confirm = Ui.dialog();
		assertEquals(items.getString(R.string.areusuredlt), shadowOf(confirm).getMessage().toString());
		// The negative button cancels. Nothing is deleted and itemcount stays "3".
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("3", Ui.prefs().getString("itemcount", ""));
		Ui.click(items, R.id.deleteImageView);
		Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// shown() scans every dialog, because the list's reload may open its progress dialog on
		// top of the result alert.
		Ui.await(() -> shown(items.getString(R.string.recorddeltd)));
		awaitTitles(items, "Glass jar " + phone);
		assertEquals("1", Ui.prefs().getString("itemcount", ""));
		// The server lists none of this user's items for type 2 afterwards.
		assertEquals("\"No Data\"", Ui.server("action=pubItemListbyUser&userId=" + userId + "&type=2"));
	}

	@Test
	public void anItemDeletedElsewhereShowsNoDetailsAndAFailedDeleteKeepsTheList() throws Exception {
		String phone = Ui.newPhone();
		String userId = newUser(phone);
		String jarId = newItem(userId, "Glass jar " + phone, "1", "2026-03-03");
		newItem(userId, "Clay pot " + phone, "1", "2026-03-02");
		DashBoardActivity home = Ui.logIn(phone, PASSWORD);
		// a Free user whose banner setting is No gets the ad view
		Ui.prefs().edit().putString("adValue", "No").commit();
		MyItemsActivity items = Ui.openMyItems(home);
		assertNotNull(Ui.find(items.findViewById(R.id.ll_ads), AdView.class));
		ListView list = awaitTitles(items, "Glass jar " + phone, "Clay pot " + phone);

		// the jar is deleted on another device meanwhile
		assertEquals("\"true\"", Ui.server("action=deleteItem&table=item&userId=" + userId + "&itemId=" + jarId));
		Ui.row(list, 0).findViewById(R.id.myitemlist).performClick();
		SearchDetails_MyItemActivity details = Ui.next(items, SearchDetails_MyItemActivity.class);
		Ui.awaitToast(R.string.nodata);
		// The details screen stays open and only shows the nodata toast.
		assertFalse(details.isFinishing());

		// Row 0 is the jar, which no longer exists on the server. Its delete therefore fails with
		// recnotdeltd.
		Ui.check(list, 0);
		Ui.click(items, R.id.deleteImageView);
		Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.awaitToast(R.string.recnotdeltd);
		awaitTitles(items, "Glass jar " + phone, "Clay pot " + phone);
		Ui.click(items, R.id.editImageView);
		// After the failed delete the list is unchanged and row 0 is still selected, so edit opens
		// the jar.
		assertEquals("Glass jar " + phone, ((Model) Ui.started(items).getSerializableExtra("editData")).getItemTitle());
	}

	/**
	 * Waits for the list to show exactly these titles, in this order, and for the loading dialog
	 * (which keeps the user from tapping) to close, also that of a next page the list's end asked.
	 */
	private static ListView awaitTitles(final MyItemsActivity items, final String... titles) {
		// A one-element holder lets the lambda store the list it found, so the method can return
		// it afterwards.
		final ListView[] list = new ListView[1];
		Ui.await(() -> {
			if (Ui.loading())
				return false;
			ViewGroup group = (ViewGroup) items.findViewById(R.id.middle_ll_list);
			// The ListView is the first child of middle_ll_list. An empty container means the list
			// has not been built yet.
			list[0] = group.getChildCount() == 0 ? null : (ListView) group.getChildAt(0);
			if (list[0] == null || list[0].getAdapter() == null)
				return false;
			List<String> shown = new ArrayList<String>();
			for (int i = 0; i < list[0].getAdapter().getCount(); i++)
				shown.add(((Model) list[0].getAdapter().getItem(i)).getItemTitle());
			return shown.equals(Arrays.asList(titles));
		});
		// The titles can match just before a next page, asked for at the list's end, opens its
		// loading dialog. A second wait covers that load.
		Ui.await(() -> !Ui.loading());
		return list[0];
	}

	/** Lays the list out tall enough to show its end, as scrolling down does. */
	private static void scrollToEnd(ListView list) {
		// Ui.row is called only for its layout of the list, which reaches the last row; the row it
		// returns is not used.
		Ui.row(list, 0);
	}

	/** Whether an alert with that message is showing (the list's progress dialog may have opened after it). */
	private static boolean shown(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && dialog.isShowing() && shadowOf((AlertDialog) dialog).getMessage() != null
					&& message.equals(shadowOf((AlertDialog) dialog).getMessage().toString()))
				return true;
		return false;
	}

	/** Signs a new trader (account type 1) up and verifies him, as the sign-up screens do; answers his userId. */
	private static String newUser(String phone) throws Exception {
		// The account type value "1" is passed in the extra fields that Ui.newUser forwards to the
		// backend.
		return Ui.newUser(phone, PASSWORD, "Owner " + phone, "accountType", "1");
	}

	/** A private item of the user's in Japan, put in as AddItemActivity sends one; answers its itemId. */
	private static String newItem(String userId, String title, String priceRange, String date) throws Exception {
		// priceRange is sent as pricerangeId, for example "1" or "2", and drives the price sorts
		// and the range text on the edit screen.
		return Ui.newItem(userId, title, "pricerangeId", priceRange, "memo", "Sample memo", "country", "Japan",
				"dateAdded", date);
	}
}
