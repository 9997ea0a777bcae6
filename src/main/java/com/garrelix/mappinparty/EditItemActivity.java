/*
 * Edits an existing item. onCreate fills the form from the Model passed as "editData", loads the
 * item's server photo list in imgAsyncTask and starts the location lookups. The user then changes
 * fields through pick-list dialogs, a photo menu and the location field. Empty pick lists are
 * fetched by callDialogForSelectOption: its worker thread calls getData, and the reply comes back
 * to the UI thread as handler message 3 for setData, with selectOption choosing both the request
 * and the parsing. Submitting geocodes the address on a worker thread, sends the update (message
 * 4), uploads the photos that are still on the device (message 1 or 5) and then opens
 * MyItemsActivity. The reply string, lat/log, the code strings and the three parallel photo lists
 * are shared between UI and worker threads, and between screens through the "My_Pref" preferences.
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
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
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
 * Acts as the click listener for its own pick-list views, the submit button and the preview image.
 * It is also the ImageChooserListener for the chooser library, and onImageChosen and onError pass
 * what they get on to the UI thread with runOnUiThread.
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class EditItemActivity extends Activity implements OnClickListener, ImageChooserListener{
	/**
	 * preferences holds form defaults, location results and flags exchanged with other screens;
	 * prefDefaultLang is read only for "langCode", which picks the date format here and the locale
	 * in onResume.
	 */
	SharedPreferences preferences,prefDefaultLang;
	Display display;
	private final static int SELECT_PICTURE=2;
	public static final int CAM_REQUREST =1;
	public LinearLayout footer_LinearLayout;
	ArrayList<String> drawablsArrayList=new ArrayList<String>();
    /**
     * Paths to send on submit. Server URLs are kept here too, but callDialog uploads only the
     * entries isLocal accepts, so an item with only server photos uploads nothing and ends with
     * message 1.
     */
    ArrayList<String> drawablsArrayList_upload=new ArrayList<String>();
    /**
     * One orientation per photo, always ORIENTATION_UNDEFINED in this code; entries are removed by
     * the display index and passed to upload beside the upload-list entry of the same index.
     */
    ArrayList<Integer> orientArrayList=new ArrayList<Integer>();
	String itemString,memoString,countryString,addString,imagepathString;
	/**
	 * Server ids of the chosen pick-list entries, sent in the update. statusString is "1" for
	 * private and "2" for public, and handleMessage saves it under "statusString" on every
	 * message.
	 */
	String countryCodeString,stateCodeString,originCodeString,priceCodeString,catCodeString,statusString="1";
	Dialog d;
	private Dialog dialog;
	private TextView titleTextView, countryTextView, locTextView,priceTextView,catTextView,originTextView,statusTextView,dateTextView,homeTextView;
	private EditText memoEditText,postEditText,addEditText,titleEditText;
	private Button addButton;
	private Gallery g;
	private ImageView img;
	Bitmap bm;
	LinearLayout imgLayout;
	public LinearLayout gallaryLayout;
	View toolBarView;
	Long timeForImgname;
	/**
	 * imgname and userImage take the chosen file's last path segment in onImageChosen; response is
	 * the shared reply of the latest list, insert, update or delete request.
	 */
	String imgname,userImage,response;
	/**
	 * Raw reply of the itemimage request: a JSON array of file names, each prefixed with
	 * server_url_itemimg to form gallery URLs.
	 */
	String imgRes;
	private ImageChooserManager imageChooserManager;
    private int chooserType;
    private String filePath;
    /**
     * Camera or chooser path of the photo being added; it survives recreation through the
     * "imagepath" pref written in onSaveInstanceState.
     */
    private String imagepath="";
    /**
     * imageNameString is the last path segment of imagepathString, set each time photoMenu is
     * built and sent as img in the delete request. newImagePath is the chooser's plain path,
     * handed to the editor and added to the upload list on result 7882.
     */
    String base64,imageNameString="",newImagePath="";
    Model model;
    /**
     * itemId starts as the edited item's id and goes with each photo upload; validationString is
     * the message of the first failing check in checkValidation.
     */
    private String itemId,validationString;
    /**
     * True only between a saved item and the photo pass of callDialog; that pass clears it first,
     * so the next callDialog saves the fields again.
     */
    boolean flag_picTake=false;
    /**
     * Set when the origin field is tapped and cleared by the country field; setData's country
     * branch then titles its dialog for origin and writes the pick into originTextView.
     */
    private boolean flag_origin=false;
    /**
     * Set by tapping the location field and cleared by onResume unless a map result arrived.
     * addItemJsonCall sends the submit-geocoded coordinates unless it is set.
     */
    boolean flag_newAdd=false;
    /**
     * lat and log are decimal strings written by the last fix, the listener prefs, the geocoder or
     * the map screen; whichever wrote last is sent. currentDate is dd/MM/yyyy and convertedDate is
     * yyyy-MM-dd.
     */
    private String lat="",log="",currentDate="",convertedDate;
    private LocationListener mlocListener=null;
    // every listener getGPS and myLocation register, removed in onDestroy
    private ArrayList<LocationListener> locationListeners=new ArrayList<LocationListener>();
    /**
     * Counter bounding the busy wait in myLocation's worker thread; it is never reset.
     */
    private int waitLoops=0;   
    /**
     * The manager whose removeUpdates unregisters every listener in onDestroy; myLocation assigns
     * it again, with the same system service.
     */
    LocationManager mlocManager;
    String provider;
    private ArrayList<String> countryArrayList=new ArrayList<String>();
    private ArrayList<String> countryCodeArrayList=new ArrayList<String>();
    private ArrayList<String> originArrayList=new ArrayList<String>();
	private ArrayList<String> originCodeArrayList=new ArrayList<String>();
	private ArrayList<String> stateArrayList=new ArrayList<String>();
	private ArrayList<String> stateCodeArrayList=new ArrayList<String>();
	private ArrayList<String> priceArrayList=new ArrayList<String>();
	private ArrayList<String> priceCodeArrayList=new ArrayList<String>();
	private ArrayList<String> catArrayList=new ArrayList<String>();
	private ArrayList<String> catCodeArrayList=new ArrayList<String>();
	/**
	 * Address text from the last reverse geocoding. Empty means not yet found, and
	 * ConvertPointToLocation's fallback and getGPS fill it only while it is empty; tapping the
	 * location field clears it.
	 */
	private String gpsLocation="";
	ProgressDialog progressDialog;
    private boolean statusOfGPS;
    
    /**
     * Name the server gives an uploaded photo; upload sets it to null before each post, so a
     * non-null value afterwards means that post was stored.
     */
    String nameOFimageName;
    int requestCode,resultCode;
    /**
     * Set by tapping the country field. setData shows the country dialog only when this is set and
     * then clears it, so the automatic country load from onCreate fills the list without a dialog.
     */
    private boolean flag_start=false;
    /**
     * itemCountLocal is the "itemcount" pref read in onCreate and written back unchanged when the
     * screen leaves. selectOption is a string resource id naming the list getData fetches and
     * setData parses; it must be set before callDialogForSelectOption.
     */
    int itemCountLocal=0,selectOption;
    /**
     * Loader options: spinner while loading, placeholder for empty or failed loads, memory and
     * disc caching, EXIF rotation, and RGB_565 bitmaps at two bytes per pixel.
     */
    DisplayImageOptions options;
    InputStream is=null;
    HttpURLConnection connection=null;
    protected ImageLoader imageLoaderGal=ImageLoader.getInstance();
    /**
     * Tapping any text field hides the bottom toolbar; editorActionListener, onClick and onKeyDown
     * show it again.
     */
    View.OnClickListener editClickListener=new View.OnClickListener() {
		public void onClick(View v) {
			try{
				if(toolBarView!=null){
					toolBarView.setVisibility(View.GONE);	
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	    
	/**
	 * The keyboard's action key shows the toolbar again and closes the keyboard of the view that
	 * fired. Returning true marks the action as handled, so the default action for that key does
	 * not run.
	 */
	OnEditorActionListener editorActionListener=new OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			toolBarView.setVisibility(View.VISIBLE);	
            try{
        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
             
        	}catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	};
	
	/**
	 * Attached to all four fields, but whichever one changes, only the title's length decides: the
	 * toolbar is visible while the title is empty and hidden otherwise.
	 */
	TextWatcher textWatcher=new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(toolBarView!=null){
				toolBarView.setVisibility(View.GONE);	
			
				if(titleEditText.getText().length()==0){
					toolBarView.setVisibility(View.VISIBLE);	
				}else{
					toolBarView.setVisibility(View.GONE);
				}
			}
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		public void afterTextChanged(Editable s) {}
	};
	MemoryCache memoryCache=new MemoryCache();
	
	@Override
	   protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
			// Installed for the whole process each time this screen is created.
			// MyUncaughtExceptionHandler keeps the earlier handler in a static field set once, so
			// repeated installs do not chain into each other.
			Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());

			preferences = getSharedPreferences("My_Pref", MODE_PRIVATE);
	    	prefDefaultLang=getSharedPreferences("My_Pref_DefltLang", MODE_PRIVATE);
	    			
			// Restores the camera or chooser path saved by onSaveInstanceState, which writes it to
			// prefs rather than to the bundle.
			imagepath=	preferences.getString("imagepath", "") ;
			mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			// GPS state is read once here and stored as "statusOfGPS". The location field reads
			// the pref, so switching GPS on later has no effect until the screen is created again.
			statusOfGPS=mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			new MyConstant(this);
			
			Editor editor_gps=preferences.edit();
	        editor_gps.putBoolean("statusOfGPS",statusOfGPS);
	        editor_gps.commit();
			
			display = getWindowManager().getDefaultDisplay();
		   
	        setContentView(R.layout.additem);
	    	
	     	// Item count as saved by other screens; handleMessage writes this same value back
	     	// under "itemcount" when the edit finishes.
	     	itemCountLocal=Integer.parseInt(preferences.getString("itemcount", "0"));	
	     	
	    
	    	// Folder for camera shots. Its absolute path is stored as "path" and read by the
	    	// take-photo button to name the new file. "inRegister" is true while the screen runs
	    	// and set false in onStop.
	    	File rootsd = Environment.getExternalStorageDirectory();
			File SEFolder = new File(rootsd.getAbsolutePath() + "/Images");
			SEFolder.mkdirs();
			Editor editor3=preferences.edit();
			editor3.putString("path", SEFolder.getAbsolutePath());
			editor3.putBoolean("inRegister", true);
			editor3.commit();
			
		    LinearLayout iconLayout=(LinearLayout)findViewById(ToolBarView.ADD_ITEM);
	    	
	    	iconLayout.setBackgroundResource(R.drawable.tab_selected_bg);
	    	
		    // The keyboard stays closed on entry until a field is tapped.
		    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		    
		    footer_LinearLayout=(LinearLayout)findViewById(ToolBarView.ADD_ITEM);
			footer_LinearLayout.setBackgroundResource(R.drawable.tab_selected_bg);	
	        toolBarView=findViewById(R.id.toolView);
	       
	    	gallaryLayout=(LinearLayout)findViewById(R.id.gallaryLayout);
	    	
	        titleTextView =  (TextView) findViewById(R.id.tv_title);
	               
        	countryTextView=(TextView)findViewById(R.id.countryTextView);
        	locTextView=(TextView)findViewById(R.id.locTextView);
        	priceTextView=(TextView)findViewById(R.id.priceRangeTextView);
        	catTextView=(TextView)findViewById(R.id.cateTextView);
        	originTextView=(TextView)findViewById(R.id.originTextView);
        	statusTextView=(TextView)findViewById(R.id.statusTextView);
        	dateTextView=(TextView)findViewById(R.id.dateTextView);  
    	    memoEditText=(EditText)findViewById(R.id.memoEditText);
    	    postEditText=(EditText)findViewById(R.id.postEditText);
    	    addEditText=(EditText)findViewById(R.id.addEditText); 
    	    addButton=(Button)findViewById(R.id.addButton);
    	    titleEditText=(EditText)findViewById(R.id.titleEditText);
    	    
    	    // Only account type "1", which is also the default when the pref is unset, sees the
    	    // status selector, first labeled private; the model fill below then sets the real
    	    // status.
    	    if(preferences.getString("accountTypeId", "1").equalsIgnoreCase("1")){
    	    	statusTextView.setVisibility(View.VISIBLE);
    	    	statusTextView.setText(R.string.privt);
    	    }else{
    	    	statusTextView.setVisibility(View.GONE);
    	    }
    	    
    	    // All four fields share one click listener, one action listener and one text watcher,
    	    // so the toolbar rules are the same for each.
    	    memoEditText.setOnClickListener(editClickListener);
    	    postEditText.setOnClickListener(editClickListener);
    	    addEditText.setOnClickListener(editClickListener);
    	    titleEditText.setOnClickListener(editClickListener);
    		
    		memoEditText.setOnEditorActionListener(editorActionListener);
    		postEditText.setOnEditorActionListener(editorActionListener);
    		addEditText.setOnEditorActionListener(editorActionListener);
    		titleEditText.setOnEditorActionListener(editorActionListener);
    		
    		memoEditText.addTextChangedListener(textWatcher);
    		postEditText.addTextChangedListener(textWatcher);
    		addEditText.addTextChangedListener(textWatcher);
    	    titleEditText.addTextChangedListener(textWatcher);
    		
    		// Today's date, day first. Reparsing it with a two-digit-year pattern still reads the
    		// four digits literally, so convertedDate becomes the same day written year-month-day.
    		// These values stand if the item's own date fails to parse below.
    		Calendar calendar=Calendar.getInstance();
    	    DateFormat df=new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    		currentDate = df.format(calendar.getTime());
    		dateTextView.setText(currentDate);
    	 
    		try {
				DateFormat dfsource=new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
				DateFormat dfdest=new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
				convertedDate = dfdest.format(dfsource.parse(currentDate));
				
			} catch (ParseException e) {
				e.printStackTrace();
				dateTextView.setText("");
			}
			 
    		// Back to the previous screen without saving anything.
    		homeTextView=(TextView)findViewById(R.id.homeBtn);
	        homeTextView.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					
					finish();
					
				}
			});
	        
	        // Defaults from prefs, replaced below by the model's values; a stored literal "null"
	        // for country or country id is skipped.
	        postEditText.setText(preferences.getString("postalcode", ""));
	        addEditText.setText(preferences.getString("address", ""));
	        if(!preferences.getString("country", "").equalsIgnoreCase("null")){
	        	countryTextView.setText(preferences.getString("country", ""));
	        }
	        if(!preferences.getString("countryId", "").equalsIgnoreCase("null")){
	        	countryCodeString=preferences.getString("countryId", "");
	        }
	        
            countryTextView.setOnClickListener(this);
	        locTextView.setOnClickListener(this);
	        priceTextView.setOnClickListener(this);
	        catTextView.setOnClickListener(this);
	        originTextView.setOnClickListener(this);
	        statusTextView.setOnClickListener(this);
	        addButton.setOnClickListener(this);
	        
	        imgLayout=new LinearLayout(this);
	        // Preview box scaled from a 480x800 baseline: a 720x1280 screen gives 480 by 352
	        // pixels.
	        imgLayout.setLayoutParams(new LayoutParams(display.getWidth()*320/480, display.getHeight()*220/800));
	        imgLayout.setGravity(Gravity.CENTER);
	        imgLayout.setPadding(5, 5, 5, 5);
	        
	        img = new ImageView(this);
	        img.setLayoutParams(new LayoutParams(display.getWidth()*320/480, display.getHeight()*220/800));
	        img.setScaleType(ScaleType.FIT_XY);
	        img.setBackgroundResource(R.drawable.noimageadd);

	        imgLayout.addView(img);
	        options=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.spinner_48_inner_holo)
	                .showImageForEmptyUri(R.drawable.noimageadd)
	                .showImageOnFail(R.drawable.noimageadd)
	                .cacheInMemory(true)
	                .cacheOnDisc(true)
	                .considerExifParams(true)
	                
	                .bitmapConfig(Bitmap.Config.RGB_565)
	                .build();

	        // Horizontal strip below the preview. Each time the lists change a new ImageAdapter is
	        // set, which redraws it from drawablsArrayList.
	        g = new Gallery(this);
	        g.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	        g.setGravity(Gravity.LEFT);
	        g.setSpacing(5);
	        g.setAdapter(new ImageAdapter(this));

	        // Selecting a thumbnail shows it in the preview and makes it the target of the photo
	        // menu's edit and delete through imagepathString. Spaces become %20 for the loader,
	        // and if the loader throws, the entry is decoded as a local file.
	        g.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					 try {
		                    img.setBackgroundResource(R.drawable.spinner_48_inner_holo);
		                    imageLoaderGal.displayImage(drawablsArrayList.get(arg2).replace(" ", "%20"), img, options);
		                    imagepathString=drawablsArrayList.get(arg2);
		                }catch (Exception e) {
		                	
		                	e.printStackTrace();
		                    Bitmap thumbBG = BitmapFactory.decodeFile(drawablsArrayList.get(arg2));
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
	        
	        // Pick lists are shared through the application object; whatever setData loads later
	        // is also stored back there for other screens.
	        stateArrayList=((GlobalClass)getApplicationContext()).getStateArrayList();
			stateCodeArrayList=((GlobalClass)getApplicationContext()).getStateCodeArrayList();
			countryArrayList=((GlobalClass)getApplicationContext()).getCountryArrayList();
			countryCodeArrayList=((GlobalClass)getApplicationContext()).getCountryCodeArrayList();
			priceArrayList=((GlobalClass)getApplicationContext()).getPriceArrayList();
			priceCodeArrayList=((GlobalClass)getApplicationContext()).getPriceCodeArrayList();
			catArrayList=((GlobalClass)getApplicationContext()).getCatArrayList();
			catCodeArrayList=((GlobalClass)getApplicationContext()).getCatCodeArrayList();
	        originArrayList=((GlobalClass)getApplicationContext()).getOriginArrayList();
	        originCodeArrayList=((GlobalClass)getApplicationContext()).getOriginCodeArrayList();
	        
            Editor editor=preferences.edit();
            // Resets the "falg_editItem" flag in prefs on every entry.
            editor.putBoolean("falg_editItem", false);
	   	    editor.commit();    
		    // Spinner in the preview until the loader shows the main photo.
		    img.setBackgroundResource(R.drawable.spinner_48_inner_holo);
		    // The item under edit; everything below reads it, so the screen needs this extra.
		    model=(Model)getIntent().getSerializableExtra("editData");
		    
		    
		    // The stored dateAdded gives both display forms; for the jp, ct and cs language codes
		    // the screen shows year-month-day, for others day/month/year.
		    try {
	    		
		    	DateFormat dfsource=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
		    	DateFormat dfdest=new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
				currentDate =dfdest.format(dfsource.parse(model.getDateAdded()));
				
			} catch (ParseException e) {
				e.printStackTrace();
				dateTextView.setText("");
			}
		    
		    try {
	    		
		    	DateFormat dfsource=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
				DateFormat dfdest=new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
				convertedDate = dfdest.format(dfsource.parse(model.getDateAdded()));
				
			} catch (ParseException e) {
				e.printStackTrace();
				dateTextView.setText("");
			}
	    	
	        
	    	if(prefDefaultLang.getString("langCode", "en").equalsIgnoreCase("jp") || prefDefaultLang.getString("langCode", "en").equalsIgnoreCase("ct") || prefDefaultLang.getString("langCode", "en").equalsIgnoreCase("cs")){
				
	    		dateTextView.setText(convertedDate);
				
			}else{
				
				dateTextView.setText(currentDate);
				
			}
    	    
	    	
	    	homeTextView.setBackgroundResource(R.drawable.back_btn);
    	    homeTextView.setText(R.string.back);
    	    titleTextView.setText(getString(R.string.edititem_hdtitle));
    	    addButton.setText(getString(R.string.submit));
		    
		    // The model's ids are the starting codes; pick-list choices replace them one by one.
		    countryCodeString=model.getCountryId();
        	stateCodeString=model.getStateId();
        	originCodeString=model.getOriginId();
        	priceCodeString=model.getPricerangeId();
        	catCodeString=model.getCategoryId();
        	itemId=model.getItemid();
        	countryTextView.setText(model.getCountryName());
		    addEditText.setText(model.getAddress());
	    	priceTextView.setText(model.getPriceRange());
	    	catTextView.setText(model.getCategoryName());
	    	originTextView.setText(model.getOriginName());
	    	memoEditText.setText(model.getMemo());
	    	postEditText.setText(model.getPostalcode());
	    	titleEditText.setText(model.getItemTitle());
	    	
	    	// When the model's country name matches a cached entry, that entry's code replaces the
	    	// model's countryId; without a match the model's id stays.
	    	for(int i=0;i<countryArrayList.size();i++){
		       	   
		       	   if(model.getCountryName().equalsIgnoreCase(countryArrayList.get(i))){
		       		   countryTextView.setText(model.getCountryName());
		       		   countryCodeString=countryCodeArrayList.get(i);
		       	   }
		        }
		    
            // The stored list value may be the English "Public" or the localized word; anything
            // else counts as private.
            if(model.getListItem().equalsIgnoreCase("Public") || model.getListItem().equalsIgnoreCase(getString(R.string.publc))){
            	statusString="2";
            	statusTextView.setText(getString(R.string.publc));
        	}else{
        		statusString="1";
        		statusTextView.setText(getString(R.string.privt));
        	}
            
           
            try {
           		imageLoaderGal.displayImage(getString(R.string.server_url_itemimg)+model.getPhoto().replace(" ", "%20"), img, options);
           	} catch (Exception e) {
           		e.printStackTrace();
           	}
            
            // The main photo's URL is the default target of the photo menu until a gallery
            // thumbnail is selected.
            imagepathString=getString(R.string.server_url_itemimg)+model.getPhoto();
            
            // With no cached countries they are fetched now; flag_start is false here, so setData
            // fills the list without opening a dialog.
            if(countryArrayList.isEmpty()){
	    	       	   
	    	selectOption=R.string.country;
	    	callDialogForSelectOption();
	   	   }
   	       
            // The item's full photo list replaces the single main photo in the gallery once it
            // arrives.
            imgAsyncTask asyncTask=new imgAsyncTask();
            asyncTask.execute((Void)null);
            
            try {
            	  // Both lookups register listeners and may reverse geocode; failures are only
            	  // logged, so the form stays usable without a location.
            	  getGPS();
			}catch (Exception e) {
				e.printStackTrace();
			}
            try {
            	myLocation();
			}catch (Exception e) {
				e.printStackTrace();
			}
            
	   }
	 
	 @Override
	protected void onRestart() {
		super.onRestart();
	}
	 
	 
	/**
	 * One handler for all form views. Each block compares v to a field, so only the tapped view's
	 * block runs. The toolbar is shown and the keyboard hidden first; getCurrentFocus can be null,
	 * and the catch absorbs the failure.
	 */
	public void onClick(View v) {
		
	
		 if(toolBarView!=null){
				toolBarView.setVisibility(View.VISIBLE);	
			}
		
		 try{
		    InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		 }catch (Exception e) {
			e.printStackTrace();
		 }
		
		// Picking a country stores the code at the same index in countryCodeArrayList and clears
		// the address, which belonged to the old country.
		if(v==countryTextView){
			   flag_start=true;
			   flag_origin=false;
			   
			   // With no cached countries the list is fetched first, and flag_start makes setData
			   // open the dialog once it arrives.
			   if(countryArrayList.isEmpty()){
		    	      	   
		    	   selectOption=R.string.country;
		    	   callDialogForSelectOption();
		
		   	   }else{
		   
		    	  final String[] items = countryArrayList.toArray(new String[countryArrayList.size()]);

			        AlertDialog.Builder builder = new AlertDialog.Builder(EditItemActivity.this);
			        builder.setTitle(R.string.selectcountry);


			        builder.setItems(items, new DialogInterface.OnClickListener() {
			        	
			            public void onClick(DialogInterface dialog, int item) {
			                
			            	countryTextView.setText(items[item]);
			                countryCodeString=countryCodeArrayList.get(item);
			                addEditText.setText("");
			            }
			        });
			        AlertDialog alert = builder.create();
			        alert.show();
		    	
		    	   }
			 
			   }
		
		// Price range follows the same pattern: an empty list is fetched and setData opens the
		// dialog; otherwise the dialog opens now and the code is taken by index.
		if(v==priceTextView){
			
			if(priceArrayList.isEmpty()){
	    	      	   
	    	   selectOption=R.string.pricerange;
	    	   callDialogForSelectOption();
	
	   	   }else{
	   
	    	  final String[] items = priceArrayList.toArray(new String[priceArrayList.size()]);

		        AlertDialog.Builder builder = new AlertDialog.Builder(EditItemActivity.this);
		        builder.setTitle(R.string.selectprice);


		        builder.setItems(items, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int item) {
		            	priceTextView.setText(items[item]);
		            	priceCodeString=priceCodeArrayList.get(item);
		            	
		            }
		        });
		        AlertDialog alert = builder.create();
		        alert.show();
	    	
	    	   }
		 
		   }
		
		// Category, the same pattern as price range.
		if(v==catTextView){
			
			
			if(catArrayList.isEmpty()){
	    	      	   
	    	   selectOption=R.string.category;
	    	   callDialogForSelectOption();
	
	   	   }else{
	   
	    	  final String[] items = catArrayList.toArray(new String[catArrayList.size()]);

		        AlertDialog.Builder builder = new AlertDialog.Builder(EditItemActivity.this);
		        builder.setTitle(R.string.selectcat);


		        builder.setItems(items, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int item) {
		            	catTextView.setText(items[item]);
		            	catCodeString=catCodeArrayList.get(item);
		            	
		            }
		        });
		        AlertDialog alert = builder.create();
		        alert.show();
	    	
	    	   }
		}
		
		// Origin, the same pattern; flag_origin is set here and the fetch goes through setData's
		// origin branch.
		if(v==originTextView){
			flag_origin=true;
			if(originArrayList.isEmpty()){
	    	      	   
	    	   selectOption=R.string.origin;
	    	   callDialogForSelectOption();
	   	   }else{

	    	  final String[] items = originArrayList.toArray(new String[originArrayList.size()]);

		        AlertDialog.Builder builder = new AlertDialog.Builder(EditItemActivity.this);
		        builder.setTitle(R.string.selectorigin);

		        builder.setItems(items, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int item) {
		            	originTextView.setText(items[item]);
		            	originCodeString=originCodeArrayList.get(item);
		            	
		            }
		        });
		        AlertDialog alert = builder.create();
		        alert.show();
	    	
	    	   }
		}
		
		// Status has two fixed entries; the chosen text is compared to the private string to set
		// "1", and anything else sets "2".
		if(v==statusTextView){
			
			final String[] items={getString(R.string.privt),getString(R.string.publc)};

	        AlertDialog.Builder builder = new AlertDialog.Builder(EditItemActivity.this);
	        builder.setTitle(R.string.selectstatus);

	        builder.setItems(items, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int item) {
	            	if(items[item].equalsIgnoreCase(getString(R.string.privt))){
	            		statusString="1";
	            	}else{
	            		statusString="2";
	            	}
	            	statusTextView.setText(items[item]);
	            	
	            }
	        });
	        AlertDialog alert = builder.create();
	        alert.show();
	
		}
		
		// Submit needs at least one photo in the gallery and a passing checkValidation. The typed
		// address, or the country name when the address is empty, is then geocoded off the UI
		// thread because the lookup is a network call.
		if(v==addButton){
			
			
			 	
	           if(drawablsArrayList.isEmpty()){
	        	   
	        	   Toast.makeText(getApplicationContext(), getString(R.string.plzselectimg), Toast.LENGTH_SHORT).show();
	        	   
	           }else{
				
			if(!checkValidation()){
				
				Toast.makeText(getApplicationContext(), validationString, Toast.LENGTH_SHORT).show();
				
			}else{
				// the address lookup runs on a worker thread behind the loading dialog; message 6 then starts callDialog
				progressDialog=ProgressDialog.show(this, null, getString(R.string.loading));
				new Thread(new Runnable() {
					public void run() {
						getReverseGeoCoding reverseGeoCodingObj=new getReverseGeoCoding();
						
						if(addEditText.getText().length()==0){
							reverseGeoCodingObj.getAddress(countryTextView.getText().toString());

						}else{
							reverseGeoCodingObj.getAddress(addEditText.getText().toString());
						}
						
						handler.sendEmptyMessage(6);
					}
				}).start();
				
			}
	        }
				
			
		}
		
		// The photo menu dialog is full width on screens at least 800 pixels wide; otherwise it is
		// 400/480 by 350/800 of the screen, which is 400 by 350 on a 480x800 screen.
		if(v==img){
		
			d = new Dialog(this,R.style.Theme_Transparent);
						
			if(display.getWidth()>=800){
				d.addContentView(photoMenu(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT), new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}else{
				d.addContentView(photoMenu(MyConstant.SCREEN_WIDTH*400/480, MyConstant.SCREEN_HEIGHT*350/800), new LayoutParams(MyConstant.SCREEN_WIDTH*400/480, MyConstant.SCREEN_HEIGHT*350/800));
			}
			
			d.show();
			
		}
		
		if(v==locTextView){
			
			// Marks the address as newly chosen and clears gpsLocation, so the lookups below
			// geocode again.
			flag_newAdd=true;
			gpsLocation="";
			
			try {
        		getGPS();
			} catch (Exception e) {
				e.printStackTrace();
			}
            try {
            	myLocation();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			  // With GPS on at start, a fix that has already become an address fills the fields at
			  // once; otherwise the map screen opens, which needs a country. With GPS off the map
			  // screen is always used. The map's answer comes back through prefs read in onResume.
			  if(preferences.getBoolean("statusOfGPS", false)){
                  
			    	if(gpsLocation.equalsIgnoreCase("")){
			    		 if(countryTextView.getText().length() == 0){
	         				Toast.makeText(getApplicationContext(), getString(R.string.selectcountry_validtn), Toast.LENGTH_SHORT).show();
	         			}else{
			    	 
				         	Intent ii=new Intent(getApplicationContext(),MyMapActivityGetLocation.class);
							ii.putExtra("country", countryTextView.getText().toString());
							ii.putExtra("addGPS", addEditText.getText().toString());
							startActivity(ii);
	         			}
			    	}else{
				    	addEditText.setText(gpsLocation);	
				    	postEditText.setText(addressPostCode);
			    	}
			}else{
			  	
				if(countryTextView.getText().length() == 0){
    				Toast.makeText(getApplicationContext(), getString(R.string.selectcountry_validtn), Toast.LENGTH_SHORT).show();
    			}else{
				 Intent ii=new Intent(getApplicationContext(),MyMapActivityGetLocation.class);
					ii.putExtra("country", countryTextView.getText().toString());
					ii.putExtra("addGPS", addEditText.getText().toString());
					startActivity(ii);
    			}
			}
			
		}
		
	}
	
	 /**
	  * Runs the submit on a worker thread in two passes. With flag_picTake clear it saves the
	  * fields through editItemJsonCall, whose message 4 sets flag_picTake and calls back here. The
	  * second pass uploads each local photo and reports 1 when all succeeded, or 5 otherwise.
	  */
	 public void callDialog() {
		  
		  progressDialog=ProgressDialog.show(this, null, getString(R.string.loading));
          progressDialog.setCancelable(true);
          
          new Thread(new Runnable() {
              public void run() {
            	
            	  
            	  if(flag_picTake){
            		  
            		  // Cleared before the loop so that the next call saves the fields again.
            		  flag_picTake=false;
            		  boolean uploaded=true;
            		  
            		  for(int i=0;i<drawablsArrayList_upload.size();i++){
                   	   
            			  // photos already on the server (their URLs) are not sent again
            			  if(isLocal(drawablsArrayList_upload.get(i))){
            				  // upload is called before the && so it runs for every photo; a
            				  // failure is remembered while the rest still upload.
            				  uploaded=upload(drawablsArrayList_upload.get(i),orientArrayList.get(i)) && uploaded;
            			  }
                	   }
            		  
            		  handler.sendEmptyMessage(uploaded ? 1 : 5);
            		  
            	  }else{
            		  
            		  // Without a usable latitude, the submit-geocoded point is used; it stays
            		  // 0.00 if that lookup found nothing.
            		  if(lat.equalsIgnoreCase("") || lat.equalsIgnoreCase(" ") || lat.equalsIgnoreCase("null")){  
            		  	lat=""+lat_default;
            		  	log=""+long_default;
            		  	
            		  }

            		  Log.e("System out", "Called edititemjsoncall");
            		  editItemJsonCall();
            	  }
         
              }
          }).start();
    }
	 
	 /**
	  * Shows a cancelable progress dialog and runs getData on a worker thread; the reply comes
	  * back as message 3, which dismisses the dialog and calls setData.
	  */
	 public void callDialogForSelectOption() {
		  
		  progressDialog=ProgressDialog.show(EditItemActivity.this, null, getString(R.string.loading));
          progressDialog.setCancelable(true);
          
          new Thread(new Runnable() {
              public void run() {
                  getData();
              }
          }).start();
    }
	 
	 /**
	  * Runs on the UI thread it was created on, so worker threads finish by sending it a code: 1
	  * and 5 leave for the item list, 2 and 4 follow a save, 3 applies a fetched list and 6 starts
	  * the submit. Every message first dismisses the shared progress dialog.
	  */
	 Handler handler=new Handler() {
		 
		 
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
					
			// The chosen status is saved for other screens whatever the message.
			Editor editor=preferences.edit();
			editor.putString("statusString", statusString);
			editor.commit();
			
			switch (msg.what) {
			
			// 5: a photo was not uploaded; the item itself was saved, so it goes on as for 1
			case 5:
				
				Toast.makeText(getApplicationContext(), R.string.imgnotuploaded, Toast.LENGTH_SHORT).show();
				
			case 1:
				
		       	// Writes back the count read in onCreate, then replaces this screen with the item
		       	// list.
		       	Editor editor1=preferences.edit();
		       	editor1.putString("itemcount", itemCountLocal+"");
		       	editor1.commit();
		      
				Intent	i1=new Intent(getApplicationContext(),MyItemsActivity.class);
		    	
		        startActivity(i1);
		        
		        EditItemActivity.this.finish();
				
		        break;
			
			// After an insert, a null reply shows a failure toast. With no photos queued the
			// screen leaves at once; otherwise the photo pass of callDialog runs.
			case 2:
				
					if(response!=null){
						 
						 if(drawablsArrayList_upload.isEmpty()){
							 
						       	Editor editor11=preferences.edit();
						       	editor11.putString("itemcount", itemCountLocal+"");
						       	editor11.commit();
								
								Toast.makeText(getApplicationContext(), R.string.recordinserted, Toast.LENGTH_SHORT).show();

								Intent	i=new Intent(getApplicationContext(),MyItemsActivity.class);
						    	
						        startActivity(i);
						        
						        EditItemActivity.this.finish();
							 
						 }else{

							 flag_picTake=true;
        		 			 callDialog();
						 }
	    					
						
		        	}else{
		        		Toast.makeText(getApplicationContext(), R.string.recordnotinserted, Toast.LENGTH_SHORT).show();
		        	}
					

		        break;
			
			case 3:
						
				setData();
				
			break;
			
			// 6: the address lookup of the submit button is done
			case 6:
				
				callDialog();
				
			break;
			
			// After the update, the same flow as 2 without saving itemcount; with photos queued
			// the photo pass runs, and it ends with 1 or 5.
			case 4:
				
						if(response!=null){
							 
							 if(drawablsArrayList_upload.isEmpty()){
					        	
									Toast.makeText(getApplicationContext(), R.string.recordupdated, Toast.LENGTH_SHORT).show();
		
									Intent	i=new Intent(getApplicationContext(),MyItemsActivity.class);
							    	
							        startActivity(i);
							        
							        EditItemActivity.this.finish();
								 
							 }else{
								 
								 flag_picTake=true;
	        		 			 callDialog();
							 }
		    					
							
					       }else{
					    	   Toast.makeText(getApplicationContext(), R.string.recordnotinserted, Toast.LENGTH_SHORT).show();
					       }
						
				break;
				
			default:
				break;
			}
			
		}
	 };
	 
	 /**
	  * Closes the GPS progress dialog from the UI thread once afterGettingLocation is done on its
	  * worker thread.
	  */
	 Handler gpsDialogHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
		}
	 };
	 
	 /**
	  * Builds the insert request as URL text, with quotes written as %22 and typed text passed
	  * through jsonText. The reply's itemId becomes the id for the photo uploads, then message 2
	  * reports the result.
	  */
	 public void addItemJsonCall() {
		 
		 itemString=titleEditText.getText().toString();
		 memoString=memoEditText.getText().toString();
		 countryString=countryTextView.getText().toString();
		 addString=addEditText.getText().toString();
		       
		        // Each of the four fields holds its UTF-8 bytes reread as ISO-8859-1, one
		        // character per byte, so a letter outside ASCII becomes two or more characters.
		        try {
		        	itemString=new String(itemString.getBytes("UTF-8"),"ISO-8859-1");
					memoString=new String(memoString.getBytes("UTF-8"),"ISO-8859-1");
					countryString=new String(countryString.getBytes("UTF-8"),"ISO-8859-1");
					addString=new String(addString.getBytes("UTF-8"),"ISO-8859-1");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
		        
		        // Unless a new address was picked, the coordinates from the last submit geocoding
		        // are sent.
		        if(!flag_newAdd){
		        	lat=""+lat_default;
        		  	log=""+long_default;
		        }

		        
		       // typed text goes in through jsonText, as AddItemActivity sends it
		       String jsonString="json=[{%22userId%22:%22"+preferences.getString("userId", "")+"%22,%22itemTitle%22:%22"+ AddItemActivity.jsonText(titleEditText.getText().toString())+"%22,%22languageId%22:%22"+
	    	   		preferences.getString("langId", "1")+"%22,%22pricerangeId%22:%22"+
	    	   		priceCodeString+"%22,%22originId%22:%22"+
	    	   		originCodeString+"%22,%22categoryId%22:%22"+
	    	   		catCodeString+"%22,%22listItem%22:%22"+
	    	   		statusString+"%22,%22memo%22:%22"+ 
	    	   		AddItemActivity.jsonText(memoEditText.getText().toString().replace("\n", " "))+"%22,%22countryId%22:%22"+
	    	   		countryCodeString+"%22,%22stateId%22:%220%22,%22postalcode%22:%22"+
	    	   		AddItemActivity.jsonText(postEditText.getText().toString())+"%22,%22address%22:%22"+
	    	   		AddItemActivity.jsonText(addEditText.getText().toString())+"%22,%22dateAdded%22:%22"+convertedDate+"%22,%22latitude%22:%22"+
	    	   		lat+"%22,%22longitude%22:%22"+
	    	   		log+"%22,%22country%22:%22"+AddItemActivity.jsonText(countryTextView.getText().toString())+"%22,%22state%22:%22"+"a"+
	    	   		"%22}]";
	        
	           response = Connection.ConnectionResponseWithSpace(getString(R.string.server_url)+"action=itemInsert&table=item&"+jsonString);
                
	           try {
	        	   
	        	   JSONArray	jArrayMain=new JSONArray(response);
			       JSONObject jObjMain	=jArrayMain.getJSONObject(0);
			       
			       	 // Only a JSON array whose first object has itemId changes itemId; any other
			       	 // reply keeps the old id and still reports 2.
			       	 if(jObjMain.has("itemId")){
			       		 
			       		itemId=jObjMain.optString("itemId");
					 }

			} catch (JSONException e) {
				
				e.printStackTrace();
			}
	        
			handler.sendEmptyMessage(2);
	 }
	 
	 /**
	  * Sends the form as an update of the model's item, quoted with %22 like the insert, and
	  * always reports message 4; the reply is kept in response only for the null check there. The
	  * memo value ends with an encoded space.
	  */
	 public void editItemJsonCall() {
		  
		 itemString=titleEditText.getText().toString();
		 memoString=memoEditText.getText().toString();
		 countryString=countryTextView.getText().toString();
		 addString=addEditText.getText().toString();
		       
		        try {
		        	itemString=new String(itemString.getBytes("UTF-8"),"ISO-8859-1");
					memoString=new String(memoString.getBytes("UTF-8"),"ISO-8859-1");
					countryString=new String(countryString.getBytes("UTF-8"),"ISO-8859-1");
					addString=new String(addString.getBytes("UTF-8"),"ISO-8859-1");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				// typed text goes in through jsonText, as AddItemActivity sends it
				response = Connection.ConnectionResponseWithSpace(getString(R.string.server_url)+"action=update&table=item&json=[{%22itemTitle%22:%22"+ 
		    	   		AddItemActivity.jsonText(titleEditText.getText().toString())+"%22,%22languageId%22:%22"+
		    	   		preferences.getString("langId", "1")+"%22,%22pricerangeId%22:%22"+
		    	   		priceCodeString+"%22,%22originId%22:%22"+
		    	   		originCodeString+"%22,%22categoryId%22:%22"+
		    	   		catCodeString+"%22,%22statusId%22:%22"+
		    	   		statusString+"%22,%22memo%22:%22"+ 
		    	   		AddItemActivity.jsonText(memoEditText.getText().toString().replace("\n", " "))+"%20%22,%22countryId%22:%22"+ 
		    	   		countryCodeString+"%22,%22stateId%22:%220%22,%22postalcode%22:%22"+
		    	   		AddItemActivity.jsonText(postEditText.getText().toString())+"%22,%22address%22:%22"+
		    	   		AddItemActivity.jsonText(addEditText.getText().toString())+"%22,%22latitude%22:%22"+ 
		    	   		lat+"%22,%22longitude%22:%22"+
		    	   		log+"%22}]&where=%20itemId="+AddItemActivity.urlText(model.getItemid()));
                
				
					handler.sendEmptyMessage(4);
					
	 }
	 
	 /**
	  * Network half of the select-option flow, always on a worker thread: fetches the list named
	  * by selectOption in the preferred language and posts message 3. Country, price, category,
	  * origin, state and delete replies go to response; edititem writes imgRes.
	  */
	 public void getData() {
		 
		 switch (selectOption) {
		case R.string.country:
		
			response=Connection.ConnectionResponse(getString(R.string.server_url)+"action=countryList&languageId="+preferences.getString("langId", "1"));
		
			handler.sendEmptyMessage(3);
		
			break;
		
		case R.string.pricerange:
		   
			response=Connection.ConnectionResponse(getString(R.string.server_url)+"action=pricerangeList&languageId="+preferences.getString("langId", "1"));
		   
		    handler.sendEmptyMessage(3);

		    break;
		    
		case R.string.category:
			   
			response=Connection.ConnectionResponse(getString(R.string.server_url)+"action=categoryList&languageId="+preferences.getString("langId", "1"));
			   
			handler.sendEmptyMessage(3);

			break;
			
		case R.string.origin:
			   
			response=Connection.ConnectionResponse(getString(R.string.server_url)+"action=originList&languageId="+preferences.getString("langId", "1"));
			   
			handler.sendEmptyMessage(3);

			break;
			
		case R.string.state:
		   
			// States depend on the country, so the current countryCodeString is sent.
			response=Connection.ConnectionResponse(getString(R.string.server_url)+"action=stateList&languageId="+preferences.getString("langId", "1")+"&countryId="+countryCodeString);
		   
			handler.sendEmptyMessage(3);

			break;
			
		case R.string.delete:
		
			   // The photo is named by imageNameString, the last segment of the path that was
			   // selected when photoMenu was built.
			   response=Connection.ConnectionResponseWithSpace(getString(R.string.server_url)+"action=deleteitemphoto&itemId="+model.getItemid()+"&img="+imageNameString);
			    
			    handler.sendEmptyMessage(3);

				break;
			
		case R.string.edititem:
			
			   imgRes=Connection.ConnectionResponse(getString(R.string.server_url)+"action=itemimage&itemId="+model.getItemid());
			   handler.sendEmptyMessage(3);
			   break;

		default:
			break;
		}
		 
	 }
	 
	 /**
	  * UI half of the select-option flow, run from message 3: parses response or imgRes for the
	  * same selectOption getData used. A list that fails to parse stays cleared, and the price,
	  * category and origin dialogs then open with no entries.
	  */
	 public void setData() {
		 
		 switch (selectOption) {
			case R.string.country:
				
		           // Both the activity's lists and the application-wide ones are cleared before
		           // refilling, so a failed parse leaves no stale entries.
		           countryArrayList.clear();
		           countryCodeArrayList.clear();
		           ((GlobalClass)getApplicationContext()).getCountryArrayList().clear();
		           ((GlobalClass)getApplicationContext()).getCountryCodeArrayList().clear();
		           
				try {

					   JSONArray jsonArray=new JSONArray(response);
					 	
					 	for(int i=0;i<jsonArray.length();i++){
					 	
					 	JSONObject jsonObject=jsonArray.getJSONObject(i);
					 	
					 	// Names and codes are added in step, so a dialog index maps to its code.
					 	countryArrayList.add(jsonObject.optString("txtname"));
					 	countryCodeArrayList.add(jsonObject.optString("intcountryid"));
					 	((GlobalClass)getApplicationContext()).setCountryArrayList(countryArrayList);
					 	((GlobalClass)getApplicationContext()).setCountryCodeArrayList(countryCodeArrayList);
						
					 	}
					 	
				} catch (Exception e) {
						
						e.printStackTrace();
				}
				
				// Only a tap on the country field opens the dialog after the fetch; the automatic
				// loads skip it.
				if(flag_start){
				flag_start=false;
				  final String[] items = countryArrayList.toArray(new String[countryArrayList.size()]);
				
			    AlertDialog.Builder builder = new AlertDialog.Builder(EditItemActivity.this);
			    if(flag_origin){
			    	builder.setTitle(R.string.selectorigin);
			    }else{
			    	 builder.setTitle(R.string.selectcountry);
			    }
		       

		        builder.setItems(items, new DialogInterface.OnClickListener() {
		           
					@Override
					public void onClick(DialogInterface dialog, int which) {				
						if(flag_origin){
		            		originTextView.setText(items[which]);
		            	}else{
		            		countryTextView.setText(items[which]);
		            	}
						countryCodeString=countryCodeArrayList.get(which);
						addEditText.setText("");		
					}
		        });
		        AlertDialog alert = builder.create();
		        alert.show();
			}
				
				break;
			
			case R.string.pricerange:
				
			     priceArrayList.clear();
		         priceCodeArrayList.clear();
		         ((GlobalClass)getApplicationContext()).getPriceArrayList().clear();
		         ((GlobalClass)getApplicationContext()).getPriceCodeArrayList().clear();
		           
				try {

					   JSONArray jsonArray=new JSONArray(response);
					 	
					 	for(int i=0;i<jsonArray.length();i++){
					 	
					 	JSONObject jsonObject=jsonArray.getJSONObject(i);
					 	
					 	priceArrayList.add(jsonObject.optString("priceRange"));
					 	priceCodeArrayList.add(jsonObject.optString("pricerangeId"));
					 	((GlobalClass)getApplicationContext()).setPriceArrayList(priceArrayList);
					 	((GlobalClass)getApplicationContext()).setPriceCodeArrayList(priceCodeArrayList);

					 	}
					 	
				} catch (Exception e) {
						
						e.printStackTrace();
				}
				
				final String[] items1 = priceArrayList.toArray(new String[priceArrayList.size()]);
				
		        AlertDialog.Builder builder1 = new AlertDialog.Builder(EditItemActivity.this);
		        builder1.setTitle(R.string.selectprice);

		        builder1.setItems(items1, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int item) {
		            	priceTextView.setText(items1[item]);
		            	priceCodeString=priceCodeArrayList.get(item);
		            	
		            }
		        });
		        AlertDialog alert1 = builder1.create();
		        alert1.show();
			
				break;
				
			case R.string.category:
				
				   catArrayList.clear();
		           catCodeArrayList.clear();
		           ((GlobalClass)getApplicationContext()).getCatArrayList().clear();
		           ((GlobalClass)getApplicationContext()).getCatCodeArrayList().clear();
		           
				try {

					   JSONArray jsonArray=new JSONArray(response);
					 	
					 	for(int i=0;i<jsonArray.length();i++){
					 	
					 	JSONObject jsonObject=jsonArray.getJSONObject(i);
					 	
					 	catArrayList.add(jsonObject.optString("categoryName"));
					 	catCodeArrayList.add(jsonObject.optString("categoryId"));
					 	((GlobalClass)getApplicationContext()).setCatArrayList(catArrayList);
					 	((GlobalClass)getApplicationContext()).setCatCodeArrayList(catCodeArrayList);

					 	}
					 	
				} catch (Exception e) {
						
						e.printStackTrace();
				}
				
				final String[] items2 = catArrayList.toArray(new String[catArrayList.size()]);
				
		        AlertDialog.Builder builder2 = new AlertDialog.Builder(EditItemActivity.this);
		        builder2.setTitle(R.string.selectcat);

		        builder2.setItems(items2, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int item) {
		            	catTextView.setText(items2[item]);
		            	catCodeString=catCodeArrayList.get(item);
		            	
		            }
		        });
		        AlertDialog alert2 = builder2.create();
		        alert2.show();
			
				break;
			
				case R.string.origin:
				
				   originArrayList.clear();
		           originCodeArrayList.clear();
		           ((GlobalClass)getApplicationContext()).getOriginArrayList().clear();
		           ((GlobalClass)getApplicationContext()).getOriginCodeArrayList().clear();
		           
				try {

					   JSONArray jsonArray=new JSONArray(response);
					 	
					 	for(int i=0;i<jsonArray.length();i++){
					 	
					 	JSONObject jsonObject=jsonArray.getJSONObject(i);
					 	
					 	originArrayList.add(jsonObject.optString("txtname"));
					 	originCodeArrayList.add(jsonObject.optString("intcountryid"));
					 	((GlobalClass)getApplicationContext()).setOriginArrayList(originArrayList);
					 	((GlobalClass)getApplicationContext()).setOriginCodeArrayList(originCodeArrayList);

					 	}
					 	
				} catch (Exception e) {
						
						e.printStackTrace();
				}
				
				final String[] items3 = originArrayList.toArray(new String[originArrayList.size()]);
				
		        AlertDialog.Builder builder3 = new AlertDialog.Builder(EditItemActivity.this);
		        builder3.setTitle(R.string.selectorigin);

		        builder3.setItems(items3, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int item) {
		            	originTextView.setText(items3[item]);
		            	originCodeString=originCodeArrayList.get(item);
		            	
		            }
		        });
		        AlertDialog alert3 = builder3.create();
		        alert3.show();
			
				break;
				
				case R.string.state:
					   
					   stateArrayList.clear();
					   stateCodeArrayList.clear();
					   ((GlobalClass)getApplicationContext()).getStateArrayList().clear();
					   ((GlobalClass)getApplicationContext()).getStateCodeArrayList().clear();
			           
					try {

						   JSONArray jsonArray=new JSONArray(response);
						 	
						 	for(int i=0;i<jsonArray.length();i++){
						 	
						 	JSONObject jsonObject=jsonArray.getJSONObject(i);
						 	
						 	stateArrayList.add(jsonObject.optString("name"));
						 	stateCodeArrayList.add(jsonObject.optString("stateId"));
						 	((GlobalClass)getApplicationContext()).setStateArrayList(stateArrayList);
						 	((GlobalClass)getApplicationContext()).setStateCodeArrayList(stateCodeArrayList);

						 	}
						 	
					} catch (Exception e) {
							
							e.printStackTrace();
					}
					
					// A state choice sets only stateCodeString; no field shows it. An empty reply
					// shows a toast instead of a dialog.
					if(!stateArrayList.isEmpty()){
					final String[] items4 = stateArrayList.toArray(new String[stateArrayList.size()]);
					
			        AlertDialog.Builder builder4 = new AlertDialog.Builder(EditItemActivity.this);
			        builder4.setTitle(R.string.selectstate);

			        builder4.setItems(items4, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int item) {
			            	stateCodeString=stateCodeArrayList.get(item);
			            	
			            }
			        });
			        AlertDialog alert4 = builder4.create();
			        alert4.show();
					}else{
						Toast.makeText(getApplicationContext(), "State not found.", Toast.LENGTH_SHORT).show();
					}
				
					break;
					
				case R.string.delete:
				
					   // a failed request (no reply) goes the way of any other reply
					   if(response!=null && response.startsWith("\"true\"")){
						   
						   if(drawablsArrayList.contains(getString(R.string.server_url_itemimg)+imageNameString)){
						   	
						   		int index=drawablsArrayList.indexOf(getString(R.string.server_url_itemimg)+imageNameString);
						   		drawablsArrayList.remove(getString(R.string.server_url_itemimg)+imageNameString);
						   		
						   		orientArrayList.remove(index);
						   }
							   
						   if(drawablsArrayList_upload.contains(getString(R.string.server_url_itemimg)+imageNameString)){
						   	
							   drawablsArrayList_upload.remove(getString(R.string.server_url_itemimg)+imageNameString);
						   }
							g.setAdapter(new ImageAdapter(this));
						
							if(drawablsArrayList.isEmpty()){
						   		
						   		img.setBackgroundResource(R.drawable.noimageadd);
								imageLoaderGal.displayImage("", img, options);
						   		
						   	}else{
						           
						           BitmapFactory.Options opts = new BitmapFactory.Options();
							       opts.inSampleSize = 2;
							       
							       Bitmap thumbBG = BitmapFactory.decodeFile(drawablsArrayList.get(0),opts);
							       BitmapDrawable bitmapDrawable = new BitmapDrawable(thumbBG);
							       img.setBackgroundDrawable(bitmapDrawable);
						           
						   	}
						   
						   	
						   
					   }else{
						   
						   // Otherwise the current selection is removed by its full path, which
						   // drops a photo that exists only on the device.
						   if(drawablsArrayList.contains(imagepathString)){
							   	
						   		int index=drawablsArrayList.indexOf(imagepathString);
						   		drawablsArrayList.remove(imagepathString);
						   		orientArrayList.remove(index);
						   		g.setAdapter(new ImageAdapter(this));   
						   }
							   
						   if(drawablsArrayList_upload.contains(imagepathString)){
						   	
							   drawablsArrayList_upload.remove(imagepathString);
							   g.setAdapter(new ImageAdapter(this));
						   }
						   
						   if(drawablsArrayList.isEmpty()){
						   		
						   		img.setBackgroundResource(R.drawable.noimageadd);
								imageLoaderGal.displayImage("", img, options);
						   		
						   }

						   
					   }
						
					break;
					
				case R.string.edititem:
						
						   // The same rebuild as imgAsyncTask.onPostExecute, followed by a country
						   // fetch when no countries are cached.
						   drawablsArrayList.clear();
						   drawablsArrayList_upload.clear();
						   orientArrayList.clear();
				           
						try {

							   JSONArray jsonArray=new JSONArray(imgRes);
							 	
							 	for(int i=0;i<jsonArray.length();i++){
							 
							 	drawablsArrayList.add(getString(R.string.server_url_itemimg)+jsonArray.getString(i));
							 	drawablsArrayList_upload.add(getString(R.string.server_url_itemimg)+jsonArray.getString(i));
							 	orientArrayList.add(ExifInterface.ORIENTATION_UNDEFINED);
							 	}
							 
						} catch (Exception e) {
								
								e.printStackTrace();
						}
						
						g.setAdapter(new ImageAdapter(this));
						
						
						if(countryArrayList.isEmpty()){
				    	       	   
				    	   selectOption=R.string.country;
				    	   callDialogForSelectOption();
				   	   }
					break;
				
			default:
				break;
			}
			 
	 }	 

	// answers whether the server stored the photo, which it tells by naming the file
	public boolean upload(String imagepath,int orientation){

    try {
    	
    	 BitmapFactory.Options o=new BitmapFactory.Options();
          
         o.inJustDecodeBounds=true;
          
         // This first pass reads only the size and allocates no pixels.
         BitmapFactory.decodeStream(new FileInputStream(new File(imagepath)),null,o);

         final int REQUIRED_SIZE=1024;
         int width_tmp=o.outWidth, height_tmp=o.outHeight;
         int scale=1;
         // Halves until one side would drop below 1024, counting in scale. For 4000x3000 it halves
         // once to 2000x1500; the next halving would give 1000, below the limit, so scale is 2. A
         // picture with either side under 2048 stays at scale 1.
         while(true)
        {
                if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
                            break;
                        width_tmp/=2;
                        height_tmp/=2;
                        scale++;
                }
          
         BitmapFactory.Options o2=new BitmapFactory.Options();
         o2.inSampleSize=scale;
         bm=BitmapFactory.decodeStream(new FileInputStream(new File(imagepath)),null,o2);
         
        // Timestamped name in the external storage root; executeMultipartPost reads the ".jpeg"
        // suffix to choose JPEG.
        File file = new File(Environment.getExternalStorageDirectory().toString(),System.currentTimeMillis()+"img.jpeg");
         
         try{
              OutputStream outStream = new FileOutputStream(file);
             // The post reads only this file's name and suffix; the bytes sent come from bm.
             if(bm.compress(Bitmap.CompressFormat.JPEG,40,outStream)){
            	 Log.d("System out", "Compress Succesfully");
             }else{
            	 Log.d("System out", "Compress UnSuccesfully");
             }
              
              outStream.flush();
              outStream.close();
         } catch(Exception e) {
              e.printStackTrace();
         }
         
         nameOFimageName=null;
         executeMultipartPost(file.getAbsolutePath());				
         return nameOFimageName!=null;
     } catch (Exception e) {
         Log.e(e.getClass().getName(), e.getMessage());
         return false;
     }
}

/**
 * Re-encodes bm, not the file, at quality 60 and posts a multipart form with action, itemId, the
 * image bytes named after the file, and imagePath "item". The reply is read in full; a JSON object
 * with fileName sets nameOFimageName, which is how upload learns of success.
 */
public void executeMultipartPost(String imagepath) throws Exception {
    try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         
        // The text after the first dot picks the format; for the name upload builds, in a folder
        // path without dots, that is "jpeg". PNG ignores the quality value.
        String[] parts = imagepath.split("\\.");
        if(parts[1].equals("jpg") || parts[1].equals("jpeg")){
             bm.compress(Bitmap.CompressFormat.JPEG, 60, bos);}
        else{
             bm.compress(Bitmap.CompressFormat.PNG, 60, bos);}
         byte[] data = bos.toByteArray();
         HttpClient httpClient=new DefaultHttpClient();
        
         HttpPost postRequest = new HttpPost("https://backend.example/json.php?");
         String[] split = imagepath.split("/");
         String fileName=split[split.length-1];
         ByteArrayBody bab = new ByteArrayBody(data, fileName);
         MultipartEntity reqEntity = new MultipartEntity(
                   HttpMultipartMode.BROWSER_COMPATIBLE);
         reqEntity.addPart("action", new StringBody("image"));
         // Ties the photo to the edited item's id, or to the id from the insert reply.
         reqEntity.addPart("itemId",new StringBody(""+itemId));
         reqEntity.addPart("imageField", bab);
         reqEntity.addPart("imagePath",new StringBody("item"));
         postRequest.setEntity(reqEntity);
         HttpResponse response = httpClient.execute(postRequest);
         BufferedReader reader = new BufferedReader(new InputStreamReader(
                   response.getEntity().getContent(), "UTF-8"));
         String sResponse;
         StringBuilder s = new StringBuilder();

         // Lines are joined without separators before the JSON parse.
         while ((sResponse = reader.readLine()) != null) {
              s = s.append(sResponse);
         }
     	 String responseString=s.toString();
     	 
     	try {
     		
     		JSONObject jObjMain	=new JSONObject(responseString);
   		
	   	 	if(jObjMain.has("fileName")){
	   	 		
	   	 		nameOFimageName=jObjMain.optString("fileName");
			}
     		
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
     	
     	
         } catch (Exception e) {
		e.printStackTrace();
	}
   
       

}
	
	 /**
	  * Three kinds of result arrive here. Chooser results go to ImageChooserManager, which answers
	  * through onImageChosen; 7882 and 2938 come from ImageEditor. Request and result codes are
	  * kept in fields before the checks.
	  */
	 @Override
		protected void onActivityResult(int request, int result, Intent data) {
		 
		 	this.requestCode=request;
			this.resultCode=result;

			if (resultCode == RESULT_OK) {  
	            if(requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {  
	                // The manager is null when the activity was recreated while the chooser was
	                // open; it is rebuilt from the saved chooser type and file path.
	                if(imageChooserManager == null) {  
	                    reinitializeImageChooser();  
	                }  
	                imageChooserManager.submit(requestCode, data);  
	            }  
	        } 
		 	
		 	// 7882 = image editor opened for a new image
		 	if (requestCode == 7882 && resultCode == RESULT_OK) {  
	            	drawablsArrayList.add(imagepath);
		    		drawablsArrayList_upload.add(newImagePath);
		    		orientArrayList.add(ExifInterface.ORIENTATION_UNDEFINED);
	    		
					g.setAdapter(new ImageAdapter(this));
	        }  
		 	
		 	// 2938 = image editor opened for an existing image
		 	 if (requestCode == 2938 && resultCode == RESULT_OK) {  
		            int mIndex = data.getIntExtra("extra_image_index", -1);
		            if (mIndex != -1) {
		            	
		            	// Both loader caches are cleared so the edited file is read fresh even
		            	// under a path that was already shown.
		            	imageLoaderGal.clearMemoryCache();
		            	imageLoaderGal.clearDiscCache();
		            	
		                String imagePath = data.getStringExtra("extra_image_path");
		                
		              int mIdx =  drawablsArrayList_upload.indexOf(imagePath);        
		              if(mIdx != -1){ // image was edited before; replace its path
		            	  drawablsArrayList_upload.set(mIdx, imagePath);
		            	  
		            	  drawablsArrayList.set(mIndex, "file://" + imagePath);
		              } else { // a server photo: the kept copy takes its place, and the delete reply removes it from the lists
		            	  drawablsArrayList.add(mIndex, "file://" + imagePath);
		            	  drawablsArrayList_upload.add(imagePath);
		            	  
		            	  // The orientation is appended at the end while the display entry is
		            	  // inserted at mIndex.
		            	  orientArrayList.add(ExifInterface.ORIENTATION_UNDEFINED);
		            	  selectOption=R.string.delete;
		            	  callDialogForSelectOption();
		              }
		              
		              g.setAdapter(new ImageAdapter(this));
		            }
		        } 
		 	
		}
		    
		    /**
		     * Chooser type and file path let reinitializeImageChooser rebuild the manager after
		     * recreation; imagepath goes to prefs and is read back in onCreate and
		     * onRestoreInstanceState.
		     */
		    @Override
		    protected void onSaveInstanceState(Bundle outState) {
		        outState.putInt("chooser_type", chooserType);
		        outState.putString("media_path", filePath);
		        super.onSaveInstanceState(outState);
		        
		        Editor editor=preferences.edit();
				editor.putString("imagepath", imagepath);	
			 	editor.commit();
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
		        
		        imagepath=	preferences.getString("imagepath", "") ;
		    }
		    
		
    /**
     * Reads the file path column for a content URI. When the query or the column lookup fails, the
     * URI's own path is returned instead. managedQuery leaves the cursor's lifetime to the
     * activity.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String path;
		try {
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } catch (Exception e) {
           path = contentUri.getPath();
        }
        return path;
    }
    
    /**
     * Checks title, price, category, origin, country, memo and date in that order; the first empty
     * one sets validationString and the method returns false. Only the views' text lengths are
     * checked, not the stored codes.
     */
    public boolean checkValidation(){
    	
    	boolean valid=false;
    	
    	if(titleEditText.getText().length()==0){
    		validationString=getString(R.string.selecttitle_validtn);
    	}else if(priceTextView.getText().length()==0){
    		validationString=getString(R.string.selectprice_validtn);
    	}else if(catTextView.getText().length()==0){
    		validationString=getString(R.string.selectcat_validtn);
    	}else if(originTextView.getText().length()==0){
    		validationString=getString(R.string.selectorigin_validtn);
    	}else if(countryTextView.getText().length()==0){
    		validationString=getString(R.string.selectcountry_validtn);
    	}else if(memoEditText.getText().length()==0){
    		validationString=getString(R.string.selectmemo_validtn);
    	}else if(dateTextView.getText().length()==0){
    		validationString=getString(R.string.selectdate_validtn);
    	}else{
    		valid=true;
    	}
    	
    	return valid;
    }
	 
	/**
	 * Blank row 2% of the screen height tall, used as the gap between menu buttons.
	 */
	public TextView newSpacerView(){
		
		TextView textView=new TextView(this);
		textView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, MyConstant.SCREEN_HEIGHT*2/100));
		
		return textView;
	}
    
    /**
     * Builds the content of the photo dialog d: take, select, edit when the gallery has entries,
     * delete and cancel, stacked with spacers. imageNameString is taken from imagepathString when
     * the menu is built, so delete and edit act on the photo that was selected when it opened.
     */
    public LinearLayout photoMenu(int dialogWidth, int dialogHeight){
    	
    
    	if(imagepathString!=null){
	         String[] split = imagepathString.split("/");
		     imageNameString=split[split.length-1];
		}
    
    	 LinearLayout layout=new LinearLayout(this);
		 layout.setLayoutParams(new LayoutParams(dialogWidth, dialogHeight));
		 layout.setMinimumHeight(dialogHeight);
		 layout.setMinimumWidth(dialogWidth);
		 
		 layout.setGravity(Gravity.CENTER);
		 layout.setBackgroundResource(R.drawable.editbgdialog);
		 layout.setOrientation(LinearLayout.VERTICAL);
		
		 final TextView takePhotoView = new TextView(EditItemActivity.this);
		 
		 if(display.getWidth()>=800){
			 	takePhotoView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		 	}else{
		 		// Buttons are 350/480 of the screen width wide and 80/800 of the width high: a
		 		// 480-wide screen gives 350 by 48.
		 		takePhotoView.setLayoutParams(new LayoutParams(MyConstant.SCREEN_WIDTH*350/480, MyConstant.SCREEN_WIDTH*80/800));
		 	}
		 
		    takePhotoView.setText(R.string.takephoto);
		    takePhotoView.setBackgroundResource(R.drawable.black_btn_login_page);
		    takePhotoView.setTextColor(Color.WHITE);
		    takePhotoView.setTypeface(null, Typeface.BOLD);
		    takePhotoView.setGravity(Gravity.CENTER);
		    
		    takePhotoView.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {	
					
					d.dismiss();
					
					takePhotoView.setBackgroundResource(R.drawable.black_btn_login_page);
					
					// The camera file name is the "path" folder plus a millisecond stamp, and any
					// old file of that name is deleted first; onImageChosen later replaces
					// imagepath with the file the chooser reports.
					timeForImgname=System.currentTimeMillis();
					imagepath =preferences.getString("path","") +"/img"+timeForImgname+".jpg";
					File androidFile = new File(imagepath);
		    	    if(androidFile.exists())
		    	    androidFile.delete(); 
					takePicture();
						 
				         }
			});
		    
		    final TextView selectPhotoView = new TextView(EditItemActivity.this);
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
				
				public void onClick(View v) {									
					selectPhotoView.setBackgroundResource(R.drawable.black_btn_login_page);
					
					chooseImage();
					d.dismiss();
				}
			});
		    
		    final TextView cancelView = new TextView(EditItemActivity.this);
		    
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
				
				public void onClick(View v) {	
					
					cancelView.setBackgroundResource(R.drawable.black_btn_login_page);
					d.dismiss();
					
				}
			});
		    
		    TextView deleteView = new TextView(EditItemActivity.this);
			 
			 if(display.getWidth()>=800){
				 	deleteView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			 	}else{
			 		deleteView.setLayoutParams(new LayoutParams(MyConstant.SCREEN_WIDTH*350/480, MyConstant.SCREEN_WIDTH*80/800));
			 	}
			 
			    deleteView.setText(R.string.delete);
			    deleteView.setBackgroundResource(R.drawable.black_btn_login_page);
			    deleteView.setTextColor(Color.WHITE);
			    deleteView.setTypeface(null, Typeface.BOLD);
			    deleteView.setGravity(Gravity.CENTER);
			    
			    deleteView.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {	
						
							// Delete always goes to the server through getData's delete branch,
							// even for a photo only on the device; setData's reply handling then
							// drops the entry from the lists.
							selectOption=R.string.delete;
							callDialogForSelectOption();
							
						d.dismiss();
					}
				});
		
		    
		    TextView editPhotoView = new TextView(EditItemActivity.this);
			 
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
			    	
			    	File imgFile;
					
					public void onClick(View v) {
						
						// Acts only when the selected path is in the gallery; its index goes to
						// the editor and comes back as extra_image_index.
						if(drawablsArrayList.contains(imagepathString)){
						   	
					   		final int index=drawablsArrayList.indexOf(imagepathString);
					   		Log.e("MPATH",imagepathString);
						   		if(isLocal(imagepathString) == false)
						   		{			   		
						   			// remote image: save a local copy first, then open it in the editor
						   			imageLoaderGal.loadImage(imagepathString, new ImageLoadingListener() {
										
										@Override
										public void onLoadingStarted(String arg0, View arg1) {
											
										}
										
										@Override
										public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
											
										}
										
										@Override
										public void onLoadingComplete(String imageUri, View arg1, Bitmap loadedImage) {
											if (loadedImage != null) {
												try {
													// The copy goes to the app cache directory under a
													// millisecond name, at quality 85.
													imgFile =  new File(getCacheDir()+File.separator+System.currentTimeMillis()+".jpg");
													OutputStream fOut = new FileOutputStream(imgFile);
													loadedImage.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
												    fOut.flush();
												    fOut.close();

												} catch (FileNotFoundException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
											
											
											// the server photo is deleted only once the edited copy is kept (request 2938)
											startImageEditor(imgFile.getAbsolutePath(), true, index);
											Log.e("IMAGEURI",imageUri);
										}
										
										@Override
										public void onLoadingCancelled(String arg0, View arg1) {
											
										}
									});
						   			
						   		} else {
							   		startImageEditor(imagepathString.replace("file://",""), true, index);
						   		}
						   
					   }
						
						d.dismiss();
					}
				});
		    
			 layout.addView(takePhotoView);
			 layout.addView(newSpacerView());
			 layout.addView(selectPhotoView);
			 
			 // Edit is offered only when the gallery has photos.
			 if(drawablsArrayList.size()>0){
				 layout.addView(newSpacerView());
				 layout.addView(editPhotoView);
			 }
			 
			 layout.addView(newSpacerView());
			 layout.addView(deleteView);
			 layout.addView(newSpacerView());
			 layout.addView(cancelView);
			 
		return layout;
    	
    }  
	
	 
	 @Override
			 public void onLowMemory() {
		    	super.onLowMemory();
		    	
		    	// Only asks the runtime for a collection; nothing held here is released.
		    	System.gc();
		    	Runtime.getRuntime().gc();
		 }
	 
	  /**
	   * Needs a network for the geocoder. Registers a listener with the GPS provider (every 5 s or
	   * 10 m) and with the best enabled coarse-accuracy provider (every update), records it in
	   * locationListeners, shows a cancelable GPS dialog and continues on a worker thread with
	   * afterGettingLocation.
	   */
	  public void myLocation(){
		  
			try{	 
				if(IsNetworkConnection.checkNetworkConnection(getApplicationContext())){			
				
					 try {
			        		getGPS();
			        		
			        	
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
											
					mlocListener = new MyLocationListener(this);
					locationListeners.add(mlocListener);
					mlocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 5000, 10, mlocListener);
				
				
					Criteria criteria = new Criteria();
				
				    criteria.setAccuracy(Criteria.ACCURACY_COARSE); // Low accuracy
				
					mlocManager.getBestProvider(criteria, true);
				
					provider = mlocManager.getBestProvider(criteria, true);
				
					 mlocManager.getLastKnownLocation(provider);
			
					mlocManager.requestLocationUpdates(provider, 0, 0, mlocListener);
											
								
					 dialog= ProgressDialog.show(EditItemActivity.this,getString(R.string.loading), "Retrieving GPS data ...", true);
						dialog.setCancelable(true);
						
						Runnable waitForLocation = new Runnable() {
							
							
							public void run() {

								// mlocListener is assigned above, before this thread starts, so
								// the wait ends on its first test.
								while (mlocListener == null & waitLoops < 5200000 )
								waitLoops++;
								
									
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
				}else{
					Toast.makeText(getApplicationContext(), R.string.nonetwork, Toast.LENGTH_LONG).show();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
	
		}	 
	 
	 
	 /**
	  * Runs on the worker thread. Reads "let" and "log", falling back to the last known fix and
	  * then to "0.00000", stores them as latitude and longitude, reverse geocodes once if no
	  * address is known yet, and asks gpsDialogHandler to close the dialog.
	  */
	 public void afterGettingLocation() {
		 
		 lat=preferences.getString("let", preferences.getString("last_latitude", ""));
		 log=preferences.getString("log", preferences.getString("last_longitude", ""));
		 
		 if(lat.equalsIgnoreCase("")){
		  lat="0.00000";
		 }
		 if(log.equalsIgnoreCase("")){
			log="0.00000";
		 }
		 
		 Editor editor=preferences.edit();
         editor.putString("latitude",lat+"");
         editor.putString("longitude",log+"");
         editor.commit();
		 
		 if(gpsLocation.equalsIgnoreCase("")){
		 gpsLocation=ConvertPointToLocation(Double.parseDouble(lat), Double.parseDouble(log));
		 }
		
		 gpsDialogHandler.sendEmptyMessage(0);
	 }
	 
	// GPS
		private double[] getGPS() {
			 // Registers one more GPS listener, kept for onDestroy, then takes the last known fix
			 // of the enabled providers, scanning from the end of the list, and stores it as
			 // last_latitude and last_longitude. Returns {latitude, longitude}, or {0, 0} when no
			 // provider has a fix.
			 final LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			 	LocationListener locationListener=new MyLocationListener(this);
			 	locationListeners.add(locationListener);
			 	lm.requestLocationUpdates( LocationManager.GPS_PROVIDER, 5000, 10, locationListener);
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
				
				 Editor editor=preferences.edit();
				 editor.putString("last_latitude", gps[0]+"");
				 editor.putString("last_longitude", gps[1]+"");
				 editor.commit();
				 
				 // Geocodes on the calling thread, which is the UI thread when called from
				 // onCreate or the location tap.
				 if(gpsLocation.equalsIgnoreCase("")){
					 gpsLocation=ConvertPointToLocation(Double.parseDouble(preferences.getString("last_latitude", gps[0]+"")), Double.parseDouble(preferences.getString("last_longitude", gps[1]+"")));
				 }
				 
			}

			return gps;
		}
		
		/**
		 * Parts of the last geocoding; the postal code fills the postal field after a location tap
		 * or a submit lookup.
		 */
		String addressState="",addressCountry="",addressPostCode="";
		
		/**
		 * Point from the last submit geocoding, used when no other latitude is set; 0.00 until a
		 * lookup finds a result.
		 */
		double lat_default=0.00,long_default=0.00;
		
		/**
		 * Reverse geocodes one point with the platform Geocoder in the app's language. Sets
		 * addressState, addressCountry, addressPostCode and lat/log, and returns the joined
		 * address, or an empty string when nothing is found.
		 */
		public String ConvertPointToLocation(double lat_geo, double log_geo) { 
		     String address = ""; 
		     String addressStreet="";
		     String addressRgn="";
		     String addressLocality="";
		    
		     try {
		    	 
		    	Geocoder geoCoder;
		    	if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp")){
		    		 geoCoder=new Geocoder(this, Locale.JAPAN);
		    	}else if(Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
		    		geoCoder=new Geocoder(this, Locale.CHINA);
		    	}else{
		    		 geoCoder=new Geocoder(this, Locale.ENGLISH);
		    	}
		    	
		    try {
		    	
				// At most one match is asked for; an empty list leaves the address empty.
				List<Address> addresses = geoCoder.getFromLocation(lat_geo,log_geo, 1);
				
					 
				 if (addresses.size() > 0) 
		         {
					 
					 addressState=addresses.get(0).getAdminArea();
					 addressCountry=addresses.get(0).getCountryName();
					 String addressCity=addresses.get(0).getLocality();
					 addressPostCode=addresses.get(0).getPostalCode();
					 
					 // addressRgn holds the sublocality only briefly, and addressLocality keeps
					 // it; the thoroughfare step below overwrites addressRgn.
					 if(addresses.get(0).getSubLocality()!=null){
						 if(!addresses.get(0).getSubLocality().equalsIgnoreCase("null")){
						 	addressRgn=addresses.get(0).getSubLocality();
						 	addressLocality=addressRgn;
						 	
						 }
					 }else{
						 addressLocality="";
					 }
					 
					 // A null feature or thoroughfare name throws here, and the outer catch then
					 // uses the fallback lookup.
					 if(!addresses.get(0).getFeatureName().equalsIgnoreCase("null")){
						 if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
							 addressStreet=", "+addresses.get(0).getFeatureName();	
						 }else{
							 addressStreet=addresses.get(0).getFeatureName()+", ";
						 }
					 }else{
							 addressStreet="";
					 }
					 
					 if(!addresses.get(0).getThoroughfare().equalsIgnoreCase("null")){
						 if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
							 addressRgn=", "+addresses.get(0).getThoroughfare();
						 }else{
							 addressRgn=addresses.get(0).getThoroughfare()+", ";
						 }
					 }else{
						 addressRgn="";
					 }
					 
					 // Parts are joined largest first for jp, ct and cs, smallest first otherwise:
					 // with feature F, thoroughfare T and sublocality S, the result is "Country,
					 // State, City, S, T, F" or "F, T, S, City, State, Country".
					 if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
						 address= addressCountry+", "+addressState+", "+addressCity+", "+addressLocality+addressRgn+addressStreet;
					 }else{
						 address= addressStreet+addressRgn+addressLocality+", "+addressCity+", "+addressState+", "+addressCountry;
					 }
					 
					 lat=""+addresses.get(0).getLatitude();
					 log=""+addresses.get(0).getLongitude();
					

					
		         }
				 
				 
			}catch (IOException e) {
				e.printStackTrace();
				
				  // When the platform geocoder fails and no address is known yet, the helper class
				  // supplies the address and postal code.
				  if(gpsLocation.equalsIgnoreCase("")){
					  address=getLocationInfoGoogleAPI.getLocationInfo(lat_geo, log_geo);
					  addressPostCode=getLocationInfoGoogleAPI.getAddressPostCode();
				  }
			}
		    
		   
		     } catch (Exception e) {
				e.printStackTrace();
			    if(gpsLocation.equalsIgnoreCase("")){
			    	address=getLocationInfoGoogleAPI.getLocationInfo(lat_geo, log_geo);
			    	addressPostCode=getLocationInfoGoogleAPI.getAddressPostCode();
			    }
			}
		     
		     
		     return address;
		}
		
		/**
		 * Forward geocodes typed text through the geocoding web service, on the submit worker
		 * thread, to get coordinates, postal code and country; changes to views are posted with
		 * runOnUiThread.
		 */
		public class getReverseGeoCoding{

			public void getAddress(String address) {
				//From address component, we fetch pincode.
				String PIN = "";
			    try {
			    			    	
					   Parser_Json parser_Json=new Parser_Json();
					   
				       JSONObject jsonObj = parser_Json.getJSONfromURL("https://maps.google.com/maps/api/geocode/json?address="+ URLEncoder.encode(address)+"&sensor=false");
			            
			        JSONArray Results = jsonObj.getJSONArray("results");
			        // Each result overwrites lat_default and long_default, so the last result's
			        // point wins; a nonzero latitude also becomes lat/log for the submit.
			        for (int j = 0; j < Results.length(); j++){
			            long_default = ((JSONArray)jsonObj.get("results")).getJSONObject(j).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
			            lat_default = ((JSONArray)jsonObj.get("results")).getJSONObject(j).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
			           
			            if(lat_default!=0){
			            	lat=""+lat_default;
			            	log=""+long_default;
			            	
			            }	
			                            
			            JSONObject result = Results.getJSONObject(j);		    			
		    			JSONArray address_components = result.getJSONArray("address_components");

		    			for(int i = 0; i < address_components.length(); i++){
		    				
		    				JSONObject component = address_components.getJSONObject(i);
		    				String long_name = component.getString("long_name");
		    				JSONArray mtypes = component.getJSONArray("types");
		    				String Type = mtypes.getString(0);
		    					    					
		    					if (	!TextUtils.isEmpty(long_name)|| 
		    							(!long_name.equals(null) ||
		    							long_name.length() > 0 || (long_name != ""))) {	    					
		    						// Only the first type of each component is checked; a postal
		    						// code, once found, is posted to the postal field at once.
		    						if (Type.equalsIgnoreCase("postal_code")) {
		    							PIN = long_name;
		    						} else if (Type.equalsIgnoreCase("country")) {
		    							addressCountry = long_name;
		    						}	    						
		    					}
		    					if(!PIN.equalsIgnoreCase("")){
		    						addressPostCode = PIN;
		    						runOnUiThread(new Runnable() {
		    							public void run() {
		    								postEditText.setText(addressPostCode);
		    							}
		    						});
		    					}
		    			}
		    					    		
			        }
			        
			        // A found country that matches a cached name sets the country text and its
			        // code; otherwise both stay as they were.
			        String countryString=addressCountry;
			     	   for(int i=0;i<countryArrayList.size();i++){
			     		   
			     		   if(countryString.equalsIgnoreCase(countryArrayList.get(i))){
			     			   
			     			   runOnUiThread(new Runnable() {
			     				   public void run() {
			     					   countryTextView.setText(addressCountry);
			     				   }
			     			   });
			     			   countryCodeString=countryCodeArrayList.get(i);
			     		   }
			     	   }

			        
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
			}

			    
			}
		
		@Override
		protected void onResume() {
			super.onResume();
			
			Locale locale = new Locale(prefDefaultLang.getString("langCode","en"));
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, null);
			
			if(preferences.getBoolean("getLocation", false)){
				Editor editor=preferences.edit();	
				editor.putBoolean("getLocation", false);
				editor.commit();
				
				addEditText.setText(preferences.getString("loc_address", ""));
				postEditText.setText(preferences.getString("loc_PostCode", ""));
				
				String countryString=preferences.getString("loc_country", "");
				
			     	   for(int i=0;i<countryArrayList.size();i++){
			     		   
			     		   if(countryString.equalsIgnoreCase(countryArrayList.get(i))){
			     			   
			     			  countryTextView.setText(preferences.getString("loc_country", ""));
			     			  countryCodeString=countryCodeArrayList.get(i);
			     		   }
			     	   }
			     
			     	  lat= preferences.getString("loc_lat", preferences.getString("last_latitude", ""));
					  log= preferences.getString("loc_long", preferences.getString("last_longitude", ""));
			     	  
			}else{
				// the address and postal code stay as typed; onCreate filled them in from the item
				flag_newAdd=false;
			}
			
						
			
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			
		}
		
		@Override
		protected void onStop() {
			super.onStop();
			Editor editor3=preferences.edit();
			editor3.putBoolean("inRegister", false);
			editor3.commit();
		}
		
		@Override
		protected void onDestroy() {
			// Unregisters every listener that getGPS and myLocation added; each call adds one, so
			// a screen that looked up the location several times holds several.
			super.onDestroy();
			for(LocationListener listener : locationListeners){
				mlocManager.removeUpdates(listener);
			}
		}
		
		/**
		 * Any key shows the toolbar again, then the default handling runs, so back still closes
		 * the screen.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			toolBarView.setVisibility(View.VISIBLE);
			return super.onKeyDown(keyCode, event);
		}
		
		/**
		 * chooserType and filePath are kept so a result after recreation can be replayed; the
		 * chooser's result reaches onActivityResult and then onImageChosen.
		 */
		private void chooseImage() {
	        chooserType = ChooserType.REQUEST_PICK_PICTURE;
	        imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_PICK_PICTURE, "myfolder", false);
	        imageChooserManager.setImageChooserListener(this);
	        try {
	            filePath = imageChooserManager.choose();
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        }catch (Exception e) {
				e.printStackTrace();
			}
	    }

		private void takePicture() {
	        chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
	        imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_CAPTURE_PICTURE, "myfolder", false);
	        imageChooserManager.setImageChooserListener(this);
	        try{
	            filePath = imageChooserManager.choose();
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        }catch (Exception e) {
				e.printStackTrace();
			}
	    }
		
		public void onError(final String reason) {
			
			 runOnUiThread(new Runnable() {
		            
		            public void run() {
		                
		                Toast.makeText(EditItemActivity.this, reason, Toast.LENGTH_LONG).show();
		                
		            }
		        });
			
			
		}

		/**
		 * Makes the chosen file the preview and the selection, then opens ImageEditor in new-image
		 * mode; nothing enters the gallery lists until that editor returns 7882.
		 */
		public void onImageChosen(final ChosenImage image) {
			runOnUiThread(new Runnable() {
				
				public void run() {
					if(image != null)
                    {   
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                         opts.inSampleSize = 2;
                        imagepath="file://"+image.getFilePathOriginal();
                        try {
                        	
                        						                        	
                        Bitmap thumbBG = BitmapFactory.decodeFile(imagepath,opts);
                        // On Android 4.0.3, camera shots wider than tall are turned 90 degrees and
                        // written back over the file at quality 85; the toast shows the version.
                        if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && chooserType == ChooserType.REQUEST_CAPTURE_PICTURE) {  
                        	
                        	Toast.makeText(EditItemActivity.this, "4.0.3", Toast.LENGTH_SHORT).show();
                        	if (thumbBG.getWidth() > thumbBG.getHeight()) {
                        	    Matrix matrix = new Matrix();

                        	    matrix.postRotate(90);

                        	    thumbBG = Bitmap.createBitmap(thumbBG, 0, 0,
                        	        thumbBG.getWidth(), thumbBG.getHeight(), matrix,
                        	        true);
                        	    File imgFile = new File(imagepath);
								OutputStream fOut = new FileOutputStream(imgFile);
								thumbBG.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
							    fOut.flush();
							    fOut.close();
                        	}
                    }
                        img.setImageBitmap(thumbBG);
                        }catch (Exception e) {
							e.printStackTrace();
						}
                        imgname=imagepath.substring(imagepath.lastIndexOf("/")+1,imagepath.length());
                         userImage=imgname;
                         imagepathString=imagepath;
                        
                    newImagePath = image.getFilePathOriginal();
                    startImageEditor(newImagePath, false, -1);
                    }
					
				}
			});
			
		}
    
		
	    /**
	     * isEdit picks the request code and whether the gallery index goes along; onActivityResult
	     * reads the path and index back from the editor's result.
	     */
	    private void startImageEditor(String newImagePath, boolean isEdit, int mIndex) {
	        Intent intent = new Intent(this, ImageEditor.class);
	        intent.putExtra("extra_image_path", newImagePath);
	        int editorMode;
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
		 * Rebuilds the chooser manager from the saved type and path so a pending result can be
		 * submitted after recreation.
		 */
		private void reinitializeImageChooser() {
	        imageChooserManager = new ImageChooserManager(this, chooserType, "myfolder", true);
	        imageChooserManager.setImageChooserListener(this);
	        imageChooserManager.reinitialize(filePath);
	    }
	    
	    /**
	     * Adapter over drawablsArrayList; item and id are the position itself, and a new adapter
	     * is set after every list change.
	     */
	    public class ImageAdapter extends BaseAdapter {
	        int mGalleryItemBackground;
	        ImageView imageView;
	        private final Context mContext;

	        public ImageAdapter(Context c) {
	            mContext = c;
	            TypedArray typedArray = obtainStyledAttributes(R.styleable.HelloGallery);
	            mGalleryItemBackground = typedArray.getResourceId(R.styleable.HelloGallery_android_galleryItemBackground, 0);
	            typedArray.recycle();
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
	         * A new square ImageView for each call, 100/480 of the screen width per side: 150
	         * pixels on a 720-wide screen. If the loader throws, the entry is decoded as a file at
	         * a quarter of its size.
	         */
	        public View getView(int position, View convertView, ViewGroup parent) {
	            imageView = new ImageView(mContext);
	            imageView.setLayoutParams(new Gallery.LayoutParams(MyConstant.SCREEN_WIDTH*100/480, MyConstant.SCREEN_WIDTH*100/480));
	            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    try {
                        if(drawablsArrayList.get(position) != null)
                        {
                        	try {
                        		imageLoaderGal.displayImage(drawablsArrayList.get(position), imageView, options);
                			} catch(Exception ex) {
                				ex.printStackTrace();
                				BitmapFactory.Options opts = new BitmapFactory.Options();
                				opts.inSampleSize = 4;
                				Bitmap thumb = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(drawablsArrayList.get(position),opts), MyConstant.SCREEN_WIDTH*100/480, MyConstant.SCREEN_WIDTH*100/480, false);
                				imageView.setImageBitmap(thumb);	
                			}
                        	
                        }else{
                            imageView.setImageResource(R.drawable.spinner_48_inner_holo);
                        }

                    }catch (Exception e) {
						e.printStackTrace();
					}	

	            // An empty list puts the placeholder back in the preview.
	            if (drawablsArrayList.isEmpty()) {
	                img.setBackgroundDrawable(getResources().getDrawable(R.drawable.noimageadd));
	              
	            }

	            return imageView;
	        }


	    }
	    
	    private boolean isLocal(String mPath)
		{
			return !(mPath.startsWith("http"));
		}
	    
	    public static class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

			  // the handler in place when this class is first used (the platform's, which ends the process) still gets every exception, after the heap dump
			  private static final Thread.UncaughtExceptionHandler PREVIOUS=Thread.getDefaultUncaughtExceptionHandler();

			  @Override
			  public void uncaughtException(Thread thread, Throwable ex) {
				  
				  // Only an exact OutOfMemoryError triggers the heap dump to a fixed path on
				  // external storage; subclasses do not.
				  if (ex.getClass().equals(OutOfMemoryError.class)) {

			         try {
			              Debug.dumpHprofData("/sdcard/dump.hprof");
			          } catch (IOException e) {
			              e.printStackTrace();
			          }

			      }

				  ex.printStackTrace();
				  if(PREVIOUS!=null){
					  PREVIOUS.uncaughtException(thread, ex);
				  }
				
			  }
			}
		
		/**
		 * Loads the item's server photo names behind a blocking dialog. onPostExecute, on the UI
		 * thread, rebuilds all three lists from scratch, with each URL in both the display and the
		 * upload list, then redraws the gallery.
		 */
		public class imgAsyncTask extends AsyncTask<Void, Void, String>{
			 		
			ProgressDialog dialogImg;
			
			@Override
			protected String doInBackground(Void... arg0) {
				
				imgRes=Connection.ConnectionResponse(getString(R.string.server_url)+"action=itemimage&itemId="+model.getItemid());
				   
				return null;
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				dialogImg=ProgressDialog.show(EditItemActivity.this, null, getString(R.string.loading), true);
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				drawablsArrayList.clear();
				   drawablsArrayList_upload.clear();
				   orientArrayList.clear();
		           
				try {

					   // If imgRes is not a JSON array, the lists stay empty and the gallery shows
					   // nothing.
					   JSONArray jsonArray=new JSONArray(imgRes);
					 	
					 	for(int i=0;i<jsonArray.length();i++){
					 
					 	drawablsArrayList.add(getString(R.string.server_url_itemimg)+jsonArray.getString(i));
					 	drawablsArrayList_upload.add(getString(R.string.server_url_itemimg)+jsonArray.getString(i));
					 	orientArrayList.add(ExifInterface.ORIENTATION_UNDEFINED);
					 	}
					 
				} catch (Exception e) {
						
						e.printStackTrace();
				}
				
				g.setAdapter(new ImageAdapter(EditItemActivity.this));
				
				dialogImg.cancel();
				
			}
		 }

}
