// Stand-in for the Google Maps marker image factory.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Works uninitialized, unlike Google Maps, which throws.
 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		if (image == null) {
			throw new NullPointerException("image");
		}
		return new BitmapDescriptor(image);
	}

	public static BitmapDescriptor defaultMarker() {
		return new BitmapDescriptor(null);
	}
}
