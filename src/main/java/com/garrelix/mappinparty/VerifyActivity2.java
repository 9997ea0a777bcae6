/*
 * Lets the user confirm the phone number stored under "phoneVerify" in three ways: by entering a
 * code, by asking the server to resend it, or by checking for a Facebook session. Verify and
 * resend both go through callDialog, which runs sendVerification on a worker thread behind a
 * progress dialog and reports back to handler with what 1 or 2. On a "true" reply, the stored
 * phone and password are copied into two other preference files and LoginActivity opens. The
 * Facebook path uses onFacebookLogin and handler2, which either sends the verification again or
 * routes to the dashboard.
 */
package com.garrelix.mappinparty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelix.util.Facebook;
import com.garrelix.util.FbLoginCommon;

import org.json.JSONObject;

public class VerifyActivity2 extends Activity implements View.OnClickListener {
	private Button verify_btn;
	private Button back_btn;
	private EditText verificationCodeEditText;
	private TextView resendTextView;
	/**
	 * Written on the worker thread in sendVerification and read on the main thread by setData
	 * after message 1 arrives.
	 */
	private String response;
	/**
	 * Starts empty and keeps the last parsed value, so a reply that lacks "message" or fails to
	 * parse is judged by the previous value, or by "" on the first call.
	 */
	private String message = "";
	private String validString;
	Display display;
	SharedPreferences preferences;
	SharedPreferences preferencesLang;
	SharedPreferences prefRemember;
	ProgressDialog progressDialog;
	/**
	 * Read and cleared by sendVerification, so it must be set before callDialog, and only the next
	 * request is a resend.
	 */
	private boolean flag_resend = false;
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	private ImageView fbImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		display = getWindowManager().getDefaultDisplay();
		setContentView(R.layout.verify2);
		// This file holds the pending phone and password, the Facebook token and expiry, and the
		// account counts read by checkTermsA; the two files below only receive the saved login.
		preferences = getSharedPreferences("My_Pref", MODE_PRIVATE);
		preferencesLang = getSharedPreferences("My_Pref_lang", MODE_PRIVATE);
		prefRemember = getSharedPreferences("My_Pref_remember", MODE_PRIVATE);
		verificationCodeEditText = (EditText) findViewById(R.id.veriCodeEditText);
		verify_btn = (Button) findViewById(R.id.verify_btn);
		verify_btn.setOnClickListener(this);
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		resendTextView = (TextView) findViewById(R.id.resendTextView);
		resendTextView.setOnClickListener(this);
		fbImageView = (ImageView) findViewById(R.id.fbImageView);
		fbImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// These are separate if checks rather than else-ifs, but a view matches at most one of
		// them.
		if (v == verify_btn) {
			if (checkValidation()) {
				callDialog();
			} else {
				Toast.makeText(getApplicationContext(), validString, Toast.LENGTH_SHORT).show();
			}
		}
		if (v == back_btn) {
			finish();
		}
		if (v == resendTextView) {
			flag_resend = true;
			callDialog();
		}
		if (v == fbImageView) {
			String access_token = preferences.getString("access_token", null);
			// An expiry of 0 means none is stored, so the Facebook object's own expiry is left as
			// it is.
			long expires = preferences.getLong("access_expires", 0);
			if (access_token != null) {
				facebook.setAccessToken(access_token);
			}
			if (expires != 0) {
				facebook.setAccessExpires(expires);
			}
			// A valid session sends the verify request without checkValidation, so the code field
			// may be empty.
			if (facebook.isSessionValid()) {
				callDialog();
			} else {
				new FbLoginCommon(this);
			}
		}
	}

	public boolean checkValidation() {
		boolean valid = true;
		// Only the length is checked, so a code made only of spaces passes.
		if (verificationCodeEditText.getText().length() == 0) {
			valid = false;
			validString = getString(R.string.entervrfycode);
		}
		return valid;
	}

	public void callDialog() {
		progressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
		// Cancelling only hides the dialog; the worker thread still runs and the handler still
		// fires.
		progressDialog.setCancelable(true);
		new Thread(new Runnable() {
			public void run() {
				sendVerification();
			}
		}).start();
	}

	public void sendVerification() {
		if (flag_resend) {
			flag_resend = false;
			// The reply is stored, but message 2 shows a fixed dialog and never reads it.
			response = Connection.ConnectionResponse(getString(R.string.server_url) + "action=verificationResend&phone=" + preferences.getString("phoneVerify", ""));
			handler.sendEmptyMessage(2);
		} else {
			// The code is read from the field at send time, not at click time.
			response = Connection.ConnectionResponse(getString(R.string.server_url) + "action=verifyaccount&phone=" + preferences.getString("phoneVerify", "") + "&verificationcode="
					+ verificationCodeEditText.getText().toString());
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Built as a field while the activity is created on the main thread, so handleMessage runs
	 * there and can touch views; each case first dismisses the progress dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				setData();
				break;
			case 2:
				AlertDialog.Builder builder = new AlertDialog.Builder(VerifyActivity2.this);
				builder.setTitle(getString(R.string.app_name));
				builder.setMessage(getString(R.string.report_msg));
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			default:
				break;
			}
		}
	};

	public void setData() {
		try {
			// A null or non-JSON response throws here; the catch leaves message unchanged.
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("message")) {
				message = jsonObject.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// For example, {"message":"true"} succeeds, while {"message":"Invalid code"} shows that
		// text in a toast.
		if (message.equalsIgnoreCase("true")) {
			Toast.makeText(getApplicationContext(), R.string.youraccverifd, Toast.LENGTH_SHORT).show();
			// Sets remember_pass to true, then writes the same phone and password pair into both
			// preference files.
			Editor editor = preferencesLang.edit();
			editor.putBoolean("remember_pass", true);
			editor.putString("phone", preferences.getString("phoneVerify", ""));
			editor.putString("pass", preferences.getString("passVerify", ""));
			editor.commit();
			Editor editorRmmbr = prefRemember.edit();
			editorRmmbr.putString("phone", preferences.getString("phoneVerify", ""));
			editorRmmbr.putString("pass", preferences.getString("passVerify", ""));
			editorRmmbr.commit();
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
	}

	public void onFacebookLogin(String msg) {
		progressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
		progressDialog.setCancelable(true);
		new Thread(new Runnable() {
			public void run() {
				// Does the same token restore as onClick, but on a worker thread; handler2 gets 1
				// for a valid session and 2 otherwise.
				String access_token = preferences.getString("access_token", null);
				long expires = preferences.getLong("access_expires", 0);
				if (access_token != null) {
					facebook.setAccessToken(access_token);
				}
				if (expires != 0) {
					facebook.setAccessExpires(expires);
				}
				if (facebook.isSessionValid()) {
					handler2.sendEmptyMessage(1);
				} else {
					handler2.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1: {
				// The fromFBActivity flag is used once: it is cleared before the resend so that
				// the next valid session takes the dashboard path instead.
				if (preferences.getBoolean("fromFBActivity", false)) {
					Editor editor = preferences.edit();
					editor.putBoolean("fromFBActivity", false);
					editor.commit();
					progressDialog = ProgressDialog.show(VerifyActivity2.this, null, getString(R.string.loading));
					progressDialog.setCancelable(true);
					new Thread(new Runnable() {
						public void run() {
							sendVerification();
						}
					}).start();
				} else {
					// When checkTermsA is true the user goes straight to the dashboard; otherwise
					// the terms dialog decides.
					if (checkTermsA()) {
						Toast.makeText(getApplicationContext(), R.string.succ_login, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(VerifyActivity2.this, DashBoardActivity.class);
						startActivity(intent);
						finish();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(VerifyActivity2.this);
						builder.setTitle(R.string.app_name);
						builder.setMessage(R.string.terms_msg);
						// Yes opens MainActivity with from_setting set but leaves this activity
						// open; No finishes it and opens the dashboard.
						builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Editor editor = preferences.edit();
								editor.putBoolean("from_setting", true);
								editor.commit();
								Intent intent = new Intent(getApplicationContext(), MainActivity.class);
								startActivity(intent);
							}
						});
						builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Toast.makeText(getApplicationContext(), R.string.succ_login, Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(VerifyActivity2.this, DashBoardActivity.class);
								startActivity(intent);
								finish();
							}
						});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
				}
			}
				break;
			case 2: {
				// When there is no valid session, the Facebook login flow starts again.
				new FbLoginCommon(VerifyActivity2.this);
			}
				break;
			}
		}
	};

	// False only for a free account with private items and fewer than 3 public items.
	public boolean checkTermsA() {
		boolean isAdded = true;
		// Missing keys default to "Free" and "1", so an account with no stored type is treated as
		// a free one.
		if (preferences.getString("userType", "Free").equalsIgnoreCase("Free") && preferences.getString("accountTypeId", "1").equalsIgnoreCase("1")) {
			// The counts are stored as strings and parsed as ints, and non-numeric text throws
			// NumberFormatException. For example, private "2" with public "1" gives false, private
			// "0" with public "0" fails the first test and gives true, and private "0" with public
			// "2" fails the private count test and gives true.
			if ((!preferences.getString("privateitemcount", "0").equalsIgnoreCase("0") || !preferences.getString("publicitemcount", "0").equalsIgnoreCase("0"))
					&& (Integer.parseInt(preferences.getString("publicitemcount", "0")) < 3 && (Integer.parseInt(preferences.getString("privateitemcount", "0")) >= 1
							& Integer.parseInt(preferences.getString("publicitemcount", "0")) < 3))) {
				isAdded = false;
			}
		}
		return isAdded;
	}
}
