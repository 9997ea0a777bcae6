/*
 * Robolectric tests that drive the two widget providers the way a launcher would, through the
 * shadow AppWidgetManager. Each test creates items and users on the server through the Ui helpers.
 * It places widgets, fills in the settings screen that placing opened, and taps OK. Then it waits
 * while the main looper runs until the widget's rendered views show the expected titles and
 * one-colour photos. freshProcess resets the providers' static state before each test, and
 * removeWidgets deletes every widget the test placed afterwards. The widgets' timer is advanced by
 * real waiting in pastTheTimersFirstStep, not by a fake clock.
 */
package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The home-screen widgets, placed and tapped as the launcher does through the shadow AppWidgetManager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

	/**
	 * Every user these tests create shares this password, so logInWithFavourites can log in with
	 * it straight after creating the user.
	 */
	private static final String PASSWORD = "Fav#20261";
	/**
	 * assertShows compares one pixel with these exact ints, which holds because the photos are
	 * encoded as PNG, a lossless format.
	 */
	private static final int RED = Color.rgb(200, 40, 40), GREEN = Color.rgb(40, 160, 60), BLUE = Color.rgb(40, 80, 200);
	/**
	 * Maps each itemId to its generated title. It is never cleared, and its size also sets each
	 * new item's dateAdded, so it only grows while the tests run.
	 */
	private static final Map<String, String> TITLES = new HashMap<String, String>();

	/**
	 * Records which provider owns each widget id, so removeWidgets can address the deletion to the
	 * right provider. The LinkedHashMap keeps placement order.
	 */
	private final Map<Integer, Class<? extends AppWidgetProvider>> placed = new LinkedHashMap<Integer, Class<? extends AppWidgetProvider>>();

	/**
	 * getFields returns public fields only, so only the providers' public static lists and int
	 * counters are reset here.
	 */
	@Before
	public void freshProcess() throws Exception {
		// The providers keep their rows in static lists, which live as long as the app's process.
		for (Class<?> provider : new Class<?>[] { MyWidgetProviderSimple.class, MyWidgetProviderSimple_small.class }) {
			for (Field f : provider.getFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == ArrayList.class)
					((ArrayList<?>) f.get(null)).clear();
				else if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class)
					f.setInt(null, 0);
			}
		}
		// A launcher shows each update's views whole, as updateAppWidget hands them over.
		shadowOf(manager()).setAlwaysRecreateViewsDuringUpdate(true);
		// The system hands a broadcast that names its provider to that provider alone; Robolectric
		// also hands it to every receiver whose filter takes its action. Keep each provider to the
		// broadcasts that name it, as all of the app's widget broadcasts do.
		for (BroadcastReceiver provider : shadowOf(app()).getReceiversForIntent(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE))) {
			// Unregisters each receiver that matches the update action and re-registers it with an
			// empty filter, which matches no action at all.
			app().unregisterReceiver(provider);
			app().registerReceiver(provider, new IntentFilter());
		}
	}

	/**
	 * Uses the same deletion path as remove, so no widget of one test outlives it.
	 */
	@After
	public void removeWidgets() {
		for (Map.Entry<Integer, Class<? extends AppWidgetProvider>> widget : placed.entrySet())
			remove(widget.getKey(), widget.getValue());
	}

	/**
	 * France, Clothing and Europe are stored as codes 6, 3 and 3, and these match the jumper's
	 * country, category and origin. That is why the jumper reaches row 2 of both widgets. This
	 * test picks through the DD text views, not the ones choose uses.
	 */
	@Test
	public void okSavesTheChosenSettingsAndUpdatesBothWidgets() throws Exception {
		final String jumper = newItem(newOwner(), "Jumper", "3", "3", "6", RED);
		final int large = place(MyWidgetProviderSimple.class, R.layout.widgetsimple_layout);
		final int small = place(MyWidgetProviderSimple_small.class, R.layout.widgetsimple_layout_small);
		WidgetSettingActivity settings = settingsOpened();
		Ui.pick(settings, R.id.countryDDTextView, "France");
		Ui.pick(settings, R.id.cateDDTextView, "Clothing");
		Ui.pick(settings, R.id.originDDTextView, "Europe");
		Ui.pick(settings, R.id.timeDDTextView, "5");
		Ui.click(settings, R.id.okBtn);

		assertTrue(settings.isFinishing());
		assertTrue(Ui.prefs().getBoolean("flag_setWidgetSetting", false));
		assertEquals("6", Ui.prefs().getString("countryCodeString", ""));
		assertEquals("3", Ui.prefs().getString("catCodeString", ""));
		assertEquals("3", Ui.prefs().getString("originCodeString", ""));
		assertEquals("5", Ui.prefs().getString("refreshTimeString", ""));
		// The title reaches both widgets only after the providers have loaded rows, so the test
		// waits rather than asserting at once.
		Ui.await(() -> title(jumper).equals(title(large, R.id.tv_item2)) && title(jumper).equals(title(small, R.id.tv_item2)));
	}

	/**
	 * Only a country is picked and the minutes are left empty, so OK is refused: a toast shows,
	 * the screen stays open and the flag stays unset.
	 */
	@Test
	public void okWithoutMinutesSaysTheyAreRequired() {
		place(MyWidgetProviderSimple.class, R.layout.widgetsimple_layout);
		WidgetSettingActivity settings = settingsOpened();
		Ui.pick(settings, R.id.countryTextView, "Japan");
		Ui.click(settings, R.id.okBtn);

		assertEquals(settings.getString(R.string.required_validation), Ui.toast());
		assertFalse(settings.isFinishing());
		assertFalse(Ui.prefs().getBoolean("flag_setWidgetSetting", false));
	}

	@Test
	public void largeWidgetShowsItsThreeRowsAndStepsThem() throws Exception {
		showsItsThreeRowsAndStepsThem(MyWidgetProviderSimple.class, R.layout.widgetsimple_layout);
	}

	/**
	 * The kite has origin 3, category 6 and country 6. Row 1 ends up empty, and row 2 holds only
	 * the kite.
	 */
	@Test
	public void largeWidgetLeavesARowWithNoItemsEmptyAndShowsTheOthers() throws Exception {
		final String kite = newItem(newOwner(), "Kite", "3", "6", "6", RED);
		logInWithFavourites(kite);
		final int widget = place(MyWidgetProviderSimple.class, R.layout.widgetsimple_layout);
		// No toy is of United States origin; the kite is the French row's only one.
		choose(settingsOpened(), "France", "Toys", "United States");
		Ui.await(() -> title(kite).equals(title(widget, R.id.tv_item2)));
		// The timer's first step, 2 s on, finds one item or none in each row.
		pastTheTimersFirstStep();
		// In a row holding a single item, stepping on wraps back to the same item, so the kite
		// stays.
		tap(widget, R.id.iv_bottom2);
		assertEquals(title(kite), title(widget, R.id.tv_item2));
		// Row 3 fills only after the tap's work has finished, so the test waits for it instead of
		// asserting at once.
		tap(widget, R.id.iv_bottom3);
		Ui.await(() -> title(kite).equals(title(widget, R.id.tv_item3)));
		assertEquals("", title(widget, R.id.tv_item1));
		assertEquals(title(kite), title(widget, R.id.tv_item2));
	}

	@Test
	public void smallWidgetShowsItsThreeRowsAndStepsThem() throws Exception {
		showsItsThreeRowsAndStepsThem(MyWidgetProviderSimple_small.class, R.layout.widgetsimple_layout_small);
	}

	/**
	 * The user is logged in but has no favourites. Tapping row 3 still gives the login toast, and
	 * row 3 stays empty.
	 */
	@Test
	public void smallWidgetAsksToLogInWhenTheFavouritesRowHasNoItems() throws Exception {
		final String[] items = threeItems();
		logInWithFavourites();
		final int widget = place(MyWidgetProviderSimple_small.class, R.layout.widgetsimple_layout_small);
		choose(settingsOpened(), "United Kingdom", null, "Europe");
		Ui.await(() -> title(items[0]).equals(title(widget, R.id.tv_item1)));
		tap(widget, R.id.iv_bottom3);
		Ui.await(() -> "Plese login for get favorite items!".equals(Ui.toast()));
		assertEquals("", title(widget, R.id.tv_item3));
	}

	/**
	 * Each widget gets the favourite in its own row 3 once the timer's first step has run.
	 */
	@Test
	public void bothWidgetsPlacedTogetherShowTheFavouritesRow() throws Exception {
		final String[] items = threeItems();
		logInWithFavourites(items[0]);
		final int large = place(MyWidgetProviderSimple.class, R.layout.widgetsimple_layout);
		final int small = place(MyWidgetProviderSimple_small.class, R.layout.widgetsimple_layout_small);
		choose(settingsOpened(), "United Kingdom", null, "Europe");
		Ui.await(() -> title(items[1]).equals(title(large, R.id.tv_item2)) && title(items[1]).equals(title(small, R.id.tv_item2)));
		// The favourites load at the timer's first step, 2 s on, for each widget.
		pastTheTimersFirstStep();
		Ui.await(() -> title(items[0]).equals(title(large, R.id.tv_item3)) && title(items[0]).equals(title(small, R.id.tv_item3)));
	}

	/**
	 * Row 1 holds items 0, 1 and 2, and row 2 holds items 1 and 2. After the timer step, row 1
	 * shows item 1 and row 2 shows item 2. top1 brings row 1 back to item 0, and bottom1 moves it
	 * on to item 1.
	 */
	@Test
	public void tappingARowsImageOffersItsItemAndRemovingTheWidgetStopsItsUpdates() throws Exception {
		final String[] items = threeItems();
		final int widget = place(MyWidgetProviderSimple.class, R.layout.widgetsimple_layout);
		choose(settingsOpened(), "United Kingdom", null, "Europe");
		Ui.await(() -> title(items[1]).equals(title(widget, R.id.tv_item2)));
		// Past the timer's first step, 2 s after the rows loaded, which moves rows 1 and 2 on.
		pastTheTimersFirstStep();
		tap(widget, R.id.iv_top1);
		assertEquals(title(items[0]), title(widget, R.id.tv_item1));
		// offered taps the image itself and takes the started activity off the queue, so each call
		// reads its own tap.
		assertEquals(items[0], offered(widget, R.id.iv_item1));
		assertEquals(items[2], offered(widget, R.id.iv_item2));
		tap(widget, R.id.iv_bottom1);
		assertEquals(items[1], offered(widget, R.id.iv_item1));

		// Once the widget is deleted, tapping bottom1 no longer moves row 1 on. The last rendered
		// views still show item 1.
		remove(widget, MyWidgetProviderSimple.class);
		tap(widget, R.id.iv_bottom1);
		assertEquals(title(items[1]), title(widget, R.id.tv_item1));
	}

	@Test
	public void largeWidgetLoadsAllRowsInANewProcessWithTheFavouritesDue() throws Exception {
		loadsAllRowsInANewProcessWithTheFavouritesDue(MyWidgetProviderSimple.class, R.layout.widgetsimple_layout);
	}

	@Test
	public void smallWidgetLoadsAllRowsInANewProcessWithTheFavouritesDue() throws Exception {
		loadsAllRowsInANewProcessWithTheFavouritesDue(MyWidgetProviderSimple_small.class, R.layout.widgetsimple_layout_small);
	}

	/**
	 * Creation order is vase, clock, lamp, so the lamp is oldest and leads. Only the clock's title
	 * is asserted, because its photo bytes decode to no image.
	 */
	@Test
	public void bothWidgetsShowAnItemWhosePhotoIsNoImageAndTheItemsAfterIt() throws Exception {
		String owner = newOwner();
		final String vase = newItem(owner, "Vase", "3", "1", "3", BLUE);
		final String clock = newItem(owner, "Clock", "3", "1", "3", "not a picture".getBytes("UTF-8"));
		final String lamp = newItem(owner, "Lamp", "3", "1", "6", RED);
		final int large = place(MyWidgetProviderSimple.class, R.layout.widgetsimple_layout);
		final int small = place(MyWidgetProviderSimple_small.class, R.layout.widgetsimple_layout_small);
		choose(settingsOpened(), "United Kingdom", null, "Europe");
		Ui.await(() -> title(clock).equals(title(large, R.id.tv_item2)) && title(clock).equals(title(small, R.id.tv_item2)));
		// Row 1 holds the lamp, the clock and the vase, row 2 the clock and the vase; the timer's
		// first step moves both rows on by one.
		pastTheTimersFirstStep();
		// The small widget still shows the clock after the large one has been stepped to the lamp,
		// so each widget keeps its own position in a row.
		for (int widget : new int[] { large, small }) {
			assertEquals(title(clock), title(widget, R.id.tv_item1));
			assertShows(widget, R.id.tv_item2, R.id.iv_item2, vase, BLUE);
			tap(widget, R.id.iv_bottom1);
			assertShows(widget, R.id.tv_item1, R.id.iv_item1, vase, BLUE);
			tap(widget, R.id.iv_top1);
			tap(widget, R.id.iv_top1);
			assertShows(widget, R.id.tv_item1, R.id.iv_item1, lamp, RED);
		}
	}

	/**
	 * The system's update of a placed widget in a new process, whose rows' lists start empty, where
	 * the last process left the favourites due (flag_fav) besides the chosen settings.
	 */
	private void loadsAllRowsInANewProcessWithTheFavouritesDue(Class<? extends AppWidgetProvider> provider, int layout)
			throws Exception {
		final String[] items = threeItems();
		logInWithFavourites(items[0]);
		final int widget = place(provider, layout);
		// Writes the preferences the settings screen would leave behind. An empty category code
		// means no category was chosen. flag_fav set to true makes the favourites load on this
		// update.
		Ui.prefs().edit().putBoolean("flag_setWidgetSetting", true).putString("countryCodeString", "3")
				.putString("originCodeString", "3").putString("catCodeString", "").putString("refreshTimeString", "5")
				.putBoolean("flag_fav", true).commit();
		// An explicit broadcast to the provider, naming only this widget, as the system sends it.
		app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app(), provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widget }));
		// Rows 1 and 3 fill from this single update, without waiting for the timer.
		Ui.await(() -> title(items[0]).equals(title(widget, R.id.tv_item1)) && title(items[0]).equals(title(widget, R.id.tv_item3)));
		assertShows(widget, R.id.tv_item2, R.id.iv_item2, items[1], GREEN);
		assertShows(widget, R.id.tv_item3, R.id.iv_item3, items[0], RED);
	}

	/**
	 * Both widget sizes alike: a logged-in user places the widget and chooses a country and an origin.
	 * Row 1 then holds items 0, 1 and 2 of threeItems, row 2 items 1 and 2, row 3 his favourite, item 0.
	 */
	private void showsItsThreeRowsAndStepsThem(Class<? extends AppWidgetProvider> provider, int layout) throws Exception {
		final String[] items = threeItems();
		logInWithFavourites(items[0]);
		final int widget = place(provider, layout);
		choose(settingsOpened(), "United Kingdom", null, "Europe");
		// Before the timer steps, row 1 shows item 0 and row 2 shows item 1.
		Ui.await(() -> title(items[0]).equals(title(widget, R.id.tv_item1)));
		assertShows(widget, R.id.tv_item1, R.id.iv_item1, items[0], RED);
		assertShows(widget, R.id.tv_item2, R.id.iv_item2, items[1], GREEN);

		// The timer's first step comes 2 s on: it moves rows 1 and 2 on, and the favourites load.
		pastTheTimersFirstStep();
		// After the timer step, row 1 is at item 1 and row 2 at item 2. top1 steps row 1 back to
		// item 0.
		tap(widget, R.id.iv_top1);
		Ui.await(() -> title(items[0]).equals(title(widget, R.id.tv_item3)));
		assertShows(widget, R.id.tv_item3, R.id.iv_item3, items[0], RED);
		assertShows(widget, R.id.tv_item1, R.id.iv_item1, items[0], RED);
		assertShows(widget, R.id.tv_item2, R.id.iv_item2, items[2], BLUE);
		// Two steps forward take row 1 from item 0 through item 1 to item 2.
		tap(widget, R.id.iv_bottom1);
		tap(widget, R.id.iv_bottom1);
		assertShows(widget, R.id.tv_item1, R.id.iv_item1, items[2], BLUE);
		// Stepping back from item 2, in a row of items 1 and 2, gives item 1.
		tap(widget, R.id.iv_top2);
		assertShows(widget, R.id.tv_item2, R.id.iv_item2, items[1], GREEN);
	}

	/** Lets 3 s pass while the main looper runs, as on the home screen; the timer steps first 2 s on. */
	private static void pastTheTimersFirstStep() {
		// Waits on the wall clock because the timer runs on real time. The 3 s wait leaves 1 s of
		// margin over the 2 s first step.
		final long end = System.currentTimeMillis() + 3000;
		Ui.await(() -> System.currentTimeMillis() > end);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static AppWidgetManager manager() {
		return AppWidgetManager.getInstance(app());
	}

	/** Places a widget as the launcher does. */
	private int place(Class<? extends AppWidgetProvider> provider, int layout) {
		// The shadow creates the widget and starts its provider's update. In these tests, the
		// first placement also opens the settings screen.
		int widget = shadowOf(manager()).createWidget(provider, layout);
		placed.put(widget, provider);
		return widget;
	}

	/** Removes a widget as the launcher does: the system tells its provider. */
	private static void remove(int widget, Class<? extends AppWidgetProvider> provider) {
		app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app(), provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
		// Runs the main looper until it is idle, so the provider has handled the deletion before
		// this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The settings screen that placing the first widget opened. */
	private static WidgetSettingActivity settingsOpened() {
		// Takes the earliest started activity off the queue and checks that it is the settings
		// screen before starting it.
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(WidgetSettingActivity.class.getName(), started.getComponent().getClassName());
		return Ui.start(WidgetSettingActivity.class, started);
	}

	/** Picks each named choice (none for null), 5 minutes, and taps OK. */
	private static void choose(WidgetSettingActivity settings, String country, String category, String origin) {
		// A null choice skips the pick, so that setting keeps whatever the screen shows by
		// default.
		if (country != null)
			Ui.pick(settings, R.id.countryTextView, country);
		if (category != null)
			Ui.pick(settings, R.id.cateTextView, category);
		if (origin != null)
			Ui.pick(settings, R.id.originTextView, origin);
		// Minutes are always picked, because OK without them is refused.
		Ui.pick(settings, R.id.timeTextView, "5");
		Ui.click(settings, R.id.okBtn);
	}

	private static View shown(int widget) {
		return shadowOf(manager()).getViewFor(widget);
	}

	private static String title(int widget, int view) {
		// Reads the views the shadow rendered for the widget. These are the latest update's, since
		// views are recreated on every update.
		return ((TextView) shown(widget).findViewById(view)).getText().toString();
	}

	/** Taps a view of the widget, which fires the PendingIntent its provider bound to it. */
	private static void tap(int widget, int view) {
		shown(widget).findViewById(view).performClick();
		// Idling runs the provider's handling of the tap before the caller asserts on the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row's image and answers the item id that the screen it opens is given. */
	private static String offered(int widget, int view) {
		tap(widget, view);
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(AddFavDialog.class.getName(), started.getComponent().getClassName());
		// The row's item reaches the started screen as the string extra "itemId".
		return started.getStringExtra("itemId");
	}

	/** The row shows the item's title and its photo (of one colour) as images/item/ serves it. */
	private static void assertShows(int widget, int titleView, int imageView, String itemId, int colour) {
		assertEquals(title(itemId), title(widget, titleView));
		// The photo is one colour throughout, so any point inside the shown bitmap should carry
		// that colour.
		Bitmap shown = ((BitmapDrawable) ((ImageView) shown(widget).findViewById(imageView)).getDrawable()).getBitmap();
		assertEquals(colour, shown.getPixel(55, 50));
	}

	private static String title(String itemId) {
		return TITLES.get(itemId);
	}

	/**
	 * Three public items of a new owner's, all of Europe's origin: the first in France, the others in
	 * the United Kingdom. They lead their rows in this order. Answers their ids.
	 */
	private static String[] threeItems() throws Exception {
		String owner = newOwner();
		// Each new item gets an earlier dateAdded, so the lamp, made last, leads. The ids are
		// returned in leading order: lamp, clock, vase.
		String vase = newItem(owner, "Vase", "3", "1", "3", BLUE);
		String clock = newItem(owner, "Clock", "3", "1", "3", GREEN);
		return new String[] { newItem(owner, "Lamp", "3", "1", "6", RED), clock, vase };
	}

	private static String newOwner() throws Exception {
		return Ui.newUser(Ui.newPhone(), PASSWORD, "Widget Owner");
	}

	/**
	 * A public item put in as AddItemActivity sends one, with a photo of one colour, and older than
	 * every item put in before, so that it leads the widget's rows (oldest first); answers its itemId.
	 */
	private static String newItem(String owner, String name, String origin, String category, String country, int colour)
			throws Exception {
		return newItem(owner, name, origin, category, country, Ui.image(160, 120, colour, Bitmap.CompressFormat.PNG));
	}

	/** As above, with a photo of these bytes. */
	private static String newItem(String owner, String name, String origin, String category, String country, byte[] photo)
			throws Exception {
		// The fresh phone suffix tells apart items made with the same name.
		String title = name + " " + Ui.newPhone();
		// With n titles already recorded, the item is dated 1980 - n. For example, the first item
		// gets 1980-01-01, and the third gets 1978-01-01 with n = 2, so each item is older than
		// all earlier ones.
		String itemId = Ui.newItem(owner, title, "originId", origin, "categoryId", category, "countryId", country,
				"listItem", "2", "dateAdded", (1980 - TITLES.size()) + "-01-01 00:00:00");
		// The photo is stored after the item, under the itemId the server returned.
		Ui.addPhoto(itemId, photo, "photo.png");
		TITLES.put(itemId, title);
		return itemId;
	}

	/** Logs in, from the launcher, a new user who keeps these items as favourites. */
	private static void logInWithFavourites(String... items) throws Exception {
		String phone = Ui.newPhone();
		String userId = Ui.newUser(phone, PASSWORD, "Widget Watcher");
		for (String item : items)
			assertEquals("\"true\"", Ui.server("action=AddFavouriteItem&userId=" + userId + "&favitemId=" + item));
		// Logs in only after the favourites are saved, so the widget's favourites row can load
		// them.
		Ui.logIn(phone, PASSWORD);
	}
}
