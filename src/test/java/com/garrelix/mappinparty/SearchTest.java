/*
 * Robolectric tests of the search screen opened from the home screen's tile. They cover keyword
 * search, regrouping by origin, category, location and price, the sort menu, paging on scroll, the
 * cell popup, photos and the advanced search. Each test logs in a fresh user. Where a test needs
 * exact results, it creates items whose titles start with a unique token, so a keyword search
 * matches them alone. The helpers call Ui.awaitGrid after every action, because the grid is
 * rebuilt behind a loading dialog, and they read titles and headers only from cells that are
 * children of the grid.
 */
package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.garrelix.mappinparty.parser.DataParserNew;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Searching, from the home screen's Search tile, as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * One password for every user these tests create; newUser and openSearch both rely on it.
	 */
	private static final String PASSWORD = "Finder#2026";

	@Test
	public void browseRegroupKeywordAndPhotos() throws Exception {
		// newUser() returns the phone number, which openSearch uses to log in. The opening grid
		// shows every item, grouped.
		SearchActivityNew search = openSearch(newUser());
		assertFalse(Ui.titles(search).isEmpty());
		// Grouped by origin: the first group's title is the origin of its first item.
		assertEquals(search.getString(R.string.origin_search) + ": " + headers(search).get(0),
				Ui.text(Ui.cell(search, Ui.titles(search).get(0)).findViewById(R.id.txtOrigin)));

		// A keyword search for the lantern leaves exactly one item. Each regroup tap below changes
		// only the header, which the titles check after the price regroup confirms.
		Ui.search(search, "Brass ship lantern");
		assertEquals(Arrays.asList("Brass ship lantern"), Ui.titles(search));
		assertEquals("Europe", headers(search).get(0));
		Ui.click(search, R.id.category_tv);
		Ui.awaitGrid(search);
		assertEquals("Antiques", headers(search).get(0));
		Ui.click(search, R.id.location_tv);
		Ui.awaitGrid(search);
		assertEquals("United States", headers(search).get(0));
		Ui.click(search, R.id.price_tv);
		Ui.awaitGrid(search);
		assertEquals("50 - 200 USD", headers(search).get(0));
		assertEquals(Arrays.asList("Brass ship lantern"), Ui.titles(search));
		// count includes group header cells as well as items, so this is the one-item grid's size
		// with its header.
		int oneItemCount = count(search);

		// Tapping a cell's photo opens DetailActivity. It passes the photo names as a raw JSON
		// array string, with the title alongside.
		Ui.cell(search, "Brass ship lantern").findViewById(R.id.imgSearchItem).performClick();
		Intent photos = Ui.started(search);
		assertEquals(DetailActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals("[\"lantern.png\",\"lantern2.png\"]", photos.getStringExtra("image_response"));
		assertEquals("Brass ship lantern", photos.getStringExtra("image_title"));

		// Search with an empty keyword lists every item again.
		Ui.search(search, "");
		assertTrue(count(search) > oneItemCount);

		// The back key leaves the screen.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(search.isFinishing());
	}

	@Test
	public void keywordWithAnAmpersandFindsItsItemOnly() throws Exception {
		// Both items share the token and the word Salt, so a keyword cut short at the ampersand
		// would match both. Only the mill may come back.
		String owner = Ui.newUser(Ui.newPhone(), PASSWORD, "Item Owner");
		String token = "Qv" + Ui.newPhone();
		Ui.newPublicItem(owner, token + " Salt & Pepper mill", "2", "2026-02-01");
		Ui.newPublicItem(owner, token + " Salt box", "2", "2026-02-02");
		SearchActivityNew search = openSearch(newUser());
		Ui.search(search, token + " Salt & Pepper");
		assertEquals(Arrays.asList(token + " Salt & Pepper mill"), Ui.titles(search));

		// The advanced search takes over the typed keyword, so its results must also hold the mill
		// alone.
		Ui.click(search, R.id.advancesearch_btn);
		AdvanceSearchActivity advanced = Ui.next(search, AdvanceSearchActivity.class);
		Ui.click(advanced, R.id.searchBtn);
		ListView rows = Ui.awaitRows(Ui.next(advanced, MyListActivity.class));
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(token + " Salt & Pepper mill", ((DataParserNew) rows.getAdapter().getItem(0)).getItemTitle());
	}

	@Test
	public void sortMenuOrdersAndScrollingLoadsTheNextPage() throws Exception {
		// Eleven public items of an owner of our own: a page of ten and one more.
		String owner = Ui.newUser(Ui.newPhone(), PASSWORD, "Item Owner");
		// A unique prefix, so the keyword search finds only these eleven items.
		String token = "Qz" + Ui.newPhone();
		for (int i = 1; i <= 11; i++)
			Ui.newPublicItem(owner, token + " " + i, String.valueOf(i % 5 + 1), String.format("2026-%02d-10", i));
		SearchActivityNew search = openSearch(newUser());
		Ui.search(search, token);
		assertEquals(12, count(search)); // the group title "Europe", two cells wide, and ten items
		// The first page shows ten items. Scrolling to the end fetches the eleventh, so the last
		// title is item 11.
		scrollToEnd(search);
		assertEquals(token + " 11", Ui.titles(search).get(Ui.titles(search).size() - 1));

		sort(search, R.string.date);
		// Sorting by date puts the newest item first: item 11, dated in month 11.
		assertEquals(token + " 11", Ui.titles(search).get(0));
		sort(search, R.string.lawprice);
		// Low price puts range id 1 first, which is items 5 and 10. High price puts id 5 first,
		// which is items 9 and 4, in the order the assertions fix.
		assertEquals(Arrays.asList(token + " 5", token + " 10"), Ui.titles(search).subList(0, 2));
		sort(search, R.string.highprice);
		assertEquals(Arrays.asList(token + " 9", token + " 4"), Ui.titles(search).subList(0, 2));
		// Scrolling the high-price order to its end loads the second page. Its last item is 5, one
		// of the two with the lowest range id.
		scrollToEnd(search);
		assertEquals(token + " 5", Ui.titles(search).get(Ui.titles(search).size() - 1));
	}

	@Test
	public void itemPopupMapListContactAndOwnersItems() throws Exception {
		String phone = Ui.newPhone();
		String finder = Ui.newUser(phone, PASSWORD, "Finder " + phone);
		String token = "Qy" + Ui.newPhone();
		// The finder owns an item too, so that the popup's refusal of one's own item can be
		// checked at the end.
		Ui.newPublicItem(finder, token + " mine", "1", "2026-03-01");
		SearchActivityNew search = openSearch(phone);

		// The jacket is an item that the backend's data already holds, belonging to another owner.
		// Its popup opens from the cell's arrow.
		Ui.search(search, "Tweed jacket");
		Dialog popup = popup(search, "Tweed jacket");
		assertEquals("Tweed jacket", Ui.text(popup.findViewById(R.id.txtPopupHeading)));
		popup.findViewById(R.id.btnMap).performClick();
		Intent map = Ui.started(search);
		assertEquals(MyMapActivity.class.getName(), map.getComponent().getClassName());
		// The map screen receives the whole item, and its coordinates stay strings.
		DataParserNew place = (DataParserNew) map.getSerializableExtra("data");
		assertEquals("51.5034", place.getLatitude());
		assertEquals("-0.1276", place.getLongitude());

		// Add to list is tapped twice. The second tap meets the entry the first one stored.
		popup.findViewById(R.id.btnAddList).performClick();
		Ui.awaitToast(R.string.itemaddedlist);
		popup.findViewById(R.id.btnAddList).performClick();
		Ui.awaitToast(R.string.itmalrdyexst);

		// Carol hides her e-mail address: the dialog offers her phone only.
		popup.findViewById(R.id.btnContact).performClick();
		// The contact dialog comes up after the popup and may follow a request. So this waits for
		// a newer dialog that is showing and has the phone button.
		Ui.await(() -> ShadowDialog.getLatestDialog() != popup && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.phoneBtn) != null);
		Dialog contact = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, contact.findViewById(R.id.emailBtn).getVisibility());
		assertEquals(View.VISIBLE, contact.findViewById(R.id.smsBtn).getVisibility());
		contact.findViewById(R.id.phoneBtn).performClick();
		Intent call = Ui.started(search);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550003", call.getDataString());

		// The owner button opens MyListActivity for the item's owner, whose id travels as the
		// ownerID string extra.
		popup.findViewById(R.id.btnViewItem).performClick();
		Intent owners = Ui.started(search);
		assertEquals(MyListActivity.class.getName(), owners.getComponent().getClassName());
		assertEquals("3", owners.getStringExtra("ownerID"));

		Ui.search(search, token);
		// The refusal of one's own item is a literal toast text, and it adds nothing to the list:
		// the backend check below finds the jacket but not the token.
		popup(search, token + " mine").findViewById(R.id.btnAddList).performClick();
		assertEquals("You can not add your own item.", Ui.toast());
		assertTrue(Ui.server("action=favouriteItemList&userId=" + finder).contains("Tweed jacket"));
		assertFalse(Ui.server("action=favouriteItemList&userId=" + finder).contains(token));
	}

	@Test
	public void advancedSearchFiltersPagesAndOpensDetails() throws Exception {
		// Eleven items with one price range id make more than a page. The twelfth item, dear, has
		// another id, and the price filter below must drop it.
		String owner = Ui.newUser(Ui.newPhone(), PASSWORD, "Item Owner");
		String token = "Qx" + Ui.newPhone();
		for (int i = 1; i <= 11; i++)
			Ui.newPublicItem(owner, token + " " + i, "2", String.format("2026-%02d-12", i));
		Ui.newPublicItem(owner, token + " dear", "5", "2026-01-01");
		SearchActivityNew search = openSearch(newUser());
		Ui.type(search, R.id.edittext, token);
		Ui.click(search, R.id.advancesearch_btn);
		AdvanceSearchActivity advanced = Ui.next(search, AdvanceSearchActivity.class);
		// The keyword typed on the search screen is carried into the advanced search.
		assertEquals(token, Ui.text(advanced, R.id.edittext));

		// Nothing to search by.
		Ui.type(advanced, R.id.edittext, "");
		// With neither a keyword nor a filter, the screen shows a toast and starts nothing.
		Ui.click(advanced, R.id.searchBtn);
		assertEquals(advanced.getString(R.string.selectoneoption), Ui.toast());
		assertNull(shadowOf(advanced).getNextStartedActivity());

		Ui.type(advanced, R.id.edittext, token);
		// Japan is picked here and dropped again below, so only the keyword, price, category and
		// origin filter the results.
		Ui.pick(advanced, R.id.countryTextView, "Japan");
		Ui.pick(advanced, R.id.priceRangeDDTextView, "10 - 50 USD");
		Ui.pick(advanced, R.id.cateTextView, "Books");
		Ui.pick(advanced, R.id.originTextView, "Europe");
		// Changing one's mind: the country list's first entry drops that filter again.
		Ui.pick(advanced, R.id.countryDDTextView, advanced.getString(R.string.selectcountry));
		assertEquals("", Ui.text(advanced, R.id.countryTextView));
		Ui.click(advanced, R.id.searchBtn);
		MyListActivity list = Ui.next(advanced, MyListActivity.class);
		ListView rows = Ui.awaitRows(list);
		// The first page holds ten rows. Selecting the last row fetches the next page, which here
		// is the one remaining item.
		assertEquals(10, rows.getAdapter().getCount());
		rows.setSelection(9);
		Ui.await(() -> rows.getAdapter().getCount() == 11);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < 11; i++)
			titles.add(((DataParserNew) rows.getAdapter().getItem(i)).getItemTitle());
		// All eleven titles are read from the adapter, so rows beyond the screen count too.
		assertFalse(titles.contains(token + " dear"));
		assertTrue(titles.contains(token + " 11"));

		// Tapping the first row opens the details screen for that row's item, which is passed as
		// the data extra.
		rows.performItemClick(null, 0, 0);
		Intent details = Ui.started(list);
		assertEquals(SearchDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(titles.get(0), ((DataParserNew) details.getSerializableExtra("data")).getItemTitle());
	}

	@Test
	public void freeUserOfTheAdNetworkGetsItsAdOnSearchAndAdvancedSearch() throws Exception {
		// adValue is written after log-in and before the search screen opens, so both search
		// screens read "No".
		DashBoardActivity home = Ui.logIn(newUser(), PASSWORD);
		Ui.prefs().edit().putString("adValue", "No").commit();
		SearchActivityNew search = Ui.openSearch(home);
		assertNotNull(Ui.find(search.findViewById(R.id.ll_ads), AdView.class));
		Ui.click(search, R.id.advancesearch_btn);
		assertNotNull(Ui.find(Ui.next(search, AdvanceSearchActivity.class).findViewById(R.id.ll_ads), AdView.class));
	}

	// ---- driving the screens ----

	/** Logs the user in and opens the search screen from the home screen's Search tile. */
	private static SearchActivityNew openSearch(String phone) {
		return Ui.openSearch(Ui.logIn(phone, PASSWORD));
	}

	/**
	 * Taps the sort menu entry and waits until the rebuilt grid is laid out.
	 */
	private static void sort(SearchActivityNew search, int entry) {
		Ui.menu(search, entry);
		Ui.awaitGrid(search);
	}

	/**
	 * Selecting the last cell starts the next page's fetch, and the count must grow. The new last
	 * cell is then selected again without requiring more growth, so a grid with nothing further to
	 * load still returns.
	 */
	private static void scrollToEnd(SearchActivityNew search) {
		final int before = count(search);
		Ui.grid(search).setSelection(before - 1);
		Ui.await(() -> count(search) > before);
		Ui.awaitGrid(search);
		Ui.grid(search).setSelection(count(search) - 1);
		Ui.awaitGrid(search);
	}

	/** The arrow of the item's cell opens the item's popup. */
	private static Dialog popup(SearchActivityNew search, String title) {
		Ui.cell(search, title).findViewById(R.id.btnArrow).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		// Checking for the add-to-list button makes sure the latest dialog is the popup, not an
		// older one.
		assertNotNull(popup.findViewById(R.id.btnAddList));
		return popup;
	}

	// ---- reading the grid ----

	private static int count(SearchActivityNew search) {
		return Ui.grid(search).getAdapter().getCount();
	}

	/** The group titles on screen, in order. */
	private static List<String> headers(Activity activity) {
		// Reads the header texts, including those hanging on filler views' tags, which Ui.collect
		// follows.
		return Ui.texts(Ui.grid(activity), R.id.txtHeading);
	}

	// ---- data of our own, through the backend's actions ----

	/** Signs a new user up and verifies him, as the sign-up screens do; answers his phone. */
	private static String newUser() throws Exception {
		String phone = Ui.newPhone();
		Ui.newUser(phone, PASSWORD, "Finder " + phone);
		return phone;
	}
}
