/*
 * Lets a signed-in user edit their profile, with a second path that submits a new registration. It
 * fills the form from the My_Pref preferences, loads country, account-type and language lists from
 * the server on worker threads, works out the user's position from location providers and
 * geocoding, and lets the user pick, edit and upload a photo. Worker threads report back to the UI
 * through handler, whose message codes chain the steps: 1 reruns callDialog after an upload, 2
 * handles the save reply, 3 fills pickers through setData, and 4 routes a deferred registration.
 * Much state is shared through fields such as selectOption, response, lat/log, flag_edit and
 * flag_picTake, so they must be set before the thread that reads them starts.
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
import android.content.res.Configuration;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import com.garrelix.util.ImageDownloaderSingleList;
import com.garrelix.util.IsNetworkConnection;
import com.garrelix.util.MyConstant;
import com.garrelix.util.MyLocationListener;
import com.garrelix.util.Parser_Json;
import com.garrelix.util.ToolBarView;
import com.garrelix.util.getLocationInfoGoogleAPI;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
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
 * One onClick handles every form control. ImageChooserListener lets the chooser library report
 * picked or captured photos through onImageChosen and onError.
 */
@TargetApi(Build.VERSION_CODES.ECLAIR) public class ProfileActivity extends Activity implements OnClickListener, ImageChooserListener{

	private TextView 		headTitleTextView,
							backTextView,
							cnfmPassTextView;
	private EditText 		phoneNoEditText,
							passEditText,
							cnfmPassEditText,
							postalEditText,
							nameEditText,
							emailEditText,
							skypeEditText,
							lineEditText,
							emailPaypal,
							addEditText;
	private Button			phoneSwtchView,
							accSwtchView,
							emailSwtchView,
							addSwtchView,
							skypeSwtchView,
							lineSwtchView,
							emailPayplSwtchView,
							submitButton;
	private TextView 		countryTextView,
							locTextView,
							accTextView,
							langTextView,
							langLblTextView;
	private LinearLayout	accTypeLayout;
	private ImageView		profilePicImageView;
	public static final int CAM_REQUREST	 	= 1;
	/**
	 * Matches the whole string: 8 to 20 characters, with at least one uppercase letter and at
	 * least one digit or non-word character. "Abcdefg1" and "Abcdefg!" pass. "abcdefg1" fails
	 * because it has no uppercase letter, and "Abcdefgh" fails because it has no digit or symbol.
	 */
	private static final Pattern PASSWORD_PATTERN = Pattern
	        .compile("(((?=.*\\d)|(?=.*\\W))(?=.*[A-Z]).{8,20})");
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"+"\\@"+"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"+"(" +"\\." +"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}"+")+");
	/**
	 * Visibility codes sent to the server and stored in preferences. "1" goes with the swt_private
	 * drawable and a true flag below, "2" with swt_public and false. onClick always toggles a flag
	 * and its string together.
	 */
	private String 			accountTypeVisible	= "1",
							skypeVisible 	= "1",
							lineVisible 	= "1",
							emailVisible 	= "2",
							addressVisible 	= "1",
							phoneVisible	= "1",
							paypalVisible 	= "1";
	private boolean 		flag_accountTypeVisible = true,
							flag_skypeVisible 	= true,
							flag_lineVisible 	= true,
							flag_emailVisible 	= true,
							flag_addressVisible = true,
							flag_phoneVisible	= false,
							flag_paypalVisible 	= true;
	/**
	 * flag_edit makes registration send the update request instead of the insert, and it relaxes
	 * checkValidation. Handler case 2 clears it after a successful save. When flag_edit_loc is
	 * true, afterGettingLocation restores the saved address instead of the GPS one; tapping
	 * locTextView clears it.
	 */
	private boolean flag_edit = true,
			flag_edit_loc = false;
	/**
	 * Set once an image has been chosen. It adds the Edit entry to photoMenu and satisfies the
	 * photo check in checkValidation.
	 */
	private boolean flag_photo = false; 
	
	/**
	 * Set only when the user taps countryTextView. setData then shows the country picker for that
	 * tap, but not for the silent preload started in onCreate.
	 */
	private boolean flag_start = false;
	/**
	 * Path of the chosen or edited photo. callDialog runs upload only when this is non-empty and
	 * flag_picTake is set.
	 */
	private String imagepath = "";
	/**
	 * Tells the next callDialog run to try the photo upload. callDialog clears it before
	 * uploading, so the rerun triggered by message 1 goes straight to registration.
	 */
	boolean flag_picTake = false;
	/**
	 * Coordinates kept as strings and sent as latitude and longitude. The value comes from
	 * whichever source wrote last: saved preferences, the last known location, the reverse
	 * geocoder, getReverseGeoCoding, or the map result read in onResume.
	 */
	private String lat = "";
	private String log = "";
	/**
	 * Read once in onCreate. It decides whether handler2 fills or clears the address fields, and
	 * whether tapping locTextView tries GPS first.
	 */
	boolean statusOfGPS = false;
	
	/**
	 * Parallel lists: index i of a label list and of its code or ID list describe the same server
	 * row, so picker callbacks read the code at the chosen index.
	 */
	private ArrayList<String> accTypeArrayList			= new ArrayList<String>();
	private ArrayList<String> accTypeCodeArrayList 		= new ArrayList<String>();
	private ArrayList<String> countryArrayList 			= new ArrayList<String>();
	private ArrayList<String> countryCodeArrayList 		= new ArrayList<String>();
	private ArrayList<String> langArrayList 			= new ArrayList<String>();
	private ArrayList<String> langIDArrayList 			= new ArrayList<String>();
	private ArrayList<String> langCodeArrayList 		= new ArrayList<String>();
	
	/**
	 * Progress dialog shown while myLocation waits for a location. It is dismissed by the waiter
	 * thread or by handler2.
	 */
	private Dialog 	dialog;
	/**
	 * Counter for the wait loop in myLocation. It is a field and is never reset, so once it
	 * reaches its bound, later waits end at once.
	 */
	private int loader=0;
	private LocationListener mlocListener = null;
	String provider;
	String gpsLocation = "";
	LocationManager mlocManager;
	Display display;
	private LinearLayout langLayout;
	SharedPreferences preferences,
					preferencesLang,
					prefDefaultLang;
	ProgressDialog progressDialog;
	
	Dialog photoDialog;
	
	/**
	 * String resource ID used as a request selector: getData and setData switch on it to pick the
	 * server action and the parsing. It must be set before callDialogForSelectOption starts its
	 * thread.
	 */
	int selectOption;
	
	/**
	 * Raw server text, written by worker threads and read by the handler cases they post to.
	 */
	String response;
	/**
	 * Codes for the chosen account type and country labels, plus the chosen language ID. The codes
	 * are sent in the save request.
	 */
	String accTypeCodeString,
		countryCodeString,
		langId;
	private LinearLayout passLayout,cnfmPassLayout;
	private TextView passTextView;
	
	private static final int SELECT_PICTURE = 2;
	Bitmap bm;
	private int chooserType;
	/**
	 * A new manager is created for each pick. chooserType and filePath are saved across activity
	 * recreation so reinitializeImageChooser can rebuild it in onActivityResult.
	 */
	private ImageChooserManager imageChooserManager;
	private String filePath;
	String langCode;
	
    File f;
	String imgname;
	String userImage;
	String nameString,countryString,addString;
	ImageDownloaderSingleList imageDownloadNew;
	String imgRes;
	Long timeForImgname;
	String 	userId,
			verificationCode,
			message;

	/**
	 * Server-side file name returned by the photo upload. It is sent as photo on insert and stored
	 * in preferences after an update.
	 */
	String nameOFimageName;
	/**
	 * Address parts written by ConvertPointToLocation and getReverseGeoCoding; addressPostCode is
	 * what fills postalEditText.
	 */
	String addressState = "";
	String addressCountry = "";
	String addressPostCode = "";
	double latitude = 0, longitude = 0;
	/**
	 * True once coordinates came from the location button or a map result. callDialog then skips
	 * geocoding the typed address.
	 */
	private boolean  getLocation_flag = false;
	/**
	 * Runs on the UI thread after afterGettingLocation, which runs on a worker thread, so the
	 * address fields are written from the thread that owns them.
	 */
	Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
        	
        	try{
        		if (dialog != null && dialog.isShowing()) dialog.dismiss();
				
    			Log.d("System out", "gpsLocation :" +gpsLocation);
    			
				// When statusOfGPS is false the fields are emptied, even if gpsLocation holds text
				// from another provider.
				if(statusOfGPS){
	    			addEditText.setText(gpsLocation );
	    			postalEditText.setText(addressPostCode);
	    		}else{
	    			addEditText.setText("");
	    			postalEditText.setText("");
	    		}
        		
        	}catch (Exception e) {
				e.printStackTrace();
			}
        }
	};
	/**
	 * Main-thread dispatcher for worker results. Each what code starts the next step of a flow,
	 * and the loading dialog is always dismissed first.
	 */
	Handler handler=new Handler()
	{ 
		public void handleMessage(Message msg)
		{ 
			if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
			switch (msg.what) 
			{
			
				// Sent after an upload attempt. callDialog runs again, and because flag_picTake
				// was already cleared, it goes to registration.
				case 1: 
					callDialog();
					break;
				case 2:
					if(response!=null){
						// Update path: only a non-null response is required here, and the body is
						// not inspected before saving.
						if(flag_edit){
							// Cleared first, so this branch runs once and any later reply goes
							// down the registration-result path.
							flag_edit =false;
							// When no new photo was uploaded, the stored name is reused so the
							// photo request and the saved preference keep it.
							if(nameOFimageName==null){
								nameOFimageName= preferences.getString("photo", "");
							}
						
							// The photo name is sent on its own background request. The
							// preferences and navigation below do not wait for it.
							new Thread(new Runnable() {
								@Override
								public void run() {
									Connection.ConnectionResponse(getString(R.string.server_url)+"action=updateuserphoto&userId="+preferences.getString("userId","")+"&img="+nameOFimageName);
								}
							}).start();
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("phone", phoneNoEditText.getText().toString());
							editor.putString("photo", nameOFimageName);
							editor.putString("pass", passEditText.getText().toString());
							editor.putString("email", emailEditText.getText().toString());
							editor.putString("name", nameEditText.getText().toString());
							editor.putString("skypeId", skypeEditText.getText().toString());
							editor.putString("lineId", lineEditText.getText().toString());
							
							// Under flag_FB, the saved address comes from fb_location rather than
							// from the form.
							if(preferences.getBoolean("flag_FB", false)){
								editor.putString("address", preferences.getString("fb_location", ""));
							}else{
								editor.putString("address", addEditText.getText().toString());
							}
							editor.putString("emailVisible", emailVisible);
							editor.putString("skypeVisible", skypeVisible);
							editor.putString("lineVisible", lineVisible);
							editor.putString("accountType", accTextView.getText().toString());
							editor.putString("emailPaypal", emailPaypal.getText().toString());
							editor.putString("countryId", countryCodeString);
							// stateId and state are written as fixed values, because the form has
							// no state field.
							editor.putString("stateId", "0");
							editor.putString("country", countryTextView.getText().toString());
							editor.putString("state", "a");
							editor.putString("postalcode", postalEditText.getText().toString());
							editor.putString("accountTypeVisible", accountTypeVisible);
							editor.putString("paypalVisible", paypalVisible);
							editor.putString("addressVisible", addressVisible);
							editor.putString("phoneVisible", phoneVisible);
							
							editor.putString("user_latitude", lat);
							editor.putString("user_longitude", log);
							editor.commit();
							Toast.makeText(getApplicationContext(), R.string.succ_updat, Toast.LENGTH_SHORT).show();
							Intent intent=new Intent(getApplicationContext(), SettingActivity.class);
							// CLEAR_TOP returns to an existing SettingActivity and drops the
							// screens above it, and finish removes this one.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}else{
							// Registration path: starts with the default failure text and replaces
							// it with the server's message when the JSON has one. Missing keys
							// leave userId and verificationCode at their earlier values.
							message = getString(R.string.failedrgstrd);
							try {
								JSONObject jsonObject=new JSONObject(response);
								if(jsonObject.has("userid")){
									userId = jsonObject.optString("userid");
								}
								if(jsonObject.has("verificationCode")){
									verificationCode = jsonObject.optString("verificationCode");
								}
								if(jsonObject.has("message")){
									message = jsonObject.optString("message");
								}
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("verificationCode_regi", verificationCode);
								editor.putString("phoneVerify", phoneNoEditText.getText().toString());
								editor.putString("passVerify", passEditText.getText().toString());
								editor.commit();
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								// A userid of "0" means the server refused, and known message
								// prefixes are swapped for localized strings. If no userid was
								// ever set, userId is null, this call throws, and the catch below
								// shows the same toast.
								if(userId.equalsIgnoreCase("0")){
									
									if(message.startsWith("Email already exist")){
										message=getString(R.string.emailexist);
									}else if(message.startsWith("Phone")){
										message=getString(R.string.phonenotvrfd);
									}
									
									Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
								}else{
									// A pending payment flag is consumed once: the user is marked
									// Paid locally and on the server before moving to
									// verification.
									if(preferences.getBoolean("payment", false)){
										SharedPreferences.Editor editor = preferences.edit();
										editor.putBoolean("payment", false);
										editor.putString("userType", "Paid");
										editor.commit();
										Connection.ConnectionResponse(getString(R.string.server_url)+"action=update&table=user&json=[{%22userType%22:%22Paid%22}]&where=%20userId="+userId);
									}
									Intent intent = new Intent(getApplicationContext(), VerifyActivity2.class);
									startActivity(intent);
									finish();
								}
							} catch (Exception e) {
								e.printStackTrace();
								
								if(message.startsWith("Email already exist")){
									message=getString(R.string.emailexist);
								}else if(message.startsWith("Phone")){
									message=getString(R.string.phonenotvrfd);
								}
								
								Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
							}
						}
						
					}else{
						Toast.makeText(getApplicationContext(), R.string.failedrgstrd, Toast.LENGTH_SHORT).show();
					}
					break;
					
				// The list fetched by getData is parsed by setData for the current selectOption.
				case 3: 
					setData();
					break;
				// Deferred registration: when charge is Active, registration stored the insert URL
				// instead of sending it. MainActivity is opened in that case; otherwise the user
				// goes to verification.
				case 4:
					if (preferences.getString("charge", "Inactive").equalsIgnoreCase("Active")) {
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						startActivity(intent);
						finish();
					}else {
						Toast.makeText(getApplicationContext(), R.string.succ_rgstrd, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(getApplicationContext(), VerifyActivity2.class);
						startActivity(intent);
						finish();
					}
					break;
			} 

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// Must come before setContentView, so it is the first step after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
		preferences=getSharedPreferences("My_Pref", MODE_PRIVATE);
		preferencesLang = getSharedPreferences("My_Pref_lang",	Context.MODE_PRIVATE);
		prefDefaultLang = getSharedPreferences("My_Pref_DefltLang", Context.MODE_PRIVATE);
		
		display = getWindowManager().getDefaultDisplay();
		 mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		 // Read once. Turning GPS on or off while the screen is open does not change the branch
		 // taken in onClick or handler2.
		 statusOfGPS = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		setContentView(R.layout.registration);
		
		// Creates an Images folder on external storage and records its path. inRegister is cleared
		// again in onStop.
		File rootsd = Environment.getExternalStorageDirectory();
		File imagesFolder = new File(rootsd.getAbsolutePath() + "/Images");
		imagesFolder.mkdirs();
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("path", imagesFolder.getAbsolutePath());
		editor.putBoolean("inRegister", true);
		editor.commit();
				
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		LinearLayout mainLayout=(LinearLayout)findViewById(ToolBarView.CONTACT);
		mainLayout.setBackgroundResource(R.drawable.tab_selected_bg);
		
		headTitleTextView		=(TextView)findViewById(R.id.headTitleTextView);
		
		phoneNoEditText			=(EditText)findViewById(R.id.phoneNoEditText);
		passEditText			=(EditText)findViewById(R.id.passEditText);
		cnfmPassEditText		=(EditText)findViewById(R.id.cnfmPassEditText);
		nameEditText			=(EditText)findViewById(R.id.nameEditText);
		
		emailEditText			=(EditText)findViewById(R.id.emailEditText);
		postalEditText			=(EditText)findViewById(R.id.postcodeEditText);
		skypeEditText			=(EditText)findViewById(R.id.skypeIdEditText);
		addEditText				=(EditText)findViewById(R.id.addEditText);
		lineEditText			=(EditText)findViewById(R.id.lineIdEditText);
		emailPaypal 			=(EditText)findViewById(R.id.emailPayplEditText);
		
		phoneSwtchView			=(Button)findViewById(R.id.phoneSwitchTextView);
		accSwtchView			=(Button)findViewById(R.id.accSwitchTextView);
		emailSwtchView			=(Button)findViewById(R.id.emailSwitchTextView);
		addSwtchView			=(Button)findViewById(R.id.addressSwitchTextView);
		skypeSwtchView			=(Button)findViewById(R.id.skypeSwitchTextView);
		lineSwtchView			=(Button)findViewById(R.id.lineSwitchTextView);
		emailPayplSwtchView 	=(Button)findViewById(R.id.emailPayplSwitchTextView);
		
		countryTextView			=(TextView)findViewById(R.id.countryTextView);
		locTextView				=(TextView)findViewById(R.id.locTextView);
		accTextView				=(TextView)findViewById(R.id.accTextView);
		langTextView			=(TextView)findViewById(R.id.langTextView);
		langLblTextView			=(TextView)findViewById(R.id.langLblTextView);
		
		submitButton			=(Button)findViewById(R.id.submitBtn);
		profilePicImageView		=(ImageView)findViewById(R.id.profilPicImageView);
		accTypeLayout			=(LinearLayout)findViewById(R.id.accTypeLayout);
		passLayout				=(LinearLayout)findViewById(R.id.password_ll);
		cnfmPassLayout			=(LinearLayout)findViewById(R.id.conformpassword_ll);
		passTextView			=(TextView)findViewById(R.id.passTextView);
		cnfmPassTextView		=(TextView)findViewById(R.id.cnfmPassTextView);
		langLayout				=(LinearLayout)findViewById(R.id.langLinearLayout);
		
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
	
		headTitleTextView.setText(R.string.editprof);
		
		//Start Setting for edit Profile
		
		if (preferences.getBoolean("flag_edit", false)) {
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
			if (!preferences.getString("country", "").equalsIgnoreCase("null")) {
				countryTextView.setText(preferences.getString("country", ""));
			}
			addEditText.setText(preferences.getString("address", ""));
			accTextView.setText(preferences.getString("accountType", ""));
			postalEditText.setText(preferences.getString("postalcode", ""));
			
			countryCodeString = preferences.getString("countryId", "");
			
			// Saved user coordinates come first; the last known location stored by getGPS is the
			// fallback.
			lat = preferences.getString("user_latitude", preferences.getString("last_latitude", ""));
			log = preferences.getString("user_longitude", preferences.getString("last_longitude", ""));
			
			// The phone field stays editable only under flag_FB.
			if(!preferences.getBoolean("flag_FB", false)){
				phoneNoEditText.setEnabled(false);
			}

			// Account type and password rows are hidden in edit mode. The stored accountTypeId is
			// kept, defaulting to "1".
			accTypeCodeString = preferences.getString("accountTypeId","1");
			accTypeLayout.setVisibility(View.GONE);
			passTextView.setVisibility(View.GONE);
			cnfmPassTextView.setVisibility(View.GONE);
			passLayout.setVisibility(View.GONE);
			cnfmPassLayout.setVisibility(View.GONE);
			// Each block maps a stored visibility code to the flag, the string and the switch
			// drawable together. Any stored value other than "1" is treated as "2".
			if (preferences.getString("emailVisible", "1").equalsIgnoreCase("1")) {
				flag_emailVisible = true;
				emailVisible = "1";
				emailSwtchView.setBackgroundResource(R.drawable.swt_private);
			}else {
				flag_emailVisible = false;
				emailVisible = "2";
				emailSwtchView.setBackgroundResource(R.drawable.swt_public);
			}
			
			if (preferences.getString("skypeVisible", "1").equalsIgnoreCase("1")) {
				flag_skypeVisible = true;
				skypeVisible = "1";
				skypeSwtchView.setBackgroundResource(R.drawable.swt_private);
			}else {
				flag_skypeVisible = false;
				skypeVisible = "2";
				skypeSwtchView.setBackgroundResource(R.drawable.swt_public);
			}
			
			if (preferences.getString("lineVisible", "1").equalsIgnoreCase("1")) {
				flag_lineVisible = true;
				lineVisible = "1";
				lineSwtchView.setBackgroundResource(R.drawable.swt_private);
			}else {
				flag_lineVisible = false;
				lineVisible = "2";
				lineSwtchView.setBackgroundResource(R.drawable.swt_public);
			}
			
			if (preferences.getString("accountTypeVisible", "1").equalsIgnoreCase("1")) {
				flag_accountTypeVisible = true;
				accountTypeVisible = "1";
				accSwtchView.setBackgroundResource(R.drawable.swt_private);
			}else {
				flag_accountTypeVisible = false;
				accountTypeVisible = "2";
				accSwtchView.setBackgroundResource(R.drawable.swt_public);
			}
			
			if (preferences.getString("paypalVisible", "1").equalsIgnoreCase("1")) {
				flag_paypalVisible = true;
				paypalVisible = "1";
				emailPayplSwtchView.setBackgroundResource(R.drawable.swt_private);
			}else {
				flag_paypalVisible = false;
				paypalVisible = "2";
				emailPayplSwtchView.setBackgroundResource(R.drawable.swt_public);
			}
			
			if (preferences.getString("addressVisible", "1").equalsIgnoreCase("1")) {
				flag_addressVisible = true;
				addressVisible = "1";
				addSwtchView.setBackgroundResource(R.drawable.swt_private);
			}else {
				flag_addressVisible = false;
				addressVisible = "2";
				addSwtchView.setBackgroundResource(R.drawable.swt_public);
			}
			
			if (preferences.getString("phoneVisible", "1").equalsIgnoreCase("1")) {
				flag_phoneVisible = true;
				phoneVisible = "1";
				phoneSwtchView.setBackgroundResource(R.drawable.swt_private);
			}else {
				flag_phoneVisible = false;
				phoneVisible = "2";
				phoneSwtchView.setBackgroundResource(R.drawable.swt_public);
			}
			
			try {
				// Loads the current photo from the user image URL plus the stored file name. A
				// failure only prints a trace.
				imageDownloadNew = new ImageDownloaderSingleList(profilePicImageView,this);
				imageDownloadNew.execute(getString(R.string.server_url_userimg)+preferences.getString("photo", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//End Setting for edit Profile
		
		try {
			// getGPS stores the last known location first, so afterGettingLocation has a fallback
			// when myLocation runs.
			getGPS();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try { 
			myLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		backTextView	=(TextView)findViewById(R.id.backBtn);				
		backTextView.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		
		// Preloads the country list. flag_start is false here, so setData fills the lists without
		// opening a picker.
		selectOption =R.string.country;
		callDialogForSelectOption();
	} 

	@Override
	protected void onRestart() {	
		super.onRestart();
		
	}
	
	@Override
	public void onClick(View v) {	
		try {
		    // getCurrentFocus can be null when nothing has focus; the catch covers that case.
		    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (v==phoneSwtchView) {
			
			if (flag_phoneVisible) {
				flag_phoneVisible = false;
				phoneVisible = "2";
				phoneSwtchView.setBackgroundResource(R.drawable.swt_public);
			}else {
				flag_phoneVisible = true;
				phoneVisible = "1";
				phoneSwtchView.setBackgroundResource(R.drawable.swt_private);
			}
		}
		
		if (v==accSwtchView) {
			
			if (flag_accountTypeVisible) {
				flag_accountTypeVisible = false;
				accountTypeVisible = "2";
				accSwtchView.setBackgroundResource(R.drawable.swt_public);
			}else {
				flag_accountTypeVisible = true;
				accountTypeVisible = "1";
				accSwtchView.setBackgroundResource(R.drawable.swt_private);
			}
		}
		
		
		if (v==emailSwtchView) {
			
			if (flag_emailVisible) {
				flag_emailVisible = false;
				emailVisible = "2";
				emailSwtchView.setBackgroundResource(R.drawable.swt_public);
			}else {
				flag_emailVisible = true;
				emailVisible = "1";
				emailSwtchView.setBackgroundResource(R.drawable.swt_private);
			}
			
		}
		
		if(v==addSwtchView){
			
			if (flag_addressVisible) {
				flag_addressVisible = false;
				addressVisible = "2";
				addSwtchView.setBackgroundResource(R.drawable.swt_public);
			}else {
				flag_addressVisible = true;
				addressVisible = "1";
				addSwtchView.setBackgroundResource(R.drawable.swt_private);
			}
		}
		
		if (v==skypeSwtchView) {
			
			if (flag_skypeVisible) {
				flag_skypeVisible = false;
				skypeVisible = "2";
				skypeSwtchView.setBackgroundResource(R.drawable.swt_public);
			}else {
				flag_skypeVisible = true;
				skypeVisible = "1";
				skypeSwtchView.setBackgroundResource(R.drawable.swt_private);
			}
		}	
		
		if (v==lineSwtchView) {
			
			if (flag_lineVisible) {
				flag_lineVisible = false;
				lineVisible = "2";
				lineSwtchView.setBackgroundResource(R.drawable.swt_public);
			}else {
				flag_lineVisible = true;
				lineVisible = "1";
				lineSwtchView.setBackgroundResource(R.drawable.swt_private);
			}
		}	
		
		if (v==emailPayplSwtchView) {
			
			if (flag_paypalVisible) {
				flag_paypalVisible = false;
				paypalVisible = "2";
				emailPayplSwtchView.setBackgroundResource(R.drawable.swt_public);
			}else {
				flag_paypalVisible = true;
				paypalVisible = "1";
				emailPayplSwtchView.setBackgroundResource(R.drawable.swt_private);
			}
			
		}	
		
		if (v==profilePicImageView) {
		
			photoDialog =new Dialog(ProfileActivity.this, R.style.Theme_Transparent);
			// Screens at least 800 px wide get full-width content. Narrower ones scale from a
			// 480×800 design, so on a 480×800 screen the dialog is 400×300.
			if(display.getWidth()>=800){
				photoDialog.addContentView(photoMenu(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT), new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}else{
				photoDialog.addContentView(photoMenu(MyConstant.SCREEN_WIDTH*400/480,MyConstant.SCREEN_HEIGHT*300/800), new LayoutParams(MyConstant.SCREEN_WIDTH*400/480, MyConstant.SCREEN_HEIGHT*300/800));
			}
			photoDialog.show();
		}
		
		if(v==submitButton){

			// When both phone and email are private, account type code "1" blocks the save. Other
			// types must acknowledge a prompt, after which the same checks as the else branch run.
			if (phoneVisible.equalsIgnoreCase("1") && emailVisible.equalsIgnoreCase("1")) {

				if (accTypeCodeString.equalsIgnoreCase("1")) {
					Toast.makeText(getApplicationContext(),getString(R.string.plzmakephnoremlpblc_trdr), Toast.LENGTH_SHORT).show();
				}else{

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.app_name);
					builder.setMessage(R.string.plzmakephnoremlpblc_prvt);
					builder.setPositiveButton(getString(R.string.ok), new  DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!checkValidation()) {
								Toast.makeText(getApplicationContext(), validationString, Toast.LENGTH_SHORT).show();
							}else if (flag_edit) {
								if (checkValidationEmail()) {
									flag_picTake = true;
									callDialog();
								}else {
									Toast.makeText(getApplicationContext(), validationString, Toast.LENGTH_SHORT).show();
								}
							}else if (passEditText.getText().toString().equals(cnfmPassEditText.getText().toString())) {

								if (checkValidationEmail()) {
									AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
									builder.setMessage(getString(R.string.phon_cnfm_msg));
									builder.setPositiveButton(getString(R.string.ok),  
											new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											flag_picTake = true;
											callDialog();
										}
									});
									builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
									builder.show();
								}else {
									Toast.makeText(getApplicationContext(), validationString, Toast.LENGTH_SHORT).show();
								}
							}else {
								Toast.makeText(getApplicationContext(), R.string.confpass_notmatch, Toast.LENGTH_SHORT).show();
							}
						}
					});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}

			}else {
				if (!checkValidation()) {
					Toast.makeText(getApplicationContext(), validationString, Toast.LENGTH_SHORT).show();
				}else if (flag_edit) {
					if (checkValidationEmail()) {
						flag_picTake = true;
						callDialog();
					}else {
						Toast.makeText(getApplicationContext(), validationString, Toast.LENGTH_SHORT).show();
					}
				}else if (passEditText.getText().toString().equals(cnfmPassEditText.getText().toString())) {

					if (checkValidationEmail()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
						builder.setMessage(getString(R.string.phon_cnfm_msg));
						builder.setPositiveButton(getString(R.string.ok),  
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								flag_picTake = true;
								callDialog();
							}
						});
						builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.show();
					}else {
						Toast.makeText(getApplicationContext(), validationString, Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(getApplicationContext(), R.string.confpass_notmatch, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		if (v==accTextView) {
			
			//Show acc type
			if (accTypeArrayList.isEmpty()) {
				selectOption=R.string.selectacc;
				callDialogForSelectOption();
			}else{
				
				final CharSequence[] items = accTypeArrayList.toArray(new CharSequence[accTypeArrayList.size()]);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.selectacc);
				
				builder.setItems(items, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int item) { 
						accTextView.setText(items[item]);
						accTypeCodeString=accTypeCodeArrayList.get(item);

					}
				});
				
				
				AlertDialog alert = builder.create();
				alert.show();


			}
			
		}
		
		if(v==countryTextView){
			flag_start = true;
			// Same lazy load as account types. flag_start makes setData open the picker once the
			// list arrives.
			if (countryArrayList.isEmpty()) {
				selectOption=R.string.country;
				callDialogForSelectOption();
			}else{
				
				final CharSequence[] country = countryArrayList.toArray(new CharSequence[countryArrayList.size()]);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.selectcountry);

				builder.setItems(country, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int item) { 
						countryTextView.setText(country[item]);
						countryCodeString=countryCodeArrayList.get(item);
					}
				});
				

				AlertDialog alert = builder.create();
				alert.show();


			}
		}
		
		if (v==locTextView) {
			// From here on, afterGettingLocation writes GPS results through handler2 instead of
			// restoring the saved address, and callDialog stops geocoding typed text.
			flag_edit_loc = false;
			
			getLocation_flag=true;
			if(statusOfGPS == true){
				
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
				
				// gpsLocation holds what the previous lookup produced, because myLocation fills it
				// on a worker thread. When it is empty, the user picks a place on the map instead,
				// which needs a country.
				if(gpsLocation.equalsIgnoreCase("")){
					
					if(countryTextView.getText().length()==0){
						Toast.makeText(getApplicationContext(),	getString(R.string.selectcountry_validtn), Toast.LENGTH_SHORT).show();
					}else{
						SharedPreferences.Editor editor = preferences.edit();					
						// fromReg_map is left for the map screen. Its result comes back through
						// the getLocation preferences read in onResume.
						editor.putBoolean("fromReg_map", true);								
						editor.commit();			
						
						final Intent intent = new Intent(getApplicationContext(),MyMapActivityGetLocation.class);
						intent.putExtra("country", countryTextView.getText().toString());	
				  		intent.putExtra("addGPS",  addEditText.getText().toString());
						startActivity(intent);
					}					
				}else{
					addEditText.setText(gpsLocation);
					postalEditText.setText(addressPostCode);
				}
				
				
			}else{
				
					if(countryTextView.getText().length()==0){
						Toast.makeText(getApplicationContext(),	getString(R.string.selectcountry_validtn), Toast.LENGTH_SHORT).show();
					}else{
						
						SharedPreferences.Editor editor = preferences.edit();					
						editor.putBoolean("fromReg_map", true);								
						editor.commit();	
									
						final Intent intent = new Intent(getApplicationContext(), MyMapActivityGetLocation.class);
						intent.putExtra("country", countryTextView.getText().toString());
						intent.putExtra("addGPS",  addEditText.getText().toString());
						startActivity(intent);
					}
				
				
		   }
		}
		
		if (v==langTextView) {
			selectOption=R.string.language;
			if(langArrayList.isEmpty()){
				callDialogForSelectOption();
			}else{
				 final CharSequence[] langStrings = langArrayList.toArray(new CharSequence[langArrayList.size()]);
				 AlertDialog.Builder builderLang = new AlertDialog.Builder(this);
			     builderLang.setItems(langStrings, new DialogInterface
			       .OnClickListener() { 
			        public void onClick(DialogInterface dialog, int item) { 
			         langTextView.setText(langStrings[item]);
			         langId = langIDArrayList.get(item);
			         langCode = langCodeArrayList.get(item);
			         
			         // The choice is written to three preference files, the default locale and the
			         // app resources configuration. The cached GlobalClass lists are then emptied,
			         // because their entries were fetched with the previous languageId.
			         SharedPreferences.Editor editor = preferences.edit();
					 editor.putString("langId", langId);
					 editor.putString("lang", langTextView.getText().toString());
					 editor.putString("langCode", langCode);
					 editor.commit();
					
					 SharedPreferences.Editor langEditor = preferencesLang.edit();
					 langEditor.putString("langId", langId);
					 langEditor.putString("lang", langTextView.getText().toString());
					 langEditor.putString("langCode", langCode);
					 langEditor.commit();
					 
					SharedPreferences.Editor editor_dfltLang = prefDefaultLang.edit();
					editor_dfltLang.putString("langId", langId);
					editor_dfltLang.putString("lang", langTextView.getText().toString());
					editor_dfltLang.putString("langCode", langCode);
					editor_dfltLang.commit();		
					
					Locale locale = new Locale(langCode); 
					Locale.setDefault(locale);
					Configuration config = new Configuration();
					config.locale = locale;
					getApplicationContext().getResources().updateConfiguration(config, null); 
					
					((GlobalClass)getApplicationContext()).getPriceArrayList().clear();
					((GlobalClass)getApplicationContext()).getPriceCodeArrayList().clear();
					
					((GlobalClass)getApplicationContext()).getCatArrayList().clear();
					((GlobalClass)getApplicationContext()).getCatCodeArrayList().clear();
					
					((GlobalClass)getApplicationContext()).getCountryArrayList().clear();
					((GlobalClass)getApplicationContext()).getCountryCodeArrayList().clear();
					
					((GlobalClass)getApplicationContext()).getStateArrayList().clear();
					((GlobalClass)getApplicationContext()).getStateCodeArrayList().clear();
					
					((GlobalClass)getApplicationContext()).getOriginArrayList().clear();
					((GlobalClass)getApplicationContext()).getOriginCodeArrayList().clear();
			         
			        }
			       });
			     AlertDialog alertLang = builderLang.create();
			     alertLang.show();
			}
		}
	}

	public void callDialog(){

		// Cancelable, so the user can dismiss the dialog while the worker keeps running.
		progressDialog = ProgressDialog.show(ProfileActivity.this, null, getString(R.string.loading));
		
		progressDialog.setCancelable(true);
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Unless coordinates already came from GPS or the map, the typed address is
				// geocoded to set lat and log before saving. When the address is empty, the
				// country is geocoded instead.
				if(getLocation_flag == false){
					getReverseGeoCoding reverseGeoCoding = new getReverseGeoCoding();
					
					if(addEditText.getText().length()==0){
						reverseGeoCoding.getAddress(""+ countryTextView.getText().toString());
						
					}else {
						reverseGeoCoding.getAddress(""+ addEditText.getText().toString());
					}

				}
				
				// Upload needs both the pending flag and a photo path. It ends by posting message
				// 1, which calls this method again for the save.
				if (flag_picTake) {
					flag_picTake=false;
					if (imagepath.length()!=0) {
						upload();
					}else {
						registration();
					}
				}else {
					registration();
				}
				
			}
		});
		
		thread.start();
	}
	
	/**
	 * Runs on a worker thread from callDialog. It builds a one-element JSON array in the query
	 * string and reports back through handler.
	 */
	public void registration(){
		
		String usernameString = nameEditText.getText().toString();
		String itemcountryString = countryTextView.getText().toString();
		String useraddString = addEditText.getText().toString();
		
		// Re-reads the UTF-8 bytes as ISO-8859-1, one char per byte, so "é" becomes two chars. The
		// results go to nameString, countryString and addString, while the request below uses the
		// original strings.
		try {
			nameString=new String(usernameString.getBytes("UTF-8"),"ISO-8859-1");
			countryString=new String(itemcountryString.getBytes("UTF-8"),"ISO-8859-1");
			addString=new String(useraddString.getBytes("UTF-8"),"ISO-8859-1");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// Update request: sends the form fields without password or photo, keyed by the stored
		// userId.
		if (flag_edit) {
			 response=Connection.ConnectionResponse(getString(R.string.server_url)+"action=update&table=user&json=[{\"accountType\":\""+accTypeCodeString+"\",\"accountTypeVisible\":\""+accountTypeVisible+"\",\"languageId\":\""+preferences.getString("langId", "1")+"\",\"skypeId\":\""+AddItemActivity.jsonText(skypeEditText.getText().toString())+"\",\"skypeVisible\":\""+skypeVisible+"\",\"lineId\":\""+AddItemActivity.jsonText(lineEditText.getText().toString())+"\",\"lineVisible\":\""+lineVisible+"\",\"email\":\""+AddItemActivity.jsonText(emailEditText.getText().toString())+"\",\"emailVisible\":\""+emailVisible+"\",\"emailPaypal\":\""+AddItemActivity.jsonText(emailPaypal.getText().toString())+"\",\"paypalVisible\":\""+paypalVisible+"\",\"countryId\":\""+countryCodeString+"\",\"stateId\":\""+0+"\",\"postalcode\":\""+AddItemActivity.jsonText(postalEditText.getText().toString())+"\",\"address\":\""+AddItemActivity.jsonText(useraddString)+"\",\"addressVisible\":\""+addressVisible+"\",\"name\":\""+AddItemActivity.jsonText(usernameString)+"\",\"phone\":\""+AddItemActivity.jsonText(phoneNoEditText.getText().toString())+"\",\"phoneVisible\":\""+phoneVisible+"\",\"latitude\":\""+lat+"\",\"longitude\":\""+log+"\"}]&where= userId="+preferences.getString("userId",""));
		
			handler.sendEmptyMessage(2);
			
		}else {
			
			// Insert request: the same fields as the update, plus password, photo name and the
			// country label.
			String jsonString= "json=[{\"accountType\":\""+accTypeCodeString+"\",\"accountTypeVisible\":\""+accountTypeVisible+"\",\"languageId\":\""+preferences.getString("langId", "1")+"\",\"skypeId\":\""+AddItemActivity.jsonText(skypeEditText.getText().toString())+"\",\"skypeVisible\":\""+skypeVisible+"\",\"lineId\":\""+AddItemActivity.jsonText(lineEditText.getText().toString())+"\",\"lineVisible\":\""+lineVisible+"\",\"email\":\""+AddItemActivity.jsonText(emailEditText.getText().toString())+"\",\"emailVisible\":\""+emailVisible+"\",\"emailPaypal\":\""+AddItemActivity.jsonText(emailPaypal.getText().toString())+"\",\"paypalVisible\":\""+paypalVisible+"\",\"password\":\""+AddItemActivity.jsonText(passEditText.getText().toString())+"\",\"countryId\":\""+countryCodeString+"\",\"stateId\":\""+0+"\",\"postalcode\":\""+AddItemActivity.jsonText(postalEditText.getText().toString())+"\",\"address\":\""+AddItemActivity.jsonText(useraddString)+"\",\"addressVisible\":\""+addressVisible+"\",\"name\":\""+AddItemActivity.jsonText(usernameString)+"\",\"phone\":\""+AddItemActivity.jsonText(phoneNoEditText.getText().toString())+"\",\"phoneVisible\":\""+phoneVisible+"\",\"photo\":\""+nameOFimageName+"\",\"latitude\":\""+lat+"\",\"longitude\":\""+log+"\",\"country\":\""+AddItemActivity.jsonText(itemcountryString)+"\"}]";		  
			// With charge Active the insert is deferred: the full URL and login details are saved,
			// and message 4 hands off. Otherwise the request is sent now and message 2 reads the
			// reply.
			if (preferences.getString("charge", "Inactive").equalsIgnoreCase("Active")) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("regi_URL", getString(R.string.server_url)+"action=insertuser&table=user&"+jsonString);
				editor.putBoolean("from_Regi", true);
				editor.putBoolean("from_setting", false);
				editor.putString("phoneVerify", phoneNoEditText.getText().toString());
				editor.putString("passVerify", passEditText.getText().toString());
				editor.commit();
				handler.sendEmptyMessage(4);
			}else {
				response=Connection.ConnectionResponse(getString(R.string.server_url)+"action=insertuser&table=user&"+jsonString);
				handler.sendEmptyMessage(2);
			}
			
		}	
	}
	
	/**
	 * Shows a loading dialog and runs getData on a new thread; selectOption must already name the
	 * list wanted.
	 */
	public void callDialogForSelectOption(){
		progressDialog = ProgressDialog.show(ProfileActivity.this, null, getString(R.string.loading));
		progressDialog.setCancelable(true);
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				getData();
				
			}
		});
		
		thread.start();
		
	}

	
	/**
	 * Worker-thread fetch keyed by selectOption. Each case stores the reply in response and posts
	 * 3, but setData has no case for state or upgrt, so those replies are not parsed. Any other
	 * value posts nothing, and the loading dialog stays until cancelled.
	 */
	public void getData() {
		switch (selectOption) {
			case R.string.selectacc:

				response=Connection.ConnectionResponse(getString(R.string.server_url)+"action=acctypeList&languageId="+preferences.getString("langId", "1"));
				handler.sendEmptyMessage(3);
				break;
				
			case R.string.country:
				response=Connection.ConnectionResponse(getString(R.string.server_url)+"action=countryList&languageId="+preferences.getString("langId", "1"));
				handler.sendEmptyMessage(3);
				break;
				
			case R.string.state:
				response=Connection.ConnectionResponse(getString(R.string.server_url)+"action=stateList&languageId="+preferences.getString("langId", "1")+"&countryId="+countryCodeString);
				handler.sendEmptyMessage(3);
				break;
				
			case R.string.language:
				response=Connection.ConnectionResponse(getString(R.string.server_url)+"action=select&table=language&where=%20and%20status='Active'");
				handler.sendEmptyMessage(3);
				break;
				
			case R.string.upgrt:
				response=Connection.ConnectionResponse(getString(R.string.server_url)+"action=getSettings");
				handler.sendEmptyMessage(3);
				break;
				

			default:
				break;
		}

	}
	/**
	 * Runs on the UI thread from message 3. It parses response for the same selectOption getData
	 * used, fills the parallel lists and opens a picker.
	 */
	public void setData() {
		switch (selectOption) {
		
			case R.string.selectacc:	
				
				// Local and GlobalClass lists are emptied first, so a reload replaces entries
				// rather than appending.
				accTypeArrayList.clear();
				accTypeCodeArrayList.clear();
				((GlobalClass)getApplicationContext()).getAccTypeArrayList().clear();
				((GlobalClass)getApplicationContext()).getAccTypeCodeArrayList().clear();
				
				JSONArray jsonArray;
				try {
					JSONObject jsonObject;
					// A reply that is not a JSON array leaves the lists empty, and the picker
					// below opens with no items.
					jsonArray = new JSONArray(response);
					
					for (int i = 0; i < jsonArray.length(); i++) {
						
						jsonObject = jsonArray.getJSONObject(i);

						accTypeArrayList.add(jsonObject.optString("accountType"));
						accTypeCodeArrayList.add(jsonObject.optString("accounttypeId"));
						
						((GlobalClass)	getApplicationContext()).setAccTypeArrayList(accTypeArrayList);
						((GlobalClass)	getApplicationContext()).setAccTypeCodeArrayList(accTypeCodeArrayList);
					}
				} catch (Exception e) {
				e.printStackTrace();
				}
				
				final CharSequence[] items = accTypeArrayList.toArray(new CharSequence[accTypeArrayList.size()]);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.selectacc);

				builder.setItems(items, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int item) { 
					accTextView.setText(items[item]);
					accTypeCodeString=accTypeCodeArrayList.get(item);
				}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
				break;
				
				
			case R.string.country:
				countryArrayList.clear();
				countryCodeArrayList.clear();
				((GlobalClass)getApplicationContext()).getCountryArrayList().clear();
				((GlobalClass)getApplicationContext()).getCountryCodeArrayList().clear();
				
				try {
					JSONArray jsonArray1 = new JSONArray(response);
					JSONObject jsonObject;
					for (int i = 0; i < jsonArray1.length(); i++) {
						jsonObject = jsonArray1.getJSONObject(i);

						countryArrayList.add(jsonObject.optString("txtname"));
						countryCodeArrayList.add(jsonObject.optString("intcountryid"));
						((GlobalClass) getApplicationContext()).setCountryArrayList(countryArrayList);
						((GlobalClass) getApplicationContext()).setCountryCodeArrayList(countryCodeArrayList);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The country picker opens only after a user tap.
				if(flag_start){
					flag_start = false;
					final CharSequence[] country = countryArrayList.toArray(new CharSequence[countryArrayList.size()]);
					AlertDialog.Builder builderCountry = new AlertDialog.Builder(this);
					builderCountry.setTitle(R.string.selectcountry);
					
					builderCountry.setItems(country, new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int item) { 
							countryTextView.setText(country[item]);
							countryCodeString=countryCodeArrayList.get(item);
						}
						});
					
					AlertDialog alertCountry = builderCountry.create();
					alertCountry.show();
				}
				
				break;
			case R.string.language:
			   
				// The language lists are not cleared first, so each load appends to what is
				// already there.
				try {
					JSONArray jsonArray1 = new JSONArray(response);
					JSONObject jsonObject;
					for (int i = 0; i < jsonArray1.length(); i++) {
						jsonObject = jsonArray1.getJSONObject(i);

						langArrayList.add(jsonObject.optString("language"));
						langIDArrayList.add(jsonObject.optString("intid"));
						langCodeArrayList.add(jsonObject.optString("lang_code"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


				final CharSequence[] langStrings = langArrayList.toArray(new CharSequence[langArrayList.size()]);
				AlertDialog.Builder builderLang = new AlertDialog.Builder(this);
				
				builderLang.setItems(langStrings, new DialogInterface
						.OnClickListener() { 
							public void onClick(DialogInterface dialog, int item) { 
								langTextView.setText(langStrings[item]);
								langId = langIDArrayList.get(item);
								langCode = langCodeArrayList.get(item);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("langId", langId);
								editor.putString("lang", langTextView.getText().toString());
								editor.putString("langCode", langCode);
								editor.commit();
								
								 SharedPreferences.Editor langEditor = preferencesLang.edit();
								 langEditor.putString("langId", langId);
								 langEditor.putString("lang", langTextView.getText().toString());
								 langEditor.putString("langCode", langCode);
								 langEditor.commit();
								 
								 SharedPreferences.Editor editor_dfltLang = prefDefaultLang.edit();
									editor_dfltLang.putString("langId", langId);
									editor_dfltLang.putString("lang", langTextView.getText().toString());
									editor_dfltLang.putString("langCode", langCode);
									editor_dfltLang.commit();
								 
								Locale locale = new Locale(langCode); 
								Locale.setDefault(locale);
								Configuration config = new Configuration();
								config.locale = locale;
								getApplicationContext().getResources().updateConfiguration(config, null);  
								
								((GlobalClass)getApplicationContext()).getPriceArrayList().clear();
								((GlobalClass)getApplicationContext()).getPriceCodeArrayList().clear();
								
								((GlobalClass)getApplicationContext()).getCatArrayList().clear();
								((GlobalClass)getApplicationContext()).getCatCodeArrayList().clear();
								
								((GlobalClass)getApplicationContext()).getCountryArrayList().clear();
								((GlobalClass)getApplicationContext()).getCountryCodeArrayList().clear();
								
								((GlobalClass)getApplicationContext()).getStateArrayList().clear();
								((GlobalClass)getApplicationContext()).getStateCodeArrayList().clear();
								
								((GlobalClass)getApplicationContext()).getOriginArrayList().clear();
								((GlobalClass)getApplicationContext()).getOriginCodeArrayList().clear();
								
								
							}
						});
				
				AlertDialog alertLang = builderLang.create();
				alertLang.show();
				
				
				
				break;
		}
		
		
	}
	String validationString;
	/**
	 * Checks run in order, and the first failure sets validationString; true means all passed.
	 * Edit mode skips the photo, account type, password and phone checks, so an empty phone passes
	 * there.
	 */
	public boolean checkValidation() {
		
		boolean flag = true; 
		// New registrations need a chosen photo.
		if (!flag_photo && !flag_edit) {
			
			if (!flag_edit) {
				validationString =getString(R.string.plzselectimg);
				flag =false;
			}
			
		}else if (accTextView.getText().length()==0 && !flag_edit) {
			
			if (!flag_edit) {
				validationString = getString(R.string.selectacctype_validtn);
				flag = false;
			}
			
			
		}else if (emailEditText.getText().length() == 0) {
			
			validationString = getString(R.string.email_reenter);
			flag = false;
			
		}else if (!flag_edit && !checkPass(passEditText.getText().toString())) {
		
			validationString = getString(R.string.validpass);
			flag = false;
		}else if (countryTextView.getText().length()==0) {
			
			validationString=getString(R.string.selectcountry_validtn);
			flag = false;
			
		}else if (nameEditText.getText().length()==0) {
			
			validationString=getString(R.string.selectname_validtn);
			flag = false;
			
		}else if (phoneNoEditText.getText().length()==0) {
			
			if (!flag_edit) {
				validationString=getString(R.string.enterphone);
				flag = false;
			}
			
			
			
		}else if (phoneNoEditText.getText().length() < 8 && !flag_edit) {
			
			validationString = getString(R.string.phonelimit);
			flag = false;
		}
		
		
		return flag;
	}
	public boolean isLegalPassword(String pass)
	{
	    return pass.matches(".*[A-Z].*") &&   //must contain at least one uppercase
	           pass.matches(".*[a-z].*") &&   //must contain at least one lowercase
	           pass.matches(".*\\d.*") &&     //must contain at least one number
	           pass.matches(".*[~!.......].*"); //must contain at least one special char
	}
	
	/**
	 * Both emails are optional, and each is checked against EMAIL_ADDRESS_PATTERN only when
	 * non-empty. The second check runs only if the first passed, so validationString names the
	 * first bad field.
	 */
	public boolean checkValidationEmail() {
		
		boolean flag = true;
		
		if (emailEditText.getText().length() > 0) {
			
			if (!checkEmail(emailEditText.getText().toString())) {
				
				validationString = getString(R.string.email_invalid);
				flag = false;
			}
		}
		if (flag && emailPaypal.getText().length() > 0) {
			
			if(!checkEmail(emailPaypal.getText().toString()))
			{
				validationString = getString(R.string.email_invalidpaypal);
				flag = false;
			}
		}
		
		return flag;
	}
	
	/**
	 * Builds the photo dialog: take, select, edit once flag_photo is set, and cancel, with spacers
	 * between them. On narrow screens each entry is SCREEN_WIDTH*350/480 wide and
	 * SCREEN_WIDTH*80/800 tall, for example 350×48 on a 480-wide screen.
	 */
	public LinearLayout photoMenu(int dialogWidth, int dialogHeight) {

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LayoutParams(dialogWidth, dialogHeight));
		layout.setMinimumHeight(dialogHeight);
		layout.setMinimumWidth(dialogWidth);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundResource(R.drawable.editbgdialog);
		layout.setOrientation(LinearLayout.VERTICAL);

		final TextView takePhotoView = new TextView(this);
		if(display.getWidth()>=800){
			takePhotoView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}else{
			takePhotoView.setLayoutParams(new LayoutParams(MyConstant.SCREEN_WIDTH*350/480, MyConstant.SCREEN_WIDTH*80/800));
		}
		takePhotoView.setText(R.string.takephoto);
		takePhotoView.setBackgroundResource(R.drawable.black_btn_login_page);
		takePhotoView.setTextColor(Color.WHITE);
		takePhotoView.setTypeface(null, Typeface.BOLD);
		takePhotoView.setGravity(Gravity.CENTER);
		takePhotoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhotoView.setBackgroundResource(R.drawable.black_btn_login_page);
				
				takePicture();
				photoDialog.dismiss();

			}
		});

		final TextView selectPhotoView = new TextView(this);
		if(display.getWidth()>=800){
			selectPhotoView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}else{
			selectPhotoView.setLayoutParams(new LayoutParams(MyConstant.SCREEN_WIDTH*350/480, MyConstant.SCREEN_WIDTH*80/800));
		}
		
		selectPhotoView.setText(R.string.selphoto);
		selectPhotoView.setTextColor(Color.WHITE);
		selectPhotoView.setTypeface(null, Typeface.BOLD);
		selectPhotoView.setGravity(Gravity.CENTER);
		selectPhotoView.setBackgroundResource(R.drawable.black_btn_login_page);
		selectPhotoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPhotoView.setBackgroundResource(R.drawable.black_btn_login_page);
				chooseImage();
				photoDialog.dismiss();

			}
		});

		final TextView cancelView = new TextView(this);
		if(display.getWidth()>=800){
			cancelView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}else{
			cancelView.setLayoutParams(new LayoutParams(MyConstant.SCREEN_WIDTH*350/480, MyConstant.SCREEN_WIDTH*80/800));
		}

		cancelView.setText(R.string.cancel);
		cancelView.setBackgroundResource(R.drawable.black_btn_login_page);
		cancelView.setTextColor(Color.WHITE);
		cancelView.setTypeface(null, Typeface.BOLD);
		cancelView.setGravity(Gravity.CENTER);

		cancelView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				cancelView.setBackgroundResource(R.drawable.black_btn_login_page);
				photoDialog.dismiss();
			}
		});

		final TextView editPhotoView = new TextView(this);
		if(display.getWidth()>=800){
			editPhotoView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}else{
			editPhotoView.setLayoutParams(new LayoutParams(MyConstant.SCREEN_WIDTH*350/480, MyConstant.SCREEN_WIDTH*80/800));
		}
		editPhotoView.setText(R.string.edit);
		editPhotoView.setBackgroundResource(R.drawable.black_btn_login_page);
		editPhotoView.setTextColor(Color.WHITE);
		editPhotoView.setTypeface(null, Typeface.BOLD);
		editPhotoView.setGravity(Gravity.CENTER);
		editPhotoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reopens the editor on the current imagepath; its result arrives as request 7882
				// in onActivityResult.
				startImageEditor(imagepath, false, -1);
				photoDialog.dismiss();
			}
		});

		layout.addView(takePhotoView);
		layout.addView(newSpacerView());
		layout.addView(selectPhotoView);
		if (flag_photo) {
			layout.addView(newSpacerView());
			layout.addView(editPhotoView);
		}
		layout.addView(newSpacerView());
		layout.addView(cancelView);
		return layout;
	}


	public TextView newSpacerView(){
		TextView textView=new TextView(this);
		// Height is 2% of SCREEN_HEIGHT, which is 16 px on an 800-px screen.
		textView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,MyConstant.SCREEN_HEIGHT*2/100));

		return textView;
	}
	
	/**
	 * Runs on the callDialog worker: scales the photo down, rotates it when tagged, writes a copy
	 * and posts it. Any exception posts message 1, so the save still happens without a new photo.
	 */
	public void upload(){
		
		try {
			
			BitmapFactory.Options o = new BitmapFactory.Options();
	        // A bounds-only decode reads width and height without allocating pixels.
	        o.inJustDecodeBounds = true;
	        BitmapFactory.decodeStream(new FileInputStream(new File(imagepath)),null,o);
	        
	        final int REQUIRED_SIZE=70;

	        int width_tmp=o.outWidth, height_tmp=o.outHeight;
	        int scale=1;
	        // Each halving while both halves stay at least 70 adds 1 to scale. For 640×480,
	        // halving to 320×240 gives 2 and to 160×120 gives 3; then 60 is below 70, so the loop
	        // stops with scale 3.
	        while(true){
	            if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
	                break;
	            width_tmp/=2;
	            height_tmp/=2;
	            scale++;
	        }
			
			BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize=scale;
			
			bm = BitmapFactory.decodeStream(new FileInputStream(new File(imagepath)),null,o2);
			
			ExifInterface exif=null;
			try {
				exif = new ExifInterface(imagepath);
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
	        // Only ROTATE_90 is applied; other orientation tags leave the identity matrix.
	        int orientation=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	        Matrix matrix=new Matrix();
	        if(orientation==ExifInterface.ORIENTATION_ROTATE_90){
	        	matrix.postRotate(90);
	        }
	        bm=Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			
			
			//###################--------- Compressing Image ----------##########################
			
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			// img.jpeg is written to external storage at quality 10. Its path is passed on, but
			// the bytes sent are re-encoded from bm in executeMultipartPost.
			File file = new File(extStorageDirectory, "img.jpeg");
			try {
				OutputStream outStream = new FileOutputStream(file);
				
				if (bm.compress(Bitmap.CompressFormat.JPEG, 10, outStream)) {
					Log.d("System out", "Compress Succesfully");
				}else {
					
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
	 * Encodes bm and sends it as a multipart form with action, imageField and imagePath parts. It
	 * reads fileName from the JSON reply into nameOFimageName.
	 */
	public void executeMultipartPost(String filepath) throws Exception { 
		
		try {
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			String[] parts = filepath.split("\\.");
			
			// parts[1] is the text after the first dot in the path. jpg or jpeg gives JPEG at
			// quality 75; anything else gives PNG, where the quality argument has no effect.
			if (parts[1].equals("jpg") || parts[1].equals("jpeg")) {
				
				bm.compress(Bitmap.CompressFormat.JPEG, 75, bos);
			}else {
				bm.compress(Bitmap.CompressFormat.PNG, 75, bos);
			}
			
			byte[] data = bos.toByteArray();
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost("https://api.example/json.php?");

			String[] split = filepath.split("/");  
			// The part's file name is the last path segment, img.jpeg when called from upload.
			String title = split[split.length-1];
			ByteArrayBody bab = new ByteArrayBody(data, title);
			
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("action", new StringBody("image"));
			reqEntity.addPart("imageField",bab);
			reqEntity.addPart("imagePath", new StringBody("user"));
			
			postRequest.setEntity(reqEntity);
			
			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String sResponse;
			
			StringBuilder s = new StringBuilder();
			
			// Lines are joined without separators before JSON parsing.
			while ((sResponse = reader.readLine()) != null) {
				s.append(sResponse); 
			}
			
			String responseString=s.toString();
			try {
				JSONObject jsonObject=new JSONObject(responseString);
				if(jsonObject.has("fileName")){
					nameOFimageName=jsonObject.optString("fileName");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Posted on success and failure alike. A failed upload leaves nameOFimageName unchanged,
		// and the save continues.
		handler.sendEmptyMessage(1);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Chooser results go to imageChooserManager, which reports through onImageChosen or
		// onError.
		if (resultCode == RESULT_OK) {
			
			if (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
				
				// The manager is null after the activity was recreated, so it is rebuilt from the
				// saved chooserType and filePath.
				if (imageChooserManager == null) {
					reinitializeImageChooser();
				}
				imageChooserManager.submit(requestCode, data);
				
			}
			
		}
		
		// result of the image editor started by startImageEditor
		if (requestCode == 7882 && resultCode == RESULT_OK) 
		{
		  // Request 7882 comes from startImageEditor with isEdit false. The edited file's path
		  // replaces imagepath, so upload sends the edited image.
		  imagepath = data.getStringExtra("extra_image_path"); 
		
		  BitmapFactory.Options opts = new BitmapFactory.Options();
		  // The preview is decoded at half width and height, a quarter of the pixels.
		  opts.inSampleSize = 2;

		  Bitmap thumbBG = null;
		  try { 
		   thumbBG = BitmapFactory.decodeFile(imagepath,opts);
		  } catch (Exception e) {
		   e.printStackTrace();
		  }
		  
		  profilePicImageView.setImageBitmap(thumbBG);	
		  // Background resource 0 removes the placeholder background.
		  profilePicImageView.setBackgroundResource(0);

		 }
		
		
	}
	
	
	private boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }
	  private boolean checkPass(String passString) {
	          return PASSWORD_PATTERN.matcher(passString).matches();
	    }
	  
	/**
	 * Needs a network connection. It registers mlocListener on the best enabled coarse provider,
	 * shows a progress dialog, and hands off to a thread that calls afterGettingLocation.
	 */
	public void myLocation(){
		try 
		{
			if(IsNetworkConnection.checkNetworkConnection(getApplicationContext()) == true){
				
				try {
					getGPS();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				if (mlocListener == null) {
					mlocListener = new MyLocationListener(ProfileActivity.this);
				}
				Criteria criteria = new Criteria();

				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				
				mlocManager.getBestProvider(criteria, true);
				// Only enabled providers are considered, so provider is null when none is enabled.
				// The outer catch takes any exception from the calls below.
				provider = mlocManager.getBestProvider(criteria, true);
				
				mlocManager.getLastKnownLocation(provider);
				// Zero time and distance ask for every update; onDestroy removes the listener.
				mlocManager.requestLocationUpdates(provider, 0, 0, mlocListener);
				dialog=ProgressDialog.show(ProfileActivity.this, getString(R.string.loading),"Retrieving GPS data ...", true);
				dialog.setCancelable(true);
				Runnable waitForLocation = new Runnable() 
				{
					public void run() {
						// Spins until mlocListener is non-null or loader reaches 5200000.
						// mlocListener was assigned above, so on this path the condition is
						// already false.
						while (mlocListener==null & loader <5200000) {
							loader=loader+1;
						}
						dialog.dismiss();
						try {
							// Exceptions, including a NumberFormatException from empty
							// coordinates, are only logged.
							afterGettingLocation();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				
				Thread t = new Thread(waitForLocation);
				t.start();
				
			}else{
				Toast.makeText(getApplicationContext(),	R.string.nonetwork, Toast.LENGTH_LONG).show();
			}
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads coordinates from the let/log preferences, falling back to the values stored by getGPS,
	 * copies them to latitude/longitude, and turns them into an address. If both sources are
	 * empty, parseDouble throws and the caller's catch leaves gpsLocation as it was.
	 */
	public void afterGettingLocation() {
		
		lat = preferences.getString("let", preferences.getString("last_latitude", ""));
		log = preferences.getString("log", preferences.getString("last_longitude", ""));
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("latitude", ""+ lat);
		editor.putString("longitude", ""+ log);
		editor.commit();
		
		gpsLocation =ConvertPointToLocation(Double.parseDouble(lat),Double.parseDouble(log));	
		
		// In edit mode, before the user asks for a location, the saved address wins over the GPS
		// one.
		if(flag_edit_loc){
			addEditText.setText(preferences.getString("address", ""));
			postalEditText.setText(preferences.getString("postalcode", ""));
		}else{
			handler2.sendEmptyMessage(0);
		}
		
	}
	/**
	 * Walks enabled providers from last to first and keeps the first non-null last known location,
	 * storing it as last_latitude and last_longitude. When no provider has one, it returns {0, 0}
	 * and leaves the stored values untouched.
	 */
	private double[] getGPS(){
		LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE); 
			List<String> providers = lm.getProviders(true); 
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
				 editor.putString("last_latitude", ""+gps[0]);
				 editor.putString("last_longitude", ""+gps[1]);
				 editor.commit();
			}
			
			return gps;
	}
	
	/**
	 * Reverse-geocodes one result and formats it as text. It also sets addressState,
	 * addressCountry and addressPostCode, and replaces lat/log with the result's coordinates.
	 * Returns "" when there is no result.
	 */
	public String ConvertPointToLocation(double lat_geo,double log_geo) {
		  String address="";
		   Geocoder geoCoder;
		 
		   try{
		     // The Geocoder locale follows the default language: jp gives JAPAN, ct or cs gives
		     // CHINA, and anything else ENGLISH.
		     if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp")){
		      geoCoder = new Geocoder(this,Locale.JAPAN);
		     }else if(Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
		      geoCoder = new Geocoder(this,Locale.CHINA);
		     }else{
		      geoCoder = new Geocoder(this,Locale.ENGLISH);
		     }
		     try{
		      List<Address> addresses = geoCoder.getFromLocation(lat_geo,log_geo, 1);
		     
		      if(addresses.size()>0){
		    	  addressState = addresses.get(0).getAdminArea();
		    	  addressCountry = addresses.get(0).getCountryName();
		    	  String addressCity = addresses.get(0).getLocality();
		    	  addressPostCode = addresses.get(0).getPostalCode();
		    	  String addressLocality = "";
		    	  String addressStreet = "";
		    	  String addressRgn = "";
		    	  if(addresses.get(0).getSubLocality()!=null){
		    		  if(!addresses.get(0).getSubLocality().equalsIgnoreCase("null")){
		    			  addressLocality = addresses.get(0).getSubLocality();
		    		  }
		    	  }
				
		    	  if(!addresses.get(0).getFeatureName().equalsIgnoreCase("null")){
		    		  if (Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
		    			  addressStreet = ", "+ addresses.get(0).getFeatureName();	    			  
		    		  }else{
		    			  addressStreet =  addresses.get(0).getFeatureName() + ", ";
		    		  }		    		  
		    	  }
		    	  if(!addresses.get(0).getThoroughfare().equalsIgnoreCase("null")){
				  	if (Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
				  		addressRgn = ", "+addresses.get(0).getThoroughfare();
				  	}else{
				  		addressRgn =  addresses.get(0).getThoroughfare() + ", ";	  	
				  	}
		    	  }
			    	// Those languages list the address from country down to street, with the
			    	// street parts prefixed by ", "; others list it from street up to country,
			    	// with the parts suffixed. Example of the second form: feature "12",
			    	// thoroughfare "Main St", no sublocality, city "Springfield", state "IL" and
			    	// country "USA" give "12, Main St, , Springfield, IL, USA".
			    	if (Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
			    		address = addressCountry + ", "+addressState+ ", "+addressCity+ ", "+addressLocality+addressRgn+addressStreet;
			    	}else{
			    		address = addressStreet+addressRgn+addressLocality+ ", "+addressCity+ ", "+addressState+ ", "+addressCountry;	    		
			    	}
			    	
			    	lat = ""+addresses.get(0).getLatitude();
					log = ""+addresses.get(0).getLongitude();				
		    }
		      
		     }catch(IOException ex){
		         ex.printStackTrace();
		         // A Geocoder I/O failure falls back to getLocationInfoGoogleAPI for the address
		         // and postcode.
		         address = getLocationInfoGoogleAPI.getLocationInfo(lat_geo,log_geo);
		         addressPostCode = getLocationInfoGoogleAPI.getAddressPostCode();
		     }
		   }catch(Exception e){
		     e.printStackTrace();
		     // Any other exception, such as a null part from the geocoder, takes the same
		     // fallback.
		     address = getLocationInfoGoogleAPI.getLocationInfo(lat_geo,log_geo);
		     addressPostCode = getLocationInfoGoogleAPI.getAddressPostCode();
		   }

		  return address;
		 }
	
	  @Override
		protected void onResume() {
			super.onResume();
			
			// Reapplies the saved default language on every resume, using "en" if none is saved,
			// so a locale changed on another screen is reset here.
			Locale locale = new Locale(prefDefaultLang.getString("langCode", "en"));
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, null); 
	  
			
			// Consumes a one-shot map result: the flag is cleared, then the address, postcode and
			// coordinates are copied into the form. The country is applied only when its name
			// matches a loaded country ignoring case, which also sets countryCodeString; otherwise
			// the country fields keep their values.
			if(preferences.getBoolean("getLocation", false) == true){
				SharedPreferences.Editor editor = preferences.edit();					
				editor.putBoolean("getLocation", false);								
				editor.commit();	
					
				getLocation_flag= true;
				
				addEditText.setText(preferences.getString("loc_address", ""));
				String countryString = preferences.getString("loc_country", "");
				for(int i=0; i<countryArrayList.size() ; i++){
					if(countryString.equalsIgnoreCase(countryArrayList.get(i))){
						countryTextView.setText(preferences.getString("loc_country", ""));
						countryCodeString = countryCodeArrayList.get(i);
					}
				}
				postalEditText.setText(preferences.getString("loc_PostCode", ""));
				lat = preferences.getString("loc_lat", preferences.getString("last_latitude", ""));
				log = preferences.getString("loc_long", preferences.getString("last_longitude", ""));
			}else{
				// Without a map result, edit mode restores the saved address on each resume,
				// overwriting anything typed before leaving.
				if (flag_edit) {
					try {
						addEditText.setText(preferences.getString("address", ""));
						postalEditText.setText(preferences.getString("postalcode", ""));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	  @Override
	  protected void onStop() {
	   super.onStop();
	   
	   // Pairs with onCreate, which sets inRegister to true.
	   SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("inRegister", false);
		editor.commit();
	  }
	  
	  @Override
	  protected void onDestroy() {
	   super.onDestroy();
	   if (mlocListener != null) {
	    mlocManager.removeUpdates(mlocListener);
	   }
	  }
	  
	  @Override
	  protected void onSaveInstanceState(Bundle outState) {
	   // Saved so reinitializeImageChooser can rebuild the chooser if the activity is recreated
	   // while the camera or gallery is open.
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
	   * Opens the gallery through the chooser library. filePath receives what choose returns and
	   * is saved in onSaveInstanceState.
	   */
	  private void chooseImage() {
	   chooserType = ChooserType.REQUEST_PICK_PICTURE;
	   imageChooserManager = new ImageChooserManager(this,
	     ChooserType.REQUEST_PICK_PICTURE, "myfolder", false);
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
	   * Same steps as chooseImage, but for camera capture.
	   */
	  private void takePicture() {
	   chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
	   imageChooserManager = new ImageChooserManager(this,
	     ChooserType.REQUEST_CAPTURE_PICTURE, "myfolder", false);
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
	   // Callbacks may arrive off the UI thread, so the toast is posted to it.
	   runOnUiThread(new Runnable() {

	    @Override
	    public void run() {
	     Toast.makeText(ProfileActivity.this, reason, Toast.LENGTH_LONG)
	       .show();
	    }
	   });
	  }

	  @Override
	  public void onImageChosen(final ChosenImage image) {
	   runOnUiThread(new Runnable() {

	    @Override
	    public void run() {
	    
	     if (image != null) {
	     
	      // imgname is the part after the last slash, for example "a.jpg" for
	      // "/sdcard/DCIM/a.jpg". The photo goes straight to the editor, and flag_photo is set.
	      imagepath = image.getFilePathOriginal();
	      imgname=imagepath.substring(imagepath.lastIndexOf("/")+1,imagepath.length());
		  userImage = imgname;
		  
		  startImageEditor(imagepath, false, -1);
		  flag_photo = true;
	     }
	    }
	   });
	  }
	  
	  private void reinitializeImageChooser() {
	   imageChooserManager = new ImageChooserManager(this, chooserType, "myfolder", true);
	   imageChooserManager.setImageChooserListener(this);
	   imageChooserManager.reinitialize(filePath);
	  }
	  
	  /**
	   * isEdit false uses request 7882 with index -1, which onActivityResult handles; true uses
	   * 2938 with the given index.
	   */
	  private void startImageEditor(String imgPath, boolean isEdit, int mIndex) {
			int editorMode;
			Intent intent = new Intent(this, ImageEditor.class);
			intent.putExtra("extra_image_path", imgPath);
			if (!isEdit) {
				editorMode = 7882;
				intent.putExtra("extra_image_index", -1);
			} else {
				editorMode = 2938;
				intent.putExtra("extra_image_index", mIndex);
			}
			 startActivityForResult(intent, editorMode); 
	 }
	  
	  /**
	   * Forward-geocoding helper used by callDialog on its worker thread. It writes the activity's
	   * latitude, longitude, lat, log, addressCountry and addressPostCode.
	   */
	  public class getReverseGeoCoding {

			public void getAddress(String address) {
				
				String PIN = "";
				JSONObject jsonObj = null;
				
				Parser_Json parser_Json = new Parser_Json();
				
				try {
		            // Queries a public geocoding JSON service with the URL-encoded address. An
		            // empty results array makes getJSONObject(0) throw, and the catch then leaves
		            // every field and preference unchanged.
		            jsonObj = parser_Json.getJSONfromURL("https://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(address) + "&sensor=false");
		            JSONArray Results = jsonObj.getJSONArray("results");
		            longitude = Results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");				
		            latitude = Results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
		            
		            // A latitude of 0.0 is treated as no result, so lat and log keep their
		            // previous values.
		            if(latitude != 0.0){
		            	lat = latitude + "";
		            	log = longitude + "";
		            }
		            
		            // Scans every component of every result, so a later postal_code or country
		            // overrides an earlier one.
		            for (int j = 0; j < Results.length(); j++) {
		                JSONObject result = Results.getJSONObject(j);
		                JSONArray address_components = result.getJSONArray("address_components");
					
		                for (int i = 0; i < address_components.length(); i++) {
		                    JSONObject component = address_components.getJSONObject(i);
		                    String long_name = component.getString("long_name");
		                    JSONArray mtypes = component.getJSONArray("types");
		                    String Type = mtypes.getString(0);

		                    if (!TextUtils.isEmpty(long_name) || !long_name.equals(null) || long_name.length() > 0 || long_name != "") {
		                        if (Type.equalsIgnoreCase("postal_code")) {
		                            PIN = long_name;
		                        }else if (Type.equalsIgnoreCase("country")) {
		                            addressCountry = long_name;
		                        }
		                    }
		                    
		                    // Once a postcode is known, the UI update is posted and get() blocks
		                    // this worker until the UI thread has run it. Every later component
		                    // repeats this while PIN is set.
		                    if(!PIN.equalsIgnoreCase("")){
		    					addressPostCode = PIN;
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
		            // Stores the result under the loc_ keys that onResume reads when the
		            // getLocation flag is set.
		            SharedPreferences.Editor editor = preferences.edit();					
					editor.putString("loc_address", addEditText.getText().toString());								
					editor.putString("loc_country", addressCountry);					
					editor.putString("loc_PostCode", addressPostCode);	
					editor.putString("loc_lat", ""+lat);
					editor.putString("loc_long", ""+log);
					editor.commit();

		        } catch (Exception e) {
		            e.printStackTrace();
		        }
				
			}
	  }

}
