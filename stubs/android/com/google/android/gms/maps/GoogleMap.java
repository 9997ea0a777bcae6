// Stand-in for the Google Maps map object. Nothing is rendered: it keeps the markers, their
// positions and the camera in memory, and calls the screen's listeners when a test drives it
// through dragMarker (a user dragging a pin) and clickMarker (a user tapping a pin, which shows
// the info window built by the InfoWindowAdapter).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private OnMarkerDragListener onMarkerDragListener;
	private InfoWindowAdapter infoWindowAdapter;
	private View infoWindow;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/**
	 * Jumps at once; the real map animates the camera over time.
	 */
	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.applyTo(cameraPosition);
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		if (durationMs <= 0) {
			throw new IllegalArgumentException("durationMs must be positive");
		}
		cameraPosition = update.applyTo(cameraPosition);
		// Called before this returns; the real map calls onFinish only when the animation ends, or
		// onCancel if it is interrupted.
		if (callback != null) {
			callback.onFinish();
		}
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		onMarkerDragListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** The markers added so far, oldest first. For tests. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	/**
	 * Drags a draggable marker to the given place, calling the drag listener's start, drag and
	 * end in turn, as a user's drag would. A marker that is not draggable does not move. For
	 * tests.
	 */
	public void dragMarker(Marker marker, LatLng to) {
		if (!marker.isDraggable()) {
			return;
		}
		infoWindow = null;
		if (onMarkerDragListener != null) {
			onMarkerDragListener.onMarkerDragStart(marker);
		}
		marker.setPosition(to);
		if (onMarkerDragListener != null) {
			onMarkerDragListener.onMarkerDrag(marker);
			onMarkerDragListener.onMarkerDragEnd(marker);
		}
	}

	/**
	 * Taps a marker: its info window is built by the InfoWindowAdapter (getInfoWindow, else
	 * getInfoContents) and returned, or null when there is no adapter or it gives no view. For
	 * tests.
	 */
	public View clickMarker(Marker marker) {
		infoWindow = null;
		if (infoWindowAdapter != null) {
			infoWindow = infoWindowAdapter.getInfoWindow(marker);
			if (infoWindow == null) {
				infoWindow = infoWindowAdapter.getInfoContents(marker);
			}
		}
		return infoWindow;
	}

	/** The info window shown now, or null. For tests. */
	public View getShownInfoWindow() {
		return infoWindow;
	}
}
