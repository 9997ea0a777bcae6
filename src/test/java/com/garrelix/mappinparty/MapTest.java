/*
 * Tests the map screens. MyMapActivity shows an item's marker at its stored coordinates, or at its
 * geocoded address when those are zero, with the camera on the marker and the address in its info
 * window. MyMapActivityGetLocation places a pin at the chosen country, lets it be dragged, looks
 * up the new place and stores it in preferences on Done. MyLocationListener keeps only its latest
 * fix. mapWithMarker builds the item intent the way the search screens do, parsing a server row
 * into DataParserNew.
 */
package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.garrelix.mappinparty.parser.DataParserNew;
import com.garrelix.mappinparty.parser.JSONHandler;
import com.garrelix.util.MyLocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Test
	public void showsTheItemsMarkerAtItsPlace() throws Exception {
		// Sample item 1 as the search screens hand it on: its row, with its first photo.
		JSONObject row = new JSONArray(Ui.server("action=select&table=item&where=and%20itemId=1")).getJSONObject(0);
		// The row gets the item's first photo name under photo, as the search screens add it.
		row.put("photo", new JSONArray(Ui.server("action=itemimage&itemId=1")).getString(0));
		MyMapActivity screen = mapWithMarker(row);
		GoogleMap map = Ui.map(screen);

		Marker marker = map.getMarkers().get(0);
		assertEquals(37.7936, marker.getPosition().latitude, 1e-9);
		assertEquals(-122.3958, marker.getPosition().longitude, 1e-9);
		// The camera must be centred on the marker.
		assertEquals(marker.getPosition(), map.getCameraPosition().target);
		assertEquals("Brass ship lantern", Ui.text(screen, R.id.headTextView));
		// Clicking the marker returns its info window, whose city text holds the item's address.
		View window = map.clickMarker(marker);
		assertEquals("100 Market Street, San Francisco", Ui.text(window.findViewById(R.id.indcityTextView)));
	}

	@Test
	public void draggedPinStoresItsPlaceOnDone() {
		// As AddItemActivity opens it: the chosen country and the typed address (none).
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMapActivityGetLocation.class);
		intent.putExtra("country", "Japan");
		intent.putExtra("addGPS", "");
		MyMapActivityGetLocation screen = Ui.start(MyMapActivityGetLocation.class, intent);
		// The country is looked up behind a loading dialog; the pin then stands at its first place.
		Ui.await(() -> !Ui.loading());
		GoogleMap map = Ui.map(screen);
		Marker pin = map.getMarkers().get(0);
		assertEquals(35.6812, pin.getPosition().latitude, 1e-9);
		assertEquals(139.7671, pin.getPosition().longitude, 1e-9);
		// The drag hint is confirmed first, and dragPinAlert picks it out because a loading dialog
		// may be shown as well.
		dragPinAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Dragging starts a reverse lookup behind a new loading dialog, and the info window then
		// shows the address found.
		map.dragMarker(pin, new LatLng(34.6659, 135.5013));
		final Dialog loading = ShadowDialog.getLatestDialog();
		Ui.await(() -> !loading.isShowing());
		View window = map.clickMarker(pin);
		assertEquals("3,Namba,Chuo,Osaka,Osaka,Japan", Ui.text(window.findViewById(R.id.indcityTextView)));

		// Done finishes the screen and stores getLocation, the address, post code, country and
		// both coordinates as strings.
		Ui.click(screen, R.id.doneBtn);
		assertTrue(screen.isFinishing());
		assertTrue(Ui.prefs().getBoolean("getLocation", false));
		assertEquals("3,Namba,Chuo,Osaka,Osaka,Japan", Ui.prefs().getString("loc_address", ""));
		assertEquals("542-0076", Ui.prefs().getString("loc_PostCode", ""));
		assertEquals("Japan", Ui.prefs().getString("loc_country", ""));
		assertEquals("34.6659", Ui.prefs().getString("loc_lat", ""));
		assertEquals("135.5013", Ui.prefs().getString("loc_long", ""));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void itemWithAnAddressOnlyAndAPhotoThatIsNoImageGetsTheBundledPinAtTheAddress() throws Exception {
		String owner = Ui.newUser(Ui.newPhone(), "Map#20261", "Map Owner");
		// Coordinates of 0 send the marker to the geocoded address instead.
		String itemId = Ui.newItem(owner, "Paper kite", "listItem", "2", "address", "2 Shibuya, Tokyo", "latitude", "0",
				"longitude", "0");
		JSONObject row = new JSONArray(Ui.server("action=select&table=item&where=and%20itemId=" + itemId)).getJSONObject(0);
		row.put("photo", Ui.addPhoto(itemId, "not a picture".getBytes("UTF-8"), "photo.png"));
		GoogleMap map = Ui.map(mapWithMarker(row));

		// Placed at the address, 2 Shibuya, Tokyo, as the geocoder finds it.
		Marker marker = map.getMarkers().get(0);
		assertEquals(35.6580, marker.getPosition().latitude, 1e-9);
		assertEquals(139.7016, marker.getPosition().longitude, 1e-9);
		assertEquals(marker.getPosition(), map.getCameraPosition().target);
	}

	@Test
	public void locationListenerKeepsTheLatestFix() {
		MyLocationListener listener = new MyLocationListener(RuntimeEnvironment.getApplication());
		// Three fixes in a row leave only the last one in let and log, as strings.
		listener.onLocationChanged(fix(35.6812, 139.7671));
		listener.onLocationChanged(fix(35.6580, 139.7016));
		listener.onLocationChanged(fix(34.6659, 135.5013));

		assertEquals("34.6659", Ui.prefs().getString("let", ""));
		assertEquals("135.5013", Ui.prefs().getString("log", ""));
	}

	/** Opens the map screen with an item's row as the search screens hand it on, once its marker is placed. */
	private static MyMapActivity mapWithMarker(JSONObject row) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMapActivity.class);
		intent.putExtra("data", (DataParserNew) new JSONHandler().parse(row.toString(), DataParserNew.class,
				"com.garrelix.mappinparty.parser"));
		MyMapActivity screen = Ui.start(MyMapActivity.class, intent);
		final GoogleMap map = Ui.map(screen);
		Ui.await(() -> !map.getMarkers().isEmpty());
		return screen;
	}

	private static Location fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		return fix;
	}

	/** The alert asking to drag the pin: the alert dialog shown that is not a loading one. */
	private static AlertDialog dragPinAlert() {
		// ProgressDialog is itself an AlertDialog, so it is excluded, and if no other alert is
		// shown the test fails.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog))
				return (AlertDialog) dialog;
		throw new AssertionError("no alert");
	}
}
