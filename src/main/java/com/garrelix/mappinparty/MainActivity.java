/*
 * Runs the paid-plan purchase and, once it is paid, tells the server the user is Paid. A pending
 * sign-up (from_Regi) is first submitted from its saved URL, and its reply supplies the new userId
 * and verification code. The worker thread then signals the handler with 0 when there is no user
 * or 1 when done, and the handler updates My_Pref and moves on.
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
import android.widget.TextView;
import android.widget.Toast;

import com.garrelix.billing.Billing;

import org.json.JSONObject;

/**
 * The upgrade screen. Paying moves the user to the paid plan; when a sign-up waits for the
 * payment (from_Regi with its request in regi_URL), the sign-up is sent first and verification
 * follows.
 */
public class MainActivity extends Activity implements OnClickListener {

	private TextView backBtn;
	private Button buyBtn;
	SharedPreferences preferences;
	ProgressDialog progressDialog;
	/**
	 * Server message from the sign-up reply. It is set on the worker thread and shown by the
	 * handler when the sign-up gives no user.
	 */
	private String message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		preferences = getSharedPreferences("My_Pref", MODE_PRIVATE);
		backBtn = (TextView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		buyBtn = (Button) findViewById(R.id.buyBtn);
		buyBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == buyBtn) {
			Billing.purchase(this, "paid_plan", new Billing.PurchaseListener() {
				@Override
				public void onPurchaseFinished(boolean paid) {
					if (paid) {
						upgrade();
					} else {
						Toast.makeText(getApplicationContext(), R.string.notpaid, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	private void upgrade() {
		progressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
		progressDialog.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String userId = preferences.getString("userId", "");
				if (preferences.getBoolean("from_Regi", false)) {
					// Starts at "0", so any exception while sending or reading the sign-up leaves
					// it at "0" and reports failure.
					userId = "0";
					try {
						JSONObject jsonObject = new JSONObject(Connection.ConnectionResponse(preferences.getString("regi_URL", "")));
						// The sign-up reply uses the key userid, in lower case; a missing key also
						// gives "0".
						userId = jsonObject.optString("userid", "0");
						message = jsonObject.optString("message");
						Editor editor = preferences.edit();
						editor.putString("verificationCode_regi", jsonObject.optString("verificationCode"));
						editor.putString("userId", userId);
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// encodeIllegal keeps the %22 and %20 escapes and escapes [ { } ], so the server
				// receives json=%5B%7B%22userType%22:%22Paid%22%7D%5D. The update's reply is not
				// checked: only the sign-up can make the handler report failure.
				if (!userId.equals("0")) {
					Connection.ConnectionResponse(getString(R.string.server_url)
							+ "action=update&table=user&json=[{%22userType%22:%22Paid%22}]&where=%20userId=" + userId);
				}
				handler.sendEmptyMessage(userId.equals("0") ? 0 : 1);
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// On failure from_Regi and regi_URL stay set as they were.
			if (msg.what == 0) {
				Toast.makeText(getApplicationContext(), message.length() > 0 ? message : getString(R.string.failedrgstrd),
						Toast.LENGTH_SHORT).show();
				return;
			}
			Editor editor = preferences.edit();
			editor.putString("userType", "Paid");
			// Read before the commit, so it still tells whether this payment completed a sign-up.
			boolean fromRegi = preferences.getBoolean("from_Regi", false);
			editor.putBoolean("from_Regi", false);
			editor.putString("regi_URL", "");
			editor.commit();
			Toast.makeText(getApplicationContext(), R.string.upgraded, Toast.LENGTH_SHORT).show();
			if (fromRegi) {
				startActivity(new Intent(getApplicationContext(), VerifyActivity2.class));
			}
			finish();
		}
	};
}
