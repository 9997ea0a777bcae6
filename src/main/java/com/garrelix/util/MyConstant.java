/*
 * Keeps the display size in static fields that any screen can read once an instance has been made.
 * It also downloads an image to external storage so it can be attached to a mail.
 */
package com.garrelix.util;

import java.io.File;
import java.io.FileOutputStream;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garrelix.mappinparty.Connection;

/**
 * Screen size in pixels, shared by the screens that size their views by it. Creating one (done
 * by the screens that open first) stores the size of the current display.
 */
public class MyConstant {

	/**
	 * Static and shared by the whole process; it stays 0 until the first instance is created, and
	 * each new instance overwrites it.
	 */
	public static int SCREEN_WIDTH, SCREEN_HEIGHT;

	public MyConstant(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		SCREEN_WIDTH = metrics.widthPixels;
		SCREEN_HEIGHT = metrics.heightPixels;
	}

	/**
	 * Downloads the image at url into external storage, under the last part of its path, so it
	 * can be attached to an e-mail. Blocks, so it runs on a worker thread. Returns null when the
	 * download or the write fails.
	 */
	public static File getImage(String url) {
		byte[] data = Connection.ConnectionBytes(url);
		if (data == null) {
			return null;
		}
		try {
			// Takes the text after the last slash and decodes it, so a URL ending in
			// /red%20cup.jpg saves as "red cup.jpg".
			String name = Uri.decode(url.substring(url.lastIndexOf('/') + 1));
			File dir = Environment.getExternalStorageDirectory();
			dir.mkdirs();
			// A file of that name that already exists in the storage root is overwritten.
			File file = new File(dir, name);
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				// Closed in finally, so a failed write still releases the file before the catch
				// returns null.
				out.close();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
