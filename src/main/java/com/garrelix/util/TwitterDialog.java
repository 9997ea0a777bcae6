/*
 * A full-screen web page opened on the twturl extra, with JavaScript enabled.
 */
package com.garrelix.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the Twitter share page given as twturl. */
public class TwitterDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a plain WebViewClient keeps followed links inside this WebView instead of
		// handing them to a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("twturl"));
	}
}
