// Stand-in for the legacy Facebook client's background runner: logout ends the session on a
// worker thread and then reports completion to the listener.
package com.garrelix.util;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public void logout(Context context, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Ends the session only locally; the real runner also asks the service and passes
				// its reply on.
				facebook.setAccessToken(null);
				facebook.setAccessExpires(0);
				listener.onComplete("true", null);
			}
		}).start();
	}
}
