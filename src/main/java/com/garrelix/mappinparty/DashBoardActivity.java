/*
 * Builds the main dashboard: six tiles that open the app's other screens, plus an ad strip for
 * free users. For a free user, onCreate starts a background fetch of the ad setting. The handler
 * then either shows an AdMob banner or runs a second fetch for a server banner image. After the ad
 * strip is built, it fetches the user's favourites list once and caches it. Worker threads only
 * store results in fields and signal the handler, and the UI work runs in handleMessage. Most
 * server replies are cached in the "My_Pref" preferences, so later launches skip the network.
 */
package com.garrelix.mappinparty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrelix.mappinparty.parser.DataParserNew;
import com.garrelix.util.MyConstant;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardActivity extends Activity implements OnClickListener {

	/**
	 * Dashboard tiles and their icons. They are bound only in middleLayout, so for free users they
	 * have no click listeners until the ad fetch has finished.
	 */
	private RelativeLayout addItem_Layout, search_Layout, myitems_Layout,
			contact_Layout, setting_Layout, myListLayout;
	private ImageView addItem_iv, search_iv, myitems_iv, contact_iv, setting_iv,
			myListiv;

	private SharedPreferences preferences;
	private AdView adView;
	private LinearLayout ll_ads;
	Display display;
	/**
	 * Filled on worker threads and read later by handleMessage and middleLayout. response holds
	 * the banner JSON and response_fav holds the favourites reply.
	 */
	private String imageString, bannerURL, response, response_adMobString,
			responseReq, response_fav;
	ProgressDialog progressDialog;
	/**
	 * Stays "" until the settings reply is parsed. "No" (any case) chooses AdMob, and any other
	 * value, including "", chooses the server banner.
	 */
	private String adValue = "";
	/**
	 * True during the first fetch, which reads the ad setting. Once the banner path is chosen it
	 * is set to false, so the next getData fetches the banner instead.
	 */
	private boolean flag_adMob = true;
	private final ArrayList<DataParserNew> itemArrayList = new ArrayList<DataParserNew>();

	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread.
	 * What 1 means an ad fetch is done and the screen can be built or the next fetch started. What
	 * 2 means the favourites reply is ready to be saved.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each fetch shows its own dialog, and each message closes it, because every worker
			// thread ends by sending exactly one message.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			switch (msg.what) {
			case 1:

				// First pass. A "No" value builds the AdMob layout right away, while any other
				// value clears the flag and starts the banner fetch, which comes back here through
				// the else branch.
				if (flag_adMob) {
					if (adValue.equalsIgnoreCase("No")) {
						middleLayout();

						// Favourites are fetched only when no cached reply exists. With a cached
						// one they are read from preferences and no dialog is shown.
						if (preferences.getString("response_fav", "")
								.equalsIgnoreCase("")) {
							callDialogFav();
						} else {
							response_fav = preferences.getString(
									"response_fav", "");
						}

					} else {
						flag_adMob = false;

						callDialog();

					}
				} else {

					middleLayout();

					if (preferences.getString("response_fav", "")
							.equalsIgnoreCase("")) {
						callDialogFav();
					} else {
						response_fav = preferences.getString("response_fav", "");
					}
				}
				break;

			// Saves the favourites reply and sets flag_favgot. Because response_fav is now
			// non-empty, later passes through case 1 skip the fetch.
			case 2:
				Editor editor = preferences.edit();
				editor.putBoolean("flag_favgot", true);
				editor.putString("response_fav", response_fav);
				editor.commit();
				break;

			}

		}
	};

	/**
	 * Paid users build the layout at once with the ad strip hidden, and they never reach the
	 * favourites fetch. Free users wait for the ad-setting fetch first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		preferences = getSharedPreferences("My_Pref", MODE_PRIVATE);
		display = getWindowManager().getDefaultDisplay();
		new MyConstant(this);

		setContentView(R.layout.dashboard);

		if (preferences.getString("userType", "Free").equalsIgnoreCase("Free")) {

			callDialog();
		} else {
			middleLayout();
		}
		

	}

	/**
	 * The progress dialog can be cancelled, but cancelling does not stop the worker thread, which
	 * still sends its message later.
	 */
	public void callDialog() {
		progressDialog = ProgressDialog.show(DashBoardActivity.this, null,
				getString(R.string.loading));
		progressDialog.setCancelable(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				getData();
			}
		}).start();
	}

	/**
	 * Runs on a worker thread. It reads the ad setting or the banner, caching the raw reply in
	 * preferences, and always ends with message 1 to the handler.
	 */
	public void getData() {

		if (flag_adMob) {

			// Only an empty cache triggers a request, and whatever the connection returns is
			// stored. A cached reply is reused on every later launch.
			if (preferences.getString("response_adMobString", "")
					.equalsIgnoreCase("")) {
				response_adMobString = Connection
						.ConnectionResponse(getString(R.string.server_url)
								+ "action=select&table=settings&where=and%20fieldname='serverad'&vars=value");

				Editor editorMem = preferences.edit();
				editorMem.putString("response_adMobString",
						response_adMobString);
				editorMem.commit();

			} else {
				response_adMobString = preferences.getString(
						"response_adMobString", "");
			}

			// Expects a JSON array whose first object carries "value". If "value" is missing,
			// adValue stays as it was, "" at first, which leads to the banner path.
			try {
				JSONArray jsonArray = new JSONArray(response_adMobString);
				JSONObject jsonObject = jsonArray.getJSONObject(0);

				if (jsonObject.has("value")) {

					adValue = jsonObject.optString("value");

					Editor editor = preferences.edit();
					editor.putString("adValue", adValue);
					editor.commit();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// An unparseable or empty reply falls back to AdMob.
				adValue = "No";
			}

			handler.sendEmptyMessage(1);
		} else {

			// Banner path, reached only after flag_adMob has been cleared. The reply is cached
			// under "response_bnr" and parsed later in middleLayout.
			if (preferences.getString("response_bnr", "").equalsIgnoreCase("")) {
				response = Connection
						.ConnectionResponse(getString(R.string.server_url)
								+ "action=select&table=banner&where=%20and%20status='Active'");
				Editor editor = preferences.edit();
				editor.putString("response_bnr", response);
				editor.commit();
			} else {
				response = preferences.getString("response_bnr", "");
			}
			handler.sendEmptyMessage(1);
		}

	}

	public void callDialogFav() {
		progressDialog = ProgressDialog.show(DashBoardActivity.this, null,
				getString(R.string.loading));
		progressDialog.setCancelable(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				getDataFav();
			}
		}).start();
	}

	/**
	 * Runs on a worker thread. The userId from preferences is appended to the request, "" if none
	 * is stored, and the raw reply goes back through message 2.
	 */
	public void getDataFav() {

		response_fav = Connection.ConnectionResponse(getString(R.string.server_url)
				+ "action=favouriteItemList&userId="
				+ preferences.getString("userId", ""));
		handler.sendEmptyMessage(2);
	}

	/**
	 * Must run on the main thread after the relevant fetch has finished. adValue and response
	 * decide what goes into ll_ads, and the tiles are bound afterwards.
	 */
	private void middleLayout() {
		ll_ads = (LinearLayout) findViewById(R.id.ll_ads);

		if (preferences.getString("userType", "Free").equalsIgnoreCase("Free")) {

			if (adValue.equalsIgnoreCase("No")) {
				// Both width branches give the same unit id and BANNER size.
				if (display.getWidth() > 600) {
					adView = new AdView(this);
					adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					adView.setAdSize(AdSize.BANNER);

				} else {
					adView = new AdView(this);
					adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					adView.setAdSize(AdSize.BANNER);

				}
				// Listeners to handle the ad events
				adView.setAdListener(new AdListener() {

					public void onAdFailedToLoad(int errorCode) {
						// don't show ads layout.
						ll_ads.setVisibility(View.GONE);
					}

					public void onAdLoaded() {
						// show ads layout.
						ll_ads.setVisibility(View.VISIBLE);
					}
				});
				// Hidden until the listener above reports a loaded ad, so a failed load leaves no
				// empty strip.
				ll_ads.setVisibility(View.GONE);

				// create layout param object for ad view.
				LinearLayout rootView = new LinearLayout(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				params.weight = 1.0f;
				params.gravity = Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL;
				rootView.setBackgroundColor(Color.GRAY);
				rootView.addView(adView, 0, params);
				ll_ads.addView(rootView);
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
				adView.loadAd(adRequest);

			} else {

				// Reads "image" and "bannerURL" from the first object of the cached banner array.
				// If parsing fails, the fields keep their earlier values, which are null on a
				// first run.
				try {
					JSONArray jsonArray = new JSONArray(response);
					JSONObject jsonObject = jsonArray.getJSONObject(0);

					if (jsonObject.has("image")) {

						imageString = jsonObject.optString("image");
					}

					if (jsonObject.has("bannerURL")) {

						bannerURL = jsonObject.optString("bannerURL");
					}

					// The stored values are later reused by code that reads "imageString" and
					// "bannerURL" from preferences.
					Editor editor = preferences.edit();
					editor.putString("imageString", imageString);
					editor.putString("bannerURL", bannerURL);
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				final ImageView adImageView = new ImageView(this);

				// The height is scaled from a 90-per-800 ratio of the screen height. For example,
				// a 1280-pixel-tall display gives 1280 * 90 / 800 = 144 pixels.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, display
								.getHeight() * 90 / 800);
				params.weight = 1.0f;
				params.gravity = Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL;
				adImageView.setLayoutParams(params);
				// The image is downloaded off the main thread, and post puts setBackgroundDrawable
				// back on the UI thread. A failed download passes null and leaves the view with no
				// background.
				new Thread(new Runnable() {

					@Override
					public void run() {
						final Drawable banner = LoadImageFromWebOperations(getString(R.string.server_urlbanner)
								+ imageString);
						adImageView.post(new Runnable() {

							@Override
							public void run() {
								adImageView.setBackgroundDrawable(banner);
							}
						});
					}
				}).start();
				// Opens bannerURL with ACTION_VIEW, so the handling app is whatever the system
				// picks for that URI.
				adImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(bannerURL));
						startActivity(browserIntent);
					}
				});
				ll_ads.addView(adImageView);

			}

		} else {
			ll_ads.setVisibility(View.GONE);
		}

		// These bindings happen on every call, so onClick and onActivityResult only see non-null
		// icons after the first call.
		addItem_Layout = (RelativeLayout) findViewById(R.id.addItem_Layout);
		addItem_Layout.setOnClickListener(this);

		search_Layout = (RelativeLayout) findViewById(R.id.search_Layout);
		search_Layout.setOnClickListener(this);

		myitems_Layout = (RelativeLayout) findViewById(R.id.myitems_Layout);
		myitems_Layout.setOnClickListener(this);

		contact_Layout = (RelativeLayout) findViewById(R.id.contact_Layout);
		contact_Layout.setOnClickListener(this);

		setting_Layout = (RelativeLayout) findViewById(R.id.setting_Layout);
		setting_Layout.setOnClickListener(this);

		myListLayout = (RelativeLayout) findViewById(R.id.mylist_Layout);
		myListLayout.setOnClickListener(this);

		addItem_iv = (ImageView) findViewById(R.id.addItem_iv);
		search_iv = (ImageView) findViewById(R.id.search_iv);
		myitems_iv = (ImageView) findViewById(R.id.myitems_iv);
		contact_iv = (ImageView) findViewById(R.id.contact_iv);
		setting_iv = (ImageView) findViewById(R.id.setting_iv);
		myListiv = (ImageView) findViewById(R.id.my_list_iv);

	}


	/**
	 * Every screen is opened with request code 2, and its icon is switched to the selected image
	 * first. onActivityResult switches all icons back.
	 */
	public void onClick(View v) {

		if (v == addItem_Layout) {

			addItem_iv.setImageResource(R.drawable.add_icon_selected_dashboard);

			// Only free users with accountTypeId "2" are checked against a limit. Other free
			// account types, and non-free users, go straight to AddItemActivity.
			if (preferences.getString("userType", "Free").equalsIgnoreCase(
					"Free")) {

				// free will check the limit of adding item. if he has no
				// account type then he have default 1 and he might have
				// limitation to add items
				if (preferences.getString("accountTypeId", "1")
						.equalsIgnoreCase("2")) {

					// The count and limit are compared as strings, so only exact equality shows
					// the prompt. With the defaults, "0" against "30", it does not.
					if (preferences.getString("itemcount", "0")
							.equalsIgnoreCase(
									preferences.getString("itemlimit", "30"))) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								DashBoardActivity.this);

						builder.setTitle(R.string.app_name);

						builder.setMessage(R.string.upgrd_msg);

						// Yes sets "from_setting" and opens MainActivity without finishing this
						// screen. No only closes the dialog.
						builder.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										Editor editor = preferences.edit();
										editor.putBoolean("from_setting", true);
										editor.commit();

										Intent intent = new Intent(
												getApplicationContext(),
												MainActivity.class);
										startActivity(intent);

									}
								});

						builder.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();

					} else {
						Intent intent = new Intent(DashBoardActivity.this,
								AddItemActivity.class);

						startActivityForResult(intent, 2);
					}

				} else {

					Intent intent = new Intent(DashBoardActivity.this,
							AddItemActivity.class);
					startActivityForResult(intent, 2);
				}

			} else {

				Intent intent = new Intent(DashBoardActivity.this,
						AddItemActivity.class);
				startActivityForResult(intent, 2);
			}
		}

		// checkTermsA decides whether to ask first. The other tiles follow the same pattern with
		// their own string resource as the key.
		if (v == search_Layout) {

			if (checkTermsA()) {
				search_iv.setImageResource(R.drawable.search_icon_selected_dashboard);
				Intent intent = new Intent(DashBoardActivity.this,
						SearchActivityNew.class);
				startActivityForResult(intent, 2);
			} else {
				showDialogTerms(R.string.search);
			}
		}

		if (v == myitems_Layout) {
			if (checkTermsA()) {

				myitems_iv
						.setImageResource(R.drawable.item_icon_selected_dashboard);
				Intent intent = new Intent(DashBoardActivity.this,
						MyItemsActivity.class);
				startActivityForResult(intent, 2);
			} else {
				showDialogTerms(R.string.myitems);
			}
		}

		if (v == contact_Layout) {

			if (checkTermsA()) {
				contact_iv
						.setImageResource(R.drawable.contact_icon_selected_dashboard);
				Intent intent = new Intent(DashBoardActivity.this,
						ContactActivity.class);
				startActivityForResult(intent, 2);
			} else {
				showDialogTerms(R.string.contact);
			}
		}

		if (v == setting_Layout) {

			if (checkTermsA()) {

				setting_iv
						.setImageResource(R.drawable.setting_icon_selected_dashboard);

				Intent intent = new Intent(DashBoardActivity.this,
						SettingActivity.class);
				startActivityForResult(intent, 2);
			} else {
				showDialogTerms(R.string.setting);
			}
		}

		if (v == myListLayout) {

			if (checkTermsA()) {

				myListiv.setImageResource(R.drawable.my_list_icon_selected_dashboard);
				Intent intent = new Intent(DashBoardActivity.this,
						FavListActivity.class);
				startActivityForResult(intent, 2);

			} else {
				showDialogTerms(R.string.mylist);
			}
		}

	}

	/**
	 * intentReq is a string resource id used only as a key. It picks which screen the No button
	 * opens.
	 */
	public void showDialogTerms(final int intentReq) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.app_name);

		builder.setMessage(R.string.terms_msg);

		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Editor editor = preferences.edit();
						editor.putBoolean("from_setting", true);
						editor.commit();

						Intent intent = new Intent(getApplicationContext(),
								MainActivity.class);
						startActivity(intent);

					}
				});

		// Declining the prompt still opens the requested screen. An unmatched key opens nothing.
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						switch (intentReq) {

						case R.string.contact:
							contact_iv
									.setImageResource(R.drawable.contact_icon_selected_dashboard);
							Intent intent = new Intent(
									DashBoardActivity.this,
									ContactActivity.class);
							startActivityForResult(intent, 2);
							break;
						case R.string.search:
							search_iv
									.setImageResource(R.drawable.search_icon_selected_dashboard);
							Intent intentSearch = new Intent(
									DashBoardActivity.this,
									SearchActivityNew.class);
							startActivityForResult(intentSearch, 2);
							break;
						case R.string.mylist:
							myListiv.setImageResource(R.drawable.my_list_icon_selected_dashboard);
							Intent intentmyList = new Intent(
									DashBoardActivity.this,
									FavListActivity.class);
							startActivityForResult(intentmyList, 2);
							break;
						case R.string.myitems:
							myitems_iv
									.setImageResource(R.drawable.item_icon_selected_dashboard);
							Log.i("System out", "aaaa");
							Intent intent3 = new Intent(DashBoardActivity.this,
									MyItemsActivity.class);
							startActivityForResult(intent3, 2);
							break;
						case R.string.setting:
							setting_iv
									.setImageResource(R.drawable.setting_icon_selected_dashboard);
							Intent intent4 = new Intent(
									DashBoardActivity.this,
									SettingActivity.class);
							startActivityForResult(intent4, 2);
							break;

						default:

							break;

						}
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * The limits are read as strings and parsed with Integer.parseInt, so a non-numeric stored
	 * count throws NumberFormatException. Example: a free user with accountTypeId "1",
	 * privateitemcount "2" and publicitemcount "1" gets false. The same user with privateitemcount
	 * "0", or with publicitemcount "3", gets true.
	 */
	public boolean checkTermsA() {
		boolean flag;
		// a free basic user with private items but fewer than 3 public items
		// has to accept the terms first
		if (preferences.getString("userType", "Free").equalsIgnoreCase("Free")
				&& preferences.getString("accountTypeId", "1")
						.equalsIgnoreCase("1")
				&& !((preferences.getString("privateitemcount", "0")
						.equalsIgnoreCase("0")) & (preferences.getString(
						"publicitemcount", "0").equalsIgnoreCase("0")))

				&& Integer.parseInt(preferences.getString("publicitemcount",
						"0")) < 3
				&& ((Integer.parseInt(preferences.getString(
						"privateitemcount", "0")) >= 1) & (Integer
						.parseInt(preferences.getString(
								"publicitemcount", "0")) < 3)))

			flag = false;
		else
			flag = true;

		return flag;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Blocking download, so it must be called off the main thread, as middleLayout does. It
	 * returns null when the URL is malformed or any I/O step fails.
	 */
	public Drawable LoadImageFromWebOperations(String url) {

		Drawable drawable = null;
		try {
			// Spaces are encoded because the image name is appended to a base URL unchanged. Other
			// unsafe characters are left as they are.
			URL imageURL = new URL(url.replaceAll(" ", "%20"));
			HttpURLConnection connection = (HttpURLConnection) imageURL
					.openConnection();
			// Only the connect step is limited to 5000 ms. Reading the stream has no timeout set
			// here.
			connection.setConnectTimeout(5000);
			InputStream input = connection.getInputStream();
			drawable = Drawable.createFromStream(input, "src name");
			input.close();
			connection.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return drawable;
	}

	/**
	 * The null check covers a result arriving before middleLayout has bound the icons, which for
	 * free users happens only after the ad fetch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (addItem_iv != null) {

			addItem_iv.setImageResource(R.drawable.add_icon_dashboard);
			search_iv.setImageResource(R.drawable.search_icon_dashboard);
			myitems_iv.setImageResource(R.drawable.item_icon_dashboard);
			myListiv.setImageResource(R.drawable.my_list_icon_dashboard);
			contact_iv.setImageResource(R.drawable.contact_icon_dashboard);

			setting_iv.setImageResource(R.drawable.setting_icon_dashboard);

		}

		// A request code of 7 or a result code of 3 is passed up to this activity's caller, and
		// the dashboard finishes.
		if (requestCode == 7) {

			setResult(7);
			finish();

		}

		if (resultCode == 3) {

			setResult(3);
			finish();

		}

	}
}
