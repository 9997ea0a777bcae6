/*
 * Runs a home-screen widget with three slots, each showing one item's image and title: results of
 * an origin search, results of a country search, and the user's favourites. A fetch runs getData
 * on a new thread, which takes the JSON text from a cached SharedPreferences entry or the web API
 * and posts message 1 to handler. The handler starts setData on another thread, which parses the
 * items, downloads their images, appends them to static parallel lists and calls onUpdate to
 * redraw. The origin step must finish before the country step starts, because both use the request
 * and response fields; the country step then starts a Timer that walks each slot back and forth,
 * while top and bottom button taps arrive in onReceive and move the same static indexes.
 */
package com.garrelix.mappinparty;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.garrelix.mappinparty.parser.DataParserNew;
import com.garrelix.mappinparty.parser.JSONHandler;
import com.garrelix.util.ImageDownloadWidget;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static fields are shared by every provider object in the process; instance fields such as
 * request, response, the flags and the timer belong only to the object that set them.
 */
public class MyWidgetProviderSimple_small extends AppWidgetProvider {

	/**
	 * Parallel lists per slot: the image at an index goes with the title in items, countryStrings
	 * or favList and the id in the matching _ItemId list at the same index. None of them is
	 * cleared in this class, so a later step appends after earlier entries.
	 */
	public static ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public static ArrayList<Bitmap> countryBitmaps = new ArrayList<Bitmap>();
	public static ArrayList<Bitmap> favBitmaps = new ArrayList<Bitmap>();

	public static ArrayList<String> items = new ArrayList<String>();
	public static ArrayList<String> countryStrings = new ArrayList<String>();
	public static ArrayList<String> favList = new ArrayList<String>();

	public static ArrayList<String> items_ItemId = new ArrayList<String>();
	public static ArrayList<String> countryStrings_ItemId = new ArrayList<String>();
	public static ArrayList<String> favList_ItemId = new ArrayList<String>();

	public static int IDs[];

	/**
	 * Position shown in each slot, changed by button taps and timer ticks; onUpdate reads it for
	 * the content and as the request code of that slot's click intents.
	 */
	public static int index1 = 0;
	public static int index2 = 0;
	public static int index3 = 0;

	/**
	 * Direction marks for the timer: while prevIndex is above index, the slot steps backward. It
	 * is set when the last item is reached and reset to 0 at the first item.
	 */
	public static int prevIndex1 = 0;
	public static int prevIndex2 = 0;
	public static int prevIndex3 = 0;

	/**
	 * Tag of the fetch in progress, one of the favitem, origin_search or country_search string
	 * ids; getData and setData both switch on it, so it must not change between them.
	 */
	int request;

	SharedPreferences preferences;
	ProgressBar progressBar;
	/**
	 * Saved by onUpdate and onReceive for the worker threads, the timer task and the Toasts.
	 */
	Context context;
	String typeString = "Category";
	String sortTypeString = "dateAdded";
	String defaultTypeString = "allItemListofUserbyOrigin";
	JSONArray jsonArray, subJsonArray;
	JSONObject jsonObject;

	private Timer timer;
	/**
	 * JSON text handed from getData to setData; flag_response records whether it was non-null.
	 */
	private String response;
	private boolean flag_response = false;
	/**
	 * Set only after favourites parse on this object; until then the timer leaves slot 3 alone.
	 */
	private boolean flag_fav = false;
	/**
	 * Set by the country step and cleared once onUpdate has scheduled the timer.
	 */
	private boolean flag_start = false;

	/**
	 * Items parsed in the latest step of each kind. Each step clears its own list first, so index
	 * i in the parse loop matches JSON element i.
	 */
	public static ArrayList<DataParserNew> itemSelectedArrayList = new ArrayList<DataParserNew>();
	public static ArrayList<DataParserNew> itemSelectedCountryArrayList = new ArrayList<DataParserNew>();
	public static ArrayList<DataParserNew> itemSelectedFavListArrayList = new ArrayList<DataParserNew>();

	ImageDownloadWidget imageDownloaderSingle;

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// onEnabled runs when the first widget of this provider is placed, so the settings screen
		// opens then; FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that
		// is not an activity.
		Intent i = new Intent(context, WidgetSettingActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);

	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// With flag_setWidgetSetting false, onUpdate skips all fetching and drawing until the flag
		// is true again. Only a timer held by this object can be cancelled here.
		preferences = context.getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("flag_setWidgetSetting", false);
		editor.commit();
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		this.context = context;
		preferences = context.getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
		// Nothing is fetched or drawn until flag_setWidgetSetting is true.
		if (preferences.getBoolean("flag_setWidgetSetting", false)) {

			// Empty origin and country title lists start the fetch chain: origin search, then country
			// search, then the first render and timer. The fetches share request and response, so while
			// favourites are due they go first, and the update after them starts the chain.
			if (items.isEmpty() && countryStrings.isEmpty()
					&& !(preferences.getBoolean("flag_fav", false) && favList.isEmpty())) {
				Editor editor = preferences.edit();
				editor.putBoolean("appstartWidget", false);
				editor.commit();
				request = R.string.origin_search;
				callDialog();
			}

			// Clearing flag_fav before the fetch starts keeps later updates from starting a second
			// favourites fetch while this one runs; the country step sets it true again when it
			// ends.
			if (preferences.getBoolean("flag_fav", false)) {
				if (favList.isEmpty()) {
					Editor editor = preferences.edit();
					editor.putBoolean("flag_fav", false);
					editor.commit();
					request = R.string.favitem;
					callDialog();
				}
			} else {
				if (preferences.getBoolean("flag_favgot", false)) {
					if (preferences.getBoolean("flag_fav", false)) {
						if (favList.isEmpty()) {
							Editor editor = preferences.edit();
							editor.putBoolean("flag_favgot", false);
							editor.commit();
							request = R.string.favitem;
							callDialog();
						}
					}
				}

			}

			// Every placed instance of this widget gets the same views, whatever ids were passed
			// in.
			ComponentName thisWidget = new ComponentName(context,
					MyWidgetProviderSimple_small.class);
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			for (int widgetId : allWidgetIds) {
				RemoteViews remoteViews = new RemoteViews(
						context.getPackageName(), R.layout.widgetsimple_layout_small);

				int id1 = R.id.tv_item1;
				// The bound comes from the title list, which setData appends after the image, so
				// both are there for every index below it.
				if (itemSelectedArrayList != null)
					if (index1 < items.size()) {
						remoteViews.setTextViewText(id1, items.get(index1));
						remoteViews.setImageViewBitmap(R.id.iv_item1,
								bitmaps.get(index1));
					}
				int id2 = R.id.tv_item2;
				if (itemSelectedCountryArrayList != null)
					if (index2 < countryStrings.size()) {
						remoteViews.setTextViewText(id2,
								countryStrings.get(index2));
						remoteViews.setImageViewBitmap(R.id.iv_item2,
								countryBitmaps.get(index2));
					}
				int id3 = R.id.tv_item3;
				// Until favourites are parsed, slot 3 keeps what the layout itself defines, since
				// the RemoteViews are rebuilt from the layout on each update.
				if (itemSelectedFavListArrayList != null)
					if (index3 < favList.size()) {
						remoteViews.setTextViewText(id3, favList.get(index3));
						remoteViews.setImageViewBitmap(R.id.iv_item3,
								favBitmaps.get(index3));
					}

				// Button taps come back to onReceive as broadcasts that carry only an action. The
				// request code is the slot's current index, and the click handlers step the static
				// index rather than reading anything from the intent.
				Intent buttonT1 = new Intent(context,
						MyWidgetProviderSimple_small.class);
				buttonT1.setAction("com.example.mywidget.TOP1_CLICK");
				PendingIntent pendingIntentButtonT1 = PendingIntent
						.getBroadcast(context, index1, buttonT1, 0);
				remoteViews.setOnClickPendingIntent(R.id.iv_top1,
						pendingIntentButtonT1);

				Intent buttonb1 = new Intent(context,
						MyWidgetProviderSimple_small.class);
				buttonb1.setAction("com.example.mywidget.BOTTOM1_CLICK");
				PendingIntent pendingIntentButtonB1 = PendingIntent
						.getBroadcast(context, index1, buttonb1, 0);
				remoteViews.setOnClickPendingIntent(R.id.iv_bottom1,
						pendingIntentButtonB1);

				// FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so the
				// itemId sent to AddFavDialog follows the index shown now.
				Intent activityLayout1 = new Intent(context,
						AddFavDialog.class);
				activityLayout1.setAction("com.example.mywidget.LAYOUT1_CLICK");
				activityLayout1.putExtra("layout", "1");
				// Before the slot's first step, the id list is empty and the intent goes without
				// an itemId extra.
				if (index1 < items_ItemId.size()) {
					activityLayout1.putExtra("itemId", items_ItemId.get(index1));
				}
				PendingIntent pendingIntentLayout1 = PendingIntent
						.getActivity(context, index1, activityLayout1,
								PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.iv_item1,
						pendingIntentLayout1);

				// Layout2
				Intent buttonT2 = new Intent(context,
						MyWidgetProviderSimple_small.class);
				buttonT2.setAction("com.example.mywidget.TOP2_CLICK");
				PendingIntent pendingIntentButtonT2 = PendingIntent
						.getBroadcast(context, index2, buttonT2, 0);
				remoteViews.setOnClickPendingIntent(R.id.iv_top2,
						pendingIntentButtonT2);

				Intent buttonb2 = new Intent(context,
						MyWidgetProviderSimple_small.class);
				buttonb2.setAction("com.example.mywidget.BOTTOM2_CLICK");
				PendingIntent pendingIntentButtonB2 = PendingIntent
						.getBroadcast(context, index2, buttonb2, 0);
				remoteViews.setOnClickPendingIntent(R.id.iv_bottom2,
						pendingIntentButtonB2);

				Intent activityLayout2 = new Intent(context,
						AddFavDialog.class);
				activityLayout2.setAction("com.example.mywidget.LAYOUT2_CLICK");
				activityLayout2.putExtra("layout", "2");
				if (index2 < countryStrings_ItemId.size()) {
					activityLayout2.putExtra("itemId",
							countryStrings_ItemId.get(index2));
				}
				PendingIntent pendingIntentLayout2 = PendingIntent
						.getActivity(context, index2, activityLayout2,
								PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.iv_item2,
						pendingIntentLayout2);

				// Layout3
				Intent buttonT3 = new Intent(context,
						MyWidgetProviderSimple_small.class);
				buttonT3.setAction("com.example.mywidget.TOP3_CLICK");
				PendingIntent pendingIntentButtonT3 = PendingIntent
						.getBroadcast(context, index3, buttonT3, 0);
				remoteViews.setOnClickPendingIntent(R.id.iv_top3,
						pendingIntentButtonT3);

				Intent buttonb3 = new Intent(context,
						MyWidgetProviderSimple_small.class);
				buttonb3.setAction("com.example.mywidget.BOTTOM3_CLICK");
				PendingIntent pendingIntentButtonB3 = PendingIntent
						.getBroadcast(context, index3, buttonb3, 0);
				remoteViews.setOnClickPendingIntent(R.id.iv_bottom3,
						pendingIntentButtonB3);

				Intent activityLayout3 = new Intent(context,
						AddFavDialog.class);
				activityLayout3.setAction("com.example.mywidget.LAYOUT3_CLICK");
				activityLayout3.putExtra("layout", "2");
				if (index3 < favList_ItemId.size()) {
					activityLayout3.putExtra("itemId",
							favList_ItemId.get(index3));
				}
				PendingIntent pendingIntentLayout3 = PendingIntent
						.getActivity(context, index3, activityLayout3,
								PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.iv_item3,
						pendingIntentLayout3);

				// Because flag_start is cleared inside the loop, only the first widget id
				// schedules a timer, once per country step on this object.
				if (flag_start) {
					timer = new Timer();
					// The first step runs after 2000 ms, then repeats every refreshTimeString
					// minutes. The default "30" gives 30 * MINUTE_IN_MILLIS = 1,800,000 ms. A non-numeric
					// setting throws NumberFormatException here, before the timer is scheduled.
					timer.schedule(new TimerTask() {
						// Each slot walks forward to its last item and then back. With 3 items and
						// both indexes at 0, ticks give 1, 2, then 1 with prevIndex 2, then 0
						// because 2 > 1, then prevIndex resets to 0 and the walk climbs again.
						// This runs on the Timer's thread.
						public void run() {

							// Layout1
							if (index1 == 0)
								prevIndex1 = 0;
							// The bound uses the parsed item list, so with 0 or 1 items neither
							// branch moves the index. Each move calls onUpdate, so one tick can
							// redraw up to three times.
							if (index1 < itemSelectedArrayList.size() - 1) {
								if (prevIndex1 > index1) {
									index1--;
									onUpdate(context, AppWidgetManager
											.getInstance(context), IDs);
								}else{index1++;
								onUpdate(context,
										AppWidgetManager.getInstance(context),
										IDs);}
							} else if (index1 > 0) {
								index1--;
								prevIndex1 = index1 + 1;
								onUpdate(context,
										AppWidgetManager.getInstance(context),
										IDs);
							}
								

							// Layout2
							if (index2 == 0)
								prevIndex2 = 0;
							// Same walk as slot 1, over the country items.
							if (index2 < itemSelectedCountryArrayList.size() - 1) {
								if (prevIndex2 > index2) {
									index2--;
									onUpdate(context, AppWidgetManager
											.getInstance(context), IDs);
								}else{index2++;
								onUpdate(context,
										AppWidgetManager.getInstance(context),
										IDs);}
							} else if (index2 > 0) {
								index2--;
								prevIndex2 = index2 + 1;
								onUpdate(context,
										AppWidgetManager.getInstance(context),
										IDs);

							}

							// Layout3
							if (flag_fav) {

								// Runs only once this object has parsed favourites and set
								// flag_fav.
								if (index3 == 0)
									prevIndex3 = 0;
								if (index3 < itemSelectedFavListArrayList.size() - 1) {
									if (prevIndex3 > index3) {
										index3--;
										onUpdate(context, AppWidgetManager
												.getInstance(context), IDs);
									}else{index3++;
									onUpdate(context,
											AppWidgetManager.getInstance(context),
											IDs);}
								} else if (index3 > 0) {
									index3--;
									prevIndex3 = index3 + 1;
									onUpdate(context,
											AppWidgetManager.getInstance(context),
											IDs);

								}
									
							}
						}
					}, 2000,
							Integer.parseInt(preferences.getString(
									"refreshTimeString", "30")) * DateUtils.MINUTE_IN_MILLIS);
					flag_start = false;
				}

				// Instruct the widget manager to update the widget
				appWidgetManager.updateAppWidget(widgetId, remoteViews);
			}
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted and
		// onEnabled; the custom actions below are then matched by name.
		super.onReceive(context, intent);
		this.context = context;

		if (intent.getAction().equals("com.example.mywidget.TOP1_CLICK")) {
			System.out.println("Back Button Clicked ::::::::::::  ");
			// Each button moves its slot one step and redraws; at either end nothing changes.
			if (index1 > 0) {
				index1--;
				onUpdate(context,
						AppWidgetManager.getInstance(context), IDs);
			}

		} else if (intent.getAction()
				.equals("com.example.mywidget.BOTTOM1_CLICK")) {
			if (index1 < items.size() - 1) {
				index1++;
				onUpdate(context,
						AppWidgetManager.getInstance(context), IDs);
			}

		} else if (intent.getAction().equals("com.example.mywidget.TOP2_CLICK")) {

			if (index2 > 0) {
				index2--;
				onUpdate(context,
						AppWidgetManager.getInstance(context), IDs);
			}
		} else if (intent.getAction()
				.equals("com.example.mywidget.BOTTOM2_CLICK")) {
			if (index2 < countryStrings.size() - 1) {
				index2++;
				onUpdate(context,
						AppWidgetManager.getInstance(context), IDs);
			}
		} else if (intent.getAction().equals("com.example.mywidget.TOP3_CLICK")) {

			if (index3 > 0) {
				index3--;
				onUpdate(context,
						AppWidgetManager.getInstance(context), IDs);
			}
		} else if (intent.getAction()
				.equals("com.example.mywidget.BOTTOM3_CLICK")) {
			if (index3 < favList.size() - 1) {
				index3++;
				onUpdate(context,
						AppWidgetManager.getInstance(context), IDs);
			} else {
				// With no favourites, the redraw still runs: onUpdate then sees flag_fav set and
				// the empty list, and starts the favourites fetch.
				if (favList.isEmpty())
					onUpdate(context,
							AppWidgetManager.getInstance(context), IDs);
			}
		} else if (intent.getAction().equals("com.example.mywidget.LAYOUT1_CLICK")) {

		} else if (intent.getAction().equals("com.example.mywidget.LAYOUT2_CLICK")) {

		} else if (intent.getAction().equals("com.example.mywidget.LAYOUT3_CLICK")) {

		}
	}

	public void callDialog() {

		// getData requests a URL, which Android does not allow on the main thread. This returns at
		// once, and the result reaches handler later.
		new Thread(new Runnable() {
			public void run() {
				getData();
			}
		}).start();
	}

	public void getData() {
		// Each case reuses the response stored under its own preference key when that is
		// non-empty, and otherwise fetches and stores it. After one successful fetch, a step reads
		// the stored text instead of the network.
		switch (request) {
		case R.string.favitem:
			// Favourites are requested by userId; with no stored userId the parameter is sent
			// empty.
			if (preferences.getString("response_fav", "").equalsIgnoreCase("")) {
				response = Connection
						.ConnectionResponse("https://widgetapi.example/json.php"
								+ "?action=favouriteItemList"
								+ "&userId="
								+ preferences.getString("userId", ""));
				Editor editor = preferences.edit();
				editor.putString("response_fav", response);
				editor.commit();
			} else
				response = preferences.getString("response_fav", "");
			// A null response reaches the handler as flag_response false, which shows the nodata
			// Toast.
			if (response != null)
				flag_response = true;
			else
				flag_response = false;
			break;
		case R.string.origin_search:
			// The origin search sends originCodeString and catCodeString and leaves countryId
			// empty; the country case below does the reverse. %20 is an encoded space, so the sort
			// reads dateAdded ASC.
			if (preferences.getString("response_cat", "").equalsIgnoreCase("")) {
				response = Connection
						.ConnectionResponse("https://widgetapi.example/json.php"
								+ "?action=advanceSearch"
								+ "&langId="
								+ preferences.getString("langId", "1")
								+ "&searchtxt=&originId="
								+ preferences.getString("originCodeString", "")
								+ "&countryId="
								+ "&categoryId="
								+ preferences
										.getString("catCodeString", "")
								+ "&pricerangeId=&sortType="
								+ "dateAdded%20ASC");
				Editor editor = preferences.edit();
				editor.putString("response_cat", response);
				editor.commit();
			} else
				response = preferences.getString("response_cat", "");
			if (response != null)
				flag_response = true;
			else
				flag_response = false;
			break;
		case R.string.country_search:
			if (preferences.getString("response_country", "").equalsIgnoreCase(
					"")) {
				response = Connection
						.ConnectionResponse("https://widgetapi.example/json.php"
								+ "?action=advanceSearch"
								+ "&langId="
								+ preferences.getString("langId", "1")
								+ "&searchtxt=&originId="
								+ "&countryId="
								+ preferences
										.getString("countryCodeString", "")
								+ "&categoryId="
								+ preferences.getString("catCodeString", "")
								+ "&pricerangeId=&sortType="
								+ "dateAdded%20ASC");
				Editor editor = preferences.edit();
				editor.putString("response_country", response);
				editor.commit();
			} else
				response = preferences.getString("response_country", "");
			if (response != null)
				flag_response = true;
			else
				flag_response = false;
			break;

		default:
			break;
		}
		// The handler decides on the handler's thread: the no-data Toast shows there, and setData
		// gets a thread of its own for the image downloads.
		handler.sendEmptyMessage(1);
	}

	public void setData() {
		// One options object serves every image in the step; inSampleSize 1 decodes at full size
		// before LoadImage scales the image.
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inSampleSize = 1;
		bmOptions.outHeight = 20;
		bmOptions.outWidth = 20;
		bmOptions.inDensity = 1;
		switch (request) {
		case R.string.favitem:
			// Only the parsed list is cleared. favBitmaps, favList and favList_ItemId grow on each
			// run, so a repeated step adds its items after the old ones.
			itemSelectedFavListArrayList.clear();
			try {
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					DataParserNew data = (DataParserNew) new JSONHandler()
							.parse(jsonObject.toString(), DataParserNew.class, "com.garrelix.mappinparty.parser");
					itemSelectedFavListArrayList.add(data);
					// Spaces in the photo name are encoded as %20 to form a valid URL. The
					// downloads run one after another on this worker thread.
					favBitmaps.add(LoadImage(
							"https://widgetapi.example/images/item/"
									+ itemSelectedFavListArrayList.get(i)
											.getPhoto().replace(" ", "%20"), bmOptions));
					favList.add(itemSelectedFavListArrayList.get(i).getItemTitle());
					favList_ItemId.add(itemSelectedFavListArrayList.get(i)
                            .getItemId());

				}
				flag_fav = true;
				onUpdate(context, AppWidgetManager.getInstance(context), IDs);
			} catch (Exception e) {

				e.printStackTrace();
				// Any failure, such as a response that is not a JSON array, ends here. Items added
				// before it stay, flag_fav stays false, and the Toast is posted to handler so it
				// shows on the main thread.
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(context, "Plese login for get favorite items!",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		case R.string.origin_search:
			itemSelectedArrayList.clear();
			try {

				jsonArray = new JSONArray(response);
				// The cap counts the static list, not this response. With 25 results and an empty
				// list, items 0 to 9 are added; if bitmaps already holds 10, none are.
				for (int i = 0; i < jsonArray.length() && bitmaps.size() != 10; i++) {
					jsonObject = jsonArray.getJSONObject(i);
					DataParserNew data = (DataParserNew) new JSONHandler()
							.parse(jsonObject.toString(), DataParserNew.class, "com.garrelix.mappinparty.parser");
					itemSelectedArrayList.add(data);
					bitmaps.add(LoadImage(
							"https://widgetapi.example/images/item/"
									+ itemSelectedArrayList.get(i)
											.getPhoto().replace(" ", "%20"), bmOptions));
					items.add(itemSelectedArrayList.get(i).getItemTitle());
					items_ItemId.add(itemSelectedArrayList.get(i)
                            .getItemId());
				}
			} catch (Exception e) {
				// A failed origin parse is only logged; the country step below still starts.
				e.printStackTrace();
			}
			// Origin and country searches share the request field, so the country fetch starts only
			// after origin results are parsed. This keeps getData from reading a request that is being
			// changed.
			request = R.string.country_search;
			callDialog();
			break;
		case R.string.country_search:
			itemSelectedCountryArrayList.clear();
			try {
				
				jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length() && countryBitmaps.size() != 10; i++) {
					jsonObject = jsonArray.getJSONObject(i);
					DataParserNew data = (DataParserNew) new JSONHandler()
							.parse(jsonObject.toString(), DataParserNew.class, "com.garrelix.mappinparty.parser");
					itemSelectedCountryArrayList.add(data);
					countryBitmaps.add(LoadImage(
							"https://widgetapi.example/images/item/"
									+ itemSelectedCountryArrayList.get(i)
											.getPhoto().replace(" ", "%20"), bmOptions));
					countryStrings.add(itemSelectedCountryArrayList.get(i)
							.getItemTitle());
					countryStrings_ItemId.add(itemSelectedCountryArrayList
							.get(i).getItemId());
				}
				// flag_start must be set before this redraw, which is what schedules the timer.
				flag_start = true;
				onUpdate(context, AppWidgetManager.getInstance(context), IDs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// flag_fav is set whether or not parsing succeeded, and after the redraw above, so the
			// next update starts the favourites fetch.
			Editor editor = preferences.edit();
			editor.putBoolean("flag_fav", true);
			editor.commit();
			break;
		default:
			break;
		}

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the provider. For a
	 * broadcast receiver that is the main thread, where the Toasts must show.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:

				if (flag_response) {
					// setData downloads the items' images, so it runs off the main thread. Both widgets'
					// steps run one at a time, since each country step sets flag_fav after its redraw.
					new Thread(new Runnable() {
						public void run() {
							synchronized (MyWidgetProviderSimple.class) {
								setData();
							}
						}
					}).start();

				} else {
					// Runs on the main thread, as a Toast requires, when getData got a null
					// response.
					Toast.makeText(context, R.string.nodata,
							Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
			}
		}
	};

	private Bitmap LoadImage(String URL, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = OpenHttpConnection(URL);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			// A null stream, from a non-200 reply or a swallowed connection error, makes close
			// throw NullPointerException, and that branch returns the placeholder.
			in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			return drawableToBitmap(context.getResources().getDrawable(
					R.drawable.noimage));
		} catch (NullPointerException e) {
			e.printStackTrace();
			return drawableToBitmap(context.getResources().getDrawable(
					R.drawable.noimage));
		}
		// Downloaded images are scaled to 110x100 without filtering. The placeholder, returned
		// above or for a body that decodes to nothing, keeps its own size.
		if (bitmap == null)
			return drawableToBitmap(context.getResources().getDrawable(
					R.drawable.noimage));
		return Bitmap.createScaledBitmap(bitmap, 110, 100, false);
	}

	/**
	 * Only URL parsing and openConnection can throw out of here. Any exception after that, and any
	 * status other than 200, gives null.
	 */
	private InputStream OpenHttpConnection(String strURL) throws IOException {
		InputStream inputStream = null;
		URL url = new URL(strURL);
		URLConnection conn = url.openConnection();

		try {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setRequestMethod("GET");
			httpConn.connect();

			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = httpConn.getInputStream();
			}
		} catch (Exception ex) {

		}
		return inputStream;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		// A BitmapDrawable hands back its backing bitmap; other drawables are drawn once into a
		// new ARGB_8888 bitmap of their intrinsic size.
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Drawables start with empty bounds, so without setBounds the draw would paint
			// nothing.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

}
