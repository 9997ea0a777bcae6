package com.garrelix.mappinparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.garrelix.mappinparty.parser.DataParserNew;
import com.garrelix.mappinparty.parser.JSONHandler;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Test
	public void showsTheItemsMarkerAtItsPlace() throws Exception {
		// Sample item 1 as the search screens hand it on: its row, with its first photo.
		JSONObject row = new JSONArray(Ui.server("action=select&table=item&where=and%20itemId=1")).getJSONObject(0);
		row.put("photo", new JSONArray(Ui.server("action=itemimage&itemId=1")).getString(0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMapActivity.class);
		intent.putExtra("data", (DataParserNew) new JSONHandler().parse(row.toString(), DataParserNew.class,
				"com.garrelix.mappinparty.parser"));
		MyMapActivity screen = Ui.start(MyMapActivity.class, intent);
		final GoogleMap map = Ui.map(screen);
		Ui.await(() -> !map.getMarkers().isEmpty());

		Marker marker = map.getMarkers().get(0);
		assertEquals(37.7936, marker.getPosition().latitude, 1e-9);
		assertEquals(-122.3958, marker.getPosition().longitude, 1e-9);
		assertEquals(marker.getPosition(), map.getCameraPosition().target);
		assertEquals("Brass ship lantern", Ui.text(screen, R.id.headTextView));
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
		Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GoogleMap map = Ui.map(screen);
		Marker pin = map.getMarkers().get(0);

		map.dragMarker(pin, new LatLng(34.6659, 135.5013));
		final Dialog loading = ShadowDialog.getLatestDialog();
		Ui.await(() -> !loading.isShowing());
		View window = map.clickMarker(pin);
		assertEquals("3,Namba,Chuo,Osaka,Osaka,Japan", Ui.text(window.findViewById(R.id.indcityTextView)));

		Ui.click(screen, R.id.doneBtn);
		assertTrue(screen.isFinishing());
		assertTrue(Ui.prefs().getBoolean("getLocation", false));
		assertEquals("3,Namba,Chuo,Osaka,Osaka,Japan", Ui.prefs().getString("loc_address", ""));
		assertEquals("542-0076", Ui.prefs().getString("loc_PostCode", ""));
		assertEquals("Japan", Ui.prefs().getString("loc_country", ""));
		assertEquals("34.6659", Ui.prefs().getString("loc_lat", ""));
		assertEquals("135.5013", Ui.prefs().getString("loc_long", ""));
	}
}
