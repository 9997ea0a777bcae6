/*
 * Shows terms text fetched from a server in a WebView and allows going on to registration only
 * after the agreement box is ticked. performAction shows a progress dialog and fetches the text on
 * a background thread into response. That thread then posts an empty message to handler, which
 * runs on the main thread, dismisses the dialog and calls setData to render the page. The checkbox
 * listener keeps flag_isChecked in step with the box and swaps its drawable, and the proceed text
 * reads that flag.
 */
package com.garrelix.mappinparty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

public class TermsActivity extends Activity {

	private TextView back_tv,proceedTextView;
	private WebView termsWebView;
	private CheckBox isCheckTermsCheckBox;
	/**
	 * Starts false, so proceed is refused until the box is ticked.
	 */
	private boolean flag_isChecked = false;

	Display display;
	/**
	 * Written by the worker thread and read on the main thread in setData, which does nothing
	 * while it is null.
	 */
	private String response;
	ProgressDialog progressDialog;

	SharedPreferences preferences;
	String base64;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		display = getWindowManager().getDefaultDisplay();

		setContentView(R.layout.terms);
		termsWebView = (WebView) findViewById(R.id.termsTextView);
		preferences = getSharedPreferences("My_Pref", MODE_PRIVATE);

		proceedTextView = (TextView) findViewById(R.id.termsTextVIew);
		proceedTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// When agreed, registration starts and finish removes the terms screen from the
				// back stack; otherwise a toast asks the user to agree.
				if (flag_isChecked) {

					Intent intent = new Intent(getApplicationContext(),
							RegiststrationActivity.class);
					startActivity(intent);
					finish();

				} else {
					Toast.makeText(getApplicationContext(),
							R.string.agreeterms, Toast.LENGTH_SHORT).show();

				}
			}
		});

		isCheckTermsCheckBox = (CheckBox) findViewById(R.id.termsCheckBox);
		isCheckTermsCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {

							isCheckTermsCheckBox
									.setButtonDrawable(R.drawable.check_box1_login_page);

							flag_isChecked = true;
						} else {

							isCheckTermsCheckBox
									.setButtonDrawable(R.drawable.check_box_login_page);
							flag_isChecked = false;
						}
					}
				});

		// Scale 1 together with overview mode and a wide viewport lets the page open zoomed out to
		// fit the screen width.
		termsWebView.setInitialScale(1);
		termsWebView.getSettings().setJavaScriptEnabled(true);
		termsWebView.getSettings().setLoadWithOverviewMode(true);
		termsWebView.getSettings().setUseWideViewPort(true);
		termsWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		termsWebView.setScrollbarFadingEnabled(false);
		termsWebView.setBackgroundColor(Color.TRANSPARENT);
		termsWebView.setVerticalScrollBarEnabled(true);
		termsWebView.setHorizontalScrollBarEnabled(false);
		termsWebView.setHorizontalScrollbarOverlay(false);
		termsWebView.setVerticalScrollbarOverlay(true);

		// The fetch starts before back_tv is bound; going back still works while loading.
		performAction();

		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	/**
	 * The message content is ignored. Any message dismisses the dialog if it is still showing,
	 * since the user may have cancelled it, and then renders the page.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			setData();
		}
	};

	public void setData() {
		if (response != null) {
			try {
				// The text is turned into UTF-16 bytes and then base64, and the utf-16 charset in
				// the MIME type tells the WebView how to decode it, so every character comes
				// through unchanged.
				base64 = Base64.encodeToString(response.getBytes("UTF-16"),
						Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			termsWebView
					.loadData(base64, "text/html; charset=utf-16", "base64");

		} 
	}

	public void performAction() {

		progressDialog = ProgressDialog.show(this, null,
				getString(R.string.loading));
		// Cancelling only closes the dialog; the fetch thread keeps running and still posts to
		// handler.
		progressDialog.setCancelable(true);

		new Thread(new Runnable() {
			@Override
			public void run() {

				// The language id comes from preferences, defaults to "1", and is appended to the
				// query string.
				response = Connection
						.ConnectionResponse("https://cms.example/cmsdetail.php?pageName=terms_and_condition&languageId="
								+ preferences.getString("langId", "1"));

				handler.sendEmptyMessage(0);

			}
		}).start();
	}
}
