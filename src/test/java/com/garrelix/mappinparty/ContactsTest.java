package com.garrelix.mappinparty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrelix.util.Model;
import com.garrelix.util.TwitterDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Test
	public void contactsShowWhatTheyShowAndAreFoundMappedOpenedAndDeleted() throws Exception {
		String phone = Ui.newPhone();
		String userId = FavouritesTest.newUser(phone, "Contact Keeper");
		addContacts(userId, "2", "3");
		ContactActivity contacts = openContacts(Ui.logIn(phone, "Fav#20261"));
		ListView list = awaitRows(contacts, 2);
		String bob = text(row(list, 0)), carol = text(row(list, 1));
		assertTrue(bob, bob.startsWith("Bob Owner") && bob.contains("bob@example.com") && bob.contains("bob.skype"));
		assertTrue(carol, carol.startsWith("Carol Private") && carol.contains("carol.line"));
		assertFalse(carol, carol.contains("carol@example.com"));

		Ui.click(contacts, R.id.search_btn);
		assertEquals(contacts.getString(R.string.entertext), Ui.toast());
		Ui.type(contacts, R.id.edittext, "CAR");
		Ui.click(contacts, R.id.search_btn);
		assertTrue(text(row(awaitRows(contacts, 1), 0)).startsWith("Carol Private"));
		Ui.type(contacts, R.id.edittext, "");
		list = awaitRows(contacts, 2);

		((ViewGroup) ((ViewGroup) row(list, 1).findViewById(R.id.middle_ll)).getChildAt(0)).getChildAt(1).performClick();
		MyMapActivity map = Ui.next(contacts, MyMapActivity.class);
		assertEquals("Carol Private", ((Model) map.getIntent().getSerializableExtra("data")).getName());
		final GoogleMap google = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		Ui.await(() -> !google.getMarkers().isEmpty());
		assertEquals(new LatLng(51.5034, -0.1276), google.getMarkers().get(0).getPosition());

		check(list, 1);
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.footerMenu_ll).getVisibility());
		Ui.click(contacts, R.id.icon_ownr);
		Intent owner = shadowOf(contacts).getNextStartedActivity();
		assertEquals(MyListActivity.class.getName(), owner.getComponent().getClassName());
		assertEquals("3", owner.getStringExtra("ownerID"));
		assertEquals("Carol Private", owner.getStringExtra("ownerName"));
		final ViewGroup owned = (ViewGroup) Ui.start(MyListActivity.class, owner).findViewById(R.id.listLayout);
		Ui.await(() -> owned.getChildCount() > 0 && ((ListView) owned.getChildAt(0)).getAdapter().getCount() == 3);

		check(list, 1);
		check(list, 0);
		Ui.click(contacts, R.id.deleteImageView);
		FavouritesTest.yes();
		Ui.awaitToast(R.string.recorddeltd);
		contacts = Ui.next(contacts, ContactActivity.class);
		assertTrue(text(row(awaitRows(contacts, 1), 0)).startsWith("Carol Private"));
	}

	@Test
	public void chosenItemsAreSentToTheCheckedContact() throws Exception {
		String senderPhone = Ui.newPhone(), phone = Ui.newPhone();
		String sender = FavouritesTest.newUser(senderPhone, "Item Sender");
		String userId = FavouritesTest.newUser(phone, "Item Taker");
		String title = "Sent clock " + phone;
		FavouritesTest.newItem(sender, title);
		addContacts(sender, userId);

		DashBoardActivity dash = Ui.logIn(senderPhone, "Fav#20261");
		ContactActivity contacts = sendFromMyItems(dash);
		assertEquals("2", Ui.prefs().getString("periodExp", ""));
		ListView list = awaitRows(contacts, 1);
		Ui.click(contacts, R.id.send_btn);
		assertEquals(contacts.getString(R.string.selectcont), Ui.toast());
		check(list, 0);
		Ui.click(contacts, R.id.send_btn);
		Ui.awaitToast(R.string.reqsent);
		assertFalse(contacts.findViewById(R.id.send_btn).isEnabled());

		// The same item to the same contact again, before he answers.
		contacts = sendFromMyItems(dash);
		check(awaitRows(contacts, 1), 0);
		Ui.click(contacts, R.id.send_btn);
		Ui.awaitToast(R.string.reqsentalrdy);

		FavListActivity mine = FavouritesTest.openMyList(Ui.logIn(phone, "Fav#20261"));
		final ViewGroup requests = (ViewGroup) mine.findViewById(R.id.listviewLayout);
		Ui.await(() -> requests.getChildCount() > 0 && ((ListView) requests.getChildAt(0)).getAdapter().getCount() == 1);
		assertEquals(title, ((TextView) row((ListView) requests.getChildAt(0), 0).findViewById(R.id.listNameTextView))
				.getText().toString());
	}

	@Test
	public void shareAndInviteCarryTheCheckedContactsAddresses() throws Exception {
		String phone = Ui.newPhone();
		String userId = FavouritesTest.newUser(phone, "Share Keeper");
		addContacts(userId, "2", "3");
		ContactActivity contacts = openContacts(Ui.logIn(phone, "Fav#20261"));
		ListView list = awaitRows(contacts, 2);
		check(list, 0);
		check(list, 1);

		Dialog share = share(contacts, R.id.sort_tv);
		share.findViewById(R.id.emailFriend).performClick();
		Intent mail = shadowOf(contacts).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "bob@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(contacts.getString(R.string.msgformapin), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		share = share(contacts, R.id.sort_tv);
		share.findViewById(R.id.smsFriend).performClick();
		assertEquals("+5550002, +5550003", shadowOf(contacts).getNextStartedActivity().getStringExtra("address"));
		share.findViewById(R.id.phoneFriend).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent call = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+5550003", call.getDataString());

		share.findViewById(R.id.FBFriend).performClick();
		Ui.await(() -> "Facebook sharing done.".equals(Ui.toast()));
		assertTrue(Ui.prefs().getString("access_token", null) != null);

		share = share(contacts, R.id.sort_tv);
		share.findViewById(R.id.twtFriend).performClick();
		TwitterDialog twitter = Ui.next(contacts, TwitterDialog.class);
		assertEquals("https://twitter.com/share?text=Share Keeper " + contacts.getString(R.string.sharemsg),
				shadowOf(find(twitter.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

		Dialog invite = share(contacts, R.id.inviteFrnd);
		assertEquals(View.GONE, invite.findViewById(R.id.FBFriend).getVisibility());
		invite.findViewById(R.id.emailFriend).performClick();
		mail = shadowOf(contacts).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertNull(mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("\"Share Keeper\""));
		assertEquals(contacts.getString(R.string.sharemsg), mail.getStringExtra(Intent.EXTRA_TEXT));
		invite = share(contacts, R.id.inviteFrnd);
		invite.findViewById(R.id.smsFriend).performClick();
		assertEquals(contacts.getString(R.string.sharesms),
				shadowOf(contacts).getNextStartedActivity().getStringExtra("sms_body"));
	}

	/** In My items, picks the one item, taps send and a month's period: the contacts screen opens. */
	private static ContactActivity sendFromMyItems(DashBoardActivity dash) {
		FavouritesTest.tap(dash, R.id.myitems_Layout);
		MyItemsActivity items = Ui.next(dash, MyItemsActivity.class);
		final ViewGroup middle = (ViewGroup) items.findViewById(R.id.middle_ll_list);
		Ui.await(() -> middle.getChildCount() > 0 && ((ListView) middle.getChildAt(0)).getAdapter().getCount() == 1);
		row((ListView) middle.getChildAt(0), 0).findViewById(R.id.checkbox).performClick();
		Ui.click(items, R.id.sendImageView);
		ListView periods = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class);
		periods.performItemClick(row(periods, 1), 1, 1);
		return Ui.next(items, ContactActivity.class);
	}

	private static void addContacts(String userId, String... contactIds) {
		for (String contactId : contactIds)
			assertEquals("\"true\"", FavouritesTest.server("action=AddToContact&userId=" + userId + "&contactId=" + contactId));
	}

	private static ContactActivity openContacts(DashBoardActivity dash) {
		FavouritesTest.tap(dash, R.id.contact_Layout);
		return Ui.next(dash, ContactActivity.class);
	}

	private static ListView awaitRows(final ContactActivity screen, final int count) {
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		Ui.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	private static View row(ListView list, int position) {
		return FavouritesTest.row(list, position);
	}

	/** Taps a contact's check box. */
	private static void check(ListView list, int position) {
		row(list, position).findViewById(R.id.checkbox).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the share dialog (or the invite one) and answers it. */
	private static Dialog share(ContactActivity contacts, int control) {
		Ui.click(contacts, control);
		return ShadowDialog.getLatestDialog();
	}

	/** The texts of the row's shown TextViews, one a line. */
	private static String text(View view) {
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
}
