package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrelix.mappinparty.parser.DataParserNew;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search jobs, from the home screen's Search tile as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	static final String PASSWORD = "Finder#2026";

	@Test
	public void browseRegroupKeywordAndPhotos() throws Exception {
		SearchActivityNew search = openSearch(newUser());
		assertFalse(titles(search).isEmpty());
		// Grouped by origin: the first group's title is the origin of its first item.
		assertEquals(search.getString(R.string.origin_search) + ": " + headers(search).get(0),
				text(cell(search, titles(search).get(0)), R.id.txtOrigin));

		search(search, "Brass ship lantern");
		assertEquals(Arrays.asList("Brass ship lantern"), titles(search));
		assertEquals("Europe", headers(search).get(0));
		Ui.click(search, R.id.category_tv);
		awaitGrid(search);
		assertEquals("Antiques", headers(search).get(0));
		Ui.click(search, R.id.location_tv);
		awaitGrid(search);
		assertEquals("United States", headers(search).get(0));
		Ui.click(search, R.id.price_tv);
		awaitGrid(search);
		assertEquals("50 - 200 USD", headers(search).get(0));
		assertEquals(Arrays.asList("Brass ship lantern"), titles(search));
		int one = count(search);

		cell(search, "Brass ship lantern").findViewById(R.id.imgSearchItem).performClick();
		Intent photos = started(search);
		assertEquals(DetailActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals("[\"lantern.png\",\"lantern2.png\"]", photos.getStringExtra("image_response"));
		assertEquals("Brass ship lantern", photos.getStringExtra("image_title"));

		// Search with an empty keyword lists every item again.
		search(search, "");
		assertTrue(count(search) > one);
	}

	@Test
	public void sortMenuOrdersAndScrollingLoadsTheNextPage() throws Exception {
		// Eleven public items of an owner of our own: a page of ten and one more.
		String owner = newUser();
		String token = "Qz" + Ui.newPhone();
		for (int i = 1; i <= 11; i++)
			addItem(owner, token + " " + i, String.valueOf(i % 5 + 1), String.format("2026-%02d-10", i));
		SearchActivityNew search = openSearch(newUser());
		search(search, token);
		assertEquals(12, count(search)); // the group title "Europe", two cells wide, and ten items
		scrollToEnd(search);
		assertEquals(token + " 11", titles(search).get(titles(search).size() - 1));

		sort(search, R.string.date);
		assertEquals(token + " 11", titles(search).get(0));
		sort(search, R.string.lawprice);
		assertEquals(Arrays.asList(token + " 5", token + " 10"), titles(search).subList(0, 2));
		sort(search, R.string.highprice);
		assertEquals(Arrays.asList(token + " 9", token + " 4"), titles(search).subList(0, 2));
		scrollToEnd(search);
		assertEquals(token + " 5", titles(search).get(titles(search).size() - 1));
	}

	@Test
	public void itemPopupMapListContactAndOwnersItems() throws Exception {
		String finder = newUser();
		String token = "Qy" + Ui.newPhone();
		addItem(finder, token + " mine", "1", "2026-03-01");
		SearchActivityNew search = openSearch(finder);

		search(search, "Tweed jacket");
		Dialog popup = popup(search, "Tweed jacket");
		assertEquals("Tweed jacket", text(popup.findViewById(R.id.txtPopupHeading)));
		popup.findViewById(R.id.btnMap).performClick();
		Intent map = started(search);
		assertEquals(MyMapActivity.class.getName(), map.getComponent().getClassName());
		DataParserNew place = (DataParserNew) map.getSerializableExtra("data");
		assertEquals("51.5034", place.getLatitude());
		assertEquals("-0.1276", place.getLongitude());

		popup.findViewById(R.id.btnAddList).performClick();
		Ui.awaitToast(R.string.itemaddedlist);
		popup.findViewById(R.id.btnAddList).performClick();
		Ui.awaitToast(R.string.itmalrdyexst);

		// Carol hides her e-mail address: the dialog offers her phone only.
		popup.findViewById(R.id.btnContact).performClick();
		Ui.await(() -> ShadowDialog.getLatestDialog() != popup && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.phoneBtn) != null);
		Dialog contact = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, contact.findViewById(R.id.emailBtn).getVisibility());
		assertEquals(View.VISIBLE, contact.findViewById(R.id.smsBtn).getVisibility());
		contact.findViewById(R.id.phoneBtn).performClick();
		Intent call = started(search);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550003", call.getDataString());

		popup.findViewById(R.id.btnViewItem).performClick();
		Intent owners = started(search);
		assertEquals(MyListActivity.class.getName(), owners.getComponent().getClassName());
		assertEquals("3", owners.getStringExtra("ownerID"));

		search(search, token);
		popup(search, token + " mine").findViewById(R.id.btnAddList).performClick();
		assertEquals("You can not add your own item.", Ui.toast());
		assertTrue(server("action=favouriteItemList&userId=" + userId(finder)).contains("Tweed jacket"));
		assertFalse(server("action=favouriteItemList&userId=" + userId(finder)).contains(token));
	}

	@Test
	public void advancedSearchFiltersPagesAndOpensDetails() throws Exception {
		String owner = newUser();
		String token = "Qx" + Ui.newPhone();
		for (int i = 1; i <= 11; i++)
			addItem(owner, token + " " + i, "2", String.format("2026-%02d-12", i));
		addItem(owner, token + " dear", "5", "2026-01-01");
		SearchActivityNew search = openSearch(newUser());
		Ui.type(search, R.id.edittext, token);
		Ui.click(search, R.id.advancesearch_btn);
		AdvanceSearchActivity advanced = Ui.next(search, AdvanceSearchActivity.class);
		assertEquals(token, text(advanced.findViewById(R.id.edittext)));

		// Nothing to search by.
		Ui.type(advanced, R.id.edittext, "");
		Ui.click(advanced, R.id.searchBtn);
		assertEquals(advanced.getString(R.string.selectoneoption), Ui.toast());
		assertNull(shadowOf(advanced).getNextStartedActivity());

		Ui.type(advanced, R.id.edittext, token);
		pick(advanced, R.id.countryTextView, "Japan");
		pick(advanced, R.id.priceRangeDDTextView, "10 - 50 USD");
		pick(advanced, R.id.cateTextView, "Books");
		pick(advanced, R.id.originTextView, "Europe");
		// Changing one's mind: the country list's first entry drops that filter again.
		pick(advanced, R.id.countryDDTextView, advanced.getString(R.string.selectcountry));
		assertEquals("", text(advanced.findViewById(R.id.countryTextView)));
		Ui.click(advanced, R.id.searchBtn);
		MyListActivity list = Ui.next(advanced, MyListActivity.class);
		ListView rows = awaitRows(list);
		assertEquals(10, rows.getAdapter().getCount());
		rows.setSelection(9);
		Ui.await(() -> rows.getAdapter().getCount() == 11);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < 11; i++)
			titles.add(((DataParserNew) rows.getAdapter().getItem(i)).getItemTitle());
		assertFalse(titles.contains(token + " dear"));
		assertTrue(titles.contains(token + " 11"));

		rows.performItemClick(null, 0, 0);
		Intent details = started(list);
		assertEquals(SearchDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(titles.get(0), ((DataParserNew) details.getSerializableExtra("data")).getItemTitle());
	}

	// ---- driving the screens ----

	/** Logs the user in and opens the search screen from the home screen's Search tile. */
	static SearchActivityNew openSearch(String phone) {
		final DashBoardActivity dash = Ui.logIn(phone, PASSWORD);
		// The home screen sets its tiles' listeners once its banner request has come back.
		Ui.await(() -> dash.findViewById(R.id.search_Layout).hasOnClickListeners());
		Ui.click(dash, R.id.search_Layout);
		SearchActivityNew search = Ui.next(dash, SearchActivityNew.class);
		awaitGrid(search);
		return search;
	}

	/** Types the keyword and presses the keyboard's Search key. */
	static void search(SearchActivityNew search, String keyword) {
		Ui.type(search, R.id.edittext, keyword);
		((TextView) search.findViewById(R.id.edittext)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		awaitGrid(search);
	}

	private static void sort(SearchActivityNew search, int entry) {
		sortBy(search, entry);
		awaitGrid(search);
	}

	/** Opens the screen's sort menu and picks the entry. */
	static void sortBy(Activity screen, int entry) {
		Ui.click(screen, R.id.sort_tv);
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < items.getChildCount(); i++)
			if (text(items.getChildAt(i)).equals(screen.getString(entry)))
				items.getChildAt(i).performClick();
	}

	private static void scrollToEnd(SearchActivityNew search) {
		final int before = count(search);
		grid(search).setSelection(before - 1);
		Ui.await(() -> count(search) > before);
		awaitGrid(search);
		grid(search).setSelection(count(search) - 1);
		awaitGrid(search);
	}

	/** The arrow of the item's cell opens the item's popup. */
	static Dialog popup(SearchActivityNew search, String title) {
		cell(search, title).findViewById(R.id.btnArrow).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertNotNull(popup.findViewById(R.id.btnAddList));
		return popup;
	}

	/** Waits until no request runs and the grid is laid out. */
	static void awaitGrid(final SearchActivityNew search) {
		Ui.await(() -> !loading() && grid(search) != null && !grid(search).isLayoutRequested());
	}

	static boolean loading() {
		Dialog latest = ShadowDialog.getLatestDialog();
		return latest instanceof android.app.ProgressDialog && latest.isShowing();
	}

	static Intent started(final Activity from) {
		final Intent[] started = new Intent[1];
		Ui.await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Opens a picker of the advanced search by its text or arrow and picks the entry. */
	private static void pick(AdvanceSearchActivity advanced, int view, String entry) {
		Ui.click(advanced, view);
		Ui.await(() -> !loading() && ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = picker.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (entry.equals(items.getAdapter().getItem(i).toString()))
				shadowOf(picker).clickOnItem(i);
		Ui.await(() -> !picker.isShowing());
	}

	static ListView awaitRows(final Activity list) {
		Ui.await(() -> !loading() && ((ViewGroup) list.findViewById(R.id.listLayout)).getChildCount() > 0);
		return (ListView) ((ViewGroup) list.findViewById(R.id.listLayout)).getChildAt(0);
	}

	// ---- reading the grid ----

	static GridView grid(Activity activity) {
		ViewGroup holder = (ViewGroup) activity.findViewById(R.id.listviewLayout);
		return holder.getChildCount() == 0 ? null : (GridView) holder.getChildAt(0);
	}

	private static int count(SearchActivityNew search) {
		return grid(search).getAdapter().getCount();
	}

	/** The titles of the cells on screen, in order. */
	static List<String> titles(Activity activity) {
		return texts(grid(activity), R.id.txtItem);
	}

	/** The group titles on screen, in order. */
	private static List<String> headers(Activity activity) {
		return texts(grid(activity), R.id.txtHeading);
	}

	/** The cell on screen that shows the title. */
	static View cell(Activity activity, String title) {
		GridView grid = grid(activity);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View child = grid.getChildAt(i);
			if (child.findViewById(R.id.txtItem) != null && title.equals(text(child.findViewById(R.id.txtItem))))
				return child;
		}
		throw new AssertionError("no cell " + title + " in " + titles(activity));
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	private static List<String> texts(View root, int id) {
		List<String> found = new ArrayList<String>();
		collect(root, id, found);
		return found;
	}

	/** Collects the texts of the views with the id; a group title hangs on its filler view's tag. */
	private static void collect(View view, int id, List<String> found) {
		if (view.getId() == id && view instanceof TextView)
			found.add(text(view));
		if (view.getTag() instanceof View)
			collect((View) view.getTag(), id, found);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), id, found);
	}

	// ---- data of our own, through the backend's actions ----

	/** Signs a new user up and verifies him, as the sign-up screens do; answers his phone. */
	static String newUser() throws Exception {
		String phone = Ui.newPhone();
		JSONObject user = new JSONObject().put("phone", phone).put("password", PASSWORD).put("name", "Finder " + phone)
				.put("email", phone + "@example.com");
		JSONObject reply = new JSONObject(server("action=insertuser&table=user&json="
				+ URLEncoder.encode("[" + user + "]", "UTF-8")));
		server("action=verifyaccount&phone=" + phone + "&verificationcode=" + reply.getString("verificationCode"));
		return phone;
	}

	static String userId(String phone) throws Exception {
		return new JSONArray(server("action=login&phone=" + phone + "&password=" + URLEncoder.encode(PASSWORD, "UTF-8")))
				.getJSONObject(0).getString("userId");
	}

	/** A public item of the user: origin Europe, category Books, in Japan, at the price range given. */
	static String addItem(String phone, String title, String priceRangeId, String date) throws Exception {
		JSONObject item = new JSONObject().put("userId", userId(phone)).put("itemTitle", title)
				.put("pricerangeId", priceRangeId).put("originId", "3").put("categoryId", "2").put("listItem", "2")
				.put("countryId", "1").put("dateAdded", date).put("address", "2 Shibuya, Tokyo")
				.put("latitude", "35.6580").put("longitude", "139.7016");
		return new JSONArray(server("action=itemInsert&table=item&json=" + URLEncoder.encode("[" + item + "]", "UTF-8")))
				.getJSONObject(0).getString("itemId");
	}

	static String server(String query) {
		return Connection.ConnectionResponse(RuntimeEnvironment.getApplication().getString(R.string.server_url) + query);
	}
}
