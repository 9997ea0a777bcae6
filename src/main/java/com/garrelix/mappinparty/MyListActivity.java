/*
 * Shows a list of items fetched from the server: either an owner's other items, or paged
 * advanced-search results. The user can sort the list or open an item's photos. Every load goes
 * through callDialog, which shows a progress dialog and runs getData on a new thread. getData
 * picks one request from the mode flags and preferences, stores the raw reply in response, and
 * messages handler. On the UI thread, handler then builds rows through middleLAyout, opens the
 * photo screen, or shows a toast and may finish. Scrolling to the end in advanced mode and tapping
 * a row's thumbnail both start further loads through the same path.
 */
package com.garrelix.mappinparty;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.garrelix.util.Model;
import com.garrelix.util.ToolBarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyListActivity extends Activity implements OnClickListener {

	/**
	 * Opened as "My_Pref". onCreate and onDestroy write it, and getData reads user id, language
	 * and the advanced-search fields from it.
	 */
	SharedPreferences preferences;
	DataParserNew dataParserNew;
	/**
	 * Taken from the "ownerID" intent extra and sent with every owner-items request.
	 */
	String ownerID;
	MyItemList myArrayAdapter;
	/**
	 * Screen width and height in pixels, set in onCreate and used to size row thumbnails and
	 * gallery cells.
	 */
	int w, h;
	private Dialog imgDialog;
	private LinearLayout listLinearLayout;
	/**
	 * Raw reply of the latest request. getData writes it on a background thread; it is read on the
	 * UI thread after handler receives message 1.
	 */
	private String response;
	private boolean flag_response = false;
	/**
	 * Set by a thumbnail tap so the next getData fetches that item's images instead of a list
	 * page.
	 */
	private boolean flag_images = false;
	private boolean flag_fromMyItem = false;
	private boolean flag_advance = false;
	/**
	 * The adapter is built on this same list, so items appended in middleLAyout appear after
	 * notifyDataSetChanged.
	 */
	private final ArrayList<DataParserNew> itemArrayList = new ArrayList<DataParserNew>();
	private ProgressDialog progressDialog;
	String selectedItemId;
	private LinearLayout[] galLinearLayouts;
	private ArrayList<String> resultlist_ids = new ArrayList<String>();
	private ArrayList<String> photoArrayList = new ArrayList<String>();
	private Button close_imgButton;
	private ImageView[] galImageView;
	private TextView tepOnPhoto_tv, headTextView, sort_tv, backTextView;
	Model dataParserNewModel;

	/**
	 * "%20" is an encoded space, so the default sends "dateAdded ASC". The sort popup replaces it
	 * with one of three keys.
	 */
	String typeString = "Private", sortTypeString = "dateAdded%20ASC",
			resultlist_idsString = "", itemNameString = "", headTitleString = "";

	String categoryName = "", originName = "", priceRange = "";

	String searchCondiString = "";

	/**
	 * Ids of the three sort choices in the popup, matched in its click listener.
	 */
	private static final int ID_DATE = 1;
	private static final int ID_LAWPRICE = 2;
	private static final int ID_HIGHPRICE = 3;

	/**
	 * Pages start at 1, and only the scroll listener increases pageNo.
	 */
	private int pageNo = 1;
	/**
	 * Starts true so the scroll listener asks for no page before the first reply arrives. handler
	 * sets it false after each list reply.
	 */
	private boolean loading = true;
	/**
	 * Once set by an empty or failed reply, it stops further page loads and keeps the sort popup
	 * from opening.
	 */
	private boolean flag_nodata = false;
	/**
	 * Once set by the first scroll load it stays set. After that, replies are appended to the
	 * existing list, and failures show a toast instead of closing the screen.
	 */
	private boolean flag_loadMore = false;

	/**
	 * Last row count reported by onScroll. handler shows the no-more-data toast only when it is 10
	 * or more.
	 */
	int itemTotal = 0;

	DisplayImageOptions options;

	protected ImageLoader imageLoaderGal = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display display = getWindowManager().getDefaultDisplay();

		setContentView(R.layout.mylist);

		preferences = getSharedPreferences("My_Pref", MODE_PRIVATE);

		// Marks the search tab as the selected toolbar entry and saves that id under icon_ID.
		LinearLayout selectedLiLayout = (LinearLayout) findViewById(ToolBarView.SEARCH);
		selectedLiLayout.setBackgroundResource(R.drawable.tab_selected_bg);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("icon_ID", ToolBarView.SEARCH);
		editor.commit();

		w = display.getWidth();
		h = display.getHeight();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.spinner_48_inner_holo)
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// The from_myitem flag is read once and reset, so a later opening of this screen takes the
		// Model path only if it is set again.
		if (preferences.getBoolean("from_myitem", false)) {
			flag_fromMyItem = true;
			SharedPreferences.Editor editor1 = preferences.edit();
			editor1.putBoolean("from_myitem", false);
			editor1.commit();
		}

		headTextView = (TextView) findViewById(R.id.headTextView);
		sort_tv = (TextView) findViewById(R.id.sort_tv);

		// The mode is kept per screen: an owner's list opened from advanced results (it has an
		// ownerID) must not take the advanced mode that is still stored for those results.
		flag_advance = preferences.getBoolean("flag_advance", false)
				&& getIntent().getStringExtra("ownerID") == null;

		if (flag_advance) {
			headTextView.setText(R.string.advancesearch);
			sort_tv.setVisibility(View.GONE);
		} else {
			try {
				headTitleString = getString(R.string.ownrownitem);

				ownerID = getIntent().getStringExtra("ownerID");

				// A caller coming from my-item passes a Model under "data", while others pass a
				// DataParserNew. getData reads whichever one matches flag_fromMyItem.
				if (flag_fromMyItem) {
					dataParserNewModel = (Model) getIntent()
							.getSerializableExtra("data");
				} else {
					dataParserNew = (DataParserNew) getIntent()
							.getSerializableExtra("data");
				}

				headTextView.setText(getString(R.string.ownrownitem));

			} catch (Exception e) {
				// A failed cast lands here. The title is still set and the first load below still
				// runs.
				e.printStackTrace();
				headTextView.setText(getString(R.string.ownrownitem));
			}
		}

		// Titles longer than 15 characters drop to 14sp so they fit the header.
		if (headTextView.getText().length() > 15) {
			headTextView.setTextSize(14);
		}

		backTextView = (TextView) findViewById(R.id.backBtn);
		backTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyListActivity.this.finish();
			}
		});

		// Starts the first page load now. The sort choices below reload through the same call.
		callDialog();

		final QuickAction quickAction = new QuickAction(this, LinearLayout.VERTICAL);

		ActionItem dateItem = new ActionItem(ID_DATE,
				getString(R.string.date));
		ActionItem lowPriceItem = new ActionItem(ID_LAWPRICE,
				getString(R.string.lawprice));
		ActionItem highPriceItem = new ActionItem(ID_HIGHPRICE,
				getString(R.string.highprice));

		quickAction.addActionItem(dateItem);
		quickAction.addActionItem(lowPriceItem);
		quickAction.addActionItem(highPriceItem);

		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {

						// Each choice stores the server's sort key and reloads through callDialog.
						// In owner mode, middleLAyout then replaces the rows with the newly sorted
						// ones.
						if (actionId == ID_DATE) {// Date
							sortTypeString = "dateAdded%20ASC";
							callDialog();
						} else if (actionId == ID_LAWPRICE) {// LowPrice
							sortTypeString = "pricerangeId%20ASC";
							callDialog();
						} else if (actionId == ID_HIGHPRICE) {// HighPrice
							sortTypeString = "pricerangeId%20DESC";
							callDialog();
						}
					}
				});

		sort_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Once a reply came back empty, the popup no longer opens. In advanced mode this
				// view is hidden.
				if (!flag_nodata) {
					quickAction.show(view);
				}
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	/**
	 * Turns response, a JSON array of item objects, into rows. In owner mode the lists are emptied
	 * first and the rows rebuilt. In advanced mode each page's items are appended to those from
	 * earlier pages.
	 */
	private void middleLAyout() {

		if (!flag_advance) {
			itemArrayList.clear();
			resultlist_ids.clear();
		}

		try {
			JSONArray jsonArray = new JSONArray(response);

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Each element is serialised back to text and parsed by JSONHandler into a
				// DataParserNew, using classes from the parser package.
				itemArrayList.add((DataParserNew) new JSONHandler().parse(
						jsonObject.toString(), DataParserNew.class,
						"com.garrelix.mappinparty.parser"));

			}

		} catch (Exception e) {
			// Reached when the reply is not a JSON array or an element fails to parse. Items
			// parsed before the failure stay. On the first load the screen closes; on a page load
			// only a toast shows.
			e.printStackTrace();

			if (flag_loadMore) {
				Toast.makeText(getApplicationContext(), R.string.nomoredata,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.nodata,
						Toast.LENGTH_SHORT).show();

				finish();
			}

			flag_nodata = true;
		}

		// After the first scroll load, the existing ListView stays and its adapter is only told
		// about the new items.
		if (flag_loadMore) {
			myArrayAdapter.notifyDataSetChanged();
		} else {

			listLinearLayout = (LinearLayout) findViewById(R.id.listLayout);

			// Any earlier ListView is removed before the new one is added, so a sort reload in
			// owner mode leaves one list.
			listLinearLayout.removeAllViews();

			listView = new ListView(MyListActivity.this);

			listView.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			listView.setCacheColorHint(Color.TRANSPARENT);

			try {
				myArrayAdapter = new MyItemList(MyListActivity.this,
						itemArrayList);

				listView.setAdapter(myArrayAdapter);

				listView.setFocusable(true);
				listView.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The tapped row's item goes to SearchDetailsActivity under "data", the
						// same key onCreate reads.
						Intent intent = new Intent(MyListActivity.this,
								SearchDetailsActivity.class);
						intent.putExtra("data",
								itemArrayList.get(position));
						startActivity(intent);
					}
				});
			} catch (Exception e) {
			}
			listLinearLayout.addView(listView);

			// Advanced search results are paged; load more pages on scroll
			if (flag_advance) {
				listView.setOnScrollListener(new EndlessScrollListener());
			}

			listView.refreshDrawableState();

		}
	}

	ListView listView;

	/**
	 * Asks for the next page when the last row becomes visible. Example: with 10 rows, first
	 * visible index 4 and 6 rows visible gives 4 + 6 = 10, so page pageNo + 1 is requested. That
	 * happens only if no load is running and no empty reply was seen.
	 */
	public class EndlessScrollListener implements OnScrollListener {

		private int visibleThreshold = 10;

		public EndlessScrollListener() {
		}

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Recorded on every scroll event for handler's no-more-data check.
			itemTotal = totalItemCount;

			// The totalItemCount != 0 test keeps an empty list from counting as scrolled to its
			// end.
			if ((firstVisibleItem + visibleItemCount) == totalItemCount
					&& totalItemCount != 0) {

				if (!loading) {

					if (!flag_nodata) {
						flag_loadMore = true;
						pageNo++;
						loading = true;

						callDialog();
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	}

	/**
	 * Shows a cancelable progress dialog and runs getData on a new thread; handler dismisses the
	 * dialog when the reply arrives. The first page, a sort change, a next page and an item's
	 * images all load through here.
	 */
	public void callDialog() {
		progressDialog = ProgressDialog.show(MyListActivity.this, null,
				getString(R.string.loading));
		progressDialog.setCancelable(true);

		new Thread(new Runnable() {
			public void run() {
				getData();
			}
		}).start();
	}

	/**
	 * Chooses the request from the flags. With flag_images set it asks for an item's images; in
	 * advanced mode it runs the saved search; otherwise it asks for the owner's other items. It
	 * runs off the UI thread, so it only sets response and flag_response and hands them to handler
	 * as message 1.
	 */
	public void getData() {
		if (flag_images) {
			response = Connection.ConnectionResponse(getString(R.string.server_url)
					+ "action=itemimage&itemId=" + selectedItemId);

		} else {
			if (flag_advance) {
				searchCondiString = preferences.getString("searchKeyword", "");

				// Re-encode the keyword so that each UTF-8 byte becomes one char, e.g. "é" (2
				// UTF-8 bytes) becomes 2 chars. The URL takes the stored keyword URL-encoded
				// instead, so a space or an ampersand stays part of it.
				try {
					searchCondiString = new String(
							searchCondiString.getBytes("UTF-8"), "ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// The search fields come from preferences, with langId defaulting to "1". pageNo
				// and sortTypeString add paging and order.
				response = Connection
						.ConnectionResponse(getString(R.string.server_url)
								+ "action=advanceSearch"
								+ "&langId="
								+ preferences.getString("langId", "1")
								+ "&searchtxt="
								+ AddItemActivity.urlText(preferences.getString("searchKeyword", ""))
								+ "&originId="
								+ preferences.getString("originCodeString", "")
								+ "&countryId="
								+ preferences.getString("countryCodeString", "")
								+ "&categoryId="
								+ preferences.getString("catCodeString", "")
								+ "&pricerangeId="
								+ preferences.getString("priceCodeString", "")
								+ "&page=" + pageNo + "&sortType="
								+ sortTypeString);

			} else {

				// Owner requests also send the current item's id. It comes from the Model when
				// opened from my-item, otherwise from the DataParserNew extra, or is 0 when no
				// extra was passed.
				if (flag_fromMyItem) {
					response = Connection
							.ConnectionResponse(getString(R.string.server_url)
									+ "action=ownerotheritems&ownerId="
									+ ownerID
									+ "&itemId="
									+ dataParserNewModel.getItemid()
									+ "&userId="
									+ preferences.getString("userId", "")
									+ "&langId="
									+ preferences.getString("langId", "1")
									+ "&page=" + pageNo + "&sortType="
									+ sortTypeString);

				} else {

					if (dataParserNew == null) {
						response = Connection.ConnectionResponse(getString(R.string.server_url)
								+ "action=ownerotheritems&ownerId="
								+ ownerID
								+ "&itemId=0" 
								+ "&userId="
								+ preferences.getString("userId", "")
								+ "&langId="
								+ preferences.getString("langId", "1")
								+ "&page=" + pageNo + "&sortType="
								+ sortTypeString);
					} else {
						response = Connection.ConnectionResponse(getString(R.string.server_url)
								+ "action=ownerotheritems&ownerId="
								+ ownerID
								+ "&itemId="
								+ dataParserNew.getItemId()
								+ "&userId="
								+ preferences.getString("userId", "")
								+ "&langId="
								+ preferences.getString("langId", "1")
								+ "&page=" + pageNo + "&sortType="
								+ sortTypeString);
					}
				}
			}
		}

		// Only a null reply counts as failed here. handler sorts out an empty reply or one
		// starting with "No Data".
		if (response != null) {
			flag_response = true;
		} else {
			flag_response = false;
		}

		handler.sendEmptyMessage(1);
	}

	/**
	 * Created with the activity on the UI thread, so its messages run where views and toasts can
	 * be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before anything else, so the spinner closes on every reply.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:

				if (flag_images) {
					// Cleared whatever the reply, so the next callDialog goes back to list loading.
					flag_images = false;
					if (flag_response) {

						// A reply starting with the quoted text "No Data", an empty reply and a
						// missing reply all show the same no-image toast.
						if (response.startsWith("\"No Data\"")) {
							Toast.makeText(getApplicationContext(),
									R.string.noimagefound, Toast.LENGTH_SHORT)
									.show();
						} else if (response.equalsIgnoreCase("")) {
							Toast.makeText(getApplicationContext(),
									R.string.noimagefound, Toast.LENGTH_SHORT)
									.show();
						} else {
							// The raw image reply and the item title go to DetailActivity.
							Intent intent = new Intent(
									getApplicationContext(),
									DetailActivity.class);
							intent.putExtra("image_response", response);
							intent.putExtra("image_title", itemNameString);
							startActivity(intent);
						}
					} else {
						// No reply is taken like an empty one.
						Toast.makeText(getApplicationContext(),
								R.string.noimagefound, Toast.LENGTH_SHORT)
								.show();
					}
				} else {

					// Cleared before the reply is checked, so the scroll listener may ask for
					// another page afterwards.
					loading = false;

					if (flag_response) {
						// Only a non-empty reply not starting with "No Data" builds rows.
						if (!response.equalsIgnoreCase("")
								&& !response.startsWith("\"No Data\"")) {
							middleLAyout();
						} else {
							if (flag_loadMore) {

								// Example: a 7-row list scrolled to its end asks for page 2. An
								// empty reply then shows no toast, because 7 is under 10.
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

							// Blocks further page loads and the sort popup from here on.
							flag_nodata = true;
						}
					} else {

						// A missing reply takes the same path as an empty one.
						if (flag_loadMore) {

							if (itemTotal >= 10) {
								Toast.makeText(getApplicationContext(),
										R.string.nomoredata, Toast.LENGTH_SHORT)
										.show();
							}

						} else {
							Toast.makeText(getApplicationContext(),
									R.string.nodata, Toast.LENGTH_SHORT).show();

							finish();
						}

						flag_nodata = true;
					}
				}
			}
		}
	};

	/**
	 * The activity's own listener. imageDialogLayout wires it to the gallery's close button.
	 */
	public void onClick(View view) {
		if (view == close_imgButton) {
			imgDialog.dismiss();
		}
	}

	/**
	 * Builds a horizontal gallery from response, read as a JSON array of file names. Each name
	 * gets one square cell, which the image loader fills from the item-image URL with spaces sent
	 * as %20. A reply that is not a JSON array gives an empty gallery. Returns the inflated
	 * imageLayout with the close button wired to onClick.
	 */
	public RelativeLayout imageDialogLayout() {
		photoArrayList.clear();
		try {
			JSONArray jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) {
				photoArrayList.add(jsonArray.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.imgdialog, null, true);

		RelativeLayout imgLinearLayout = (RelativeLayout) v
				.findViewById(R.id.imageLayout);
		LinearLayout imgLayout = (LinearLayout) v.findViewById(R.id.imgLayout);
		close_imgButton = (Button) v.findViewById(R.id.closeBtn);

		HorizontalScrollView horizontalScrollViewGallary = new HorizontalScrollView(
				this);
		horizontalScrollViewGallary.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		horizontalScrollViewGallary.setHorizontalScrollBarEnabled(false);

		LinearLayout galLayout = new LinearLayout(this);
		galLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		galLayout.setOrientation(LinearLayout.HORIZONTAL);
		galLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		galLayout.setPadding(2, 2, 2, 2);

		galLinearLayouts = new LinearLayout[photoArrayList.size()];

		for (int i = 0; i < photoArrayList.size(); i++) {

			galLinearLayouts[i] = getGallaryLayout();

			galImageView = new ImageView[photoArrayList.size()];
			galImageView[i] = getGallaryImageView();

			galLinearLayouts[i].addView(galImageView[i]);

			imageLoaderGal.displayImage(
					getString(R.string.server_url_itemimg)
							+ photoArrayList.get(i).replace(" ", "%20"),
					galImageView[i], options);

			galLayout.addView(galLinearLayouts[i]);
		}

		horizontalScrollViewGallary.addView(galLayout);
		imgLayout.addView(horizontalScrollViewGallary);
		close_imgButton.setOnClickListener(this);

		return imgLinearLayout;
	}

	/**
	 * A square image about 96% of the screen width. Example: w = 480 gives 480 * 460 / 480 = 460
	 * px. Multiplying before dividing keeps integer division from losing the size.
	 */
	public ImageView getGallaryImageView() {
		int width = w * 460 / 480;
		int height = w * 460 / 480;

		ImageView galImageView = new ImageView(this);
		galImageView.setLayoutParams(new LayoutParams(width, height));
		galImageView.setScaleType(ScaleType.FIT_XY);

		return galImageView;
	}

	/**
	 * A square cell exactly as wide as the screen, e.g. 720 x 720 on a 720-px-wide screen, so it
	 * holds the slightly smaller image.
	 */
	public LinearLayout getGallaryLayout() {

		int width = w * 480 / 480;
		int height = w * 480 / 480;

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new LayoutParams(width, height));

		return linearLayout;
	}

	/**
	 * Adapter over itemArrayList that builds one row per item: a tappable thumbnail with a hint
	 * line, then the title and origin, category and price.
	 */
	class MyItemList extends ArrayAdapter<DataParserNew> {
		Context context;

		public MyItemList(Activity context, ArrayList<DataParserNew> list) {
			super(context, R.layout.basic_list, list);
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a fresh row instead of reusing convertView. The views added to
			// left_ll below therefore join only the layout's own children.
			View view = inflater.inflate(R.layout.basic_list, parent, false);

			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.listLinearlayout);

			LinearLayout leftLayout = (LinearLayout) view
					.findViewById(R.id.left_ll);
			ImageView imageView = new ImageView(MyListActivity.this);
			// Screens at least 800 px wide size the thumbnail from height alone, e.g. h = 1280
			// gives 176 x 160. Narrower ones take the width from w, e.g. 480 x 800 gives 110 x
			// 100.
			if (w >= 800) {
				imageView.setLayoutParams(new LayoutParams(h * 110 / 800, h
						* 100 / 800));
			} else {
				imageView
						.setLayoutParams(new LayoutParams(w * 110 / 480, h
								* 100 / 800));
			}
			imageView.setScaleType(ScaleType.FIT_XY);

			// Spaces in the photo name are sent as %20. The options show a spinner while loading
			// and a no-image picture for an empty or failed URL.
			imageLoaderGal.displayImage(
					getString(R.string.server_url_itemimg)
							+ itemArrayList.get(position).getPhoto()
									.replace(" ", "%20"), imageView, options);

			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// An item with no photo name only shows a toast. Otherwise flag_images, the
					// item id and the title are set before callDialog, because getData and handler
					// read them on that load.
					if (itemArrayList.get(position).getPhoto()
							.equalsIgnoreCase("")) {
						Toast.makeText(getApplicationContext(),
								R.string.noimagefound, Toast.LENGTH_SHORT)
								.show();
					} else {
						flag_images = true;
						selectedItemId = itemArrayList.get(position)
								.getItemId();
						itemNameString = itemArrayList.get(position)
								.getItemTitle();
						callDialog();
					}
				}
			});

			tepOnPhoto_tv = new TextView(MyListActivity.this);
			tepOnPhoto_tv.setText(R.string.taponimg);
			tepOnPhoto_tv.setTextColor(Color.parseColor("#848484"));
			tepOnPhoto_tv.setTextSize(10);
			tepOnPhoto_tv.setGravity(Gravity.CENTER_HORIZONTAL);

			leftLayout.addView(imageView);
			leftLayout.addView(tepOnPhoto_tv);

			// Null fields become empty strings, since concatenating null into the HTML below would
			// print "null".
			if (itemArrayList.get(position).getCategoryName() != null) {
				categoryName = itemArrayList.get(position).getCategoryName();
			} else {
				categoryName = "";
			}

			if (itemArrayList.get(position).getOriginName() != null) {
				originName = itemArrayList.get(position).getOriginName();
			} else {
				originName = "";
			}

			if (itemArrayList.get(position).getPriceRange() != null) {
				priceRange = itemArrayList.get(position).getPriceRange();
			} else {
				priceRange = "";
			}

			TextView nameTextView = (TextView) view
					.findViewById(R.id.listNameTextView);

			nameTextView.setText(itemArrayList.get(position).getItemTitle());

			TextView addTextView = (TextView) view
					.findViewById(R.id.listAddrsTextView);

			// Three label-value lines joined by <br>, with &nbsp; keeping a space after each
			// colon.
			addTextView
					.setText(Html
							.fromHtml("<font color = 'black'>"
									+ getString(R.string.origin_search)
									+ " :</font>"
									+ "<font color = 'black'> &nbsp; "
									+ originName
									+ "</font>"
									+ "<br>"
									+ "<font color = 'black'>"
									+ getString(R.string.category_search)
									+ " :</font>"
									+ "<font color = 'black'> &nbsp; "
									+ categoryName
									+ " </font>"
									+ "<br>"
									+ "<font color = 'black'>"
									+ getString(R.string.pricerange_list)
									+ " :</font>"
									+ "<font color = 'black'> &nbsp; "
									+ priceRange + "</font>"));
			return view;
		}
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * Clears flag_advance when this screen is destroyed, so the next opening starts in owner mode
	 * unless a caller sets it again.
	 */
	protected void onDestroy() {
		super.onDestroy();

		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("flag_advance", false);
		edit.commit();
	}
}
