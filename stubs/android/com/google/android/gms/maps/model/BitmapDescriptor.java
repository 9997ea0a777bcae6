// Stand-in for the Google Maps marker image: holds the bitmap, or null for the default pin.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** The marker's image; null for the default pin. For tests. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
