/*
 * Runs the screen that creates a new listed item or edits an existing one, with its photos,
 * pick-list choices, visibility status and location. onCreate fills the form from saved
 * preferences or, in edit mode, from the Model passed in the intent, and then starts the location
 * lookups. Pick lists come from the application-wide GlobalClass cache, or getData fetches them
 * and setData shows them through the main-thread handler. Saving runs as a chain of worker threads
 * and handler messages: address lookup, then insert or update, then one multipart upload per
 * photo, then a jump to MyItemsActivity. Photos live in two parallel lists, paths or URLs in
 * drawablsArrayList and EXIF orientation in orientArrayList, which every add and remove must
 * change at the same index.
 */
package com.garrelix.mappinparty;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelix.util.ImageLoaderAdd;
import com.garrelix.util.IsNetworkConnection;
import com.garrelix.util.MemoryCache;
import com.garrelix.util.Model;
import com.garrelix.util.MyConstant;
import com.garrelix.util.MyLocationListener;
import com.garrelix.util.Parser_Json;
import com.garrelix.util.ToolBarView;
import com.garrelix.util.getLocationInfoGoogleAPI;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.Thread.UncaughtExceptionHandler;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the form views registered in onCreate and ImageChooserListener
 * for the image chooser callbacks. Most state sits in fields that the main thread and the worker
 * threads started below both read and write.
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class AddItemActivity extends Activity implements OnClickListener, ImageChooserListener {

	/**
	 * Loads a gallery selection into the large preview together with its orientation value;
	 * imageLoaderGal below loads server URLs with the options built in onCreate.
	 */
	ImageLoaderAdd imageLoader;
	SharedPreferences preferences;
	SharedPreferences prefDefaultLang;
	/**
	 * Shared singleton of the universal image loader; it displays server photos in edit mode, both
	 * in the preview and in the gallery strip.
	 */
	protected ImageLoader imageLoaderGal = ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * The photo menu dialog built around photoMenu; each of its buttons dismisses it through this
	 * field.
	 */
	Dialog d;
	private TextView dateTextView;
	private TextView priceTextView;
	private TextView catTextView;
	private TextView originTextView;
	private TextView statusTextView;
	private TextView titleTextView;
	/**
	 * Request code for the camera capture started by the take-photo button; onActivityResult acts
	 * on it only together with RESULT_OK.
	 */
	public static final int CAM_REQUREST = 1;
	private EditText memoEditText;
	private EditText postEditText;
	private EditText addEditText;
	private TextView countryTextView;
	private TextView locTextView;
	private Button addButton;
	private TextView homeTextView;
	private ImageView img;
	public LinearLayout footer_LinearLayout;

	LinearLayout imgLayout;
	public LinearLayout gallaryLayout;
	private Gallery g;

	Display display;

	Bitmap bm;

	/**
	 * Raw reply of the itemimage request, which is parsed into the photo lists when an item is
	 * edited.
	 */
	String imgRes;

	private String filePath;

	private EditText titleEditText;
	Long timeForImgname;

	String imgname;
	/**
	 * Photo list shown by the gallery: local file paths for new photos, full server URLs for
	 * photos loaded while editing. orientArrayList holds the EXIF orientation for the same index,
	 * so both lists must grow and shrink together.
	 */
	ArrayList<String> drawablsArrayList = new ArrayList<String>();
	ArrayList<Integer> orientArrayList = new ArrayList<Integer>();

	/**
	 * Target file for the camera capture, set by the take-photo button before the camera starts
	 * and read back in onActivityResult; empty means no capture path was set.
	 */
	private String imagepath = "";

	/**
	 * Date sent to the server with an insert, in yyyy-MM-dd form.
	 */
	private String convertedDate;

	String base64;
	/**
	 * Request code for the gallery pick started from the photo menu.
	 */
	private static final int SELECT_PICTURE = 2;

	Model model;
	/**
	 * String resource id naming which list getData fetches; setData switches on the same value
	 * when message 3 arrives, so it must not change while a fetch is running.
	 */
	int selectOption;
	/**
	 * When true, the next callDialog uploads the photos instead of saving the item; the handler
	 * sets it after a successful insert or update.
	 */
	boolean flag_picTake = false;
	/**
	 * Set when the country field was tapped, so setData opens the country dialog after the fetch;
	 * a fetch started from onCreate leaves it false and only fills the list.
	 */
	private boolean flag_start = false;
	/**
	 * Makes setData's country dialog use the origin title and write the picked name into the
	 * origin field.
	 */
	private boolean flag_origin = false;
	/**
	 * True while editing an existing item. It switches the home button to finishing, the photo
	 * delete to a server request, the gallery to URL loading and callDialog to editItemJsonCall;
	 * callDialog clears it once the update is sent.
	 */
	private boolean falg_editItem = false;

	/**
	 * Set when the location field was tapped; while false, addItemJsonCall replaces lat and log
	 * with the geocoded defaults. onResume clears it unless a location was handed back through
	 * preferences.
	 */
	boolean flag_newAdd = false;

	/**
	 * Visibility code sent to the server: "1" for private, "2" for public.
	 */
	String statusString = "1";

	/**
	 * Coordinates sent with the item, as text. Several paths write them: afterGettingLocation,
	 * ConvertPointToLocation, the forward geocoding of the typed address, callDialog's fallback
	 * and onResume.
	 */
	private String lat = "", log = "";
	String userImage;
	private boolean isEdit;

	private String currentDate = "";
	/**
	 * The listener myLocation registers last; mlocManager holds the manager that onDestroy removes
	 * every listener from.
	 */
	private LocationListener mlocListener = null;
	// Every listener getGPS and myLocation register, removed in onDestroy.
	private ArrayList<LocationListener> locationListeners = new ArrayList<LocationListener>();
	/**
	 * Counter for the wait loop that myLocation's worker thread runs before afterGettingLocation.
	 */
	private int waitLoops = 0;
	LocationManager mlocManager;

	private ArrayList<String> countryArrayList = new ArrayList<String>();
	private ArrayList<String> countryCodeArrayList = new ArrayList<String>();
	private ArrayList<String> originArrayList = new ArrayList<String>();
	private ArrayList<String> originCodeArrayList = new ArrayList<String>();
	private ArrayList<String> stateArrayList = new ArrayList<String>();
	private ArrayList<String> stateCodeArrayList = new ArrayList<String>();
	private ArrayList<String> priceArrayList = new ArrayList<String>();
	private ArrayList<String> priceCodeArrayList = new ArrayList<String>();
	private ArrayList<String> catArrayList = new ArrayList<String>();
	private ArrayList<String> catCodeArrayList = new ArrayList<String>();

	/**
	 * Address text from reverse geocoding a known position; empty means none was found yet, which
	 * also gates every new reverse geocoding call.
	 */
	private String gpsLocation = "";
	String provider;
	/**
	 * Last text reply of a server request, shared by getData and the insert and update calls and
	 * read by the handler on the main thread.
	 */
	String response;
	/**
	 * Server ids of the chosen country, state, origin, price range and category, each taken from
	 * the code list at the index picked in its dialog.
	 */
	String countryCodeString;
	String stateCodeString;
	String originCodeString;
	String priceCodeString;
	String catCodeString;
	/**
	 * Id of the item the photos belong to: from the model when editing, or from the insert reply
	 * when adding.
	 */
	private String itemId;

	String itemString;
	String memoString;
	String countryString;
	String addString;
	/**
	 * File name the upload reply reports; it stays null when the reply names none, which upload
	 * reads as a failure.
	 */
	String nameOFimageName;
	/**
	 * Last path segment of the selected photo as computed by photoMenu; the server delete request
	 * sends it.
	 */
	String imageNameString = "";
	/**
	 * GPS provider state read in onCreate and saved to preferences as statusOfGPS for the location
	 * field's click.
	 */
	private boolean statusOfGPS;

	ProgressDialog progressDialog;

	/**
	 * Number of items added, kept in preferences as text under itemcount.
	 */
	int itemCountLocal = 0;

	private Dialog dialog;

	/**
	 * Parts of the last geocoded address; addressPostCode fills the postal field and
	 * addressCountry is matched against the country list.
	 */
	String addressState = "", addressCountry = "", addressPostCode = "";
	/**
	 * Coordinates from forward geocoding the address or country name; they stay 0 until a lookup
	 * succeeds.
	 */
	double lat_default = 0;
	double long_default = 0;

	/**
	 * Image chooser state that onSaveInstanceState and onRestoreInstanceState keep across
	 * recreation.
	 */
	private ImageChooserManager imageChooserManager;
	private int chooserType;
	/**
	 * Message for the first empty required field, set by checkValidation and shown as a toast.
	 */
	private String validationString;

	InputStream is = null;
	HttpURLConnection connection = null;
	String imagepathString;

	MemoryCache memoryCache = new MemoryCache();

	/**
	 * Builds the form and its listeners, fills it for add or edit mode, and starts the location
	 * lookups. The order matters: the views must exist before the edit branch fills them, and the
	 * cached lists must be read before the edit branch matches the country name against them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, as window features cannot be requested once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// for out of memory handle the memory
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());

		preferences = getSharedPreferences("My_Pref", MODE_PRIVATE);
		prefDefaultLang = getSharedPreferences("My_Pref_DefltLang", MODE_PRIVATE);
		imageLoader = new ImageLoaderAdd(this);
		mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The provider state is saved so the location field's click can later choose between using
		// the fix and opening the map screen.
		statusOfGPS = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		new MyConstant(this);
		Editor editor_gps = preferences.edit();
		editor_gps.putBoolean("statusOfGPS", statusOfGPS);
		editor_gps.commit();

		display = getWindowManager().getDefaultDisplay();

		setContentView(R.layout.additem);

		// itemcount is stored as text; a missing key gives 0.
		itemCountLocal = Integer.parseInt(preferences.getString("itemcount", "0"));

		// creating image path if not created
		File rootsd = Environment.getExternalStorageDirectory();

		// mkdirs does nothing when the folder already exists; its path is saved as "path" and the
		// take-photo button builds capture file names from it.
		File SEFolder = new File(rootsd.getAbsolutePath() + "/Images");
		SEFolder.mkdirs();

		Editor editor3 = preferences.edit();
		editor3.putString("path", SEFolder.getAbsolutePath());
		// inRegister stays true while this screen is started; onStop sets it false.
		editor3.putBoolean("inRegister", true);
		editor3.commit();

		LinearLayout iconLayout = (LinearLayout) findViewById(ToolBarView.ADD_ITEM);
		iconLayout.setBackgroundResource(R.drawable.tab_selected_bg);

		// Keeps the keyboard closed on entry even though the form has text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		footer_LinearLayout = (LinearLayout) findViewById(ToolBarView.ADD_ITEM);
		footer_LinearLayout.setBackgroundResource(R.drawable.tab_selected_bg);
		toolBarView = findViewById(R.id.toolView);

		gallaryLayout = (LinearLayout) findViewById(R.id.gallaryLayout);

		titleTextView = (TextView) findViewById(R.id.tv_title);
		countryTextView = (TextView) findViewById(R.id.countryTextView);
		locTextView = (TextView) findViewById(R.id.locTextView);
		priceTextView = (TextView) findViewById(R.id.priceRangeTextView);
		catTextView = (TextView) findViewById(R.id.cateTextView);
		originTextView = (TextView) findViewById(R.id.originTextView);
		statusTextView = (TextView) findViewById(R.id.statusTextView);
		dateTextView = (TextView) findViewById(R.id.dateTextView);

		memoEditText = (EditText) findViewById(R.id.memoEditText);
		postEditText = (EditText) findViewById(R.id.postEditText);
		addEditText = (EditText) findViewById(R.id.addEditText);
		addButton = (Button) findViewById(R.id.addButton);
		titleEditText = (EditText) findViewById(R.id.titleEditText);

		// Only accountTypeId "1", which is also the default, shows the status field, starting at
		// private; for other accounts the field is hidden and statusString stays "1".
		if (preferences.getString("accountTypeId", "1").equalsIgnoreCase("1")) {
			statusTextView.setVisibility(View.VISIBLE);
			statusTextView.setText(R.string.privt);
		} else {
			statusTextView.setVisibility(View.GONE);
		}

		// Options for the shared loader: spinner while loading, placeholder for empty or failed
		// URLs, memory and disc cache, EXIF rotation, and RGB_565, which takes two bytes per pixel
		// instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.spinner_48_inner_holo).showImageForEmptyUri(R.drawable.noimageadd).showImageOnFail(R.drawable.noimageadd).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// Tapping a field hides the toolbar so the keyboard has room; the editor action, a key
		// press or another tap on the form shows it again.
		memoEditText.setOnClickListener(editClickListener);
		postEditText.setOnClickListener(editClickListener);
		addEditText.setOnClickListener(editClickListener);
		titleEditText.setOnClickListener(editClickListener);

		memoEditText.setOnEditorActionListener(editorActionListener);
		postEditText.setOnEditorActionListener(editorActionListener);
		addEditText.setOnEditorActionListener(editorActionListener);
		titleEditText.setOnEditorActionListener(editorActionListener);
		
		// Any edit in one of the four fields recomputes the toolbar's visibility from the title
		// field alone.
		memoEditText.addTextChangedListener(textWatcher);
		postEditText.addTextChangedListener(textWatcher);
		addEditText.addTextChangedListener(textWatcher);
		titleEditText.addTextChangedListener(textWatcher);

		// setting current date to textview
		Calendar calendar = Calendar.getInstance();
		// Today's date in dd/MM/yyyy, the form shown in the date field.
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
		currentDate = df.format(calendar.getTime());
		dateTextView.setText(currentDate);

		// ----------convert current date format-------------
		try {
			// Re-parses the shown date to get yyyy-MM-dd for the server; the yy pattern still
			// takes the full four-digit year, because SimpleDateFormat reads a year of more than
			// two digits literally.
			DateFormat df1 = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
			DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			convertedDate = df2.format(df1.parse(currentDate));

		} catch (ParseException e) {
			e.printStackTrace();
			// A parse failure blanks the date field, which then fails checkValidation.
			dateTextView.setText("");
		}

		// ---------------------------------------------
		homeTextView = (TextView) findViewById(R.id.homeBtn);
		homeTextView.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// In edit mode the button only closes this screen and returns to the caller; in
				// add mode it opens the dashboard and closes this screen.
				if (falg_editItem) {
					finish();
				} else {
					Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 7);
					AddItemActivity.this.startActivity(intent);
					AddItemActivity.this.finish();
				}
			}
		});

		// Address and postal code start from the values saved in preferences; the edit branch
		// below overwrites them with the model's.
		postEditText.setText(preferences.getString("postalcode", ""));
		addEditText.setText(preferences.getString("address", ""));

		// The stored text "null" is treated as no saved country or country id.
		if (!preferences.getString("country", "").equalsIgnoreCase("null")) {
			countryTextView.setText(preferences.getString("country", ""));
		}
		if (!preferences.getString("countryId", "").equalsIgnoreCase("null")) {
			countryCodeString = preferences.getString("countryId", "");
		}
		countryTextView.setOnClickListener(this);
		locTextView.setOnClickListener(this);
		priceTextView.setOnClickListener(this);
		catTextView.setOnClickListener(this);
		originTextView.setOnClickListener(this);
		statusTextView.setOnClickListener(this);
		addButton.setOnClickListener(this);

		imgLayout = new LinearLayout(this);
		// The preview scales a 320x220 box on a 480x800 design to the display: a 720x1280 display
		// gives 480x352.
		imgLayout.setLayoutParams(new LayoutParams(display.getWidth() * 320 / 480, display.getHeight() * 220 / 800));
		imgLayout.setGravity(Gravity.CENTER);
		imgLayout.setPadding(5, 5, 5, 5);

		img = new ImageView(this);
		img.setLayoutParams(new LayoutParams(display.getWidth() * 320 / 480, display.getHeight() * 220 / 800));
		img.setScaleType(ScaleType.FIT_XY);
		img.setBackgroundResource(R.drawable.noimageadd);
		imgLayout.addView(img);

		g = new Gallery(this);
		g.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		g.setGravity(Gravity.LEFT);
		g.setSpacing(5);
		// Each photo-list change below installs a new ImageAdapter rather than notifying the old
		// one, so getView runs again for every visible entry.
		g.setAdapter(new ImageAdapter(this));

		g.setOnItemSelectedListener(new OnItemSelectedListener() {

			// Shows the picked entry in the preview with its orientation and records it in
			// imagepathString, which photoMenu turns into the name the delete button uses. Spaces
			// become %20 so server URLs that contain spaces still load.
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				try {
					try {
						imageLoader.DisplayImage(drawablsArrayList.get(arg2).replace(" ", "%20"), img, orientArrayList.get(arg2));
					} catch (Exception e) {
						e.printStackTrace();
					}

					imagepathString = drawablsArrayList.get(arg2);
				} catch (Exception e) {

					e.printStackTrace();
					Bitmap thumbBG = BitmapFactory.decodeFile(drawablsArrayList.get(arg2));

					int orientation = orientArrayList.get(arg2);

					Matrix matrix = new Matrix();
					if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
						matrix.postRotate(90);
					}
					Bitmap.createBitmap(thumbBG, 0, 0, thumbBG.getWidth(), thumbBG.getHeight(), matrix, true);

					BitmapDrawable bitmapDrawable = new BitmapDrawable(thumbBG);
					img.setBackgroundDrawable(bitmapDrawable);

				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		gallaryLayout.addView(imgLayout);
		gallaryLayout.addView(g);

		img.setOnClickListener(this);

		// Pick lists come from the application object, so a fetch made on one screen serves later
		// screens; an empty list triggers a fetch when it is needed.
		stateArrayList = ((GlobalClass) getApplicationContext()).getStateArrayList();
		stateCodeArrayList = ((GlobalClass) getApplicationContext()).getStateCodeArrayList();

		countryArrayList = ((GlobalClass) getApplicationContext()).getCountryArrayList();
		countryCodeArrayList = ((GlobalClass) getApplicationContext()).getCountryCodeArrayList();

		priceArrayList = ((GlobalClass) getApplicationContext()).getPriceArrayList();
		priceCodeArrayList = ((GlobalClass) getApplicationContext()).getPriceCodeArrayList();
		catArrayList = ((GlobalClass) getApplicationContext()).getCatArrayList();
		catCodeArrayList = ((GlobalClass) getApplicationContext()).getCatCodeArrayList();

		originArrayList = ((GlobalClass) getApplicationContext()).getOriginArrayList();
		originCodeArrayList = ((GlobalClass) getApplicationContext()).getOriginCodeArrayList();

		// The edit flag is one-shot: it is read and reset at once, so the next time this screen
		// opens it starts in add mode unless the flag is set again.
		isEdit = preferences.getBoolean("falg_editItem", false);
		if (isEdit) {
			Editor editor11 = preferences.edit();
			editor11.putBoolean("falg_editItem", false);
			editor11.commit();
			falg_editItem = true;
			img.setBackgroundResource(R.drawable.spinner_48_inner_holo);
			// The item to edit arrives as a serializable Model under the extra editData.
			model = (Model) getIntent().getSerializableExtra("editData");

			// ----------convert current date format-------------
			try {
				// The stored date, pattern yyyy-MM-dd hh:mm:ss, becomes dd/MM/yyyy here and
				// yyyy-MM-dd in the next block.
				DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
				DateFormat df2 = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
				currentDate = df2.format(df1.parse(model.getDateAdded()));
			} catch (ParseException e) {
				e.printStackTrace();
				dateTextView.setText("");
			}

			// ----------convert current date format-------------
			try {
				DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
				DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
				convertedDate = df2.format(df1.parse(model.getDateAdded()));
			} catch (ParseException e) {
				e.printStackTrace();
				dateTextView.setText("");
			}

			// Language codes jp, ct and cs show the yyyy-MM-dd form in the date field; every other
			// code shows dd/MM/yyyy.
			if (prefDefaultLang.getString("langCode", "en").equalsIgnoreCase("jp") || prefDefaultLang.getString("langCode", "en").equalsIgnoreCase("ct") || prefDefaultLang.getString("langCode", "en").equalsIgnoreCase("cs")) {
				dateTextView.setText(convertedDate);
			} else {
				dateTextView.setText(currentDate);
			}

			homeTextView.setBackgroundResource(R.drawable.back_btn);
			homeTextView.setText(R.string.back);
			titleTextView.setText(getString(R.string.edititem_hdtitle));
			addButton.setText(getString(R.string.submit));

			// Ids from the model seed every selection, so an unchanged form sends the same choices
			// back with the update.
			countryCodeString = model.getCountryId();
			stateCodeString = model.getStateId();
			originCodeString = model.getOriginId();
			priceCodeString = model.getPricerangeId();
			catCodeString = model.getCategoryId();
			itemId = model.getItemid();

			countryTextView.setText(model.getCountryName());
			addEditText.setText(model.getAddress());
			priceTextView.setText(model.getPriceRange());
			catTextView.setText(model.getCategoryName());
			originTextView.setText(model.getOriginName());

			memoEditText.setText(model.getMemo());
			postEditText.setText(model.getPostalcode());
			titleEditText.setText(model.getItemTitle());

			// If the model's country name appears in the cached list, the code at the same index
			// replaces the model's country id.
			for (int i = 0; i < countryArrayList.size(); i++) {
				if (model.getCountryName().equalsIgnoreCase(countryArrayList.get(i))) {
					countryTextView.setText(model.getCountryName());
					countryCodeString = countryCodeArrayList.get(i);
				}
			}

			// The model's status text is compared with "Public" and with the public label of the
			// current language; anything else counts as private.
			if (model.getListItem().equalsIgnoreCase("Public") || model.getListItem().equalsIgnoreCase(getString(R.string.publc))) {
				statusString = "2";
				statusTextView.setText(getString(R.string.publc));
			} else {
				statusString = "1";
				statusTextView.setText(getString(R.string.privt));
			}

			try {
				imageLoaderGal.displayImage(getString(R.string.server_url_itemimg) + model.getPhoto().replace(" ", "%20"), img, options);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The main photo's URL becomes the selection, so the delete button targets it until
			// another gallery entry is picked.
			imagepathString = getString(R.string.server_url_itemimg) + model.getPhoto();
			// With no cached countries a fetch starts; flag_start is false here, so setData fills
			// the list without opening a dialog.
			if (countryArrayList.isEmpty()) {
				selectOption = R.string.country;
				callDialogForSelectOption();
			}

			// Loads the names of the item's photos into the gallery lists off the main thread,
			// replacing anything they held.
			imgAsyncTask asyncTask = new imgAsyncTask();
			asyncTask.execute((Void[]) null);

		}

		// -------------------------------------------

		try {
			// getGPS saves a last known position and may fill gpsLocation; myLocation then listens
			// for updates and copies the saved coordinates into lat and log.
			getGPS();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// -------------------------------------------

		try {
			myLocation();
		} catch (Exception e) {

			e.printStackTrace();
		}

		// Add mode fetches the country list the same silent way when it is empty.
		if (!falg_editItem) {
			if (countryArrayList.isEmpty()) {
				selectOption = R.string.country;
				callDialogForSelectOption();
			}
		}

	}

	protected void onRestart() {
	      super.onRestart();
	}
	
	/**
	 * Hides the toolbar when one of the four edit fields is tapped.
	 */
	View.OnClickListener editClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if (toolBarView != null) {
					toolBarView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shows the toolbar again and closes the keyboard; returning true tells the field the action
	 * was handled, so it does no default action of its own.
	 */
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			toolBarView.setVisibility(View.VISIBLE);
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	};
	
	/**
	 * Shows the toolbar only while the title field is empty, whichever of the four fields changed.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			if(toolBarView!=null){
				toolBarView.setVisibility(View.GONE);
				if(titleEditText.getText().length()==0){
					toolBarView.setVisibility(View.VISIBLE);
				}else{
					toolBarView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			
		}
		
	};
	
	View toolBarView;

	/**
	 * Handles taps on the form fields, the add button and the preview. It first shows the toolbar
	 * and hides the keyboard; with no focused view getCurrentFocus returns null and the exception
	 * is caught. Each list field opens a dialog from its cached list, or fetches the list first
	 * when it is empty.
	 */
	public void onClick(View v) {
		if (toolBarView != null) {
			toolBarView.setVisibility(View.VISIBLE);
		}

		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (v == countryTextView) {
			// flag_start asks setData to open the dialog once the fetch ends; clearing flag_origin
			// makes that dialog fill the country field.
			flag_start = true;
			flag_origin = false;
			if (countryArrayList.isEmpty()) {
				selectOption = R.string.country;
				callDialogForSelectOption();
			} else {
				// Names and codes share the index, so the tapped index picks the matching server
				// id.
				final String[] items = countryArrayList.toArray(new String[countryArrayList.size()]);
				AlertDialog.Builder builder = new AlertDialog.Builder(AddItemActivity.this);
				builder.setTitle(R.string.selectcountry);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						countryTextView.setText(items[item]);
						countryCodeString = countryCodeArrayList.get(item);
						// A new country clears the address, which may belong to the old country.
						addEditText.setText("");

					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
		if (v == priceTextView) {

			// An empty price list starts a fetch, and setData's price branch opens the dialog
			// itself when the reply arrives.
			if (priceArrayList.isEmpty()) {
				selectOption = R.string.pricerange;
				callDialogForSelectOption();
			} else {
				final String[] items = priceArrayList.toArray(new String[priceArrayList.size()]);
				AlertDialog.Builder builder = new AlertDialog.Builder(AddItemActivity.this);
				builder.setTitle(R.string.selectprice);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						priceTextView.setText(items[item]);

						priceCodeString = priceCodeArrayList.get(item);

					}

				});
				AlertDialog alert = builder.create();
				alert.show();
			}

		}

		if (v == catTextView) {
			if (catArrayList.isEmpty()) {
				selectOption = R.string.category;
				callDialogForSelectOption();
			} else {
				final String[] items = catArrayList.toArray(new String[catArrayList.size()]);
				AlertDialog.Builder builder = new AlertDialog.Builder(AddItemActivity.this);
				builder.setTitle(R.string.selectcat);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						catTextView.setText(items[item]);

						catCodeString = catCodeArrayList.get(item);

					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}

		}
		if (v == originTextView) {
			flag_origin = true;
			// An empty origin list starts a fetch, and setData's origin branch opens the dialog
			// itself when the reply arrives.
			if (originArrayList.isEmpty()) {
				selectOption = R.string.origin;
				callDialogForSelectOption();
			} else {

				final String[] items = originArrayList.toArray(new String[originArrayList.size()]);
				AlertDialog.Builder builder = new AlertDialog.Builder(AddItemActivity.this);
				builder.setTitle(R.string.selectorigin);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						originTextView.setText(items[item]);

						originCodeString = originCodeArrayList.get(item);

					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

		if (v == statusTextView) {
			// The choice is stored by comparing the picked text with the private label, so only
			// that label maps to "1" and the other maps to "2".
			final String[] items = { getString(R.string.privt), getString(R.string.publc) };
			AlertDialog.Builder builder = new AlertDialog.Builder(AddItemActivity.this);

			builder.setTitle(R.string.selectstatus);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (items[item].equalsIgnoreCase(getString(R.string.privt))) {
						statusString = "1";
					} else {
						statusString = "2";
					}
					statusTextView.setText(items[item]);

				}
			});
			AlertDialog alert = builder.create();
			alert.show();

		}

		if (v == addButton) {
			// At least one photo is required before the fields are validated.
			if (drawablsArrayList.isEmpty()) {
				Toast.makeText(getApplicationContext(), getString(R.string.plzselectimg), Toast.LENGTH_SHORT).show();
			} else {
				if (checkValidation()) {
					// Looks up the typed address, or the country if the address is empty, on a
					// worker thread behind the loading dialog. This fills the default coordinates,
					// postal code and country; message 6 then starts callDialog, which reads them.
					progressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
					new Thread(new Runnable() {
						public void run() {
							getReverseGeoCoding reverseGeoCoding = new getReverseGeoCoding();
							// An empty address falls back to geocoding the chosen country's name.
							if (addEditText.getText().length() == 0) {
								reverseGeoCoding.getAddress(countryTextView.getText().toString());
							} else {
								reverseGeoCoding.getAddress(addEditText.getText().toString());
							}

							// Sent even when the lookup fails, so saving goes on with whatever
							// coordinates are already set.
							handler.sendEmptyMessage(6);
						}
					}).start();
				} else {
					Toast.makeText(getApplicationContext(), validationString, Toast.LENGTH_SHORT).show();
				}
			}
		}
		if (v == img) {
			// dialog without the black background
			d = new Dialog(AddItemActivity.this, R.style.Theme_Transparent);
			// Wide displays get a full-width menu; others get a box of 400/480 of
			// MyConstant.SCREEN_WIDTH by 350/800 of SCREEN_HEIGHT, e.g. 400x350 when those are 480
			// and 800.
			if (display.getWidth() >= 800) {
				d.addContentView(photoMenu(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			} else {
				d.addContentView(photoMenu(MyConstant.SCREEN_WIDTH * 400 / 480, MyConstant.SCREEN_HEIGHT * 350 / 800), new LayoutParams(MyConstant.SCREEN_WIDTH * 400 / 480, MyConstant.SCREEN_HEIGHT * 350 / 800));
			}
			d.show();

		}

		if (v == locTextView) {
			// Lets addItemJsonCall keep the coordinates found here instead of the geocoded
			// defaults.
			flag_newAdd = true;

			// Clearing gpsLocation lets getGPS and afterGettingLocation reverse geocode afresh.
			gpsLocation = "";
			try {
				getGPS();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// -------------------------------------------

			try {
				myLocation();
			} catch (Exception e) {

				e.printStackTrace();
			}
			// With GPS on at start, a geocoded address and postal code fill the form; with no
			// address found, or with GPS off, the map screen opens, which needs a country to be
			// chosen first.
			if (preferences.getBoolean("statusOfGPS", false)) {

				if (gpsLocation.equalsIgnoreCase("")) {
					if (countryTextView.getText().length() == 0) {
						Toast.makeText(getApplicationContext(), getString(R.string.selectcountry_validtn), Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(getApplicationContext(), MyMapActivityGetLocation.class);
						intent.putExtra("country", countryTextView.getText().toString());
						intent.putExtra("addGPS", addEditText.getText().toString());
						startActivity(intent);
					}
				} else {
					addEditText.setText(gpsLocation);
					postEditText.setText(addressPostCode);
				}

			} else {
				if (countryTextView.getText().length() == 0) {
					Toast.makeText(getApplicationContext(), getString(R.string.selectcountry_validtn), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(getApplicationContext(), MyMapActivityGetLocation.class);
					intent.putExtra("country", countryTextView.getText().toString());
					intent.putExtra("addGPS", addEditText.getText().toString());
					startActivity(intent);
				}
			}
		}

	}

	/**
	 * Runs the save chain's next network step on a worker thread behind a cancelable loading
	 * dialog. With flag_picTake set it uploads every photo and reports 1 or 5; otherwise it fills
	 * blank coordinates from the geocoded defaults and sends the update or the insert, which
	 * report 4 or 2.
	 */
	public void callDialog() {
		progressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
		progressDialog.setCancelable(true);
		new Thread(new Runnable() {
					public void run() {

						if (flag_picTake) {
							// Cleared before the uploads so a later call goes back to saving
							// instead of uploading.
							flag_picTake = false;
							boolean uploaded = true;
							for (int i = 0; i < drawablsArrayList.size(); i++) {
								// upload is called before the && so every photo is still tried
								// after an earlier one fails; uploaded stays true only if all of
								// them succeed.
								uploaded = upload(drawablsArrayList.get(i), orientArrayList.get(i)) && uploaded;
							}

							// 1: photos uploaded, 5: a photo was not uploaded
							handler.sendEmptyMessage(uploaded ? 1 : 5);
						} else {

							// Blank text, a single space or the text "null" all count as no
							// coordinates.
							if (lat.equalsIgnoreCase("") || lat.equalsIgnoreCase(" ") || lat.equalsIgnoreCase("null")) {
								lat = lat_default + "";
								log = long_default + "";
							}

							if (falg_editItem) {
								editItemJsonCall();
								// Cleared after the update is sent; from here on ImageAdapter and
								// the delete button treat the screen as add mode.
								falg_editItem = false;
							} else {
								addItemJsonCall();
							}
						}
					}
				}).start();
	}

	/**
	 * Fetches the list named by selectOption on a worker thread; the handler's message 3 then
	 * hands the reply to setData on the main thread.
	 */
	public void callDialogForSelectOption() {
		progressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
		progressDialog.setCancelable(true);
		new Thread(new Runnable() {
					public void run() {

						getData();

					}
				}).start();
	}

	/**
	 * Runs on the main thread and finishes the steps started on worker threads. 1 means the photos
	 * were uploaded, 2 is the insert reply, 3 means a list fetched by getData is ready for
	 * setData, 4 is the update reply, 5 means a photo was not uploaded, and 6 means the address
	 * lookup for the add button is done.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message ends the current loading dialog, and the status choice is saved to
			// preferences whatever the message is.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			Editor editor = preferences.edit();
			editor.putString("statusString", statusString);
			editor.commit();

			switch (msg.what) {
			// The item itself was saved, so after the message it is counted and listed as for 1.
			case 5:
				Toast.makeText(getApplicationContext(), R.string.imgnotuploaded, Toast.LENGTH_SHORT).show();
			// Reached after the photo uploads of both inserts and updates, so both add one to
			// itemcount before MyItemsActivity opens.
			case 1: {
				itemCountLocal = itemCountLocal + 1;
				Editor editor2 = preferences.edit();
				editor2.putString("itemcount", itemCountLocal + "");
				editor2.commit();
				Intent intent = new Intent(getApplicationContext(), MyItemsActivity.class);
				AddItemActivity.this.startActivity(intent);
				AddItemActivity.this.finish();
				break;
			}
			case 2:
				// A null reply means the insert failed and the screen stays; otherwise photos, if
				// any, are uploaded by a second callDialog, which now sees flag_picTake.
				if (response != null) {

					if (drawablsArrayList.isEmpty()) {
						itemCountLocal = itemCountLocal + 1;
						Editor editor2 = preferences.edit();
						editor2.putString("itemcount", itemCountLocal + "");
						editor2.commit();
						Toast.makeText(getApplicationContext(), R.string.recordinserted, Toast.LENGTH_SHORT).show();
						Intent intent1 = new Intent(getApplicationContext(), MyItemsActivity.class);
						AddItemActivity.this.startActivity(intent1);
						AddItemActivity.this.finish();
					} else {
						flag_picTake = true;

						callDialog();
					}

				} else {
					Toast.makeText(getApplicationContext(), R.string.recordnotinserted, Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				setData();
				break;
			case 6:
				callDialog();
				break;
			case 4:
				// Same as the insert reply, except that the item count is left unchanged when
				// there are no photos.
				if (response != null) {

					if (drawablsArrayList.isEmpty()) {

						Toast.makeText(getApplicationContext(), R.string.recordupdated, Toast.LENGTH_SHORT).show();
						Intent intent1 = new Intent(getApplicationContext(), MyItemsActivity.class);
						AddItemActivity.this.startActivity(intent1);
						AddItemActivity.this.finish();
					} else {
						flag_picTake = true;

						callDialog();
					}

				} else {
					Toast.makeText(getApplicationContext(), R.string.recordnotinserted, Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the insert request from the form and sends it on the calling worker thread. Text
	 * fields go through jsonText so quotes and other characters survive inside the URL-encoded
	 * JSON, whose own quotes are written as %22. The first object of the reply gives the new
	 * itemId that the photo uploads send; message 2 always follows, and a null response tells the
	 * handler the insert failed.
	 */
	public void addItemJsonCall() {
		String itemtitleString = titleEditText.getText().toString();
		String itemmemoString = memoEditText.getText().toString();
		String itemcountryString = countryTextView.getText().toString();
		String itemaddString = addEditText.getText().toString();

		try {
			// These UTF-8-as-ISO-8859-1 copies are kept in fields; the request below is built from
			// the original text instead.
			itemString = new String(itemtitleString.getBytes("UTF-8"), "ISO-8859-1");
			memoString = new String(itemmemoString.getBytes("UTF-8"), "ISO-8859-1");
			countryString = new String(itemcountryString.getBytes("UTF-8"), "ISO-8859-1");
			addString = new String(itemaddString.getBytes("UTF-8"), "ISO-8859-1");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// Unless the location field was tapped, the coordinates sent are those of the forward
		// geocoding of the typed address or country.
		if (flag_newAdd == false) {
			lat = lat_default + "";
			log = long_default + "";
		}

		// stateId is always sent as 0 and state as "a"; dateAdded is the yyyy-MM-dd form set in
		// onCreate.
		String jsonString = "json=[{%22userId%22:%22" + preferences.getString("userId", "") + "%22,%22itemTitle%22:%22" + jsonText(itemtitleString) + "%22,%22languageId%22:%22" + preferences.getString("langId", "1") + "%22,%22pricerangeId%22:%22" + priceCodeString + "%22,%22originId%22:%22" + originCodeString + "%22,%22categoryId%22:%22" + catCodeString + "%22,%22listItem%22:%22" + statusString + "%22,%22memo%22:%22" + jsonText(itemmemoString.replace("\n", " ")) + "%22,%22countryId%22:%22" + countryCodeString + "%22,%22stateId%22:%220%22,%22postalcode%22:%22" + jsonText(postEditText.getText().toString()) + "%22,%22address%22:%22" + jsonText(itemaddString) + "%22,%22dateAdded%22:%22" + convertedDate + "%22,%22latitude%22:%22" + lat + "%22,%22longitude%22:%22" + log + "%22,%22country%22:%22" + jsonText(itemcountryString) + "%22,%22state%22:%22a%22}]";

		response = Connection.ConnectionResponseWithSpace(getString(R.string.server_url) + "action=itemInsert&table=item&" + jsonString);
		try {
			// A reply that is not a JSON array, or lacks itemId, leaves itemId unchanged and is
			// only logged.
			JSONArray jsonArray = new JSONArray(response);
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			if (jsonObject.has("itemId")) {
				itemId = jsonObject.optString("itemId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		handler.sendEmptyMessage(2);
	}

	/**
	 * Sends the changed fields as an update for the model's item and then posts message 4. Unlike
	 * the insert it reads nothing from the reply, sends statusId instead of listItem, and sends no
	 * date or country name.
	 */
	public void editItemJsonCall() {
		String itemtitleString = titleEditText.getText().toString();
		String itemmemoString = memoEditText.getText().toString();
		String itemcountryString = countryTextView.getText().toString();
		String itemaddString = addEditText.getText().toString();

		try {
			itemString = new String(itemtitleString.getBytes("UTF-8"), "ISO-8859-1");
			memoString = new String(itemmemoString.getBytes("UTF-8"), "ISO-8859-1");
			countryString = new String(itemcountryString.getBytes("UTF-8"), "ISO-8859-1");
			addString = new String(itemaddString.getBytes("UTF-8"), "ISO-8859-1");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// The memo gets a trailing encoded space, and the where clause selects the item by its
		// URL-encoded id.
		response = Connection.ConnectionResponseWithSpace(getString(R.string.server_url) + "action=update&table=item&" + "json=[{%22itemTitle%22:%22" + jsonText(itemtitleString) + "%22,%22languageId%22:%22" + preferences.getString("langId", "1") + "%22,%22pricerangeId%22:%22" + priceCodeString + "%22,%22originId%22:%22" + originCodeString + "%22,%22categoryId%22:%22" + catCodeString + "%22,%22statusId%22:%22" + statusString + "%22,%22memo%22:%22" + jsonText(itemmemoString.replace("\n", " ")) + "%20" + "%22,%22countryId%22:%22" + countryCodeString + "%22,%22stateId%22:%220%22,%22postalcode%22:%22" + jsonText(postEditText.getText().toString()) + "%22,%22address%22:%22" + jsonText(itemaddString) + "%22,%22latitude%22:%22" + lat + "%22,%22longitude%22:%22" + log + "%22}]&where=%20itemId=" + urlText(model.getItemid()));

		handler.sendEmptyMessage(4);
	}

	/**
	 * Escapes text as a JSON string body and then URL-encodes it, with null treated as empty. For
	 * example He said "hi" is quoted to "He said \"hi\"", loses its outer quotes and encodes to
	 * He+said+%5C%22hi%5C%22.
	 */
	public static String jsonText(String text) {
		String quoted = JSONObject.quote(text == null ? "" : text);
		return urlText(quoted.substring(1, quoted.length() - 1));
	}

	/**
	 * URL-encodes as UTF-8, so a space becomes + and é becomes %C3%A9; null gives empty text.
	 * Every Java platform supports UTF-8, so the raw-text fallback is not reached in practice.
	 */
	public static String urlText(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Runs on a worker thread, sends the request named by selectOption, stores the reply in
	 * response (or in imgRes for the photo names) and posts message 3. A selectOption outside
	 * these cases sends nothing and posts no message, so the loading dialog stays until it is
	 * cancelled.
	 */
	public void getData() {

		switch (selectOption) {

		case R.string.country:
			response = Connection.ConnectionResponse(getString(R.string.server_url) + "action=countryList&languageId=" + preferences.getString("langId", "1"));
			handler.sendEmptyMessage(3);
			break;
		case R.string.state:
			// The state list is filtered by the chosen country's code.
			response = Connection.ConnectionResponse(getString(R.string.server_url) + "action=stateList&languageId=" + preferences.getString("langId", "1") + "&countryId=" + countryCodeString);
			handler.sendEmptyMessage(3);
			break;
		case R.string.origin:
			response = Connection.ConnectionResponse(getString(R.string.server_url) + "action=originList&languageId=" + preferences.getString("langId", "1"));
			handler.sendEmptyMessage(3);
			break;
		case R.string.pricerange:
			response = Connection.ConnectionResponse(getString(R.string.server_url) + "action=pricerangeList&languageId=" + preferences.getString("langId", "1"));
			handler.sendEmptyMessage(3);
			break;
		case R.string.category:
			response = Connection.ConnectionResponse(getString(R.string.server_url) + "action=categoryList&languageId=" + preferences.getString("langId", "1"));
			handler.sendEmptyMessage(3);
			break;
		case R.string.edititem:
			// Photo names go to imgRes, not response; setData's edititem branch parses them.
			imgRes = Connection.ConnectionResponse(getString(R.string.server_url) + "action=itemimage&itemId=" + model.getItemid());
			handler.sendEmptyMessage(3);
			break;
		case R.string.delete:
			// The delete sends imageNameString, which photoMenu set from the selected photo.
			response = Connection.ConnectionResponseWithSpace(getString(R.string.server_url) + "action=deleteitemphoto&itemId=" + model.getItemid() + "&img=" + imageNameString);
			handler.sendEmptyMessage(3);
			break;
		}

	}

	/**
	 * Runs on the main thread after message 3 and parses the reply for the same selectOption that
	 * getData used. Each list branch empties the local and application-wide lists, refills names
	 * and codes in parallel from the JSON array and, where shown, opens a pick dialog; a reply
	 * that fails to parse leaves the lists empty.
	 */
	public void setData() {
		switch (selectOption) {

		case R.string.country:

			countryArrayList.clear();
			countryCodeArrayList.clear();
			((GlobalClass) getApplicationContext()).getCountryArrayList().clear();
			((GlobalClass) getApplicationContext()).getCountryCodeArrayList().clear();

			try {
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Names and codes are added at the same index so a dialog index maps to the
					// right id.
					countryArrayList.add(jsonObject.optString("txtname"));
					countryCodeArrayList.add(jsonObject.optString("intcountryid"));
					((GlobalClass) getApplicationContext()).setCountryArrayList(countryArrayList);
					((GlobalClass) getApplicationContext()).setCountryCodeArrayList(countryCodeArrayList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only a fetch started by tapping the country field opens the dialog; flag_start is
			// reset so later fetches stay silent.
			if (flag_start) {
				flag_start = false;

				final String[] country = countryArrayList.toArray(new String[countryArrayList.size()]);
				AlertDialog.Builder builderCountry = new AlertDialog.Builder(AddItemActivity.this);
				if (flag_origin) {
					builderCountry.setTitle(R.string.selectorigin);
				} else {
					builderCountry.setTitle(R.string.selectcountry);
				}
				builderCountry.setItems(country, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						if (flag_origin) {
							originTextView.setText(country[item]);

						} else {
							countryTextView.setText(country[item]);

						}
						// The picked code always goes to countryCodeString, also when the dialog
						// carries the origin title.
						countryCodeString = countryCodeArrayList.get(item);

						addEditText.setText("");
					}
				});
				AlertDialog alertCountry = builderCountry.create();
				alertCountry.show();
			}
			break;
		case R.string.state:
			stateArrayList.clear();
			stateCodeArrayList.clear();
			((GlobalClass) getApplicationContext()).getStateArrayList().clear();
			((GlobalClass) getApplicationContext()).getStateCodeArrayList().clear();

			try {
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					stateArrayList.add(jsonObject.optString("name"));
					stateCodeArrayList.add(jsonObject.optString("stateId"));
					((GlobalClass) getApplicationContext()).setStateArrayList(stateArrayList);
					((GlobalClass) getApplicationContext()).setStateCodeArrayList(stateCodeArrayList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// States have no field on the form; a pick only sets stateCodeString, and an empty
			// result shows a toast instead.
			if (stateArrayList.isEmpty() == false) {
				final String[] state = stateArrayList.toArray(new String[stateArrayList.size()]);
				AlertDialog.Builder builderState = new AlertDialog.Builder(AddItemActivity.this);
				builderState.setTitle(R.string.selectstate);
				builderState.setItems(state, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						stateCodeString = stateCodeArrayList.get(item);

					}
				});
				AlertDialog alertState = builderState.create();
				alertState.show();
			} else {
				Toast.makeText(getApplicationContext(), "State not found.", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.string.origin:

			originArrayList.clear();
			originCodeArrayList.clear();
			((GlobalClass) getApplicationContext()).getOriginArrayList().clear();
			((GlobalClass) getApplicationContext()).getOriginCodeArrayList().clear();

			try {
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Origins are read with the same txtname and intcountryid keys as countries.
					originArrayList.add(jsonObject.optString("txtname"));
					originCodeArrayList.add(jsonObject.optString("intcountryid"));
					((GlobalClass) getApplicationContext()).setOriginArrayList(originArrayList);
					((GlobalClass) getApplicationContext()).setOriginCodeArrayList(originCodeArrayList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The origin dialog opens even when the list came back empty, and so do the price and
			// category dialogs below.
			final String[] origin = originArrayList.toArray(new String[originArrayList.size()]);
			AlertDialog.Builder builderOrigin = new AlertDialog.Builder(AddItemActivity.this);
			builderOrigin.setTitle(R.string.selectorigin);
			builderOrigin.setItems(origin, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					originTextView.setText(origin[item]);
					originCodeString = originCodeArrayList.get(item);

				}
			});
			AlertDialog alertOrigin = builderOrigin.create();
			alertOrigin.show();

			break;
		case R.string.pricerange:

			priceArrayList.clear();
			priceCodeArrayList.clear();
			((GlobalClass) getApplicationContext()).getPriceArrayList().clear();
			((GlobalClass) getApplicationContext()).getPriceCodeArrayList().clear();

			try {
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					priceArrayList.add(jsonObject.optString("priceRange"));
					priceCodeArrayList.add(jsonObject.optString("pricerangeId"));
					((GlobalClass) getApplicationContext()).setPriceArrayList(priceArrayList);
					((GlobalClass) getApplicationContext()).setPriceCodeArrayList(priceCodeArrayList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			final String[] pricesArray = priceArrayList.toArray(new String[priceArrayList.size()]);
			AlertDialog.Builder builderCountry = new AlertDialog.Builder(AddItemActivity.this);
			builderCountry.setTitle(R.string.selectprice);
			builderCountry.setItems(pricesArray, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					priceTextView.setText(pricesArray[item]);

					priceCodeString = priceCodeArrayList.get(item);

				}
			});
			AlertDialog alertPrice = builderCountry.create();
			alertPrice.show();

			break;
		case R.string.category:

			catArrayList.clear();
			catCodeArrayList.clear();
			((GlobalClass) getApplicationContext()).getCatArrayList().clear();
			((GlobalClass) getApplicationContext()).getCatCodeArrayList().clear();

			try {
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					catArrayList.add(jsonObject.optString("categoryName"));
					catCodeArrayList.add(jsonObject.optString("categoryId"));
					((GlobalClass) getApplicationContext()).setCatArrayList(catArrayList);
					((GlobalClass) getApplicationContext()).setCatCodeArrayList(catCodeArrayList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			final String[] cats = catArrayList.toArray(new String[catArrayList.size()]);
			AlertDialog.Builder builderCat = new AlertDialog.Builder(AddItemActivity.this);
			builderCat.setTitle(R.string.selectcat);
			builderCat.setItems(cats, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					catTextView.setText(cats[item]);

					catCodeString = catCodeArrayList.get(item);

				}
			});
			AlertDialog alertCatecory = builderCat.create();
			alertCatecory.show();
			break;
		case R.string.edititem:

			// Rebuilds the photo list from the server file names. Each name gets the image base
			// URL and ORIENTATION_UNDEFINED.
			drawablsArrayList.clear();
			orientArrayList.clear();

			try {
				JSONArray jsonArray = new JSONArray(imgRes);
				for (int i = 0; i < jsonArray.length(); i++) {

					drawablsArrayList.add(getString(R.string.server_url_itemimg) + jsonArray.getString(i));

					orientArrayList.add(ExifInterface.ORIENTATION_UNDEFINED);
				}
			}
			catch (Exception e2) {
				e2.printStackTrace();
			}
			g.setAdapter(new ImageAdapter(this));
			// An edit that arrives without cached countries fetches them next, reusing
			// selectOption for the country list.
			if (countryArrayList.isEmpty()) {
				selectOption = R.string.country;
				callDialogForSelectOption();
			}

			break;
		case R.string.delete:
			// A reply starting with "true" in quotes counts as success. The server URL of the
			// deleted name is then removed from both parallel lists at the same index. A failed
			// request (no reply) goes the way of any other reply.
			if (response != null && response.startsWith("\"true\"")) {
				Toast.makeText(getApplicationContext(), "Photo deleted successfuly", Toast.LENGTH_SHORT).show();
				if (drawablsArrayList.contains(getString(R.string.server_url_itemimg) + imageNameString)) {
					int index = drawablsArrayList.indexOf(getString(R.string.server_url_itemimg) + imageNameString);
					drawablsArrayList.remove(getString(R.string.server_url_itemimg) + imageNameString);
					orientArrayList.remove(index);
				}
				g.setAdapter(new ImageAdapter(this));
				if (drawablsArrayList.isEmpty()) {
					img.setBackgroundResource(R.drawable.noimageadd);
				} else {

					// The preview shows the first remaining photo, decoded at half size.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 2;

					Bitmap thumbBG = BitmapFactory.decodeFile(drawablsArrayList.get(0), opts);
					BitmapDrawable bitmapDrawable = new BitmapDrawable(thumbBG);
					img.setBackgroundDrawable(bitmapDrawable);
				}

			} else {

				// On any other reply the local entry for the selected path is still removed when
				// present.
				if (drawablsArrayList.contains(imagepathString)) {

					int index = drawablsArrayList.indexOf(imagepathString);
					drawablsArrayList.remove(imagepathString);
					orientArrayList.remove(index);
					g.setAdapter(new ImageAdapter(this));
				}
				if (drawablsArrayList.isEmpty()) {
					img.setBackgroundResource(R.drawable.noimageadd);
				}
			}

			break;

		}

	}

	/**
	 * Downsamples the file, writes a quality-40 JPEG with a timestamp name to external storage,
	 * and uploads it. The orientation argument is not read here. Answers whether the server
	 * stored the photo, which it tells by naming the file.
	 */
	public boolean upload(String imagepath1, int orientation) {

		try {

			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions into o, without allocating pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(new File(imagepath1)), null, o);

			final int REQUIRED_SIZE = 1024;

			// Halves both sides while both halves stay at least 1024, adding one to scale each
			// time: 4000x3000 stops after one halving at scale 2, and 8000x6000 after two at scale
			// 3, which the decoder rounds down to the power of two 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale++;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			bm = BitmapFactory.decodeStream(new FileInputStream(new File(imagepath1)), null, o2);

			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

			// The copy is written at the storage root under a millisecond timestamp name ending in
			// .jpeg.
			File file = new File(extStorageDirectory, System.currentTimeMillis() + "img" + ".jpeg");

			OutputStream outStream = null;

			try {

				outStream = new FileOutputStream(file);
				// Quality 40 keeps the file small; whether compression worked is only logged.
				if (bm.compress(Bitmap.CompressFormat.JPEG, 40, outStream)) {
					Log.d("System out", "Compress Succesfully");
				} else {
					Log.d("System out", "Compress UnSuccesfully");
				}
				outStream.flush();
				outStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// upload file
			nameOFimageName = null;
			// nameOFimageName was reset just before, so a non-null value can only come from this
			// upload's reply.
			executeMultipartPost(file.getAbsolutePath());
			return nameOFimageName != null;

		} catch (Exception e) {
			// Any failure, such as a source file that cannot be opened, counts as not uploaded.
			Log.e(e.getClass().getName(), e.getMessage());
			return false;
		}
	}

	/**
	 * Compresses the current bm again, posts it as a multipart form with action image, the item
	 * id, the bytes under imageField and imagePath item, and stores the reply's fileName in
	 * nameOFimageName. Every exception is caught here, so a failure shows only as nameOFimageName
	 * staying null.
	 */
	public void executeMultipartPost(String imagepath1) throws Exception {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// ----------------------------------------for only images
			String[] parts = imagepath1.split("\\.");

			// The text after the first dot of the whole path picks the format: jpg or jpeg gives
			// JPEG at quality 60, anything else PNG, which ignores the quality value.
			if (parts[1].equals("jpg") || parts[1].equals("jpeg")) {
				bm.compress(Bitmap.CompressFormat.JPEG, 60, bos);
			} else {
				bm.compress(Bitmap.CompressFormat.PNG, 60, bos);
			}
			// ---------------------------------------------------------
			byte[] data = bos.toByteArray();
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost("https://showcase.example/json.php?");

			String[] split = imagepath1.split("/");
			// The last path segment is sent as the part's file name.
			String fileName = split[split.length - 1];

			ByteArrayBody bab = new ByteArrayBody(data, fileName);

			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("action", new StringBody("image"));
			reqEntity.addPart("itemId", new StringBody("" + itemId));
			reqEntity.addPart("imageField", bab);
			reqEntity.addPart("imagePath", new StringBody("item"));
			postRequest.setEntity(reqEntity);
			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String sResponse;
			StringBuilder s = new StringBuilder();

			// Reply lines are joined without separators and then parsed as one JSON object.
			while ((sResponse = reader.readLine()) != null) {
				s = s.append(sResponse);
			}
			String responseString = s.toString();
			try {
				JSONObject jsonObject = new JSONObject(responseString);
				if (jsonObject.has("fileName")) {
					nameOFimageName = jsonObject.optString("fileName");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the results of the image editor, the camera, the gallery pick and the dashboard.
	 * Each branch that adds a photo appends to both lists and installs a new adapter.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 7882) {// image editor returned a new photo
			if (resultCode == Activity.RESULT_OK) {
				String mImagePath = data.getStringExtra("extra_image_path");
				// A new photo from the editor is appended with ORIENTATION_UNDEFINED, as gallery
				// picks are.
				drawablsArrayList.add(mImagePath);
				orientArrayList.add(ExifInterface.ORIENTATION_UNDEFINED);
				g.setAdapter(new ImageAdapter(this));
			}
		} else if (requestCode == 2938) {// image editor returned an edited photo
			if (resultCode == Activity.RESULT_OK) {
				// An index of -1 means the editor named no photo to replace, and nothing changes.
				int mIndex = data.getIntExtra("extra_image_index", -1);
				if (mIndex != -1) {
					// Clearing the loader cache keeps an old cached image from being shown for the
					// replaced entry.
					imageLoader.clearCache();
					String mImagePath = data.getStringExtra("extra_image_path");
					drawablsArrayList.set(mIndex, mImagePath);
					g.setAdapter(new ImageAdapter(this));
				}
			}
		}

		if ((resultCode == RESULT_OK) && (requestCode == CAM_REQUREST)) {

			// The saved language code is applied again to the default locale and app resources, as
			// onResume also does.
			Locale locale = new Locale(prefDefaultLang.getString("langCode", "en"));
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, null);

			// An empty path means the take-photo button never set a capture target.
			if (imagepath.equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(), "Photo not captured! Please try again.", Toast.LENGTH_LONG).show();
				img.setBackgroundResource(R.drawable.noimageadd);

			} else {

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 2;
				// Decodes at half size before rotating, so the stored copy has at most half the
				// captured width and height.
				Bitmap thumb = BitmapFactory.decodeFile(imagepath, opts);

				// Rotating Bitmap
				ExifInterface exif = null;
				try {
					exif = new ExifInterface(imagepath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

				Matrix matrix = new Matrix();

				// Only ORIENTATION_ROTATE_90 is turned; every other orientation value keeps the
				// identity matrix.
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					matrix.postRotate(90);
				}

				Bitmap rotatedBitmap = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), matrix, true);

				// The rotated copy goes to the Imageload folder on external storage as a
				// quality-60 JPEG with a timestamp name.
				File cacheDir = new File(Environment.getExternalStorageDirectory(), "Imageload");

				File file = new File(cacheDir, System.currentTimeMillis() + "img" + ".jpeg");

				OutputStream outStream = null;

				try {

					outStream = new FileOutputStream(file);

					if (rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 60, outStream)) {
						Log.d("System out", "Compress Succesfully");
					} else {
						Log.d("System out", "Compress UnSuccesfully");
					}
					outStream.flush();
					outStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				imagepath = file.getAbsolutePath();

				// The file name after the last slash, kept in imgname and userImage.
				imgname = imagepath.substring(imagepath.lastIndexOf("/") + 1, imagepath.length());

				userImage = imgname;
				imagepathString = imagepath;
				drawablsArrayList.add(imagepath);
				// The camera entry keeps its EXIF orientation next to the rotated file, while
				// gallery picks always store ORIENTATION_UNDEFINED.
				orientArrayList.add(orientation);
				g.setAdapter(new ImageAdapter(this));
			}
		}
		// -------------------------------for Gallery----------------------------------------------

		if (requestCode == SELECT_PICTURE) {

			try {
				// Any failure in this branch, including a missing result, is only logged.
				Uri _uri = data.getData();

				if (_uri != null) {

					//User had pick an image.
					try {
						// Looks up the picked image's file path in the DATA column; a URI without
						// that column throws and shows the local-gallery toast.
						Cursor cursor = AddItemActivity.this.getContentResolver().query(_uri, null, null, null, null);
						cursor.moveToFirst();

						//Link to the image
						final int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
						// The path is replaced by a re-encoded, rotated quality-60 copy, so
						// ORIENTATION_UNDEFINED is stored for it.
						imagepath= cursor.getString(idx);

						BitmapFactory.Options op= new BitmapFactory.Options();
						// Decoded at half size, rotated as for the camera, then written as a new
						// quality-60 JPEG at the storage root, whose path replaces imagepath.
						op.inSampleSize = 2;

						//Create bitmap object out of the image.
						bm = BitmapFactory.decodeStream(new FileInputStream(new File(imagepath)),null,op);

						// Rotating Bitmap
						ExifInterface exif = null;
						try {
							exif = new ExifInterface(imagepath);
						} catch (IOException e) {
							e.printStackTrace();
						}

						int orientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );

						Matrix matrix = new Matrix();

						if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
							matrix.postRotate( 90 );
						}

						bm = Bitmap.createBitmap( bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true );

						String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

						File file = new File(extStorageDirectory,System.currentTimeMillis()+ "img"+ ".jpeg");

						OutputStream outStream = null;

						try {

							outStream = new FileOutputStream(file);

							if (bm.compress(Bitmap.CompressFormat.JPEG, 60, outStream)) {
								Log.d("System out", "Compress Succesfully");
							} else {
								Log.d("System out", "Compress UnSuccesfully");
							}
							outStream.flush();
							outStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 2;
						//Image path
						imagepath = file.getAbsolutePath();

						try {
							Bitmap thumbBG = BitmapFactory.decodeFile(imagepath, opts);
							// The preview shows the saved copy, decoded at half size again.
							img.setImageBitmap(thumbBG);
						} catch (Exception e) {
							e.printStackTrace();
						}
						imgname = imagepath.substring(imagepath.lastIndexOf("/") + 1,imagepath.length());

						userImage = imgname;
						imagepathString = imagepath;

						drawablsArrayList.add(imagepath);
						orientArrayList.add(ExifInterface.ORIENTATION_UNDEFINED);
						g.setAdapter(new ImageAdapter(this));

						cursor.close();

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "No Allowed! Select photo from local gallery.", Toast.LENGTH_LONG).show();
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The dashboard was started with request code 7; its return, or any result code 7, closes
		// this screen and passes 7 back to the caller.
		if (requestCode == 7) {
			setResult(7);
			finish();
		}

		if (resultCode == 7) {
			setResult(7);
			finish();
		}
	}

	/**
	 * Returns the DATA column for a content URI, or the URI's own path when the query or the
	 * column lookup throws.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res;

		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
		}catch (Exception e){
			res = contentUri.getPath();
		}
		return res;
	}

	/**
	 * Checks required fields in a fixed order and stops at the first empty one, whose message goes
	 * to validationString: title, price, category, origin, country, memo, date. Address and postal
	 * code are optional.
	 */
	public boolean checkValidation() {
		boolean flag_check = false;
		if (titleEditText.getText().length() == 0) {
			validationString = getString(R.string.selecttitle_validtn);
		} else if (priceTextView.getText().length() == 0) {
			validationString = getString(R.string.selectprice_validtn);
		} else if (catTextView.getText().length() == 0) {
			validationString = getString(R.string.selectcat_validtn);
		} else if (originTextView.getText().length() == 0) {
			validationString = getString(R.string.selectorigin_validtn);
		} else if (countryTextView.getText().length() == 0) {
			validationString = getString(R.string.selectcountry_validtn);
		} else if (memoEditText.getText().length() == 0) {
			validationString = getString(R.string.selectmemo_validtn);
		} else if (dateTextView.getText().length() == 0) {
			validationString = getString(R.string.selectdate_validtn);
		} else {
			flag_check = true;
		}

		return flag_check;
	}

	/**
	 * Builds the photo menu with take photo, select photo, delete and cancel, separated by spacer
	 * rows. It first stores the selected photo's last path segment in imageNameString for the
	 * delete request. Below a display width of 800 each button is 350/480 of
	 * MyConstant.SCREEN_WIDTH by 80/800 of it, e.g. 350x48 when that width is 480.
	 */
	public LinearLayout photoMenu(int dialogWidth2, int dialogHeight2) {
		if (imagepathString != null) {
			String[] split = imagepathString.split("/");
			imageNameString = split[split.length - 1];

		}

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LayoutParams(dialogWidth2, dialogHeight2));
		layout.setMinimumHeight(dialogHeight2);
		layout.setMinimumWidth(dialogWidth2);

		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundResource(R.drawable.editbgdialog);
		layout.setOrientation(LinearLayout.VERTICAL);

		final TextView takePhotoView = new TextView(this);
		if (display.getWidth() >= 800) {
			takePhotoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		} else {
			takePhotoView.setLayoutParams(new LayoutParams(MyConstant.SCREEN_WIDTH * 350 / 480, MyConstant.SCREEN_WIDTH * 80 / 800));
		}
		takePhotoView.setText(R.string.takephoto);

		takePhotoView.setBackgroundResource(R.drawable.black_btn_login_page);
		takePhotoView.setTextColor(Color.WHITE);
		takePhotoView.setTypeface(null, Typeface.BOLD);
		takePhotoView.setGravity(Gravity.CENTER);

		takePhotoView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				d.dismiss();

				takePhotoView.setBackgroundResource(R.drawable.black_btn_login_page);

				// The capture file is img plus the current milliseconds in the saved Images
				// folder; an old file of that name is removed first, and onActivityResult reads
				// the same imagepath field back.
				timeForImgname = System.currentTimeMillis();
				// setting image path
				imagepath = preferences.getString("path", "") + "/" + "img" + timeForImgname + ".jpg";

				File androidFile = new File(imagepath);
				if (androidFile.exists()) {
					androidFile.delete();
				}
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// EXTRA_OUTPUT asks the camera app to write the full image to that file.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(androidFile));

				startActivityForResult(cameraIntent, CAM_REQUREST);
			}
		});

		final TextView selectPhotoView = new TextView(this);
		if (display.getWidth() >= 800) {
			selectPhotoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		} else {
			selectPhotoView.setLayoutParams(new LayoutParams(MyConstant.SCREEN_WIDTH * 350 / 480, MyConstant.SCREEN_WIDTH * 80 / 800));
		}
		selectPhotoView.setText(R.string.selphoto);
		selectPhotoView.setTextColor(Color.WHITE);
		selectPhotoView.setTypeface(null, Typeface.BOLD);
		selectPhotoView.setGravity(Gravity.CENTER);
		selectPhotoView.setBackgroundResource(R.drawable.black_btn_login_page);

		selectPhotoView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				selectPhotoView.setBackgroundResource(R.drawable.black_btn_login_page);

				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// The result comes back under SELECT_PICTURE; the chooser title is fixed English
				// text.
				startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);

				d.dismiss();
			}
		});

		final TextView cancelView = new TextView(this);
		if (display.getWidth() >= 800) {
			cancelView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		} else {
			cancelView.setLayoutParams(new LayoutParams(MyConstant.SCREEN_WIDTH * 350 / 480, MyConstant.SCREEN_WIDTH * 80 / 800));
		}
		cancelView.setText(R.string.cancel);

		cancelView.setBackgroundResource(R.drawable.black_btn_login_page);
		cancelView.setTextColor(Color.WHITE);
		cancelView.setTypeface(null, Typeface.BOLD);
		cancelView.setGravity(Gravity.CENTER);
		cancelView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				cancelView.setBackgroundResource(R.drawable.black_btn_login_page);
				d.dismiss();
			}
		});

		final TextView deleteView = new TextView(this);
		if (display.getWidth() >= 800) {
			deleteView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		} else {
			deleteView.setLayoutParams(new LayoutParams(MyConstant.SCREEN_WIDTH * 350 / 480, MyConstant.SCREEN_WIDTH * 80 / 800));
		}
		deleteView.setText(R.string.delete);

		deleteView.setBackgroundResource(R.drawable.black_btn_login_page);
		deleteView.setTextColor(Color.WHITE);
		deleteView.setTypeface(null, Typeface.BOLD);
		deleteView.setGravity(Gravity.CENTER);
		deleteView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// In edit mode the delete goes to the server through getData and setData; in add
				// mode only the local lists change and the preview shows the first remaining
				// photo.
				if (falg_editItem) {
					selectOption = R.string.delete;
					callDialogForSelectOption();
				} else {
					if (drawablsArrayList.contains(imagepathString)) {
						int index = drawablsArrayList.indexOf(imagepathString);
						drawablsArrayList.remove(imagepathString);
						orientArrayList.remove(index);
						g.setAdapter(new ImageAdapter(AddItemActivity.this));
					}
					if (drawablsArrayList.isEmpty() == false) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 2;

						Bitmap thumbBG = BitmapFactory.decodeFile(drawablsArrayList.get(0), opts);
						BitmapDrawable bitmapDrawable = new BitmapDrawable(thumbBG);
						img.setBackgroundDrawable(bitmapDrawable);
					}
				}
				d.dismiss();
			}
		});

		layout.addView(takePhotoView);
		layout.addView(newSpacerView());
		layout.addView(selectPhotoView);
		layout.addView(newSpacerView());
		layout.addView(deleteView);
		layout.addView(newSpacerView());
		layout.addView(cancelView);

		return layout;
	}

	/**
	 * An empty row 2/100 of MyConstant.SCREEN_HEIGHT tall, e.g. 16 when that height is 800.
	 */
	public TextView newSpacerView() {
		TextView textView = new TextView(this);
		textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, MyConstant.SCREEN_HEIGHT * 2 / 100));
		return textView;
	}

	/**
	 * Adapter over drawablsArrayList for the gallery strip; items and ids are just positions.
	 */
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private final Context mContext;
		ImageView imageView;

		public ImageAdapter(Context c) {
			mContext = c;
			// Reads the gallery item background from the theme; the styled array must be recycled
			// after use.
			TypedArray a = obtainStyledAttributes(R.styleable.HelloGallery);
			mGalleryItemBackground = a.getResourceId(R.styleable.HelloGallery_android_galleryItemBackground, 0);
			a.recycle();
		}

		public int getCount() {
			return drawablsArrayList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new square thumbnail on every call, 100/480 of MyConstant.SCREEN_WIDTH a side,
		 * e.g. 150 when that width is 720. In edit mode entries load through the shared loader;
		 * otherwise the file is decoded at a quarter size and scaled to the square.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			imageView = new ImageView(mContext);

			imageView.setLayoutParams(new Gallery.LayoutParams(MyConstant.SCREEN_WIDTH * 100 / 480, MyConstant.SCREEN_WIDTH * 100 / 480));
			imageView.setScaleType(ScaleType.FIT_XY);

			try {
				if (drawablsArrayList.get(position) != null) {

					if (falg_editItem) {
						try {
							imageLoaderGal.displayImage(drawablsArrayList.get(position), imageView, options);
						} catch (Exception ex) {
							ex.printStackTrace();

							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inSampleSize = 4;

							Bitmap thumb = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(drawablsArrayList.get(position), opts), MyConstant.SCREEN_WIDTH * 100 / 480, MyConstant.SCREEN_WIDTH * 100 / 480, false);

							imageView.setImageBitmap(thumb);

						}
					} else {

						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 4;

						Bitmap thumb = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(drawablsArrayList.get(position), opts), MyConstant.SCREEN_WIDTH * 100 / 480, MyConstant.SCREEN_WIDTH * 100 / 480, false);

						imageView.setImageBitmap(thumb);
					}
				} else {
					imageView.setImageResource(R.drawable.spinner_48_inner_holo);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// An empty list resets the preview to the placeholder.
			if (drawablsArrayList.isEmpty()) {
				img.setBackgroundDrawable(getResources().getDrawable(R.drawable.noimageadd));
			}

			return imageView;
		}
	}

	/**
	 * Asks the runtime to collect garbage when the system reports low memory.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();

		System.gc();
		Runtime.getRuntime().gc();

	}

	// -----------------for finding location by latitude and longitude------------
	public void myLocation() {
		// With a network connection, registers a GPS listener and another on the best enabled
		// coarse provider, shows a cancelable dialog and runs afterGettingLocation on a new
		// thread. Without one it only shows a toast. Both listeners go into locationListeners so
		// onDestroy removes them.
		try {

			if (IsNetworkConnection.checkNetworkConnection(getApplicationContext())) {

				try {
					getGPS();

				} catch (Exception e) {
					e.printStackTrace();
				}
				// ---------------------------GPS------------------------
				mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				mlocListener = new MyLocationListener(this);
				locationListeners.add(mlocListener);
				// GPS updates come at most every 5000 ms or 10 m of movement.
				mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, mlocListener);

				// -----------------------------------------------------
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);

				// ------------------------------------------
				mlocManager.getBestProvider(criteria, true);
				// Best enabled provider for coarse accuracy; its updates are requested with no
				// time or distance limit, and a null provider throws and is caught below.
				provider = mlocManager.getBestProvider(criteria, true);
				mlocManager.getLastKnownLocation(provider);

				// ----------------------------------------------
				mlocManager.requestLocationUpdates(provider, 0, 0, mlocListener);

				dialog = ProgressDialog.show(this, getString(R.string.loading), "Retrieving GPS data ...", true);
				dialog.setCancelable(true);

				Runnable waitForLocation = new Runnable() {
					public void run() {
						while (mlocListener == null & waitLoops < 5200000) {
							waitLoops++;
						}
						dialog.dismiss();
						try {
							afterGettingLocation();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

				Thread t = new Thread(waitForLocation);
				t.start();

			} else {
				Toast.makeText(getApplicationContext(), R.string.nonetwork, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the worker thread: reads coordinates saved under let and log, falls back to the last
	 * known ones getGPS saved and then to 0.00000, saves them as latitude and longitude, reverse
	 * geocodes them into gpsLocation if it is still empty, and asks gpsDialogHandler to close the
	 * dialog on the main thread.
	 */
	public void afterGettingLocation() {

		lat = preferences.getString("let", preferences.getString("last_latitude", ""));
		log = preferences.getString("log", preferences.getString("last_longitude", ""));

		if (lat.equalsIgnoreCase("")) {
			lat = "0.00000";
		}
		if (log.equalsIgnoreCase("")) {
			log = "0.00000";
		}

		Editor editor = preferences.edit();
		editor.putString("latitude", "" + lat);
		editor.putString("longitude", "" + log);
		editor.commit();

		if (gpsLocation.equalsIgnoreCase("")) {
			gpsLocation = ConvertPointToLocation(Double.parseDouble(lat), Double.parseDouble(log));
		}
		gpsDialogHandler.sendEmptyMessage(0);
	}

	/**
	 * Closes the GPS dialog from the main thread.
	 */
	Handler gpsDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * Registers a GPS listener, then takes the last known fix of the enabled providers, trying
	 * them from last to first and stopping at the first that has one. A fix is saved as
	 * last_latitude and last_longitude and, if gpsLocation is empty, reverse geocoded into it.
	 * Returns latitude and longitude, or two zeros when no provider has a fix.
	 */
	private double[] getGPS() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		LocationListener locationListener = new MyLocationListener(this);
		locationListeners.add(locationListener);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, locationListener);

		List<String> providers = lm.getProviders(true);

		/*
		 * Loop over the array backwards, and if you get an accurate location, then break out the loop
		 */
		Location l = null;

		for (int i = providers.size() - 1; i >= 0; i--) {
			l = lm.getLastKnownLocation(providers.get(i));
			if (l != null)
				break;
		}

		double[] gps = new double[2];
		if (l != null) {
			gps[0] = l.getLatitude();
			gps[1] = l.getLongitude();
			Editor editor = preferences.edit();
			editor.putString("last_latitude", gps[0] + "");
			editor.putString("last_longitude", gps[1] + "");
			editor.commit();

			if (gpsLocation.equalsIgnoreCase("")) {
				gpsLocation = ConvertPointToLocation(Double.parseDouble(preferences.getString("last_latitude", gps[0] + "")), Double.parseDouble(preferences.getString("last_longitude", gps[1] + "")));
			}
		}

		return gps;
	}

	/**
	 * Reverse geocodes one point into a one-line address and also sets addressState,
	 * addressCountry, addressPostCode and the lat and log fields. The geocoder locale follows the
	 * default language: jp gives Japan, ct or cs China, anything else English. When the geocoder
	 * throws, the address comes from getLocationInfoGoogleAPI, but only while gpsLocation is
	 * empty; otherwise the empty string is returned.
	 */
	public String ConvertPointToLocation(double lat_geo, double log_geo) {
		String address = "";
		Geocoder geoCoder;
		List<Address> addresses;

		try {

			if (Locale.getDefault().getLanguage().equalsIgnoreCase("jp")) {
				geoCoder = new Geocoder(this, Locale.JAPAN);
			} else if (Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")) {
				geoCoder = new Geocoder(this, Locale.CHINA);
			} else {
				geoCoder = new Geocoder(this, Locale.ENGLISH);
			}

			try {

				addresses = geoCoder.getFromLocation(lat_geo, log_geo, 1);
				if (addresses.size() > 0) {
					addressState = addresses.get(0).getAdminArea();
					addressCountry = addresses.get(0).getCountryName();

					String addressCity = addresses.get(0).getLocality();
					addressPostCode = addresses.get(0).getPostalCode();
					// ==========================================================================for no null address
					String addressLocality = "";
					// A null sublocality, or the text "null", becomes empty.
					if (addresses.get(0).getSubLocality() != null) {
						if (!addresses.get(0).getSubLocality().equalsIgnoreCase("null")) {
							addressLocality = addresses.get(0).getSubLocality();
						}
					}
					String addressStreet = "";
					if (!addresses.get(0).getFeatureName().equalsIgnoreCase("null")) {
						if (Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")) {
							addressStreet = ", " + addresses.get(0).getFeatureName();
						} else {
							addressStreet = addresses.get(0).getFeatureName() + ", ";
						}

					}
					String addressRgn = "";
					if (!addresses.get(0).getThoroughfare().equalsIgnoreCase("null")) {
						if (Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")) {
							addressRgn = ", " + addresses.get(0).getThoroughfare();
						} else {
							addressRgn = addresses.get(0).getThoroughfare() + ", ";
						}

					}

					// ------------------------------------------for checking language "japnise" or other

					if (Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")) {
						// With parts country N, state S, city C, locality L, thoroughfare T and
						// feature F, jp, ct and cs give N, S, C, L, T, F, running down from the
						// country; other languages give F, T, L, C, S, N. An empty locality leaves
						// an empty slot between two commas.
						address = addressCountry + ", " + addressState + ", " + addressCity + ", " + addressLocality + addressRgn + addressStreet;

					} else {
						address = addressStreet + addressRgn + addressLocality + ", " + addressCity + ", " + addressState + ", " + addressCountry;
					}

					// The coordinates sent with the item become those of the geocoded address.
					lat = addresses.get(0).getLatitude() + "";
					log = addresses.get(0).getLongitude() + "";

				}

			} catch (IOException e) {
				e.printStackTrace();

				// -------------------------for google location api
				if (gpsLocation.equalsIgnoreCase("")) {
					// The same service also supplies the postal code that fills the postal field.
					address = getLocationInfoGoogleAPI.getLocationInfo(lat_geo, log_geo);
					addressPostCode = getLocationInfoGoogleAPI.getAddressPostCode();
				}
				// -----------------------------------------------------

			}
		} catch (Exception e) {
			e.printStackTrace();
			// -------------------------for google location api
			if (gpsLocation.equalsIgnoreCase("")) {
				address = getLocationInfoGoogleAPI.getLocationInfo(lat_geo, log_geo);
				addressPostCode = getLocationInfoGoogleAPI.getAddressPostCode();
			}
			// -----------------------------------------------------

		}
		return address;
	}

	// -----------------for finding location by latitude and longitude
	// end------------
	protected void onResume() {
		// Applies the saved language to the default locale and app resources, then takes a
		// location handed back through preferences when the getLocation flag is set.
		super.onResume();

		Locale locale = new Locale(prefDefaultLang.getString("langCode", "en"));
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getApplicationContext().getResources().updateConfiguration(config, null);

		// getLocation is one-shot: it is reset at once, and the loc_ values fill the address, the
		// postal code, the country when it matches the cached list, and the coordinates, falling
		// back to the last known ones.
		if (preferences.getBoolean("getLocation", false)) {
			Editor editor = preferences.edit();
			editor.putBoolean("getLocation", false);
			editor.commit();
			addEditText.setText(preferences.getString("loc_address", ""));
			postEditText.setText(preferences.getString("loc_PostCode", ""));
			String countryString = preferences.getString("loc_country", "");
			for (int i = 0; i < countryArrayList.size(); i++) {
				if (countryString.equalsIgnoreCase(countryArrayList.get(i))) {
					countryTextView.setText(preferences.getString("loc_country", ""));
					countryCodeString = countryCodeArrayList.get(i);

				}
			}
			lat = preferences.getString("loc_lat", preferences.getString("last_latitude", ""));
			log = preferences.getString("loc_long", preferences.getString("last_longitude", ""));

		} else {
			// Every other resume keeps the address and postal code as typed (onCreate filled them
			// in), and the coordinates sent fall back to the geocoded defaults.
			flag_newAdd = false;

		}

	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();

		// Marks this screen as no longer started; onCreate set inRegister to true.
		Editor editor2 = preferences.edit();
		editor2.putBoolean("inRegister", false);
		editor2.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every listener getGPS and myLocation registered, so no updates reach a destroyed
		// screen.
		for (LocationListener listener : locationListeners) {
			mlocManager.removeUpdates(listener);
		}
	}

	/**
	 * Shows the toolbar on any key, then lets the key be handled as usual, so back still closes
	 * the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		toolBarView.setVisibility(View.VISIBLE);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the chooser type and pending media path so the image chooser can be rebuilt after
		// recreation.
		outState.putInt("chooser_type", chooserType);
		outState.putString("media_path", filePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("chooser_type")) {
				chooserType = savedInstanceState.getInt("chooser_type");
			}
			if (savedInstanceState.containsKey("media_path")) {
				filePath = savedInstanceState.getString("media_path");
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Starts the library's picture picker with this screen as listener and keeps the returned path
	 * for reinitializeImageChooser. Results come back through onImageChosen or onError.
	 */
	private void chooseImage() {
		chooserType = ChooserType.REQUEST_PICK_PICTURE;
		imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_PICK_PICTURE, "myfolder", false);
		imageChooserManager.setImageChooserListener(this);
		try {
			filePath = imageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as chooseImage, but starts a camera capture.
	 */
	private void takePicture() {
		chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
		imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_CAPTURE_PICTURE, "myfolder", false);
		imageChooserManager.setImageChooserListener(this);
		try {
			filePath = imageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(final String reason) {
		// Posted to the main thread so the toast is shown from there whichever thread calls back.
		runOnUiThread(new Runnable() {

			public void run() {
				Toast.makeText(AddItemActivity.this, reason, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onImageChosen(final ChosenImage image) {
		runOnUiThread(new Runnable() {

			public void run() {
				// Shows the chosen original at half size, makes it the selection and opens the
				// image editor in new-photo mode; the photo joins the lists only when the editor
				// returns under request code 7882.
				if (image != null) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 2;
					imagepath = image.getFilePathOriginal();
					try {
						Bitmap thumbBG = BitmapFactory.decodeFile(imagepath, opts);
						img.setImageBitmap(thumbBG);
					} catch (Exception e) {
						e.printStackTrace();
					}
					imgname = imagepath.substring(imagepath.lastIndexOf("/") + 1, imagepath.length());
					userImage = imgname;
					imagepathString = imagepath;
					startImageEditor(imagepathString, false, -1);
				}
			}
		});
	}

	/**
	 * Mode 7882 starts the editor for a new photo with index -1; mode 2938 passes the index of the
	 * photo being replaced. onActivityResult matches the same codes.
	 */
	private void startImageEditor(String imgPath, boolean isEdit, int mIndex) {
		Intent intent = new Intent(this, ImageEditor.class);
		intent.putExtra("extra_image_path", imgPath);
		int editorMode;
		if (!isEdit) {
			// new photo
			editorMode = 7882;
			intent.putExtra("extra_image_index", -1);
		} else {
			// edited photo at the given index
			editorMode = 2938;
			intent.putExtra("extra_image_index", mIndex);
		}
		startActivityForResult(intent, editorMode);
	}

	/**
	 * Rebuilds the chooser for the saved type and resumes it with the saved path.
	 */
	private void reinitializeImageChooser() {
		imageChooserManager = new ImageChooserManager(this, chooserType, "myfolder", true);
		imageChooserManager.setImageChooserListener(this);
		imageChooserManager.reinitialize(filePath);
	}

	/**
	 * Writes a heap dump for out-of-memory errors, logs the trace and then passes the exception
	 * on.
	 */
	public static class MyUncaughtExceptionHandler implements UncaughtExceptionHandler {

		// The handler in place when this class is first used (the platform's, which ends the
		// process). It still gets every exception, after the heap dump.
		private static final UncaughtExceptionHandler PREVIOUS = Thread.getDefaultUncaughtExceptionHandler();

		public void uncaughtException(Thread thread, Throwable ex) {

			// Only an exact OutOfMemoryError triggers the dump to a fixed file on the SD card; a
			// failed dump is logged.
			if (ex.getClass().equals(OutOfMemoryError.class)) {
				// dump the heap on out of memory
				try {
					Debug.dumpHprofData("/sdcard/dump.hprof");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			ex.printStackTrace();
			if (PREVIOUS != null) {
				PREVIOUS.uncaughtException(thread, ex);
			}
		}

	}

	// -----------------------------------------------------------------------------GEOCODING
	public class getReverseGeoCoding {

		/**
		 * Forward geocodes an address or country name through the Google geocoding web service on
		 * the calling worker thread. Each result overwrites lat_default and long_default, and also
		 * lat and log when the latitude is not 0, so the last result wins. Postal code and country
		 * come from components, and a country name found in the cached list updates the field and
		 * countryCodeString.
		 */
		public void getAddress(String address) {

			JSONObject jsonObj;
			String PIN = "";

			Parser_Json parser_Json = new Parser_Json();
			try {

				// URLEncoder.encode without a charset uses the platform default encoding.
				jsonObj = parser_Json.getJSONfromURL("https://maps.google.com/maps/api/geocode/json?" + "address=" + URLEncoder.encode(address) + "&sensor=false");

				JSONArray Results = jsonObj.getJSONArray("results");
				for (int j = 0; j < Results.length(); j++) {
					long_default = ((JSONArray) jsonObj.get("results")).getJSONObject(j).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
					lat_default = ((JSONArray) jsonObj.get("results")).getJSONObject(j).getJSONObject("geometry").getJSONObject("location").getDouble("lat");

					if (lat_default != 0) {
						lat = lat_default + "";
						log = long_default + "";
					}

					JSONObject result = Results.getJSONObject(j);
					JSONArray address_components = result.getJSONArray("address_components");
					for (int i = 0; i < address_components.length(); i++) {
						JSONObject component = address_components.getJSONObject(i);
						String long_name = component.getString("long_name");
						JSONArray mtypes = component.getJSONArray("types");
						// Only the first type listed for each component is compared.
						String Type = mtypes.getString(0);
						if (!TextUtils.isEmpty(long_name) || !long_name.equals(null) || long_name.length() > 0 || long_name != "") {
							if (Type.equalsIgnoreCase("postal_code")) {
								PIN = long_name;
							} else if (Type.equalsIgnoreCase("country")) {
								addressCountry = long_name;
							}
						}
						// A postal code found in any component fills the postal field, on the
						// main thread.
						if (!PIN.equalsIgnoreCase("")) {
							addressPostCode = PIN;
							runOnUiThread(new Runnable() {
								public void run() {
									postEditText.setText(addressPostCode);
								}
							});
						}
					}
				}
				String countryString = addressCountry;

				// The country name is compared ignoring case; the field is updated on the main
				// thread and the code directly.
				for (int i = 0; i < countryArrayList.size(); i++) {
					if (countryString.equalsIgnoreCase(countryArrayList.get(i))) {
						runOnUiThread(new Runnable() {
							public void run() {
								countryTextView.setText(addressCountry);
							}
						});
						countryCodeString = countryCodeArrayList.get(i);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// ----------------------------------------------------------------------------------------------------

	public class imgAsyncTask extends AsyncTask<Void, Void, String> {

		/**
		 * Loading dialog shown from onPreExecute until onPostExecute.
		 */
		ProgressDialog dialogImg;

		/**
		 * Fetches the photo names for the edited item off the main thread. onPostExecute replaces
		 * the gallery lists with full URLs at ORIENTATION_UNDEFINED.
		 */
		@Override
		protected String doInBackground(Void... arg0) {
			imgRes = Connection.ConnectionResponse(getString(R.string.server_url) + "action=itemimage&itemId=" + model.getItemid());

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialogImg = ProgressDialog.show(AddItemActivity.this, null, getString(R.string.loading), true);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A reply that fails to parse leaves both lists empty, so the gallery shows nothing.
			drawablsArrayList.clear();
			orientArrayList.clear();

			try {
				JSONArray jsonArray = new JSONArray(imgRes);
				for (int i = 0; i < jsonArray.length(); i++) {

					drawablsArrayList.add(getString(R.string.server_url_itemimg) + jsonArray.getString(i));

					orientArrayList.add(ExifInterface.ORIENTATION_UNDEFINED);
				}
			}
			catch (Exception e2) {
				e2.printStackTrace();
			}
			g.setAdapter(new ImageAdapter(AddItemActivity.this));

			dialogImg.cancel();
		}
	}

}
