/*
 * Covers the My list screen, FavListActivity. Favourites added on the server are listed, sorted by
 * price, opened, removed and added again through AddFavDialog. The list loads in pages of ten, and
 * an ad view appears when adValue is No. Item requests from another user can be accepted or
 * rejected, and the widget's add dialog adds an item only once. Each test makes fresh users and
 * items on the server, logs in, opens the screen from the home tile and reads row titles through
 * the title helper.
 */
package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garrelix.mappinparty.parser.DataParserNew;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	private static final String PASSWORD = "Fav#20261";

	@Test
	public void myListSortsOpensAndRemovesFavourites() throws Exception {
		String phone = Ui.newPhone();
		String userId = Ui.newUser(phone, PASSWORD, "Fav Keeper");
		// Items 5, 6 and 7 become favourites, and each add must be answered with the JSON string
		// true.
		for (String item : new String[] { "5", "6", "7" })
			assertEquals("\"true\"", Ui.server("action=AddFavouriteItem&userId=" + userId + "&favitemId=" + item));
		FavListActivity list = Ui.open(Ui.logIn(phone, PASSWORD), R.id.mylist_Layout, FavListActivity.class);
		ListView items = Ui.awaitList(list, R.id.listviewLayout2, 3);
		// With no pending requests, the request section middle_ll stays gone.
		assertEquals(View.GONE, list.findViewById(R.id.middle_ll).getVisibility());
		assertEquals("Tea set", title(items, 0));
		assertEquals("Oak side table", title(items, 1));

		// Low price first: the two items of price range 2, then the one of range 3.
		Ui.menu(list, R.string.lawprice);
		items = Ui.awaitList(list, R.id.listviewLayout2, 3);
		assertEquals("Oak side table", title(items, 2));

		// Tapping the row opens details with the item's DataParserNew, and the first child of
		// left_ll opens the photo screen with the image list as JSON.
		Ui.row(items, 2).performClick();
		SearchDetailsActivity details = Ui.next(list, SearchDetailsActivity.class);
		assertEquals("6", ((DataParserNew) details.getIntent().getSerializableExtra("data")).getItemId());
		assertEquals("Oak side table", Ui.text(details, R.id.titleSearch));
		((LinearLayout) Ui.row(items, 2).findViewById(R.id.left_ll)).getChildAt(0).performClick();
		DetailActivity photos = Ui.next(list, DetailActivity.class);
		assertEquals("[\"table.png\"]", photos.getIntent().getStringExtra("image_response"));
		assertEquals("Oak side table", photos.getIntent().getStringExtra("image_title"));

		// A long click asks to remove the item; confirming restarts the screen with two rows, and
		// the server no longer lists item 6.
		Ui.row(items, 2).performLongClick();
		Ui.yes();
		Ui.awaitToast(R.string.recorddeltd);
		list = Ui.next(list, FavListActivity.class);
		Ui.awaitList(list, R.id.listviewLayout2, 2);
		assertFalse(Ui.server("action=favouriteItemList&userId=" + userId).contains("\"itemId\":\"6\""));

		// Added again after the removal, it is there once more.
		Intent widget = new Intent(RuntimeEnvironment.getApplication(), AddFavDialog.class).putExtra("itemId", "6");
		// Only itemId is passed here, without the layout extra the widget test sets.
		Ui.start(AddFavDialog.class, widget);
		Ui.yes();
		Ui.awaitToast(R.string.itemaddedlist);
		assertTrue(Ui.server("action=favouriteItemList&userId=" + userId).contains("\"itemId\":\"6\""));
	}

	@Test
	public void freeUserOfTheAdNetworkGetsItsAdOnMyList() throws Exception {
		String phone = Ui.newPhone();
		Ui.newUser(phone, PASSWORD, "Ad Watcher");
		DashBoardActivity home = Ui.logIn(phone, PASSWORD);
		// adValue is changed after log-in and before the list opens, so the screen builds its ad
		// area with No.
		Ui.prefs().edit().putString("adValue", "No").commit();
		FavListActivity list = Ui.open(home, R.id.mylist_Layout, FavListActivity.class);
		assertNotNull(Ui.find(list.findViewById(R.id.ll_ads), AdView.class));
	}

	@Test
	public void myListLoadsTheNextPageAtItsEnd() throws Exception {
		String phone = Ui.newPhone();
		String owner = Ui.newUser(Ui.newPhone(), PASSWORD, "Many Items");
		String userId = Ui.newUser(phone, PASSWORD, "Page Turner");
		// Eleven favourites, one more than a page of ten, so a second page is needed.
		for (int i = 1; i <= 11; i++)
			Ui.server("action=AddFavouriteItem&userId=" + userId + "&favitemId="
					+ Ui.newItem(owner, "Paged " + i + " " + phone));
		FavListActivity list = Ui.open(Ui.logIn(phone, PASSWORD), R.id.mylist_Layout, FavListActivity.class);
		ListView items = Ui.awaitList(list, R.id.listviewLayout2, 10);
		// Newest first, so the last one added leads the first page.
		assertEquals("Paged 11 " + phone, title(items, 0));
		// Reaching row 9, the last of the first page, is followed by an eleventh row holding the
		// first item added.
		Ui.row(items, 9);
		assertEquals("Paged 1 " + phone, title(Ui.awaitList(list, R.id.listviewLayout2, 11), 10));
		// Going past row 10 at the end of the data gives the nomoredata toast.
		Ui.row(items, 10);
		Ui.awaitToast(R.string.nomoredata);

		// A new order after the end was reached starts paging over; the list on a short screen
		// can still be scrolled while it loads.
		items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		items.layout(0, 0, 480, 300);
		Ui.menu(list, R.string.highprice);
		items.scrollListBy(400);
		Ui.row(Ui.awaitList(list, R.id.listviewLayout2, 10), 9);
		ListView all = Ui.awaitList(list, R.id.listviewLayout2, 11);

		// Emptied elsewhere, the list in a new order has no data at all.
		for (int i = 0; i < 11; i++)
			Ui.server("action=removeFavouriteItem&userId=" + userId + "&itemId="
					+ ((DataParserNew) all.getAdapter().getItem(i)).getItemId());
		Ui.menu(list, R.string.lawprice);
		Ui.awaitToast(R.string.nodata);
	}

	@Test
	public void acceptedRequestJoinsMyListAndRejectedOneGoes() throws Exception {
		String senderPhone = Ui.newPhone(), phone = Ui.newPhone();
		String sender = Ui.newUser(senderPhone, PASSWORD, "Item Sender");
		String userId = Ui.newUser(phone, PASSWORD, "Item Taker");
		String kept = Ui.newItem(sender, "Kept lamp " + phone), dropped = Ui.newItem(sender, "Dropped vase " + phone);
		// Both item ids travel in one request, joined by a pipe and an encoded space, with period
		// 2.
		assertEquals("\"true\"", Ui.server("action=sendFavouriteItemRequest&userId=" + sender + "&itemId=" + kept + "|%20"
				+ dropped + "&contactId=" + userId + "&period=2"));
		FavListActivity list = Ui.open(Ui.logIn(phone, PASSWORD), R.id.mylist_Layout, FavListActivity.class);
		ListView requests = Ui.awaitList(list, R.id.listviewLayout, 2);
		assertEquals(View.VISIBLE, list.findViewById(R.id.middle_ll).getVisibility());
		// Requests come newest first, so the item created second leads.
		assertEquals("Dropped vase " + phone, title(requests, 0));
		assertEquals("Kept lamp " + phone, title(requests, 1));

		// Accepting row 1 moves that item into the favourites list and leaves one request.
		Ui.find(Ui.row(requests, 1), list.getString(R.string.accept)).performClick();
		Ui.awaitToast(R.string.reqaccpt);
		list = Ui.next(list, FavListActivity.class);
		requests = Ui.awaitList(list, R.id.listviewLayout, 1);
		assertEquals("Kept lamp " + phone, title(Ui.awaitList(list, R.id.listviewLayout2, 1), 0));

		Ui.find(Ui.row(requests, 0), list.getString(R.string.reject)).performClick();
		Ui.awaitToast(R.string.reqrjctd);
		list = Ui.next(list, FavListActivity.class);
		assertEquals("Kept lamp " + phone, title(Ui.awaitList(list, R.id.listviewLayout2, 1), 0));
		// With no request left the section hides again, and the server answers the No Data string.
		assertEquals(View.GONE, list.findViewById(R.id.middle_ll).getVisibility());
		assertEquals("\"No Data\"", Ui.server("action=itemRequestList&userId=" + userId));
	}

	@Test
	public void widgetItemIsAddedOnceAndTheHomeScreenOpens() throws Exception {
		String phone = Ui.newPhone();
		String userId = Ui.newUser(phone, PASSWORD, "Widget Watcher");
		Ui.logIn(phone, PASSWORD);
		// With layout 1 the dialog opens the home screen after adding and finishes.
		Intent widget = new Intent(RuntimeEnvironment.getApplication(), AddFavDialog.class).putExtra("layout", "1")
				.putExtra("itemId", "3");
		AddFavDialog add = Ui.start(AddFavDialog.class, widget);
		Ui.yes();
		Ui.awaitToast(R.string.itemaddedlist);
		Ui.next(add, DashBoardActivity.class);
		assertTrue(add.isFinishing());
		assertTrue(Ui.server("action=favouriteItemList&userId=" + userId).contains("\"itemTitle\":\"Wooden toy train\""));

		// Adding the same item again is refused with itmalrdyexst, still goes home, and the server
		// keeps a single favourite.
		add = Ui.start(AddFavDialog.class, widget);
		Ui.yes();
		Ui.awaitToast(R.string.itmalrdyexst);
		Ui.next(add, DashBoardActivity.class);
		assertEquals(1, new JSONArray(Ui.server("action=favouriteItemList&userId=" + userId)).length());
	}

	private static String title(ListView list, int position) {
		// Reads the name text of the row at that position.
		return Ui.text(Ui.row(list, position).findViewById(R.id.listNameTextView));
	}
}
