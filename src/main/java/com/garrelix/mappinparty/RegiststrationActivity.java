/*
 * Runs a registration and profile-edit screen that hosts the Registration_1 to Registration_4
 * fragments. It collects contact fields with a visibility switch for each, a profile photo and a
 * location, and sends them to the server as a JSON string inside a query URL. Network calls run on
 * plain worker threads that leave their result in shared fields such as response, lat, log and
 * nameOFimageName, then post a numbered message to handler, which does the UI work on the main
 * thread. List lookups for account types, countries and languages are steered by selectOption,
 * which must be set before callDialogForSelectOption so that getData fetches and setData parses
 * the same kind of list. Submitting runs callDialog, optionally upload and executeMultipartPost,
 * callDialog again, then registration, and ends in handler message 2 or 4.
 */
package com.garrelix.mappinparty;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelix.mappinparty.fragments.Registration_1;
import com.garrelix.mappinparty.fragments.Registration_2;
import com.garrelix.mappinparty.fragments.Registration_3;
import com.garrelix.mappinparty.fragments.Registration_4;
import com.garrelix.util.ImageDownloaderSingleList;
import com.garrelix.util.IsNetworkConnection;
import com.garrelix.util.MyConstant;
import com.garrelix.util.MyLocationListener;
import com.garrelix.util.Parser_Json;
import com.garrelix.util.getLocationInfoGoogleAPI;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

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
 * Serves as the click listener for every switch, picker text view and button in the layout, and as
 * the ImageChooserListener for the chooser-based photo path. Most of its behaviour is driven by
 * flags and string fields that one step sets and a later callback reads.
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class RegiststrationActivity extends FragmentActivity implements OnClickListener,
														ImageChooserListener
{
	
	/**
	 * Request code for the camera intent started from photoMenu; onActivityResult matches it to
	 * rotate and save the captured file.
	 */
	public static final int CAM_REQUREST = 1;
	
	/**
	 * preferences holds the profile, coordinates and cross-screen flags; preferencesLang and
	 * prefDefaultLang receive the same three language keys whenever a language is picked, and
	 * prefDefaultLang's langCode is what onResume and the camera result reapply as the app locale.
	 */
	SharedPreferences preferences, preferencesLang, prefDefaultLang;
	
	String message;
	Display display;
	
	/**
	 * Accepts 8 to 20 characters that contain an uppercase letter plus either a digit or a
	 * non-word character. For example "Secret12" matches, while "secret12" fails because it has no
	 * uppercase letter and "Sec12" fails on length. Only new registrations are checked against it.
	 */
	private static final Pattern PASSWORD_PATTERN = Pattern
	.compile("(((?=.*\\d)|(?=.*\\W))(?=.*[A-Z]).{8,20})");
	
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
	  .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
	      "\\@" +
	      "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
	      "(" +
	      "\\." +
	      "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
	      ")+");
	    
	private TextView headTitleTextView, locTextView, accTextView;
	private TextView countryTextView, langTextView;
	private EditText nameEditText;
	private EditText phoneNoEditText, skypeEditText ;
	private EditText emailEditText, passEditText, cnfmPassEditText;
	private EditText lineEditText, emailPaypal, addEditText, postalEditText;
	private Button phoneSwtchView,emailSwtchView, addSwtchView, skypeSwtchView, lineSwtchView;
	private Button accSwtchView,emailPayplSwtchView;
	private LinearLayout accTypeLayout, langLayout, passLayout, cnfmPassLayout;
	private TextView passTextView, cnfmPassTextView;
	private Button submitButton;
	private ImageView profilePicImageView;

	String verificationCode;
	
	/**
	 * Each visibility string is sent to the server as "1" or "2" and always moves together with
	 * its flag_ boolean and the switch background: true pairs with "1" and swt_private, false with
	 * "2" and swt_public. Email alone starts at "2"/false for a new registration.
	 */
	private String accountTypeVisible = "1" ;
	private String skypeVisible = "1" ;
	private String lineVisible = "1" ;
	private String emailVisible = "2" ;
	private String addressVisible = "1" ;
	private String phoneVisible = "1";
	private String paypalVisible = "1";
	private boolean flag_accountTypeVisible = true;
	private boolean flag_skypeVisible = true;
	private boolean flag_lineVisible = true;
	private boolean flag_emailVisible = false;
	private boolean flag_addressVisible = true;
	private boolean flag_phoneVisible = true;
	private boolean flag_paypalVisible = true;
	
	/**
	 * Set from the one-shot "flag_edit" preference in onCreate or by changEditFlag. It selects
	 * update instead of insert in registration, relaxes several rules in checkValidation, and is
	 * cleared again once handler message 2 saves the profile.
	 */
	private boolean flag_edit = false;
	/**
	 * While true, afterGettingLocation restores the saved address and postcode instead of the
	 * geocoded one. Tapping the location view clears it so a fresh lookup is shown.
	 */
	private boolean flag_edit_loc = false;
	/**
	 * Set once a photo has been captured, picked or chosen; checkValidation refuses a new
	 * registration without it.
	 */
	public boolean flag_photo = false;
	/**
	 * Set only when the user taps the country view, so that setData shows the country picker after
	 * a fetch. The silent preload in onCreate leaves it false and only fills the lists.
	 */
	private boolean flag_start = false;
	
	/**
	 * Absolute path of the current photo file. Each photo source overwrites it, and callDialog
	 * uploads only when it is non-empty.
	 */
	private String imagepath = "";
	/**
	 * Set by submit just before callDialog and cleared inside it before upload runs, so the
	 * callDialog triggered by handler message 1 after the upload goes straight to registration.
	 */
	boolean flag_picTake = false;
	
	/**
	 * Coordinates as strings that are sent in the JSON. Several sources overwrite them in turn:
	 * saved preferences in edit mode, afterGettingLocation, the geocoder result,
	 * getReverseGeoCoding and the values returned from the map screen in onResume; the last writer
	 * before registration wins.
	 */
	private String lat = "";
	private String log = "";
	private Dialog dialog;
	private LocationListener mlocListener=null;
	/**
	 * Parallel lists: the display name at index i belongs to the code at the same index in
	 * accTypeCodeArrayList. Every picker relies on that alignment to turn the chosen item into
	 * accTypeCodeString.
	 */
	private ArrayList<String> accTypeArrayList = new ArrayList<String>();
	private ArrayList<String> accTypeCodeArrayList = new ArrayList<String>();
	String accTypeCodeString ;
	
	private ArrayList<String> countryArrayList = new ArrayList<String>();
	private ArrayList<String> countryCodeArrayList = new ArrayList<String>();
	String countryCodeString;
	
	private ArrayList<String> langArrayList = new ArrayList<String>();
	private ArrayList<String> langIDArrayList = new ArrayList<String>();
	private ArrayList<String> langCodeArrayList = new ArrayList<String>();
	String langId, langCode;
	
	/**
	 * Counter spun by the wait loop in myLocation's worker thread; it stops once the listener
	 * exists or after 5200000 turns.
	 */
	private int loader = 0;
	
	private TextView backTextView;	

	ProgressDialog progressDialog;
	int selectOption;

	ImageDownloaderSingleList imageDownloadNew;
	/**
	 * response is shared between the worker thread that fills it in getData or registration and
	 * the handler that reads it, so only one request should be in flight at a time.
	 */
	String response, nameString, countryString, addString,userId,userImage;
	
	LocationManager mlocManager;
	
	/**
	 * Read once in onCreate; tapping the location view uses this cached value to choose between
	 * the GPS lookup and the map screen.
	 */
	boolean statusOfGPS;
	/**
	 * gpsLocation holds the last address text built by ConvertPointToLocation, and nameOFimageName
	 * the server file name from the upload response, which registration sends as photo.
	 */
	String gpsLocation = "", nameOFimageName;
	/**
	 * Filled as side effects of ConvertPointToLocation and getReverseGeoCoding; addressPostCode is
	 * what the UI copies into the postcode fields.
	 */
	String addressState ="", addressCountry ="", addressPostCode ="";
	double lat_default = 0.0, long_default = 0.0;
	/**
	 * Once true, callDialog skips the forward geocoding of the typed address, because a location
	 * has already been chosen on this screen or on the map screen.
	 */
	private boolean getLocation_flag = false;
	String provider;
	
	/**
	 * Sets up both modes: a new registration, or profile editing when the one-shot "flag_edit"
	 * preference is set. It then starts the location lookup and preloads the country list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise the platform rejects
		// the feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		preferences = getSharedPreferences("My_Pref", MODE_PRIVATE);
		preferencesLang = getSharedPreferences("My_Pref_lang", MODE_PRIVATE);
		prefDefaultLang = getSharedPreferences("My_Pref_DefltLang", MODE_PRIVATE);
		
		display = getWindowManager().getDefaultDisplay();
		
		mlocManager =  (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		statusOfGPS = mlocManager.isProviderEnabled( LocationManager.GPS_PROVIDER);
		//set layout from xml file
		setContentView(R.layout.registration);
		
		// Registration_1 is placed under the tag "reg_1"; every later lookup of a fragment goes by
		// these tags, so the tags must stay unchanged.
		replaceFragment(new Registration_1(), "reg_1");
		
		//get files from external storage directory
		File rootsd = Environment.getExternalStorageDirectory();
		//set directory for storing image
		File imagesFolder = new File(rootsd.getAbsolutePath()+"/Images");
		// The camera output file is created inside this folder, and its path is stored under
		// "path" so that photoMenu can build the file name later.
		imagesFolder.mkdirs();
	
		//save image directory path to preference
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("path", imagesFolder.getAbsolutePath());
		// Marks the screen as open; onStop writes false to the same key.
		editor.putBoolean("inRegister", true);
		editor.commit();
		
		// This is to prevent the keyboard from popping up automatically
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	   
	   //highlight the selected tab
	    LinearLayout first_linear_tab = (LinearLayout) findViewById(R.id.FrameLayout1);
	    first_linear_tab.setBackgroundResource(R.drawable.tab_selected_bg);
		
		//get TextView from layout
		headTitleTextView = (TextView) findViewById(R.id.headTitleTextView);
		phoneNoEditText = (EditText)findViewById(R.id.phoneNoEditText);
		passEditText = (EditText)findViewById(R.id.passEditText);
		cnfmPassEditText = (EditText)findViewById(R.id.cnfmPassEditText);
		nameEditText = (EditText)findViewById(R.id.nameEditText);
		emailEditText = (EditText)findViewById(R.id.emailEditText);
		postalEditText = (EditText)findViewById(R.id.postcodeEditText);
		skypeEditText = (EditText)findViewById(R.id.skypeIdEditText);
		addEditText = (EditText)findViewById(R.id.addEditText);
		lineEditText = (EditText)findViewById(R.id.lineIdEditText);
		emailPaypal = (EditText)findViewById(R.id.emailPayplEditText);
		phoneSwtchView = (Button) findViewById(R.id.phoneSwitchTextView);
		accSwtchView = (Button) findViewById(R.id.accSwitchTextView);
		emailSwtchView = (Button) findViewById(R.id.emailSwitchTextView);
		addSwtchView = (Button) findViewById(R.id.addressSwitchTextView);
		skypeSwtchView = (Button) findViewById(R.id.skypeSwitchTextView);
		lineSwtchView = (Button) findViewById(R.id.lineSwitchTextView);
		emailPayplSwtchView = (Button) findViewById(R.id.emailPayplSwitchTextView);
		countryTextView = (TextView) findViewById(R.id.countryTextView);
		locTextView = (TextView) findViewById(R.id.locTextView);
		accTextView = (TextView) findViewById(R.id.accTextView);
		langTextView = (TextView) findViewById(R.id.langTextView);
		langLblTextView = (TextView) findViewById(R.id.langLblTextView);
		submitButton = (Button) findViewById(R.id.submitBtn);
		profilePicImageView = (ImageView) findViewById(R.id.profilPicImageView);
		accTypeLayout = (LinearLayout) findViewById(R.id.accTypeLayout);
		passLayout = (LinearLayout) findViewById(R.id.password_ll);
		cnfmPassLayout = (LinearLayout) findViewById(R.id.conformpassword_ll);
		passTextView = (TextView) findViewById(R.id.passTextView);
		cnfmPassTextView = (TextView) findViewById(R.id.cnfmPassTextView);
		langLayout = (LinearLayout) findViewById(R.id.langLinearLayout);
		
		//set listener on TextView, button, layout and ImageView
		phoneSwtchView.setOnClickListener(this);
		accSwtchView.setOnClickListener(this);
		emailPayplSwtchView.setOnClickListener(this);
		emailSwtchView.setOnClickListener(this);
		addSwtchView.setOnClickListener(this);
		skypeSwtchView.setOnClickListener(this);
		lineSwtchView.setOnClickListener(this);
		countryTextView.setOnClickListener(this);
		locTextView.setOnClickListener(this);
		accTextView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		profilePicImageView.setOnClickListener(this);
		langTextView.setOnClickListener(this);
		
		
		/** if user edit profile */
		if(preferences.getBoolean("flag_edit", false))
		{
			// The preference is reset right away so the next time this screen opens it starts a
			// new registration unless the flag is set again.
			flag_edit = true;
			flag_edit_loc = true;
			SharedPreferences.Editor flagEditor = preferences.edit();
			flagEditor.putBoolean("flag_edit", false);
			flagEditor.commit();
			
			headTitleTextView.setText(R.string.editprof);
			langLayout.setVisibility(View.VISIBLE);
			langTextView.setVisibility(View.VISIBLE);
			langLblTextView.setVisibility(View.VISIBLE);
			langTextView.setText(preferences.getString("lang", ""));
			
			phoneNoEditText.setText(preferences.getString("phone", ""));
			passEditText.setText(preferences.getString("pass", ""));
			cnfmPassEditText.setText(preferences.getString("pass", ""));
			nameEditText.setText(preferences.getString("name", ""));
			emailEditText.setText(preferences.getString("email", ""));
			skypeEditText.setText(preferences.getString("skypeId", ""));
			lineEditText.setText(preferences.getString("lineId", ""));
			emailPaypal.setText(preferences.getString("emailPaypal", ""));
			
			// Skips a country stored as the literal text "null", which would otherwise appear in
			// the field.
			if(!preferences.getString("country", "").equalsIgnoreCase("null"))
				countryTextView.setText(preferences.getString("country", ""));
			addEditText.setText(preferences.getString("address", ""));
			accTextView.setText(preferences.getString("accountType", ""));
			postalEditText.setText(preferences.getString("postalcode", ""));

			countryCodeString = preferences.getString("countryId", "");
			// Prefers the saved profile coordinates and falls back to the last known device
			// location that getGPS stores.
			lat = preferences.getString("user_latitude", preferences.getString("last_latitude", ""));
			log = preferences.getString("user_longitude", preferences.getString("last_longitude", ""));

			// the phone number stays editable only for users who logged in with Facebook
			if(!preferences.getBoolean("flag_FB", false)){
				phoneNoEditText.setEnabled(false);
			}
			
			// Defaults to "1" when the account type was never saved; shouldShowMsg and submit
			// treat "1" as the trader case.
			accTypeCodeString = preferences.getString("accountTypeId", "1");
			
			// Editing hides the account type and both password rows; checkValidation matches this
			// by skipping those checks when flag_edit is set.
			accTypeLayout.setVisibility(View.GONE);
			passTextView.setVisibility(View.GONE);
			cnfmPassTextView.setVisibility(View.GONE);
			passLayout.setVisibility(View.GONE);
			cnfmPassLayout.setVisibility(View.GONE);
			
			// Each block turns a stored "1"/"2" back into the flag, string and switch background,
			// with a missing value read as "1".
			if(preferences.getString("emailVisible", "1").equalsIgnoreCase("1")){
				flag_emailVisible = true;
				emailVisible = "1";
				emailSwtchView.setBackgroundResource(R.drawable.swt_private);
			}else{
				flag_emailVisible = false;
				emailVisible = "2";
				emailSwtchView.setBackgroundResource(R.drawable.swt_public);
			}
			
			if(preferences.getString("skypeVisible", "1").equalsIgnoreCase("1")){
				flag_skypeVisible = true;
				skypeVisible = "1";
				skypeSwtchView.setBackgroundResource(R.drawable.swt_private);
			}else{
				flag_skypeVisible = false;
				skypeVisible = "2";
				skypeSwtchView.setBackgroundResource(R.drawable.swt_public);
			}
			
			if(preferences.getString("lineVisible", "1").equalsIgnoreCase("1")){
				flag_lineVisible = true;
				lineVisible = "1";
				lineSwtchView.setBackgroundResource(R.drawable.swt_private);
			}else{
				flag_lineVisible = false;
				lineVisible = "2";
				lineSwtchView.setBackgroundResource(R.drawable.swt_public);
			}
			
			if(preferences.getString("accountTypeVisible", "1").equalsIgnoreCase("1")){
				flag_accountTypeVisible = true;
				accountTypeVisible = "1";
				accSwtchView.setBackgroundResource(R.drawable.swt_private);
			}else{
				flag_accountTypeVisible = false;
				accountTypeVisible = "2";
				accSwtchView.setBackgroundResource(R.drawable.swt_public);
			}
			
			if(preferences.getString("paypalVisible", "1").equalsIgnoreCase("1")){
				flag_paypalVisible = true;
				paypalVisible = "1";
				emailPayplSwtchView.setBackgroundResource(R.drawable.swt_private);
			}else{
				flag_paypalVisible = false;
				paypalVisible = "2";
				emailPayplSwtchView.setBackgroundResource(R.drawable.swt_public);
			}
			
			if(preferences.getString("addressVisible", "1").equalsIgnoreCase("1")){
				flag_addressVisible = true;
				addressVisible = "1";
				addSwtchView.setBackgroundResource(R.drawable.swt_private);
			}else{
				flag_addressVisible = false;
				addressVisible = "2";
				addSwtchView.setBackgroundResource(R.drawable.swt_public);
			}
			
			if(preferences.getString("phoneVisible", "1").equalsIgnoreCase("1")){
				flag_phoneVisible = true;
				phoneVisible = "1";
				phoneSwtchView.setBackgroundResource(R.drawable.swt_private);
			}else{
				flag_phoneVisible = false;
				phoneVisible = "2";
				phoneSwtchView.setBackgroundResource(R.drawable.swt_public);
			}
			
			try {
				// Loads the current profile photo from the server image URL into the picture view;
				// any failure only leaves the view unchanged.
				imageDownloadNew = new ImageDownloaderSingleList(profilePicImageView, this);
				imageDownloadNew.execute(getString(R.string.server_url_userimg) + preferences.getString("photo", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		
		
		// getGPS stores the last known coordinates first, so that afterGettingLocation has a
		// fallback when myLocation's result is read.
		try {
			getGPS();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			myLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//catch control to back button
		backTextView = (TextView) findViewById(R.id.backBtn);
		backTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				
				finish();
			}
		});
		
		// Preloads the country list. flag_start is false here, so setData fills the lists without
		// showing the picker.
		selectOption = R.string.country;
		callDialogForSelectOption();
		
		
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
	}

	private TextView langLblTextView;

	/**
	 * Handles every registered view in one pass with independent ifs, so exactly one branch
	 * matches a given view. The keyboard is hidden first so a dialog is not covered by it.
	 */
	@Override
	public void onClick(View v)
	{
		
		// getCurrentFocus can return null when nothing has focus; the resulting exception is only
		// logged.
		try
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Each switch flips its flag, the "1"/"2" string sent to the server and the background
		// together; the three must stay in step because edit mode reloads them from the stored
		// strings.
		if(v.getId() == R.id.phoneSwitchTextView)
		{
			if(flag_phoneVisible)
			{
				flag_phoneVisible = false;
				phoneVisible="2";
				v.setBackgroundResource(R.drawable.swt_public);
			}
			else{
				flag_phoneVisible = true;
				phoneVisible="1";
				v.setBackgroundResource(R.drawable.swt_private);
			}
		}
		if(v == accSwtchView)
		{
			if(flag_accountTypeVisible)
			{
				flag_accountTypeVisible=false;
				accountTypeVisible="2";
				accSwtchView.setBackgroundResource(R.drawable.swt_public);
			}
			else{
				flag_accountTypeVisible=true;
				accountTypeVisible="1";
				accSwtchView.setBackgroundResource(R.drawable.swt_private);
			}
		}
		if(v.getId() == R.id.emailSwitchTextView)
		{
			if(flag_emailVisible)
			{
				flag_emailVisible = false;
				emailVisible="2";
				v.setBackgroundResource(R.drawable.swt_public);
			}else{
				flag_emailVisible = true;
				emailVisible="1";
				v.setBackgroundResource(R.drawable.swt_private);
			}
		}
		if(v.getId() == R.id.addressSwitchTextView)
		{
			if(flag_addressVisible)
			{
				flag_addressVisible=false;
				addressVisible="2";
				v.setBackgroundResource(R.drawable.swt_public);
			}else{
				flag_addressVisible=true;
				addressVisible="1";
				v.setBackgroundResource(R.drawable.swt_private);
			}
		}
		if(v.getId() == R.id.skypeSwitchTextView)
		{
			if(flag_skypeVisible){
				flag_skypeVisible = false;
				skypeVisible="2";
				v.setBackgroundResource(R.drawable.swt_public);
			}else{
				flag_skypeVisible = true;
				skypeVisible="1";
				v.setBackgroundResource(R.drawable.swt_private);
			}
		}
		if(v.getId() == R.id.lineSwitchTextView){
			if(flag_lineVisible){
				flag_lineVisible = false;
				lineVisible = "2";
				v.setBackgroundResource(R.drawable.swt_public);
			}else{
				flag_lineVisible = true;
				lineVisible = "1";
				v.setBackgroundResource(R.drawable.swt_private);
			}
		}
		if(v.getId() == R.id.emailPayplSwitchTextView){
			if(flag_paypalVisible){
				flag_paypalVisible = false;
				paypalVisible = "2";
				v.setBackgroundResource(R.drawable.swt_public);
			}else{
				flag_paypalVisible = true;
				paypalVisible = "1";
				v.setBackgroundResource(R.drawable.swt_private);
			}
		}
		
		//check listener on image view
		if(v.getId()==R.id.profilPicImageView)
		{
			// The menu is rebuilt on each tap; photoDialog is kept in a field so the menu's
			// buttons can dismiss it.
			photoDialog = new Dialog(RegiststrationActivity.this,
					R.style.Theme_Transparent);
			// Wide screens use a full-width menu. Narrower ones scale from 400x300 on a 480x800
			// reference: with SCREEN_WIDTH 720 and SCREEN_HEIGHT 1280 the menu is 600 by 480.
			if(display.getWidth() >= 800)
				photoDialog.addContentView(
						photoMenu(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			else
				photoDialog.addContentView(
						photoMenu(MyConstant.SCREEN_WIDTH*400/480,
						MyConstant.SCREEN_HEIGHT*300/800), new LayoutParams(MyConstant.SCREEN_WIDTH*400/480,MyConstant.SCREEN_HEIGHT*300/800));
			photoDialog.show();
		}
		
		//check listener on button
		if(v==submitButton)
		{
			// Both phone and email in the "1" state triggers a warning first. For account code "1"
			// the toast is shown and nothing is submitted; for other account types the alert's OK
			// button runs the same submit flow as the else branch below.
			if(phoneVisible.equalsIgnoreCase("1") && emailVisible.equalsIgnoreCase("1")){
				if("1".equalsIgnoreCase(accTypeCodeString))
				    Toast.makeText(getApplicationContext(), getString(R.string.plzmakephnoremlpblc_trdr), Toast.LENGTH_SHORT).show();
				else{
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
			        builder.setTitle(R.string.app_name);
			        builder.setMessage(R.string.plzmakephnoremlpblc_prvt);
			        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	// The flow is the same in both branches: general validation first,
			            	// then, for edits, only the email check; for new users, a password
			            	// match, the email check and a final phone confirmation dialog. Only
			            	// then does flag_picTake go true and callDialog start.
			            	if(!checkValidation())
			            		Toast.makeText(getApplicationContext(), validationString, Toast.LENGTH_SHORT).show();
			        		else{
			        			if(flag_edit){
			        				if(checkValidationEmail())
			        				{
			        					flag_picTake = true;
			        					callDialog();
			        				}
			        				else
			        					Toast.makeText(getApplicationContext(), validationString, Toast.LENGTH_SHORT).show();
			        			}else{
			        				
			        				// The confirmation field must equal the password exactly; the
			        				// password's strength was already checked by checkPass inside
			        				// checkValidation.
			        				if(passEditText.getText().toString().equals(cnfmPassEditText.getText().toString())){
			        					
			        					if(checkValidationEmail())
					        			{
			        						AlertDialog.Builder builder = new AlertDialog.Builder(RegiststrationActivity.this);
			        						builder.setMessage(getString(R.string.phon_cnfm_msg));
			        						builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					        						public void onClick(DialogInterface dialog, int which) {
					        							flag_picTake = true;
					    		        				callDialog();
					    		        					
					        						}
					        					});
			        						builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			        						public void onClick(DialogInterface dialog, int which) {
			        							
			        						}
			        					});
			        						builder.show();
					        				
					        			}
					        			else
				        				{
					        				Toast.makeText(getApplicationContext(), validationString, Toast.LENGTH_SHORT).show();
				        				}
					        				
			        				}else{
				        				
				        				Toast.makeText(getApplicationContext(), R.string.confpass_notmatch, Toast.LENGTH_SHORT).show();
				        			}
			        			}
			        		}
			            }
			        });
			        
			        AlertDialog alertDialog = builder.create();
			        alertDialog.show();
				}
				
			}else{
				// Same submit flow as inside the warning dialog, run directly when no warning
				// applies.
				if(!checkValidation())
	        		Toast.makeText(getApplicationContext(), validationString, Toast.LENGTH_SHORT).show();
        		else{
        			if(flag_edit){
        				if(checkValidationEmail())
        				{
        					flag_picTake = true;
        					callDialog();
        				}
        				else
        					Toast.makeText(getApplicationContext(), validationString, Toast.LENGTH_SHORT).show();
        			}else{
        				if(passEditText.getText().toString().equals(cnfmPassEditText.getText().toString()))
        				{
        					if(checkValidationEmail())
		        			{
        						AlertDialog.Builder builder = new AlertDialog.Builder(RegiststrationActivity.this);
        						builder.setMessage(getString(R.string.phon_cnfm_msg));
        						builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		        						public void onClick(DialogInterface dialog, int which) {
		        							flag_picTake = true;
		    		        				callDialog();
	        					}
	        				});
        						builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
        						public void onClick(DialogInterface dialog, int which) {
        							
        						}
        					});
        						builder.show();
		        				
		        			}
        					else
        						Toast.makeText(getApplicationContext(), validationString, Toast.LENGTH_SHORT).show();
        				}
        				else
        					Toast.makeText(getApplicationContext(), R.string.confpass_notmatch, Toast.LENGTH_SHORT).show();
        			}
        		}
			}
		}
		
		//check listener on text view
		if(v.getId() == R.id.accTextView)
		{
			// checking whether account type array is empty or not 
			if(accTypeArrayList.isEmpty())
			{
				// An empty list means nothing has been fetched yet. The fetch goes through
				// setData, which shows the picker once the response arrives.
				selectOption = R.string.selectacc;
				callDialogForSelectOption();
			}
			else
			{
				final String[] items = accTypeArrayList
				.toArray(new String[accTypeArrayList.size()]);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.selectacc);
				builder.setItems(items, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int item)
					{
						accTextView.setText(items[item]);
						Registration_2 registration_2 = (Registration_2) getSupportFragmentManager().findFragmentByTag("reg_2");
						if(registration_2 != null)
							registration_2.accTextView.setText(items[item]);
						// The code is taken at the same index as the chosen name, relying on the
						// parallel lists having equal length.
						accTypeCodeString = accTypeCodeArrayList.get(item);
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
				
			}
		}
		if(v.getId() == R.id.countryTextView)
		{
			// Lets setData open the picker when this tap has to fetch the list first.
			flag_start = true;
			if(countryArrayList.isEmpty())
			{
				selectOption = R.string.country;
				callDialogForSelectOption();
			}
			else
			{
				final String[] items = countryArrayList
				.toArray(new String[countryArrayList.size()]);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.selectcountry);
				builder.setItems(items, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int item)
					{
						countryTextView.setText(items[item]);
						Registration_3 registration_3 = (Registration_3) getSupportFragmentManager().findFragmentByTag("reg_3");
						if(registration_3 != null)
							registration_3.countryTextView.setText(items[item]);
						Registration_4 registration_4 = (Registration_4) getSupportFragmentManager().findFragmentByTag("reg_4");
						if(registration_4 != null)
							registration_4.countryTextView.setText(items[item]);
						// countryCodeString is what registration sends as countryId and what the
						// state lookup uses.
						countryCodeString = countryCodeArrayList.get(item);
					}
				});
					
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
		
		if(v.getId() == R.id.locTextView){
			
			// Clearing flag_edit_loc makes afterGettingLocation show the new lookup, and setting
			// getLocation_flag stops callDialog from geocoding the typed address again.
			flag_edit_loc = false;
			getLocation_flag = true;
			if(statusOfGPS) {
				try {
					getGPS();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					myLocation();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// myLocation finishes on a worker thread, so gpsLocation here still holds the
				// result of an earlier lookup. If it is empty the map screen opens instead,
				// provided a country has been entered.
				if(gpsLocation.equalsIgnoreCase("")){
					// Reads the country from RegiData, which the fragments fill, rather than from
					// this activity's own countryTextView used in the non-GPS branch.
					if (getRegiData().mCountry.length() == 0) {
						Toast.makeText(getApplicationContext(), getString(R.string.selectcountry_validtn), Toast.LENGTH_SHORT).show();
					}
					else{
						Registration_4 registration_4 = (Registration_4)getSupportFragmentManager().findFragmentByTag("reg_4");
						if(registration_4 != null)
						{
							// "fromReg_map" tells the map screen it was opened from registration.
							// Its answer comes back through the "getLocation" and loc_*
							// preferences that onResume reads.
							SharedPreferences.Editor editor = preferences.edit();
							editor.putBoolean("fromReg_map", true);
							editor.commit();
							Intent intent = new Intent(getApplicationContext(), MyMapActivityGetLocation.class);
							intent.putExtra("country", registration_4.countryTextView.getText().toString());
							intent.putExtra("addGPS", registration_4.addEditText.getText().toString());
							startActivity(intent);
						}	
					}
				}
				else{
					// Copies the earlier GPS address and postcode into the fourth registration
					// fragment, if it is present.
					Registration_4 registration_4 = (Registration_4)getSupportFragmentManager().findFragmentByTag("reg_4");
					if(registration_4 != null)
					{
						registration_4.addEditText.setText(gpsLocation);
						registration_4.postcodeEditText.setText(addressPostCode);
					}
				}
				
			}
			else {
				
				if(countryTextView.getText().length() == 0)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.selectcountry_validtn), Toast.LENGTH_SHORT).show();
				}
				else{
					
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("fromReg_map", true);
					editor.commit();
					Intent intent = new Intent(getApplicationContext(), MyMapActivityGetLocation.class);
					intent.putExtra("country", countryTextView.getText().toString());
					intent.putExtra("addGPS", addEditText.getText().toString());
					startActivity(intent);
				}
			}
		}
		
		//if click on text view of language
		if(v==langTextView)
		{
			// Set before the empty check so a fetch, when needed, is parsed as a language list.
			selectOption = R.string.language;
			
			if(langArrayList.isEmpty())
			{
				callDialogForSelectOption();
			}
			else
			{
				final String[] langStrings = langArrayList
				.toArray(new String[langArrayList.size()]);
				
				AlertDialog.Builder builderLang = new AlertDialog.Builder(
						this);
				builderLang.setItems(langStrings,
						new DialogInterface.OnClickListener()
						{
					public void onClick(DialogInterface dialog,
							int item)
					{
						langTextView.setText(langStrings[item]);
						langId = langIDArrayList.get(item);
						langCode = langCodeArrayList.get(item);
						
						// The same three keys go to all three preference files so every reader
						// sees the new language; the locale is then switched immediately.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("langId",langId);
						editor.putString("lang",langTextView.getText().toString());
						editor.putString("langCode",langCode);
						editor.commit();
						
						SharedPreferences.Editor langEditor = preferencesLang.edit();
						langEditor.putString("langId",langId);
						langEditor.putString("lang",langTextView.getText().toString());
						langEditor.putString("langCode",langCode);
						langEditor.commit();
						
						SharedPreferences.Editor langDefaultEditor = prefDefaultLang.edit();
						langDefaultEditor.putString("langId",langId);
						langDefaultEditor.putString("lang",langTextView.getText().toString());
						langDefaultEditor.putString("langCode",langCode);
						langDefaultEditor.commit();
						
						/*   for change the language   */
						Locale locale = new Locale(langCode); 
						// Locale.setDefault and updateConfiguration change the default locale and
						// the application resources only; views already on screen keep their text.
						Locale.setDefault(locale);
						Configuration config = new Configuration(); 
						config.locale = locale; 
						getApplicationContext().getResources().updateConfiguration(config, null);
						
						
						((GlobalClass) getApplicationContext()).getPriceArrayList().clear();
						((GlobalClass) getApplicationContext()).getPriceCodeArrayList().clear();
						((GlobalClass) getApplicationContext()).getCatArrayList().clear();
						((GlobalClass) getApplicationContext()).getCatCodeArrayList().clear();
						((GlobalClass) getApplicationContext()).getCountryArrayList().clear();
						((GlobalClass) getApplicationContext()).getCountryCodeArrayList().clear();
						((GlobalClass) getApplicationContext()).getStateArrayList().clear();
						((GlobalClass) getApplicationContext()).getStateCodeArrayList().clear();
						((GlobalClass) getApplicationContext()).getOriginArrayList().clear();
						((GlobalClass) getApplicationContext()).getOriginCodeArrayList().clear();
						
					}
				});
				AlertDialog alertLang = builderLang.create();
				alertLang.show();
			}
		}
		
	}

	public boolean getEmailVisible()
	{
		return flag_emailVisible;
	}
	
	public boolean getPhoneVisible()
	{
		return flag_phoneVisible;
	}
	
	/**
	 * Trader accounts (code "1") need both email and phone flags true, other accounts either one.
	 * Example: code "2" with only the phone flag true returns true; code "1" with the same flags
	 * returns false.
	 */
	public boolean shouldShowMsg()
	{
		boolean isTrader = accTypeCodeString.equalsIgnoreCase("1");
		boolean isShopper = !isTrader;
		
		return (isTrader && flag_emailVisible && flag_phoneVisible) || 
				(isShopper && (flag_emailVisible || flag_phoneVisible));
	}
	
	/**
	 * Picks the trader or private wording of the warning using the same code "1" test as
	 * shouldShowMsg.
	 */
	public String getMsgForWarning()
	{
		return accTypeCodeString.equalsIgnoreCase("1")?getString(R.string.plzmakephnoremlpblc_trdr):getString(R.string.plzmakephnoremlpblc_prvt);
	}
	
	/**
	 * A second button is offered only for accounts whose type code is not "1".
	 */
	public boolean shouldShowSecondButton()
	{
		return !accTypeCodeString.equalsIgnoreCase("1");
	}
	
	/**
	 * This method helps to show progress dialog and send request to server for registration
	 */
	public void callDialog()
	{
		// Submission entry point. It shows a cancelable progress dialog and does all the network
		// work on a new thread; handler dismisses the dialog when a message arrives.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
		progressDialog.setCancelable(true);
		
		new Thread(new Runnable()
		{				
			public void run()
			{
				// Without a location chosen on screen or on the map, the typed address is
				// geocoded, or the country name if the address is empty. This sets lat, log and
				// the postcode before the request is built.
				if (!getLocation_flag) 
				{	
					getReverseGeoCoding reverseGeoCoding = new getReverseGeoCoding();
					if(addEditText.getText().length() == 0)
						reverseGeoCoding.getAddress(""+countryTextView.getText().toString());
					else
						reverseGeoCoding.getAddress(""+addEditText.getText().toString());
				}
				
				if(flag_picTake)
				{
					// Cleared before upload so that the callDialog triggered by message 1 after
					// the upload takes the registration path instead of uploading again.
					flag_picTake = false;
					
					if(imagepath.length()!=0)
							upload();
					else
						registration();
				}
				else
					registration();
				
			}
		}).start();
	}
	
	/**
	 * Lets other code force the next callDialog to upload imagepath first.
	 */
	public void updatePicFlag()
	{
		flag_picTake = true;
	}
	
	/**
	 * Builds the request from RegiData plus this activity's codes, coordinates and visibility
	 * strings, and always ends by posting message 2 or 4 to handler. Free-text values pass through
	 * AddItemActivity.jsonText before they go into the hand-built JSON.
	 */
	private void registration(){
		
		String usernameString = getRegiData().mUserName;
		String itemcountryString = getRegiData().mCountry;
		String useraddString = getRegiData().mAddress;
		
		try {
			
			nameString = new String(usernameString.getBytes("UTF-8"), "ISO-8859-1");
			countryString = new String(itemcountryString.getBytes("UTF-8"), "ISO-8859-1");
			addString = new String(useraddString.getBytes("UTF-8"), "ISO-8859-1");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// An update sends no password or photo and targets the stored userId. The photo is sent
		// separately by handler message 2 through updateuserphoto.
		if(flag_edit)
		{
			response = Connection.ConnectionResponse(
					getString(R.string.server_url)+
					"action=update&table=user&json=[{\"accountType\":\""+accTypeCodeString+"\""+
					","+"\"accountTypeVisible\":\""+accountTypeVisible+"\""+
					","+"\"languageId\":\""+preferences.getString("langId","1")+"\""+
					","+"\"skypeId\":\""+ AddItemActivity.jsonText(getRegiData().mSkype) +"\""+
					","+"\"skypeVisible\":\""+skypeVisible+"\""+
					","+"\"lineId\":\""+AddItemActivity.jsonText(getRegiData().mLine)+"\""+
					","+"\"lineVisible\":\""+lineVisible+"\""+
					","+"\"email\":\""+ AddItemActivity.jsonText(getRegiData().mEmail) +"\""+
					","+"\"emailVisible\":\""+emailVisible+"\""+
					","+"\"emailPaypal\":\""+ AddItemActivity.jsonText(getRegiData().mPayPalEmail) +"\""+
					","+"\"paypalVisible\":\""+paypalVisible+"\""+
					","+"\"countryId\":\""+countryCodeString+"\""+
					","+"\"stateId\":\"0\""+
					","+"\"postalcode\":\""+ AddItemActivity.jsonText(getRegiData().mPostal) +"\""+
					","+"\"address\":\""+AddItemActivity.jsonText(useraddString)+"\""+
					","+"\"addressVisible\":\""+addressVisible+"\""+
					","+"\"name\":\""+AddItemActivity.jsonText(usernameString)+"\""+
					","+"\"phone\":\""+ AddItemActivity.jsonText(getRegiData().mPhoneNo) +"\""+
					","+"\"phoneVisible\":\""+phoneVisible+"\""+ 
					","+"\"latitude\":\""+lat+"\""+
					","+"\"longitude\":\""+log+"\""+
					"}]"+
					"&where= userId="+preferences.getString("userId", ""));
			
			handler.sendEmptyMessage(2);
			
		}
		else{
			// An insert adds the password, the photo file name from the upload and the country
			// name to the update fields.
			String jsonString = "json=[{\"accountType\":\""+accTypeCodeString+"\""+
			   									","+"\"accountTypeVisible\":\""+accountTypeVisible+"\""+
			   									","+"\"languageId\":\""+preferences.getString("langId","1")+"\""+
			   									","+"\"skypeId\":\""+ AddItemActivity.jsonText(getRegiData().mSkype) +"\""+
			   									","+"\"skypeVisible\":\""+skypeVisible+"\""+
			   									","+"\"lineId\":\""+AddItemActivity.jsonText(getRegiData().mLine)+"\""+
			   									","+"\"lineVisible\":\""+lineVisible+"\""+
			   									","+"\"email\":\""+ AddItemActivity.jsonText(getRegiData().mEmail) +"\""+
			   									","+"\"emailVisible\":\""+emailVisible+"\""+
			   									","+"\"emailPaypal\":\""+ AddItemActivity.jsonText(getRegiData().mPayPalEmail) +"\""+
			   									","+"\"paypalVisible\":\""+paypalVisible+"\""+
			   									","+"\"password\":\""+ AddItemActivity.jsonText(getRegiData().mPassword) +"\""+
			   									","+"\"countryId\":\""+countryCodeString+"\""+
			   									","+"\"stateId\":\"0\""+
			   									","+"\"postalcode\":\""+ AddItemActivity.jsonText(getRegiData().mPostal) +"\""+
			   									","+"\"address\":\""+AddItemActivity.jsonText(useraddString)+"\""+
			   									","+"\"addressVisible\":\""+addressVisible+"\""+
			   									","+"\"name\":\""+AddItemActivity.jsonText(usernameString)+"\""+
			   									","+"\"phone\":\""+ AddItemActivity.jsonText(getRegiData().mPhoneNo) +"\""+
			   									","+"\"phoneVisible\":\""+phoneVisible+"\""+
			   									","+"\"photo\":\""+nameOFimageName+"\""+
			   									","+"\"latitude\":\""+lat+"\""+
			   									","+"\"longitude\":\""+log+"\""+
			   									","+"\"country\":\""+AddItemActivity.jsonText(itemcountryString)+"\""+
			   
			   										"}]"; 
			// When "charge" is Active the request is not sent here. The full URL and the phone and
			// password are stored in preferences and message 4 hands over to MainActivity.
			if(preferences.getString("charge","Inactive").equalsIgnoreCase("Active")){
				
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("regi_URL", getString(R.string.server_url)+ "action=insertuser&table=user&" + jsonString);
				editor.putBoolean("from_Regi", true);
				editor.putBoolean("from_setting", false);
				editor.putString("phoneVerify", getRegiData().mPhoneNo);
				editor.putString("passVerify", getRegiData().mPassword);
				editor.commit();
				
				handler.sendEmptyMessage(4);
			}
			else{
				// Direct insert; the JSON reply, carrying userid, verificationCode and message, is
				// parsed in handler message 2.
				response = Connection.ConnectionResponse(getString(R.string.server_url)+ "action=insertuser&table=user&" + jsonString);
				handler.sendEmptyMessage(2);
			}
			
		}
	}
	
	/**
	 * Switches the next submit to update mode.
	 */
	public void changEditFlag()
	{
		flag_edit = true;
	}
	
	private RegiData regiData;
	
	/**
	 * Lazily creates a single RegiData instance. registration and handler read every profile text
	 * value from it, while checkValidation reads this activity's own EditTexts, so the fragments
	 * must fill it before submit.
	 */
	public RegiData getRegiData() {
		if(regiData != null){
			return regiData;
		}
		else{
			regiData = new RegiData();
			return regiData;
		}
		
	}

	/**
	 * Plain holder for the text entered across the registration fragments. Every field starts as
	 * an empty string, never null.
	 */
	public class RegiData{
		public String mUserName = "";
		public String mCountry = "";
		public String mAddress = "";
		public String mSkype = "";
		public String mLine = "";
		public String mEmail = "";
		public String mPayPalEmail = "";
		public String mPassword = "";
		public String mPostal = "";
		public String mPhoneNo = "";
		
		public String toString(){
			return mUserName + " \n " + mCountry + " \n " + mAddress + " \n " + mSkype + " \n "
					       + mLine + mEmail + " \n " + mPayPalEmail + " \n " + mPassword + " \n " 
					       + mPostal + " \n " + mPhoneNo;
		}
	}
	
	/**
	 * Starts a list fetch for the current selectOption on a worker thread behind a cancelable
	 * progress dialog.
	 */
	public void callDialogForSelectOption() {

		progressDialog = ProgressDialog.show(this, null,
				getString(R.string.loading));
		progressDialog.setCancelable(true);
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				getData();
			}
		}).start();
		
	}
	
	/**
	 * Runs on the worker thread. Each case stores the raw reply in response and posts message 3 so
	 * setData parses it on the main thread, which is why selectOption must not change in between.
	 * Account type, country and state lists are requested in the saved langId, defaulting to "1".
	 */
	public void getData() {
		switch (selectOption) {
		case R.string.selectacc:
			response = Connection.ConnectionResponse(getString(R.string.server_url)
					+ "action=acctypeList&languageId="+preferences.getString("langId","1"));
			handler.sendEmptyMessage(3);
			break;
			
		case R.string.country:
			response = Connection.ConnectionResponse(getString(R.string.server_url)
					+ "action=countryList&languageId="+preferences.getString("langId","1"));
			handler.sendEmptyMessage(3);
			break;

		case R.string.state:
			response = Connection.ConnectionResponse(getString(R.string.server_url)
					+ "action=stateList&languageId="+preferences.getString("langId","1")
					+"&countryId="+countryCodeString);
			handler.sendEmptyMessage(3);
			break;
			
		case R.string.language:
			response = Connection.ConnectionResponse(getString(R.string.server_url)
					+ "action=select&table=language&where=%20and%20status='Active'");
			handler.sendEmptyMessage(3);
			break;
			
		case R.string.upgrt:
			response = Connection.ConnectionResponse(getString(R.string.server_url)
					+ "action=getSettings");
			
			handler.sendEmptyMessage(3);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Applies the result of myLocation's lookup on the main thread, posted by
	 * afterGettingLocation. With GPS off both fields are cleared.
	 */
	Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(dialog != null && dialog.isShowing()) {
				 dialog.dismiss();
			 }
			Log.d("System out", "gpsLocation :" + gpsLocation);
			if(statusOfGPS) {
				
				addEditText.setText(gpsLocation);
				postalEditText.setText(addressPostCode);
			}
			else{
				addEditText.setText("");
				postalEditText.setText("");
			}
		};
	};
	
	/**
	 * Main-thread end of every worker flow. 1 runs callDialog again after an upload, 2 handles the
	 * update or insert reply, 3 parses a fetched list and 4 ends a charged registration. Any
	 * progress dialog is dismissed first.
	 */
	Handler handler = new Handler()
	{
		
		public void handleMessage(Message msg)
		{
			if ((progressDialog != null) && (progressDialog.isShowing()))
			{
				progressDialog.dismiss();
			}
			switch (msg.what){
			
			case 2:
				if(response!=null)
				{
					// An update is treated as successful whenever any reply arrives; its content
					// is not parsed.
					if(flag_edit)
					{
						flag_edit = false;
						/** keep the saved photo when no new image was uploaded */
						if(nameOFimageName == null) {
							nameOFimageName =  preferences.getString("photo", "");
						}
						/**	update user photo on the server */
						new Thread(new Runnable()
						{
							public void run()
							{
								Connection.ConnectionResponse(
										getString(R.string.server_url)+
										"action=updateuserphoto&userId="+preferences.getString("userId", "")
										+"&img="+nameOFimageName);
							}
						}).start();
						
						/**	update user profile into the sharedPreference */
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("phone", getRegiData().mPhoneNo);
						editor.putString("photo", nameOFimageName);
						editor.putString("pass", getRegiData().mPassword);
						editor.putString("email",  getRegiData().mEmail);
						editor.putString("name", getRegiData().mUserName);
						editor.putString("skypeId", getRegiData().mSkype);
						editor.putString("lineId", getRegiData().mLine);
						
						/**
						 * Facebook users keep their Facebook location as address
						 */
						if(preferences.getBoolean("flag_FB", false)){
							
							editor.putString("address", preferences.getString("fb_location", ""));
						}
						else{
							
							editor.putString("address", getRegiData().mAddress);
						}
						
						editor.putString("emailVisible", emailVisible);
						editor.putString("skypeVisible", skypeVisible);
						editor.putString("lineVisible", lineVisible);
						editor.putString("accountType", accTextView.getText().toString());
						editor.putString("emailPaypal", getRegiData().mPayPalEmail);
						editor.putString("countryId", countryCodeString);
						editor.putString("stateId", "0");
						editor.putString("country", getRegiData().mCountry);
						editor.putString("state", "a");
						editor.putString("postalcode", getRegiData().mPostal );
						editor.putString("accountTypeVisible", accountTypeVisible);
						editor.putString("paypalVisible", paypalVisible);
						editor.putString("addressVisible", addressVisible);
						editor.putString("phoneVisible", phoneVisible);
						editor.putString("user_latitude", lat);
						editor.putString("user_longitude", log);
						editor.commit();
						
						Toast.makeText(getApplicationContext(), R.string.succ_updat, Toast.LENGTH_SHORT).show();
						startVerificationActivity();
						return;
					}
					// Defaults to the generic failure text; a "message" field in the reply
					// overrides it.
					message = getString(R.string.failedrgstrd);
					try
					{
						JSONObject jsonObject = new JSONObject(response);
						if(jsonObject.has("userid"))
						{
							userId = jsonObject.optString("userid");
						}
						if(jsonObject.has("verificationCode"))
						{
							verificationCode = jsonObject.optString("verificationCode");
						}
						
						if(jsonObject.has("message"))
						{
							message = jsonObject.optString("message");
						}
						
						
						// verificationCode and userId are stored here for the verification step.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("verificationCode_regi", verificationCode);
						/**	phone number */
						editor.putString("phoneVerify",  getRegiData().mPhoneNo);
						/**	password */
						editor.putString("passVerify", getRegiData().mPassword);
						/**	userId */
						editor.putString("userId", userId);
						editor.commit();
						
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					try
					{
						// A userid of "0" means the server refused the insert; known refusal
						// messages are swapped for local strings. When no userid has been set the
						// call throws and the catch below shows the same message.
						if(userId.equalsIgnoreCase("0"))
						{
							if(message.startsWith("Email already exist"))
							{
								message = getString(R.string.emailexist);
							}
							else if(message.startsWith("Phone"))
							{
								message = getString(R.string.phonenotvrfd);
							}
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
							
						}
						else
						{
							// A pending "payment" flag is consumed here: the user is marked Paid
							// locally and on the server with the new userId.
							if(preferences.getBoolean("payment", false)){
								SharedPreferences.Editor editor = preferences.edit();
								editor.putBoolean("payment", false);
								editor.putString("userType", "Paid");
								editor.commit();
								
								
								 
								Connection.ConnectionResponse(getString(R.string.server_url)
										+ "action=update&table=user&json=[{%22userType%22:%22Paid%22" +
												"}]" +
												"&where=%20userId="+userId);
							}
							
							// On success Registration_3 shows its own alert; this handler does not
							// navigate away.
							Registration_3 registration_3 = (Registration_3)getSupportFragmentManager().findFragmentByTag("reg_3");
							if(registration_3 != null) 
								registration_3.showAlert();
						}
						
						} catch (Exception e)
						{
						e.printStackTrace();
						
						if(message.startsWith("Email already exist"))
						{
							message = getString(R.string.emailexist);
						}
						else if(message.startsWith("Phone"))
						{
							message = getString(R.string.phonenotvrfd);
						}
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}
				} else

					Toast.makeText(getApplicationContext(), R.string.failedrgstrd, Toast.LENGTH_SHORT)
							.show();
				
			break;
				
			case 3:
				setData();
			
			break;
			
			case 1:
				callDialog();
			
			break;
			
			case 4:
				if(preferences.getString("charge","Inactive").equalsIgnoreCase("Active"))
				{
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(intent);
					finish();
				}
				else{
					Toast.makeText(getApplicationContext(), R.string.succ_rgstrd, Toast.LENGTH_SHORT).show();
					startVerificationActivity();
				}
				
				break;
				
		}
		}
	};
	
	/**
	 * Opens VerifyActivity2 and finishes this activity, so it is the last step of both the edit
	 * path and the non-charged registration path.
	 */
	public void startVerificationActivity()
	{
		
		Intent intent = new Intent(getApplicationContext(),
				VerifyActivity2.class);
		
		startActivityForResult(intent, 1234);
		finish();
	}
	
	/**
	 * Parses response according to selectOption on the main thread. Account types always open a
	 * picker afterwards, countries only when flag_start was set, and languages always do. State
	 * and upgrt replies have no case here and are dropped.
	 */
	public void setData()
	{
		
		switch (selectOption)
		{
			case R.string.selectacc:
				
				// The local lists and the GlobalClass copies are emptied before parsing, so a
				// refetch replaces rather than appends. A reply that is not a JSON array leaves
				// them empty.
				accTypeArrayList.clear();
				accTypeCodeArrayList.clear();
				((GlobalClass) getApplicationContext()).getAccTypeArrayList().clear();
				((GlobalClass) getApplicationContext()).getAccTypeCodeArrayList().clear();
				try
				{
					JSONArray jsonArray = new JSONArray(response);
					
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						accTypeArrayList.add(jsonObject.optString("accountType"));
						accTypeCodeArrayList.add(jsonObject.optString("accounttypeId"));
						((GlobalClass) getApplicationContext()).setAccTypeArrayList(accTypeArrayList);
						((GlobalClass) getApplicationContext()).setAccTypeCodeArrayList(accTypeCodeArrayList);

					}
				
				}

				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				final String[] items = accTypeArrayList
				.toArray(new String[accTypeArrayList.size()]);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.selectacc);
				builder.setItems(items, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int item)
					{
						
						accTextView.setText(items[item]);
						Registration_2 registration_2 = (Registration_2) getSupportFragmentManager().findFragmentByTag("reg_2");
						if(registration_2 != null)
							registration_2.accTextView.setText(items[item]);
						accTypeCodeString = accTypeCodeArrayList.get(item);
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
				
			break;
			
			case R.string.country:
				
				countryArrayList.clear();
				countryCodeArrayList.clear();
				((GlobalClass) getApplicationContext()).getCountryArrayList().clear();
				((GlobalClass) getApplicationContext()).getCountryCodeArrayList().clear();
				try
				{
					JSONArray jsonArray = new JSONArray(response);
					for (int i = 0 ;i<jsonArray.length();i++)
					{
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						countryArrayList.add(jsonObject.optString("txtname"));
						countryCodeArrayList.add(jsonObject.optString("intcountryid"));
						((GlobalClass) getApplicationContext()).setCountryArrayList(countryArrayList);
						((GlobalClass) getApplicationContext()).setCountryCodeArrayList(countryCodeArrayList);

					}
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// flag_start is consumed so the next silent fetch does not open the dialog.
				if(flag_start){
				flag_start = false;
				final String[] country = countryArrayList
				.toArray(new String[countryArrayList.size()]);
				
				AlertDialog.Builder builderCountry = new AlertDialog.Builder(this);
				builderCountry.setTitle(R.string.selectcountry);
				builderCountry.setItems(country, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int item)
					{
						countryTextView.setText(country[item]);
						Registration_3 registration_3 = (Registration_3) getSupportFragmentManager().findFragmentByTag("reg_3");
						if(registration_3 != null)
							registration_3.countryTextView.setText(country[item]);
						countryCodeString = countryCodeArrayList.get(item);
					}
				});
					
				AlertDialog alertCountry = builderCountry.create();
				alertCountry.show();
			}
				
			break;
			
			// Unlike the other lists, the language lists are not cleared first. onClick fetches
			// them only while they are empty, which keeps them from being appended twice.
			case R.string.language :
				try
				{
					
					JSONArray mainArray = new JSONArray(response);
					for (int i = 0; i < mainArray.length(); i++)
					{
						JSONObject json = mainArray.getJSONObject(i);
						langArrayList.add(json.optString("language"));
						langIDArrayList.add(json.optString("intid"));
						langCodeArrayList.add(json.optString("lang_code"));
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				final String[] langStrings = langArrayList
				.toArray(new String[langArrayList.size()]);
		
				AlertDialog.Builder builderLang = new AlertDialog.Builder(
				this);
				builderLang.setItems(langStrings,
				new DialogInterface.OnClickListener()
				{
				public void onClick(DialogInterface dialog,
				int item)
				{
					langTextView.setText(langStrings[item]);
					langId = langIDArrayList.get(item);
					langCode = langCodeArrayList.get(item);
									
									
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("langId",langId);
					editor.putString("lang",langTextView.getText().toString());
					editor.putString("langCode",langCode);
					editor.commit();
									
					SharedPreferences.Editor langEditor = preferencesLang.edit();
					langEditor.putString("langId",langId);
					langEditor.putString("lang",langTextView.getText().toString());
					langEditor.putString("langCode",langCode);
					langEditor.commit();
									
									
					SharedPreferences.Editor langDefaultEditor = prefDefaultLang.edit();
					langDefaultEditor.putString("langId",langId);
					langDefaultEditor.putString("lang",langTextView.getText().toString());
					langDefaultEditor.putString("langCode",langCode);
					langDefaultEditor.commit();
									
									
					/*	for change the language	*/
					
					Locale locale = new Locale(langCode); 
					Locale.setDefault(locale);
					Configuration config = new Configuration(); 
					config.locale = locale; 
					getApplicationContext().getResources().updateConfiguration(config, null);
					
					((GlobalClass) getApplicationContext()).getPriceArrayList().clear();
					((GlobalClass) getApplicationContext()).getPriceCodeArrayList().clear();
					((GlobalClass) getApplicationContext()).getCatArrayList().clear();
					((GlobalClass) getApplicationContext()).getCatCodeArrayList().clear();
					((GlobalClass) getApplicationContext()).getCountryArrayList().clear();
					((GlobalClass) getApplicationContext()).getCountryCodeArrayList().clear();
					((GlobalClass) getApplicationContext()).getStateArrayList().clear();
					((GlobalClass) getApplicationContext()).getStateCodeArrayList().clear();
					((GlobalClass) getApplicationContext()).getOriginArrayList().clear();
					((GlobalClass) getApplicationContext()).getOriginCodeArrayList().clear();
										
							
				}
			});
					
			AlertDialog alertLang = builderLang.create();
			alertLang.show();
								
			break;
					
			default:
				break;
		}
	}
	
	/**
	 * Holds the message of the last failed check. It is only set on failure, so it must be read
	 * only after a false result.
	 */
	public String validationString;
	
	
	/**
	 * validation for the registration fragment
	 */
	public boolean checkValidation(){
		// Rules are checked in order and the first failure wins: photo and account type (new
		// only), non-empty email, password strength (new only), country, name, then phone presence
		// and a minimum of 8 characters (new only). Example: a new user with phone "1234567" gets
		// phonelimit. In edit mode an empty phone ends the chain as valid.
		boolean valid = true;
		
		
		if(!flag_photo && !flag_edit) {
			validationString = getString(R.string.plzselectimg);
			valid = false;
		}
		else if(accTextView.getText().length() == 0 && !flag_edit) {
			validationString = getString(R.string.selectacctype_validtn);
			valid = false;
		}
		else if(emailEditText.getText().length() == 0){
			validationString = getString(R.string.email_reenter);
			valid = false;
		}
		else if(!flag_edit && !checkPass(passEditText.getText().toString())){
			validationString = getString(R.string.validpass);
			valid = false;
		}
		else if(countryTextView.getText().length() == 0){
			validationString = getString(R.string.selectcountry_validtn);
			valid = false;
		}
		else if(nameEditText.getText().length() == 0){
			validationString = getString(R.string.selectname_validtn);
			valid = false;
		}
		else if(phoneNoEditText.getText().length() == 0) {
			if(!flag_edit){
				validationString = getString(R.string.enterphone);
				valid = false;
			}
		}
		else if(phoneNoEditText.getText().length() < 8) {
			if(!flag_edit){
				validationString = getString(R.string.phonelimit);
				valid = false;
			}
		}
		
		
		return valid;
	}
	
	/**
	 * Requires at least one uppercase letter, one lowercase letter, one digit and one character
	 * from the final set.
	 */
	public boolean isLegalPassword(String pass){
		return (pass.matches(".*[A-Z].*") && pass.matches(".*[a-z].*")
			     && pass.matches(".*\\d.*")
			     && pass.matches(".*[~!.......].*"));
	}
	
	/**
	 * Checks format only for fields that are filled in: the email first, then the payment email
	 * only if the email passed. Both empty returns true.
	 */
	public boolean checkValidationEmail()
	{
		boolean valid = true;
		if(emailEditText.getText().length() > 0) 
		{
			if(!checkEmail(emailEditText.getText().toString()))
			 {
				validationString = getString(R.string.email_invalid);
				valid = false;
			 }
		}
		if(valid && emailPaypal.getText().length() > 0){
			if(!checkEmail(emailPaypal.getText().toString()))
			 {
				validationString = getString(R.string.email_invalidpaypal);
				valid = false;
			 }
		}
		return valid;
	}
	
	private Dialog photoDialog;
	/**
	 * show dialog
	 * @param dialogWidth
	 * @param dialogHeight
	 */
	public LinearLayout photoMenu(int dialogWidth,int dialogHeight)
	{
		// Builds the three-item photo menu: take a photo, pick from the gallery, or cancel. Each
		// item dismisses photoDialog, so it must only be used after onClick has created that
		// dialog.
		final LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LayoutParams(dialogWidth,
				dialogHeight));
		layout.setMinimumHeight(dialogHeight);
		layout.setMinimumWidth(dialogWidth);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundResource(R.drawable.editbgdialog);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		final TextView takePhotoView = new TextView(this);
		// Narrow screens size each item as 350/480 of the screen width and 80/800 of the screen
		// width for height: with SCREEN_WIDTH 720 that is 525 by 72.
		if(display.getWidth() >= 800)
			takePhotoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		else
			takePhotoView.setLayoutParams(new LayoutParams(MyConstant.SCREEN_WIDTH*350/480,MyConstant.SCREEN_WIDTH*80/800));
		
		takePhotoView.setText(R.string.takephoto);
		takePhotoView.setBackgroundResource(R.drawable.black_btn_login_page);
		takePhotoView.setTextColor(Color.WHITE);
		takePhotoView.setTypeface(null, Typeface.BOLD);
		takePhotoView.setGravity(Gravity.CENTER);
		
		takePhotoView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				takePhotoView.setBackgroundResource(R.drawable.black_btn_login_page);
				// The timestamp gives every capture a new file name under the "path" folder from
				// onCreate, and onActivityResult later uses it to build userImage.
				timeForImgname = System.currentTimeMillis();
		    	imagepath = preferences.getString("path", "") + 
		    			"/img_" + timeForImgname + ".jpg";
		    	File androidFile = new File(imagepath);
		    	if(androidFile.exists()) androidFile.delete();

		        // The camera writes the full image to imagepath through EXTRA_OUTPUT, so the
		        // result intent carries no data; the file is read from imagepath.
		        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, 
		        		Uri.fromFile(androidFile));
		        startActivityForResult(cameraIntent, CAM_REQUREST);
		    	
				photoDialog.dismiss();
			}
		});
		
		final TextView selectPhotoView = new TextView(this);
		if(display.getWidth() >= 800)
			selectPhotoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		else
			selectPhotoView.setLayoutParams(new LayoutParams(MyConstant.SCREEN_WIDTH*350/480,MyConstant.SCREEN_WIDTH*80/800));
		selectPhotoView.setText(R.string.selphoto);
		selectPhotoView.setTextColor(Color.WHITE);
		selectPhotoView.setTypeface(null, Typeface.BOLD);
		selectPhotoView.setGravity(Gravity.CENTER);
		selectPhotoView.setBackgroundResource(R.drawable.black_btn_login_page);
		selectPhotoView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				selectPhotoView.setBackgroundResource(R.drawable.black_btn_login_page);
				Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The chosen image comes back under SELECT_PICTURE as a content Uri that
                // onActivityResult resolves to a file path.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
				photoDialog.dismiss();
			}
		});
		
		final TextView cancelView = new TextView(this);
		if(display.getWidth() >= 800)
			cancelView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		else
			cancelView.setLayoutParams(new LayoutParams(MyConstant.SCREEN_WIDTH*350/480,MyConstant.SCREEN_WIDTH*80/800));
		cancelView.setText(R.string.cancel);
		cancelView.setBackgroundResource(R.drawable.black_btn_login_page);
		cancelView.setTextColor(Color.WHITE);
		cancelView.setTypeface(null, Typeface.BOLD);
		cancelView.setGravity(Gravity.CENTER);
		cancelView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				cancelView.setBackgroundResource(R.drawable.black_btn_login_page);
				photoDialog.dismiss();
			}
		});
		
		layout.addView(takePhotoView);
		layout.addView(newSpacerView());
		layout.addView(selectPhotoView);
		layout.addView(newSpacerView());
		layout.addView(cancelView);
		
		return layout;
	}
	
	/**
	 * Blank gap between menu items, 2 percent of the screen height: with SCREEN_HEIGHT 1280 it is
	 * 25 pixels.
	 */
	public TextView newSpacerView(){
		
		final TextView textView = new TextView(this);
		textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,MyConstant.SCREEN_HEIGHT*2/100));
		return textView;
	}
	String imgname;
	Bitmap bitmap;
	private static final int SELECT_PICTURE = 2;
	
	Long  timeForImgname;
	
	File imageFile;
	
	/**
	 * Runs on callDialog's worker thread. It decodes a downsampled copy of imagepath, rotates it
	 * by EXIF, writes it to img.jpeg on external storage and passes that path to
	 * executeMultipartPost. Any failure still posts message 1, so registration continues without a
	 * new photo name.
	 */
	public void upload() {
        try {
        	
        		BitmapFactory.Options o = new BitmapFactory.Options();
        		// The first decode reads only the dimensions, so the sample size can be chosen
        		// without loading the pixels.
        		o.inJustDecodeBounds = true;
        	
        		BitmapFactory.decodeStream(new FileInputStream(new File(imagepath)), null, o);

                //The new size we want to scale to
                final int REQUIRED_SIZE = 70;

                //Find the sample size for the scaled-down image
                int width_tmp = o.outWidth, height_tmp = o.outHeight;
                int scale = 1;
                // Halves both sides until the next halving would drop one below 70, adding one to
                // scale each time. Example: 1000x800 becomes 500x400, 250x200 and 125x100, so
                // scale ends at 4.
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
        		        
        		bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(imagepath)), null, o2);
        		
        		/** get rotation of captured image */
			  	ExifInterface exif = null;
				try {
					exif = new ExifInterface(imagepath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			  	final int orientation = exif.getAttributeInt(
			  	ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			  	
			  	Matrix matrix = new Matrix();
			  	// Only ROTATE_90 adds a rotation; every other orientation leaves the identity
			  	// matrix and the bitmap is copied unchanged.
			  	if(orientation == ExifInterface.ORIENTATION_ROTATE_90) matrix.postRotate(90);
        		
			  	bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    			
        		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        		File file = new File(extStorageDirectory, "img.jpeg");
        		 try {
                     OutputStream outStream = new FileOutputStream(file);
                      // The file on disk is written at JPEG quality 10. executeMultipartPost takes
                      // only its name and extension from it and re-encodes the in-memory bitmap
                      // for the request.
                      if (bitmap.compress(Bitmap.CompressFormat.JPEG, 10, outStream)) {
                         Log.d("System out", "Compress Succesfully");
                     } else {
                            Log.d("System out", "Compress UnSuccesfully");
                     }
                     outStream.flush();
                     outStream.close();
                     
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
        		 
            
                executeMultipartPost(file.getAbsolutePath());
            } catch (Exception e) {
                Log.e(e.getClass().getName(), String.valueOf(e.getMessage()));
                handler.sendEmptyMessage(1);
            }    
	}
	
	
	
	/**
	 * Posts the bitmap field as a multipart form with the fields action, imageField and imagePath.
	 * It reads the whole reply as UTF-8 and takes "fileName" into nameOFimageName. Errors are only
	 * logged, and message 1 is always posted at the end so callDialog runs registration next.
	 */
	public void executeMultipartPost(String filepath) throws Exception {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			String[] parts = filepath.split("\\.");
			// The format is chosen from the text after the first dot in the path: jpg or jpeg
			// gives JPEG, anything else PNG, both at quality 75.
			if(parts[1].equals("jpg") || parts[1].equals("jpeg"))
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos); 
			else
				bitmap.compress(Bitmap.CompressFormat.PNG, 75, bos); 
	 
			byte[] data = bos.toByteArray();
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(
					"https://uploads.example/json.php?");
			// The last path segment becomes the upload file name, for example img.jpeg.
			String[] array = filepath.split("/");
			String filename = array[(array.length) - 1];

			ByteArrayBody bab = new ByteArrayBody(data, filename);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("action", new StringBody("image"));
			reqEntity.addPart("imageField", bab);
			reqEntity.addPart("imagePath", new StringBody("user"));

			postRequest.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			String sResponse;
			StringBuilder responseBuilder = new StringBuilder();

			while ((sResponse = reader.readLine()) != null) {
				responseBuilder.append(sResponse);
			}
			String responseString = responseBuilder.toString();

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

		handler.sendEmptyMessage(1);
	}
	
	/**
	 * Handles four results: the image editor (7882), the camera (CAM_REQUREST), the gallery
	 * (SELECT_PICTURE) and, implicitly, none for other codes. The 7882 check is independent of the
	 * later ones, so each code is matched on its own.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		
		if (resultCode == RESULT_OK) {
			// 7882 is the code startImageEditor uses when not editing. The edited image path comes
			// back as "extra_image_path" and is shown at half resolution in Registration_1.
			if(requestCode ==  7882){
				Registration_1 registration_1 = (Registration_1) getSupportFragmentManager().findFragmentByTag("reg_1");
				if(registration_1 != null){	
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 2;
					Bitmap thumb = BitmapFactory.decodeFile(data.getStringExtra("extra_image_path"), opts);
					registration_1.profilPicImageView.setImageBitmap(thumb);
					registration_1.profilPicImageView.setBackgroundResource(0);
				}
			}
		}
		
		
		if(requestCode == CAM_REQUREST) 
		if(resultCode == RESULT_OK) {
			// Reapplies the stored default language before the image is processed.
			Locale locale = new Locale(prefDefaultLang.getString("langCode", "en"));
			Locale.setDefault(locale);
			Configuration config = new Configuration(); 
			config.locale = locale; 
			getApplicationContext().getResources().updateConfiguration(config, null);
			
			// The saved file is replaced by a half-resolution copy rotated per EXIF at quality 85,
			// so the editor and the later upload both read the smaller, upright image.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 2;
			Bitmap thumb = BitmapFactory.decodeFile(imagepath, opts);
			
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(imagepath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		  	int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		  	Matrix matrix = new Matrix();
		  	if(orientation == ExifInterface.ORIENTATION_ROTATE_90) matrix.postRotate(90);
		  	Bitmap rotatedBitmap = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), matrix, true);
			
			/** save image to local directory after rotation */
			try { 
				File imgFile = new  File(imagepath);
				OutputStream fOut = new FileOutputStream(imgFile);
				rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
	            fOut.flush();
	            fOut.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		  	
		  	
		  	thumb.recycle();
		  	rotatedBitmap.recycle();
		  	
			startImageEditor(imagepath, false, -1);
			
			// The name is built from the same timestamp photoMenu used for the capture file.
			userImage = "img_" + timeForImgname + ".jpg";
			
			flag_photo = true;
		}
		
		// If the picker returns no intent, data.getData throws and the outer catch only logs it.
		if (requestCode == SELECT_PICTURE ) 
		try
		{
			
			Uri _uri = data.getData();
			if (_uri != null)
				try {
					
					// This local timestamp shadows the field, so userImage for a gallery pick uses
					// the time of the result, not of any earlier capture.
					long timeForImgname = System.currentTimeMillis();
					
					// Resolves the content Uri to a file path through the DATA column. A Uri
					// without that column throws, and the user is told to pick from the local
					// gallery.
					Cursor cursor = getContentResolver().query(_uri, null, null, null, null);
					cursor.moveToFirst();
					cursor.getInt(0);

					 int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					 
					 imagepath = cursor.getString(column_index);
					 imageFile = new File(imagepath);
					 
					
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 2;
					Bitmap thumbBG = BitmapFactory.decodeFile(imagepath, opts);
					
					ExifInterface exif = null;
					try {
						exif = new ExifInterface(imagepath);
					} catch (IOException e) {
						e.printStackTrace();
					}
				  	int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

				  	Matrix matrix = new Matrix();
				  	
				  	if(orientation == ExifInterface.ORIENTATION_ROTATE_90) matrix.postRotate(90);
				  	
			        thumbBG = Bitmap.createBitmap(thumbBG, 0, 0, thumbBG.getWidth(), thumbBG.getHeight(), matrix, true);
			        
					Registration_1 registration_1 = (Registration_1) getSupportFragmentManager().findFragmentByTag("reg_1");
					if(registration_1 != null)
					{
						registration_1.profilPicImageView.setImageBitmap(thumbBG);
						registration_1.profilPicImageView.setBackgroundResource(0);
					}
					
					imgname = imagepath.substring(imagepath.lastIndexOf("/")+1, imagepath.length());
					userImage = "img_" + timeForImgname + ".jpg";
					
					startImageEditor(imagepath, false, -1);
					flag_photo = true;
					
					cursor.close();
					
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "No Allowed! Select photo from local gallery.", Toast.LENGTH_LONG).show();
				}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Whole-string match against EMAIL_ADDRESS_PATTERN; partial matches fail.
	 */
	private boolean checkEmail(String email)
	{
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}
	
	/**
	 * Whole-string match, so a password longer than 20 characters fails.
	 */
	private boolean checkPass(String passString)
	{
		return PASSWORD_PATTERN.matcher(passString).matches();
	
	}
	
	/**
	 * Needs a network connection, otherwise it only shows a toast. It registers MyLocationListener
	 * for updates from the best enabled coarse provider with no minimum time or distance. It then
	 * shows a progress dialog and lets a worker thread call afterGettingLocation, which reads the
	 * coordinates from preferences.
	 */
	public void myLocation() {
		
		try {
			if(IsNetworkConnection.checkNetworkConnection(getApplicationContext())) {
				try {
					getGPS();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mlocManager =  (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// The listener is created once and reused, so repeated taps do not add a second
				// listener; onDestroy removes it.
				if(mlocListener == null)
					mlocListener = new MyLocationListener(this);
				
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				// The best provider is looked up twice and the last known location is fetched, but
				// only the second provider lookup is kept.
				mlocManager.getBestProvider(criteria, true);
				provider = mlocManager.getBestProvider(criteria, true);
				
				mlocManager.getLastKnownLocation(provider);
				
				mlocManager.requestLocationUpdates( provider, 0, 0, mlocListener);
				dialog = ProgressDialog.show(this,
				getString(R.string.loading), "Retrieving GPS data ...", true);
				dialog.setCancelable(true);
					
				// wait in a background thread before reading the location
				Runnable waitForLocation = new Runnable()  {
					public void run() {
						while((mlocListener == null) & (loader < 5200000)) {
							loader++;
						}
						dialog.dismiss();
						try {
							afterGettingLocation();
						} catch (Exception e) {
							e.printStackTrace();
						}					
				}
				};
				Thread waitDialogThread = new Thread(waitForLocation);
				waitDialogThread.start();
			}
			else {
				Toast.makeText(getApplicationContext(), R.string.nonetwork, Toast.LENGTH_LONG).show();	
			}
		}
		catch (Exception e) {
				e.printStackTrace();
		}
	}
	
	
	
	  /**
	   * Reads coordinates from "let" and "log", falling back to the last_ keys that getGPS writes,
	   * and mirrors them into "latitude" and "longitude". It then turns them into address text. If
	   * both are empty, parseDouble throws and the caller's catch logs it, so no address is shown.
	   */
	  public void afterGettingLocation(){
		 			
		  	lat = preferences.getString("let", preferences.getString("last_latitude", ""));
		  	log = preferences.getString("log", preferences.getString("last_longitude", ""));
		  	
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("latitude", "" + lat);
			editor.putString("longitude", "" + log);
			editor.commit();
			
			
			gpsLocation = ConvertPointToLocation(Double.parseDouble(lat),Double.parseDouble(log));
			
			// In edit mode the saved address wins until the user taps the location view. Otherwise
			// handler2 applies gpsLocation on the main thread.
			if(flag_edit_loc){
				addEditText.setText(preferences.getString("address", ""));
				postalEditText.setText(preferences.getString("postalcode", ""));
			}
			else
				handler2.sendEmptyMessage(0);
	} 
	
	  /**
	   * Walks the enabled providers from last to first and takes the first one with a last known
	   * location, storing it as last_latitude and last_longitude. With none it returns {0.0, 0.0}
	   * and stores nothing. Callers here ignore the array and rely on the stored keys.
	   */
	  private double[] getGPS() {
		  LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE); 
		  List<String> providers = lm.getProviders(true);

		  /* Loop over the providers backwards and stop at the first known location */
		  Location l = null;

		  for (int i=providers.size()-1; i>=0; i--) {
		          l = lm.getLastKnownLocation(providers.get(i));
		          if (l != null) break;
		  }

		  double[] gps = new double[2];
		  if (l != null) {
		          gps[0] = l.getLatitude();
		          gps[1] = l.getLongitude();
		          
		          SharedPreferences.Editor editor = preferences.edit();
					editor.putString("last_latitude", "" + gps[0]);
					editor.putString("last_longitude", "" + gps[1]);
					editor.commit();
		          
		  }
		  	// return the gps array data
		  return gps;
	  }
	  
	  /**
		 * This method get the geo address from the lat and long
		 * 
		 * @param lat_geo
		 * @param log_geo
		 */
		public String ConvertPointToLocation(double lat_geo, double log_geo) {
			// Reverse-geocodes one result, sets addressState, addressCountry and addressPostCode,
			// and overwrites lat and log with the result's own coordinates. The Geocoder locale is
			// Japan for language code "jp", China for "cs" or "ct", and English otherwise. Any
			// failure falls back to getLocationInfoGoogleAPI for both the text and the postcode.
			// No result leaves the address empty.
			String address = "";
			try {
				Geocoder geoCoder;
				if (Locale.getDefault().getLanguage()
						.equalsIgnoreCase("jp"))
					geoCoder = new Geocoder(this, Locale.JAPAN);
				else if (Locale.getDefault().getLanguage()
						.equalsIgnoreCase("cs")
						|| Locale.getDefault().getLanguage()
								.equalsIgnoreCase("ct"))
					geoCoder = new Geocoder(this, Locale.CHINA);
				else
					geoCoder = new Geocoder(this, Locale.ENGLISH);
				
				try {
					 
					//get address from geo coder
					List<Address> addresses = geoCoder.getFromLocation(lat_geo,
							log_geo, 1);
					if (addresses.size() > 0) {

						addressState = addresses.get(0).getAdminArea();
						addressCountry = addresses.get(0).getCountryName();
						String addressCity = addresses.get(0).getLocality();
						addressPostCode = addresses.get(0).getPostalCode();
						String addressLocality = "";

						
						if(addresses.get(0).getSubLocality() != null)
							if(!addresses.get(0).getSubLocality().equalsIgnoreCase("null"))
								addressLocality = addresses.get(0).getSubLocality();

						String addressStreet = "";
						String addressRgn = "";
						
						
						//final string for which is return
						if (!addresses.get(0).getFeatureName()
								.equalsIgnoreCase("null")) {
							// For jp, cs and ct the separator goes before each part, because those
							// parts are appended at the end of a country-first address. Otherwise
							// it goes after, because they lead.
							if (Locale.getDefault().getLanguage()
									.equalsIgnoreCase("jp")
									|| Locale.getDefault().getLanguage()
											.equalsIgnoreCase("cs")
									|| Locale.getDefault().getLanguage()
											.equalsIgnoreCase("ct"))
								addressStreet = ", "
										+ addresses.get(0).getFeatureName();
							else
								addressStreet = addresses.get(0).getFeatureName()
										+ ", ";
						}
						if (!addresses.get(0).getThoroughfare()
								.equalsIgnoreCase("null")) {
							if (Locale.getDefault().getLanguage()
									.equalsIgnoreCase("jp")
									|| Locale.getDefault().getLanguage()
											.equalsIgnoreCase("cs")
									|| Locale.getDefault().getLanguage()
											.equalsIgnoreCase("ct"))
								addressRgn = ", "
										+ addresses.get(0).getThoroughfare();
							else
								addressRgn = addresses.get(0).getThoroughfare()
										+ ", ";
						}
						// Example in the default order: feature "12", thoroughfare "Main St",
						// sublocality "Downtown", city "Springfield", state "IL", country "US"
						// gives "12, Main St, Downtown, Springfield, IL, US". The other order
						// starts with "US, IL, Springfield, ".
						if (Locale.getDefault().getLanguage()
								.equalsIgnoreCase("jp")
								|| Locale.getDefault().getLanguage()
										.equalsIgnoreCase("cs")
								|| Locale.getDefault().getLanguage()
										.equalsIgnoreCase("ct"))
							address = addressCountry + ", " + addressState
									+ ", " + addressCity + ", "
									+ addressLocality + addressRgn
									+ addressStreet;
						else
							address = addressStreet + addressRgn + addressLocality
									+ ", " + addressCity + ", " + addressState
									+ ", " + addressCountry;
						
						lat = "" + addresses.get(0).getLatitude();
						log = "" + addresses.get(0).getLongitude();
					}

				} catch (IOException e) {
					e.printStackTrace();
					address = getLocationInfoGoogleAPI.getLocationInfo(lat_geo, log_geo);
					addressPostCode = getLocationInfoGoogleAPI.getAddressPostCode();
				}
			} catch (Exception e) {
				e.printStackTrace();
				address = getLocationInfoGoogleAPI.getLocationInfo(lat_geo, log_geo);
				addressPostCode = getLocationInfoGoogleAPI.getAddressPostCode();
			}
			return address;
		}
		
		/**
		 * This class looks up coordinates, postcode and country for an address.
		 */
		 public class getReverseGeoCoding {
			 /**
			  * Forward-geocodes free text with the public Google geocoding JSON service on
			  * callDialog's worker thread. It takes the first result's coordinates into lat and
			  * log when its latitude is not 0.0, then scans every component of every result for
			  * postal_code and country. The outcome is stored in the loc_* preferences. Any error,
			  * including no results, is only logged and leaves the fields as they were.
			  */
			 public void getAddress(String address) {
				 Parser_Json parser_Json = new Parser_Json();
				 try {
					 String url = "https://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(address) + "&sensor=false";
					 String PostCode = "", long_name= "" ;
					 JSONObject json = parser_Json.getJSONfromURL(url);

					JSONArray Results = json.getJSONArray("results");
					
					long_default = Results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
					lat_default = Results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
					
					if(lat_default != 0.0) {
						 lat = "" + lat_default;
						 log = "" + long_default;
					 }
						
					for (int j = 0; j < Results.length(); j++)
					{
						JSONObject result = Results.getJSONObject(j);
						JSONArray address_components = result.getJSONArray("address_components");
						for (int i = 0; i < address_components.length(); i++) {
							JSONObject component = address_components.getJSONObject(i);
							long_name = component.getString("long_name");
							JSONArray mtypes = component.getJSONArray("types");
							// Only the first type of each component is compared, so a component
							// whose postal_code or country type is not listed first is ignored.
							String Type = mtypes.getString(0);

							if (!TextUtils.isEmpty(long_name)
									|| !long_name.equals(null)
									|| long_name.length() > 0
									|| long_name != "") {
								if (Type.equalsIgnoreCase("postal_code")) PostCode = long_name;
								else if (Type.equalsIgnoreCase("country")) addressCountry = long_name;
								
							}
							// Each time a postcode is known it is pushed to the field on the UI
							// thread. The FutureTask's get blocks this worker until the text is
							// set, so later steps see the field already filled.
							if(!PostCode.equalsIgnoreCase("")) {
								addressPostCode = PostCode;
								FutureTask<Void> showPostCode = new FutureTask<Void>(new Runnable() {
									public void run() {
										postalEditText.setText(addressPostCode);
									}
								}, null);
								runOnUiThread(showPostCode);
								showPostCode.get();
							}
								
						}
						
					}
					
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("loc_address", addEditText.getText().toString());
					editor.putString("loc_country", addressCountry);
					editor.putString("loc_PostCode", addressPostCode);
					editor.putString("loc_lat", ""+lat);
					editor.putString("loc_long", "" + log);
					editor.commit();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		
		@Override
		protected void onResume() {
			// The work happens only when Registration_4 is shown; it is how a location picked on
			// the map screen comes back into the form.
			super.onResume();
			
			Registration_4 registration_4 = (Registration_4)getSupportFragmentManager().findFragmentByTag("reg_4");
			if(registration_4 != null)
			{
				Locale locale = new Locale(prefDefaultLang.getString("langCode", "en"));
				Locale.setDefault(locale);
				Configuration config = new Configuration(); 
				config.locale = locale; 
				getApplicationContext().getResources().updateConfiguration(config, null);
				
				// "getLocation" is consumed once, and getLocation_flag is set so the chosen
				// location is not geocoded again at submit. The country is applied only when it
				// matches a loaded name case-insensitively, and its code is taken from the same
				// index.
				if(preferences.getBoolean("getLocation", false)){
					
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("getLocation", false);
					editor.commit();
					
					getLocation_flag = true;
					registration_4.addEditText.setText(preferences.getString("loc_address", ""));
					String countryString = preferences.getString("loc_country", "");
					for (int i = 0; i < countryArrayList.size(); i++) {
						if(countryString.equalsIgnoreCase(countryArrayList.get(i))){
							registration_4.countryTextView.setText(preferences.getString("loc_country", ""));
							countryCodeString = countryCodeArrayList.get(i);
						}
					}
					registration_4.postcodeEditText.setText(preferences.getString("loc_PostCode", ""));
					lat = preferences.getString("loc_lat", preferences.getString("last_latitude", ""));
					log = preferences.getString("loc_long", preferences.getString("last_longitude", ""));
				}
				else if(flag_edit){
					registration_4.addEditText.setText(preferences.getString("address", ""));
					registration_4.postcodeEditText.setText(preferences.getString("postalcode", ""));
				}
			}
		}
		
		@Override
		protected void onStop() {
			// Clears the "inRegister" flag that onCreate set, whenever the screen leaves the
			// foreground.
			super.onStop();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("inRegister", false);
			editor.commit();
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			if(mlocListener != null)
				mlocManager.removeUpdates(mlocListener);
		}
		
		/**
		 * Every fragment, including the first, is added to the back stack under its own tag, which
		 * the tag lookups elsewhere depend on.
		 */
		public void replaceFragment(Fragment mFragment, String mTag) {
			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragContainer, mFragment, mTag);
			ft.addToBackStack(mTag);
			ft.commit();
		}
		
		public void onBackPressed(){
			
			// With one entry left, popping would show an empty container, so the activity finishes
			// instead.
			if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
				finish();
			} else {
				super.onBackPressed();
			}
		}
		
		@Override
		protected void onSaveInstanceState(Bundle outState) {
		    // keep the image chooser state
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
		
		private ImageChooserManager imageChooserManager;
		private String filePath;
		private int chooserType;
		
		/**
		 * Starts the chooser for a gallery picture; the result arrives through onImageChosen or
		 * onError. filePath keeps what choose returned, for reinitialization.
		 */
		private void chooseImage()
		{
			chooserType = ChooserType.REQUEST_PICK_PICTURE;
			imageChooserManager = new ImageChooserManager(RegiststrationActivity.this, chooserType,
					"myfolder", false);
			imageChooserManager.setImageChooserListener(RegiststrationActivity.this);
			try
			{
				filePath = imageChooserManager.choose();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Same as chooseImage but for a camera capture, with the chooser's last flag set to true.
		 */
		private void takePicture()
		{
			chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
			imageChooserManager = new ImageChooserManager(this, chooserType,
					"myfolder", true);
			imageChooserManager.setImageChooserListener(this);
			try
			{
				filePath = imageChooserManager.choose();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onError(final String reason)
		{

			// Library callbacks may arrive off the main thread, so the toast is posted to the UI
			// thread.
			RegiststrationActivity.this.runOnUiThread(new Runnable() {
				public void run()
				{
					Toast.makeText(RegiststrationActivity.this, reason, Toast.LENGTH_LONG).show();
				}
			});
		}

		@Override
		public void onImageChosen(final ChosenImage image)
		{
			RegiststrationActivity.this.runOnUiThread(new Runnable()
			{
				
				public void run()
				{
					// A chosen image takes over imagepath and userImage, opens the editor and
					// marks the photo as present. The decode result is discarded and a failure is
					// only logged.
					if (image != null)
					{
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 2;
						imagepath = image.getFilePathOriginal();
						try {
							BitmapFactory.decodeFile(imagepath, opts);
						} catch (Exception e) {
							e.printStackTrace();
						}
						imgname = imagepath.substring(imagepath.lastIndexOf("/")+1, imagepath.length());
						userImage = imgname;
						
						startImageEditor(imagepath, false, -1);
						flag_photo = true;
							
					}
				}
			});
		}
		
		/**
		 * Rebuilds the chooser from the chooserType and filePath saved by onSaveInstanceState, so
		 * a pending result can still be delivered.
		 */
		private void reinitializeImageChooser()
		{
			imageChooserManager = new ImageChooserManager(this, chooserType,
					"myfolder", true);
			imageChooserManager.setImageChooserListener(this);
			imageChooserManager.reinitialize(filePath);
		}
		
		/** copy the selected account type to the second registration screen */
		public void refreshScreen2(){
			
			// Copies the selected account type into Registration_2 when it exists.
			Registration_2 registration_2 = (Registration_2) getSupportFragmentManager().findFragmentByTag("reg_2");
			if(registration_2 != null) {
					registration_2.accTextView.setText(accTextView.getText().toString());
			}
		}
		
		/**
		 * method to get image from editor and put it into the imageview
		 */
		public void getProfilePic(){
			
			// Shows imagepath at half resolution in Registration_1 after editing. An empty path
			// does nothing, and a failed decode leaves the bitmap null.
			Bitmap thumbBG = null; 
			
			if(imagepath.length() > 0){
				
				try { 
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 2;
					thumbBG = BitmapFactory.decodeFile(imagepath, opts);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				Registration_1 registration_1 = (Registration_1) getSupportFragmentManager().findFragmentByTag("reg_1");
				if(registration_1 != null){
					try
					{
						registration_1.profilPicImageView.setImageBitmap(thumbBG);	
						registration_1.profilPicImageView.setBackgroundResource(0);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		/** startActivity for result */
		private void startImageEditor(String imgPath, boolean isEdit, int mIndex){
			// Sends the image path and an index to ImageEditor. A new image uses request code 7882
			// with index -1, which onActivityResult handles; an edit uses 2938 with the given
			// index.
			Intent intent = new Intent(this, ImageEditor.class);
			intent.putExtra("extra_image_path", imgPath);
			int editorMode;
			if(!isEdit){
				editorMode = 7882;
				intent.putExtra("extra_image_index", -1);
			}else{
				editorMode = 2938;
				intent.putExtra("extra_image_index", mIndex);
			}
			
			startActivityForResult(intent, editorMode);
		}
}
