/*
 * Checks Facebook log-in from the login screen twice. The first pass lands on the home screen with
 * the user the Facebook profile maps to, registered if he was new. The second pass, after the
 * preferences are cleared, must find that same user by Facebook id without adding another. fbLogin
 * asks the server's FBLogin action and takes the last matching user.
 */
package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import com.garrelix.util.FbLoginCommon;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

	/** The id of the Facebook stand-in's profile (stubs/android/facebook/me.json). */
	private static final String FACEBOOK_ID = "100004817263540";

	@Test
	public void firstFacebookLogInRegistersTheUserAndTheNextOneFindsHim() throws Exception {
		// A userId of 0, the default when the field is missing, counts as no registered user, and
		// this result decides below whether the photo upload is checked.
		boolean knownBefore = !fbLogin().optString("userId", "0").equals("0");

		LoginActivity login = Ui.start(LoginActivity.class);
		Ui.click(login, R.id.fbBtn);
		Ui.next(login, DashBoardActivity.class);
		JSONObject user = fbLogin();
		assertEquals(user.getString("userId"), Ui.prefs().getString("userId", ""));
		assertEquals("Hanako Sato", user.getString("name"));
		assertEquals("hanako.sato@example.com", user.getString("email"));
		assertTrue(Ui.prefs().getBoolean("flag_FB", false));
		// the Facebook helper stops its location updates once it has read the location
		final LocationManager locations = (LocationManager) login.getSystemService(Context.LOCATION_SERVICE);
		// The condition holds only once no FbLoginCommon remains among the location update
		// listeners.
		Ui.await(() -> {
			for (LocationListener listener : shadowOf(locations).getLocationUpdateListeners())
				if (listener instanceof FbLoginCommon)
					return false;
			return true;
		});
		if (!knownBefore) {
			// registered with the Facebook picture, uploaded through upload.example
			assertTrue(Ui.get("https://backend.example/images/user/" + user.getString("photo")).length() > 0);
		}

		// the session (token and user) cleared as log-out does: the known user is found by his Facebook id
		Ui.prefs().edit().clear().commit();
		login = Ui.start(LoginActivity.class);
		Ui.click(login, R.id.fbBtn);
		Ui.next(login, DashBoardActivity.class);
		assertEquals(user.getString("userId"), Ui.prefs().getString("userId", ""));
		assertEquals("Hanako Sato", Ui.prefs().getString("name", ""));
		// Exactly one user still carries this Facebook id, so the second log-in added no
		// duplicate.
		assertEquals(1, new JSONArray(Ui.server("action=FBLogin&facebookId=" + FACEBOOK_ID)).length());
	}

	private static JSONObject fbLogin() throws Exception {
		JSONArray users = new JSONArray(Ui.server("action=FBLogin&facebookId=" + FACEBOOK_ID));
		// The last element is taken, and an empty array makes getJSONObject throw a JSONException
		// here.
		return users.getJSONObject(users.length() - 1);
	}
}
