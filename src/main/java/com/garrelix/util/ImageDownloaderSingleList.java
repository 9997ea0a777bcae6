/*
 * Loads a picture for a single view: the download and decode run on the AsyncTask's background
 * thread, and only the finished bitmap is applied on the main thread.
 */
package com.garrelix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.garrelix.mappinparty.Connection;

/** Downloads one picture off the main thread and shows it in the ImageView; a failure leaves it. */
public class ImageDownloaderSingleList extends AsyncTask<String, Void, Bitmap> {

	private final ImageView imageView;

	public ImageDownloaderSingleList(ImageView imageView, Context context) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		byte[] data = Connection.ConnectionBytes(urls[0]);
		// decodeByteArray also returns null for bytes that are not an image, and onPostExecute
		// ignores that case.
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
