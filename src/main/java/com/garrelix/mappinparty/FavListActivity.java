/*
 * Lists the user's favourite items and the incoming requests on them, fetched from the server,
 * with sorting, paging, photo viewing, deletion and accept or reject. Each network call runs on a
 * new worker thread that stores the raw reply in response or responseReq and sends a numbered
 * message to handler, which runs on the main thread. The first load is chained: callDialog fetches
 * requests, message 2 calls callDialog again for page one of favourites, and message 1 hands that
 * reply to middleLAyout to build both lists. Boolean flags shared across these steps choose which
 * request is sent and how each reply is handled.
 */
package com.garrelix.mappinparty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelix.mappinparty.parser.DataParserNew;
import com.garrelix.mappinparty.parser.JSONHandler;
import com.garrelix.util.ToolBarView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the close button of the photo gallery built by
 * imageDialogLayout.
 */
public class FavListActivity extends Activity implements OnClickListener {

	private LinearLayout listLinearLayout, reqListLinearLayout;
	private ListView listView;
	private TextView headTextView, backTextView, tepOnPhoto_tv;
	/**
	 * Favourite items in display order. Pages are appended to it, a new sort clears it, and the
	 * main list's adapter and click handlers index into it by position.
	 */
	private final ArrayList<DataParserNew> itemArrayList = new ArrayList<DataParserNew>();
	/**
	 * Incoming requests parsed from responseReq; middleLAyout refills it only while no sort has
	 * been chosen.
	 */
	private final ArrayList<DataParserNew> itemReqArrayList = new ArrayList<DataParserNew>();
	private ProgressDialog progressDialog;
	private Dialog imgDialog;
	/**
	 * Raw reply of the most recent worker call. The list, photo, accept/reject and delete requests
	 * all write here, so each reply replaces the one before it.
	 */
	private String response;
	/**
	 * Raw reply of the request-list call, parsed by middleLAyout.
	 */
	private String responseReq;
	/**
	 * True when the last getData or getReqData call got a non-null reply; handler message 1 checks
	 * it.
	 */
	private boolean flag_response = false;
	/**
	 * True only until the first callDialog, which uses it to fetch the request list before
	 * anything else.
	 */
	private boolean flag_req = true;
	/**
	 * Chooses status=Accept or status=Reject in performAction; message 3 also reads it to pick the
	 * toast.
	 */
	private boolean flag_reqAccept = true;

	/**
	 * Set when a row photo is tapped, so the next getData fetches that item's photo list instead
	 * of a page of favourites.
	 */
	private boolean flag_images = false;
	/**
	 * Set by every sort choice and not cleared anywhere in this class, so loads after a sort skip
	 * rebuilding the request list.
	 */
	private boolean flag_sort = false;
	/**
	 * Stops further paging once a page is empty, null or unparsable; a new sort clears it again.
	 */
	private boolean flag_nodata = false;
	/**
	 * Blocks the sort menu once loading finds no favourites to sort.
	 */
	private boolean flag_nosorting = false;
	SharedPreferences preferences;
	private ListView reqListView;
	private Button close_imgButton;

	private ArrayList<String> photoArrayList = new ArrayList<String>();

	/**
	 * Screen width in pixels, read in onCreate; with h it sizes list thumbnails and gallery pages.
	 */
	int w;
	String typeString = "Private";
	/**
	 * URL-encoded sort clause sent as sortType; %20 is the encoded space, so the default asks for
	 * dateAdded descending.
	 */
	String sortTypeString = "dateAdded%20DESC";
	String resultlist_idsString = "";
	/**
	 * Scratch values that each adapter getView call fills for one row just before building its
	 * HTML text.
	 */
	String categoryName = "";
	String originName = "";
	String priceRange = "";
	String CountryName = "";
	/**
	 * Title passed to DetailActivity together with the photo list.
	 */
	String itemNameString = "My Items";

	int h;
	/**
	 * Starts true so the scroll listener cannot ask for a page until the first list reply clears
	 * it in handler.
	 */
	private boolean loading = true;
	/**
	 * Set by getReqData when the request list came back null, empty or "No Data"; only then does
	 * an empty favourites page show the no-data toast and disable sorting.
	 */
	private boolean noReq = false;

	// Page no
	private boolean flag_loadMore = false;
	/**
	 * Page number sent to the server. It starts at 1, grows by one each time the list is scrolled
	 * to its end, and returns to 1 on a new sort.
	 */
	private int pageNo = 1;
	/**
	 * Row count last seen by the scroll listener; the no-more-data toast appears only when it is
	 * at least 10.
	 */
	int itemTotal = 0;

	private TextView sort_tv;

	private LinearLayout[] galLinearLayouts;
	private ImageView[] galImageView;

	DisplayImageOptions options;
	DataParserNew dataParserNew;
	String selectedItemId;
	String selectedReqId;
	/**
	 * Shared loader that fetches and caches row thumbnails and gallery photos using options.
	 */
	protected ImageLoader imageLoaderGal = ImageLoader.getInstance();

	private AdView adView;

	/* QuickAction title IDs */
	private static final int ID_DATE = 1;
	private static final int ID_LAWPRICE = 2;
	private static final int ID_HIGHPRICE = 3;
	private static final int ID_LINE = 5;

	private LinearLayout reqMainLayout;
	/**
	 * Kept so a later page can refresh the existing list through notifyDataSetChanged, and so a
	 * sort can empty it at once.
	 */
	MyItemList myArrayAdapter;
	MyFavReqItemList myReqArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		preferences = getSharedPreferences("My_Pref", Context.MODE_PRIVATE);

		// These pixel sizes drive all later layout math in this class.
		Display d = getWindowManager().getDefaultDisplay();
		w = d.getWidth();
		h = d.getHeight();

		setContentView(R.layout.favlist);

		// Shows a spinner while loading and noimage for empty or failed URLs, caching in memory
		// and on disk. The second bitmapConfig call overrides the first, so bitmaps decode as
		// RGB_565.
		options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.spinner_48_inner_holo)
				.showImageForEmptyUri(R.drawable.noimage).showImageOnFail(R.drawable.noimage).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Marks the My List tab as selected and records MY_LIST under icon_ID in My_Pref.
		LinearLayout tab = (LinearLayout) findViewById(ToolBarView.MY_LIST);
		tab.setBackgroundResource(R.drawable.tab_selected_bg);

		reqMainLayout = (LinearLayout) findViewById(R.id.middle_ll);
		reqListLinearLayout = (LinearLayout) findViewById(R.id.listviewLayout);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("icon_ID", ToolBarView.MY_LIST);
		editor.commit();

		// QuickAction
		final QuickAction quickAction = new QuickAction(this, LinearLayout.VERTICAL);
		// Sort menu entries; their ids are matched in the click listener below.
		ActionItem dateItem = new ActionItem(ID_DATE, getString(R.string.date));
		ActionItem lowPriceItem = new ActionItem(ID_LAWPRICE, getString(R.string.lawprice));
		ActionItem highPriceItem = new ActionItem(ID_HIGHPRICE, getString(R.string.highprice));
		ActionItem lineItem = new ActionItem(ID_LINE, "", (getResources().getDrawable(R.drawable.line)));
		quickAction.addActionItem(dateItem);
		quickAction.addActionItem(lowPriceItem);
		quickAction.addActionItem(highPriceItem);

		// Set listener for action item
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// A new sort order starts over. The list is emptied (and the list view told) and
				// paging goes back to page 1 before the fetch.
				itemArrayList.clear();
				if (myArrayAdapter != null)
					myArrayAdapter.notifyDataSetChanged();
				pageNo = 1;
				flag_loadMore = false;
				flag_nodata = false;
				// Each choice sets the sort clause and flag_sort, then reloads page 1 through
				// callDialog. flag_req is already false by then, so this goes straight to getData.
				if (actionId == ID_DATE) {
					sortTypeString = "dateAdded%20DESC";
					flag_sort = true;
					callDialog();
				} else if (actionId == ID_LAWPRICE) {
					sortTypeString = "pricerangeId%20ASC";
					flag_sort = true;
					callDialog();
				} else if (actionId == ID_HIGHPRICE) {
					sortTypeString = "pricerangeId%20DESC";
					flag_sort = true;
					callDialog();
				}
			}
		});

		sort_tv = (TextView) findViewById(R.id.sort_tv);

		sort_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sort menu stays closed once flag_nosorting is set.
				if (!flag_nosorting)
					quickAction.show(v);
			}
		});

		headTextView = (TextView) findViewById(R.id.headTextView);
		headTextView.setText(R.string.favitem);
		backTextView = (TextView) findViewById(R.id.backBtn);
		backTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent dashboardIntent = new Intent(getApplicationContext(), DashBoardActivity.class);
				// FLag to clear previous activities
				dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// setFlags replaces rather than adds, so after this line only
				// FLAG_ACTIVITY_CLEAR_TOP is set. Request code 7 routes the dashboard's result
				// through onActivityResult.
				dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(dashboardIntent, 7);
				startActivity(dashboardIntent);
				FavListActivity.this.finish();
			}
		});

		// Starts the chained load: request list first, then favourites page 1.
		callDialog();

		final LinearLayout ll_ads = (LinearLayout) findViewById(R.id.ll_ads);

		/* For banner ads */
		if (preferences.getString("userType", "Free").equalsIgnoreCase("Free")) {
			if (preferences.getString("adValue", "").equalsIgnoreCase("No")) {

				if (d.getWidth() > 600) {
					adView = new AdView(this);
					adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					adView.setAdSize(AdSize.BANNER);
				} else {
					adView = new AdView(this);
					adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					adView.setAdSize(AdSize.BANNER);
				}

				adView.setAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						ll_ads.setVisibility(View.GONE);
					}

					@Override
					public void onAdLoaded() {
						ll_ads.setVisibility(View.VISIBLE);
					}
				});
				// The container stays hidden until the listener reports a loaded ad.
				ll_ads.setVisibility(View.GONE);

				LinearLayout rootView = new LinearLayout(this);

				LinearLayout.LayoutParams adslayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				adslayoutParams.weight = 1;
				adslayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				rootView.setBackgroundColor(Color.GRAY);
				rootView.addView(adView, 0, adslayoutParams);
				ll_ads.addView(rootView);

				// Initiate a generic request.
				AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
				adView.loadAd(adRequest);

			} else {
				// Server banner whose height is screen height × 90 / 800, e.g. 90 px on an 800 px
				// screen or 144 px on 1280; tapping it opens bannerURL in a browser.
				final ImageView adImageView = new ImageView(this);

				// Banner image sized for the bottom of the screen
				android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.FILL_PARENT, d.getHeight() * 90 / 800);
				layoutParams.weight = 1;
				layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				adImageView.setLayoutParams(layoutParams);

				// Banner address is server_urlbanner followed by the stored imageString.
				final String urlString = getString(R.string.server_urlbanner)
						+ preferences.getString("imageString", "");

				// This fetch runs on its own thread and the view gets the image when it arrives. A
				// failure yields null and the view is left without a background.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final Drawable d1 = LoadImageFromWebOperations(urlString);
						// post hands the drawable back to the UI thread, since views may only be
						// changed there.
						adImageView.post(new Runnable() {
							@Override
							public void run() {
								adImageView.setBackgroundDrawable(d1);
							}
						});
					}
				}).start();
				adImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(preferences.getString("bannerURL", "")));
						startActivity(browserIntent);
					}
				});
				ll_ads.addView(adImageView);

			}
		} else {
			// hide it
			ll_ads.setVisibility(View.GONE);
		}
	}

	/**
	 * Blocking download, called here only from a worker thread. Spaces are escaped as %20, the
	 * connect step times out after 5000 ms, and the stream is decoded into a Drawable. Malformed
	 * URLs and I/O errors are logged and yield null.
	 */
	public Drawable LoadImageFromWebOperations(String urlString) {
		Drawable d1 = null;
		try {
			URL url = new URL(urlString.replaceAll(" ", "%20"));
			final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);

			InputStream is = connection.getInputStream();
			d1 = Drawable.createFromStream(is, "src name");
			is.close();
			connection.disconnect();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return d1;
		} catch (IOException e) {
			e.printStackTrace();
			return d1;
		}
		return d1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Runs on the main thread after a favourites page arrives. It appends the page to
	 * itemArrayList, rebuilds the request list while no sort has been chosen, then either
	 * refreshes the existing favourites list for load-more or builds a new ListView with the
	 * endless-scroll listener. A reply that is not a JSON array marks the data as ended and
	 * disables sorting.
	 */
	private void middleLAyout() {
		try {
			// Entries are appended, so page 2 follows page 1; a sort empties the list before its
			// fetch.
			JSONArray j = new JSONArray(response);

			for (int i = 0; i < j.length(); i++) {
				JSONObject innerObj = j.getJSONObject(i);
				itemArrayList.add((DataParserNew) new JSONHandler().parse(innerObj.toString(), DataParserNew.class, "com.garrelix.mappinparty.parser"));
			}
		} catch (Exception e) {
			e.printStackTrace();

			// The no-data toast appears only when there are no requests either.
			if (noReq)
				Toast.makeText(getApplicationContext(), R.string.nodata, Toast.LENGTH_SHORT).show();
			flag_nodata = true;
			flag_nosorting = true;
		}

		// the request list is only rebuilt when not re-sorting
		if (!flag_sort) {
			// Cleared first so a rebuild does not duplicate entries.
			itemReqArrayList.clear();
			try {
				JSONArray j = new JSONArray(responseReq);

				for (int i = 0; i < j.length(); i++) {
					JSONObject innerObj = j.getJSONObject(i);
					itemReqArrayList.add((DataParserNew) new JSONHandler().parse(innerObj.toString(), DataParserNew.class, "com.garrelix.mappinparty.parser"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The request list gets its own ListView, appended to reqListLinearLayout.
			reqListView = new ListView(this);
			reqListView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			reqListView.setCacheColorHint(Color.TRANSPARENT);

			try {
				myReqArrayAdapter = new MyFavReqItemList(FavListActivity.this, itemReqArrayList);

				reqListView.setAdapter(myReqArrayAdapter);

				reqListView.setFocusable(true);

				reqListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent detailIntent = new Intent(FavListActivity.this, SearchDetailsActivity.class);
						detailIntent.putExtra("data", itemReqArrayList.get(position));
						startActivity(detailIntent);
					}
				});
			} catch (Exception e) {

			}
			reqListLinearLayout.addView(reqListView);

		}
		// The whole request section is hidden when there are no requests, whether or not it was
		// rebuilt on this call.
		if (itemReqArrayList.isEmpty())
			reqMainLayout.setVisibility(View.GONE);

		listLinearLayout = (LinearLayout) findViewById(R.id.listviewLayout2);

		/* If Next page Load more items */
		if (flag_loadMore) {
			// Load-more depends on the adapter and listView created by an earlier call. The
			// adapter already wraps itemArrayList, so notifying it shows the appended rows.
			myArrayAdapter.notifyDataSetChanged();
		} else {

			listView = new ListView(this);
			listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			listView.setCacheColorHint(Color.TRANSPARENT);

			try {
				myArrayAdapter = new MyItemList(FavListActivity.this, itemArrayList);

				listView.setAdapter(myArrayAdapter);

				listView.setFocusable(true);
				listView.invalidate();
			} catch (Exception e) {

			}

			/* *** Code for pagination starts *** */

			listView.setOnScrollListener(new EndlessScrollListener());
			listView.refreshDrawableState();
			// The old view is removed, so after a sort the new favourites list replaces the
			// previous one.
			listLinearLayout.removeAllViews();
			listLinearLayout.addView(listView);
		}

		// Taps are also handled on each row's layout in MyItemList; this listener is set again on
		// every call.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent detailIntent = new Intent(FavListActivity.this, SearchDetailsActivity.class);
				detailIntent.putExtra("data", itemArrayList.get(position));
				startActivity(detailIntent);
			}
		});
	}

	/**
	 * Requests the next page when the last row comes into view. The loading and flag_nodata checks
	 * allow only one request at a time and none after the data has ended.
	 */
	public class EndlessScrollListener implements OnScrollListener {

		private int visibleThreshold = 10;
		private int currentPage = 0;
		private int previousTotal = 0;

		public EndlessScrollListener() {
		}

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// Stored for handler, which uses it to decide whether to show the no-more-data toast.
			itemTotal = totalItemCount;
			// Example: with 25 rows, the first visible at 18 and 7 visible, 18 + 7 = 25, so the
			// end is reached. An empty list never triggers a load.
			if (((firstVisibleItem + visibleItemCount) == totalItemCount) && (totalItemCount != 0)) {
				// flag_nodata stops paging once a page comes back empty or fails, till a new sort order.
				if (!loading && !flag_nodata) {
					// flag_loadMore tells middleLAyout to append through the adapter instead of
					// building a new list.
					flag_loadMore = true;
					pageNo = pageNo + 1;
					loading = true;
					callDialog();
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	}

	/**
	 * Shows a cancelable progress dialog, then on a worker thread runs getReqData the first time
	 * only and getData after that. What getData asks for depends on flag_images, sortTypeString
	 * and pageNo as they stand before the call.
	 */
	public void callDialog() {
		progressDialog = ProgressDialog.show(FavListActivity.this, null, getString(R.string.loading));
		progressDialog.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (flag_req) {
					// Cleared before fetching so the chained call from message 2 goes to getData.
					flag_req = false;
					getReqData();

				} else
					getData();
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages from worker
	 * threads are handled on the UI thread. Codes: 1 is a favourites page or photo list, 2 means
	 * the request list is done, 3 is an accept or reject result, and 4 is a delete result.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each reply first dismisses the current progress dialog; case 2 then opens a new one
			// for the next fetch.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
				case 1:
					// Photo-list reply. The flag is reset so the next fetch is a list page again;
					// a "No Data" or empty reply only shows a toast, and a null reply does
					// nothing.
					if (flag_images) {
						flag_images = false;
						if (flag_response) {
							if (response.startsWith("\"No Data\""))
								Toast.makeText(getApplicationContext(), R.string.noimagefound, Toast.LENGTH_SHORT).show();
							else if (response.equalsIgnoreCase(""))
								Toast.makeText(getApplicationContext(), R.string.noimagefound, Toast.LENGTH_SHORT).show();
							else {
								Intent i = new Intent(getApplicationContext(), DetailActivity.class);
								i.putExtra("image_response", response);
								i.putExtra("image_title", itemNameString);
								startActivity(i);
							}
						}
					} else {
						// A list reply ends the load in progress, so scrolling can ask for the
						// next page.
						loading = false;
						if (flag_response) {

							// An empty or "No Data" page during load-more stops paging. On the
							// first page, paging stops and sorting is disabled only when there are
							// no requests either; otherwise middleLAyout still runs so the request
							// list gets shown.
							if (response.equalsIgnoreCase("") || response.startsWith("\"No Data\"")) {
								if (flag_loadMore) {
									// The toast shows only if the list already holds 10 or more
									// rows; a shorter list reaches its end without one.
									if (itemTotal >= 10)
										Toast.makeText(getApplicationContext(), R.string.nomoredata, Toast.LENGTH_SHORT).show();
									flag_nodata = true;
								} else {
									if (noReq) {
										flag_nosorting = true;
										Toast.makeText(getApplicationContext(), R.string.nodata, Toast.LENGTH_SHORT).show();
										flag_nodata = true;

										if (itemReqArrayList.isEmpty())
											reqMainLayout.setVisibility(View.GONE);
									} else
										middleLAyout();
								}

							} else
								middleLAyout();

						} else {

							// A null reply, such as a failed connection, stops paging; on page 1
							// it also disables sorting.
							if (pageNo > 1) {

								if (itemTotal >= 10)
									Toast.makeText(getApplicationContext(), R.string.nomoredata, Toast.LENGTH_SHORT).show();
								flag_nodata = true;
							} else {

								flag_nodata = true;
								flag_nosorting = true;
							}
						}
					}
					break;
				case 2:
					callDialog();
					break;
				case 3:
					// Success is a reply starting with "true" in quotes. flag_reqAccept was set by
					// the tapped button, and after an accepted request it is cleared once the
					// toast is shown.
					if (response != null && response.startsWith("\"true\"")) {
						if (flag_reqAccept) {
							flag_reqAccept = false;
							Toast.makeText(getApplicationContext(), R.string.reqaccpt, Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(getApplicationContext(), R.string.reqrjctd, Toast.LENGTH_SHORT).show();

						}
					} else
						Toast.makeText(getApplicationContext(), R.string.reqnotsent, Toast.LENGTH_SHORT).show();

					// The activity restarts itself so both lists reload with the change.
					Intent mainIntent = new Intent(FavListActivity.this.getApplicationContext(), FavListActivity.class);
					startActivity(mainIntent);
					FavListActivity.this.finish();
					break;
				case 4:
					// Same success check as case 3, followed by the same self-restart to reload
					// the lists.
					if (response != null && response.startsWith("\"true\""))
						Toast.makeText(getApplicationContext(), R.string.recorddeltd, Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getApplicationContext(), R.string.recnotdeltd, Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(FavListActivity.this.getApplicationContext(), FavListActivity.class);
					startActivity(intent);
					FavListActivity.this.finish();
					break;
				default:
					break;
			}
		}

	};

	// Get Data From Server
	public void getData() {
		// Worker-thread fetch. With flag_images set it asks for the selected item's photo list;
		// otherwise it asks for a favourites page for the stored user and language (default 1),
		// with the current sort and page. The reply lands in response and flag_response before
		// message 1 is sent.
		if (flag_images) {
			response = Connection.ConnectionResponse(getString(R.string.server_url) + "action=itemimage&itemId=" + selectedItemId);
		} else {
			response = Connection.ConnectionResponse(getString(R.string.server_url) + "action=favouriteItemList&userId=" + preferences.getString("userId", "") + "&langId="
												   + preferences.getString("langId", "1") + "&sortType=" + sortTypeString + "&page=" + pageNo);
		}
		Log.i("System out", "Search List Response : " + response);
		if (response != null)
			flag_response = true;
		else
			flag_response = false;
		handler.sendEmptyMessage(1);
	}

	/**
	 * Worker-thread fetch of incoming requests into responseReq. A null, empty or "No Data" reply
	 * sets noReq, and message 2 then starts the favourites fetch.
	 */
	public void getReqData() {
		if (flag_images) {
			response = Connection.ConnectionResponse(getString(R.string.server_url) + "action=itemimage&itemId=" + selectedItemId);
		} else {
			responseReq = Connection.ConnectionResponse(getString(R.string.server_url) + "action=itemRequestList&langId=" + preferences.getString("langId", "1")
													+ "&userId=" + preferences.getString("userId", ""));
		}
		Log.i("System out", "Search List ResponseReq : " + responseReq);
		if (responseReq != null) {
			flag_response = true;
			if (responseReq.equalsIgnoreCase("") || responseReq.startsWith("\"No Data\""))
				noReq = true;
		} else {
			flag_response = false;
			noReq = true;
		}
		handler.sendEmptyMessage(2);
	}

	// Perform Action
	public void performAction() {
		// Sends the accept or reject decision for selectedReqId on selectedItemId, chosen by
		// flag_reqAccept, then posts message 3.
		progressDialog = ProgressDialog.show(FavListActivity.this, null, getString(R.string.loading));
		progressDialog.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (flag_reqAccept)
					response = Connection.ConnectionResponse(getString(R.string.server_url) + "action=acceptFavouriteItemRequest&itemId=" + selectedItemId
														 + "&userId=" + preferences.getString("userId", "") + "&requestId=" + selectedReqId + "&status=Accept");
				else
					response = Connection.ConnectionResponse(getString(R.string.server_url) + "action=acceptFavouriteItemRequest&itemId=" + selectedItemId
														 + "&userId=" + preferences.getString("userId", "") + "&requestId=" + selectedReqId + "&status=Reject");

				handler.sendEmptyMessage(3);
			}
		}).start();
	}

	// Perform Action
	public void performActionDelete() {
		// Removes selectedItemId from the user's favourites on a worker thread and posts message
		// 4.
		progressDialog = ProgressDialog.show(FavListActivity.this, null, getString(R.string.loading));
		progressDialog.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {

				response = Connection.ConnectionResponse(getString(R.string.server_url) + "action=removeFavouriteItem&userId=" + preferences.getString("userId", "")
														 + "&itemId=" + selectedItemId);
				handler.sendEmptyMessage(4);

			}
		}).start();
	}

	public void onClick(View v) {

		// The gallery close button is the only view that registers this class as its listener.
		if (v == close_imgButton) {
			imgDialog.dismiss();
		}

	}

	/**
	 * Builds a horizontally scrolling gallery from response, which must hold a JSON array of photo
	 * names. Each name is appended to server_url_itemimg with spaces escaped and loaded into its
	 * own page; a reply that fails to parse leaves the gallery empty. close_imgButton is kept so
	 * onClick can dismiss imgDialog.
	 */
	public RelativeLayout imageDialogLayout() {
		// Cleared so photos from a previously viewed item do not carry over.
		photoArrayList.clear();
		try {
			JSONArray j = new JSONArray(response);
			for (int i = 0; i < j.length(); i++) {
				photoArrayList.add(j.getString(i));
			}
			Log.i("System out", "photoArrayList : " + photoArrayList.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.imgdialog, null, true);
		RelativeLayout imgLinearLayout = (RelativeLayout) v.findViewById(R.id.imageLayout);
		LinearLayout imgLayout = (LinearLayout) v.findViewById(R.id.imgLayout);
		close_imgButton = (Button) v.findViewById(R.id.closeBtn);

		HorizontalScrollView horizontalScrollViewGallary = new HorizontalScrollView(this);
		horizontalScrollViewGallary.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		horizontalScrollViewGallary.setHorizontalScrollBarEnabled(false);

		LinearLayout galLayout2 = new LinearLayout(this);
		galLayout2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		galLayout2.setOrientation(LinearLayout.HORIZONTAL);
		galLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
		galLayout2.setPadding(2, 2, 2, 2);

		/* One gallery page per photo inside the scroll view */
		galLinearLayouts = new LinearLayout[photoArrayList.size()];
		for (int i = 0; i < photoArrayList.size(); i++) {

			galLinearLayouts[i] = getGallaryLayout();
			// images
			galImageView = new ImageView[photoArrayList.size()];
			galImageView[i] = getGallaryImageView();
			galLinearLayouts[i].addView(galImageView[i]);

			imageLoaderGal.displayImage(getString(R.string.server_url_itemimg) + photoArrayList.get(i).replace(" ", "%20"), galImageView[i], options);
			galLayout2.addView(galLinearLayouts[i]);
		}
		horizontalScrollViewGallary.addView(galLayout2);
		imgLayout.addView(horizontalScrollViewGallary);
		close_imgButton.setOnClickListener(this);
		return imgLinearLayout;

	}

	/* Create gallery ImageView */
	public ImageView getGallaryImageView() {

		ImageView imageView = new ImageView(FavListActivity.this);
		// The photo box takes 86% of screen width and 85% of height, e.g. 412 × 680 on a 480 × 800
		// screen; FIT_XY stretches the image to fill it.
		imageView.setLayoutParams(new LayoutParams(w * 86 / 100, h * 85 / 100));
		imageView.setScaleType(ScaleType.FIT_XY);
		return imageView;
	}

	/* Create gallery page layout */
	public LinearLayout getGallaryLayout() {

		LinearLayout pageLayout = new LinearLayout(FavListActivity.this);
		// Each page is slightly larger than its image, e.g. 432 × 688 on 480 × 800, which leaves a
		// margin around every photo.
		pageLayout.setLayoutParams(new LayoutParams(w * 90 / 100, h * 86 / 100));
		return pageLayout;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 7, from the dashboard started by the back button, or a result code 7 from
		// any child sets result 7 for this screen's caller and closes this screen.
		if (requestCode == 7) {
			setResult(7);
			finish();
		}
		if (resultCode == 7) {
			setResult(7);
			finish();
		}
	}

	/**
	 * Adapter for favourites over itemArrayList. getView adds a sized thumbnail and caption to
	 * each row, and wires long-press to delete, a tap to the details screen and a thumbnail tap to
	 * the photo fetch.
	 */
	class MyItemList extends ArrayAdapter<DataParserNew> {
		Context context;

		public MyItemList(Activity context, ArrayList<DataParserNew> items) {
			super(context, R.layout.basic_list, items);
			this.context = context;
		}

		@Override

		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// convertView is not reused, so every call builds a fresh row and adds the thumbnail
			// exactly once.
			View v = inflater.inflate(R.layout.basic_list, parent, false);

			LinearLayout linearlayout = (LinearLayout) v.findViewById(R.id.listLinearlayout);
			LinearLayout leftLayout = (LinearLayout) v.findViewById(R.id.left_ll);
			linearlayout.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(FavListActivity.this);
					builder.setMessage(getString(R.string.areusuredlt));

					builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// position was captured when the row was built and indexes
							// itemArrayList when the deletion is confirmed.
							selectedItemId = itemArrayList.get(position).getItemId();
							performActionDelete();

						}
					});
					builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.show();
					return true;
				}
			});
			linearlayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent detailIntent = new Intent(FavListActivity.this, SearchDetailsActivity.class);
					detailIntent.putExtra("data", itemArrayList.get(position));
					startActivity(detailIntent);
				}
			});
			ImageView imageView = new ImageView(FavListActivity.this);
			// Thumbnail size scales with the screen, using height on wide screens and width
			// otherwise. E.g. 480 × 800 gives 110 × 100, and width 800 with height 1280 gives 176
			// × 160.
			if (w >= 800)
				imageView.setLayoutParams(new LayoutParams(h * 110 / 800, h * 100 / 800));
			else
				imageView.setLayoutParams(new LayoutParams(w * 110 / 480, h * 100 / 800));

			imageView.setScaleType(ScaleType.FIT_XY);
			imageLoaderGal.displayImage(getString(R.string.server_url_itemimg) + itemArrayList.get(position).getPhoto().replace(" ", "%20"), imageView, options);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Rows with an empty photo name only show a toast; otherwise the item's photo
					// list is fetched and shown in DetailActivity through message 1.
					if (itemArrayList.get(position).getPhoto().equalsIgnoreCase(""))
						Toast.makeText(getApplicationContext(), R.string.noimagefound, Toast.LENGTH_SHORT).show();
					else {
						flag_images = true;
						selectedItemId = itemArrayList.get(position).getItemId();
						// Setting itemName in the title of Dialog here in
						// ListView
						itemNameString = itemArrayList.get(position).getItemTitle();
						callDialog();
					}

				}
			});

			tepOnPhoto_tv = new TextView(FavListActivity.this);
			tepOnPhoto_tv.setText(R.string.taponimg);
			tepOnPhoto_tv.setTextColor(Color.parseColor("#848484"));
			tepOnPhoto_tv.setTextSize(10);
			tepOnPhoto_tv.setGravity(Gravity.CENTER_HORIZONTAL);

			leftLayout.addView(imageView);
			leftLayout.addView(tepOnPhoto_tv);
			TextView listNameTextView = (TextView) v.findViewById(R.id.listNameTextView);
			// Titles that are null or the text "null" leave the name view unset.
			if (itemArrayList.get(position).getItemTitle() != null && !itemArrayList.get(position).getItemTitle().equalsIgnoreCase("null")) {
				listNameTextView.setText(itemArrayList.get(position).getItemTitle());
			}

			TextView listAddrsTextView = (TextView) v.findViewById(R.id.listAddrsTextView);

			// for category null
			if (itemArrayList.get(position).getCategoryName() != null) {
				// Category, origin and price range are only null-checked here, while the request
				// adapter also blanks the text "null"; country blanks both.
				categoryName = itemArrayList.get(position).getCategoryName();
			} else {
				categoryName = "";
			}

			// for origin null------------
			if (itemArrayList.get(position).getOriginName() != null) {
				originName = itemArrayList.get(position).getOriginName();
			} else {

				originName = "";

			}
			// for pricerange null------------
			if (itemArrayList.get(position).getPriceRange() != null) {
				priceRange = itemArrayList.get(position).getPriceRange();
			} else {
				priceRange = "";
			}

			Log.d("System out", "CountryName........." + itemArrayList.get(position).getCountryName());
			// for country null------------
			if (itemArrayList.get(position).getCountryName() != null) {
				if (itemArrayList.get(position).getCountryName().equalsIgnoreCase("null")) {
					CountryName = "";
				} else {
					CountryName = itemArrayList.get(position).getCountryName();
				}
			} else {
				CountryName = "";
			}

			// Four labelled black lines joined with <br> and rendered by Html.fromHtml.
			listAddrsTextView.setText(Html.fromHtml("<font color = 'black'>" + getString(R.string.origin_search) + " :"
												+ "</font><font color = 'black'> &nbsp; " + originName + "</font><br><font color = 'black'>"
												+ getString(R.string.category_search) + " :" + "</font><font color = 'black'> &nbsp; " + categoryName
												+ " </font><br><font color = 'black'>" + getString(R.string.pricerange_list) + " :"
												+ "</font><font color = 'black'> &nbsp; " + priceRange + "</font><br><font color = 'black'>"
												+ getString(R.string.country_search) + " :" + "</font><font color = 'black'> &nbsp; " + CountryName
												+ " </font>"));

			return v;
		}

	}

	/**
	 * Adapter for incoming requests over itemReqArrayList. Rows match the favourites layout but
	 * have three detail lines instead of four, plus accept and reject buttons; tapping a row is
	 * handled by the ListView's item listener set in middleLAyout.
	 */
	class MyFavReqItemList extends ArrayAdapter<DataParserNew> {
		Context context;

		public MyFavReqItemList(Activity context, ArrayList<DataParserNew> items) {
			super(context, R.layout.favreqlist, items);
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.favreqlist, parent, false);
			LinearLayout linearlayout = (LinearLayout) v.findViewById(R.id.listLinearlayout);
			LinearLayout leftLayout = (LinearLayout) v.findViewById(R.id.left_ll);

			/* setting content in list */
			ImageView imageView = new ImageView(FavListActivity.this);
			if (w >= 800)
				imageView.setLayoutParams(new LayoutParams(h * 110 / 800, h * 100 / 800));
			else
				imageView.setLayoutParams(new LayoutParams(w * 110 / 480, h * 100 / 800));

			imageView.setScaleType(ScaleType.FIT_XY);

			TextView acceptTextView = (TextView) v.findViewById(R.id.acceptTextView);
			TextView rejectTextView = (TextView) v.findViewById(R.id.rejectTextView);

			imageLoaderGal.displayImage(getString(R.string.server_url_itemimg) + itemReqArrayList.get(position).getPhoto().replace(" ", "%20"), imageView, options);
			imageView.setOnClickListener(new OnClickListener()

			{
				@Override
				public void onClick(View view) {
					// Same photo flow as the favourites rows, reading from itemReqArrayList.
					if (itemReqArrayList.get(position).getPhoto().equalsIgnoreCase(""))
						Toast.makeText(getApplicationContext(), R.string.noimagefound, Toast.LENGTH_SHORT).show();
					else {
						flag_images = true;
						selectedItemId = itemReqArrayList.get(position).getItemId();
						// Setting itemName in the title of Dialog here in
						// ListView
						itemNameString = itemReqArrayList.get(position).getItemTitle();
						callDialog();
					}
				}
			});

			tepOnPhoto_tv = new TextView(FavListActivity.this);
			tepOnPhoto_tv.setText(R.string.taponimg);
			tepOnPhoto_tv.setTextColor(Color.parseColor("#848484"));
			tepOnPhoto_tv.setTextSize(10);
			tepOnPhoto_tv.setGravity(Gravity.CENTER_HORIZONTAL);

			leftLayout.addView(imageView);
			leftLayout.addView(tepOnPhoto_tv);

			TextView listNameTextView = (TextView) v.findViewById(R.id.listNameTextView);
			if (itemReqArrayList.get(position).getItemTitle() != null && !itemReqArrayList.get(position).getItemTitle().equalsIgnoreCase("null")) {
				listNameTextView.setText(itemReqArrayList.get(position).getItemTitle());
			}

			TextView listAddrsTextView = (TextView) v.findViewById(R.id.listAddrsTextView);

			// for category null
			if (itemReqArrayList.get(position).getCategoryName() != null) {
				if (itemReqArrayList.get(position).getCategoryName().equalsIgnoreCase("null")) {
					categoryName = "";
				} else {
					categoryName = itemReqArrayList.get(position).getCategoryName();

				}
			} else
				categoryName = "";

			// for origin null------------
			if (itemReqArrayList.get(position).getOriginName() != null) {
				if (itemReqArrayList.get(position).getOriginName().equalsIgnoreCase("null")) {
					originName = "";
				} else
					originName = itemReqArrayList.get(position).getOriginName();
			} else
				originName = "";

			// for pricerange null------------
			if (itemReqArrayList.get(position).getPriceRange() != null) {
				if (itemReqArrayList.get(position).getPriceRange().equalsIgnoreCase("null")) {
					priceRange = "";
				} else
					priceRange = itemReqArrayList.get(position).getPriceRange();
			} else
				priceRange = "";

			listAddrsTextView.setText(Html.fromHtml("<font color = 'black'>" + getString(R.string.origin_search) + " :"
												+ "</font><font color = 'black'> &nbsp; " + originName + "</font><br><font color = 'black'>"
												+ getString(R.string.category_search) + " :" + "</font><font color = 'black'> &nbsp; " + categoryName
												+ " </font><br><font color = 'black'>" + getString(R.string.pricerange_list) + " :"
												+ "</font><font color = 'black'> &nbsp; " + priceRange + "</font>"));

			// The row position is stored as the view id so the click handler can find the request
			// through v.getId().
			acceptTextView.setId(position);
			acceptTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Selects status=Accept in performAction and the accepted toast in message 3.
					flag_reqAccept = true;

					selectedItemId = itemReqArrayList.get(v.getId()).getItemId();

					selectedReqId = itemReqArrayList.get(v.getId()).getRequestId();

					performAction();

				}
			});

			rejectTextView.setId(position);
			rejectTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cleared so performAction sends status=Reject.
					flag_reqAccept = false;
					selectedItemId = itemReqArrayList.get(v.getId()).getItemId();
					selectedReqId = itemReqArrayList.get(v.getId()).getRequestId();
					performAction();
				}
			});

			return v;
		}
	}

}
