// Stand-in for a Google Maps marker: its position, image and draggable flag, kept in memory.
// GoogleMap.dragMarker and GoogleMap.clickMarker drive it the way a user would.
package com.google.android.gms.maps.model;

public final class Marker {

	private LatLng position;
	private final BitmapDescriptor icon;
	private final boolean draggable;

	public Marker(MarkerOptions options) {
		if (options.getPosition() == null) {
			throw new IllegalArgumentException("no position");
		}
		position = options.getPosition();
		icon = options.getIcon() != null ? options.getIcon() : BitmapDescriptorFactory.defaultMarker();
		draggable = options.isDraggable();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isDraggable() {
		return draggable;
	}
}
