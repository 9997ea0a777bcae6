/*
 * Robolectric tests that drive the item details screen, reached from a search grid cell or from an
 * advanced-search result row, through the shared Ui helpers against the backend that the
 * server_url resource points to. Each test makes its own users and uniquely titled items through
 * backend actions, logs in, and then taps through the screens. Backend state such as list and
 * contact entries persists between taps, so a repeated tap reaches the already-present branch.
 * Every screen change goes through Ui.next, so each step first waits for loading dialogs to close
 * before it reads views.
 */
package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.ListView;

import com.garrelix.mappinparty.parser.DataParserNew;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** An item's details from the search screen, and its owner's other items. */
@RunWith(RobolectricTestRunner.class)
public class SearchDetailsTest {

	/**
	 * One password for every user these tests create, so that Ui.logIn can reuse it.
	 */
	private static final String PASSWORD = "Finder#2026";

	@Test
	public void detailsAddToListAddOwnerAndContactHim() throws Exception {
		// The finder is a fresh user. The token, a prefix plus another unused phone number, gives
		// his own item a title that no other item shares, so a keyword search for it finds that
		// item alone.
		String phone = Ui.newPhone();
		String finder = Ui.newUser(phone, PASSWORD, "Finder " + phone);
		String token = "Qw" + Ui.newPhone();
		Ui.newPublicItem(finder, token + " mine", "1", "2026-03-01");
		SearchActivityNew search = Ui.openSearch(Ui.logIn(phone, PASSWORD));
		// The lantern is an item that the backend's data already holds, owned by another user.
		// details() waits until the title field is filled, so the field checks below see loaded
		// data.
		SearchDetailsActivity details = details(search, "Brass ship lantern");
		assertEquals("Brass ship lantern", Ui.text(details, R.id.titleView));
		assertEquals("Bob Owner", Ui.text(details, R.id.nameView));
		assertEquals("100 Market Street, San Francisco", Ui.text(details, R.id.add2View));
		// These fields show a label before the value and end in a space, which is why endsWith
		// includes the trailing space instead of using equals.
		assertTrue(Ui.text(details, R.id.cont2View).endsWith("5550002 "));
		assertTrue(Ui.text(details, R.id.emailView).endsWith("bob@example.com "));
		assertTrue(Ui.text(details, R.id.timingView).endsWith("Europe"));
		assertTrue(Ui.text(details, R.id.contView).endsWith("Antiques "));
		assertTrue(Ui.text(details, R.id.priceView).endsWith("50 - 200 USD "));
		assertTrue(Ui.text(details, R.id.countryView).endsWith("United States "));
		assertEquals("An old brass lantern from a sailing ship, working.", Ui.text(details, R.id.descView));

		// The first tap stores the item in the finder's list. The second tap finds it there
		// already, so the two toasts differ only because backend state persists between taps.
		Ui.click(details, R.id.icon_addlist);
		Ui.awaitToast(R.string.itemaddedlist);
		Ui.click(details, R.id.icon_addlist);
		Ui.awaitToast(R.string.itmalrdyexst);

		Ui.click(details, R.id.addtoContView);
		// A loading dialog is itself an AlertDialog, so waiting for loading() to turn false keeps
		// the progress dialog from being read as the result dialog.
		Ui.await(() -> !Ui.loading() && ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals(details.getString(R.string.sentsucc), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		// When the owner is added a second time, the already-exists toast answers.
		Ui.click(details, R.id.addtoContView);
		Ui.awaitToast(R.string.contalrdyexst);
		// The backend is queried directly to confirm that both taps were stored, not just
		// announced on screen.
		assertTrue(Ui.server("action=contactListDetail&userId=" + finder).contains("Bob Owner"));
		assertTrue(Ui.server("action=favouriteItemList&userId=" + finder).contains("Brass ship lantern"));

		// Each contactDialog call taps the contact icon again, so every channel below is tried
		// from a freshly shown dialog.
		contactDialog(details).findViewById(R.id.phoneBtn).performClick();
		Intent call = Ui.started(details);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550002", call.getDataString());
		// The device has a SIM: its default manager sends through subscription 1.
		ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
		contactDialog(details).findViewById(R.id.smsBtn).performClick();
		// The SMS manager may split the message into several parts, so the parts are joined before
		// they are compared with the expected title-and-address text.
		List<String> parts = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts();
		assertEquals("5550002", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals("Title: Brass ship lantern\nAddress: 100 Market Street, San Francisco", String.join("", parts));
		contactDialog(details).findViewById(R.id.emailBtn).performClick();
		// The e-mail goes through a chooser. The mail intent itself travels as the chooser's
		// EXTRA_INTENT.
		Intent chooser = Ui.started(details);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("bob@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(details.getString(R.string.msgformapin), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		Ui.click(details, R.id.icon_map);
		Intent map = Ui.started(details);
		assertEquals(MyMapActivity.class.getName(), map.getComponent().getClassName());
		// The map screen receives the whole item as a serialized DataParserNew, whose coordinates
		// are strings.
		assertEquals("37.7936", ((DataParserNew) map.getSerializableExtra("data")).getLatitude());

		// One's own item can't be added to one's list, nor oneself to one's contacts.
		Ui.search(search, token);
		SearchDetailsActivity own = details(search, token + " mine");
		assertFalse(own.findViewById(R.id.icon_addlist).isEnabled());
		assertFalse(own.findViewById(R.id.addtoContView).isEnabled());
	}

	@Test
	public void itemDeletedSinceTheSearchHasNoDetails() throws Exception {
		// The item belongs to another user so that the finder can see it in search. It is deleted
		// through the backend after the grid already shows it, which leaves a stale cell.
		String ownerPhone = Ui.newPhone(), phone = Ui.newPhone();
		String owner = Ui.newUser(ownerPhone, PASSWORD, "Item Owner");
		Ui.newUser(phone, PASSWORD, "Finder " + phone);
		String token = "Qu" + Ui.newPhone();
		String item = Ui.newPublicItem(owner, token + " gone", "1", "2026-03-01");
		SearchActivityNew search = Ui.openSearch(Ui.logIn(phone, PASSWORD));
		Ui.search(search, token);
		// The delete action answers with the JSON string "true", quotes included.
		assertEquals("\"true\"", Ui.server("action=deleteItem&table=item&userId=" + owner + "&itemId=" + item));

		Ui.cell(search, token + " gone").findViewById(R.id.searchClickItem).performClick();
		// Ui.next builds the details screen from the tap's intent. That screen loads the item
		// again, and the toast appears once that load finds nothing.
		Ui.next(search, SearchDetailsActivity.class);
		Ui.await(() -> !Ui.loading());
		assertEquals(search.getString(R.string.nodata), Ui.toast());
	}

	@Test
	public void freeUserOfTheAdNetworkGetsItsAdOnTheDetails() throws Exception {
		String phone = Ui.newPhone();
		Ui.newUser(phone, PASSWORD, "Finder " + phone);
		DashBoardActivity home = Ui.logIn(phone, PASSWORD);
		// adValue is written after log-in and before the details screen is built, so the screen
		// reads "No" whatever log-in stored. The ad banner is then looked for inside ll_ads.
		Ui.prefs().edit().putString("adValue", "No").commit();
		SearchDetailsActivity details = details(Ui.openSearch(home), "Brass ship lantern");
		assertNotNull(Ui.find(details.findViewById(R.id.ll_ads), AdView.class));
	}

	@Test
	public void ownerIconListsTheOwnersOtherPublicItemsWithSort() throws Exception {
		// From a row of the advanced search's results to the item's details.
		String phone = Ui.newPhone();
		Ui.newUser(phone, PASSWORD, "Finder " + phone);
		SearchActivityNew search = Ui.openSearch(Ui.logIn(phone, PASSWORD));
		Ui.type(search, R.id.edittext, "Brass ship lantern");
		Ui.click(search, R.id.advancesearch_btn);
		AdvanceSearchActivity advanced = Ui.next(search, AdvanceSearchActivity.class);
		Ui.click(advanced, R.id.searchBtn);
		MyListActivity results = Ui.next(advanced, MyListActivity.class);
		// performItemClick with a null view and position 0 taps the first result row. The advanced
		// search took over the lantern's title, typed as the keyword.
		Ui.awaitRows(results).performItemClick(null, 0, 0);
		final SearchDetailsActivity details = Ui.next(results, SearchDetailsActivity.class);
		Ui.await(() -> !Ui.loading() && Ui.text(details, R.id.titleView).length() > 0);
		assertEquals("Bob Owner", Ui.text(details, R.id.nameView));

		// The owner icon opens MyListActivity listing that owner's items, which the heading text
		// confirms.
		Ui.click(details, R.id.icon_ownr);
		MyListActivity list = Ui.next(details, MyListActivity.class);
		assertEquals(list.getString(R.string.ownrownitem), Ui.text(list, R.id.headTextView));
		ListView rows = Ui.awaitRows(list);
		// titles() reads every adapter entry, not only the rows on screen.
		List<String> titles = titles(rows);
		assertTrue(titles.contains("First edition atlas"));
		assertTrue(titles.contains("Wooden toy train"));
		assertFalse(titles.contains("Vintage radio")); // private
		assertFalse(titles.contains("Tweed jacket")); // Carol's

		// Each sort reloads the list, so awaitRows is called again rather than reusing the old
		// ListView.
		sort(list, R.string.highprice);
		assertEquals("First edition atlas", titles(Ui.awaitRows(list)).get(0));
		sort(list, R.string.lawprice);
		assertEquals("Wooden toy train", titles(Ui.awaitRows(list)).get(0));
	}

	/** Taps the item's cell on the search screen and waits for its details. */
	private static SearchDetailsActivity details(SearchActivityNew search, String title) {
		Ui.cell(search, title).findViewById(R.id.searchClickItem).performClick();
		final SearchDetailsActivity details = Ui.next(search, SearchDetailsActivity.class);
		Ui.await(() -> !Ui.loading() && Ui.text(details, R.id.titleView).length() > 0);
		return details;
	}

	/**
	 * Taps the contact icon and returns the dialog it shows. The assertTrue makes a tap that
	 * showed nothing fail here, instead of later at the first findViewById.
	 */
	private static Dialog contactDialog(SearchDetailsActivity details) {
		Ui.click(details, R.id.icon_contact);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Taps the sort menu entry and waits for the reload's loading dialog to close. Unlike the
	 * search grid, the list gets no layout wait.
	 */
	private static void sort(MyListActivity list, int entry) {
		Ui.menu(list, entry);
		Ui.await(() -> !Ui.loading());
	}

	/**
	 * Returns the titles of all adapter entries in adapter order, including rows that are not laid
	 * out. Each entry is cast to DataParserNew.
	 */
	private static List<String> titles(ListView rows) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			titles.add(((DataParserNew) rows.getAdapter().getItem(i)).getItemTitle());
		return titles;
	}
}
