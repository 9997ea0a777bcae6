/*
 * Wraps an LruCache of bitmaps measured in bytes, giving image loads one bounded store.
 */
package com.garrelix.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Decoded bitmaps by key, the least recently used dropped beyond an eighth of the heap. */
public class MemoryCache {

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Counts bytes per row times rows, so a 1920x1440 ARGB_8888 bitmap counts 11,059,200.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	public MemoryCache() {
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}

	public void clear() {
		cache.evictAll();
	}
}
