/*
 * A home-screen widget that shows three scrolling rows of items: origin search results, country
 * search results and favorites. getData runs on a background thread and fetches backend JSON, or
 * reuses the raw response cached in SharedPreferences. The handler then passes the result to
 * setData, which parses it into static parallel lists of titles, ids and bitmaps and redraws every
 * widget through onUpdate. The fetches are chained: origin leads to country, country sets the
 * flag_fav preference, and the next onUpdate fetches favorites. Up and down buttons broadcast back
 * to onReceive, which moves a row index and redraws, and a Timer started after the country load
 * moves the indexes back and forth.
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
import android.util.Log;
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

public class MyWidgetProviderSimple extends AppWidgetProvider {

	/**
	 * The lists of each row (bitmaps, items, items_ItemId, and the same for country and favorites)
	 * are appended in lockstep by setData, so one index reads a row's bitmap, title and item id
	 * together. Being static, they keep their data across the separate provider instances Android
	 * creates for each broadcast, for as long as the process lives.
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

	/**
	 * Position shown in each row. The buttons and the timer move it, and onUpdate draws a row only
	 * while its index is below that row's title list size.
	 */
	public static int index1 = 0;
	public static int index2 = 0;
	public static int index3 = 0;

	/**
	 * Direction markers for the timer: a value greater than the matching index means the row is
	 * walking back toward 0.
	 */
	public static int prevIndex1 = 0;
	public static int prevIndex2 = 0;
	public static int prevIndex3 = 0;

	/**
	 * Passed to onUpdate on every redraw, but onUpdate chooses widgets by asking AppWidgetManager,
	 * not from this array.
	 */
	public static int[] IDs;

	/**
	 * Hold only the entries of the latest fetch for each row, because each setData step clears its
	 * list first; the timer uses their sizes as the rotation bound.
	 */
	public static ArrayList<DataParserNew> itemSelectedArrayList = new ArrayList<DataParserNew>();
	public static ArrayList<DataParserNew> itemSelectedCountryArrayList = new ArrayList<DataParserNew>();
	public static ArrayList<DataParserNew> itemSelectedFavListArrayList = new ArrayList<DataParserNew>();

	ImageDownloadWidget imageDownloaderSingle;
	Context context;
	SharedPreferences preferences;
	JSONObject jsonObject;
	JSONArray jsonArray;
	ProgressBar progressBar;
	/**
	 * Resource id choosing which fetch getData and setData perform; origin, country and favorites
	 * share it, together with response, on one instance.
	 */
	int request;
	String typeString = "Category";
	String sortTypeString = "dateAdded";
	String defaultTypeString = "allItemListofUserbyOrigin";

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// A receiver's context is not an Activity, so starting the settings screen from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		Intent intent = new Intent(context, WidgetSettingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// Clearing the flag makes onUpdate draw nothing until the settings screen sets it again.
		preferences = context.getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("flag_setWidgetSetting", false);
		editor.commit();
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onUpdate(final Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		this.context = context;
		preferences = context.getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
		// Without the settings flag only super.onUpdate runs, so no fetch, drawing or timer
		// happens.
		if (preferences.getBoolean("flag_setWidgetSetting", false)) {
			// Empty origin and country lists mean no data yet, which starts the origin request and
			// then the country request. Both requests share request and response, so while favorites
			// are due they go first, and the redraw after them starts the origin request.
			if (items.isEmpty() && countryStrings.isEmpty() && !(preferences.getBoolean("flag_fav", false) && favList.isEmpty())) {
				Editor editor = preferences.edit();
				editor.putBoolean("appstartWidget", false);
				editor.commit();
				request = R.string.origin_search;
				callDialog();
			}
			// The country step of setData sets this preference. Clearing it before the fetch keeps
			// later redraws from starting a second favorites fetch while this one runs.
			if (preferences.getBoolean("flag_fav", false)) {
				if (favList.isEmpty()) {
					Editor editor = preferences.edit();
					editor.putBoolean("flag_fav", false);
					editor.commit();
					request = R.string.favitem;
					callDialog();
				}
			} else if (preferences.getBoolean("flag_favgot", false)) {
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
			ComponentName thisWidget = new ComponentName(context, MyWidgetProviderSimple.class);
			// Every widget of this provider is redrawn, whatever ids the caller passed.
			final int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			for (final int widgetId : allWidgetIds) {
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetsimple_layout);
				int id = R.id.tv_item1;
				// The bitmap list grows together with the title list, so an index below the title
				// count also reads a bitmap.
				if (itemSelectedArrayList != null && index1 < items.size()) {
					remoteViews.setTextViewText(id, items.get(index1));
					remoteViews.setImageViewBitmap(R.id.iv_item1, bitmaps.get(index1));
				}

				id = R.id.tv_item2;
				if (itemSelectedCountryArrayList != null && index2 < countryStrings.size()) {
					remoteViews.setTextViewText(id, countryStrings.get(index2));
					remoteViews.setImageViewBitmap(R.id.iv_item2, countryBitmaps.get(index2));
				}

				id = R.id.tv_item3;
				if (itemSelectedFavListArrayList != null && index3 < favList.size()) {
					remoteViews.setTextViewText(id, favList.get(index3));
					remoteViews.setImageViewBitmap(R.id.iv_item3, favBitmaps.get(index3));
				}
				// row 1 controls
				Intent buttonTop1 = new Intent(context, MyWidgetProviderSimple.class);
				buttonTop1.setAction("com.example.mywidget.TOP1_CLICK");
				// Using the index as request code gives each position its own PendingIntent, and
				// the action string tells onReceive which row and direction was clicked.
				PendingIntent pendingIntentButtonT1 = PendingIntent.getBroadcast(context, index1, buttonTop1, 0);
				remoteViews.setOnClickPendingIntent(R.id.iv_top1, pendingIntentButtonT1);

				Intent buttonBottom1 = new Intent(context, MyWidgetProviderSimple.class);
				buttonBottom1.setAction("com.example.mywidget.BOTTOM1_CLICK");
				PendingIntent pendingIntentButtonB1 = PendingIntent.getBroadcast(context, index1, buttonBottom1, 0);
				remoteViews.setOnClickPendingIntent(R.id.iv_bottom1, pendingIntentButtonB1);

				Intent addFavIntent1 = new Intent(context, AddFavDialog.class);
				addFavIntent1.setAction("com.example.mywidget.LAYOUT1_CLICK");
				addFavIntent1.putExtra("layout", "1");
				if (index1 < items_ItemId.size()) {
					addFavIntent1.putExtra("itemId", items_ItemId.get(index1));
				}
				// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent for this
				// index, so the dialog gets the current itemId.
				PendingIntent pendingIntentLayout1 = PendingIntent.getActivity(context, index1, addFavIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.iv_item1, pendingIntentLayout1);

				// row 2 controls
				Intent buttonTop2 = new Intent(context, MyWidgetProviderSimple.class);
				buttonTop2.setAction("com.example.mywidget.TOP2_CLICK");
				PendingIntent pendingIntentButtonT2 = PendingIntent.getBroadcast(context, index2, buttonTop2, 0);
				remoteViews.setOnClickPendingIntent(R.id.iv_top2, pendingIntentButtonT2);

				Intent buttonBottom2 = new Intent(context, MyWidgetProviderSimple.class);
				buttonBottom2.setAction("com.example.mywidget.BOTTOM2_CLICK");
				PendingIntent pendingIntentButtonB2 = PendingIntent.getBroadcast(context, index2, buttonBottom2, 0);
				remoteViews.setOnClickPendingIntent(R.id.iv_bottom2, pendingIntentButtonB2);

				Intent addFavIntent2 = new Intent(context, AddFavDialog.class);
				addFavIntent2.setAction("com.example.mywidget.LAYOUT2_CLICK");
				addFavIntent2.putExtra("layout", "2");
				if (index2 < countryStrings_ItemId.size()) {
					addFavIntent2.putExtra("itemId", countryStrings_ItemId.get(index2));
				}
				PendingIntent pendingIntentLayout2 = PendingIntent.getActivity(context, index2, addFavIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.iv_item2, pendingIntentLayout2);

				// row 3 controls
				Intent buttonTop3 = new Intent(context, MyWidgetProviderSimple.class);
				buttonTop3.setAction("com.example.mywidget.TOP3_CLICK");
				PendingIntent pendingIntentButtonT3 = PendingIntent.getBroadcast(context, index3, buttonTop3, 0);
				remoteViews.setOnClickPendingIntent(R.id.iv_top3, pendingIntentButtonT3);
				Log.e("System out", "registered for top3: " + index3);
				Intent buttonBottom3 = new Intent(context, MyWidgetProviderSimple.class);
				buttonBottom3.setAction("com.example.mywidget.BOTTOM3_CLICK");
				PendingIntent pendingIntentButtonB3 = PendingIntent.getBroadcast(context, index3, buttonBottom3, 0);
				remoteViews.setOnClickPendingIntent(R.id.iv_bottom3, pendingIntentButtonB3);
				Log.e("System out", "registered for bottom3: " + index3);
				Intent addFavIntent3 = new Intent(context, AddFavDialog.class);
				addFavIntent3.setAction("com.example.mywidget.LAYOUT3_CLICK");
				addFavIntent3.putExtra("layout", "2");
				if (index3 < favList_ItemId.size()) {
					addFavIntent3.putExtra("itemId", favList_ItemId.get(index3));
				}
				PendingIntent pendingIntentLayout3 = PendingIntent.getActivity(context, index3, addFavIntent3, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.iv_item3, pendingIntentLayout3);

				// Only the country step of setData sets flag_start, and it is cleared after the
				// first widget, so one timer is created per country load.
				if (flag_start) {
					timer = new Timer();
					// Periodically scroll each list back and forth
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Example with 3 entries: the index goes 0, 1, 2. At 2 it drops to 1
							// with the marker at 2, then the marker above the index keeps it
							// falling to 0, where the marker resets and it climbs again. With 0 or
							// 1 entries the index stays put.
							if (index1 == 0)
								prevIndex1 = 0;
							if (index1 < itemSelectedArrayList.size() - 1) {
								if (prevIndex1 > index1) {
									index1 = index1 - 1;
									onUpdate(context, AppWidgetManager.getInstance(context), IDs);
								} else {
									index1 = index1 + 1;
									onUpdate(context, AppWidgetManager.getInstance(context), IDs);
								}
							} else if (index1 > 0) {
								index1 = index1 - 1;
								prevIndex1 = index1 + 1;
								onUpdate(context, AppWidgetManager.getInstance(context), IDs);
							}

							if (index2 == 0)
								prevIndex2 = 0;
							if (index2 < itemSelectedCountryArrayList.size() - 1) {
								if (prevIndex2 > index2) {
									index2 = index2 - 1;
									onUpdate(context, AppWidgetManager.getInstance(context), IDs);
								} else {
									index2 = index2 + 1;
									onUpdate(context, AppWidgetManager.getInstance(context), IDs);
								}
							} else if (index2 > 0) {
								index2 = index2 - 1;
								prevIndex2 = index2 + 1;
								onUpdate(context, AppWidgetManager.getInstance(context), IDs);
							}
							// flag_fav is set only once favorites have been parsed, so the third
							// row stays still until then.
							if (flag_fav) {
								if (index3 == 0)
									prevIndex3 = 0;
								if (index3 < itemSelectedFavListArrayList.size() - 1) {
									if (prevIndex3 > index3) {
										index3 = index3 - 1;
										onUpdate(context, AppWidgetManager.getInstance(context), IDs);
									} else {
										index3 = index3 + 1;
										onUpdate(context, AppWidgetManager.getInstance(context), IDs);
									}
								} else if (index3 > 0) {
									index3 = index3 - 1;
									prevIndex3 = index3 + 1;
									onUpdate(context, AppWidgetManager.getInstance(context), IDs);
								}
							}
						}
					}, 2000, (Integer.parseInt(preferences.getString("refreshTimeString", "30"))) * DateUtils.MINUTE_IN_MILLIS);
					flag_start = false;
				}

				appWidgetManager.updateAppWidget(widgetId, remoteViews);
			}
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive routes the standard widget broadcasts to onUpdate, onDeleted and
		// onEnabled; the row click actions are handled by the checks below.
		super.onReceive(context, intent);
		this.context = context;
		// user clicks top1
		if (intent.getAction().equals("com.example.mywidget.TOP1_CLICK")) {
			// Top moves a row back toward its first entry and bottom moves it forward. Each bound
			// keeps the index inside its list, so a click at either end changes nothing.
			if (index1 > 0) {
				index1--;
				onUpdate(context, AppWidgetManager.getInstance(context), IDs);
			}
		} else if (intent.getAction().equals("com.example.mywidget.BOTTOM1_CLICK")) {
			if (index1 < items.size() - 1) {
				index1++;
				onUpdate(context, AppWidgetManager.getInstance(context), IDs);
			}
		} else if (intent.getAction().equals("com.example.mywidget.TOP2_CLICK")) {
			if (index2 > 0) {
				index2--;
				onUpdate(context, AppWidgetManager.getInstance(context), IDs);
			}
		} else if (intent.getAction().equals("com.example.mywidget.BOTTOM2_CLICK")) {
			if (index2 < countryStrings.size() - 1) {
				index2++;
				onUpdate(context, AppWidgetManager.getInstance(context), IDs);
			}
		} else if (intent.getAction().equals("com.example.mywidget.TOP3_CLICK")) {
			if (index3 > 0) {
				index3--;
				onUpdate(context, AppWidgetManager.getInstance(context), IDs);
			}
		} else if (intent.getAction().equals("com.example.mywidget.BOTTOM3_CLICK")) {
			if (index3 < favList.size() - 1) {
				index3++;
				onUpdate(context, AppWidgetManager.getInstance(context), IDs);
			} else {
				// With no favorites yet, the redraw still runs so that onUpdate can start the
				// favorites fetch when the flag_fav preference is set.
				if (favList.isEmpty())
					onUpdate(context, AppWidgetManager.getInstance(context), IDs);
			}
		} else if (intent.getAction().equals("com.example.mywidget.LAYOUT1_CLICK")) {

		} else if (intent.getAction().equals("com.example.mywidget.LAYOUT2_CLICK")) {

		} else if (intent.getAction().equals("com.example.mywidget.LAYOUT3_CLICK")) {

		}
	}

	private String response;

	/**
	 * getData does network I/O, which Android does not allow on the main thread, so it gets a
	 * thread of its own.
	 */
	public void callDialog() {
		new Thread(new Runnable() {
			public void run() {
				getData();
			}
		}).start();
	}

	private Timer timer;
	private boolean flag_response = false;
	private boolean flag_fav = false;
	private boolean flag_start = false;

	public void getData() {
		switch (request) {
			case R.string.favitem:
				// Each case reuses the raw response stored in preferences and goes to the network
				// only while that stored string is empty. flag_response then records whether any
				// response exists.
				if (preferences.getString("response_fav", "").equalsIgnoreCase("")) {
					response = Connection
							.ConnectionResponse("https://backend.example/json.php?action=favouriteItemList&userId="
									+ preferences.getString("userId", ""));
					Editor editor = preferences.edit();
					editor.putString("response_fav", response);
					editor.commit();
				} else {
					response = preferences.getString("response_fav", "");
				}
				if (response != null) {
					flag_response = true;
				} else {
					flag_response = false;
				}
				break;
			case R.string.origin_search:
				if (preferences.getString("response_cat", "").equalsIgnoreCase("")) {
					// The origin search fills originId and leaves countryId empty, while the
					// country search does the reverse. The %20 is an encoded space, so the sort
					// sent is "dateAdded ASC".
					response = Connection
							.ConnectionResponse("https://backend.example/json.php?action=advanceSearch&langId="
									+ preferences.getString("langId", "1")
									+ "&searchtxt="
									+ "&originId="
									+ preferences.getString("originCodeString", "")
									+ "&countryId=&categoryId="
									+ preferences.getString("catCodeString", "") + "&pricerangeId=&sortType="
									+ "dateAdded"+"%20ASC");
					Editor editor = preferences.edit();
					editor.putString("response_cat", response);
					editor.commit();
				} else {
					response = preferences.getString("response_cat", "");
				}
				if (response != null) {
					flag_response = true;
				} else {
					flag_response = false;
				}
				break;
			case R.string.country_search:
				if (preferences.getString("response_country", "").equalsIgnoreCase("")) {
					response = Connection
							.ConnectionResponse("https://backend.example/json.php?action=advanceSearch&langId="
									+ preferences.getString("langId", "1")
									+ "&searchtxt=&originId="
									+ "&countryId="
									+ preferences.getString("countryCodeString", "") + "&categoryId="
									+ preferences.getString("catCodeString", "") + "&pricerangeId=&sortType="
									+ "dateAdded"+"%20ASC");
					Editor editor = preferences.edit();
					editor.putString("response_country", response);
					editor.commit();
				} else {
					response = preferences.getString("response_country", "");
				}
				if (response != null) {
					flag_response = true;
				} else {
					flag_response = false;
				}
				break;
			default:
				break;
		}
		// Always signals, even for an unknown request, so handleMessage decides between setData and
		// the no-data toast.
		handler.sendEmptyMessage(1);

	}

	/**
	 * Bound to the looper of the thread that built the provider, so the toasts run there rather
	 * than on the fetch thread; setData gets a thread of its own.
	 */
	android.os.Handler handler = new android.os.Handler() {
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
						Toast.makeText(context, R.string.nodata, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Parses the response for the current request, appends to that row's lists and redraws.
	 */
	public void setData() {
		// Decoding options for the item images
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// A sample size of 1 decodes the image at full resolution; LoadImage shrinks it
		// afterwards.
		bmOptions.inSampleSize = 1;
		bmOptions.outHeight = 20;
		bmOptions.outWidth = 20;
		bmOptions.inDensity = 1;
		switch (request) {
			case R.string.favitem:
				// Clearing the per-fetch list keeps index i pointing at the entry just added,
				// while favList, favBitmaps and favList_ItemId keep growing across fetches.
				itemSelectedFavListArrayList.clear();
				try {
					// Any parse failure stops this loop and shows the login toast;
					// entries added before the failure stay in the lists.
					JSONArray jsonArray = new JSONArray(response);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						itemSelectedFavListArrayList.add((DataParserNew) (new JSONHandler().parse(jsonObject.toString(),
								DataParserNew.class, "com.garrelix.mappinparty.parser")));
						favBitmaps.add(LoadImage(
								"https://backend.example/images/item/"
										+ itemSelectedFavListArrayList.get(i).getPhoto().replace(" ", "%20"),
								bmOptions));
						favList.add(itemSelectedFavListArrayList.get(i).getItemTitle());
						favList_ItemId.add(itemSelectedFavListArrayList.get(i).getItemId());
					}
					flag_fav = true;
					onUpdate(context, AppWidgetManager.getInstance(context), IDs);
				} catch (Exception e) {
					e.printStackTrace();
					// A toast needs a thread with a looper, and setData runs on a plain thread, so
					// the toast is posted to the handler.
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(context, "Plese login for get favorite items!", Toast.LENGTH_SHORT).show();
						}
					});
				}
				break;
			case R.string.origin_search:
				itemSelectedArrayList.clear();
				try {
					jsonArray = new JSONArray(response);
					for (int j = 0; j < jsonArray.length(); j++) {
						// The cap counts every bitmap stored so far, not only this fetch. At most
						// 10 origin items are kept, and once 10 are stored, later fetches add
						// nothing.
						if (bitmaps.size() == 10) {
							break;
						} else {
							jsonObject = jsonArray.getJSONObject(j);
							itemSelectedArrayList.add((DataParserNew) (new JSONHandler().parse(
									jsonObject.toString(), DataParserNew.class, "com.garrelix.mappinparty.parser")));
							bitmaps.add(LoadImage("https://backend.example/images/item/"
									+ itemSelectedArrayList.get(j).getPhoto().replace(" ", "%20"), bmOptions));
							items.add(itemSelectedArrayList.get(j).getItemTitle());
							items_ItemId.add(itemSelectedArrayList.get(j).getItemId());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This sits outside the try, so the country request starts even when the origin
				// response failed to parse.
				request = R.string.country_search;
				callDialog();
				break;
			case R.string.country_search:
				itemSelectedCountryArrayList.clear();
				try {
					jsonArray = new JSONArray(response);
					for (int j = 0; j < jsonArray.length(); j++) {
						if (countryBitmaps.size() == 10) {
							break;
						} else {
							jsonObject = jsonArray.getJSONObject(j);
							itemSelectedCountryArrayList.add((DataParserNew) (new JSONHandler().parse(jsonObject.toString(),
									DataParserNew.class, "com.garrelix.mappinparty.parser")));
							countryBitmaps.add(LoadImage("https://backend.example/images/item/"
									+ itemSelectedCountryArrayList.get(j).getPhoto().replace(" ", "%20"), bmOptions));
							countryStrings.add(itemSelectedCountryArrayList.get(j).getItemTitle());
							countryStrings_ItemId.add(itemSelectedCountryArrayList.get(j).getItemId());
						}
					}
					// flag_start makes this redraw create the rotation timer.
					flag_start = true;
					onUpdate(context, AppWidgetManager.getInstance(context), IDs);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The flag is set whether parsing succeeded or not, so the next onUpdate with an
				// empty favList starts the favorites fetch.
				Editor editor = preferences.edit();
				editor.putBoolean("flag_fav", true);
				editor.commit();
				break;

			default:
				break;
		}
	}

	/**
	 * Downloads and decodes an image, scaled to 110 x 100 without filtering. A missing stream
	 * makes in.close() throw NullPointerException, and an IOException or a body that decodes to
	 * nothing also yields the noimage drawable instead.
	 */
	private Bitmap LoadImage(String URL, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		try {
			InputStream in = null;
			try {
				in = OpenHttpConnection(URL);
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
			} catch (NullPointerException e) {
				e.printStackTrace();
				return drawableToBitmap(context.getResources().getDrawable(R.drawable.noimage));
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return drawableToBitmap(context.getResources().getDrawable(R.drawable.noimage));
		}
		if (bitmap == null) {
			return drawableToBitmap(context.getResources().getDrawable(R.drawable.noimage));
		}
		return Bitmap.createScaledBitmap(bitmap, 110, 100, false);
	}

	/**
	 * Returns the body stream only for HTTP 200. Any other status, or an exception inside the try,
	 * gives null, which LoadImage turns into the noimage bitmap. Errors from new URL or
	 * openConnection propagate as IOException.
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

		// A BitmapDrawable already holds a bitmap, so that bitmap is returned without drawing.
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Other drawables are drawn at their intrinsic size. One without an intrinsic size
			// reports -1, which createBitmap rejects with IllegalArgumentException.
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Setting the bounds to the canvas size makes the drawable fill the whole new bitmap.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

}
