/*
 * Shared helpers that let the tests act as a user. They start screens from intents, tap views,
 * pick from list dialogs, answer questions and wait. They also create users and items straight
 * through the backend's actions. Almost every action idles the main looper, and await polls a
 * condition while idling, because the app's threads deliver their results to the main thread
 * behind ProgressDialogs. A screen change is followed by taking the intent an activity started and
 * building the next activity from it. Phone numbers from newPhone keep the users of different
 * tests apart.
 */
package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** Drives the app's screens as a user does, against the backend replacement. */
final class Ui {

	/**
	 * Seeded from the clock, so separate runs seldom start from the same number. Each newPhone
	 * call takes the next value.
	 */
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

	/** The home screen's tiles. */
	private static final int[] TILES = { R.id.addItem_Layout, R.id.search_Layout, R.id.myitems_Layout, R.id.contact_Layout,
			R.id.setting_Layout, R.id.mylist_Layout };

	private Ui() {
	}

	/** A phone number no other test uses. */
	static String newPhone() {
		// Eight zero-padded digits after an 8: a counter of 12346 gives 800012346. Past 99999999
		// the format grows an extra digit.
		return "8" + String.format("%08d", PHONES.incrementAndGet());
	}

	static SharedPreferences prefs() {
		// The preferences file in which the tests find userId, name, adValue and the sign-up's
		// verification data.
		return prefs("My_Pref");
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() creates, starts and resumes the activity and makes it visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, while the app's threads do their work. */
	static void await(Callable<Boolean> condition) {
		// A 15-second limit. Each round idles the main looper, so posted callbacks and finished
		// background work get delivered, then sleeps 20 ms to let the app's threads run.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				// fail throws an AssertionError, which is an Error, so the catch below does not
				// wrap a timeout.
				if (System.currentTimeMillis() > end)
					fail("timed out");
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception thrown by the condition itself ends the wait as a test failure.
			throw new AssertionError(e);
		}
		// One more idle after the condition holds, so that work it triggered finishes before the
		// caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another screen and answers what it started. */
	static Intent started(final Activity from) {
		// A one-element array lets the lambda hand out the intent it fetched.
		// getNextStartedActivity takes the intent off the queue, so each started intent is
		// returned only once.
		final Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Waits for the activity to start another screen of the given type and starts it. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent started = started(from);
		// Fails if the screen started a different activity than expected. The new activity is
		// built from that same intent, extras included.
		assertEquals(type.getName(), started.getComponent().getClassName());
		return start(type, started);
	}

	/** Taps the view and follows the screen of the given type that it opens. */
	static <T extends Activity> T open(Activity from, int view, Class<T> type) {
		click(from, view);
		return next(from, type);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with the given text. */
	static void awaitToast(final int text) {
		final String expected = RuntimeEnvironment.getApplication().getString(text);
		// Only the latest toast is compared, so a toast with that text shown before the action
		// also satisfies the wait.
		await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	static AlertDialog dialog() {
		// Fails only when no AlertDialog has been shown at all; the latest one may already be
		// dismissed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		return dialog;
	}

	/** Whether a loading dialog (a ProgressDialog, which keeps the user waiting) is on screen. */
	static boolean loading() {
		// Any shown ProgressDialog that is still showing counts, not just the latest dialog.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog && dialog.isShowing())
				return true;
		return false;
	}

	/**
	 * Answers yes to the question on screen. The home screen's loading dialogs (ProgressDialog is
	 * an AlertDialog too) may come up later than the question, so the latest AlertDialog won't do.
	 */
	static void yes() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the newest dialog backward, skipping progress dialogs and dismissed ones.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) {
				((AlertDialog) shown.get(i)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				// Idles so the button's handler runs before this returns.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no question on screen");
	}

	/** The view showing the given text in the latest dialog. */
	static View dialogText(String text) {
		// Searches the whole window of the latest dialog, title and list included.
		View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertNotNull(text, found);
		return found;
	}

	/** The view, the given one or one under it, that shows that text; null if none does. */
	static View find(View view, String text) {
		return find(view, TextView.class, text);
	}

	/** The first view of that type, the given one or one under it; null if there is none. */
	static <T extends View> T find(View view, Class<T> type) {
		return find(view, type, null);
	}

	/**
	 * Depth-first, parent before children; the first match wins. The text is compared only when
	 * one is given, so the TextView cast runs only for text lookups, where the type is TextView.
	 */
	private static <T extends View> T find(View view, Class<T> type, String text) {
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString())))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	static String text(View view) {
		// Throws ClassCastException if the view is not a TextView.
		return ((TextView) view).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		// Asserting here gives a clear failure when the screen lacks the id.
		View view = activity.findViewById(id);
		assertNotNull(view);
		click(view);
	}

	static void click(View view) {
		view.performClick();
		// Idling after the tap runs what the click posted, such as showing a dialog or starting an
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen's menu (sort_tv: QuickAction shows it in a PopupWindow) and taps the entry with that text. */
	static void menu(Activity screen, int entry) {
		click(screen, R.id.sort_tv);
		// The menu is the latest popup window the application shows. Its entry is found by the
		// label taken from the screen's resources.
		View found = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
				screen.getString(entry));
		assertNotNull(screen.getString(entry), found);
		click(found);
	}

	/**
	 * Taps a picker (a field or its arrow) and, in the list dialog it shows, the entry; a list not
	 * yet known is fetched first, behind a loading dialog.
	 */
	static void pick(View picker, String entry) {
		// The dialog on screen before the tap, so that an older list dialog is not taken for the
		// new one.
		final Dialog before = ShadowDialog.getLatestDialog();
		click(picker);
		await(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Waits for a new AlertDialog that is showing and has a filled list, with no loading
			// dialog, because the list may be fetched first.
			return dialog != before && !loading() && dialog instanceof AlertDialog && dialog.isShowing()
					&& ((AlertDialog) dialog).getListView() != null && ((AlertDialog) dialog).getListView().getCount() > 0;
		});
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Entries are matched exactly against the adapter item's toString.
			if (entry.equals(list.getAdapter().getItem(i).toString())) {
				// A fresh row view from the adapter stands in for the clicked view, since the
				// dialog's rows need not be laid out.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				// Returns only after the dialog has closed, by which point the field has been
				// updated.
				await(() -> !dialog.isShowing());
				return;
			}
		}
		fail(entry + " is not offered");
	}

	static void pick(Activity screen, int picker, String entry) {
		pick(screen.findViewById(picker), entry);
	}

	/** Picks the entry for the field, which then shows it. */
	static void choose(Activity screen, int field, String entry) {
		pick(screen, field, entry);
		// Fails unless the field now shows exactly the picked entry.
		assertEquals(entry, text(screen, field));
	}

	/** Waits for the list the screen puts into the container to hold that many rows. */
	static ListView awaitList(final Activity screen, final int container, final int count) {
		final ListView[] list = new ListView[1];
		await(() -> {
			ViewGroup group = (ViewGroup) screen.findViewById(container);
			// The list is the container's first child. Checking this on every round covers a
			// container that is emptied and refilled.
			list[0] = group.getChildCount() == 0 ? null : (ListView) group.getChildAt(0);
			// The count must match exactly: a list that is still growing, or already longer, keeps
			// waiting until the time limit.
			return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == count;
		});
		return list[0];
	}

	/**
	 * The row as the list shows it, all rows on screen. Showing the last row may start the next
	 * page's fetch; like a user, this waits till its loading dialog has gone.
	 */
	static View row(ListView list, int position) {
		// Laying out at 480 by 4000 pixels makes all rows children. The second layout, after the
		// wait, picks up rows that a next page added.
		layOut(list);
		await(() -> !loading());
		layOut(list);
		// Children are indexed from the first visible position, so the position is shifted by it.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void layOut(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
	}

	/** Taps the row's check box. */
	static void check(ListView list, int position) {
		click(row(list, position).findViewById(R.id.checkbox));
	}

	static GoogleMap map(FragmentActivity screen) {
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	// ---- photos ----

	/** A picture of one colour, compressed as a file of that format holds it. */
	static byte[] image(int width, int height, int colour, Bitmap.CompressFormat format) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is written at quality 100 and JPEG at 90; PNG compression is lossless regardless.
		bitmap.compress(format, format == Bitmap.CompressFormat.PNG ? 100 : 90, out);
		return out.toByteArray();
	}

	static void writeImage(File file, int width, int height, int colour, Bitmap.CompressFormat format) throws Exception {
		// Creates the folders before writing, since the file may sit in a folder that does not
		// exist yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(image(width, height, colour, format));
		out.close();
	}

	/** Taps the first photo of the screen's gallery, which offers the photo dialog. */
	static void tapPhoto(Activity screen) {
		// The gallery's first child is a group, and that group's first child is the photo view.
		click(((ViewGroup) ((ViewGroup) screen.findViewById(R.id.gallaryLayout)).getChildAt(0)).getChildAt(0));
	}

	/** In the photo dialog, takes a photo: the camera writes a picture of that size where the screen asked. */
	static void takePhoto(Activity screen, int width, int height) throws Exception {
		// The photo dialog's entries are found by their texts in the latest dialog.
		click(dialogText(screen.getString(R.string.takephoto)));
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The screen chose the output file through EXTRA_OUTPUT, and the JPEG picture is written
		// there.
		writeImage(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), width, height,
				Color.rgb(40, 120, 200), Bitmap.CompressFormat.JPEG);
		// RESULT_OK arrives with an empty intent, because the picture is already in the file the
		// screen named.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** In the photo dialog, picks the picture from the gallery and keeps it in the image editor. */
	static void pickPhoto(Activity screen, File picture) {
		click(dialogText(screen.getString(R.string.selphoto)));
		ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
		// The gallery answers with the picture's file Uri as its data.
		shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		shadowOf(Looper.getMainLooper()).idle();
		keepEdited(screen);
	}

	/** Taps done in the image editor the screen opened, and hands its result back as the system does. */
	static void keepEdited(Activity screen) {
		ShadowActivity.IntentForResult editing = shadowOf(screen).getNextStartedActivityForResult();
		// The editor is built from the same intent the screen started for a result.
		ImageEditor editor = start(ImageEditor.class, editing.intent);
		click(editor, R.id.doneBtn);
		// The editor's result code and intent go back to the screen as if the system had delivered
		// them.
		shadowOf(screen).receiveResult(editing.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// Clears the started-activity queue, so a later started() does not pick up an intent left
		// from before.
		shadowOf(screen).clearNextStartedActivities();
	}

	// ---- the home screen and the screens it opens ----

	/**
	 * Logs in from the launcher and answers the home screen once its tiles answer: it sets their
	 * listeners only after its loads (a Free user's banner, then his favourites) are done.
	 */
	static DashBoardActivity logIn(String phone, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.phoneEditText, phone);
		type(login, R.id.passEditText, password);
		click(login, R.id.loginBtn);
		final DashBoardActivity home = next(login, DashBoardActivity.class);
		await(() -> {
			for (int tile : TILES)
				if (!home.findViewById(tile).hasOnClickListeners())
					return false;
			// The tiles' listeners come last, yet a loading dialog can still be showing.
			// progressDialog is the home screen's own field.
			return home.progressDialog == null || !home.progressDialog.isShowing();
		});
		return home;
	}

	/**
	 * Taps the My items tile; a Free trader with private items but fewer than 3 public ones is asked
	 * about the terms first, and goes on with No.
	 */
	static MyItemsActivity openMyItems(DashBoardActivity home) {
		click(home, R.id.myitems_Layout);
		// peek leaves any started intent for next() below. If nothing was started, a question came
		// up instead.
		if (shadowOf(home).peekNextStartedActivity() == null)
			dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		return next(home, MyItemsActivity.class);
	}

	/** In My items, taps send and a month's period (the second entry): the contacts screen opens. */
	static ContactActivity send(MyItemsActivity items) {
		click(items, R.id.sendImageView);
		// The periods list is the only ListView in the dialog's window.
		ListView periods = find(dialog().getWindow().getDecorView(), ListView.class);
		// Index 1 is the second entry. row() lays the list out so that the row view exists.
		periods.performItemClick(row(periods, 1), 1, 1);
		return next(items, ContactActivity.class);
	}

	/** Opens the search screen from the home screen's Search tile, once it shows its results. */
	static SearchActivityNew openSearch(DashBoardActivity home) {
		SearchActivityNew search = open(home, R.id.search_Layout, SearchActivityNew.class);
		// Waits for the first results, so the caller can read the grid at once.
		awaitGrid(search);
		return search;
	}

	/** Types the keyword and presses the keyboard's Search key. */
	static void search(SearchActivityNew search, String keyword) {
		// Typing and then sending IME_ACTION_SEARCH to the field acts as the keyboard's Search key
		// would.
		type(search, R.id.edittext, keyword);
		((TextView) search.findViewById(R.id.edittext)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		awaitGrid(search);
	}

	/** Waits until no request runs and the grid is laid out. */
	static void awaitGrid(final SearchActivityNew search) {
		// isLayoutRequested being false means the cells exist and can be read.
		await(() -> !loading() && grid(search) != null && !grid(search).isLayoutRequested());
	}

	static GridView grid(Activity activity) {
		ViewGroup holder = (ViewGroup) activity.findViewById(R.id.listviewLayout);
		// The grid is the holder's first child. It is null while the holder is empty, which
		// awaitGrid waits through.
		return holder.getChildCount() == 0 ? null : (GridView) holder.getChildAt(0);
	}

	/** The titles of the grid's cells on screen, in order. */
	static List<String> titles(Activity activity) {
		return texts(grid(activity), R.id.txtItem);
	}

	/** The grid's cell on screen that shows the title. */
	static View cell(Activity activity, String title) {
		GridView grid = grid(activity);
		// Only cells that are children of the grid are searched, so a title that is off screen is
		// not found.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View child = grid.getChildAt(i);
			if (child.findViewById(R.id.txtItem) != null && title.equals(text(child.findViewById(R.id.txtItem))))
				return child;
		}
		// The failure message lists the titles that are on screen.
		throw new AssertionError("no cell " + title + " in " + titles(activity));
	}

	static List<String> texts(View root, int id) {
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

	/** Waits for a list of items (MyListActivity's) to show its rows. */
	static ListView awaitRows(final Activity list) {
		// Waits for the loading dialog to close and for the list to sit in listLayout. A reload
		// may replace that child, so callers fetch the list again after a reload.
		await(() -> !loading() && ((ViewGroup) list.findViewById(R.id.listLayout)).getChildCount() > 0);
		return (ListView) ((ViewGroup) list.findViewById(R.id.listLayout)).getChildAt(0);
	}

	// ---- data of our own, through the backend's actions ----

	/** A GET as the app sends one; answers the body (null when the request fails). */
	static String get(String url) {
		return Connection.ConnectionResponse(url);
	}

	/** A backend action: the query goes after json.php?. */
	static String server(String query) {
		// Nothing is escaped here, so callers pass queries that are already url-encoded.
		return get(RuntimeEnvironment.getApplication().getString(R.string.server_url) + query);
	}

	/**
	 * Signs a new user up and verifies him through the backend, as the sign-up screens do; more
	 * fields (an account type, say) go in key, value pairs. Answers his userId.
	 */
	static String newUser(String phone, String password, String name, String... fields) throws Exception {
		// The fields are applied after the defaults, so a pair may override phone, name or e-mail
		// too. The default e-mail uses the phone number to stay unique.
		JSONObject user = with(new JSONObject().put("phone", phone).put("password", password).put("name", name)
				.put("email", phone + "@example.com"), fields);
		// The user goes as a one-element JSON array, url-encoded. The reply carries the code that
		// the verifyaccount action expects.
		JSONObject reply = new JSONObject(server("action=insertuser&table=user&json="
				+ URLEncoder.encode("[" + user + "]", "UTF-8")));
		server("action=verifyaccount&phone=" + phone + "&verificationcode=" + reply.getString("verificationCode"));
		return reply.getString("userid");
	}

	/** The user with this phone number, from the backend's generic select. */
	static JSONObject user(String phone) throws Exception {
		// The url-encoded where clause adds a condition on the phone number. getJSONObject(0)
		// throws JSONException when no user has that phone.
		return new JSONArray(server("action=select&table=user&where=%20and%20phone=%27" + phone + "%27")).getJSONObject(0);
	}

	/**
	 * An item of the user's, put in as AddItemActivity sends one: private, 10 - 50 USD, Antiques of
	 * Europe in Japan, unless the fields (key, value pairs) say otherwise. Answers its itemId.
	 */
	static String newItem(String userId, String title, String... fields) throws Exception {
		JSONObject item = with(new JSONObject().put("userId", userId).put("itemTitle", title).put("pricerangeId", "2")
				.put("originId", "3").put("categoryId", "1").put("countryId", "1").put("listItem", "1"), fields);
		// The reply is an array whose first object holds the new itemId.
		return new JSONArray(server("action=itemInsert&table=item&json=" + URLEncoder.encode("[" + item + "]", "UTF-8")))
				.getJSONObject(0).getString("itemId");
	}

	/**
	 * A public item of the user's as the search looks for it: Books of Europe at 2 Shibuya, Tokyo, of
	 * that price range and date. Answers its itemId.
	 */
	static String newPublicItem(String userId, String title, String priceRangeId, String date) throws Exception {
		// These pairs override newItem's defaults for price range, category, list flag, date,
		// address and coordinates.
		return newItem(userId, title, "pricerangeId", priceRangeId, "categoryId", "2", "listItem", "2", "dateAdded", date,
				"address", "2 Shibuya, Tokyo", "latitude", "35.6580", "longitude", "139.7016");
	}

	private static JSONObject with(JSONObject object, String... fields) throws Exception {
		// Pairs are a key followed by its value. An odd count throws
		// ArrayIndexOutOfBoundsException, and a key given twice keeps its last value.
		for (int i = 0; i < fields.length; i += 2)
			object.put(fields[i], fields[i + 1]);
		return object;
	}

	/** Uploads a photo of the item as the app's screens do (multipart action=image); answers its file name. */
	static String addPhoto(String itemId, byte[] image, String name) throws Exception {
		// A BROWSER_COMPATIBLE multipart request. The image part carries the name as its file
		// name, and imagePath is set to item.
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		entity.addPart("action", new StringBody("image"));
		entity.addPart("itemId", new StringBody(itemId));
		entity.addPart("imageField", new ByteArrayBody(image, name));
		entity.addPart("imagePath", new StringBody("item"));
		HttpPost post = new HttpPost(RuntimeEnvironment.getApplication().getString(R.string.server_url));
		post.setEntity(entity);
		// Returns the fileName field of the JSON reply.
		return new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity())).getString("fileName");
	}

	/** The screen was left for another app (the camera's, say) and is back: it pauses, stops, restarts and resumes. */
	static void comeBack(Activity screen) {
		// Calls the lifecycle methods in the order the system uses for a screen that returns to
		// the foreground.
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(screen);
		instrumentation.callActivityOnStop(screen);
		instrumentation.callActivityOnRestart(screen);
		instrumentation.callActivityOnStart(screen);
		instrumentation.callActivityOnResume(screen);
		// Idles so that work posted by onResume runs before the caller checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The listeners registered for location updates. */
	static List<LocationListener> locationListeners() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.getLocationUpdateListeners();
	}
}
