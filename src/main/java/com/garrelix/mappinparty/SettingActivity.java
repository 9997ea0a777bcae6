/*
 * Shows the signed-in user's stored profile from the "My_Pref" preferences, marks each contact
 * field as public or private, and loads the profile photo through the shared ImageLoader. It also
 * offers a pop-up QuickAction menu for editing the profile, changing the password and logging out.
 * onCreate binds the views, fills them from preferences, builds the menu and finally calls
 * middleLayout, which fills the ad area. onClick routes taps on the options text and the upgrade
 * button. Logout empties "My_Pref" and "My_Pref_lang", keeps "My_Pref_remember" and sets
 * flag_logout there, then opens LoginActivity.
 */
package com.garrelix.mappinparty;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrelix.util.AsyncFacebookRunner;
import com.garrelix.util.AsyncFacebookRunner.RequestListener;
import com.garrelix.util.Facebook;
import com.garrelix.util.FacebookError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class SettingActivity extends Activity implements OnClickListener {

	/**
	 * Facebook client used only to build the AsyncFacebookRunner when the user logs out.
	 */
	private final Facebook facebook = new Facebook("__FB_APP_ID__");

	/**
	 * Action ids given to each ActionItem and compared in the menu listener to pick the action, so
	 * they only need to be distinct.
	 */
	private static final int ID_EDITPROFILE = 1, ID_LOGOUT = 2,
			ID_CHANGEPASS = 3;
	private TextView optionsTextView, titleTextView, addressTextView,
			phoneTextView, emailTextView, emailTypeTextView, phoneTypeTextView,
			skypeTypeTextView, lineTypeTextView, skypeTextView, lineTextView,
			langTextView;
	Button upgrtTextView;
	TextView homeTextView;
	private ImageView profileImageView;
	QuickAction quickAction;
	SharedPreferences preferences;
	SharedPreferences preferencesLang;

	private AsyncFacebookRunner mAsyncRunner;

	Display display;
	private AdView adView;

	SharedPreferences prefRemember;

	/**
	 * Shared by the profile photo and the banner image: a spinner while loading, noimage for an
	 * empty URI or a failure, memory and disk caching, and RGB_565 bitmaps, which use 2 bytes per
	 * pixel instead of the 4 that ARGB_8888 uses.
	 */
	DisplayImageOptions options;

	protected ImageLoader imageLoaderGal = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView below, because the framework rejects window feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		preferences = getSharedPreferences("My_Pref", MODE_PRIVATE);
		preferencesLang = getSharedPreferences("My_Pref_lang", MODE_PRIVATE);
		prefRemember = getSharedPreferences("My_Pref_remember", MODE_PRIVATE);

		// Kept for middleLayout, which reads the display's width and height.
		display = getWindowManager().getDefaultDisplay();

		setContentView(R.layout.setting);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.spinner_48_inner_holo)
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		titleTextView = (TextView) findViewById(R.id.title_tv);
		addressTextView = (TextView) findViewById(R.id.address_tv);
		emailTextView = (TextView) findViewById(R.id.email1_tv);
		emailTypeTextView = (TextView) findViewById(R.id.accesstype1_tv);
		skypeTextView = (TextView) findViewById(R.id.emailSkype_tv);
		skypeTypeTextView = (TextView) findViewById(R.id.accesstype2_tv);
		lineTextView = (TextView) findViewById(R.id.emailLine_tv);
		lineTypeTextView = (TextView) findViewById(R.id.accesstype3_tv);
		phoneTextView = (TextView) findViewById(R.id.phone_tv);
		phoneTypeTextView = (TextView) findViewById(R.id.accesstype4_tv);
		profileImageView = (ImageView) findViewById(R.id.image);
		optionsTextView = (TextView) findViewById(R.id.sort_tv);
		langTextView = (TextView) findViewById(R.id.email4_tv);
		homeTextView = (TextView) findViewById(R.id.homeBtn);
		upgrtTextView = (Button) findViewById(R.id.upgrtTextView);

		// Home reopens DashBoardActivity with CLEAR_TOP, so any activities above an existing
		// dashboard are removed, and finish drops this screen as well.
		homeTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						DashBoardActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		// A missing key gives an empty string, so the length checks further down see 0 for unset
		// values; language falls back to "English".
		titleTextView.setText(preferences.getString("name", ""));
		emailTextView.setText(preferences.getString("email", ""));
		skypeTextView.setText(preferences.getString("skypeId", ""));
		lineTextView.setText(preferences.getString("lineId", ""));
		phoneTextView.setText(preferences.getString("phone", ""));
		langTextView.setText(preferences.getString("lang", "English"));

		// A visibility value of "2", compared case-insensitively, shows public in blue. Any other
		// value, including a missing key, shows private in red. Line, Skype and phone follow the
		// same rule.
		if (preferences.getString("emailVisible", "").equalsIgnoreCase("2")) {
			emailTypeTextView.setText(getString(R.string.publc));
			emailTypeTextView.setTextColor(Color.parseColor("#0174DF"));

		} else {
			emailTypeTextView.setText(getString(R.string.privt));
			emailTypeTextView.setTextColor(Color.RED);
		}
		if (preferences.getString("lineVisible", "").equalsIgnoreCase("2")) {
			lineTypeTextView.setText(getString(R.string.publc));
			lineTypeTextView.setTextColor(Color.parseColor("#0174DF"));

		} else {
			lineTypeTextView.setText(getString(R.string.privt));
			lineTypeTextView.setTextColor(Color.RED);
		}
		if (preferences.getString("skypeVisible", "").equalsIgnoreCase("2")) {
			skypeTypeTextView.setText(getString(R.string.publc));
			skypeTypeTextView.setTextColor(Color.parseColor("#0174DF"));

		} else {
			skypeTypeTextView.setText(getString(R.string.privt));
			skypeTypeTextView.setTextColor(Color.RED);
		}
		if (preferences.getString("phoneVisible", "").equalsIgnoreCase("2")) {
			phoneTypeTextView.setText(getString(R.string.publc));
			phoneTypeTextView.setTextColor(Color.parseColor("#0174DF"));

		} else {
			phoneTypeTextView.setText(getString(R.string.privt));
			phoneTypeTextView.setTextColor(Color.RED);
		}

		// The public/private label is hidden when the matching value is empty; the email label is
		// not hidden by any check here.
		if (skypeTextView.getText().length() == 0) {
			skypeTypeTextView.setVisibility(View.GONE);
		}
		if (lineTextView.getText().length() == 0) {
			lineTypeTextView.setVisibility(View.GONE);
		}
		if (phoneTextView.getText().length() == 0) {
			phoneTypeTextView.setVisibility(View.GONE);
		}

		addressTextView.setText(preferences.getString("address", ""));

		try {
			
			// URL is the server_url_userimg string plus the stored photo name with spaces escaped,
			// so "my pic.jpg" becomes "my%20pic.jpg".
			imageLoaderGal.displayImage(
					this.getString(R.string.server_url_userimg) + (preferences.getString("photo", "")).replace(" ", "%20"),
					profileImageView, options);
		} catch (Exception e) {
			e.printStackTrace();
		}

		quickAction = new QuickAction(this, LinearLayout.VERTICAL);

		ActionItem editProfileItem = new ActionItem(ID_EDITPROFILE,
				getString(R.string.editprof));
		ActionItem logoutItem = new ActionItem(ID_LOGOUT,
				getString(R.string.logout));

		ActionItem changepassItem = new ActionItem(ID_CHANGEPASS,
				getString(R.string.changepass));

		quickAction.addActionItem(editProfileItem);
		// Change password is offered only when flag_FB is false. The menu order is edit, then
		// change password when it is present, then logout.
		if (!preferences.getBoolean("flag_FB", false)) {
			quickAction.addActionItem(changepassItem);
		}
		quickAction.addActionItem(logoutItem);
		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						if (actionId == ID_EDITPROFILE) {
							// flag_edit is written synchronously with commit before
							// ProfileActivity is started.
							SharedPreferences.Editor editor = preferences
									.edit();
							editor.putBoolean("flag_edit", true);
							editor.commit();
							Intent intent = new Intent(getApplicationContext(),
									ProfileActivity.class);

							startActivity(intent);

						} else if (actionId == ID_CHANGEPASS) {
							Intent intent = new Intent(getApplicationContext(),
									ChangePassActivity.class);

							startActivity(intent);
						} else if (actionId == ID_LOGOUT) {
							// The Facebook logout runs asynchronously and its callbacks only log.
							// The local cleanup below goes ahead without waiting for any of them.
							mAsyncRunner = new AsyncFacebookRunner(facebook);

							mAsyncRunner.logout(getBaseContext(),
									new RequestListener() {
										@Override
										public void onComplete(String response,
												Object state) {
											Log.i("System out",
													"Logout:onComplete:res:state "
															+ response + ":"
															+ state);
										}

										@Override
										public void onIOException(
												IOException e, Object state) {
											Log.i("System out",
													"Logout:state:" + state);
											e.printStackTrace();
										}

										@Override
										public void onFileNotFoundException(
												FileNotFoundException e,
												Object state) {
											Log.i("System out",
													"Logout:OnFileNotFoundExce:state:"
															+ state);
											e.printStackTrace();
										}

										@Override
										public void onMalformedURLException(
												MalformedURLException e,
												Object state) {
											Log.i("System out",
													"Logout:MalformedURLExce:state:"
															+ state);
											e.printStackTrace();
										}

										@Override
										public void onFacebookError(
												FacebookError e, Object state) {
											Log.i("System out",
													"Logout:onFacebookError:state"
															+ state);
											e.printStackTrace();
										}
									});

							// Clearing "My_Pref" removes every stored profile value, including
							// flag_FB and userType, and the language file is emptied too. Only the
							// remember file keeps its data and gains flag_logout = true.
							SharedPreferences.Editor editor = preferences
									.edit();
							editor.clear();
							editor.commit();
							
							SharedPreferences.Editor editor2 = preferencesLang
									.edit();
							editor2.clear();
							editor2.commit();

							SharedPreferences.Editor editor3 = prefRemember
									.edit();
							editor3.putBoolean("flag_logout", true);
							editor3.commit();

							Intent intent = new Intent(getApplicationContext(),
									LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// setResult(3) reports result code 3 to whatever activity started
							// settings for a result, and finish then closes this screen.
							startActivityForResult(intent, 3);
							setResult(3);

							finish();
						}
					}
				});

		// Upgrade is hidden for any userType other than "Free", where a missing key counts as
		// Free, and also for accounts flagged as Facebook logins.
		if (!preferences.getString("userType", "Free").equalsIgnoreCase("Free")) {

			upgrtTextView.setVisibility(View.GONE);
		}

		if (preferences.getBoolean("flag_FB", false)) {

			upgrtTextView.setVisibility(View.GONE);
		}

		// Both views share this activity's onClick, which tells them apart by view identity.
		optionsTextView.setOnClickListener(this);
		upgrtTextView.setOnClickListener(this);

		// Runs last because it needs display and preferences, which are set above.
		middleLayout();
	}

	/**
	 * Fills the ll_ads container. Free users get either an ad-library banner when adValue is "No"
	 * or a server banner image otherwise, and other users get the container hidden.
	 */
	private void middleLayout() {

		final LinearLayout ll_ads = (LinearLayout) findViewById(R.id.ll_ads);

		if (preferences.getString("userType", "Free").equalsIgnoreCase("Free")) {
			if (preferences.getString("adValue", "").equalsIgnoreCase("No")) {
				if (display.getWidth() > 600) {
					adView = new AdView(this);
					adView.setAdUnitId("__BANNER_AD_UNIT_ID__");
					adView.setAdSize(AdSize.BANNER);
				} else {
					adView = new AdView(this);
					adView.setAdUnitId("__BANNER_AD_UNIT_ID__");
					adView.setAdSize(AdSize.BANNER);
				}

				// The container becomes visible only after an ad loads and is hidden again on
				// failure, so no empty strip shows while nothing has loaded.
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
				// Starts hidden until the listener above reports a loaded ad.
				ll_ads.setVisibility(View.GONE);
				LinearLayout rootView = new LinearLayout(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				params.weight = 1;
				params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				rootView.setBackgroundColor(Color.GRAY);
				rootView.addView(adView, 0, params);
				ll_ads.addView(rootView);

				// Marks the emulator as a test device, so runs on an emulator receive test ads.
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
						.build();
				adView.loadAd(adRequest);

			} else {
				// Server banner path: an image view whose height scales with the screen height at
				// 90 per 800 pixels.
				ImageView adImageView = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						display.getHeight() * 90 / 800);
				params.weight = 1;
				params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

				adImageView.setLayoutParams(params);

				try {
					
					// URL is server_urlbanner plus the stored imageString; unlike the profile
					// photo, spaces here are not escaped.
					imageLoaderGal.displayImage(
							this.getString(R.string.server_urlbanner) + (preferences.getString("imageString", "")),
							adImageView, options);
				} catch (Exception e) {
					e.printStackTrace();
				}

				adImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Tapping the banner opens the stored bannerURL with ACTION_VIEW, and the
						// default is an empty string.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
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
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	/**
	 * The options text opens the action menu anchored at itself. Upgrade records from_setting
	 * before opening MainActivity.
	 */
	@Override
	public void onClick(View v) {
		// The two checks are separate ifs, so at most the branch that matches the tapped view
		// runs.
		if (v == optionsTextView) {

			quickAction.show(v);
		}
		if (v == upgrtTextView) {
			// from_setting is committed before MainActivity starts, and this activity stays on the
			// back stack.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("from_setting", true);
			editor.commit();

			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			startActivity(intent);
		}
	}
}
