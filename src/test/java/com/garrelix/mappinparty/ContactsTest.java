/*
 * Runs the contacts screen end to end under Robolectric, from a fresh user on the server to row
 * contents, search, the contact's map, the owner's item list and deletion. Each test registers its
 * own users and links contacts through the server's AddToContact action, then logs in and drives
 * the screen by typing and clicks. The second test sends an item from My items to a checked
 * contact twice. The third checks that the share and invite intents carry the checked contacts'
 * addresses. The private helpers find the list and its row count, open a dialog, and flatten a
 * row's visible texts for substring checks.
 */
package com.garrelix.mappinparty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrelix.util.Model;
import com.garrelix.util.TwitterDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * Shared by every user these tests register and log in with.
	 */
	private static final String PASSWORD = "Fav#20261";

	@Test
	public void contactsShowWhatTheyShowAndAreFoundMappedOpenedAndDeleted() throws Exception {
		String phone = Ui.newPhone();
		String userId = Ui.newUser(phone, PASSWORD, "Contact Keeper");
		// Contacts 2 and 3 are existing server users, and the assertions below expect them in that
		// row order.
		addContacts(userId, "2", "3");
		ContactActivity contacts = Ui.open(Ui.logIn(phone, PASSWORD), R.id.contact_Layout, ContactActivity.class);
		ListView list = awaitRows(contacts, 2);
		String bob = text(Ui.row(list, 0)), carol = text(Ui.row(list, 1));
		// The first row must show both its e-mail and Skype lines, while the second row shows its
		// id line but never its e-mail address.
		assertTrue(bob, bob.startsWith("Bob Owner") && bob.contains("\nE-mail: bob@example.com\n")
				&& bob.contains("\nSkype ID: bob.skype\n"));
		assertTrue(carol, carol.startsWith("Carol Private") && carol.contains("carol.line"));
		assertFalse(carol, carol.contains("carol@example.com"));

		// Search with an empty field is refused with the entertext toast rather than filtering.
		Ui.click(contacts, R.id.search_btn);
		assertEquals(contacts.getString(R.string.entertext), Ui.toast());
		// Upper-case text still finds the second contact, so the match ignores case and leaves
		// exactly one row.
		Ui.type(contacts, R.id.edittext, "CAR");
		Ui.click(contacts, R.id.search_btn);
		assertTrue(text(Ui.row(awaitRows(contacts, 1), 0)).startsWith("Carol Private"));
		// Clearing the text brings both rows back without pressing search again.
		Ui.type(contacts, R.id.edittext, "");
		list = awaitRows(contacts, 2);

		((ViewGroup) ((ViewGroup) Ui.row(list, 1).findViewById(R.id.middle_ll)).getChildAt(0)).getChildAt(1).performClick();
		MyMapActivity map = Ui.next(contacts, MyMapActivity.class);
		assertEquals("Carol Private", ((Model) map.getIntent().getSerializableExtra("data")).getName());
		final GoogleMap google = Ui.map(map);
		Ui.await(() -> !google.getMarkers().isEmpty());
		// The marker must stand at the coordinates the server holds for contact 3.
		assertEquals(new LatLng(51.5034, -0.1276), google.getMarkers().get(0).getPosition());

		// Checking a row shows the footer menu, whose owner icon starts that contact's own item
		// list with its id and name as extras.
		Ui.check(list, 1);
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.footerMenu_ll).getVisibility());
		Ui.click(contacts, R.id.icon_ownr);
		Intent owner = shadowOf(contacts).getNextStartedActivity();
		assertEquals(MyListActivity.class.getName(), owner.getComponent().getClassName());
		assertEquals("3", owner.getStringExtra("ownerID"));
		assertEquals("Carol Private", owner.getStringExtra("ownerName"));
		// The owner's list must reach three rows for contact 3.
		Ui.awaitList(Ui.start(MyListActivity.class, owner), R.id.listLayout, 3);

		// Row 1 was checked above, so checking it a second time leaves only row 0 checked, as the
		// surviving second contact after deletion shows.
		Ui.check(list, 1);
		Ui.check(list, 0);
		Ui.click(contacts, R.id.deleteImageView);
		Ui.yes();
		Ui.awaitToast(R.string.recorddeltd);
		// The deletion starts a new contacts screen, so rows are read from that one, and only the
		// second contact is left.
		contacts = Ui.next(contacts, ContactActivity.class);
		assertTrue(text(Ui.row(awaitRows(contacts, 1), 0)).startsWith("Carol Private"));
	}

	@Test
	public void chosenItemsAreSentToTheCheckedContact() throws Exception {
		String senderPhone = Ui.newPhone(), phone = Ui.newPhone();
		String sender = Ui.newUser(senderPhone, PASSWORD, "Item Sender");
		String userId = Ui.newUser(phone, PASSWORD, "Item Taker");
		String title = "Sent clock " + phone;
		Ui.newItem(sender, title);
		// The sender owns the one item and has the taker as his only contact.
		addContacts(sender, userId);

		DashBoardActivity dash = Ui.logIn(senderPhone, PASSWORD);
		ContactActivity contacts = sendFromMyItems(dash);
		// Choosing a month's period stores 2 under periodExp before the contacts screen is used.
		assertEquals("2", Ui.prefs().getString("periodExp", ""));
		ListView list = awaitRows(contacts, 1);
		// Send with no checked contact is refused with the selectcont toast.
		Ui.click(contacts, R.id.send_btn);
		assertEquals(contacts.getString(R.string.selectcont), Ui.toast());
		Ui.check(list, 0);
		Ui.click(contacts, R.id.send_btn);
		Ui.awaitToast(R.string.reqsent);
		// After a successful send the send button is left disabled.
		assertFalse(contacts.findViewById(R.id.send_btn).isEnabled());

		// The same item to the same contact again, before he answers.
		contacts = sendFromMyItems(dash);
		Ui.check(awaitRows(contacts, 1), 0);
		Ui.click(contacts, R.id.send_btn);
		Ui.awaitToast(R.string.reqsentalrdy);

		// The taker must find the sent item's title in his request list.
		FavListActivity mine = Ui.open(Ui.logIn(phone, PASSWORD), R.id.mylist_Layout, FavListActivity.class);
		ListView requests = Ui.awaitList(mine, R.id.listviewLayout, 1);
		assertEquals(title, Ui.text(Ui.row(requests, 0).findViewById(R.id.listNameTextView)));
	}

	@Test
	public void shareAndInviteCarryTheCheckedContactsAddresses() throws Exception {
		String phone = Ui.newPhone();
		String userId = Ui.newUser(phone, PASSWORD, "Share Keeper");
		addContacts(userId, "2", "3");
		ContactActivity contacts = Ui.open(Ui.logIn(phone, PASSWORD), R.id.contact_Layout, ContactActivity.class);
		ListView list = awaitRows(contacts, 2);
		Ui.check(list, 0);
		Ui.check(list, 1);

		// Both rows are checked, yet only the first contact's address appears, matching the row
		// that shows an e-mail.
		Dialog share = share(contacts, R.id.sort_tv);
		share.findViewById(R.id.emailFriend).performClick();
		// The e-mail intent comes wrapped in a chooser, so the real one is read from EXTRA_INTENT.
		Intent mail = shadowOf(contacts).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "bob@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(contacts.getString(R.string.msgformapin), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		share = share(contacts, R.id.sort_tv);
		share.findViewById(R.id.smsFriend).performClick();
		Intent sms = shadowOf(contacts).getNextStartedActivity();
		// The checked numbers are joined by a comma and a space, in row order; for example
		// +5550002 and +5550003 give "+5550002, +5550003".
		assertEquals("+5550002, +5550003", sms.getStringExtra("address"));
		// Any messaging app takes it.
		assertEquals("smsto:+5550002, +5550003", sms.getDataString());
		assertNull(sms.getComponent());
		share.findViewById(R.id.phoneFriend).performClick();
		// The phone option lists the checked contacts, and picking item 1 places an ACTION_CALL to
		// the second number.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent call = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+5550003", call.getDataString());

		share.findViewById(R.id.FBFriend).performClick();
		// Facebook sharing ends with its toast and leaves an access token in the preferences.
		Ui.await(() -> "Facebook sharing done.".equals(Ui.toast()));
		assertTrue(Ui.prefs().getString("access_token", null) != null);

		share = share(contacts, R.id.sort_tv);
		share.findViewById(R.id.twtFriend).performClick();
		TwitterDialog twitter = Ui.next(contacts, TwitterDialog.class);
		// The Twitter dialog's web view loads the share page with the user's name ahead of
		// sharemsg.
		assertEquals("https://twitter.com/share?text=Share Keeper " + contacts.getString(R.string.sharemsg),
				shadowOf(Ui.find(twitter.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

		Dialog invite = share(contacts, R.id.inviteFrnd);
		// The invite dialog hides the Facebook option, and its e-mail has no recipients, the
		// quoted user name in the subject and sharemsg as the body.
		assertEquals(View.GONE, invite.findViewById(R.id.FBFriend).getVisibility());
		invite.findViewById(R.id.emailFriend).performClick();
		mail = shadowOf(contacts).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertNull(mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("\"Share Keeper\""));
		assertEquals(contacts.getString(R.string.sharemsg), mail.getStringExtra(Intent.EXTRA_TEXT));
		invite = share(contacts, R.id.inviteFrnd);
		invite.findViewById(R.id.smsFriend).performClick();
		sms = shadowOf(contacts).getNextStartedActivity();
		assertEquals(contacts.getString(R.string.sharesms), sms.getStringExtra("sms_body"));
		// An invitation names no recipient, whoever is checked.
		assertEquals("smsto:", sms.getDataString());
		assertNull(sms.getComponent());
	}

	/** In My items, picks the one item, taps send and a month's period: the contacts screen opens. */
	private static ContactActivity sendFromMyItems(DashBoardActivity dash) {
		MyItemsActivity items = Ui.openMyItems(dash);
		Ui.check(Ui.awaitList(items, R.id.middle_ll_list, 1), 0);
		return Ui.send(items);
	}

	private static void addContacts(String userId, String... contactIds) {
		// Each link must be answered with the JSON string true, so a failed link stops the test at
		// once.
		for (String contactId : contactIds)
			assertEquals("\"true\"", Ui.server("action=AddToContact&userId=" + userId + "&contactId=" + contactId));
	}

	private static ListView awaitRows(final ContactActivity screen, final int count) {
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		// The adapter is null until the first load, so it is checked before the count is compared.
		Ui.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** Opens the share dialog (or the invite one) and answers it. */
	private static Dialog share(ContactActivity contacts, int control) {
		// Whatever dialog was shown last is returned, so this must come right after the click that
		// shows the wanted one.
		Ui.click(contacts, control);
		return ShadowDialog.getLatestDialog();
	}

	/** The texts of the row's shown TextViews, one a line. */
	private static String text(View view) {
		// Depth-first over the tree; a view that is not visible yields nothing, and neither do its
		// children. For example, visible texts "A" and "B" under one group give "A\nB\n".
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text.append(text(((ViewGroup) view).getChildAt(i)));
		return text.toString();
	}
}
