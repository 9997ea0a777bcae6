/*
 * Runs an item search against the app server and shows the results in a two-column grid with
 * sticky headers, one header per group, where the groups come from the chosen facet (origin,
 * location, category or price). Every network call goes through callDialog, which shows a progress
 * dialog and runs getData or getContactData on a worker thread. The reply is stored in the shared
 * response field, and message 1 or 2 is posted to handler, which acts on the UI thread. The flags
 * flag_images, flag_addtoList, flag_contact and flag_loadMore choose both the request and the
 * branch that handles its reply, so callers set a flag and a selected id before calling
 * callDialog. middleLayout turns a search reply into the parallel lists catArrayList and
 * subJsonArrayList, which SearchListAdapter reads, and EndlessScrollListener asks for the next
 * page when the end of the grid is reached.
 */
package com.garrelix.mappinparty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.garrelix.mappinparty.QuickAction.OnActionItemClickListener;
import com.garrelix.mappinparty.parser.DataParserNew;
import com.garrelix.mappinparty.parser.JSONHandler;
import com.garrelix.util.IsNetworkConnection;
import com.garrelix.util.MyConstant;
import com.garrelix.util.MyEditText;
import com.garrelix.util.ToolBarView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * this is used for get the data search basis
 */
public class SearchActivityNew extends Activity implements OnClickListener {
	/**
	 * Built only for free users whose stored "adValue" is "No"; other users get a server banner
	 * image or no ad at all.
	 */
	private AdView adView;
	TextView tepOnPhoto_tv;
	private EditText searchEditText;
	String selectedID;
	/**
	 * Reallocated for each category in MyArrayAdapter.getView, with one slot per item of that
	 * group.
	 */
	LinearLayout[] mail_ll;
	private LinearLayout mainMdlLayout;
	private TextView homeTextView;
	/**
	 * Contact dialog created in handler case 2; it is dismissed by the close, phone, sms and email
	 * actions and when shareDialog cannot parse the reply.
	 */
	Dialog d;
	TextView address_tv, city_tv, title_tv;
	LinearLayout middleConatin_ll;
	LinearLayout leftContain_ll;
	ImageView ownrIconImageView, mapIconImageView;
	Button closeButton, phoneButton, smsButton, emailButton;
	View toolBarView;
	/**
	 * One progress dialog slot shared by every request; handler dismisses whatever it holds when
	 * any message arrives, including message 3 from the email thread.
	 */
	private ProgressDialog progressDialog;
	View rowView;
	private StickyGridHeadersGridView listView;
	/**
	 * Created only when a first page is shown; a load-more reply just calls notifyDataSetChanged
	 * on it, so a page-1 reply must have been handled before any later page.
	 */
	private SearchListAdapter mSearchListAdapter;
	private TextView category_tv;
	/**
	 * Action ids given to the sort menu items; onItemClick compares them to pick the value of
	 * sortTypeString.
	 */
	private final static int ID_DATE = 1, ID_LAWPRICE = 2, ID_HIGHPRICE = 3,
			ID_LINE=5;
	private Button advancesearch_btn;

	private TextView origin_tv, location_tv, price_tv, sort_tv;
	private TextView catTitleTextView;
	View searchtabs_ll, searcharea_ll;
	/**
	 * Id of the row last expanded through an arrow; it starts at 0, so the first expansion also
	 * collapses row 0.
	 */
	private int subLayoutID_prev;
	MyArrayAdapter myArrayAdapter;
	private ArrayList<String> itemList = new ArrayList<String>();
	private ArrayList<String> catArrayList = new ArrayList<String>();
	private ArrayList<String> photoArrayList = new ArrayList<String>();
	/**
	 * typeString is sent as the "type" parameter and also picks the JSON keys that middleLayout
	 * reads. sortTypeString already carries its space encoded as %20, so it goes into the URL as
	 * is.
	 */
	String typeString = "Origin", sortTypeString = "dateAdded%20asc",
			resultlist_idsString = "", catString = "", searchCondiString = "";
	String defaultTypeString = "allItemListofUserbyOrigin";
	/**
	 * True when the last request returned a non-null body; written on the worker thread and read
	 * in handler.
	 */
	private boolean flag_response = false;
	/**
	 * Set before callDialog to request the photo list of selectedItemId; cleared again when
	 * handler receives the reply.
	 */
	private boolean flag_images = false;
	/**
	 * flag_nodata stops paging, flag_loadMore marks a reply as an extra page, and flag_contact
	 * sends the owner-detail request instead of getData.
	 */
	private boolean flag_addtoList = false, flag_contact = false,
			flag_nodata = false, flag_loadMore = false,
			flag_inviteClickedFrnd = false;
	/**
	 * Raw body of the last reply, written by the worker thread and parsed on the UI thread after
	 * the handler message.
	 */
	private String response;
	/**
	 * Holds the parsed items of one group only; both adapters clear and refill it, and
	 * SearchListAdapter.getItem indexes into it.
	 */
	private final ArrayList<DataParserNew> itemArrayList = new ArrayList<DataParserNew>();
	/**
	 * Parsed items that item click handlers index by view id; MyArrayAdapter appends to it across
	 * groups, so ids there are positions over all groups.
	 */
	private final ArrayList<DataParserNew> itemSelectedArrayList = new ArrayList<DataParserNew>();
	/**
	 * Filled by shareDialog from the owner-detail reply; element 0 supplies the phone, email and
	 * photo used by onClick.
	 */
	private final ArrayList<DataParserNew> contactArrayList = new ArrayList<DataParserNew>();
	JSONObject jsonObject, subJsonObject;
	JSONArray jsonArray, subJsonArray;
	/**
	 * Parallel to catArrayList: entry i is the JSON array of items under header i.
	 */
	private ArrayList<JSONArray> subJsonArrayList = new ArrayList<JSONArray>();

	ArrayList<LinearLayout> catLinearLayouts = new ArrayList<LinearLayout>();
	ArrayList<LinearLayout> subLinearLayout = new ArrayList<LinearLayout>();
	ArrayList<ImageView> item_iv = new ArrayList<ImageView>();
	ArrayList<ImageView> arrow_iv = new ArrayList<ImageView>();
	ArrayList<ImageView> addlistIconImageView = new ArrayList<ImageView>();
	ArrayList<ImageView> contIconImageView = new ArrayList<ImageView>();
	/**
	 * Running item number across all groups in MyArrayAdapter; middleLayout resets it to -1 so the
	 * first item gets 0, and the number serves as view id and list index.
	 */
	int index = -1;
	int iNew = 0;
	private String itemNameString = "My Items";
	String categoryName = "", originName = "", priceRange = "";
	String selectedItemId;
	String selectedImagePath = "";
	String msgbodyString = "", itmId;
	DisplayImageOptions options;
	SharedPreferences preferences;
	String bodyString;
	Display display;
	/**
	 * 1-based page sent with each search; a new search, a tab or a sort sets it back to 1, and the
	 * scroll listener raises it by one for each extra page.
	 */
	private int pageNo = 1;
	/**
	 * True while a search page is pending, which keeps the scroll listener from asking again;
	 * handler sets it false when a search reply arrives.
	 */
	private boolean loading = true;
	/**
	 * Last total item count seen by the scroll listener; "no more data" toasts appear only when at
	 * least 10 items were shown.
	 */
	int itemTotal = 0;

	/**
	 * Shared loader used for thumbnails and gallery pages, always with the display options built
	 * in onCreate.
	 */
	protected ImageLoader imageLoaderGal = ImageLoader.getInstance();

	/**
	 * Builds the screen, the sort menu, the search field handlers and the ad area, then loads page
	 * 1 of the default search (Origin facet, sorted by date ascending).
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		display = getWindowManager().getDefaultDisplay();

		setContentView(R.layout.search);
		searcharea_ll = findViewById(R.id.searcharea_ll);
		searchtabs_ll = findViewById(R.id.searchtabs_ll);

		((LinearLayout) findViewById(ToolBarView.SEARCH))
				.setBackgroundResource(R.drawable.tab_selected_bg);

		preferences = getSharedPreferences("My_Pref", MODE_PRIVATE);
		// A spinner shows while loading and a placeholder shows for an empty URI or a failed load;
		// images are cached in memory and on disk, and RGB_565 takes two bytes per pixel instead
		// of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.spinner_48_inner_holo)
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Stores the search tab id under "icon_ID" in the shared preferences.
		Editor editor = preferences.edit();
		editor.putInt("icon_ID", ToolBarView.SEARCH);
		editor.commit();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Vertical popup with three sort choices; a choice clears all loaded results and reloads
		// from page 1 with the new sort.
		final QuickAction quickAction = new QuickAction(this, LinearLayout.VERTICAL);
		ActionItem dateItem = new ActionItem(ID_DATE, getString(R.string.date));
		ActionItem lowPriceItem = new ActionItem(ID_LAWPRICE, getString(R.string.lawprice));
		ActionItem highPriceItem = new ActionItem(ID_HIGHPRICE, getString(R.string.highprice));
		quickAction.addActionItem(dateItem);
		quickAction.addActionItem(lowPriceItem);
		quickAction.addActionItem(highPriceItem);
		quickAction.setOnActionItemClickListener(new OnActionItemClickListener() {		
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// The lists are cleared and flag_loadMore is reset so that the reply builds a new
				// grid instead of appending groups to the old one.
				catArrayList.clear();
				subJsonArrayList.clear();
				itemSelectedArrayList.clear();
				itemArrayList.clear();
				pageNo = 1;
				flag_loadMore = false;
				flag_nodata = false;
				// here we can filter which action item was clicked with pos or
				// actionId parameter
				if (actionId == ID_DATE) {
					// For example, choosing the low-price entry sends sortType=pricerangeId%20ASC,
					// and the server decodes %20 to a space.
					sortTypeString = "dateAdded%20desc";
					callDialog();
				} else if (actionId == ID_LAWPRICE) {
					sortTypeString = "pricerangeId%20ASC";
					callDialog();
				} else if (actionId == ID_HIGHPRICE) {
					sortTypeString = "pricerangeId%20DESC";
					callDialog();
				}

			}
		});
		toolBarView = findViewById(R.id.toolView);
		sort_tv = (TextView) findViewById(R.id.sort_tv);
		sort_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sort menu opens only after items are loaded; itemSelectedArrayList is filled
				// while the adapter binds rows.
				if (!itemSelectedArrayList.isEmpty()) {
					quickAction.show(v);
				}
			}
		});

		searchEditText = (MyEditText) findViewById(R.id.edittext);
		searchEditText.setHint(R.string.keywords);
		searchEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The toolbar is hidden while the keyword field is in use and shown again when the
				// field is empty or a search is sent.
				toolBarView.setVisibility(View.GONE);
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit, so clearing the last character brings the toolbar back at
				// once.
				if (searchEditText.getText().length() == 0) {
					toolBarView.setVisibility(View.VISIBLE);

				} else {
					toolBarView.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action starts a new search; other editor actions
				// return false and the system handles them.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					toolBarView.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),
							0);
					// A keyword search always starts at page 1 with paging enabled; middleLayout
					// clears itemArrayList itself, so it isn't cleared here.
					pageNo = 1;
					flag_loadMore = false;
					flag_nodata = false;

					catArrayList.clear();
					subJsonArrayList.clear();
					itemSelectedArrayList.clear();
					callDialog();
					handled = true;
				}
				return handled;
			}
		});

		homeTextView = (TextView) findViewById(R.id.homeBtn);
		homeTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Opens DashBoardActivity and finishes this activity.
				Intent intent = new Intent(getApplicationContext(),
						DashBoardActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 7);
				startActivity(intent);
				finish();

			}
		});

		final LinearLayout ll_ads = (LinearLayout) findViewById(R.id.ll_ads);

		// An absent userType counts as "Free". For free users, adValue "No" picks an AdMob banner,
		// and any other value picks a banner image from the app server.
		if (preferences.getString("userType", "Free").equalsIgnoreCase("Free")) {
			if (preferences.getString("adValue", "")
					.equalsIgnoreCase("No")) {

				if (display.getWidth() > 600) {

					adView = new AdView(this);
					adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
					adView.setAdSize(AdSize.BANNER);

				} else {

					adView = new AdView(this);
					adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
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

				// The ad container stays hidden until onAdLoaded shows it; if loading fails, it
				// stays hidden.
				ll_ads.setVisibility(View.GONE);
				LinearLayout rootView = new LinearLayout(this);

				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				linearParams.weight = 1.0f;
				linearParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				rootView.setBackgroundColor(Color.GRAY);
				rootView.addView(adView, 0, linearParams);
				ll_ads.addView(rootView);

				// Emulator requests are marked as test requests; other devices get normal ads.
				AdRequest adRequest = new AdRequest.Builder().addTestDevice(
						AdRequest.DEVICE_ID_EMULATOR).build();
				adView.loadAd(adRequest);

			} else {
				final ImageView adImageView = new ImageView(this);

				// The banner height scales with screen height, 90 px per 800: a 1280 px tall
				// screen gives 1280 * 90 / 800 = 144 px.
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						((display.getHeight()) * 90) / 800);
				linearParams.weight = 1.0f;
				linearParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				adImageView.setLayoutParams(linearParams);
				// The banner is fetched on its own thread and set on the view when it arrives.
				new Thread(new Runnable() {
					public void run() {
						final Drawable banner = LoadImageFromWebOperations(getString(R.string.server_urlbanner)
								+ preferences.getString("imageString", ""));
						// post runs the setter on the UI thread. If the download failed, banner is
						// null and the view is left with no background.
						adImageView.post(new Runnable() {
							public void run() {
								adImageView.setBackgroundDrawable(banner);
							}
						});
					}
				}).start();
				// Tapping the banner opens the stored "bannerURL" in whatever app handles
				// ACTION_VIEW for it.
				adImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse(preferences
										.getString("bannerURL", "")));
						startActivity(browserIntent);
					}
				});
				ll_ads.addView(adImageView);
			}
		} else {
			ll_ads.setVisibility(View.GONE);
		}

		// First load: Origin facet, date ascending, page 1, with loading already true so the
		// scroll listener waits for it.
		callDialog();

	}

	/**
	 * Starts the request chosen by the flags on a new thread behind a cancelable progress dialog.
	 * Cancelling only hides the dialog: the thread still runs and handler still processes its
	 * reply.
	 */
	public void callDialog() {

		// Without a network only a toast is shown; flags set by the caller, such as flag_images,
		// and a loading value of true stay set until a later reply clears them.
		if (IsNetworkConnection.checkNetworkConnection(this)) {
			progressDialog = ProgressDialog
					.show(SearchActivityNew.this, null, getString(R.string.loading));
			progressDialog.setCancelable(true);
			new Thread(new Runnable() {
				public void run() {
					// flag_contact is checked and cleared on the worker thread, before the
					// request, so the next callDialog goes back to getData.
					if (flag_contact) {
						flag_contact = false;
						getContactData();
					} else {
						getData();
					}
				}
			}).start();
		} else {
			Toast.makeText(getApplicationContext(), R.string.nonetwork,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Picks one request in fixed priority: add to favourites, then item photos, then the search.
	 * For the search, page 2 of the Category facet with sort dateAdded%20asc and the default
	 * language gives
	 * "...action=searchItemByType&searchcond=&type=Category&sortType=dateAdded%20asc&page=2&langid=1".
	 * It ends by posting message 1.
	 */
	public void getData() 
	{

		// flag_addtoList wins even if flag_images is also set; handler clears only the flag of the
		// branch it runs.
		if (flag_addtoList) {
			response = com.garrelix.mappinparty.Connection.ConnectionResponse(getString(R.string.server_url) + "action=AddFavouriteItem"
											+ "&userId=" + preferences.getString("userId", "") 
											+ "&favitemId=" + itmId);
		} 
		else if (flag_images) {
			response = com.garrelix.mappinparty.Connection.ConnectionResponse(getString(R.string.server_url) + "action=itemimage"
											+ "&itemId=" + selectedItemId);
		}
		else
		{
			searchCondiString = searchEditText.getText().toString();
			// An empty field sends searchcond with no value, which lists items of the facet
			// without a keyword filter.
			if (searchCondiString.length() == 0) 
			{
				response = com.garrelix.mappinparty.Connection.ConnectionResponse(getString(R.string.server_url) + "action=searchItemByType"
											+ "&searchcond=" 
											+ "&type=" + typeString
											+ "&sortType=" + sortTypeString 
											+ "&page=" + pageNo 
											+ "&langid=" + preferences.getString("langId", "1"));
				
			} 
			else 
			{
				try {
					// Each UTF-8 byte of the keyword becomes one char here, so "é" becomes the two
					// chars "Ã©". fixEncoding performs the reverse mapping. The request sends the
					// typed keyword URL-encoded instead, so a space or an ampersand stays in it.
					searchCondiString = new String( searchCondiString.getBytes("UTF-8"), "ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				response = com.garrelix.mappinparty.Connection.ConnectionResponse(getString(R.string.server_url) + "action=searchItemByType"
										+ "&searchcond=" + AddItemActivity.urlText(searchEditText.getText().toString()) 
										+ "&type=" + typeString 
										+ "&sortType=" + sortTypeString 
										+ "&page=" + pageNo 
										+ "&langid=" + preferences.getString("langId", "1"));
			}
		}
		// Only null counts as a failed request; an empty body sets flag_response and is then
		// treated as "no data" by handler.
		if (response != null) {
			flag_response = true;
		} else {
			flag_response = false;
		}
		handler.sendEmptyMessage(1);
	}

	/**
	 * Asks for the owner details of selectedItemId and posts message 2, which opens the contact
	 * dialog in handler.
	 */
	public void getContactData() {

		response = com.garrelix.mappinparty.Connection.ConnectionResponse(getString(R.string.server_url) + "action=ownerDetailOfItem"
											+ "&itemId=" + selectedItemId 
											+ "&langId=" + preferences.getString("langId", "1"));
		if (response != null) {
			flag_response = true;
		} else {
			flag_response = false;
		}
		handler.sendEmptyMessage(2);

	}
	/**
	 * Created as a field while the activity is built on the main thread, so it is bound to the
	 * main looper and handleMessage runs on the UI thread. Message 1 handles getData replies, 2
	 * opens the contact dialog, and any other value, such as 3 from the email thread, only
	 * dismisses the progress dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Every reply dismisses the progress dialog first, whatever the outcome, so a failed
			// request doesn't leave it showing.
			if (progressDialog != null && progressDialog.isShowing() == true) {
				progressDialog.dismiss();
			}

			switch (msg.what) {
			case 1:
				// Photo reply: the quoted JSON string "No Data" or an empty body gives a toast.
				// Any other body is passed raw to DetailActivity together with the item title. A
				// null reply shows nothing.
				if (flag_images) {

					flag_images = false;
					if (flag_response) {
						if (response.equalsIgnoreCase("\"No Data\"")
								|| response.equalsIgnoreCase("")) {
							Toast.makeText(getApplicationContext(),
									R.string.noimagefound, Toast.LENGTH_SHORT)
									.show();
						} else {
							if (response.equalsIgnoreCase("")) {
								Toast.makeText(getApplicationContext(),
										R.string.noimagefound,
										Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent(
										getApplicationContext(),
										DetailActivity.class);
								intent.putExtra("image_response", response);
								intent.putExtra("image_title", itemNameString);
								startActivity(intent);
							}
						}
					}
				} else if (flag_addtoList) {
					flag_addtoList = false;
					if (flag_response) {

						// The favourites call succeeds only when the body starts with the quoted
						// string "true"; any other body, and a failed request, shows the
						// already-exists toast.
						if (response.startsWith("\"true\"")) {
							Toast.makeText(getApplicationContext(),
									R.string.itemaddedlist, Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.itmalrdyexst, Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.itmalrdyexst, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					// Search reply: loading is cleared first so the scroll listener may ask for
					// the next page unless flag_nodata is set below.
					loading = false;
					if (flag_response) {
						if (response.equalsIgnoreCase("")
								|| response.startsWith("\"No Data\"")) {

							// On an extra page, "no data" just ends paging, with a toast only when
							// 10 or more items were on screen. On a first page, it closes the
							// whole screen after the toast.
							if (flag_loadMore) {
								if (itemTotal >= 10) {
									Toast.makeText(getApplicationContext(),
											R.string.nomoredata,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										R.string.nodata, Toast.LENGTH_SHORT)
										.show();
								finish();
							}
							// flag_nodata stops the scroll listener from requesting further pages
							// until a tab, a new search or a sort resets it.
							flag_nodata = true;
						} else {
							middleLayout();
						}

					} else {
						// Failed search: the group title is cleared. Paging stops only when this
						// was an extra page; page 1 can be retried by a tab, a search or a sort.
						catString = "";
						if (catTitleTextView != null) {
							catTitleTextView.setVisibility(View.GONE);
						}
						// For example, a failure on page 3 with 24 items on screen shows "no more
						// data" and sets flag_nodata.
						if (pageNo > 1) {
							if (itemTotal >= 10) {
								Toast.makeText(getApplicationContext(),
										R.string.nomoredata, Toast.LENGTH_SHORT)
										.show();
							}
							flag_nodata = true;
						}
					}
				}
				break;
			case 2:

				// The dialog width is 400/480 of MyConstant.SCREEN_WIDTH; on a 720 px wide screen
				// that is 720 * 400 / 480 = 600 px, while the height wraps the content.
				d = new Dialog(SearchActivityNew.this, R.style.Theme_Transparent);
				d.addContentView(shareDialog(MyConstant.SCREEN_WIDTH * 400 / 480,
						MyConstant.SCREEN_HEIGHT * 300 / 800),
						new LayoutParams(MyConstant.SCREEN_WIDTH * 400 / 480,
								LayoutParams.WRAP_CONTENT));
				d.show();
				break;
			}

		}
	};

	/**
	 * Builds a horizontally scrolling gallery from a photo reply: response must be a JSON array of
	 * image names, each shown full-width from the item image base URL.
	 */
	public RelativeLayout imageDialogLayout() {

		try {
			photoArrayList.clear();
			// A parse failure leaves photoArrayList empty or partly filled, and the gallery then
			// shows only the names read before the failure.
			JSONArray jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) {
				photoArrayList.add(jsonArray.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		LayoutInflater inflatern = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layoutn = inflatern.inflate(R.layout.imgdialog, null, true);
		RelativeLayout imgLinearLayout = (RelativeLayout) layoutn
				.findViewById(R.id.imageLayout);
		LinearLayout imgLayout = (LinearLayout) layoutn
				.findViewById(R.id.imgLayout);

		close_imgButton = (Button) layoutn.findViewById(R.id.closeBtn);

		HorizontalScrollView horizontalScrollViewGallary = new HorizontalScrollView(
				this);

		horizontalScrollViewGallary
				.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
		horizontalScrollViewGallary.setHorizontalScrollBarEnabled(false);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setPadding(2, 2, 2, 2);

		// One page layout per photo; an empty photo list gives a gallery with no pages.
		galLinearLayouts = new LinearLayout[photoArrayList.size()];
		for (int i = 0; i < photoArrayList.size(); i++) {

			galLinearLayouts[i] = getGallaryLayout();

			galImageView = new ImageView[photoArrayList.size()];

			galImageView[i] = getGallaryImageView();

			galLinearLayouts[i].addView(galImageView[i]);
			galImageView[i].setScaleType(ScaleType.FIT_XY);

			// The image URL is the item image base URL followed by the name exactly as received.
			imageLoaderGal.displayImage(getString(R.string.server_url_itemimg)
					+ photoArrayList.get(i), galImageView[i], options);

			linearLayout.addView(galLinearLayouts[i]);

		}

		horizontalScrollViewGallary.addView(linearLayout);

		imgLayout.addView(horizontalScrollViewGallary);

		close_imgButton.setOnClickListener(this);

		return imgLinearLayout;
	}

	// imageview of gallary type
	public ImageView getGallaryImageView() {
		// Gallery image sized 80% of screen width by 65% of height: on 720x1280 that is 576x832
		// px.
		ImageView iv_gallary = new ImageView(this);
		iv_gallary
				.setLayoutParams(new LayoutParams(
						((display.getWidth()) * 80) / 100,
						((display.getHeight()) * 65) / 100));
		iv_gallary.setScaleType(ScaleType.FIT_XY);
		return iv_gallary;
	}

	// linear layout of gallary type
	public LinearLayout getGallaryLayout() {
		// Gallery page sized 90% by 86% of the screen: on 720x1280, 720 * 90 / 100 = 648 and 1280
		// * 86 / 100 = 1100 after integer division.
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new LayoutParams(
				((display.getWidth()) * 90) / 100,
				((display.getHeight()) * 86) / 100));
		linearLayout.setGravity(Gravity.CENTER);
		return linearLayout;
	}

	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Gallery close button; onClick compares the clicked view with it to close imgDialog.
	 */
	private Button close_imgButton;
	private ImageView[] galImageView;
	private LinearLayout[] galLinearLayouts;

	private Dialog imgDialog;

	/**
	 * Handles a successful search reply: it parses the groups, appends them to catArrayList and
	 * subJsonArrayList, and either refreshes the existing grid (extra page) or builds a new one
	 * (first page). The tab views are found and wired again on every call.
	 */
	@SuppressLint("NewApi")
	private void middleLayout() {

		// index restarts at -1 and the item lists are emptied, so ids given while rows are bound
		// start again at 0.
		index = -1;
		itemArrayList.clear();
		itemSelectedArrayList.clear();

		advancesearch_btn = (Button) findViewById(R.id.advancesearch_btn);
		advancesearch_btn.setOnClickListener(this);
		origin_tv = (TextView) findViewById(R.id.origin_tv);
		origin_tv.setOnClickListener(this);
		location_tv = (TextView) findViewById(R.id.location_tv);
		location_tv.setOnClickListener(this);
		category_tv = (TextView) findViewById(R.id.category_tv);
		category_tv.setOnClickListener(this);
		price_tv = (TextView) findViewById(R.id.price_tv);
		price_tv.setOnClickListener(this);

		mainMdlLayout = (LinearLayout) findViewById(R.id.listviewLayout);

		try {
			// Each array element is one group: a name plus a nested array of items, which the
			// server sends as a JSON string and which is parsed again here.
			jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);

				// The key pair depends on the facet, for example "originName" and "Origin" for
				// Origin. Any other typeString, including "Prise" from the price tab, falls to the
				// price keys.
				if (typeString.equalsIgnoreCase("Origin")) {

					catString = jsonObject.getString("originName");
					subJsonArray = new JSONArray(jsonObject.getString("Origin"));

				} else if (typeString.equalsIgnoreCase("Location")) {

					catString = jsonObject.getString("locationName");
					subJsonArray = new JSONArray(jsonObject.getString("Location"));

				} else if (typeString.equalsIgnoreCase("Category")) {

					catString = jsonObject.getString("categoryName");
					subJsonArray = new JSONArray(jsonObject.getString("Category"));

				} else {

					// Price groups are read from "priseRange" and "PriseRange" with this spelling;
					// other spellings in the reply would throw and end the loop.
					catString = jsonObject.getString("priseRange");
					subJsonArray = new JSONArray(jsonObject.getString("PriseRange"));
				}

				// Groups are appended without merging, so a group name that comes again on a later
				// page gets a second header.
				catArrayList.add(catString);
				subJsonArrayList.add(subJsonArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
			catString = "";
		}

		// An extra page only appended groups, so the existing adapter is told to redraw over the
		// longer lists.
		if (flag_loadMore) {
			mSearchListAdapter.notifyDataSetChanged();
		} else {

			// Finds the physical screen size: the real metrics on API 17 and above, the raw size
			// through reflection on API 14 to 16, and the plain display size otherwise or when
			// reflection fails.
			WindowManager w = getWindowManager();
			Display d = w.getDefaultDisplay();
			int width = 0;
			int height = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// new pleasant way to get real metrics
				DisplayMetrics realMetrics = new DisplayMetrics();
				d.getRealMetrics(realMetrics);
				width = realMetrics.widthPixels;
				height = realMetrics.heightPixels;

			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// reflection for this weird in-between time
				try {
					Method mGetRawH = Display.class.getMethod("getRawHeight");
					Method mGetRawW = Display.class.getMethod("getRawWidth");
					width = (Integer) mGetRawW.invoke(d);
					height = (Integer) mGetRawH.invoke(d);
				} catch (Exception e) {
					width = d.getWidth();
					height = d.getHeight();
					Log.e("Display Info",
							"Couldn't use reflection to get the real display metrics.");
				}
			} else {
				width = d.getWidth();
				height = d.getHeight();
			}

			// The previous grid is removed, so a first-page reply always starts from an empty
			// container.
			mainMdlLayout.removeAllViews();

			listView = new StickyGridHeadersGridView(this);
			// Two columns that stretch to share the width equally.
			listView.setStretchMode(StickyGridHeadersGridView.STRETCH_COLUMN_WIDTH);
			listView.setNumColumns(2);
			listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			listView.setCacheColorHint(Color.TRANSPARENT);

			try {
				// Both adapters read the shared lists; the grid is given SearchListAdapter. An
				// exception here is swallowed and the grid is added with no adapter.
				myArrayAdapter = new MyArrayAdapter(SearchActivityNew.this, catArrayList);
				mSearchListAdapter = new SearchListAdapter(SearchActivityNew.this);
				listView.setAdapter(mSearchListAdapter);
				listView.setFocusable(true);
			} catch (Exception iee) {

			}

			// Each new grid gets a fresh listener, so its last-first-visible position starts at 0.
			listView.setOnScrollListener(new EndlessScrollListener());
			listView.refreshDrawableState();
			mainMdlLayout.addView(listView);
		}
	}

	/**
	 * Builds the contact dialog content from an owner-detail reply and fills contactArrayList. The
	 * button wiring and visibility follow the visibility fields of record 0. The width and height
	 * arguments don't change the layout.
	 */
	public LinearLayout shareDialog(int width, int height) {

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.contactdialog, null, true);
		LinearLayout contactLayout = (LinearLayout) layout
				.findViewById(R.id.contactLayout);

		closeButton = (Button) layout.findViewById(R.id.closeBtn);
		phoneButton = (Button) layout.findViewById(R.id.phoneBtn);
		smsButton = (Button) layout.findViewById(R.id.smsBtn);
		emailButton = (Button) layout.findViewById(R.id.emailBtn);
		TextView noInfoTextView = (TextView) layout.findViewById(R.id.noinfoTextView);

			contactArrayList.clear();
		try {

			// The reply must be a JSON array of owner records; an empty array makes get(0) throw
			// and sends control to the catch block.
			JSONArray jsonArray = new JSONArray(response);
			JSONObject subJsonObject = jsonArray.getJSONObject(0);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				contactArrayList.add((DataParserNew) new JSONHandler().parse(jsonObject.toString(), DataParserNew.class, "com.garrelix.mappinparty.parser"));
			}

			// A visibility value of "1" hides the email button; any other value shows it.
			if (contactArrayList.get(0).getEmailVisible()
					.equalsIgnoreCase("1")) {
				emailButton.setVisibility(View.GONE);
			} else {
				emailButton.setVisibility(View.VISIBLE);
			}

			// The phone flag controls both call and SMS, because both use the same number.
			if (contactArrayList.get(0).getPhoneVisible()
					.equalsIgnoreCase("1")) {
				phoneButton.setVisibility(View.GONE);
				smsButton.setVisibility(View.GONE);
			} else {
				phoneButton.setVisibility(View.VISIBLE);
				smsButton.setVisibility(View.VISIBLE);
			}

			closeButton.setOnClickListener(this);
			phoneButton.setOnClickListener(this);
			smsButton.setOnClickListener(this);
			emailButton.setOnClickListener(this);
			
			// When both email and phone are hidden, a "no information" text is shown in place of
			// the buttons.
			if(emailButton.getVisibility()==View.GONE && phoneButton.getVisibility()==View.GONE) {
				noInfoTextView.setVisibility(View.VISIBLE);
			}

			

			return contactLayout;

		} catch (Exception e) {
			// On any parse failure a toast is shown and d is dismissed, and the layout is still
			// returned so handler can attach it.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.recordnotinserted, Toast.LENGTH_SHORT).show();
			d.dismiss();
			
		}
		return contactLayout;
	}

	// spacer text view
	public TextView setTempTextView() {
		// Empty view 2% of the screen height tall: 1280 * 2 / 100 = 25 px.
		TextView spacer = new TextView(SearchActivityNew.this);
		spacer.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				(MyConstant.SCREEN_HEIGHT * 2) / 100));
		return spacer;
	}

	/**
	 * Shared click handler: the keyboard is hidden first, then the clicked view is compared by
	 * identity with each field. Fields whose views don't exist yet are null and never match a real
	 * view.
	 */
	public void onClick(View v) {

		// Close the keypad
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

		// The keyword is stored under "search_key" before AdvanceSearchActivity is opened.
		if (v == advancesearch_btn) {

			Editor preferencesEditor = preferences.edit();
			preferencesEditor.putString("search_key",
					searchEditText.getText().toString());
			preferencesEditor.commit();

			Intent intent = new Intent(SearchActivityNew.this,
					AdvanceSearchActivity.class);
			startActivity(intent);
		}
		// Each facet tab highlights itself, resets paging and the result lists, and reloads page 1
		// with its type. The four blocks differ only in the type strings and in which tab is
		// highlighted.
		if (v == origin_tv) {
			defaultTypeString = "allItemListofUserbyOrigin";
			typeString = "Origin";
			pageNo = 1;
			origin_tv.setBackgroundResource(R.drawable.top_tab_selected_bg);
			location_tv
					.setBackgroundResource(R.drawable.top_tab_first_search_page);
			category_tv
					.setBackgroundResource(R.drawable.top_tab_first_search_page);
			price_tv.setBackgroundResource(R.drawable.top_tab_first_search_page);

			catArrayList.clear();
			subJsonArrayList.clear();
			itemSelectedArrayList.clear();
			itemArrayList.clear();

			flag_loadMore = false;
			loading = true;
			flag_nodata = false;
			callDialog();

		}
		if (v == location_tv) {
			defaultTypeString = "allItemListofUserbyLocation";
			typeString = "Location";
			pageNo = 1;
			origin_tv
					.setBackgroundResource(R.drawable.top_tab_first_search_page);
			location_tv.setBackgroundResource(R.drawable.top_tab_selected_bg);
			category_tv
					.setBackgroundResource(R.drawable.top_tab_first_search_page);
			price_tv.setBackgroundResource(R.drawable.top_tab_first_search_page);

			catArrayList.clear();
			subJsonArrayList.clear();
			itemSelectedArrayList.clear();
			itemArrayList.clear();

			flag_loadMore = false;
			loading = true;
			flag_nodata = false;
			callDialog();
		}
		if (v == category_tv) {
			defaultTypeString = "allItemListofUserbyCategory";
			typeString = "Category";
			pageNo = 1;
			origin_tv
					.setBackgroundResource(R.drawable.top_tab_first_search_page);
			location_tv
					.setBackgroundResource(R.drawable.top_tab_first_search_page);
			category_tv.setBackgroundResource(R.drawable.top_tab_selected_bg);
			price_tv.setBackgroundResource(R.drawable.top_tab_first_search_page);

			catArrayList.clear();
			subJsonArrayList.clear();
			itemSelectedArrayList.clear();
			itemArrayList.clear();

			flag_loadMore = false;
			loading = true;
			flag_nodata = false;
			callDialog();
		}
		if (v == price_tv) {
			defaultTypeString = "allItemListofUserbyPrise";
			// The price tab sends type "Prise"; middleLayout reads its groups through its final
			// else branch.
			typeString = "Prise";
			pageNo = 1;
			origin_tv
					.setBackgroundResource(R.drawable.top_tab_first_search_page);
			location_tv
					.setBackgroundResource(R.drawable.top_tab_first_search_page);
			category_tv
					.setBackgroundResource(R.drawable.top_tab_first_search_page);
			price_tv.setBackgroundResource(R.drawable.top_tab_selected_bg);

			catArrayList.clear();
			subJsonArrayList.clear();
			itemSelectedArrayList.clear();
			itemArrayList.clear();

			flag_loadMore = false;
			loading = true;
			flag_nodata = false;
			callDialog();
		}
		// imgDialog is the field declared above; this branch assumes it was set before the gallery
		// close button can be clicked.
		if (v == close_imgButton) {
			imgDialog.dismiss();

		}
		if (v == closeButton) {
			d.dismiss();
		}

		// Calls the owner's number from record 0 of contactArrayList, then closes the contact
		// dialog.
		if (v == phoneButton) {
			if (contactArrayList.get(0).getPhone() != null
					&& (!contactArrayList.get(0).getPhone().equalsIgnoreCase("")
					|| !contactArrayList.get(0).getPhone()
							.equalsIgnoreCase("null"))) {
				call(contactArrayList.get(0).getPhone());
				d.dismiss();
			}
		}
		if (v == emailButton) {

			if (contactArrayList.get(0).getEmail() != null
					&& (!contactArrayList.get(0).getEmail()
							.equalsIgnoreCase("")
					|| !contactArrayList.get(0).getEmail()
							.equalsIgnoreCase("null"))) {
				// The mail intent is built on a worker thread while the progress dialog shows.
				// Message 3 matches no case in handler, so it only dismisses that dialog.
				bodyString = "Item request";
				progressDialog = ProgressDialog
						.show(SearchActivityNew.this, null, getString(R.string.loading));
				progressDialog.setCancelable(true);
				new Thread(new Runnable() {
					public void run() {
						// send mail from mail id
						Intent i = new Intent(Intent.ACTION_SEND);
						i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msgformapin));
						i.putExtra(Intent.EXTRA_TEXT, bodyString);

						if (!contactArrayList.get(0).getEmail()
								.equalsIgnoreCase("null")) {
							i.putExtra(
									Intent.EXTRA_EMAIL,
									new String[] { contactArrayList.get(0)
											.getEmail() });
						} else {
							// toasts must be shown from the UI thread
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(),
											R.string.emailaddnotfound,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
						// here if the photo are available we need to attach
						// the photo in maill screen

						if (contactArrayList.get(0).getPhoto() != null
								&& (!contactArrayList.get(0).getPhoto()
										.equalsIgnoreCase("")
								|| !contactArrayList.get(0).getPhoto()
										.equalsIgnoreCase("null"))) {
							try {
								i.putExtra(
										Intent.EXTRA_STREAM,
										Uri.fromFile(MyConstant.getImage(getString(R.string.server_url_itemimg)
												+ selectedImagePath)));

							} catch (Exception e) {
								e.printStackTrace();
								d.dismiss();
								handler.sendEmptyMessage(3);
							}
						}

						// The message/rfc822 type limits the chooser to apps that handle email.
						i.setType("message/rfc822");
						startActivity(Intent.createChooser(i, "Send mail"));
						d.dismiss();

						// Sent on success and also after an attachment failure, so the progress
						// dialog is dismissed in both cases.
						handler.sendEmptyMessage(3);
					}
				}).start();
			}
		}
		if (v == smsButton) {
			if (contactArrayList.get(0).getPhone() != null
					&& (!contactArrayList.get(0).getPhone().equalsIgnoreCase("")
					|| !contactArrayList.get(0).getPhone()
							.equalsIgnoreCase("null"))) {
				// The text combines the owner record's item title and address, separated by a line
				// break.
				bodyString = "Title: " + (contactArrayList.get(0).getItemTitle()) + "\n" + "Address: " + (contactArrayList.get(0).getAddress());
				sendSMS(contactArrayList.get(0).getPhone(), bodyString);
				d.dismiss();
			}

		}
	}

	/**
	 * Blocking download of an image as a Drawable; callers run it off the UI thread. It returns
	 * null when the URL is malformed or the connection or read fails.
	 */
	public Drawable LoadImageFromWebOperations(String url) {
		try {
			// Only spaces are escaped: "a b.png" becomes "a%20b.png", while other characters pass
			// through unchanged.
			url = url.replaceAll(" ", "%20");
			URL urln = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) urln
					.openConnection();
			// The 5 s limit covers only connecting; no read timeout is set, so a slow body can
			// block the thread longer.
			connection.setConnectTimeout(5000);
			InputStream is = connection.getInputStream();
			Drawable d = Drawable.createFromStream(is, "src name");
			is.close();
			connection.disconnect();
			return d;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * this method is used to call the number
	 */
	private void call(String no) {
		// ACTION_CALL dials at once without the dialer step and needs the CALL_PHONE permission;
		// if no app handles it, the exception text is shown as a toast.
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + no));
			startActivity(callIntent);

		} catch (ActivityNotFoundException activityException) {
			activityException.printStackTrace();
			Toast.makeText(getApplicationContext(), activityException.toString(),
							Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Opens the stock messaging compose screen for phoneNumber. Square brackets are removed first,
	 * so "[123]" becomes "smsto:123". Any failure to start it, such as the class not being
	 * present, shows a "Message not sent!" toast.
	 */
	private void sendSMS(String phoneNumber, String message) {
		try {
			String strnum = phoneNumber
					.replace("[", "").replace("]", "");
			Uri uri = Uri.parse("smsto:" + strnum);
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			// The explicit class name only resolves on devices that ship this messaging package;
			// elsewhere startActivity throws and the catch shows the toast.
			sendIntent.setClassName("com.android.mms",
					"com.android.mms.ui.ComposeMessageActivity");
			if (!flag_inviteClickedFrnd) {

				sendIntent.putExtra("address",strnum);
				sendIntent.putExtra("sms_body", " ");

			} else {
				sendIntent.putExtra(
						"sms_body",
						getString(R.string.sharesms));

			}
			sendIntent.setType("text/plain");
			startActivity(sendIntent);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Message not sent!",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		toolBarView.setVisibility(View.VISIBLE);
		// The toolbar is shown on every key press anyway.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toolBarView.setVisibility(View.VISIBLE);

		}
		// Super starts tracking the back key, so its release leaves the screen.
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Passes result code 7 down the stack: if the request code or the result code is 7, this
	 * activity also returns 7 and finishes. For example, a child finishing with result 7 closes
	 * this screen too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 7) {
			setResult(7);
			finish();
		}
		if (resultCode == 7) {
			setResult(7);
			finish();
		}
	}

	// re-decodes text whose UTF-8 bytes were read as Latin-1
	public static String fixEncoding(String s) {
		// Reverses the UTF-8-as-Latin-1 mixup: "Ã©" becomes bytes C3 A9, which is valid UTF-8, and
		// decodes to "é". Input whose bytes aren't valid UTF-8 is returned unchanged. Any
		// character outside Latin-1 becomes '?' in getBytes.
		try {
			byte[] bytes = s.getBytes("ISO-8859-1");
			// Without this check, plain Latin-1 text such as "é" (byte E9) would be decoded as
			// broken UTF-8.
			if (!validUTF8(bytes))
				return s;
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Impossible, throw unchecked
			throw new IllegalStateException("No Latin1 or UTF-8: "
					+ e.getMessage());
		}

	}

	/**
	 * Checks only the byte pattern: each lead byte must be followed by the right number of
	 * 10xxxxxx bytes. An empty array is valid, and a leading EF BB BF byte-order mark is skipped.
	 */
	public static boolean validUTF8(byte[] input) {
		int i = 0;
		// Check for BOM
		if (input.length >= 3 && (input[0] & 0xFF) == 0xEF
				&& (input[1] & 0xFF) == 0xBB & (input[2] & 0xFF) == 0xBF) {
			// Scanning starts after the three mark bytes.
			i = 3;
		}

		int end;
		for (int j = input.length; i < j; ++i) {
			// Java bytes are signed, so 0xC3 arrives as -61; the masks below still test the right
			// bits, because the sign extension only sets higher bits.
			int octet = input[i];
			if ((octet & 0x80) == 0) {
				continue; // ASCII
			}

			// Check for UTF-8 leading byte
			if ((octet & 0xE0) == 0xC0) {
				end = i + 1;
			} else if ((octet & 0xF0) == 0xE0) {
				end = i + 2;
			} else if ((octet & 0xF8) == 0xF0) {
				end = i + 3;
			} else {
				return false;
			}

			// A sequence cut off by the end of the input is not valid.
			if (end >= input.length) {
				return false;
			}

			// For C3 A9: i is 0 and end is 1, i moves to 1, and A9 & 0xC0 is 0x80, so the byte is
			// accepted and the outer loop continues at 2.
			while (i < end) {
				i++;
				octet = input[i];
				if ((octet & 0xC0) != 0x80) {
					// Not a valid trailing byte
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Requests the next page when the grid is scrolled to its end and shows or hides the search
	 * bars with the scroll direction. It shares pageNo, loading, flag_nodata and itemTotal with
	 * the activity.
	 */
	public class EndlessScrollListener implements OnScrollListener {

		private int visibleThreshold = 10;
		private int mLastFirstVisibleItem;
		private boolean mIsScrollingUp;
		private TranslateAnimation animation;

		public EndlessScrollListener() {
		}

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			itemTotal = totalItemCount;
			// Fires when the last visible position reaches the total, for example first 6 + 4
			// visible = 10 of 10. The loading check stops a repeat request while a page is
			// pending, and flag_nodata stops paging after the end.
			if ((firstVisibleItem + visibleItemCount) == totalItemCount
					&& totalItemCount != 0 && !loading && !flag_nodata) {

				flag_loadMore = true;
				pageNo++;
				loading = true;

				callDialog();

			}

			// The direction comes from the change in the first visible position since the last
			// callback, not from pixel offsets.
			final int currentFirstVisibleItem = view
					.getFirstVisiblePosition();

			// Moving down hides the tab and search bars to give the grid more room; moving up
			// shows them again.
			if (currentFirstVisibleItem > mLastFirstVisibleItem) {
				mIsScrollingUp = false;

				mIsScrollingUp = true;
				if (searchtabs_ll.getVisibility() == View.VISIBLE) {
					searchtabs_ll.setVisibility(View.GONE);
					searcharea_ll.setVisibility(View.GONE);

				}
				Log.i("a", "scrolling down...");
			} else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
				if (searcharea_ll.getVisibility() == View.GONE) {
					searcharea_ll.setVisibility(View.VISIBLE);
					searchtabs_ll.setVisibility(View.VISIBLE);
				}

				Log.i("a", "scrolling up...");
			}

			mLastFirstVisibleItem = currentFirstVisibleItem;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	/**
	 * Builds a complete view for one group: a header with the group name and one inflated row per
	 * item, with all icon handlers wired. It appends to the activity's per-item lists using the
	 * running index, so rows bound in order give ids that match itemSelectedArrayList positions.
	 */
	public class MyArrayAdapter extends ArrayAdapter<String> {
		private final Activity context;

		public MyArrayAdapter(Activity context, ArrayList<String> catArrayList) {
			super(context, R.layout.searchlist, catArrayList);

			this.context = context;

		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// The name of the group being built is saved under "catString" each time a row is
			// made.
			Editor preferencesEditor = preferences.edit();
			preferencesEditor.putString("catString",
					catArrayList.get(position));
			preferencesEditor.commit();

			LayoutInflater inflater_cat = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View rowView_cat = inflater_cat.inflate(R.layout.searchcatlist,
					parent, false);

			catTitleTextView = (TextView) rowView_cat
					.findViewById(R.id.catTitle_tv);
			catTitleTextView.setText(catArrayList.get(position));
			catLinearLayouts.add(position, (LinearLayout) rowView_cat
					.findViewById(R.id.catlistviewLayout));
			// Sized from this group's item count; its slots are filled from the inflated rows
			// below.
			mail_ll = new LinearLayout[subJsonArrayList.get(position).length()];

			// itemArrayList is refilled per group, so itemArrayList.get(i) is item i of this
			// group, while itemSelectedArrayList keeps growing across groups.
			itemArrayList.clear();
			for (int i = 0; i < subJsonArrayList.get(position).length(); i++) {

				try {

					JSONObject subJsonObject = subJsonArrayList.get(position).getJSONObject(i);
					itemArrayList.add((DataParserNew) new JSONHandler().parse(subJsonObject.toString(), DataParserNew.class, "com.garrelix.mappinparty.parser"));

					itemSelectedArrayList.add((DataParserNew) new JSONHandler().parse(subJsonObject.toString(), DataParserNew.class, "com.garrelix.mappinparty.parser"));

				} catch (Exception e) {
					e.printStackTrace();
				}

				itemList.add(itemArrayList.get(i).getItemTitle());
				// index now points at this item's slot in the per-item lists and is used as the id
				// of every view that needs to find the item.
				index++;

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.searchlist, null, true);

				mail_ll[i] = (LinearLayout) rowView.findViewById(R.id.searchlist);
				leftContain_ll = (LinearLayout) rowView.findViewById(R.id.left_ll);
				leftContain_ll.setOrientation(LinearLayout.VERTICAL);

				subLinearLayout.add(index,
						(LinearLayout) rowView.findViewById(R.id.subLayout));
				// The view id lets the arrow handler find this sub layout again with
				// subLinearLayout.get(v.getId()).
				subLinearLayout.get(index).setId(index);

				// item image
				item_iv.add(index, new ImageView(context));
				item_iv.get(index).setId(index);
				// Square thumbnail half the screen width on each side: on a 720 px wide screen,
				// 360x360.
				item_iv.get(index).setLayoutParams(new LayoutParams(display.getWidth()/2, display.getWidth()/2));
				item_iv.get(index).setScaleType(ScaleType.FIT_XY);
				item_iv.get(index).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {

							if (itemSelectedArrayList.get(v.getId())
									.getPhoto().equalsIgnoreCase("")) {
								Toast.makeText(getApplicationContext(), R.string.noimagefound, Toast.LENGTH_SHORT).show();
							} else {
								flag_images = true;
								selectedItemId = itemSelectedArrayList.get(v.getId()).getItemId();
								itemNameString = itemSelectedArrayList.get(v.getId()).getItemTitle();
								callDialog();

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				imageLoaderGal.displayImage(getString(R.string.server_url_itemimg)
						+ itemArrayList.get(i).getPhoto().replace(" ", "%20"), item_iv.get(index), options);

				tepOnPhoto_tv = new TextView(context);
				tepOnPhoto_tv.setText(R.string.taponimg);
				tepOnPhoto_tv.setTextColor(Color.parseColor("#848484"));
				tepOnPhoto_tv.setTextSize(10.0f);
				tepOnPhoto_tv.setGravity(Gravity.CENTER_HORIZONTAL);

				leftContain_ll.addView(item_iv.get(index));
				leftContain_ll.addView(tepOnPhoto_tv);

				middleConatin_ll = (LinearLayout) rowView.findViewById(R.id.middle_ll);
				middleConatin_ll.setOrientation(LinearLayout.VERTICAL);
				middleConatin_ll.setId(index);

				title_tv = new TextView(context);
				title_tv.setText(itemArrayList.get(i).getItemTitle());
				title_tv.setTextColor(Color.parseColor("#DF7401"));
				title_tv.setTypeface(Typeface.DEFAULT_BOLD);
				title_tv.setTextSize(18.0f);

				// A null category or origin falls back to the group name, and a null price range
				// shows as empty text.
				if (itemArrayList.get(i).getCategoryName() != null) {
					categoryName = itemArrayList.get(i).getCategoryName();
				} else {
					categoryName = catArrayList.get(position);
				}

				if (itemArrayList.get(i).getOrigin() != null) {
					originName = itemArrayList.get(i).getOrigin();
				} else {
					originName = catArrayList.get(position);
				}

				if (itemArrayList.get(i).getPriceRange() != null) {
					priceRange = itemArrayList.get(i).getPriceRange();
				} else {
					priceRange = "";
				}

				address_tv = new TextView(context);

				// Three lines of label and value built as HTML, with a non-breaking space after
				// each colon.
				address_tv.setText(Html.fromHtml("<font color = 'black'>"+getString(R.string.origin_search)+" :</font>" + "<font color = 'black'> &nbsp; " + originName 
						+ "</font>" + "<br>" + "<font color = 'black'>"+getString(R.string.category_search)+" :</font>" + "<font color = 'black'> &nbsp; " + categoryName 
						+ " </font>" + "<br>" + "<font color = 'black'>"+getString(R.string.pricerange_list)+" :</font>" + "<font color = 'black'> &nbsp; " + priceRange + " </font>"));

				city_tv = new TextView(context);
				city_tv.setText("");
				city_tv.setTextColor(Color.parseColor("#585858"));

				middleConatin_ll.addView(title_tv);
				middleConatin_ll.addView(address_tv);
				middleConatin_ll.addView(city_tv);

				mapIconImageView = (ImageView) rowView.findViewById(R.id.icon_map);
				addlistIconImageView.add(index,(ImageView) rowView.findViewById(R.id.icon_addlist));
				contIconImageView.add(index,(ImageView) rowView.findViewById(R.id.icon_contact));
				ownrIconImageView = (ImageView) rowView.findViewById(R.id.icon_ownr);

				mapIconImageView.setId(index);
				mapIconImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), MyMapActivity.class);
						intent.putExtra("data",itemSelectedArrayList.get(v.getId()));
						startActivity(intent);

					}
				});

				ownrIconImageView.setId(index);
				ownrIconImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), MyListActivity.class);
						intent.putExtra("data",itemSelectedArrayList.get(v.getId()));
						intent.putExtra("ownerName", itemSelectedArrayList.get(v.getId()).getUserName());
						intent.putExtra("ownerID", itemSelectedArrayList.get(v.getId()).getUserId());
						startActivity(intent);
					}
				});

				addlistIconImageView.get(index).setId(index);
				addlistIconImageView.get(index).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Users can't add their own item; the owner check compares the item's
						// userId with the stored "userId".
						if (itemSelectedArrayList.get(v.getId()).getUserId()
								.equalsIgnoreCase(preferences.getString("userId", ""))) 
						{
							Toast.makeText(getApplicationContext(), "You can not add your own item.",
									Toast.LENGTH_SHORT).show();
						} 
						else 
						{
							itmId = itemSelectedArrayList.get(v.getId())
									.getItemId();
							flag_addtoList = true;
							callDialog();

						}

					}
				});

				contIconImageView.get(index).setId(index);
				contIconImageView.get(index).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!itemSelectedArrayList.get(v.getId()).getUserId()
								.equalsIgnoreCase(preferences.getString("userId", ""))) {
							flag_contact = true;
							selectedItemId = itemSelectedArrayList.get(v.getId()).getItemId();
							callDialog();

						}

					}
				});

				arrow_iv.add(index,(ImageView) rowView.findViewById(R.id.dowpdownarrow_iv));

				arrow_iv.get(index).setId(index);
				arrow_iv.get(index).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The expanded state is kept in SharedPreferences under "flag_clicked"
						// plus the row id, so it is committed to storage on each tap and outlives
						// the screen.
						if (preferences.getBoolean("flag_clicked" + v.getId(),
								false)) {

							subLinearLayout.get(v.getId()).setVisibility(
									View.GONE);

							Editor preferencesEditor = preferences.edit();
							preferencesEditor.putBoolean("flag_clicked"
									+ v.getId(), false);
							preferencesEditor.commit();
							arrow_iv.get(v.getId()).setBackgroundResource(
									R.drawable.arrow_search_page);

						} else {

							// For the user's own item the add and contact icons are greyed out and
							// disabled; for other items they are enabled.
							if (itemSelectedArrayList.get(v.getId()).getUserId()
									.equalsIgnoreCase(preferences.getString("userId", ""))) 
							{
								addlistIconImageView.get(v.getId()).setBackgroundResource(R.drawable.add_to_my_list_icon1);
								contIconImageView.get(v.getId()).setBackgroundResource(R.drawable.contact_persone_icon1);
								addlistIconImageView.get(v.getId()).setEnabled(false);
								contIconImageView.get(v.getId()).setEnabled(false);

							} 
							else
							{
								addlistIconImageView.get(v.getId()).setBackgroundResource(R.drawable.add_to_my_list_icon);
								contIconImageView.get(v.getId()).setBackgroundResource(R.drawable.contact_persone_icon);
								addlistIconImageView.get(v.getId()).setEnabled(true);
								contIconImageView.get(v.getId()).setEnabled(true);

							}

							// Only one row is expanded at a time: the previously opened row is
							// collapsed before this one opens.
							arrow_iv.get(subLayoutID_prev).setBackgroundResource(R.drawable.arrow_search_page);
							subLinearLayout.get(subLayoutID_prev).setVisibility(View.GONE);
							selectedID = itemSelectedArrayList.get(v.getId()).getUserId();
							subLinearLayout.get(v.getId()).setVisibility(View.VISIBLE);

							Editor preferencesEditor = preferences.edit();
							preferencesEditor.putBoolean(
									"flag_clicked" + v.getId(), true);
							preferencesEditor.commit();
							subLayoutID_prev = v.getId();
							selectedImagePath = itemSelectedArrayList.get(v.getId()).getPhoto().replace(" ", "%20");
							arrow_iv.get(v.getId()).setBackgroundResource(R.drawable.arrow1_search_page);

						}

					}
				});

				middleConatin_ll.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SearchActivityNew.this,SearchDetailsActivity.class);
						intent.putExtra("data",
								itemSelectedArrayList.get(v.getId()));
						startActivity(intent);

					}
				});

				if (mail_ll[i] != null) {
					catLinearLayouts.get(position)
							.removeView(mail_ll[i]);
					catLinearLayouts.get(position).addView(
							mail_ll[i]);
					catLinearLayouts.get(position).refreshDrawableState();
				}

			}

			
			// A pending "keypadClosed" flag shows the toolbar again once and is then reset to
			// false.
			if (preferences.getBoolean("keypadClosed", false)) {

				toolBarView.setVisibility(View.VISIBLE);
				preferencesEditor = preferences.edit();
				preferencesEditor.putBoolean("keypadClosed", false);
				preferencesEditor.commit();

			}

			return rowView_cat;
		}
	}

	/**
	 * Feeds the sticky-header grid: headers come from catArrayList and items from
	 * subJsonArrayList. getCountForHeader stores the header it was asked about in mHeaderPos, and
	 * getView uses that value to pick the group, so a bound item is correct only when its header
	 * was queried just before. Click handlers re-read the item from the position data stored in
	 * the view tags.
	 */
	class SearchListAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {

		private LayoutInflater inflater;
		private PosData mPosData;
		private int mHeaderPos = 0;

		public SearchListAdapter(Activity activity) {
			inflater = LayoutInflater.from(activity);

		}

		/**
		 * Number of groups, which is the same value getNumHeaders returns.
		 */
		public int getCount() {
			return catArrayList.size();
		}

		/**
		 * Indexes itemArrayList, which getView has just refilled with the current group, so
		 * position is an index within that group.
		 */
		public Object getItem(int position) {
			return itemArrayList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Turns a position into an index within group mHeaderPos by subtracting the sizes of all
		 * earlier groups. With groups of 3 and 4 items and mHeaderPos 1, position 5 gives 5 - 3 =
		 * 2, the third item; the absolute value keeps the result non-negative.
		 */
		private int getActualPos(int pos)
		{
			int mCount = 0;
			for(int i=0; i<mHeaderPos; i++) 
			{
				mCount += subJsonArrayList.get(i).length();
			}
			return Math.abs(mCount - pos);
				
		}
		
		/**
		 * Binds one grid cell. The holder's click handlers are created once per new view and read
		 * the PosData tag set on each bind, so a reused view acts on the item it is currently
		 * showing.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.list_item_search_list, parent, false);
				holder.searchClickView = convertView.findViewById(R.id.searchClickItem);
				holder.imgItem = (ImageView) convertView
						.findViewById(R.id.imgSearchItem);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.txtItem);
				holder.txtOrigin = (TextView) convertView.findViewById(R.id.txtOrigin);
				holder.txtCategory = (TextView) convertView.findViewById(R.id.txtCategory);
				holder.txtPriceRange = (TextView) convertView.findViewById(R.id.txtPricerange);
				holder.btnArrow = (ImageButton) convertView.findViewById(R.id.btnArrow);

				holder.searchClickView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SearchActivityNew.this, SearchDetailsActivity.class);
						try {
							// The item is parsed again from JSON on each click, so the click
							// doesn't depend on itemArrayList, which later binds refill.
							PosData posData = (PosData) v.getTag();
							JSONObject subJsonObject = subJsonArrayList.get(posData.catPos).getJSONObject(posData.itemPos);
							intent.putExtra("data", (DataParserNew) new JSONHandler().parse(subJsonObject.toString(), DataParserNew.class, "com.garrelix.mappinparty.parser"));		
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				holder.imgItem.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							PosData posData = (PosData) v.getTag();
							JSONObject subJsonObject = subJsonArrayList.get(posData.catPos).getJSONObject(posData.itemPos);					
							DataParserNew item = (DataParserNew) new JSONHandler().parse(subJsonObject.toString(), DataParserNew.class, "com.garrelix.mappinparty.parser");
							
							if (item.getPhoto().equalsIgnoreCase("")) {
								Toast.makeText(getApplicationContext(), R.string.noimagefound, Toast.LENGTH_SHORT).show();
							} else {
								flag_images = true;
								try 
								{
									selectedItemId = item.getItemId();
									itemNameString = item.getItemTitle();
									callDialog();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				holder.btnArrow.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							PosData posData = (PosData) v.getTag();
							JSONObject subJsonObject = subJsonArrayList.get(posData.catPos).getJSONObject(posData.itemPos);					
							DataParserNew item = (DataParserNew) new JSONHandler().parse(subJsonObject.toString(), DataParserNew.class, "com.garrelix.mappinparty.parser");

							selectedID = item.getUserId();
							Editor preferencesEditor = preferences.edit();
							preferencesEditor.putBoolean("flag_clicked"+v.getId(), true);
							preferencesEditor.commit();
							subLayoutID_prev = v.getId();
							selectedImagePath = item.getPhoto().replace(" ", "%20");
							showPopup(item);

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}						
					}
				});

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The tag records the group and the index within it for the three clickable views of
			// this cell.
			mPosData = new PosData();
			mPosData.catPos = mHeaderPos;
			mPosData.itemPos = getActualPos(position);
			holder.searchClickView.setTag(mPosData);
			holder.imgItem.setTag(mPosData);
			holder.btnArrow.setTag(mPosData);
			
			try {
				Log.e("POS", ""+mHeaderPos);		
				// Both lists are rebuilt from the current group on every bind, so getItem below
				// reads this group's items.
				itemArrayList.clear();
				itemSelectedArrayList.clear();
				for(int i=0; i<subJsonArrayList.get(mHeaderPos).length(); i++) {
					JSONObject subJsonObject = subJsonArrayList.get(mHeaderPos).getJSONObject(i);
					itemArrayList.add((DataParserNew) new JSONHandler().parse(subJsonObject.toString(), DataParserNew.class, "com.garrelix.mappinparty.parser"));
					itemSelectedArrayList.add((DataParserNew) new JSONHandler().parse(subJsonObject.toString(), DataParserNew.class, "com.garrelix.mappinparty.parser"));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}

			Log.e("POS", ""+position);
			// Any failure here, such as an index outside the group, is logged and the cell keeps
			// its previous texts.
			try {
				holder.txtTitle.setText(
							((DataParserNew) getItem(getActualPos(position))).getItemTitle());
				holder.txtOrigin.setText(getString(R.string.origin_search)+": "+
						((DataParserNew) getItem(getActualPos(position))).getOrigin());
				holder.txtCategory.setText(getString(R.string.category_search)+": "+
						((DataParserNew) getItem(getActualPos(position))).getCategoryName());
				holder.txtPriceRange.setText(getString(R.string.pricerange_list)+": "+
						((DataParserNew) getItem(getActualPos(position))).getPriceRange());
				
				imageLoaderGal.displayImage(
						getString(R.string.server_url_itemimg)
								+ ((DataParserNew) getItem(getActualPos(position)))
										.getPhoto().replace(" ", "%20"),
						holder.imgItem, options);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			ImageView imgItem;
			View searchClickView;
			TextView txtTitle, txtOrigin, txtCategory, txtPriceRange;
			ImageButton btnArrow;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = inflater.inflate(R.layout.header, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.txtHeading);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}

			try {
				String headerText = catArrayList.get(position);
				holder.text.setText(headerText);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class HeaderViewHolder {
			TextView text;
		}

		/**
		 * Returns the size of a group and records it as the current one, which getView and
		 * getActualPos rely on.
		 */
		@Override
		public int getCountForHeader(int arg0) {
			mHeaderPos = arg0;
			return subJsonArrayList.get(arg0).length();
		}

		@Override
		public int getNumHeaders() {
			return catArrayList.size();
		}

		class PosData {
			public int itemPos, catPos;
		}
	}
	
	/**
	 * Shows a small action dialog for one item, with the item title and five buttons: map, add to
	 * list, contact owner, owner's items and close. Only the close button dismisses the dialog.
	 */
	private void showPopup(final DataParserNew mData) 
	{
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_search);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView text = (TextView) dialog.findViewById(R.id.txtPopupHeading);
        text.setText(mData.getItemTitle());
        
        final View btnMap = dialog.findViewById(R.id.btnMap);
        View btnAddList = dialog.findViewById(R.id.btnAddList);
        View btnContact = dialog.findViewById(R.id.btnContact);
        View btnViewItem = dialog.findViewById(R.id.btnViewItem);
        View btnClose = dialog.findViewById(R.id.btnClose);
        
        // One listener serves all buttons and switches on the view id; intent is a field of this
        // listener, so each case replaces it before starting the activity.
        OnClickListener mClickListener = new OnClickListener() {
        	Intent intent;
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnMap:
					intent = new Intent(getApplicationContext(), MyMapActivity.class);
					intent.putExtra("data", mData);
					startActivity(intent);
					break;
					
				case R.id.btnAddList:
					// Own items can't be added; otherwise the favourites request runs through
					// callDialog with itmId set first.
					if (mData.getUserId()
							.equalsIgnoreCase(preferences.getString("userId", ""))) 
					{
						Toast.makeText(getApplicationContext(), "You can not add your own item.", Toast.LENGTH_SHORT).show();
					} 
					else	
					{
						itmId = mData.getItemId();
						flag_addtoList = true;
						callDialog();
					}
					break;
					
				case R.id.btnContact:
					// Contacting the owner is ignored with no message for the user's own item;
					// otherwise the owner-detail request runs and its reply opens the contact
					// dialog.
					if (!mData.getUserId().equalsIgnoreCase(preferences.getString("userId", ""))) 
					{
						flag_contact = true;
						selectedItemId = mData.getItemId();
						callDialog();
					}
					break;
					
				case R.id.btnViewItem:
					intent = new Intent(getApplicationContext(), MyListActivity.class);
					intent.putExtra("data",mData);
					intent.putExtra("ownerName", mData.getUserName());
					intent.putExtra("ownerID", mData.getUserId());
					startActivity(intent);
					break;
					
				case R.id.btnClose:
					dialog.dismiss();
					break;
				}
				
			}
		};
		btnMap.setOnClickListener(mClickListener);
		btnAddList.setOnClickListener(mClickListener);
		btnContact.setOnClickListener(mClickListener);
		btnViewItem.setOnClickListener(mClickListener);
		btnClose.setOnClickListener(mClickListener);
		
		dialog.show();
	}
}
