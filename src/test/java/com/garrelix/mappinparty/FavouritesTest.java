package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@Test
	public void myListSortsOpensAndRemovesFavourites() throws Exception {
		String phone = Ui.newPhone();
		String userId = newUser(phone, "Fav Keeper");
		for (String item : new String[] { "5", "6", "7" })
			assertEquals("\"true\"", server("action=AddFavouriteItem&userId=" + userId + "&favitemId=" + item));
		FavListActivity list = openMyList(Ui.logIn(phone, "Fav#20261"));
		ListView items = await(list, R.id.listviewLayout2, 3);
		assertEquals(View.GONE, list.findViewById(R.id.middle_ll).getVisibility());
		assertEquals("Tea set", title(items, 0));
		assertEquals("Oak side table", title(items, 1));

		// Low price first: the two items of price range 2, then the one of range 3.
		Ui.click(list, R.id.sort_tv);
		pick(list, R.string.lawprice);
		items = await(list, R.id.listviewLayout2, 3);
		assertEquals("Oak side table", title(items, 2));

		row(items, 2).performClick();
		SearchDetailsActivity details = Ui.next(list, SearchDetailsActivity.class);
		assertEquals("6", ((DataParserNew) details.getIntent().getSerializableExtra("data")).getItemId());
		assertEquals("Oak side table", ((TextView) details.findViewById(R.id.titleSearch)).getText().toString());
		((LinearLayout) row(items, 2).findViewById(R.id.left_ll)).getChildAt(0).performClick();
		DetailActivity photos = Ui.next(list, DetailActivity.class);
		assertEquals("[\"table.png\"]", photos.getIntent().getStringExtra("image_response"));
		assertEquals("Oak side table", photos.getIntent().getStringExtra("image_title"));

		row(items, 2).performLongClick();
		yes();
		Ui.awaitToast(R.string.recorddeltd);
		list = Ui.next(list, FavListActivity.class);
		await(list, R.id.listviewLayout2, 2);
		assertFalse(server("action=favouriteItemList&userId=" + userId).contains("\"itemId\":\"6\""));

		// Added again after the removal, it is there once more.
		Intent widget = new Intent(RuntimeEnvironment.getApplication(), AddFavDialog.class).putExtra("itemId", "6");
		Ui.start(AddFavDialog.class, widget);
		yes();
		Ui.awaitToast(R.string.itemaddedlist);
		assertTrue(server("action=favouriteItemList&userId=" + userId).contains("\"itemId\":\"6\""));
	}

	@Test
	public void myListLoadsTheNextPageAtItsEnd() throws Exception {
		String phone = Ui.newPhone();
		String owner = newUser(Ui.newPhone(), "Many Items");
		String userId = newUser(phone, "Page Turner");
		for (int i = 1; i <= 11; i++)
			server("action=AddFavouriteItem&userId=" + userId + "&favitemId=" + newItem(owner, "Paged " + i + " " + phone));
		FavListActivity list = openMyList(Ui.logIn(phone, "Fav#20261"));
		ListView items = await(list, R.id.listviewLayout2, 10);
		assertEquals("Paged 11 " + phone, title(items, 0));
		row(items, 9);
		assertEquals("Paged 1 " + phone, title(await(list, R.id.listviewLayout2, 11), 10));
		row(items, 10);
		Ui.awaitToast(R.string.nomoredata);

		// A new order after the end was reached starts paging over.
		Ui.click(list, R.id.sort_tv);
		pick(list, R.string.highprice);
		row(await(list, R.id.listviewLayout2, 10), 9);
		await(list, R.id.listviewLayout2, 11);
	}

	@Test
	public void acceptedRequestJoinsMyListAndRejectedOneGoes() throws Exception {
		String senderPhone = Ui.newPhone(), phone = Ui.newPhone();
		String sender = newUser(senderPhone, "Item Sender");
		String userId = newUser(phone, "Item Taker");
		String kept = newItem(sender, "Kept lamp " + phone), dropped = newItem(sender, "Dropped vase " + phone);
		assertEquals("\"true\"", server("action=sendFavouriteItemRequest&userId=" + sender + "&itemId=" + kept + "|%20"
				+ dropped + "&contactId=" + userId + "&period=2"));
		FavListActivity list = openMyList(Ui.logIn(phone, "Fav#20261"));
		ListView requests = await(list, R.id.listviewLayout, 2);
		assertEquals(View.VISIBLE, list.findViewById(R.id.middle_ll).getVisibility());
		assertEquals("Dropped vase " + phone, title(requests, 0));
		assertEquals("Kept lamp " + phone, title(requests, 1));

		withText(row(requests, 1), R.string.accept).performClick();
		Ui.awaitToast(R.string.reqaccpt);
		list = Ui.next(list, FavListActivity.class);
		requests = await(list, R.id.listviewLayout, 1);
		assertEquals("Kept lamp " + phone, title(await(list, R.id.listviewLayout2, 1), 0));

		withText(row(requests, 0), R.string.reject).performClick();
		Ui.awaitToast(R.string.reqrjctd);
		list = Ui.next(list, FavListActivity.class);
		assertEquals("Kept lamp " + phone, title(await(list, R.id.listviewLayout2, 1), 0));
		assertEquals(View.GONE, list.findViewById(R.id.middle_ll).getVisibility());
		assertEquals("\"No Data\"", server("action=itemRequestList&userId=" + userId));
	}

	@Test
	public void widgetItemIsAddedOnceAndTheHomeScreenOpens() throws Exception {
		String phone = Ui.newPhone();
		String userId = newUser(phone, "Widget Watcher");
		Ui.logIn(phone, "Fav#20261");
		Intent widget = new Intent(RuntimeEnvironment.getApplication(), AddFavDialog.class).putExtra("layout", "1")
				.putExtra("itemId", "3");
		AddFavDialog add = Ui.start(AddFavDialog.class, widget);
		yes();
		Ui.awaitToast(R.string.itemaddedlist);
		Ui.next(add, DashBoardActivity.class);
		assertTrue(add.isFinishing());
		assertTrue(server("action=favouriteItemList&userId=" + userId).contains("\"itemTitle\":\"Wooden toy train\""));

		add = Ui.start(AddFavDialog.class, widget);
		yes();
		Ui.awaitToast(R.string.itmalrdyexst);
		Ui.next(add, DashBoardActivity.class);
		assertEquals(1, new JSONArray(server("action=favouriteItemList&userId=" + userId)).length());
	}

	/** An item of the user's, put in as AddItemActivity does; answers its itemId. */
	static String newItem(String userId, String title) throws Exception {
		JSONObject item = new JSONObject().put("userId", userId).put("itemTitle", title).put("pricerangeId", "2")
				.put("originId", "3").put("categoryId", "1").put("countryId", "1").put("listItem", "1");
		return new JSONArray(server("action=itemInsert&table=item&json=" + URLEncoder.encode("[" + item + "]", "UTF-8")))
				.getJSONObject(0).getString("itemId");
	}

	/**
	 * Answers yes to the question on screen. The home screen's loading dialogs (ProgressDialog is
	 * an AlertDialog too) may come up later than the question, so the latest AlertDialog won't do.
	 */
	static void yes() {
		java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) {
				((AlertDialog) shown.get(i)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no question on screen");
	}

	/** The view under the row that shows that text (a row's Accept and Reject lose their ids to the row position). */
	private static View withText(View view, int text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(view.getContext().getString(text)))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Signs a new user up and verifies him through the backend, as the sign-up screens do; answers his userId. */
	static String newUser(String phone, String name) throws Exception {
		JSONObject user = new JSONObject().put("phone", phone).put("password", "Fav#20261").put("name", name)
				.put("email", phone + "@example.com");
		JSONObject reply = new JSONObject(server("action=insertuser&table=user&json="
				+ URLEncoder.encode("[" + user + "]", "UTF-8")));
		server("action=verifyaccount&phone=" + phone + "&verificationcode=" + reply.getString("verificationCode"));
		return reply.getString("userid");
	}

	static String server(String query) {
		return Connection.ConnectionResponse(RuntimeEnvironment.getApplication().getString(R.string.server_url) + query);
	}

	static FavListActivity openMyList(DashBoardActivity dash) {
		tap(dash, R.id.mylist_Layout);
		return Ui.next(dash, FavListActivity.class);
	}

	/** Taps a home screen tile once the screen has loaded (its loading dialogs cover the tiles till then). */
	static void tap(final DashBoardActivity dash, final int tile) {
		Ui.await(() -> dash.findViewById(tile).hasOnClickListeners());
		Ui.click(dash, tile);
	}

	/** Waits for the list the screen puts into the container to hold that many rows. */
	private static ListView await(final FavListActivity screen, final int container, final int count) {
		final ListView[] list = new ListView[1];
		Ui.await(() -> {
			ViewGroup group = (ViewGroup) screen.findViewById(container);
			list[0] = group.getChildCount() == 0 ? null : (ListView) group.getChildAt(0);
			return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == count;
		});
		return list[0];
	}

	/**
	 * The row as the list shows it, all rows on screen. Showing the last row may start the next
	 * page's fetch; like a user, this waits till its loading dialog has gone.
	 */
	static View row(ListView list, int position) {
		layOut(list);
		Ui.await(() -> {
			for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog instanceof ProgressDialog && dialog.isShowing())
					return false;
			return true;
		});
		layOut(list);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void layOut(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
	}

	private static String title(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.listNameTextView)).getText().toString();
	}

	/** Picks an entry of the sort menu. */
	private static void pick(FavListActivity screen, int text) {
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup entries = (ViewGroup) menu.getContentView();
		for (int i = 0; i < entries.getChildCount(); i++)
			if (((TextView) entries.getChildAt(i)).getText().toString().equals(screen.getString(text)))
				entries.getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
