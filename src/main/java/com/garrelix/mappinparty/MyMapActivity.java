/*
 * Shows one contact or item on a Google map, with a marker whose icon is a downloaded photo.
 * onCreate reads launch flags from SharedPreferences to decide whether the intent extra "data" is
 * a Model or a DataParserNew. It highlights the matching toolbar tab, sets the header and works
 * out the coordinates. If the coordinates are missing, it stores an address to geocode instead. A
 * worker thread then geocodes if needed, downloads and scales the marker image, and messages the
 * handler. On the main thread, the handler adds the marker, moves the camera and installs the info
 * window. The coordinates and marker fields are written on the worker thread before the message is
 * sent, and read only after it.
 */
package com.garrelix.mappinparty;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelix.mappinparty.parser.DataParserNew;
import com.garrelix.util.Model;
import com.garrelix.util.Parser_Json;
import com.garrelix.util.ToolBarView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMapActivity extends FragmentActivity
{
	GoogleMap map;
	/**
	 * Start at 0.0. They are set in onCreate from parsed strings, or by getReverseGeoCoding on the
	 * worker thread; the handler reads them to place the marker.
	 */
	double mapLatitude,mapLongitude;
	Marker mapMarker;
	/**
	 * Marker icon, assigned on the worker thread just before handler.sendEmptyMessage(0). It is
	 * never null there, because LoadImageFromWebOperations falls back to a bundled pin.
	 */
	Drawable marker;
	String curLocString = "", addString = "";
	/** An address to geocode for want of coordinates; null when they are known. */
	String geoAddress;
	TextView headTextView;
	TextView selectedIconTextView;
	private TextView backTextView;
	private boolean flag_modelData = false;
	private boolean flag_Contact = false;
	/**
	 * Set only when a Model launch came from item detail. It tells the info window to load the
	 * photo from the item-image URL, the same folder the marker icon came from.
	 */
	private boolean flag_myItem = false;
	Model dataParserNewModel;
	SharedPreferences preferences;
	DataParserNew dataParserNew;
	ProgressDialog progressDialog;
	Bitmap bm;
	Display display;
	protected ImageLoader imageLoaderGal = ImageLoader.getInstance();
	DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		display = getWindowManager().getDefaultDisplay();
		setContentView(R.layout.mapview);
		preferences = this.getSharedPreferences("My_Pref", Context.MODE_PRIVATE);

		// Used only by the info window's ImageLoader call: spinner while loading, noimage for an
		// empty URI or a failed load, cached in memory and on disc.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.spinner_48_inner_holo).showImageForEmptyUri(R.drawable.noimage).showImageOnFail(R.drawable.noimage).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		display = getWindowManager().getDefaultDisplay();
		// Two launch modes. A contact launch sets both flags. An item-detail launch sets only
		// flag_modelData. Either way the extra "data" is read as a Model, otherwise as a
		// DataParserNew.
		if (preferences.getBoolean("from_contact", false))
		{
			flag_modelData = true;
			flag_Contact = true;
			// Cleared here so a later launch from elsewhere is not read as a contact launch.
			// "from_myitmdetail" is cleared later on the worker thread, because it still has to
			// choose the image URL there.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("from_contact", false);
			editor.commit();
		}
		if (preferences.getBoolean("from_myitmdetail", false))
		{
			flag_modelData = true;
		}
		LinearLayout iconLayout;
		if (flag_modelData)
		{
			// A ClassCastException here means the launch flags and the extra's actual type
			// disagree.
			dataParserNewModel = (Model) getIntent().getSerializableExtra("data");

			if (flag_Contact)
			{
				iconLayout = (LinearLayout) findViewById(ToolBarView.CONTACT);
				iconLayout.setBackgroundResource(R.drawable.tab_selected_bg);
			}
			else
			{
				iconLayout = (LinearLayout) findViewById(ToolBarView.MY_ITEMS);
				iconLayout.setBackgroundResource(R.drawable.tab_selected_bg);
			}
		}
		else
		{
			dataParserNew = (DataParserNew) getIntent().getSerializableExtra("data");

			iconLayout = (LinearLayout) findViewById(ToolBarView.SEARCH);
			iconLayout.setBackgroundResource(R.drawable.tab_selected_bg);
		}

		headTextView = (TextView) findViewById(R.id.headTextView);
		backTextView = (TextView) findViewById(R.id.backBtn);
		backTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		if (flag_modelData)
		{
			// The title falls back to the name when it is null or the literal text "null". The
			// handler and render repeat this same test.
			if (dataParserNewModel.getItemTitle() == null)
				headTextView.setText(dataParserNewModel.getName());
			else
			{
				if (dataParserNewModel.getItemTitle().equalsIgnoreCase("null"))
					headTextView.setText(dataParserNewModel.getName());
				else
					headTextView.setText(dataParserNewModel.getItemTitle());
			}

			// This branch runs only when both are null. If just one is null, the else branch hits
			// a NullPointerException and its catch falls back to the address.
			if (dataParserNewModel.getLatitude() == null && dataParserNewModel.getLongitude() == null)
			{
				if (dataParserNewModel.getAddress() != null)
				{
					if (!dataParserNewModel.getAddress().equalsIgnoreCase(""))
					{
						// The lookup runs on the image thread below, before the marker is placed.
						// If it fails, the coordinates keep whatever values they had before.
						geoAddress = dataParserNewModel.getAddress();
					}
					else
					{
						Toast.makeText(getApplicationContext(), R.string.nolocfound, Toast.LENGTH_LONG).show();
						// no coordinates to parse here
						mapLatitude = 0;
						mapLongitude = 0;
					}
				}
				else
				{
					mapLatitude = 0;
					mapLongitude = 0;
					Toast.makeText(getApplicationContext(), R.string.nolocfound, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				try
				{
					// A latitude of "0" is treated as missing, and a non-empty address wins. With
					// latitude "0", longitude "12.5" and address "", the toast shows and the
					// marker goes to (0, 12.5).
					if (dataParserNewModel.getLatitude().equalsIgnoreCase("0"))
					{
						if (dataParserNewModel.getAddress() != null)
						{
							if (!dataParserNewModel.getAddress().equalsIgnoreCase(""))
							{
								geoAddress = dataParserNewModel.getAddress();
							}
							else
							{
								Toast.makeText(getApplicationContext(), R.string.nolocfound, Toast.LENGTH_LONG).show();
								mapLatitude = Double.parseDouble(dataParserNewModel.getLatitude());
								mapLongitude = Double.parseDouble(dataParserNewModel.getLongitude());
							}
						}
						else
						{
							mapLatitude = Double.parseDouble(dataParserNewModel.getLatitude());
							mapLongitude = Double.parseDouble(dataParserNewModel.getLongitude());
						}
					}
					else
					{
						mapLatitude = Double.parseDouble(dataParserNewModel.getLatitude());
						mapLongitude = Double.parseDouble(dataParserNewModel.getLongitude());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					if (dataParserNewModel.getAddress() != null)
					{
						if (!dataParserNewModel.getAddress().equalsIgnoreCase(""))
						{
							geoAddress = dataParserNewModel.getAddress();
						}
						else
						{
							mapLatitude = 0;
							mapLongitude = 0;
							Toast.makeText(getApplicationContext(), R.string.nolocfound, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						mapLatitude = 0;
						mapLongitude = 0;
						Toast.makeText(getApplicationContext(), R.string.nolocfound, Toast.LENGTH_LONG).show();
					}
				}

			}
		}
		else
		{
			headTextView.setText(dataParserNew.getItemTitle());
			// Uses || instead of the Model branch's test, so one non-null value is enough to try
			// parsing. When both are null, geoAddress stays null, the coordinates stay 0.0 and no
			// toast is shown.
			if (dataParserNew.getLatitude() != null || dataParserNew.getLongitude() != null)
			{
				try
				{
					if (dataParserNew.getLatitude().equalsIgnoreCase("0"))
					{
						if (dataParserNew.getAddress() != null)
						{
							if (!dataParserNew.getAddress().equalsIgnoreCase(""))
							{
								geoAddress = dataParserNew.getAddress();
							}
							else
							{
								Toast.makeText(getApplicationContext(), R.string.nolocfound, Toast.LENGTH_LONG).show();
								mapLatitude = Double.parseDouble(dataParserNew.getLatitude());
								mapLongitude = Double.parseDouble(dataParserNew.getLongitude());
							}
						}
						else
						{
							mapLatitude = Double.parseDouble(dataParserNew.getLatitude());
							mapLongitude = Double.parseDouble(dataParserNew.getLongitude());
						}
					}
					else
					{
						mapLatitude = Double.parseDouble(dataParserNew.getLatitude());
						mapLongitude = Double.parseDouble(dataParserNew.getLongitude());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					if (dataParserNew.getAddress() != null)
					{
						if (!dataParserNew.getAddress().equalsIgnoreCase(""))
						{
							geoAddress = dataParserNew.getAddress();
						}
						else
						{
							mapLatitude = 0;
							mapLongitude = 0;
							Toast.makeText(getApplicationContext(), R.string.nolocfound, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						mapLatitude = 0;
						mapLongitude = 0;
						Toast.makeText(getApplicationContext(), R.string.nolocfound, Toast.LENGTH_LONG).show();
					}
				}

			}
		}
		// Long headers shrink: a 14-character title is drawn at text size 14, while 13 characters
		// keep the layout's size.
		if (headTextView.getText().length() > 13)
		{
			headTextView.setTextSize(14);
		}

		// Dismissed in the handler once the marker data is ready. Because it is cancelable, the
		// user can close it earlier while the worker keeps running.
		progressDialog = ProgressDialog.show(MyMapActivity.this, null, getString(R.string.loading));
		progressDialog.setCancelable(true);
		// The address lookup and the marker image are fetched off the main thread. The handler
		// then places the marker on the main thread once both are ready.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Geocoding runs before the download so the coordinates are final before the
				// message is sent; both calls block this thread.
				if (geoAddress != null)
					new getReverseGeoCoding().getAddress(geoAddress);
				if (flag_modelData)
				{
					// Item-detail launch: the photo comes from the item-image URL, with spaces
					// encoded as %20. flag_myItem is set so the info window uses the same URL.
					if (preferences.getBoolean("from_myitmdetail", false))
					{
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("from_myitmdetail", false);
						editor.commit();
						flag_myItem = true;
						marker = LoadImageFromWebOperations(getString(R.string.server_url_itemimg) + dataParserNewModel.getPhoto().replace(" ", "%20"));
					}
					else
						marker = LoadImageFromWebOperations(getString(R.string.server_url_userimg) + dataParserNewModel.getPhoto().replace(" ", "%20"));
				}
				else
				{
					// DataParserNew launch from item detail: here the user-image URL is used, and
					// the flag is cleared so it does not carry over to the next launch.
					if (preferences.getBoolean("from_myitmdetail", false))
					{
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("from_myitmdetail", false);
						editor.commit();
						marker = LoadImageFromWebOperations(getString(R.string.server_url_userimg) + dataParserNew.getPhoto().replace(" ", "%20"));
					}
					else
					{
						marker = LoadImageFromWebOperations(getString(R.string.server_url_itemimg) + dataParserNew.getPhoto());
					}
				}
				// The message's what value is never read; the message only signals that the fields
				// are ready.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there, where map calls
	 * are allowed.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if ((progressDialog != null) && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			if (flag_modelData)
			{
				if (dataParserNewModel.getItemTitle() == null)
					curLocString = dataParserNewModel.getName();
				else
				{
					if (dataParserNewModel.getItemTitle().equalsIgnoreCase("null"))
						curLocString = dataParserNewModel.getName();
					else
						curLocString = dataParserNewModel.getItemTitle();
				}
				addString = dataParserNewModel.getAddress();
			}
			else
			{
				curLocString = dataParserNew.getItemTitle();
				addString = dataParserNew.getAddress();
			}

			try
			{
				// If any step throws, the catch skips the marker, the camera move and the
				// info-window setup together.
				mapMarker = map.addMarker(new MarkerOptions().position(new LatLng(mapLatitude, mapLongitude)).icon(BitmapDescriptorFactory.fromBitmap(drawableToBitmap(marker))).draggable(true));
				// Centres on the marker at zoom 12.5, with no rotation or tilt, animated over 500
				// ms.
				CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(mapLatitude, mapLongitude)).zoom(12.5f).bearing(0).tilt(0).build();
				map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, null);
				// Because getInfoWindow returns a view, the map uses it as the whole window, and
				// getInfoContents is not consulted.
				map.setInfoWindowAdapter(new CustomInfoWindowAdapter());

				map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener()
				{

					@Override
					public void onMarkerDragStart(Marker arg0)
					{
						Log.d("System out", "onMarkerDragStart..." + arg0.getPosition());
					}

					@Override
					public void onMarkerDragEnd(Marker arg0)
					{
						Log.d("System out", "onMarkerDragEnd..." + arg0.getPosition().latitude + "..." + arg0.getPosition().longitude);
					}

					@Override
					public void onMarkerDrag(Marker arg0)
					{
						Log.i("System out", "onMarkerDrag...");
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Downloads an image and scales it to a square 20% of the display width. For example, a 1080
	 * px wide display gives 216×216. Any exception, or a stream that decodes to nothing, falls back
	 * to the bundled red_map_pin.
	 */
	public Drawable LoadImageFromWebOperations(String url)
	{
		// Any exception, including a bad URL, an HTTP failure or an undecodable stream, leaves the
		// bundled pin as the result, so callers always receive a drawable.
		Drawable drawable = null;
		try
		{
			URL u = new URL(url);

			HttpURLConnection connection = (HttpURLConnection) u.openConnection();
			// Only the connect phase is bounded, at 5000 ms; reading the body has no timeout set
			// here.
			connection.setConnectTimeout(5000);

			InputStream is = connection.getInputStream();
			drawable = Drawable.createFromStream(is, "src name");

			if (drawable != null)
			{
				Bitmap bitmap = drawableToBitmap(drawable);
				// Width and height get the same value, so aspect ratio is lost: a 400×200 photo on
				// a 1080 px display becomes 216×216.
				bitmap = getResizedBitmap(bitmap, (display.getWidth() * 20) / 100, (display.getWidth() * 20) / 100);
				drawable = new BitmapDrawable(bitmap);
			}
			else
				drawable = getResources().getDrawable(R.drawable.red_map_pin);

			is.close();
			connection.disconnect();

		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			drawable = getResources().getDrawable(R.drawable.red_map_pin);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			drawable = getResources().getDrawable(R.drawable.red_map_pin);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			drawable = getResources().getDrawable(R.drawable.red_map_pin);
		}
		return drawable;
	}

	/**
	 * A BitmapDrawable returns its own backing bitmap. Any other drawable is drawn into a new
	 * ARGB_8888 bitmap at its intrinsic size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable)
		{
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		else
		{
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Scales independently on each axis. For bm 432×216 with newHeight 216 and newWidth 216,
	 * scaleWidth is 0.5 and scaleHeight is 1.0, giving 216×216. The height argument comes before
	 * the width.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth)
	{
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	}

	/**
	 * Inflates one view per adapter and reuses it. Each getInfoWindow call refills it through
	 * render, so the same view serves every marker.
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
	{
		private final View mWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);

		@Override
		public View getInfoWindow(Marker marker)
		{
			render(marker, mWindow);
			return mWindow;
		}

		private void render(Marker marker, View view)
		{
			TextView curLocTextView = (TextView) view.findViewById(R.id.curLocTextView);
			TextView addTextView = (TextView) view.findViewById(R.id.indcityTextView);
			ImageView locImageView = (ImageView) view.findViewById(R.id.locImageView);
			// The title fallback matches onCreate's. flag_myItem picks the item-image or
			// user-image folder so the window's photo matches the marker icon.
			if (flag_modelData)
			{
				if (dataParserNewModel.getItemTitle() == null)
					curLocTextView.setText(dataParserNewModel.getName());
				else
				{
					if (dataParserNewModel.getItemTitle().equalsIgnoreCase("null"))
						curLocTextView.setText(dataParserNewModel.getName());
					else
						curLocTextView.setText(dataParserNewModel.getItemTitle());
				}
				addTextView.setText(dataParserNewModel.getAddress());
				if (flag_myItem)
					imageLoaderGal.displayImage(getString(R.string.server_url_itemimg) + dataParserNewModel.getPhoto().replace(" ", "%20"), locImageView, options);
				else
					imageLoaderGal.displayImage(getString(R.string.server_url_userimg) + dataParserNewModel.getPhoto().replace(" ", "%20"), locImageView, options);
			}
			else
			{
				curLocTextView.setText(dataParserNew.getItemTitle());
				addTextView.setText(dataParserNew.getAddress());
				// Unlike the Model branch, spaces in the photo name are passed through unencoded.
				imageLoaderGal.displayImage(getString(R.string.server_url_itemimg) + dataParserNew.getPhoto(), locImageView, options);
			}
		}

		@Override
		public View getInfoContents(Marker marker)
		{
			// Unused while getInfoWindow returns a view, which it does on every call.
			return null;
		}

	}

	/**
	 * Looks up coordinates for an address text through the public Google geocoding web service,
	 * writing the activity's coordinate fields directly. It is called only from the worker thread
	 * in onCreate.
	 */
	public class getReverseGeoCoding
	{
		public void getAddress(String address)
		{
			Parser_Json jparser = new Parser_Json();
			try
			{
				// The single-argument URLEncoder.encode uses the platform default charset. The
				// JSON is fetched through Parser_Json on the calling thread.
				JSONObject json = jparser.getJSONfromURL("https://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(address) + "&sensor=false");
				JSONArray results = json.getJSONArray("results");
				// Takes the first result only. An empty results array makes getJSONObject(0)
				// throw, so the catch leaves both fields unchanged.
				mapLongitude = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");

				mapLatitude = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
