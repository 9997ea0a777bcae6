/*
 * Signs a user in and then opens DashBoardActivity. The phone log-in and the Facebook-id log-in
 * share request(), which fetches on a worker thread into the response field and signals the
 * handler with 1 or 2. On the main thread, the handler has storeUser copy the reply into My_Pref,
 * then records either the credentials or the Facebook flag. The fields are prefilled from
 * whichever of three preference files remembered a value, and FbLoginCommon reports back through
 * onFacebookLogin.
 */
package com.garrelix.mappinparty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelix.util.Facebook;
import com.garrelix.util.FbLoginCommon;
import com.garrelix.util.MyConstant;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The launcher: log-in by phone and password (remembered on request), or through Facebook, and
 * the links to sign-up and to the forgotten password.
 */
public class LoginActivity extends Activity implements OnClickListener {

	/** The keys of a log-in reply and the My_Pref keys they go to, as FbLoginCommon stores them. */
	private static final String[][] USER_KEYS = { { "userId", "userId" }, { "phone", "phone" },
			{ "photo", "photo" }, { "password", "pass" }, { "verificationCode", "verificationCode" },
			{ "email", "email" }, { "name", "name" }, { "skypeId", "skypeId" }, { "lineId", "lineId" },
			{ "address", "address" }, { "emailVisible", "emailVisible" }, { "skypeVisible", "skypeVisible" },
			{ "lineVisible", "lineVisible" }, { "accountType", "accountType" }, { "accountTypeId", "accountTypeId" },
			{ "emailPaypal", "emailPaypal" }, { "countryId", "countryId" }, { "stateId", "stateId" },
			{ "country", "country" }, { "state", "state" }, { "postalcode", "postalcode" },
			{ "accountTypeVisible", "accountTypeVisible" }, { "paypalVisible", "paypalVisible" },
			{ "addressVisible", "addressVisible" }, { "phoneVisible", "phoneVisible" }, { "itemlimit", "itemlimit" },
			{ "itemcount", "itemcount" }, { "publicitemcount", "publicitemcount" },
			{ "privateitemcount", "privateitemcount" }, { "userType", "userType" },
			{ "latitude", "user_latitude" }, { "longitude", "user_longitude" } };

	private EditText phoneEditText, passEditText;
	private CheckBox rememberCheckBox;
	private Button loginBtn, fbBtn;
	private TextView signupTextView, forgotTextView;
	/**
	 * My_Pref keeps the user and the Facebook session. After a phone log-in, My_Pref_lang and
	 * My_Pref_remember receive the credentials, and My_Pref_RP is only read here, as the last
	 * fallback of remembered().
	 */
	SharedPreferences preferences, preferencesLang, prefRemember, prefRP;
	ProgressDialog progressDialog;
	/**
	 * Set by request()'s worker thread just before it signals the handler, which reads it in
	 * storeUser().
	 */
	private String response;
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		new MyConstant(this);
		setContentView(R.layout.login);
		preferences = getSharedPreferences("My_Pref", MODE_PRIVATE);
		preferencesLang = getSharedPreferences("My_Pref_lang", MODE_PRIVATE);
		prefRemember = getSharedPreferences("My_Pref_remember", MODE_PRIVATE);
		prefRP = getSharedPreferences("My_Pref_RP", MODE_PRIVATE);

		phoneEditText = (EditText) findViewById(R.id.phoneEditText);
		passEditText = (EditText) findViewById(R.id.passEditText);
		rememberCheckBox = (CheckBox) findViewById(R.id.rememberCheckBox);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		fbBtn = (Button) findViewById(R.id.fbBtn);
		signupTextView = (TextView) findViewById(R.id.signupTextView);
		forgotTextView = (TextView) findViewById(R.id.forgotTextView);
		loginBtn.setOnClickListener(this);
		fbBtn.setOnClickListener(this);
		signupTextView.setOnClickListener(this);
		forgotTextView.setOnClickListener(this);

		// What VerifyActivity2, ChangePassActivity and FbLoginCommon remembered; the password
		// only while remember-me is on.
		phoneEditText.setText(remembered("phone"));
		if (preferencesLang.getBoolean("remember_pass", false)) {
			rememberCheckBox.setChecked(true);
			passEditText.setText(remembered("pass"));
		}
	}

	/**
	 * Returns the first non-empty value from My_Pref_lang, My_Pref_remember and My_Pref_RP, in
	 * that order, or an empty string. Example: a phone stored only in My_Pref_RP is shown unless
	 * one of the first two also holds a phone.
	 */
	private String remembered(String key) {
		for (SharedPreferences prefs : new SharedPreferences[] { preferencesLang, prefRemember, prefRP }) {
			String value = prefs.getString(key, "");
			if (value.length() > 0)
				return value;
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		if (v == loginBtn) {
			// The phone is checked first, so when both fields are empty only the phone message
			// shows.
			if (phoneEditText.getText().length() == 0) {
				Toast.makeText(getApplicationContext(), R.string.enterphone, Toast.LENGTH_SHORT).show();
			} else if (passEditText.getText().length() == 0) {
				Toast.makeText(getApplicationContext(), R.string.required_validation, Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Both values are URL-encoded here, and encodeIllegal leaves their %XX escapes
					// alone, so nothing is encoded twice.
					request("action=login&phone=" + URLEncoder.encode(phoneEditText.getText().toString(), "UTF-8")
							+ "&password=" + URLEncoder.encode(passEditText.getText().toString(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else if (v == fbBtn) {
			String access_token = preferences.getString("access_token", null);
			long expires = preferences.getLong("access_expires", 0);
			if (access_token != null) {
				facebook.setAccessToken(access_token);
			}
			if (expires != 0) {
				facebook.setAccessExpires(expires);
			}
			// FbLoginCommon does nothing while the saved session is valid.
			if (facebook.isSessionValid() && preferences.getString("fb_id", "").length() > 0) {
				fbLogin();
			} else {
				new FbLoginCommon(this);
			}
		} else if (v == signupTextView) {
			startActivity(new Intent(this, TermsActivity.class));
		} else if (v == forgotTextView) {
			startActivity(new Intent(this, ForgotPassActivity.class));
		}
	}

	private void fbLogin() {
		// request() tests for the leading action=FBLogin to choose message 2.
		request("action=FBLogin&facebookId=" + preferences.getString("fb_id", ""));
	}

	private void request(final String query) {
		// The dialog can be cancelled, but cancelling only hides it: the thread still runs, and
		// its reply is still handled and may open the dashboard.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
		progressDialog.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				response = Connection.ConnectionResponse(getString(R.string.server_url) + query);
				// 1 marks a phone log-in, after which the handler saves the credentials; 2 marks
				// an FBLogin, after which it sets flag_FB instead.
				handler.sendEmptyMessage(query.startsWith("action=FBLogin") ? 2 : 1);
			}
		}).start();
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views and show toasts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// On failure storeUser has already shown the reason, and the user stays on this
			// screen.
			if (!storeUser()) {
				return;
			}
			if (msg.what == 1) {
				// remember_pass, phone and pass in My_Pref_lang feed the next prefill. pass is
				// stored there only while remember-me is checked.
				Editor editorLang = preferencesLang.edit();
				editorLang.putBoolean("remember_pass", rememberCheckBox.isChecked());
				editorLang.putString("phone", phoneEditText.getText().toString());
				editorLang.putString("pass", rememberCheckBox.isChecked() ? passEditText.getText().toString() : "");
				editorLang.commit();
				// My_Pref_remember gets the phone and password whatever the checkbox says.
				Editor editorRmmbr = prefRemember.edit();
				editorRmmbr.putString("phone", phoneEditText.getText().toString());
				editorRmmbr.putString("pass", passEditText.getText().toString());
				editorRmmbr.commit();
			} else {
				preferences.edit().putBoolean("flag_FB", true).commit();
			}
			openDashBoard();
		}
	};

	/** Stores the user of a log-in reply in My_Pref; false, with the reason shown, when there is none. */
	private boolean storeUser() {
		// Fallback text, used when the reply has no message or cannot be read.
		String message = getString(R.string.loginfailed);
		try {
			JSONArray jsonArray = new JSONArray(response);
			// Only the last element of the array is taken as the user. An empty array asks for
			// index -1, which throws into the catch.
			JSONObject user = jsonArray.getJSONObject(jsonArray.length() - 1);
			message = user.optString("message", message);
			// A missing userId counts as "0", so a reply without one fails the same way as an
			// explicit rejection.
			if (user.optString("userId", "0").equals("0")) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				return false;
			}
			Editor editor = preferences.edit();
			for (String[] key : USER_KEYS) {
				// optString gives an empty string for a missing key, so every listed pref is
				// overwritten, including any stale value left by a previous user.
				editor.putString(key[1], user.optString(key[0]));
			}
			editor.commit();
			return true;
		} catch (Exception e) {
			// Any error while reading the reply ends here with the reply's message if one was
			// read, otherwise loginfailed.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	private void openDashBoard() {
		// finish() removes the login screen, so pressing back on the dashboard does not return
		// here.
		Toast.makeText(getApplicationContext(), R.string.succ_login, Toast.LENGTH_SHORT).show();
		startActivity(new Intent(this, DashBoardActivity.class));
		finish();
	}

	/**
	 * Called by FbLoginCommon once a Facebook log-in is done: it has stored the user, or, after
	 * registering a new one (fromFBActivity), the user is fetched by his Facebook id.
	 */
	public void onFacebookLogin(String msg) {
		// fromFBActivity is cleared before the log-in, so the next callback takes the other
		// branch.
		if (preferences.getBoolean("fromFBActivity", false)) {
			preferences.edit().putBoolean("fromFBActivity", false).commit();
			fbLogin();
		} else {
			preferences.edit().putBoolean("flag_FB", true).commit();
			openDashBoard();
		}
	}
}
