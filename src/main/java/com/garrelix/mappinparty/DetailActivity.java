/*
 * Shows a pager of server photos whose relative paths arrive as a JSON array string in the
 * "image_response" intent extra. onCreate builds the image options and calls callDialog, which
 * parses that string into photoArrayList on a worker thread and then signals handler. handler
 * closes the progress dialog and runs viewData on the main thread. viewData adds a zoomable
 * TouchImageView, shows the first photo and wires the arrow buttons, which move positionn and
 * reload the view through the shared ImageLoader singleton while keeping the "n of total" header
 * in step.
 */
package com.garrelix.mappinparty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelix.util.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;

public class DetailActivity extends Activity {
	ProgressDialog progressDialog;
	ImageView nextImageView, prevImageView,picImageView;
	TextView headTextView,back_tv;
	/**
	 * Filled only by callDialog's worker thread and read by viewData and the arrow listeners after
	 * handler runs, so the list is complete, or as far as parsing got, before any UI reads it.
	 */
	private ArrayList<String> photoArrayList = new ArrayList<String>();
	private String response;
	TouchImageView imageView;
	LinearLayout imgLayout;
	Display display;
	SharedPreferences preferences;
	/**
	 * Zero-based index into photoArrayList of the photo on screen; the header shows positionn + 1.
	 */
	int positionn = 0;
	DisplayImageOptions options;
	protected ImageLoader imageLoaderGal = ImageLoader.getInstance();
	private static final String TAG = "System out";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		
		display = getWindowManager().getDefaultDisplay();
		preferences = getSharedPreferences("My_Pref", MODE_PRIVATE);
		imgLayout = (LinearLayout) findViewById(R.id.imagemainLayout);
		headTextView = (TextView) findViewById(R.id.headTextView);
		back_tv = (TextView) findViewById(R.id.back_tv);
		// Placeholder drawables show while a photo loads or after it fails. RGB_565 uses two bytes
		// per pixel instead of four, and caching in memory and on disc lets the arrows revisit
		// photos without fetching them again.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.spinner_48_inner_holo)
		.showImageForEmptyUri(R.drawable.noimage).showImageOnFail(R.drawable.noimage)
		.cacheInMemory(true).cacheOnDisc(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		Intent intent = getIntent();
		response = intent.getStringExtra("image_response");
	
		callDialog();

		back_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			
			}
		});
	}
	
	
	public void callDialog() {
		progressDialog = ProgressDialog.show(DetailActivity.this, null,
				getString(R.string.loading));
		progressDialog.setCancelable(true);
		final Thread responseThread = new Thread(new Runnable() {
			public void run() {
				try {
					photoArrayList.clear();

					JSONArray resultArray = new JSONArray(response);

						for (int i = 0; i < resultArray.length(); i++) {
							photoArrayList.add(resultArray.getString(i));
						}
			
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even after a parse failure, so the dialog always closes and viewData still
				// runs, with an empty list if nothing parsed.
				handler.sendEmptyMessage(0);
			}
		});
		responseThread.start();
	}

	/**
	 * Created during construction on the main thread, so its messages run there and may touch
	 * views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			viewData();
		}
	};

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Returning false leaves touches that reach the activity itself unconsumed.
		return false;
	}

	public void viewData() {
		imageView = getGallaryImageView();
		
		positionn=0;
		if (!photoArrayList.isEmpty()) {
	
			// Spaces in the stored path become %20 before it is appended to the item-image base
			// URL.
			imageLoaderGal.displayImage(
					getString(R.string.server_url_itemimg)
					+ photoArrayList.get(0).replace(" ","%20"), imageView,options);
			

		}
		imgLayout.addView(imageView);
				
		prevImageView = (ImageView) this.findViewById(R.id.prevArrowView);
		nextImageView = (ImageView) this.findViewById(R.id.nextArrowView);
		prevImageView.setVisibility(View.GONE);
		// With zero or one photo there is nowhere to go forward, so both arrows stay hidden.
		if (photoArrayList.size() < 2)
			nextImageView.setVisibility(View.GONE);

		headTextView.setText((positionn + 1) + " of " + photoArrayList.size());

		prevImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageView.resetView();
				// Trace from positionn 2: the arrow stays visible, positionn drops to 1, index 1
				// loads and the header reads "2 of N". From positionn 1 the arrow hides and index
				// 0 loads.
				if (positionn == 1)
					prevImageView.setVisibility(View.GONE);
				else
					prevImageView.setVisibility(View.VISIBLE);
				nextImageView.setVisibility(View.VISIBLE);
				// Already at the first photo: a toast is shown, and the first photo is loaded
				// again below.
				if (positionn <= 0) {
					Toast.makeText(getApplicationContext(),
							R.string.nopreimg, Toast.LENGTH_SHORT)
							.show();
					prevImageView.setVisibility(View.GONE);
				}

				positionn--;
				if (positionn >= 0) {
					imageLoaderGal.displayImage(
							getString(R.string.server_url_itemimg)
							+ photoArrayList.get(positionn).replace(" ", "%20"),
							imageView, options);
				

				} else {
					positionn = -1;

					imageLoaderGal.displayImage(
							getString(R.string.server_url_itemimg)
							+ photoArrayList.get(0).replace(" ", "%20"),
							imageView, options);
					

				}

				headTextView.setText((positionn + 1) + " of "
						+ photoArrayList.size());
			}
		});

		nextImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageView.resetView();
				
				headTextView.setText((positionn + 1) + " of "
						+ photoArrayList.size());
				prevImageView.setVisibility(View.VISIBLE);
				// Hides the arrow when this click reaches the last index. With 3 photos at
				// positionn 1, 1 + 2 == 3, so it hides, and index 2 loads as "3 of 3".
				if (positionn + 2 == photoArrayList.size())
					nextImageView.setVisibility(View.GONE);
				else
					nextImageView.setVisibility(View.VISIBLE);

				if (positionn >= photoArrayList.size() - 1) {
					Toast.makeText(getApplicationContext(),
							R.string.nonextimg, Toast.LENGTH_SHORT)
							.show();
					nextImageView.setVisibility(View.GONE);
				}

				positionn++;
				// Past the end, positionn is pulled back to the last index and no new image is
				// requested.
				if (positionn < photoArrayList.size()) {
					imageLoaderGal.displayImage(
							getString(R.string.server_url_itemimg)
							+ photoArrayList.get(positionn).replace(" ", "%20"),
							imageView, options);
					
				} else
					positionn = photoArrayList.size() - 1;
				headTextView
						.setText((positionn + 1) + " of " + photoArrayList.size());
			
			}
		});
	}


	/**
	 * Blocking download of one image into a Drawable with a 5-second connect timeout. Returns null
	 * on a malformed URL or any I/O failure. Android forbids network calls on the main thread, so
	 * call this from a worker thread.
	 */
	public Drawable LoadImageFromWebOperations(String url) {
		Drawable d = null;
		try {
			URL aURL = new URL(url.replaceAll(" ", "%20"));
			HttpURLConnection connection = (HttpURLConnection) aURL
					.openConnection();
			connection.setConnectTimeout(5000);
			InputStream is = connection.getInputStream();
			d = Drawable.createFromStream(is, "src name");
			is.close();
			connection.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			d = null;
		} catch (IOException e) {
			e.printStackTrace();
			d = null;
		}

		return d;
	}

	public TouchImageView getGallaryImageView() {
		// Fills its parent in both dimensions and allows zooming up to four times.
		TouchImageView img = new TouchImageView(this);

		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		img.setMaxZoom(4f);
		
		return img;
	}
}
