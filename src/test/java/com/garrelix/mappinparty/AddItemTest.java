/*
 * Drives the add-item screen under Robolectric for three cases: a complete item with a camera
 * photo, submits rejected for a missing photo or title, and an item whose photo file is gone
 * before sending. Each test opens the screen through openAddItem, fills the form with fillIn and
 * takes a photo with takePhoto. It then checks the toast, the itemcount preference, the first row
 * of My items and the reply to the item image query for the new item's id. openAddItem waits for
 * the country list because fillIn chooses Japan from it.
 */
package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Environment;
import android.view.KeyEvent;

import com.garrelix.util.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AddItemTest {

	@Test
	public void newItemWithACameraPhotoIsStoredAndListedInMyItems() throws Exception {
		String phone = Ui.newPhone();
		AddItemActivity add = openAddItem(phone);
		String title = "Copper kettle " + phone;
		fillIn(add, title, "Hand-beaten,\nwith a wooden handle.");
		Ui.choose(add, R.id.statusTextView, add.getString(R.string.publc));
		takePhoto(add);

		Ui.click(add, R.id.addButton);
		MyItemsActivity items = Ui.next(add, MyItemsActivity.class);
		// A successful add finishes the add screen while My items opens.
		assertTrue(add.isFinishing());
		assertEquals("1", Ui.prefs().getString("itemcount", ""));

		// It opens on the public tab, where the new item shows with what was entered and its photo.
		Model row = (Model) Ui.awaitList(items, R.id.middle_ll_list, 1).getAdapter().getItem(0);
		assertEquals(title, row.getItemTitle());
		// "Public" comes from the status chosen before the photo.
		assertEquals("Public", row.getListItem());
		assertEquals("Japan", row.getCountryName());
		assertEquals("50 - 200 USD", row.getPriceRange());
		assertEquals("Antiques", row.getCategoryName());
		assertEquals("Asia", row.getOriginName());
		// The newline typed in the memo comes back as a single space.
		assertEquals("Hand-beaten, with a wooden handle.", row.getMemo());
		assertEquals("2 Shibuya, Tokyo", row.getAddress());
		assertEquals("150-0002", row.getPostalcode());
		// The coordinates are compared as numbers within 1e-6, so their text format does not
		// matter.
		assertEquals(35.658, Double.parseDouble(row.getLatitude()), 1e-6);
		assertEquals(139.7016, Double.parseDouble(row.getLongitude()), 1e-6);
		assertNotEquals("", row.getPhoto());
		// The server lists exactly one image for the item, and it is the photo named in the row.
		assertEquals("[\"" + row.getPhoto() + "\"]", Ui.server("action=itemimage&itemId=" + row.getItemid()));
	}

	@Test
	public void submitWithoutAPhotoOrATitleSendsNothing() throws Exception {
		String phone = Ui.newPhone();
		AddItemActivity add = openAddItem(phone);
		Ui.type(add, R.id.titleEditText, "Brass bell " + phone);
		Ui.click(add, R.id.addButton);
		// The first press has a title but no photo, so the photo check is what stops it.
		assertEquals(add.getString(R.string.plzselectimg), Ui.toast());

		takePhoto(add);
		// With a photo present and the title cleared, the title check is what stops the second
		// press.
		Ui.type(add, R.id.titleEditText, "");
		Ui.click(add, R.id.addButton);
		assertEquals(add.getString(R.string.selecttitle_validtn), Ui.toast());
		// Neither rejected press started a screen or counted an item.
		assertNull(shadowOf(add).getNextStartedActivity());
		assertEquals("0", Ui.prefs().getString("itemcount", ""));

		// back leaves the screen, and the location listeners it registered go with it
		assertFalse(Ui.locationListeners().isEmpty());
		// Both key events are sent, since the screen acts on the back key only once it comes up.
		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(add.isFinishing());
		// Under Robolectric, finishing only marks the activity, so onDestroy is run here to check
		// that the listeners are removed.
		new Instrumentation().callActivityOnDestroy(add);
		assertTrue(Ui.locationListeners().isEmpty());
	}

	@Test
	public void addressTypedBeforeTakingThePhotoIsKeptAndAPhotoNotUploadedIsReported() throws Exception {
		String phone = Ui.newPhone();
		AddItemActivity add = openAddItem(phone);
		String title = "Tin whistle " + phone;
		fillIn(add, title, "In D.");
		takePhoto(add);
		Ui.comeBack(add);
		// The address typed before the camera opened is still in the field after returning.
		assertEquals("2 Shibuya, Tokyo", Ui.text(add, R.id.addEditText));

		// the photo's file is gone from the storage before the item is sent
		for (File file : new File(Environment.getExternalStorageDirectory(), "Imageload").listFiles())
			assertTrue(file.delete());
		Ui.click(add, R.id.addButton);
		MyItemsActivity items = Ui.next(add, MyItemsActivity.class);
		// The item is still created and counted; only the photo is missing, and the toast reports
		// that.
		assertEquals(add.getString(R.string.imgnotuploaded), Ui.toast());
		assertEquals("1", Ui.prefs().getString("itemcount", ""));
		Model row = (Model) Ui.awaitList(items, R.id.middle_ll_list, 1).getAdapter().getItem(0);
		assertEquals(title, row.getItemTitle());
		assertEquals("2 Shibuya, Tokyo", row.getAddress());
		// With no upload, the image query answers "No Data" for this item.
		assertEquals("\"No Data\"", Ui.server("action=itemimage&itemId=" + row.getItemid()));
	}

	/** A new user of account type 1 (who may choose private or public) logs in and taps the add tile. */
	private static AddItemActivity openAddItem(String phone) throws Exception {
		// The same password is used to log in on the next line.
		Ui.newUser(phone, "Item#2026", "Adder " + phone, "accountType", "1");
		AddItemActivity add = Ui.open(Ui.logIn(phone, "Item#2026"), R.id.addItem_Layout, AddItemActivity.class);
		// the country list is fetched as the screen opens
		Ui.await(() -> !((GlobalClass) add.getApplication()).getCountryArrayList().isEmpty());
		return add;
	}

	/** Types the title, memo and address, and picks Japan, 50 - 200 USD, Antiques and Asia. */
	private static void fillIn(AddItemActivity add, String title, String memo) {
		Ui.type(add, R.id.titleEditText, title);
		Ui.type(add, R.id.memoEditText, memo);
		Ui.choose(add, R.id.countryTextView, "Japan");
		Ui.choose(add, R.id.priceRangeTextView, "50 - 200 USD");
		Ui.choose(add, R.id.cateTextView, "Antiques");
		Ui.choose(add, R.id.originTextView, "Asia");
		Ui.type(add, R.id.addEditText, "2 Shibuya, Tokyo");
	}

	/** Taps the photo, takes a photo with the camera (a small picture written where the screen asked) and keeps it. */
	private static void takePhoto(AddItemActivity add) throws Exception {
		Ui.tapPhoto(add);
		// The camera result is a 120 by 90 picture.
		Ui.takePhoto(add, 120, 90);
		// Clears the camera intent, so a later getNextStartedActivity sees only what the add
		// button starts.
		shadowOf(add).clearNextStartedActivities();
	}
}
