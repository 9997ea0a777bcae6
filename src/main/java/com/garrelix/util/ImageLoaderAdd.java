/*
 * Loads item photos for views through a cache, a two-thread pool and a main-thread handler.
 * DisplayImage records which image each view last asked for, then either serves a cached bitmap at
 * once or queues load. load first reads only the picture's size, picks a power-of-two sample size
 * against the longer screen side, decodes, and rotates by the stored orientation. The finished
 * bitmap is cached under its key and posted to the main thread, where it is set only if the view
 * still wants it.
 */
package com.garrelix.util;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.garrelix.mappinparty.Connection;

/**
 * Shows the add-item photos: a server URL or a local file path, loaded off the main thread,
 * scaled down to the screen, turned upright and kept in a memory cache.
 */
public class ImageLoaderAdd {

	/**
	 * Keyed by url plus orientation, so the same photo shown with two rotations is cached twice.
	 */
	private final MemoryCache memoryCache = new MemoryCache();
	/** The last image asked for each view, so a slow load does not overwrite a newer one. */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most two loads run at once; further requests wait in the pool's queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	/**
	 * Views may only be touched on the main thread, so worker results are posted through this
	 * handler.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int maxSize;

	/** Makes the loader's folder on external storage, Imageload, where the add-item screen saves its turned camera photos. */
	public ImageLoaderAdd(Context context) {
		new File(Environment.getExternalStorageDirectory(), "Imageload").mkdirs();
		// The longer screen side in pixels, which bounds how far load scales photos down.
		maxSize = Math.max(context.getResources().getDisplayMetrics().widthPixels,
				context.getResources().getDisplayMetrics().heightPixels);
	}

	/**
	 * orientation is the photo's EXIF orientation as the screens store it (the three rotations turn
	 * the picture; other values leave it). A path without a scheme is a local
	 * file whose spaces the caller wrote as %20.
	 */
	public void DisplayImage(final String url, final ImageView imageView, final int orientation) {
		// For example, a file shown with orientation 6 gets the key "<url>#6".
		final String key = url + "#" + orientation;
		// Recorded before the cache check, so a slower load still pending for an earlier image of
		// this view is not applied over this one.
		imageViews.put(imageView, key);
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, orientation);
				// A failed load is neither cached nor shown, so a later call for the same key
				// tries again.
				if (bitmap == null) {
					return;
				}
				memoryCache.put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	public void clearCache() {
		memoryCache.clear();
	}

	private Bitmap load(String url, int orientation) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This pass decodes only the width and height into options, without allocating pixels.
			options.inJustDecodeBounds = true;
			byte[] data = null;
			String path = null;
			if (url.startsWith("http://") || url.startsWith("https://")) {
				data = Connection.ConnectionBytes(url);
				if (data == null) {
					return null;
				}
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
			} else {
				path = url.replace("%20", " ");
				BitmapFactory.decodeFile(path, options);
			}
			options.inSampleSize = 1;
			// Doubles the sample size while halving again would still leave the longer side at or
			// above maxSize. For a 4000x3000 photo on a 1920 screen, 4000/2 = 2000 ≥ 1920 gives 2;
			// 4000/4 = 1000 stops, so the photo decodes at 2000x1500.
			while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			// The same bytes or file are decoded a second time, now with the chosen sample size.
			Bitmap bitmap = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, options)
					: BitmapFactory.decodeFile(path, options);
			int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (bitmap == null || degrees == 0) {
				return bitmap;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			// Rotation makes a new bitmap; filtering smooths the turned pixels.
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
