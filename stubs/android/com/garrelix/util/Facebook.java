// Stand-in for the legacy Facebook sign-in and Graph client. No Facebook service is reached:
// authorize() signs in at once with a made-up token, request("me") answers the profile kept in
// the data file /facebook/me.json, and a POST to "me/feed" answers the new post's id.
package com.garrelix.util;

import android.app.Activity;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	/** How long a token from authorize() lasts, in seconds (60 days). */
	private static final long EXPIRES_IN = 60L * 24 * 60 * 60;

	private final String appId;
	private String accessToken;
	/** Expiry time in milliseconds since the epoch; 0 when none was set. */
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public boolean isSessionValid() {
		// Requires a future expiry, so an expiry of 0 makes the session invalid here; the legacy
		// Facebook SDK treats 0 as never expiring.
		return accessToken != null && System.currentTimeMillis() < accessExpires;
	}

	/** Signs in at once: the user is taken to accept every permission asked for. */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		accessToken = appId + "|" + UUID.randomUUID().toString();
		accessExpires = System.currentTimeMillis() + EXPIRES_IN * 1000;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/**
	 * Answers like the Graph API, as JSON text: the profile for GET "me", {"id": ...} for POST
	 * "me/feed", and an {"error": ...} object without a valid session or for any other request.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		if (!isSessionValid()) {
			return error("OAuthException", "An active access token must be used.");
		}
		if ("me".equals(graphPath) && "GET".equalsIgnoreCase(httpMethod)) {
			return readProfile();
		}
		if ("me/feed".equals(graphPath) && "POST".equalsIgnoreCase(httpMethod)) {
			try {
				String userId = new JSONObject(readProfile()).getString("id");
				return new JSONObject().put("id", userId + "_" + System.currentTimeMillis()).toString();
			} catch (JSONException e) {
				throw new IOException("Bad profile data: " + e.getMessage());
			}
		}
		return error("GraphMethodException", "Unsupported " + httpMethod + " request: " + graphPath);
	}

	private String readProfile() throws IOException {
		InputStream in = getClass().getResourceAsStream("/facebook/me.json");
		if (in == null) {
			throw new FileNotFoundException("/facebook/me.json");
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private static String error(String type, String message) {
		try {
			JSONObject error = new JSONObject().put("type", type).put("message", message);
			return new JSONObject().put("error", error).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
