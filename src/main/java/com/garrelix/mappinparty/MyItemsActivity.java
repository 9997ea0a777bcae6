/*
 * Shows the signed-in user's items in a private tab and a public tab, fetched page by page from a
 * server and listed with checkboxes, so that checked items can be deleted, moved to the other tab,
 * edited, sent to the contact screen or have their images opened. Network work always runs on a
 * worker thread started by callDialog or performMoveAction. That thread stores the reply string in
 * a field and posts a code to handler: 1 for a list or image reply, 2 for delete, 3 for contact
 * and 4 for move. handler then updates the UI on the main thread. The flags flag_delete,
 * flag_sendContact, flag_images and flag_public, plus pageNo and sortTypeString, must be set
 * before callDialog, because the worker thread picks its request from them. The selection lists
 * resultlist_ids, contact_ids and selectedItemArrayList are kept in step by the row checkbox
 * listener in MyItemList and are read by every footer action.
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
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.garrelix.util.Model;
import com.garrelix.util.ToolBarView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * This Class for MyItemsActivity(shows Private and Public items)
 *
 */

public class MyItemsActivity extends Activity implements OnClickListener {
	/**
	 * Footer holding the send, delete, edit and move actions. A checkbox click shows it only while
	 * resultlist_ids is non-empty. Every tab switch, confirmed delete and successful move hides it
	 * again.
	 */
	LinearLayout footer_LinearLayout;

	/**
	 * Rebuilt by middleLAyout on each first-page load. The checkbox listener refreshes its
	 * drawable state when a row is checked or unchecked.
	 */
	ListView listView;

	/**
	 * Wraps listModel itself rather than a copy, so appending a page to listModel and calling
	 * notifyDataSetChanged is enough to show the new rows.
	 */
	MyItemList myArrayAdapter;

	// whether the last request returned a response
	private boolean flag_response = false;

	/**
	 * Set when a reply has no rows or cannot be parsed. While it is true, EndlessScrollListener
	 * requests no more pages. A successful parse in middleLAyout clears it, and so does a
	 * successful move.
	 */
	private boolean flag_nodata = false;

	/**
	 * While true, tapping the sort label does not open the sort menu. It is set when the first
	 * page brings no data and cleared by a successful parse.
	 */
	private boolean flag_nosorting = false;

	// boolean variable for private and public
	private boolean flag_public = false;

	// boolean variable for delete
	private boolean flag_delete = false;

	// boolean variable for email
	private boolean flag_sendContact = false;

	// boolean variable for images response
	private boolean flag_images = false;

	// parsed items of the current response
	private final ArrayList<DataParserNew> itemArrayList = new ArrayList<DataParserNew>();

	/**
	 * Models of the checked rows, in the order they were checked. The edit action sends element 0,
	 * so it must hold the same rows as resultlist_ids.
	 */
	private final ArrayList<Model> selectedItemArrayList = new ArrayList<Model>();

	// item_id arraylist
	private ArrayList<String> resultlist_ids = new ArrayList<String>();

	/**
	 * Owner user ids of the checked rows, each listed once. performAction joins them into
	 * contact_idsString for the contact action.
	 */
	private ArrayList<String> contact_ids = new ArrayList<String>();

	// photo arraylist
	private ArrayList<String> photoArrayList = new ArrayList<String>();

	boolean selectedCheck = false;

	/**
	 * Rows shown in the list. It grows page by page and is cleared only where the list restarts at
	 * page 1: on a sort change, a tab switch, a confirmed delete or a successful move.
	 */
	List<Model> listModel = new ArrayList<Model>();

	// boolean variable
	private boolean flag_checkbox = false;

	// progressDialog
	private ProgressDialog progressDialog;

	String typeString = "Private";

	// sortingType is DateAdded
	String sortTypeString = "dateAdded%20DESC";

	// store item_id as concatinated string
	String resultlist_idsString = "";

	// store user_id as concatinated string
	String contact_idsString = "";

	// store itemName
	String itemNameString = "";

	// selected expiration period
	private String period = "1";

	// variable for Response
	private String response;

	// variable for Response delete
	private String response_dlt;

	private ImageView sendImageView;

	private ImageView deleteImageView;

	private ImageView moveImageView;

	// image dialog
	private Dialog imgDialog;

	// Button for image
	private Button close_imgButton;

	private LinearLayout moveLayout;

	private ImageView editItemImageView;

	private TextView moveTextView;

	private TextView sort_tv;

	// Imageview for gallery images
	private ImageView[] galImageView;

	// Layout for gallery images
	private LinearLayout[] galLinearLayouts;

	private TextView homeTextView;

	/**
	 * Action ids of the sort menu. onItemClick maps ids 1, 2 and 3 to date descending, price range
	 * ascending and price range descending.
	 */
	private static final int ID_DATE = 1;
	private static final int ID_LAWPRICE = 2;

	private static final int ID_HIGHPRICE = 3;
	private static final int ID_LINE = 5;

	// instance for imageloader
	DisplayImageOptions options;

	/**
	 * Screen width in pixels from the deprecated Display getter. It scales the gallery cells and
	 * the row thumbnails.
	 */
	int screenWidth;

	int screenHeight;

	/**
	 * Item whose images getData requests while flag_images is set. A tap on a row thumbnail
	 * assigns it.
	 */
	String selectedItemId;

	private TextView privateItem_tv;

	private TextView publicItem_tv;

	SharedPreferences preferences;

	/**
	 * Local count of the user's items, loaded from the "itemcount" preference. After a confirmed
	 * delete it drops by the number of deleted ids: 12 items with 3 deleted stores "9".
	 */
	int itemCountLocal = 0;

	/**
	 * Row count from the last onScroll call. handler shows "no more data" only when at least 10
	 * rows are on screen, so a list that ends at 7 rows stays quiet.
	 */
	int itemTotal = 0;

	/**
	 * Scratch values for the row that getView is building. A null field from the model becomes "".
	 */
	String categoryName = "";

	String originName = "";

	String priceRange = "";

	private AdView adView;

	/**
	 * True while a list request is in flight. It starts true so that no page-2 request fires
	 * before the first reply arrives. handler case 1 clears it for list replies, and the scroll
	 * listener sets it again before each page request.
	 */
	private boolean loading = true;

	/**
	 * Marks a request for a later page. middleLAyout then appends the rows and calls
	 * notifyDataSetChanged instead of rebuilding the ListView, and an empty reply gives "no more
	 * data" instead of "no data".
	 */
	private boolean flag_loadMore = false;

	/**
	 * One-based page number sent as the page parameter. The scroll listener increments it, and
	 * every restart of the list sets it back to 1.
	 */
	private int pageNo = 1;

	/**
	 * Process-wide image loader used for both the row thumbnails and the gallery images, with the
	 * options built in onCreate.
	 */
	protected ImageLoader imageLoaderGal = ImageLoader.getInstance();

	ArrayAdapter<Model> arrayAdapter;

	/**
	 * Covers the deprecated Display size getters, FILL_PARENT and setBackgroundDrawable used in
	 * this method.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must come before setContentView, otherwise Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display display = getWindowManager().getDefaultDisplay();
		setContentView(R.layout.myitems);
		// The "My_Pref" file holds the session values read in this class, including userId,
		// langId, statusString, accountTypeId, userType, adValue and itemcount.
		preferences = getSharedPreferences("My_Pref", MODE_PRIVATE);
		LinearLayout tab = (LinearLayout) findViewById(ToolBarView.MY_ITEMS);
		tab.setBackgroundResource(R.drawable.tab_selected_bg);
		final LinearLayout ll_ads = (LinearLayout) findViewById(R.id.ll_ads);
		SharedPreferences.Editor editor = preferences.edit();
		// Records the My Items tab as the currently selected toolbar icon.
		editor.putInt("icon_ID", ToolBarView.MY_ITEMS);
		editor.commit();
		// Throws NumberFormatException if the stored "itemcount" is not a whole number. A missing
		// value counts as 0.
		itemCountLocal = Integer.parseInt(preferences.getString("itemcount",
				"0"));

		// initialize screenwidth and screenheight
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// Settings for every image load: a spinner while loading, the noimage drawable for an
		// empty URI or a failure, memory and disk caching, and RGB_565 bitmaps, which use half the
		// memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()

		.showImageOnLoading(R.drawable.spinner_48_inner_holo)
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Must run before the tab-state block below, because it assigns privateItem_tv,
		// publicItem_tv, moveImageView and moveTextView, which that block uses.
		topLayout();

		// A statusString of "1", which is also the default, opens the private tab. Any other value
		// opens the public tab, and the move control then points back to private. flag_public is
		// set here before callDialog, so the first fetch requests the right tab.
		if (preferences.getString("statusString", "1")
				.equalsIgnoreCase("1")) {
			flag_public = false;
			privateItem_tv
					.setBackgroundResource(R.drawable.top_tab_selected_data_page);

			publicItem_tv.setBackgroundResource(R.drawable.top_tab_data_page);
			moveImageView
					.setBackgroundResource(R.drawable.color_selector_movepublc);
			moveTextView.setText(R.string.movetopublic);
		} else {
			flag_public = true;
			privateItem_tv.setBackgroundResource(R.drawable.top_tab_data_page);
			publicItem_tv
					.setBackgroundResource(R.drawable.top_tab_selected_data_page);
			moveImageView.setImageResource(R.drawable.private_icon);
			moveImageView
					.setBackgroundResource(R.drawable.color_selector_moveprvt);

			moveTextView.setText(R.string.movetoprivate);
		}

		// call method for get data, once the tab to load is known
		callDialog();

		// creating QuickAction menu
		final QuickAction quickAction = new QuickAction(this, LinearLayout.VERTICAL);
		// Sort menu entries, with the ids that onItemClick switches on.
		ActionItem dateItem = new ActionItem(ID_DATE,
				getString( R.string.date));
		ActionItem lowPriceItem = new ActionItem(ID_LAWPRICE,
				getString( R.string.lawprice));
		ActionItem highPriceItem = new ActionItem(ID_HIGHPRICE,
				getString(R.string.highprice));

		quickAction.addActionItem(dateItem);
		quickAction.addActionItem(lowPriceItem);
		quickAction.addActionItem(highPriceItem);

		// showing status of selected action menu
		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						// A sort change starts over at page 1 and drops the loaded rows and the
						// selection, so the fetched page replaces the list instead of joining it.
						pageNo = 1;
						itemArrayList.clear();
						listModel.clear();
						resultlist_ids.clear();
						contact_ids.clear();
						selectedItemArrayList.clear();
						if (actionId == ID_DATE) {
							// The value is pasted into the URL unchanged, which is why the space
							// is already written as %20.
							sortTypeString = "dateAdded%20DESC";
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

		// initialize footer layout
		footer_LinearLayout = (LinearLayout) findViewById(R.id.footerMenu_ll);
		// The footer stays hidden until a checkbox click leaves at least one row selected.
		footer_LinearLayout.setVisibility(View.GONE);

		// initialize imageviews
		sendImageView = (ImageView) findViewById(R.id.sendImageView);
		deleteImageView = (ImageView) findViewById(R.id.deleteImageView);
		editItemImageView = (ImageView) findViewById(R.id.editImageView);
		homeTextView = (TextView) findViewById(R.id.homeBtn);

		// home textview click listener
		homeTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Goes back to the dashboard and finishes this activity. Request code 7 matches
				// the code that onActivityResult treats as a signal to close.
				Intent intent = new Intent(getApplicationContext(),
						DashBoardActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// for clearing back history of activity
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 7);
				startActivity(intent);
				finish();
			}
		});

		// Account type "1", which is also the default, sees the public tab and the move control.
		// Other account types see only private items.
		if (preferences.getString("accountTypeId", "1")
				.equalsIgnoreCase("1")) {
			moveLayout.setVisibility(View.VISIBLE);
			publicItem_tv.setVisibility(View.VISIBLE);
		} else {

			moveLayout.setVisibility(View.GONE);
			publicItem_tv.setVisibility(View.GONE);
		}

		// send button click listener
		sendImageView.setOnClickListener(this);

		// delete button click listener
		deleteImageView.setOnClickListener(this);

		// edit button click listener
		editItemImageView.setOnClickListener(this);

		// private Or Public button click listener
		moveImageView.setOnClickListener(this);

		sort_tv = (TextView) findViewById(R.id.sort_tv);
		// sort button click listener
		sort_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While flag_nosorting is set, because the first page brought no rows, the sort
				// menu does not open.
				if (!flag_nosorting) {
					quickAction.show(v);
				}
			}
		});

		// Ads are shown only for userType "Free", the default. An adValue of "No" loads a mobile
		// ad banner. Any other value shows a banner image from the server that opens bannerURL
		// when tapped.
		if (preferences.getString("userType", "Free")
				.equalsIgnoreCase("Free")) {

			// showing ads on the basis of condition
			if (preferences.getString("adValue", "").equalsIgnoreCase(
					"No")) {
				if (display.getWidth() > 600) {
					adView = new AdView(this);
					adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					adView.setAdSize(AdSize.BANNER);

				} else {

					adView = new AdView(this);
					adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					adView.setAdSize(AdSize.BANNER);

				}

				// Listen to ad events.
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						// Hide the empty adView from layout
						ll_ads.setVisibility(View.GONE);
					}

					@Override
					public void onAdLoaded() {
						// Display the adView now that ad is loaded
						ll_ads.setVisibility(View.VISIBLE);
					}
				});

				// The container stays hidden until onAdLoaded fires, so a failed ad load leaves no
				// blank strip.
				ll_ads.setVisibility(View.GONE);
				LinearLayout rootView = new LinearLayout(this);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				param.weight = 1.0f;
				param.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

				rootView.setBackgroundColor(Color.GRAY);
				rootView.addView(adView, 0, param);
				ll_ads.addView(rootView);
				// The emulator is registered as a test device for this request.
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
				adView.loadAd(adRequest);
			} else {
				final ImageView adImageView = new ImageView(this);
				// The banner height scales with the screen height at 90/800: a 1280-pixel-tall
				// screen gets a 144-pixel banner.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						(display.getHeight() * 90) / 800);
				layoutParams.weight = 1.0f;
				layoutParams.gravity = Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL;
				adImageView.setLayoutParams(layoutParams);

				// The image is fetched on a worker thread and set on the main thread. A failed
				// fetch yields a null drawable and leaves the view without a background.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The fetch blocks, so it runs off the main thread. The view may only be
						// changed on the main thread, hence the post.
						final Drawable banner = LoadImageFromWebOperations(getString(R.string.server_urlbanner)
								+ preferences.getString(
										"imageString", ""));
						adImageView.post(new Runnable() {
							@Override
							public void run() {
								adImageView.setBackgroundDrawable(banner);
							}
						});
					}
				}).start();

				// A tap opens the bannerURL preference in a browser through ACTION_VIEW.
				adImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse(preferences.getString("bannerURL",
										"")));
						startActivity(browserIntent);
					}
				});
				ll_ads.addView(adImageView);
			}
		} else {
			ll_ads.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	// top layout
	private void topLayout() {
		// Both tab labels send their clicks to this activity's onClick.
		privateItem_tv = (TextView) findViewById(R.id.privateItem_tv);
		privateItem_tv.setOnClickListener(this);

		publicItem_tv = (TextView) findViewById(R.id.publicItem_tv);
		publicItem_tv.setOnClickListener(this);

		moveLayout = (LinearLayout) findViewById(R.id.moveitem);
		moveImageView = (ImageView) findViewById(R.id.moveImageView);
		moveTextView = (TextView) findViewById(R.id.moveTextView);
	}

	// data showing layout
	private void middleLAyout() {

		// Only the parse buffer is emptied here. listModel and the selection keep earlier pages,
		// and callers that start over clear them themselves before fetching.
		itemArrayList.clear();
		// Each element of the reply array goes through JSONHandler, which maps it onto
		// DataParserNew by class and package name. Any exception, including a reply that is not a
		// JSON array, such as "" or "\"No Data\"", shows "no data" and sets both flags. Elements
		// parsed before the failure stay in itemArrayList and are still shown.
		try {

			// get JSONArray from response
			JSONArray jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) {
				// get JSONObject from JSONArray and store in DataParserNew
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				itemArrayList.add((DataParserNew) new
						JSONHandler().parse(jsonObject
						.toString(), DataParserNew.class,

				"com.garrelix.mappinparty.parser"));

			}

			flag_nosorting = false;
			flag_nodata = false;

		} catch (Exception e) {
			e.printStackTrace();

			Toast.makeText(getApplicationContext(), R.string.nodata,
					Toast.LENGTH_SHORT).show();
			flag_nodata = true;
			flag_nosorting = true;
		}
		// Copies each parsed record into a Model through get and appends it to listModel, so on a
		// later page the new rows follow the earlier ones.
		for (int i = 0; i < itemArrayList.size(); i++) {
			listModel.add(get(itemArrayList.get(i).getItemId(), itemArrayList
					.get(i).getItemTitle(),
					itemArrayList.get(i).getAddress(), itemArrayList.get(i)
							.getUserId(), itemArrayList.get(i).getName(),
					itemArrayList.get(i).getPhone(), itemArrayList.get(i)
							.getEmail(), itemArrayList.get(i).getSkypeId(),
					itemArrayList.get(i).getLineId(), itemArrayList.get(i)
							.getPhoto(), itemArrayList.get(i)
							.getCountryName(), itemArrayList.get(i)
							.getCountryId(), itemArrayList.get(i)
							.getOriginName(), itemArrayList.get(i)
							.getOriginId(), itemArrayList.get(i).getStateId(),
					itemArrayList.get(i).getStateName(), itemArrayList.get(i)
							.getMemo(), itemArrayList.get(i)
							.getCategoryName(), itemArrayList.get(i)
							.getCategoryId(), itemArrayList.get(i)
							.getPricerangeId(), itemArrayList.get(i)
							.getPriceRange(), itemArrayList.get(i)
							.getPostalcode(), itemArrayList.get(i)
							.getDateAdded(), itemArrayList.get(i).getListItem(),
					itemArrayList.get(i).getLatitude(), itemArrayList.get(i)
							.getLongitude())

			);
		}

		// A later page reuses the existing adapter. Any other load replaces the ListView in
		// middle_ll_list with a new one that has a fresh adapter over listModel and a fresh scroll
		// listener.
		if (flag_loadMore) {
			myArrayAdapter.notifyDataSetChanged();
		} else {

			LinearLayout middleLayout = (LinearLayout) findViewById(R.id.middle_ll_list);
			middleLayout.removeAllViews();

			// initialize ListView
			listView = new ListView(this);
			listView.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			listView.setCacheColorHint(Color.TRANSPARENT);
			myArrayAdapter = new MyItemList(MyItemsActivity.this, listModel);
			listView.setAdapter(myArrayAdapter);
			listView.setFocusable(true);
			listView.invalidate();

			listView.setOnScrollListener(new EndlessScrollListener());
			listView.refreshDrawableState();
			
			middleLayout.addView(listView);
		}

	}

	/*
	 * Function call for dialog
	 */
	public void callDialog() {

		// Must be called on the main thread, since it shows the progress dialog; handler dismisses
		// it. The worker thread checks flag_delete first, then flag_sendContact, and otherwise
		// runs getData for either list or images. Cancelling the dialog does not stop the thread.
		progressDialog = ProgressDialog.show(this, null,
				 getString( R.string.loading));
		progressDialog.setCancelable(true);
		// Each call starts a new thread. The reply reaches the UI only through handler.
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (flag_delete) {
					// delete
					flag_delete = false;
					performAction();

				} else if (flag_sendContact) {
					// send
					performAction();
				} else {
					// get data
					getData();
				}
			}
		}).start();
	}

	// private action for delete and contact
	public void performAction() {
		// Runs on the worker thread. The contact branch makes no request: it joins the owner ids,
		// hands the item ids to GlobalClass and posts code 3. The delete branch sends the joined
		// item ids to deleteItem and posts code 2.
		if (flag_sendContact) {
			flag_sendContact = false;

			// convert arraylist to string for making email
			contact_idsString = contact_ids.toString().replace("[", "")
					.replace("]", "").replaceAll(",", "|");

			((GlobalClass) getApplicationContext()).setItemID(resultlist_ids);

			handler.sendEmptyMessage(3);

		} else {

			// convert arraylist to string for deleting item and react to server
			resultlist_idsString = resultlist_ids.toString().replace("[", "")
					.replace("]", "").replaceAll(",", "|");
			// handler case 2 treats any reply that does not start with "\"true\"", including null,
			// as a failed delete.
			response_dlt = Connection
					.ConnectionResponse(getString(R.string.server_url)
							+ "action=deleteItem"
							+ "&table=item&userId="
							+ preferences.getString(
									"userId", "") + "&itemId="
							+ resultlist_idsString);
			handler.sendEmptyMessage(2);
		}
	}

	// moves the selected items between private and public
	public void performMoveAction() {
		// Follows the callDialog pattern on its own thread. The current tab picks the direction:
		// the public tab sends publicToPrivate and the private tab sends privateToPublic. The
		// reply overwrites response and is handled as code 4.
		progressDialog = ProgressDialog.show(this, null,
				 getString( R.string.loading));
		progressDialog.setCancelable(true);
		new Thread(new Runnable() {

			@Override
			public void run() {

				// convert arraylist to string for moving items
				resultlist_idsString = resultlist_ids.toString()
						.replace("[", "").replace("]", "")
						.replaceAll(",", "|");

				if (flag_public) {
					response = Connection
							.ConnectionResponse(getString(R.string.server_url)
									+ "action=publicToPrivate"
									+ "&itemId="
									+ resultlist_idsString);

				} else {

					response = Connection
							.ConnectionResponse(getString(R.string.server_url)
									+ "action=privateToPublic"
									+ "&itemId="
									+ resultlist_idsString);

				}
				handler.sendEmptyMessage(4);

			}
		}).start();
	}

	/**
	 * 
	 * create url for fetching data and parse it to JSONObjects
	 * 
	 */
	public void getData() {

		// Checks image mode first, then the public tab, then private. The image request sends only
		// the item id. List requests send type 2 for public or 1 for private, along with the sort
		// order, the language (default "1") and the page number.
		if (flag_images) {
			response = Connection
					.ConnectionResponse(getString(R.string.server_url)
							+ "action=itemimage" + "&itemId="
							+ selectedItemId);
		}

		else if (flag_public) {
			response = Connection
					.ConnectionResponse(getString(R.string.server_url)
							+ "action=pubItemListbyUser"
							+ "&table=item&userId="
							+ preferences.getString(
									"userId", "") + "&type=2"
							+ "&sortType=" + sortTypeString + "&langId="
							+ preferences.getString("langId", "1")
							+ "&page=" + pageNo);
		} else {
			response = Connection
					.ConnectionResponse(getString(R.string.server_url)
							+ "action=prItemListbyUser&"
							+ "table=item&userId="
							+ preferences.getString(
									"userId", "") + "&type=1"
							+ "&sortType=" + sortTypeString + "&langId="
							+ preferences.getString("langId", "1")
							+ "&page=" + pageNo);
		}

		// Records only whether any reply came back. An empty reply or a "No Data" reply is sorted
		// out in handler case 1.
		if (response != null) {
			flag_response = true;
		} else {
			flag_response = false;
		}

		// send message to handler to stop the thread
		handler.sendEmptyMessage(1);

	}

	/*
	 * Dialog for Expiration Period
	 */
	private void showDialogForExpiration() {

		// Four choices whose list position becomes the period value: a tap on the third entry, at
		// index 2, stores "3".
		final String[] periodStrings = {
				getString(R.string.week),
				getString(R.string.monthone),
				getString(R.string.monththree),
				getString(R.string.year)
		};

		// Initialize linearLayout for period dialog
		LinearLayout typeLayout = new LinearLayout(this);
		typeLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		typeLayout.setOrientation(LinearLayout.VERTICAL);

		// type Text view instance
		TextView textView = new TextView(this);
		textView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		textView.setText(R.string.reqtimessn);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);

		// type ListView instance
		ListView typeListView = new ListView(this);
		typeListView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		typeListView.setCacheColorHint(Color.TRANSPARENT);

		ArrayAdapter<String> periodAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_1, periodStrings);

		typeListView.setAdapter(periodAdapter);

		// AlertDialg Builder instance for period dialog
		AlertDialog.Builder builderPeriod = new AlertDialog.Builder(this);
		builderPeriod.setTitle(R.string.app_name);

		// The layout is handed to the builder while still empty. Its two children are added
		// further down, before show is called.
		builderPeriod.setView(typeLayout);

		// AlertDialog instance for period
		final AlertDialog alertPeriod = builderPeriod.create();

		// List item click listener
		typeListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int item, long arg3) {
				// Stored as "periodExp" in the preferences, where the contact flow can read it
				// after this activity hands off.
				period = (item + 1) + "";

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("periodExp", period);
				editor.commit();
				// Must be set before callDialog so that the worker thread takes the contact branch
				// of performAction.
				flag_sendContact = true;
				callDialog();
				alertPeriod.dismiss();
			}
		});

		// adding listview inside linearlayout
		typeLayout.addView(textView);
		typeLayout.addView(typeListView);

		// showing dialog
		alertPeriod.show();

	}

	// set method
	private Model get(String itemid, String itemTitle, String address,
			String userid, String name, String phone, String email,
			String skypeid, String lineid, String photo,
			String countryName, String countryId, String originName,
			String originId, String stateId, String stateName,
			String memo, String categoryName, String categoryId,
			String pricerangeId, String priceRange, String postalcode,
			String dateAdded, String listItem, String latitude,
			String longitude) {
		// Puts the 26 parsed fields into a Model. The argument order must match the Model
		// constructor exactly, because every argument is a String and a swap would not be caught
		// by the compiler.
		return new Model(itemid, itemTitle, address, userid, name, phone,
				email, skypeid, lineid, photo, countryName, countryId,
				originName, originId, stateId, stateName, memo,
				categoryName, categoryId, pricerangeId, priceRange,
				postalcode, dateAdded, listItem, latitude, longitude);
	}

	@Override
	public void onClick(View v) {
		// The checks are separate ifs rather than else-ifs, but each clicked view matches only one
		// of them. A tab click resets paging, rows and selection and then reloads, so nothing
		// selected on one tab carries over to the other.
		if (v == privateItem_tv) {

			privateItem_tv
					.setBackgroundResource(R.drawable.top_tab_selected_data_page);

			publicItem_tv.setBackgroundResource(R.drawable.top_tab_data_page);
			moveImageView
					.setBackgroundResource(R.drawable.color_selector_movepublc);
			moveTextView.setText(R.string.movetopublic);
			flag_public = false;

			footer_LinearLayout.setVisibility(View.GONE);

			pageNo = 1;
			itemArrayList.clear();
			listModel.clear();
			resultlist_ids.clear();
			contact_ids.clear();
			selectedItemArrayList.clear();
			flag_loadMore = false;
			callDialog();

		}

		if (v == publicItem_tv) {
			publicItem_tv
					.setBackgroundResource(R.drawable.top_tab_selected_data_page);

			privateItem_tv.setBackgroundResource(R.drawable.top_tab_data_page);
			footer_LinearLayout.setVisibility(View.GONE);
			moveImageView
					.setBackgroundResource(R.drawable.color_selector_moveprvt);
			moveTextView.setText(R.string.movetoprivate);

			flag_public = true;

			pageNo = 1;
			itemArrayList.clear();
			listModel.clear();
			resultlist_ids.clear();
			contact_ids.clear();
			selectedItemArrayList.clear();
			flag_loadMore = false;
			callDialog();
		}

		// Sending needs at least one owner id. The expiration dialog then sets flag_sendContact
		// and starts the contact flow.
		if (v == sendImageView) {

			if (contact_ids.isEmpty()) {

				Toast.makeText(getApplicationContext(), R.string.selectitm,
						Toast.LENGTH_SHORT).show();
			} else {
				showDialogForExpiration();
			}

		}

		// Delete first asks for confirmation. Only the positive button starts the request.
		if (v == deleteImageView) {
			if (resultlist_ids.isEmpty()) {
				Toast.makeText(getApplicationContext(), R.string.selectitm,
						Toast.LENGTH_SHORT).show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.areusuredlt));
				builder.setPositiveButton(
						getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The list and the selection are kept here because the delete
								// request built in performAction reads resultlist_ids. They are
								// cleared only after the server confirms, so a failed delete
								// leaves the list as it was.
								flag_delete = true;
								callDialog();
							}
						});

				builder.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.show();

			}
		}

		// Editing needs exactly one selected row. That row's Model goes to EditItemActivity as
		// "editData", and "falg_editItem" is stored as true.
		if (v == editItemImageView) {

			if (resultlist_ids.isEmpty()) {

				Toast.makeText(getApplicationContext(), R.string.selectitm,
						Toast.LENGTH_SHORT).show();

			} else if (resultlist_ids.size() > 1) {

				Toast.makeText(getApplicationContext(),
						R.string.selectanyoneitm, Toast.LENGTH_SHORT).show();

			} else {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("falg_editItem", true);
				editor.commit();

				Intent intent = new Intent(getApplicationContext(),
						EditItemActivity.class);
				 intent.putExtra("editData", selectedItemArrayList.get(0));
				startActivity(intent);
			}
		}
		if (v == close_imgButton) {
			imgDialog.dismiss();
		}

		// Moving needs a selection. The current tab decides the direction in performMoveAction.
		if (v == moveImageView) {
			if (resultlist_ids.isEmpty()) {

				Toast.makeText(getApplicationContext(), R.string.selectitm,
						Toast.LENGTH_SHORT).show();
			} else {


					performMoveAction();

		
			}
		}

	}

	/*
	 * Builds the gallery layout for the image dialog
	 */
	public RelativeLayout imageDialogLayout() {
		// Reads the reply as a JSON array of image names and builds one square cell per name
		// inside a horizontal scroller, which is placed in the imgdialog layout.
		photoArrayList.clear();
		try {
			// get JSONArray from response
			JSONArray jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) {

				photoArrayList.add(jsonArray.getString(i));
			}
		} catch (Exception e) {
			imgDialog.dismiss();
			e.printStackTrace();
		}

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View imgView = layoutInflater.inflate(R.layout.imgdialog, null, true);
		RelativeLayout imgLinearLayout = (RelativeLayout) imgView
				.findViewById(R.id.imageLayout);

		LinearLayout imgLayout = (LinearLayout) imgView
				.findViewById(R.id.imgLayout);

		close_imgButton = (Button) imgView.findViewById(R.id.closeBtn);
		HorizontalScrollView horizontalScrollViewGallary = new HorizontalScrollView(
				this);
		horizontalScrollViewGallary.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		horizontalScrollViewGallary.setHorizontalScrollBarEnabled(false);

		// Layout for adding gallery images inside linearlayout
		LinearLayout galLayout2 = new LinearLayout(this);
		galLayout2.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		galLayout2.setOrientation(LinearLayout.HORIZONTAL);
		galLayout2.setGravity(Gravity.CENTER);
		galLayout2.setPadding(2, 2, 2, 2);

		galLinearLayouts = new LinearLayout[photoArrayList.size()];

		for (int i = 0; i < photoArrayList.size(); i++) {
			galLinearLayouts[i] = getGallaryLayout();
			galImageView = new ImageView[photoArrayList.size()];
			galImageView[i] = getGallaryImageView();
			galLinearLayouts[i].addView(galImageView[i]);

			// loading image using imageloader
			if (photoArrayList.isEmpty()) {
				// image
				galImageView[i].setBackgroundResource(R.drawable.noimage);
			} else {
				// Spaces in the file name are encoded as %20 so that the URL stays valid.
				imageLoaderGal.displayImage(
						getString(R.string.server_url_itemimg)
								+ photoArrayList.get(i)

										.replace(" ", "%20"),
						galImageView[i], options);

			}

			// adding gallery layout inside layout
			galLayout2.addView(galLinearLayouts[i]);

		}
		horizontalScrollViewGallary.addView(galLayout2);
		imgLayout.addView(horizontalScrollViewGallary);
		close_imgButton.setOnClickListener(this);

		// Returns the root of the inflated imgdialog layout. Its close button sends clicks to this
		// activity's onClick.
		return imgLinearLayout;
	}

	// handler
	// Define the Handler that receives messages from the thread and update the
	// progress
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Created on the main thread while the activity is being built, so its messages run
			// there. Every code first dismisses the progress dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			switch (msg.what) {
			case 1:
				// for image responses
				if (flag_images) {
					if (flag_response) {

						flag_images = false;

						// Both a "No Data" reply and an empty reply count as having no images. Any
						// other reply goes to DetailActivity unparsed, together with the tapped
						// item's title.
						if (response.startsWith("\"No Data\"")) {

							Toast.makeText(getApplicationContext(),
									R.string.noimagefound,
									Toast.LENGTH_SHORT).show();

						} else if (response.equalsIgnoreCase("")) {

							Toast.makeText(getApplicationContext(),
									R.string.noimagefound,
									Toast.LENGTH_SHORT).show();

						} else

						{

							Intent intent = new Intent(getApplicationContext(),
									DetailActivity.class);
							intent.putExtra("image_response", response);
							intent.putExtra("image_title", itemNameString);

							startActivity(intent);
						}

					}
				} else {

					// loading of data
					loading = false;

					// for list responses

					if (flag_response) {

						// On a later page, an empty or "No Data" reply toasts "no more data", and
						// only when at least 10 rows are shown. On the first page, middleLAyout is
						// still called: its parse fails and it rebuilds the ListView from the
						// already cleared listModel, so the screen shows an empty list.
						if (response.equalsIgnoreCase("")
								|| response.startsWith("\"No Data\"")) {

							if (flag_loadMore) {
								
								if (itemTotal >= 10) {
									Toast.makeText(
											getApplicationContext(),
											R.string.nomoredata,
											Toast.LENGTH_SHORT).show();
								}

							} else {

								Toast.makeText(getApplicationContext(),
										R.string.nodata,
										Toast.LENGTH_SHORT).show();
								middleLAyout();
								flag_nosorting = true;
							}
							// Stops the scroll listener from asking for further pages.
							flag_nodata = true;
						} else {
							middleLAyout();
						}

					} else {
						// A null reply on a later page is treated as the end of the data. On the
						// first page it counts as no data and also turns off sorting.
						if (pageNo > 1) {
							if (itemTotal >= 10) {
								Toast.makeText(getApplicationContext(),
										R.string.nomoredata,
										Toast.LENGTH_SHORT).show();
							}
							flag_nodata = true;

						} else {
							Toast.makeText(getApplicationContext(),
									R.string.nodata, Toast.LENGTH_SHORT)
									.show();
							flag_nodata = true;
							flag_nosorting = true;

						}

					}
				}
				break;

			case 2:
				// delete responses
				if (response_dlt != null && response_dlt.startsWith("\"true\"")) {

					// Must run before resultlist_ids is cleared below, since its size is the
					// number of items just deleted: 12 items with 3 deleted gives 9.
					itemCountLocal = itemCountLocal - resultlist_ids.size();
					// set itemCountLocal string in sharedPreferences
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("itemcount", itemCountLocal + "");
					editor.commit();

					AlertDialog.Builder builder = new AlertDialog.Builder(
							MyItemsActivity.this);
					builder.setTitle(R.string.app_name);
					builder.setMessage(getString(R.string.recorddeltd));
					builder.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									footer_LinearLayout
											.setVisibility(View.GONE);
								}
							});

					builder.show();

					// Reloads from page 1 with the selection cleared. flag_delete is already
					// false, so this callDialog fetches the list.
					pageNo = 1;
					itemArrayList.clear();
					listModel.clear();
					resultlist_ids.clear();
					contact_ids.clear();
					selectedItemArrayList.clear();
					flag_loadMore = false;
					callDialog();

				} else {

					Toast.makeText(getApplicationContext(),
							R.string.recnotdeltd, Toast.LENGTH_SHORT).show();

				}
				break;

			case 3:
				// The ids have already gone to GlobalClass and the expiration period to the
				// "periodExp" preference.
				Intent intent = new Intent(getApplicationContext(),
						ContactActivity.class);
				startActivity(intent);

				break;

			case 4:
				// After a successful move the screen switches to the tab the items moved to: a
				// move from public switches to private, and the reverse. It then reloads that tab
				// from page 1. On failure the selection is kept.
				if (response != null && response.startsWith("\"true\"")) {

					if (flag_public) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.movesucc),
								Toast.LENGTH_SHORT).show();
						privateItem_tv
								.setBackgroundResource(R.drawable.top_tab_selected_data_page);

						publicItem_tv.setBackgroundResource(
								R.drawable.top_tab_data_page);
						moveImageView
								.setBackgroundResource(R.drawable.color_selector_movepublc);
						moveTextView.setText(R.string.movetopublic);

						flag_public = false;

						footer_LinearLayout.setVisibility(View.GONE);

						pageNo = 1;
						itemArrayList.clear();
						listModel.clear();
						resultlist_ids.clear();
						contact_ids.clear();
						selectedItemArrayList.clear();
						flag_loadMore = false;
						flag_nodata = false;
						callDialog();

					} else {

						Toast.makeText(getApplicationContext(),getString(R.string.movesucc),
								Toast.LENGTH_SHORT).show();
						publicItem_tv
								.setBackgroundResource(R.drawable.top_tab_selected_data_page);
						privateItem_tv
								.setBackgroundResource(R.drawable.top_tab_data_page);
						footer_LinearLayout.setVisibility(View.GONE);
						moveImageView
								.setBackgroundResource(R.drawable.color_selector_moveprvt);
						moveTextView.setText(R.string.movetoprivate);

						flag_public = true;

						pageNo = 1;
						itemArrayList.clear();
						listModel.clear();
						resultlist_ids.clear();
						contact_ids.clear();
						selectedItemArrayList.clear();
						flag_loadMore = false;
						flag_nodata = false;
						callDialog();

					}
				} else {

					Toast.makeText(getApplicationContext(),
							R.string.recordnotinserted, Toast.LENGTH_SHORT)
							.show();
				}

				break;

			default:
				break;
			}

		};
	};

	/**
	 * Set ImageView required Parameter for gallary layout
	 */
	public ImageView getGallaryImageView() {

		// The image is a square 460/480 of the screen width wide: a 720-pixel screen gives 690 ×
		// 690.
		ImageView galImageView2 = new ImageView(this);
		galImageView2.setLayoutParams(new LayoutParams(
				(screenWidth * 460) / 480, (screenWidth * 460) / 480));
		galImageView2.setScaleType(ScaleType.FIT_XY);
		return galImageView2;
	}

	/**
	 * Layout for adding imageview and Horizontal TextScrollview
	 */
	public LinearLayout getGallaryLayout() {
		LinearLayout linearLayout = new LinearLayout(this);
		// The cell is a square as wide as the screen, so each gallery image fills one screen width
		// of the scroller.
		linearLayout.setLayoutParams(new LayoutParams(
				(screenWidth * 480) / 480, (screenWidth * 480) / 480));
		linearLayout.setGravity(Gravity.CENTER);
		return linearLayout;
	}

	/*
	 * converts image into Drawable
	 */
	public Drawable LoadImageFromWebOperations(String url) {
		// Blocks until the connection is made, with a 5-second connect timeout, so it must not run
		// on the main thread. It returns null after a malformed URL or an IOException, and also
		// when the stream cannot be decoded as an image.
		Drawable d = null;
		try {
			URL url2 = new URL(url.replaceAll(" ", "%20"));
			HttpURLConnection connection = (HttpURLConnection) url2
					.openConnection();
			connection.setConnectTimeout(5000);

			InputStream is = connection.getInputStream();

			d = Drawable.createFromStream(is, "src name");
			is.close();
			connection.disconnect();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return d;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Either request code 7 or result code 7 sets result 7 for this activity's caller and
		// closes this activity.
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
	 * Asks for the next page when the last row becomes visible. onScroll fires many times while
	 * the list rests at the bottom, so loading and flag_nodata stop duplicate requests.
	 */
	public class EndlessScrollListener implements
			AbsListView.OnScrollListener {

		private int visibleThreshold = 10;

		public EndlessScrollListener() {
		}

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Keeps itemTotal current for the "no more data" check in handler.
			itemTotal = totalItemCount;

			// load the next page once the end of the list is reached
			if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
				// An empty list never triggers a page request. For example, with 10 rows, the
				// first visible at index 3 and 7 visible, 3 + 7 = 10 requests page 2.
				if (totalItemCount != 0) {
					if (!loading) {
						if (!flag_nodata) {
							// Must be set before callDialog, because middleLAyout reads it to
							// append the rows instead of rebuilding the list.
							flag_loadMore = true;
							pageNo++;

							loading = true;

							callDialog();
						}

					}
				}
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	/**
	 * Builds every row from scratch, ignoring convertView. Each row has a thumbnail, a title, an
	 * HTML block for origin, category and price, and a checkbox that updates the activity's
	 * selection lists.
	 */
	class MyItemList extends ArrayAdapter<Model> {

		Context context;

		private final List<Model> list;

		/**
		 * list is the same object as listModel, so clearing or appending to listModel changes what
		 * the adapter shows.
		 */
		public MyItemList(Activity context2, List<Model> list) {
			super(context2, R.layout.myitemlist, list);

			this.list = list;
			context = context2;

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = layoutInflater.inflate(R.layout.myitemlist, parent, false);

			final ViewHolder viewHolder = new ViewHolder();

			// A tap on the row body opens SearchDetails_MyItemActivity with this row's Model as
			// "data".
			viewHolder.mail_ll = (LinearLayout) v.findViewById(R.id.myitemlist);

			viewHolder.mail_ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent(MyItemsActivity.this,
							SearchDetails_MyItemActivity.class);
					intent.putExtra("data", list.get(position));
					startActivity(intent);

				}
			});

			viewHolder.leftContain_ll = (LinearLayout) v
					.findViewById(R.id.left_ll);
			viewHolder.leftContain_ll.setOrientation(LinearLayout.VERTICAL);
			viewHolder.item_iv = new ImageView(context);

			// Screens at least 800 pixels wide size the thumbnail from the height: 800 × 1280
			// gives 176 × 160. Narrower screens size the width from the width: 480 × 800 gives 110
			// × 100.
			if (screenWidth >= 800) {
				viewHolder.item_iv.setLayoutParams(new LayoutParams(
						(screenHeight * 110) / 800, (screenHeight * 100) / 800));
			} else {
				viewHolder.item_iv.setLayoutParams(new LayoutParams(
						(screenWidth * 110) / 480, (screenHeight * 100) / 800));
			}
			viewHolder.item_iv.setScaleType(ScaleType.FIT_XY);

			// Load image, decode it to Bitmap and display Bitmap in ImageView
			// (or any other view which implements ImageAware interface)
			imageLoaderGal.displayImage(

			getString(R.string.server_url_itemimg)

			+ list.get(position).getPhoto().replace(" ", "%20"),
					viewHolder.item_iv, options);

			viewHolder.item_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// An item without a photo name only shows a toast. Otherwise image mode, the
					// item id and the title are set before callDialog, so getData requests the
					// images and handler opens DetailActivity.
					if (list.get(position).getPhoto()
							.equalsIgnoreCase("")) {
						Toast.makeText(getApplicationContext(),
								R.string.noimagefound, Toast.LENGTH_SHORT)
								.show();
					} else {
						flag_images = true;
						selectedItemId = list.get(position).getItemid();

						itemNameString = list.get(position).getItemTitle();

						callDialog();

					}
				}
			});

			viewHolder.tepOnPhoto_tv = new TextView(context);
			viewHolder.tepOnPhoto_tv
					.setText(getString(R.string.taponimg));
			viewHolder.tepOnPhoto_tv.setTextColor(Color.parseColor("#848484"));
			viewHolder.tepOnPhoto_tv.setTextSize(10);
			viewHolder.tepOnPhoto_tv.setGravity(Gravity.CENTER_HORIZONTAL);

			viewHolder.leftContain_ll.addView(viewHolder.item_iv);
			viewHolder.leftContain_ll.addView(viewHolder.tepOnPhoto_tv);

			viewHolder.middleConatin_ll = (LinearLayout) v
					.findViewById(R.id.middle_ll);
			viewHolder.middleConatin_ll.setOrientation(LinearLayout.VERTICAL);

			viewHolder.title_tv = new TextView(context);
			viewHolder.title_tv.setText(list.get(position).getItemTitle());
			viewHolder.title_tv.setTextColor(Color.parseColor("#DF7401"));

			viewHolder.title_tv.setTypeface(Typeface.DEFAULT_BOLD);
			viewHolder.title_tv.setTextSize(18);

			if (list.get(position).getCategoryName() != null) {
				categoryName = list.get(position).getCategoryName();
			} else {
				categoryName = "";
			}

			if (list.get(position).getOriginName() != null) {
				originName = list.get(position).getOriginName();
			} else {
				originName = "";
			}
			if (list.get(position).getPriceRange() != null) {
				priceRange = list.get(position).getPriceRange();
			} else {
				priceRange = "";
			}
			viewHolder.address_tv = new TextView(context);
			// Html.fromHtml turns this into three labelled lines, with origin, category and price
			// range separated by line breaks.
			viewHolder.address_tv.setText(Html.fromHtml(

			"<font color = 'black'>"
					+ getString(R.string.origin_search)
					+ " :</font><font color = 'black'> &nbsp; " + originName
					+ "</font><br><font color = 'black'>"
					+ getString(R.string.category_search)
					+ " :</font><font color = 'black'> &nbsp; " + categoryName
					+ " </font><br><font color = 'black'>"
					+ getString(R.string.pricerange_list)
					+ " :</font><font color = 'black'> &nbsp; " + priceRange
					+ "</font>"));

			viewHolder.city_tv = new TextView(context);
			viewHolder.city_tv.setText("");
			viewHolder.city_tv.setTextColor(Color.parseColor("#585858"));

			viewHolder.middleConatin_ll.addView(viewHolder.title_tv);
			viewHolder.middleConatin_ll.addView(viewHolder.address_tv);
			viewHolder.middleConatin_ll.addView(viewHolder.city_tv);

			viewHolder.checkBox = (CheckBox) v.findViewById(R.id.checkbox);
			viewHolder.checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							// The row's Model comes from the checkbox tag, which is set before the
							// setChecked call below. That order guarantees the tag is present when
							// restoring the state fires this listener.
							Model element = (Model) viewHolder.checkBox
									.getTag();
							element.setSelected(buttonView.isChecked());

							if (isChecked) {

								listView.refreshDrawableState();
								// The contains checks keep each id listed only once, even when
								// restoring a checked row fires the listener again.
								if (!resultlist_ids.contains(list.get(position)
										.getItemid())) {
									resultlist_ids.add("" + list.get(position)
											.getItemid());
									selectedItemArrayList.add(list.get(position));
								}
								if (!contact_ids.contains(list.get(position)
										.getUserid())) {

									contact_ids.add("" + list.get(position)
											.getUserid());
								}

							} else {
								listView.refreshDrawableState();
								// Removes the row's item id, owner id and Model, then adds back
								// the owner of every row still selected. For example, with rows A
								// and B both owned by user 7, unchecking A removes 7 and the loop
								// restores it from B.
								resultlist_ids.remove("" + list.get(position)
										.getItemid());

								contact_ids.remove("" + list.get(position)
										.getUserid());

								selectedItemArrayList.remove(list.get(position));
								// The user id stays while another checked row has that user.
								for (Model selected : selectedItemArrayList) {
									if (!contact_ids.contains("" + selected.getUserid())) {
										contact_ids.add("" + selected.getUserid());
									}
								}

							}
						}

					});
			v.setTag(viewHolder);
			viewHolder.checkBox.setTag(list.get(position));
			ViewHolder holder = (ViewHolder) v.getTag();
			// Restores the checked state saved on the Model, so a selection survives the row being
			// rebuilt during scrolling.
			holder.checkBox.setChecked(list.get(position).isSelected());

			// A click on a CompoundButton toggles it, and so runs the checked-change listener,
			// before this click listener. The footer therefore reflects the updated selection.
			holder.checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedCheck = false;
					if (resultlist_ids.isEmpty()) {

						footer_LinearLayout.setVisibility(View.GONE);
					} else {

						footer_LinearLayout.setVisibility(View.VISIBLE);
					}

				}
			});

			// select all check box
			if (flag_checkbox) {
				listView.refreshDrawableState();
				holder.checkBox.setChecked(true);

			} else {
				listView.refreshDrawableState();
				if (selectedCheck) {
					if (list.get(position).isSelected()) {
						holder.checkBox.setChecked(false);
						resultlist_ids.clear();
						contact_ids.clear();
						selectedItemArrayList.clear();

					}

					else {

						holder.checkBox.setChecked(list.get(position)
								.isSelected());
					}

				}

				else {

					holder.checkBox.setChecked(list.get(position).isSelected());

				}

			}

			return v;

		}

		/**
		 * Holds the views of one row. It is stored as the row's tag and read back right away in
		 * getView.
		 */
		class ViewHolder {
			TextView title_tv, address_tv, city_tv;
			ImageView item_iv;
			LinearLayout leftContain_ll, mail_ll, middleConatin_ll;

			CheckBox checkBox;

			TextView tepOnPhoto_tv;
		}
	}
}
