// Stand-in for the image chooser library's manager. choose() starts the gallery or the camera
// with the chooser type as request code; submit() takes the activity result, keeps the picture
// as a file in <external storage>/<folder> and hands its path to the listener.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

	private final Activity activity;
	private final int type;
	private final String folderName;
	private ImageChooserListener listener;
	/** The camera's output file, set by choose() or reinitialize(). */
	private String filePath;

	/** Thumbnails are not made: the callers only read the original file's path. */
	public ImageChooserManager(Activity activity, int type, String folderName, boolean shouldCreateThumbnails) {
		this.activity = activity;
		this.type = type;
		this.folderName = folderName;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts the gallery (returns null) or the camera (returns the path of the file the camera is
	 * asked to write).
	 */
	public String choose() throws Exception {
		if (listener == null) {
			throw new IllegalArgumentException("ImageChooserListener not set");
		}
		if (type == ChooserType.REQUEST_PICK_PICTURE) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			activity.startActivityForResult(intent, type);
			return null;
		}
		if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
			File file = new File(getFolder(), "IMG_" + System.currentTimeMillis() + ".jpg");
			filePath = file.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			activity.startActivityForResult(intent, type);
			return filePath;
		}
		throw new IllegalArgumentException("Unknown chooser type: " + type);
	}

	/** Restores the camera's output path after the activity was recreated. */
	public void reinitialize(String path) {
		filePath = path;
	}

	/** Takes the RESULT_OK data of choose()'s activity and reports the image or an error. */
	public void submit(int requestCode, Intent data) {
		if (listener == null) {
			return;
		}
		// Everything runs on the calling thread, so the listener is called before submit returns;
		// the real manager works on a worker thread and calls the listener from there.
		try {
			if (requestCode == ChooserType.REQUEST_PICK_PICTURE) {
				Uri uri = data == null ? null : data.getData();
				if (uri == null) {
					listener.onError("No image was picked.");
					return;
				}
				listener.onImageChosen(new ChosenImage(copyToFolder(uri)));
			} else if (requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
				if (filePath == null || new File(filePath).length() == 0) {
					listener.onError("The camera saved no picture.");
					return;
				}
				listener.onImageChosen(new ChosenImage(filePath));
			}
		} catch (IOException e) {
			listener.onError("The picture could not be read: " + e.getMessage());
		}
	}

	private File getFolder() throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory(), folderName);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Cannot create " + folder);
		}
		return folder;
	}

	private String copyToFolder(Uri uri) throws IOException {
		String name = uri.getLastPathSegment();
		String extension = ".jpg";
		if (name != null && name.lastIndexOf('.') > 0) {
			extension = name.substring(name.lastIndexOf('.'));
		}
		File out = new File(getFolder(), "IMG_" + System.currentTimeMillis() + extension);
		InputStream in;
		if ("file".equals(uri.getScheme())) {
			in = new FileInputStream(uri.getPath());
		} else {
			in = activity.getContentResolver().openInputStream(uri);
			if (in == null) {
				throw new IOException("No content at " + uri);
			}
		}
		try {
			OutputStream os = new FileOutputStream(out);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					os.write(buffer, 0, n);
				}
			} finally {
				os.close();
			}
		} finally {
			in.close();
		}
		return out.getAbsolutePath();
	}
}
