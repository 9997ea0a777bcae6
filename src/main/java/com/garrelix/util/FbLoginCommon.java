/*
 * Signs a user in through Facebook for a login or verification screen: it reads the device
 * location, restores or requests a Facebook session, fetches the user's profile and asks the app
 * server whether that account is already known. A known account has its server profile copied into
 * the "My_Pref" preferences, and the host screen is told through onFacebookLogin. An unknown
 * account is registered, after the profile picture is downloaded, re-encoded and uploaded as a
 * multipart post to learn its server file name. Network work runs on background threads that
 * report back through a Handler with codes 1 to 4. Fields such as the fb_* values,
 * letString/logString, responce, bm, outputFile and nameOFimageName are written by one step and
 * read by the next, so the order of steps matters.
 */
package com.garrelix.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.widget.Toast;

import com.garrelix.mappinparty.AddItemActivity;
import com.garrelix.mappinparty.Connection;
import com.garrelix.mappinparty.LoginActivity;
import com.garrelix.mappinparty.R;
import com.garrelix.mappinparty.VerifyActivity2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener so that myLocation can register this object for updates and receive
 * them in onLocationChanged.
 */
public class FbLoginCommon implements LocationListener {
	/**
	 * Facebook session client; its token and expiry are kept in My_Pref under access_token and
	 * access_expires so a later instance can restore them.
	 */
	private final Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	/**
	 * Profile values from the "me" request; they start as "" so a key missing from the profile
	 * leaves an empty string rather than null.
	 */
	private String fb_id = "", fb_email = "", fb_firstname = "",
			fb_username = "", fb_lastname = "", fb_gender = "",
			fb_birthday = "", fb_location = "", fb_profilepic = "";
	/**
	 * Server profile values filled by setData from the FBLogin response and then written to
	 * preferences; emailVisible and fbGender keep their defaults when the response or profile
	 * lacks those keys.
	 */
	private String email, password, name, phone, photo, userId, address,
			status, languageId, accountType, accountTypeId, emailVisible = "2",
			skypeId, skypeVisible, lineId, lineVisible, emailPaypal,
			verificationCode, countryId, stateId, country, state, postalcode,
			accountTypeVisible, paypalVisible, addressVisible, phoneVisible,
			itemlimit, itemcount, privateitemcount, publicitemcount, userType,
			fbGender = "M", latitude = "", longitude = "";
	private Dialog dialog, dialogLoc;
	private SharedPreferences myPref, preferencesRemember;
	private SharedPreferences.Editor editor, editor1;
	/**
	 * Result returned by setData; only the exception path sets it back to false, so once true it
	 * stays true across later calls.
	 */
	private boolean flag = false;
	/**
	 * Host screen, either the login or the verification activity; used for preferences, strings,
	 * dialogs and system services.
	 */
	private final Activity activity;
	private ProgressDialog progressDialog;
	/**
	 * Exactly one of these two is non-null, set by the constructor that was used; the Handler
	 * delivers results to whichever it is.
	 */
	private LoginActivity loginActivity;
	private VerifyActivity2 verifyActivity;
	/**
	 * Text passed to onFacebookLogin; only Handler case 2 assigns it, so case 1 passes whatever
	 * value it already holds.
	 */
	String postString;
	/**
	 * Outcome of the FBRegistration request, set by the worker in callDialog and read by Handler
	 * case 2.
	 */
	private boolean mflag_response = false;
	private String actionHomePage, actionFbFriend;
	private AsyncFacebookRunner mAsyncRunner;
	private Display display;
	private int width, height;
	/**
	 * "City, Country" text from ConvertPointToLocation, or "" when geocoding yields no city or no
	 * country.
	 */
	private String gpsLocation = "";
	String addressCity = "";
	String addressCountry = "";
	/**
	 * First non-zero fix seen by onLocationChanged; let and log hold the latest fix.
	 */
	double prelet = 0d, prelog = 0d;
	double let = 0d;
	/**
	 * Set by Handler case 3 so the next callDialog uploads the picture first; callDialog clears it
	 * as soon as it reads it, so the call that follows from case 4 sends the registration.
	 */
	boolean flag_picTake = false;
	double log = 0d;
	/**
	 * PNG copy of the downloaded profile picture; upload writes it, and executeMultipartPost reads
	 * its path for the extension and the upload file name.
	 */
	File outputFile;
	String convertedDate;
	/**
	 * Counter for the waiting loop in myLocation's worker thread.
	 */
	private int loader = 0;
	String formattedDate;
	/**
	 * Bitmap shared by upload, which decodes it from outputFile, and executeMultipartPost, which
	 * compresses it into the request body.
	 */
	Bitmap bm;
	LocationManager lm;
	String provider;
	public Location location;
	/**
	 * Display density, orientation and the dimension pair chosen from them; all are set in
	 * connectToFB.
	 */
	float scale;
	int orientation;

	float[] dimensions;

	/**
	 * Raw body of the last server call; setData parses it as a JSON array, and callDialog
	 * overwrites it with the registration reply.
	 */
	String responce;

	/**
	 * Starts the whole flow at once; the Handler field is created here and binds to the
	 * constructing thread's Looper, and dialogs are shown, so construction must happen on the UI
	 * thread.
	 */
	public FbLoginCommon(LoginActivity loginActivity) {
		this.loginActivity = loginActivity;
		activity = loginActivity;
		connectToFB();
	}

	public FbLoginCommon(VerifyActivity2 verifyActivity) {
		this.verifyActivity = verifyActivity;
		activity = verifyActivity;
		connectToFB();
	}

	/**
	 * Latitude and longitude as text for the registration JSON; they stay null until getGPS finds
	 * a fix or afterGettingLocation reads them from preferences.
	 */
	private String letString, logString;

	/**
	 * Runs location setup first (getGPS, then myLocation, which starts the waiting thread), then
	 * restores any saved token; authorization and the profile fetch happen only when the restored
	 * session is not valid, so an already valid session triggers nothing more here.
	 */
	private void connectToFB() {
		myPref = activity.getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
		preferencesRemember = activity.getSharedPreferences("My_Pref_RP",
				Context.MODE_PRIVATE);
		display = activity.getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		// Any exception from the location lookup is only logged, so dialog and session setup still
		// run.
		try {
			getGPS();
		} catch (Exception e) {
			e.printStackTrace();
		}
		myLocation();
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		scale = metrics.density;
		orientation = activity.getResources().getConfiguration().orientation;
		// Picks the landscape or portrait constant pair from the current orientation.
		dimensions = orientation == Configuration.ORIENTATION_LANDSCAPE ? DIMENSIONS_DIFF_LANDSCAPE
				: DIMENSIONS_DIFF_PORTRAIT;

		myPref = activity.getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
		String access_token = myPref.getString("access_token", null);
		long expires = myPref.getLong("access_expires", 0);
		// Only stored values are applied; the defaults null and 0 mean nothing was saved, and
		// isSessionValid then decides whether to log in.
		if (access_token != null) {
			facebook.setAccessToken(access_token);
		}
		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}

		if (!facebook.isSessionValid()) {
			facebook.authorize(activity, new String[] { "user_birthday",
					"email", "publish_checkins", "user_photos",
					"publish_actions", "read_stream", "publish_stream" }, -1,
					new Facebook.DialogListener() {
						@Override
						public void onComplete(Bundle values) {

							editor1 = myPref.edit();

							// The token is saved before the profile request so a later
							// construction can restore the session without a new login.
							editor = myPref.edit();
							editor.putString("access_token",
									facebook.getAccessToken());
							editor.putLong("access_expires",
									facebook.getAccessExpires());
							editor.commit();

							// The profile request and the server login are blocking network calls,
							// so they run on a new thread and reach the UI only through handler.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {

										// Each key is checked with has, so a field the profile
										// omits keeps its earlier value.
										JSONObject jObjectFB = new JSONObject(
												facebook.request("me"));
										editor = myPref.edit();
										if (jObjectFB.has("id")) {
											fb_id = jObjectFB.getString("id");
										}
										if (jObjectFB.has("name")) {
											fb_username = jObjectFB
													.getString("name");
										}

										if (jObjectFB.has("email")) {
											fb_email = jObjectFB
													.getString("email");
										}

										if (jObjectFB.has("first_name")) {
											fb_firstname = jObjectFB
													.getString("first_name");
										}

										if (jObjectFB.has("last_name")) {
											fb_lastname = jObjectFB
													.getString("last_name");
										}

										if (jObjectFB.has("gender")) {
											fb_gender = jObjectFB
													.getString("gender");
										}

										if (jObjectFB.has("birthday")) {
											fb_birthday = jObjectFB
													.getString("birthday");
										}

										if (jObjectFB.has("location")) {
											JSONObject locObj = jObjectFB
													.getJSONObject("location");
											if (locObj.has("name")) {
												fb_location = locObj
														.getString("name");
											}
										}

										// The picture address is built from the id alone; upload
										// downloads it when the user has to register.
										fb_profilepic = "http://graph.facebook.com/"
												+ fb_id + "/picture?type=small";

										// Converts day-first to year-first, e.g. "25/08/1990"
										// becomes "1990/08/25"; on a ParseException, including an
										// empty birthday, convertedDate keeps its earlier value
										// and that value is stored.
										try {
											DateFormat df1 = new SimpleDateFormat(
													"dd/MM/yyyy",
													Locale.ENGLISH);
											DateFormat df2 = new SimpleDateFormat(
													"yyyy/MM/dd", Locale.ENGLISH);
											Date date = df1.parse(fb_birthday);
											convertedDate = df2.format(date);
										} catch (ParseException e) {
											Log.d("System out", "Exc: "
													+ e.getMessage());
										}

										// Only "female" in any case gives "F"; any other value, or
										// a missing gender, gives "M".
										if (fb_gender
												.equalsIgnoreCase("female")) {
											fbGender = "F";
										} else {
											fbGender = "M";
										}

										editor.putString("fb_profilepic",
												fb_profilepic);
										editor.putString("fb_username",
												fb_username);
										editor.putString("fb_email", fb_email);
										editor.putString("fb_id", fb_id);
										// The fb_firstname key receives the full name, e.g. "Ann"
										// and "Lee" give "Ann Lee", while the fb_firstname field
										// itself keeps the first name only.
										editor.putString("fb_firstname",
												fb_firstname + " " + fb_lastname);
										editor.putString("fb_lastname", "");
										editor.putString("fb_gender", fbGender);
										editor.putString("fb_birthday",
												convertedDate);
										editor.putString("fb_location",
												fb_location);
										editor.commit();

										// Today's date as yyyy/MM/dd; here it is only logged.
										Calendar calendar = Calendar
												.getInstance();
										SimpleDateFormat df = new SimpleDateFormat(
												"yyyy/MM/dd");
										formattedDate = df.format(calendar
												.getTime());
										Log.d("System out", "Current date: "
												+ formattedDate);

										// The login request is keyed by the Facebook id only;
										// setData decides from its reply whether the account
										// exists.
										String url = activity
												.getString(R.string.server_url)
												+ "action=FBLogin&facebookId="
												+ fb_id;
										responce = Connection
												.ConnectionResponse(url);
										boolean login_success = setData();
										// if login information are successfully
										if (login_success) {

											Log.i("System out",
													"login response ok");
											Log.i("System out", fb_id + ","
													+ fb_firstname + ","
													+ fb_lastname + ","
													+ fb_username + ","
													+ fb_gender + ","
													+ fb_email + ","
													+ fb_birthday + ","
													+ fb_location);

											// On success the server's password and phone are also
											// kept in the separate My_Pref_RP preferences.
											SharedPreferences.Editor rememberEditor = preferencesRemember
													.edit();
											rememberEditor.putString("pass", password);
											rememberEditor.putString("phone", phone);
											rememberEditor.commit();

											// Code 1 hands the result to the host screen; code 3
											// starts registration.
											handler.sendEmptyMessage(1);
										}

										else// if something went wrong with
											// login
										{
											handler.sendEmptyMessage(3);
										}

									} catch (MalformedURLException e) {
										// If any of these is thrown no message is sent, so the
										// host screen gets no callback.
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}).start();
						}

						@Override
						public void onFacebookError(FacebookError error) {
							// Login errors and cancellation are only logged; the host screen gets
							// no callback for them.
							Log.i("System out", "onFB Error " + error);
						}

						@Override
						public void onCancel() {
							Log.i("System out", "onCancel");

						}

						@Override
						public void onError(DialogError e) {
							Log.i("System out", "onError " + e.getMessage());

						}
					});
		}
	}

	/**
	 * Runs on the thread that constructed this object. Code 1 means a known user logged in, 3
	 * means an unknown user must register with a picture, 4 means the picture upload finished, and
	 * 2 means registration finished. The chain for a new user is 3, callDialog with upload, 4,
	 * callDialog with registration, then 2. Any showing progress dialog is dismissed first because
	 * each callDialog shows a new one.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				if (loginActivity != null)
					loginActivity.onFacebookLogin(postString);
				else if (verifyActivity != null)
					verifyActivity.onFacebookLogin(postString);
				break;

			case 2:
				// mflag_response carries the registration outcome from callDialog's worker thread.
				if (mflag_response) {
					SharedPreferences.Editor editor = myPref.edit();
					editor.putBoolean("fromFBActivity", true);
					editor.putBoolean("flag_FB", true);
					editor.commit();

					// First name, a space, then the location text, e.g. "Ann" and "Lyon, France"
					// give "Ann Lyon, France".
					postString = fb_firstname + " " + gpsLocation;
					if (loginActivity != null)
						loginActivity.onFacebookLogin(postString);
					else if (verifyActivity != null)
						verifyActivity.onFacebookLogin(postString);

					Toast.makeText(activity,
							activity.getString(R.string.succ_rgstrd),
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(activity,
							activity.getString(R.string.failedrgstrd),
							Toast.LENGTH_SHORT).show();
				}

				break;

			case 3:
				flag_picTake = true;
				callDialog();

				break;

			case 4:

				callDialog();

				break;
			}
		}
	};

	String nameOFimageName;

	/**
	 * Offsets copied into dimensions by connectToFB according to orientation.
	 */
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 60 };
	static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };

	/**
	 * Parses responce as a JSON array and copies each present key into its field; with several
	 * objects the last one holding a key wins. A userId of "0" shows the failure toast and leaves
	 * flag unchanged, which leads to registration. Any other userId writes the profile to My_Pref
	 * and returns true. A reply that is not a JSON array, or one with no userId, which leaves
	 * userId null, throws and returns false.
	 */
	public boolean setData() {
		try {
			JSONArray jsonAr = new JSONArray(responce);
			for (int i = 0; i < jsonAr.length(); i++) {
				JSONObject jsonObject = jsonAr.getJSONObject(i);
				if (jsonObject.has("userId")) {
					userId = jsonObject.optString("userId");
				}
				if (jsonObject.has("email")) {
					email = jsonObject.optString("email");
				}
				if (jsonObject.has("password")) {
					password = jsonObject.optString("password");
				}
				if (jsonObject.has("name")) {
					name = jsonObject.optString("name");
				}
				if (jsonObject.has("phone")) {
					phone = jsonObject.optString("phone");
				}
				if (jsonObject.has("photo")) {
					photo = jsonObject.optString("photo");
				}
				if (jsonObject.has("address")) {
					address = jsonObject.optString("address");
				}
				if (jsonObject.has("status")) {
					status = jsonObject.optString("status");
				}
				if (jsonObject.has("languageId")) {
					languageId = jsonObject.optString("languageId");
				}
				if (jsonObject.has("accountType")) {
					accountType = jsonObject.optString("accountType");
				}
				if (jsonObject.has("accountTypeId")) {
					accountTypeId = jsonObject.optString("accountTypeId");
				}
				if (jsonObject.has("emailVisible")) {
					emailVisible = jsonObject.optString("emailVisible");
				}
				if (jsonObject.has("skypeId")) {
					skypeId = jsonObject.optString("skypeId");
				}
				if (jsonObject.has("skypeVisible")) {
					skypeVisible = jsonObject.optString("skypeVisible");
				}
				if (jsonObject.has("lineId")) {
					lineId = jsonObject.optString("lineId");
				}
				if (jsonObject.has("lineVisible")) {
					lineVisible = jsonObject.optString("lineVisible");
				}
				if (jsonObject.has("emailPaypal")) {
					emailPaypal = jsonObject.optString("emailPaypal");
				}
				if (jsonObject.has("verificationCode")) {
					verificationCode = jsonObject.optString("verificationCode");
				}
				if (jsonObject.has("countryId")) {
					countryId = jsonObject.optString("countryId");
				}
				if (jsonObject.has("stateId")) {
					stateId = jsonObject.optString("stateId");
				}
				if (jsonObject.has("country")) {
					country = jsonObject.optString("country");
				}
				if (jsonObject.has("state")) {
					state = jsonObject.optString("state");
				}
				if (jsonObject.has("postalcode")) {
					postalcode = jsonObject.optString("postalcode");
				}
				if (jsonObject.has("accountTypeVisible")) {
					accountTypeVisible = jsonObject
							.optString("accountTypeVisible");
				}
				if (jsonObject.has("paypalVisible")) {
					paypalVisible = jsonObject.optString("paypalVisible");
				}
				if (jsonObject.has("phoneVisible")) {
					phoneVisible = jsonObject.optString("phoneVisible");
				}
				if (jsonObject.has("addressVisible")) {
					addressVisible = jsonObject.optString("addressVisible");
				}
				if (jsonObject.has("itemlimit")) {
					itemlimit = jsonObject.optString("itemlimit");
				}
				if (jsonObject.has("itemcount")) {
					itemcount = jsonObject.optString("itemcount");
				}
				if (jsonObject.has("privateitemcount")) {
					privateitemcount = jsonObject.optString("privateitemcount");
				}
				if (jsonObject.has("publicitemcount")) {
					publicitemcount = jsonObject.optString("publicitemcount");
				}
				if (jsonObject.has("userType")) {
					userType = jsonObject.optString("userType");
				}

				if (jsonObject.has("latitude")) {
					latitude = jsonObject.optString("latitude");
				}
				if (jsonObject.has("longitude")) {
					longitude = jsonObject.optString("longitude");
				}

			}

			if (userId.equalsIgnoreCase("0")) {
				Toast.makeText(activity, R.string.loginfailed,
						Toast.LENGTH_SHORT).show();
			} else {
				SharedPreferences.Editor editor = myPref.edit();
				editor.putString("phone", phone);
				editor.putString("photo", photo);
				editor.putString("pass", password);
				editor.putString("verificationCode", verificationCode);
				editor.putString("email", email);
				editor.putString("name", name);
				editor.putString("userId", userId);
				editor.putString("skypeId", skypeId);
				editor.putString("lineId", lineId);
				// The stored address comes from the Facebook profile location, not from the
				// server's address field.
				editor.putString("address", fb_location);
				editor.putString("emailVisible", emailVisible);
				editor.putString("skypeVisible", skypeVisible);
				editor.putString("lineVisible", lineVisible);
				editor.putString("accountType", accountType);
				editor.putString("accountTypeId", accountTypeId);
				editor.putString("emailPaypal", emailPaypal);
				editor.putString("countryId", countryId);
				editor.putString("stateId", stateId);
				editor.putString("country", country);
				editor.putString("state", state);
				editor.putString("postalcode", postalcode);
				editor.putString("accountTypeVisible", accountTypeVisible);
				editor.putString("paypalVisible", paypalVisible);
				editor.putString("addressVisible", addressVisible);
				editor.putString("phoneVisible", phoneVisible);
				editor.putString("itemlimit", itemlimit);
				editor.putString("itemcount", itemcount);
				editor.putString("publicitemcount", publicitemcount);
				editor.putString("privateitemcount", privateitemcount);
				editor.putString("userType", userType);
				editor.putString("user_latitude", latitude);
				editor.putString("user_longitude", longitude);
				editor.commit();
				flag = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * Counts calendar days by truncating both dates to midnight and stepping the start forward one
	 * day until it is no longer before the end; e.g. Mar 1 23:00 to Mar 3 01:00 gives 2. An end on
	 * or before the start gives 0, and the loop runs once per day counted.
	 */
	public static long daysBetween(Date startDate, Date endDate) {
		Calendar sDate = getDatePart(startDate);
		Calendar eDate = getDatePart(endDate);
		long daysBetween = 0;
		while (sDate.before(eDate)) {
			sDate.add(Calendar.DAY_OF_MONTH, 1);
			daysBetween++;
		}

		return daysBetween;
	}

	/**
	 * Returns a new Calendar for the same day at local midnight in the default time zone.
	 */
	public static Calendar getDatePart(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * Shows a cancelable progress dialog, then does the network work on a new thread. With
	 * flag_picTake set it uploads the picture; the profile step always sets fb_profilepic to a
	 * non-empty address, so the branch that registers with the fixed photo name "abc.png" runs
	 * only when that step has not yet run.
	 */
	public void callDialog() {
		progressDialog = ProgressDialog.show(activity, null,
				activity.getString(R.string.loading));
		progressDialog.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {

				if (flag_picTake) {
					flag_picTake = false;
					if (fb_profilepic.length() != 0) {
						upload();
					} else {

						// Builds the body by hand as
						// [{"userFacebookId":..,"userFacebookAccessToken":..,"name":..,"longitude":..,"latitude":..,"email":..,"photo":..}];
						// only name and email go through jsonText, and a null coordinate is
						// written as the text "null". Any non-null reply counts as success here,
						// unlike the other branch.
						String url = activity.getString(R.string.server_url)
								+ "action=FBRegistration&json=[{" + "\""
								+ "userFacebookId"
								+ "\":"
								+ "\""
								+ fb_id
								+ "\",\""
								+ "userFacebookAccessToken"
								+ "\"" + ":\""
								+ myPref.getString("access_token", null)
								+ "\",\"" + "name"
								+ "\":" + "\"" + AddItemActivity.jsonText(fb_username) + "\","
								+ "\"longitude\":" + "\"" + logString + "\","
								+ "\"latitude" + "\":" + "\"" + letString
								+ "\"," + "\"" + "email" + "\":\"" + AddItemActivity.jsonText(fb_email)
								+ "\"," + "\"" + "photo" + "\":\"" + "abc.png"
								+ "\"" + "}]";

						responce = Connection.ConnectionResponse(url);

						// if post process is complete sucess full
						if (responce != null) {
							mflag_response = true;
						} else {
							mflag_response = false;
						}
						handler.sendEmptyMessage(2);
					}

				} else {
					// The photo value is the server file name from executeMultipartPost; if the
					// upload returned no fileName it is null and is sent as "null". Success
					// requires a reply starting with "true".
					String url = activity.getString(R.string.server_url)
							+ "action=FBRegistration&json=[{" + "\""
							+ "userFacebookId" + "\":" + "\"" + fb_id + "\","
							+ "\"" + "userFacebookAccessToken" + "\""
							+ ":\""
							+ myPref.getString("access_token", null) + "\",\""
							+ "name" + "\":" + "\"" + AddItemActivity.jsonText(fb_username) + "\","
							+ "\"longitude\":" + "\"" + logString + "\","
							+ "\"latitude" + "\":" + "\"" + letString + "\","
							+ "\"" + "email" + "\":\"" + AddItemActivity.jsonText(fb_email) + "\","
							+ "\"" + "photo" + "\":\"" + nameOFimageName + "\""
							+ "}]";

					responce = Connection.ConnectionResponse(url);

					// if post process is complete sucess full
					if (responce != null && responce.startsWith("true")) {
						mflag_response = true;
					} else {
						mflag_response = false;

					}
					handler.sendEmptyMessage(2);
				}

			}
		}).start();
	}

	/**
	 * Downloads the picture at full size, saves it as a PNG under image_folder, decodes that file
	 * again at half size into bm, falling back to a quarter size if decoding throws, writes a JPEG
	 * copy at quality 10, then posts bm with executeMultipartPost. Each stage catches its own
	 * exceptions.
	 */
	public void upload() {
		try {
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inSampleSize = 1;
			// This local bm shadows the field; the field is set later from the saved file.
			Bitmap bm = LoadImage(fb_profilepic, bmOptions);

			File imageFolder = new File(Environment
					.getExternalStorageDirectory().toString() + "/image_folder");
			// The mkdirs result is not checked; an existing folder is fine.
			imageFolder.mkdirs();
			outputFile = new File(imageFolder, fb_id + ".png");
			OutputStream outStream = new FileOutputStream(outputFile);
			bm.compress(CompressFormat.PNG, 100, outStream);

			outStream.flush();
			outStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {

			try {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inSampleSize = 2;

				bm = BitmapFactory.decodeFile(outputFile.getAbsolutePath(), o);
			} catch (Exception e) {
				Options option = new BitmapFactory.Options();
				option.inSampleSize = 4;
				bm = BitmapFactory.decodeFile(outputFile.getAbsolutePath(),
						option);
			}

			File storageRoot = new File(Environment
					.getExternalStorageDirectory().toString());

			File f = new File(storageRoot, "img.jpeg");
			try {
				OutputStream outStream = new FileOutputStream(f);
				if (bm.compress(Bitmap.CompressFormat.JPEG, 10, outStream)) {
					Log.d("System out", "Compress Succesfully");
				} else
					Log.d("System out", "Compress UnSuccesfully");

				outStream.flush();
				outStream.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			executeMultipartPost();

		} catch (Exception e) {
			Log.e(e.getClass().getName(), e.getMessage());
		}

	}

	public void executeMultipartPost() throws Exception {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			// outputFile is always named after the id with ".png", so parts[1] is "png" and the
			// PNG branch runs unless an earlier dot in the path changes parts[1]; PNG ignores the
			// quality argument.
			String[] parts = outputFile.getAbsolutePath().split("\\.");
			if (parts[1].equals("jpg") || parts[1].equals("jpeg")) {
				bm.compress(CompressFormat.JPEG, 75, bos);
			} else {
				bm.compress(CompressFormat.PNG, 75, bos);
			}
			byte[] data = bos.toByteArray();
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost("https://upload.example/json.php?");
			String[] split = outputFile.getAbsolutePath().split("/");
			// The upload file name is the last path segment, e.g. "12345.png".
			String title = split[split.length - 1];
			ByteArrayBody bab = new ByteArrayBody(data, title);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("action", new StringBody("image"));
			reqEntity.addPart("imageField", bab);
			reqEntity.addPart("imagePath", new StringBody("user"));
			postRequest.setEntity(reqEntity);
			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			StringBuilder s = new StringBuilder();
			String sResponse;
			// Lines are joined without separators, which keeps a JSON reply intact.
			while ((sResponse = reader.readLine()) != null) {
				s.append(sResponse);
			}
			String responseString = s.toString();
			// The reply is read as a JSON object whose fileName becomes the photo value in the
			// registration request.
			try {
				JSONObject jsonObject = new JSONObject(responseString);
				if (jsonObject.has("fileName")) {
					nameOFimageName = jsonObject.optString("fileName");
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
		} catch (Exception e) {
			Log.w("Ex", e);
			Log.e(e.getClass().getName(), e.getMessage());
		}

		// Sent whether or not the upload worked, so registration always follows the upload
		// attempt.
		handler.sendEmptyMessage(4);
	}

	/**
	 * Returns null on failure; the NullPointerException catch covers OpenHttpConnection returning
	 * no stream for a non-OK response.
	 */
	private Bitmap LoadImage(String URL, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = OpenHttpConnection(URL);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns the response stream only for HTTP 200; any other status, or an exception while
	 * connecting, gives null. A malformed address throws before the try block.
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

	/**
	 * Scans enabled providers from last to first and uses the first last-known fix. The fix is
	 * stored as text in updt_latitude/updt_longitude, geocoded into updt_address, and copied to
	 * letString/logString. With no fix it returns {0, 0} and changes nothing.
	 */
	private double[] getGPS() {
		LocationManager lm = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);

		Location l = null;

		for (int i = providers.size() - 1; i >= 0; i--) {
			l = lm.getLastKnownLocation(providers.get(i));
			if (l != null)
				break;
		}

		double[] gps = new double[2];
		if (l != null) {
			gps[0] = l.getLatitude();
			gps[1] = l.getLongitude();
			SharedPreferences.Editor editor = myPref.edit();
			editor.putString("updt_latitude", "" + gps[0]);
			editor.putString("updt_longitude", "" + gps[1]);
			editor.commit();
			gpsLocation = ConvertPointToLocation(
					Double.parseDouble(myPref.getString("updt_latitude", ""
							+ gps[0])),
					Double.parseDouble(myPref.getString("updt_longitude", ""
							+ gps[1])));
			editor = myPref.edit();
			editor.putString("updt_address", "" + gpsLocation);
			editor.commit();
			letString = "" + gps[0];
			logString = "" + gps[1];
		}

		return gps;
	}

	/**
	 * Without a network connection it only shows a toast. Otherwise it registers for coarse
	 * updates with zero minimum time and distance, shows a loading dialog, and lets a worker
	 * thread count up to a fixed limit before removing the updates, closing the dialog and calling
	 * afterGettingLocation.
	 */
	public void myLocation() {
		try {
			if (IsNetworkConnection.checkNetworkConnection(activity)) {
				try {
					getGPS();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				lm = (LocationManager) activity
						.getSystemService(Context.LOCATION_SERVICE);
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				provider = lm.getBestProvider(criteria, true);
				lm.getLastKnownLocation(provider);
				lm.requestLocationUpdates(provider, 0, 0, this);

				dialogLoc = ProgressDialog.show(activity, null,
						activity.getString(R.string.loading));
				dialogLoc.setCancelable(true);

				Runnable waitForLocation = new Runnable() {
					public void run() {
						// busy-wait to give the location updates time to arrive
						while (loader < 5200000) {
							loader++;
						}
						lm.removeUpdates(FbLoginCommon.this);
						dialogLoc.dismiss();
						try {
							afterGettingLocation();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				Thread t = new Thread(waitForLocation);
				t.start();

			} else {
				Toast.makeText(activity, "No Network Connection",
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefers the let/log values written by onLocationChanged, falling back to getGPS's values;
	 * when both are missing the empty string makes parseDouble throw, and the caller's catch logs
	 * it.
	 */
	public void afterGettingLocation() {
		letString = myPref
				.getString("let", myPref.getString("updt_latitude", ""));
		logString = myPref
				.getString("log", myPref.getString("updt_longitude", ""));
		gpsLocation = ConvertPointToLocation(Double.parseDouble(letString),
				Double.parseDouble(logString));
		SharedPreferences.Editor editor = myPref.edit();
		editor.putString("updt_address", "" + gpsLocation);
		editor.commit();
	}

	/**
	 * Reverse-geocodes one result; the address lines it gathers are replaced, since only "City,
	 * Country" is returned when both parts are non-empty, e.g. "Lyon" and "France" give "Lyon,
	 * France", and "" otherwise. City and country are also stored, and letString/logString are
	 * copied to the updt_ keys when set.
	 */
	public String ConvertPointToLocation(double lat_geo, double log_geo) {
		String address = "";
		addressCity = "";
		addressCountry = "";
		Geocoder geoCoder = new Geocoder(activity, Locale.getDefault());
		try {
			List<Address> addresses = geoCoder.getFromLocation(lat_geo,
					log_geo, 1);
			if (addresses.size() > 0) {
				for (int index = 0; index <= addresses.get(0)
						.getMaxAddressLineIndex(); index++) {
					address += addresses.get(0).getAddressLine(index) + " ";
					addressCity = addresses.get(0).getSubAdminArea();
					addressCountry = addresses.get(0).getCountryName();
				}
				SharedPreferences.Editor editor = myPref.edit();
				editor.putString("updt_city", addressCity);
				editor.putString("updt_country", addressCountry);
				if (letString != null) {
					editor.putString("updt_latitude", "" + letString);
					editor.putString("updt_longitude", "" + logString);
				}
				editor.commit();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (addressCity != null && addressCountry != null) {
			if (!addressCity.equalsIgnoreCase("")
					&& !addressCountry.equalsIgnoreCase("")) {
				address = addressCity + ", " + addressCountry;
			} else {
				address = "";
			}
		} else {
			address = "";
		}
		return address;
	}

	/**
	 * A latitude of 0 is treated as no fix and falls back to getGPS. The first non-zero fix is
	 * kept in prelet/prelog; a later fix with a different latitude stores that first fix, not the
	 * new one, as let/log, e.g. 48.1 then 48.2 stores "48.1".
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			this.location = location;

			let = location.getLatitude();
			log = location.getLongitude();

			if (let == 0) {

				getGPS();
			} else {
				if (prelet != 0 & prelet != let) {

					SharedPreferences.Editor editor = myPref.edit();
					editor.putString("let", "" + prelet);
					editor.putString("log", "" + prelog);
					editor.commit();

				} else {
					prelet = let;
					prelog = log;
				}
			}
		}
	}

	/**
	 * These provider callbacks are required by LocationListener and do nothing here.
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
