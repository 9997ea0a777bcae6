/*
 * Lets a user ask the server to resend their password by phone or email. onClick validates the two
 * fields and, guided by the "smsOnForgotPass" preference, sets typeString and valueString before
 * calling performAction. performAction shows a progress dialog and sends the request on a worker
 * thread, storing the reply in response. handler then parses that reply on the main thread, shows
 * a toast for the outcome and closes the screen only when the server reports status "true".
 */
package com.garrelix.mappinparty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPassActivity extends Activity implements View.OnClickListener {
	ProgressDialog progressDialog;
	SharedPreferences preferences;
	private EditText phoneEditText;
	private EditText emailEditText;
	private Button submitButton;
	private TextView back_tv;
	private String typeString = "";
	private String valueString = "";
	/**
	 * Not reset between attempts. It starts empty, so a reply with no status object counts as a
	 * failure.
	 */
	private String status = "";
	private String response;
	Display display;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android requires window features to be
		// requested first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		display = getWindowManager().getDefaultDisplay();
		preferences = getSharedPreferences("My_Pref", MODE_PRIVATE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.forgotpass);

		back_tv = (TextView) findViewById(R.id.back_btn);
		back_tv.setOnClickListener(this);
		phoneEditText = (EditText) findViewById(R.id.phoneEditText);
		emailEditText = (EditText) findViewById(R.id.emailEditText);
		submitButton = (Button) findViewById(R.id.submitBtn);
		submitButton.setOnClickListener(this);
	}

	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9+._%\\-+]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}"
					+ "(\\.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+");

	private boolean checkEmail(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * The caller sets typeString and valueString first; the worker reads them when it runs.
	 */
	public void performAction() {
		progressDialog = ProgressDialog.show(ForgotPassActivity.this, null,
				getString(R.string.loading));
		progressDialog.setCancelable(true);
		final Thread passwordThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// user input must not break or extend the query string
				String encodedValue;
				try {
					encodedValue = URLEncoder.encode(valueString, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					encodedValue = valueString;
				}
				response = Connection
						.ConnectionResponse(getString(R.string.server_url)
								+ "action=forgotPass&table=language&where="
								+ typeString + "=" + encodedValue + "&type="
								+ typeString);
				handler.sendEmptyMessage(0);

			}
		});
		passwordThread.start();

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			try {

				// Expects an array of objects, and the last one carrying "status" decides the
				// result. A reply that fails to parse leaves status as it was.
				JSONArray jsonArray = new JSONArray(response);
				for (int k = 0; k < jsonArray.length(); k++) {
					JSONObject jsonObject = jsonArray.getJSONObject(k);
					if (jsonObject.has("status")) {
						status = jsonObject.optString("status");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (status.equalsIgnoreCase("true")) {

				if (typeString.equalsIgnoreCase("email"))
					Toast.makeText(getApplicationContext(),
							R.string.passsentemail, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getApplicationContext(),
							R.string.passsentphn, Toast.LENGTH_SHORT).show();

				finish();
			}
			else
				Toast.makeText(getApplicationContext(),
						R.string.recordnotinserted, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onClick(View v) {
		// There is no return after finish, so the submit check below still runs, but it cannot
		// match the back view.
		if (v == back_tv)
			finish();

		if (v == submitButton) {
			// Both fields empty is rejected before the preference is consulted.
			if (phoneEditText.getText().length() == 0
					&& emailEditText.getText().length() == 0)
				Toast.makeText(getApplicationContext(),
						R.string.enterphoneoremail, Toast.LENGTH_SHORT).show();
			else if (preferences.getString("smsOnForgotPass", "Yes")
					.equalsIgnoreCase("No")) {

				// With the default "Yes", phone requests go through. With "No", only email is
				// accepted, and a typed phone number brings up an alert whose OK button clears the
				// field.
				if (phoneEditText.getText().length() != 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.app_name));
					builder.setMessage(getString(R.string.smsoff_alert));
					builder.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									phoneEditText.setText("");
								}
							});

					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
				} else if (checkEmail(emailEditText.getText().toString())) {
					typeString = "email";
					valueString = "'" + emailEditText.getText().toString()
							+ "'";
					performAction();
				} else
					Toast.makeText(getApplicationContext(),
							R.string.email_invalid, Toast.LENGTH_SHORT).show();

			}

			else if (phoneEditText.getText().length() != 0) {
				// When both fields are filled, the phone number wins and the email field is
				// ignored.
				typeString = "phone";
				valueString = "'" + phoneEditText.getText().toString() + "'";
				performAction();
			} else if (checkEmail(emailEditText.getText().toString())) {
				typeString = "email";
				valueString = "'" + emailEditText.getText().toString() + "'";
				performAction();
			} else
				Toast.makeText(getApplicationContext(), R.string.email_invalid,
						Toast.LENGTH_SHORT).show();

		}
	}

}
