/*
 * Drives the home screen, DashBoardActivity. For the sample free user, it checks the ad settings
 * and banner kept in preferences, the prefetched favourites, and that every tile and a screen's
 * footer open the expected activity. Other tests cover the upgrade prompt for a private free user
 * at his item limit. They also check that home buttons and the widget's add dialog start the home
 * screen once with new-task and clear-top and then finish, and that an ad view appears when the
 * server ad setting is No. assertOpens returns the started intent so a test can start that screen
 * and go on from it.
 */
package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrelix.util.ToolBarView;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void freeUsersHomeShowsTheBannerPrefetchesFavouritesAndOpensEveryScreen() {
		DashBoardActivity home = Ui.logIn("5550001", "Alice#2026");
		// flag_favgot must turn true before the stored favourites response is read below.
		Ui.await(() -> Ui.prefs().getBoolean("flag_favgot", false));
		assertEquals("Yes", Ui.prefs().getString("adValue", ""));
		assertEquals("banner1.png", Ui.prefs().getString("imageString", ""));
		assertEquals("https://showcase.example/", Ui.prefs().getString("bannerURL", ""));
		final ImageView banner = (ImageView) ((LinearLayout) home.findViewById(R.id.ll_ads)).getChildAt(0);
		// The banner comes in off the main thread.
		Ui.await(() -> banner.getBackground() != null);
		assertTrue(Ui.prefs().getString("response_fav", "").contains("\"itemTitle\":\"Tweed jacket\""));

		assertOpens(home, R.id.addItem_Layout, AddItemActivity.class);
		assertOpens(home, R.id.search_Layout, SearchActivityNew.class);
		assertOpens(home, R.id.contact_Layout, ContactActivity.class);
		assertOpens(home, R.id.setting_Layout, SettingActivity.class);
		assertOpens(home, R.id.mylist_Layout, FavListActivity.class);

		// The footer of a screen opens the same screens.
		MyItemsActivity items = Ui.start(MyItemsActivity.class, assertOpens(home, R.id.myitems_Layout, MyItemsActivity.class));
		assertOpens(items, ToolBarView.ADD_ITEM, AddItemActivity.class);
		assertOpens(items, ToolBarView.SEARCH, SearchActivityNew.class);
		assertOpens(items, ToolBarView.MY_ITEMS, MyItemsActivity.class);
		assertOpens(items, ToolBarView.CONTACT, ContactActivity.class);
		assertOpens(items, ToolBarView.MY_LIST, FavListActivity.class);
	}

	@Test
	public void freePrivateUserAtHisItemLimitIsAskedToUpgrade() throws Exception {
		String phone = Ui.newPhone();
		// accountType 2 with an item limit of 1, plus the one item made below, puts the user at
		// his limit.
		String userId = Ui.newUser(phone, "Home#2026", "Home " + phone, "accountType", "2");
		Ui.server("action=update&table=user&json=" + URLEncoder.encode("[{\"itemlimit\":\"1\"}]", "UTF-8")
				+ "&where=userId=" + userId);
		Ui.newItem(userId, "Limit lamp " + phone);

		DashBoardActivity home = Ui.logIn(phone, "Home#2026");
		Ui.click(home, R.id.addItem_Layout);
		AlertDialog upgrade = Ui.dialog();
		assertEquals(home.getString(R.string.upgrd_msg), shadowOf(upgrade).getMessage().toString());
		// The positive button opens MainActivity and sets from_setting.
		upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.next(home, MainActivity.class);
		assertTrue(Ui.prefs().getBoolean("from_setting", false));

		// The footer's add cell asks the same.
		Ui.prefs().edit().putBoolean("from_setting", false).commit();
		MyItemsActivity items = Ui.start(MyItemsActivity.class);
		Ui.click(items, ToolBarView.ADD_ITEM);
		upgrade = Ui.dialog();
		assertEquals(home.getString(R.string.upgrd_msg), shadowOf(upgrade).getMessage().toString());
		upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.next(items, MainActivity.class);
		assertTrue(Ui.prefs().getBoolean("from_setting", false));
	}

	@Test
	public void homeButtonsAndTheWidgetsAddOpenTheHomeScreenOnce() throws Exception {
		String phone = Ui.newPhone();
		Ui.newUser(phone, "Home#2026", "Home " + phone);
		DashBoardActivity home = Ui.logIn(phone, "Home#2026");

		ContactActivity contacts = Ui.start(ContactActivity.class, assertOpens(home, R.id.contact_Layout, ContactActivity.class));
		Ui.click(contacts, R.id.homeBtn);
		assertGoesHomeOnce(contacts);
		SettingActivity settings = Ui.start(SettingActivity.class, assertOpens(home, R.id.setting_Layout, SettingActivity.class));
		Ui.click(settings, R.id.homeBtn);
		assertGoesHomeOnce(settings);

		// After adding item 3, the add dialog must also go home exactly once.
		AddFavDialog add = Ui.start(AddFavDialog.class,
				new Intent(RuntimeEnvironment.getApplication(), AddFavDialog.class).putExtra("itemId", "3"));
		Ui.yes();
		Ui.awaitToast(R.string.itemaddedlist);
		assertGoesHomeOnce(add);
	}

	@Test
	public void freeUserWithServerAdsOffHasTheAdViewAtHomeInContactsAndInSettings() throws Exception {
		String phone = Ui.newPhone();
		Ui.newUser(phone, "Home#2026", "Home " + phone);
		// The server's "serverad" setting, as the home screen keeps it once fetched.
		Ui.prefs().edit().putString("response_adMobString", "[{\"value\":\"No\"}]").commit();
		DashBoardActivity home = Ui.logIn(phone, "Home#2026");
		assertEquals("No", Ui.prefs().getString("adValue", ""));
		assertHasAdView(home);
		assertHasAdView(Ui.start(ContactActivity.class, assertOpens(home, R.id.contact_Layout, ContactActivity.class)));
		assertHasAdView(Ui.start(SettingActivity.class, assertOpens(home, R.id.setting_Layout, SettingActivity.class)));
	}

	/** The screen started the home screen once, on top of what is left of it, and closes. */
	private static void assertGoesHomeOnce(Activity screen) {
		Intent started = Ui.started(screen);
		assertEquals(DashBoardActivity.class.getName(), started.getComponent().getClassName());
		// Both flags must be set; other flags may be present too, hence the mask.
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
		assertEquals(flags, started.getFlags() & flags);
		// No second start may follow the one for the home screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(screen.isFinishing());
	}

	/** The screen's ad area holds the ad view. */
	private static void assertHasAdView(Activity screen) {
		assertNotNull(Ui.find(screen.findViewById(R.id.ll_ads), AdView.class));
	}

	private static Intent assertOpens(Activity screen, int tile, Class<? extends Activity> type) {
		Ui.click(screen, tile);
		// Only the next started activity is read, so a click that starts nothing fails on
		// assertNotNull.
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(type.getName(), started.getComponent().getClassName());
		return started;
	}
}
