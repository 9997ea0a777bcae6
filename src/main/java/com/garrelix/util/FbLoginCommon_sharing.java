/*
 * Restores a saved Facebook session from the "My_Pref" preferences and, if that session is not
 * valid, starts authorization with a fixed permission list. After a successful authorization it
 * saves the new token and expiry. A worker thread then fetches the "me" profile into the id,
 * gender, birthday and picture URL fields and converts the birthday format. It then sends message
 * 1 to handler, which calls the contact activity's postOnWall. Everything starts from the
 * constructor. When the restored session is already valid, nothing further happens, so postOnWall
 * is reached only after a fresh authorization.
 */
package com.garrelix.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Window;

import com.garrelix.mappinparty.ContactActivity;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FbLoginCommon_sharing {

	private final Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	String postString = "";
	private SharedPreferences.Editor editor;
	private SharedPreferences myPref;
	private Display display;
	private String fb_id = "";
	private String fb_gender = "";
	private String fb_birthday = "";
	private String fb_profilepic = "";
	String addressCity = "";
	String addressCountry = "";
	private ProgressDialog progressDialog;

	public Location location;
	double prelet = 0.0;
	double prelog = 0.0;
	double let = 0.0;
	boolean flag_picTake = false;
	double log = 0.0;
	Bitmap bm;
	File outputFile;
	String nameOFimageName;
	Date date;
	LocationManager lm;
	String provider;
	private Dialog dialog;
	private final Activity activity;
	String responce;
	private AsyncFacebookRunner mAsyncRunner;
	String convertedDate;
	float scale;
	int orientation;
	/**
	 * Width/height offset pairs per orientation; connectToFB copies the one matching the current
	 * orientation into dimensions.
	 */
	static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 60 };
	static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };
	float[] dimensions;
	String imgRes;
	String formattedDate;
	private ContactActivity fbshareActivity;

	/**
	 * The same activity is held twice: as a plain Activity for the SDK and preference calls, and
	 * as ContactActivity for the final postOnWall call.
	 */
	public FbLoginCommon_sharing(ContactActivity contactActivity) {
		this.fbshareActivity = contactActivity;
		this.activity = contactActivity;

		connectToFB();
	}

	private void connectToFB() {
		myPref = activity.getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
		display = activity.getWindowManager().getDefaultDisplay();
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		scale = activity.getResources().getDisplayMetrics().density;
		orientation = activity.getResources().getConfiguration().orientation;
		dimensions = orientation == Configuration.ORIENTATION_LANDSCAPE ? DIMENSIONS_DIFF_LANDSCAPE
				: DIMENSIONS_DIFF_PORTRAIT;
		myPref = activity.getSharedPreferences("My_Pref", Context.MODE_PRIVATE);

		// A missing token reads as null and a missing expiry as 0, and each is applied only when
		// present. With empty preferences the client has no session and the authorize branch runs.
		String access_token = myPref.getString("access_token", null);
		long expires = myPref.getLong("access_expires", 0);

		if (access_token != null) {
			facebook.setAccessToken(access_token);
		}
		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}

		if (!(facebook.isSessionValid())) {
			Log.i("System out", "SESSION IS NOT VALID");
			facebook.authorize(activity, new String[] {
					"user_birthday",
					"email",
					"publish_checkins",
					"user_photos",
					"publish_actions",
					"read_stream",
					"publish_stream"},-1,new Facebook.DialogListener() {

				@Override
				public void onCancel() {
					Log.i("System out", "onCancel");
				}

				@Override
				public void onComplete(Bundle values) {
					// Saving token and expiry here lets the next construction restore the session
					// and skip the login dialog while it stays valid.
					editor = myPref.edit();
					editor.putString("access_token",
							facebook.getAccessToken());
					editor.putLong("access_expires",
							facebook.getAccessExpires());
					editor.commit();

					// facebook.request blocks on the network, so the profile fetch runs on its own
					// thread and reports back only through handler.
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {

							try {

								JSONObject jObjectFB = new JSONObject(
										facebook.request("me"));

								Log.i("System out",
										"res: jObjectFB :"
												+ jObjectFB.toString());

								// Any field the profile lacks keeps its previous value, which
								// starts as an empty string.
								editor = myPref.edit();

								if (jObjectFB.has("id"))
									fb_id = jObjectFB.getString("id");

								if (jObjectFB.has("gender"))
									fb_gender = jObjectFB.getString("gender");

								if (jObjectFB.has("birthday"))
									fb_birthday = jObjectFB
											.getString("birthday");

								if (jObjectFB.has("location")) {
									jObjectFB.getJSONObject("location");
								}

								// Built from fb_id alone; with no id in the profile, the user part
								// of the path is empty.
								fb_profilepic = "http://graph.facebook.com/"
										+ fb_id + "/picture?type=small";
								Log.d("System out", "Profile pic:   "
										+ fb_profilepic);

								try {
									DateFormat df1 = new SimpleDateFormat(
											"dd/MM/yyyy", Locale.ENGLISH);
									DateFormat df2 = new SimpleDateFormat(
											"yyyy/MM/dd", Locale.ENGLISH);

									// For example, "03/07/1990" parses with df1 and is written as
									// "1990/07/03". A birthday in another form, or an empty one,
									// throws ParseException, which is ignored, so convertedDate
									// keeps its earlier value.
									convertedDate = df2
											.format(df1.parse(fb_birthday));
								} catch (ParseException e) {

								}

								// Reached only when the request and JSON parsing succeed; any
								// caught exception skips it, and postOnWall is then not called.
								handler.sendEmptyMessage(1);

							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
					thread.start();
				}

				@Override
				public void onError(DialogError e) {
					Log.i("System out", "onError " + e.getMessage());
				}

				@Override
				public void onFacebookError(FacebookError error) {
					Log.i("System out", "onFB Error " + error);
				}
			});
		}
	}

	/**
	 * Created during construction without an explicit looper, so it is bound to the constructing
	 * thread and handleMessage runs there, not on the worker thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			switch (msg.what) {

			case 1: // profile data loaded
				if (fbshareActivity != null) {
					fbshareActivity.postOnWall(postString);
				}
				break;

			}
		}
	};

}
