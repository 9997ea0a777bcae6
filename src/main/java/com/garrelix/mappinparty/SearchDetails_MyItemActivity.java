/*
 * Shows an item's details and its owner's profile fetched from a server, and lets the viewer
 * contact the owner, add the item to a favourites list, or open map and owner-list screens.
 * onCreate reads the Model passed as "data", then callDialog shows a progress dialog and runs
 * getData on a worker thread. getData picks one of three server requests from flag_addTOCont and
 * flag_addtoList and posts message 1 to handler. On the main thread the handler reports the
 * contact or list result, or on the first load calls middleLAyout to parse the owner JSON into
 * itemArrayList and fill the views. Because response, flag_response and the two mode flags are
 * shared across threads, each request sets its flag before callDialog and the handler clears it.
 */
package com.garrelix.mappinparty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelix.mappinparty.parser.DataParserNew;
import com.garrelix.mappinparty.parser.JSONHandler;
import com.garrelix.util.Model;
import com.garrelix.util.MyConstant;
import com.garrelix.util.ToolBarView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchDetails_MyItemActivity extends Activity implements OnClickListener {
	
	private TextView back_tv;
	private ImageView userImageView, detailImageView;
	private TextView heatTitleTextView,titleTextView, descTextView, countryTextView, addressTextView, originTextView, catTextView, priceTextView;
	private TextView nameTextView;
	private TextView emailTextView, contact2TextView, address2TextView, addTOContact;
	/**
	 * response holds the raw body of the latest server request; getData writes it on the worker
	 * thread, and handler and middleLAyout read it afterwards on the main thread.
	 */
	private String response,  bodyString;
	/**
	 * Outcome of the latest request as judged by getData: true for a non-empty body, or for the
	 * favourites call only a body starting with "\"true\"".
	 */
	private boolean flag_response = false;
	/**
	 * While true, getData sends the add-to-contact request; the handler resets it once the reply
	 * is shown.
	 */
	private boolean flag_addTOCont = false ;
	/**
	 * While true, getData sends the add-to-favourites request; checked only when flag_addTOCont is
	 * false.
	 */
	private boolean flag_addtoList = false;
	private Model item;
	/**
	 * Owner rows parsed by middleLAyout; click handlers and getData read element 0, so they depend
	 * on a successful parse.
	 */
	private final ArrayList<DataParserNew> itemArrayList = new ArrayList<DataParserNew>();
	/**
	 * Item id used by the favourites request; set just before that request is started.
	 */
	private String itmId;
	/**
	 * Label values for the detail text; each comes from the passed Model when set, otherwise from
	 * the owner row.
	 */
	String categoryName="" ,originName="",priceRange="",countryName="",descString="";
	private AdView adView;
	ImageView ownrIconImageView, contIconImageView, addlistIconImageView, mapIconImageView;
	/**
	 * Contact dialog built by the contact icon; the phone, SMS, email and close buttons dismiss
	 * it.
	 */
	Dialog d;
	Display display;
	SharedPreferences  preferences ;
	Button closeButton, phoneButton,smsButton, emailButton;
	protected ImageLoader imageLoaderGal = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ProgressDialog progressDialog;
	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views even though messages are sent from worker threads.
	 */
	Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {

		// Runs for every message, including what 2 from the email thread, so any spinner is closed
		// before the result is shown.
		if(progressDialog != null &&  progressDialog.isShowing()){
			progressDialog.dismiss();
		}	
	        switch (msg.what) {
	        case 1:
		    // The checks follow the same order as getData's branches, so the branch reported here
		    // is the one getData took.
		    if (flag_addTOCont) {
				flag_addTOCont = false;
			// Success is judged from response directly, not from flag_response; a null body or any
			// body not starting with "\"true\"" shows the already-exists toast.
			if (response != null && response.startsWith("\"true\"")) {
			    AlertDialog.Builder builder = new AlertDialog.Builder(SearchDetails_MyItemActivity.this);
			    builder.setTitle(R.string.app_name);
			    builder.setMessage(getString(R.string.sentsucc));
	
			    builder.setPositiveButton(getString(R.string.ok),  new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        }
			    });
			    builder.show();
			       
			} else {
				Toast.makeText(getApplicationContext(), R.string.contalrdyexst, Toast.LENGTH_SHORT).show();
			}
		}else if(flag_addtoList){
			flag_addtoList = false;
				// flag_response was set by getData from the "\"true\"" prefix of the favourites
				// reply.
				if(flag_response){
					Toast.makeText(getApplicationContext(), R.string.itemaddedlist, Toast.LENGTH_SHORT).show();				
				}else{
					Toast.makeText(getApplicationContext(), R.string.itmalrdyexst, Toast.LENGTH_SHORT).show();
				}
		}else{
			// Neither flag set means this was the owner-details load; a null or empty body shows
			// the no-data toast and leaves the detail views unfilled.
			if (flag_response) {
				
				middleLAyout();
				
			} else {
				Toast.makeText(getApplicationContext(),R.string.nodata, Toast.LENGTH_SHORT).show();
			}
		    }
			break;
	        // Message 2, sent after the email chooser opens, only needs the spinner dismissal
	        // above.
	        default:
	            break;
	        }
	
	    }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
             // The "My_Pref" store supplies userId, langId, userType, adValue, banner keys and
             // icon_ID, and receives the navigation flags written by the icon clicks.
             preferences = getSharedPreferences("My_Pref", MODE_PRIVATE);
	      
		display = getWindowManager().getDefaultDisplay();
		setContentView(R.layout.searchdetails);
		// The toolbar tab whose view id is stored under "icon_ID" is highlighted; with no stored
		// id it falls back to ToolBarView.MY_ITEMS.
		LinearLayout tab = (LinearLayout) findViewById(preferences.getInt("icon_ID", ToolBarView.MY_ITEMS));
		
		tab.setBackgroundResource(R.drawable.tab_selected_bg);
		
		// The caller must pass a Model under "data"; item is dereferenced right away and
		// throughout the later steps.
		item = (Model) getIntent().getSerializableExtra("data");
		heatTitleTextView = (TextView)findViewById(R.id.titleSearch);
		heatTitleTextView.setText(item.getItemTitle());
		// Shared image options: a spinner while loading, the noimage drawable for an empty or
		// failed URI, memory and disk caching, and RGB_565 bitmaps.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.spinner_48_inner_holo) // resource or drawable  
				.showImageForEmptyUri(R.drawable.noimage) // resource or drawable  
				.showImageOnFail(R.drawable.noimage) // resource or drawable 
				.cacheInMemory(true)  
				.cacheOnDisc(true)  
				.considerExifParams(true)  
				.bitmapConfig(Bitmap.Config.RGB_565)  
				.build();
		topLayout();
		// Both mode flags are still false here, so this first request fetches the owner details.
		callDialog();
		

}
	/**
	 * Shows a blocking spinner and runs getData off the main thread; the current flag values
	 * decide which request is made.
	 */
	public void callDialog() {

		progressDialog = ProgressDialog.show(SearchDetails_MyItemActivity.this, null, getString(R.string.loading));
		// Cancelling only hides the spinner; the thread keeps going and the handler still runs
		// when it finishes.
		progressDialog.setCancelable(true);
		
		new Thread() {
		    public void run() {
			getData();
		    }
		}.start();
	}
	/**
	 * Runs on the worker thread: performs one request chosen by the flags, stores the body in
	 * response, sets flag_response, then always posts message 1.
	 */
	public void getData() {

		if(flag_addTOCont){
			 // The contact id is the owner's userId from element 0, so this branch needs
			 // middleLAyout to have parsed at least one row.
			 response = Connection.ConnectionResponse(getString(R.string.server_url)+"action=AddToContact&userId="+preferences.getString("userId", "")+"&contactId="+itemArrayList.get(0).getUserId());
			 if(response !=null)
			 {	
				 if(response.equalsIgnoreCase(""))
					 flag_response = false;
				 else
					 flag_response = true;
			 }
			 else
			 {
				 flag_response = false;
			 }	
		}else if(flag_addtoList){
			// itmId was set by the add-list click just before callDialog.
			response = Connection.ConnectionResponse(getString(R.string.server_url)+"action=AddFavouriteItem&userId="+preferences.getString("userId", "")+"&favitemId="+itmId);
			 if(response !=null)
			 {	
				 if(response.startsWith("\"true\"")){
					 flag_response = true;
				 }else{
					 flag_response = false;
				 }				
			 }
			 else
			 {
				 flag_response = false;
			 }	
		}else{
			 // The language id defaults to "1" when none is stored.
			 response = Connection.ConnectionResponse(getString(R.string.server_url)+"action=ownerDetailOfItem"+"&itemId="+item.getItemid()+"&langId="+preferences.getString("langId","1"));
			 if(response !=null)
			 {	
				 if(response.equalsIgnoreCase(""))
					 flag_response = false;
				 else
					 flag_response = true;
			 }
			 else
			 {
				 flag_response = false;
			 }	
		}
		// Every branch posts the same message; the handler tells them apart by the flags, which is
		// why they are cleared there and not here.
		handler.sendEmptyMessage(1);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void topLayout() {
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setOnClickListener(this);

	}

	/**
	 * Parses the owner-details JSON array into itemArrayList, then fills the detail views, sets
	 * the icon actions and adds the banner for free users.
	 */
	private void middleLAyout() {
		// Cleared first so a repeated load replaces the owner rows instead of appending to them.
		itemArrayList.clear();
		try{
			 JSONArray jsonArray = new JSONArray(response);
			 // Throws on an empty array, and the array constructor throws on a body that is not an
			 // array, so the catch returns early and the code below only runs when element 0
			 // exists.
			 jsonArray.getJSONObject(0);
			 	for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
						// Each object is serialised back to text and mapped by JSONHandler onto a
						// DataParserNew, with the parser package passed alongside.
						itemArrayList.add((DataParserNew) new JSONHandler().parse(jsonObject.toString(), DataParserNew.class, "com.garrelix.mappinparty.parser"));

			 	}
			}catch (Exception e) {
			    		e.printStackTrace();
			    		Toast.makeText(getApplicationContext(), R.string.nodata, Toast.LENGTH_SHORT).show();
			    		// without the owner's details there is nothing more to show
			    		return;
			    		}

		titleTextView = (TextView) findViewById(R.id.titleView);
        	addressTextView = (TextView) findViewById(R.id.addView);
        	originTextView = (TextView) findViewById(R.id.timingView);
        	catTextView = (TextView) findViewById(R.id.contView);
        	priceTextView = (TextView) findViewById(R.id.priceView);
        	countryTextView = (TextView) findViewById(R.id.countryView);
        	nameTextView = (TextView) findViewById(R.id.nameView);
        	address2TextView = (TextView) findViewById(R.id.add2View);
        	emailTextView = (TextView) findViewById(R.id.emailView);
        	contact2TextView = (TextView) findViewById(R.id.cont2View);
        	descTextView = (TextView) findViewById(R.id.descView);
		detailImageView = (ImageView) findViewById(R.id.detailImg);
		userImageView = (ImageView) findViewById(R.id.userImg);
		addTOContact = (TextView) findViewById(R.id.addtoContView);
		
	mapIconImageView = (ImageView) findViewById(R.id.icon_map);
	addlistIconImageView = (ImageView) findViewById(R.id.icon_addlist);
		contIconImageView = (ImageView) findViewById(R.id.icon_contact);
		ownrIconImageView = (ImageView) findViewById(R.id.icon_ownr);
		
		if(!itemArrayList.isEmpty()){
			// When the owner is the signed-in user, the add-list, contact and add-to-contact
			// controls are greyed out and disabled.
			if(itemArrayList.get(0).getUserId().equalsIgnoreCase(preferences.getString("userId", ""))){
				addlistIconImageView.setBackgroundResource(R.drawable.add_to_my_list_icon1);
				contIconImageView.setBackgroundResource(R.drawable.contact_persone_icon1);
				addlistIconImageView.setEnabled(false);
				contIconImageView.setEnabled(false);
				
				addTOContact.setTextColor(Color.GRAY);
				addTOContact.setEnabled(false);
				
			}
		}
		// ////////////////Map icon///////////////////////
		
		mapIconImageView.setOnClickListener(new OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
			// Marks in preferences that the map is opened from this detail screen, then passes the
			// same Model on.
			Editor editor = preferences.edit();
			editor.putBoolean("from_myitmdetail", true);
			editor.commit();
			Intent map_Intent = new Intent(getApplicationContext(), MyMapActivity.class);
			map_Intent.putExtra("data", item);
			startActivity(map_Intent);

		    }
		});
		// ///////////////ownerList icon/////////////////////////
		
		ownrIconImageView.setOnClickListener(new OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
				Editor editor = preferences.edit();
				// The owner list screen gets the owner's name and id from element 0 plus the
				// current item.
				editor.putBoolean("from_myitem", true);
				editor.commit();
				    	Intent myListIntent = new Intent(getApplicationContext(), MyListActivity.class);
				    	myListIntent.putExtra("ownerName", itemArrayList.get(0).getUname());
				    	myListIntent.putExtra("ownerID", itemArrayList.get(0).getUserId());
				    	myListIntent.putExtra("data", item);
				    	startActivity(myListIntent);
				    	
		    }
		});
		// ///////////////addList icon/////////////////////////
		
		addlistIconImageView.setOnClickListener(new OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		    	
		    	// Repeats the ownership check; otherwise sets itmId and flag_addtoList before
		    	// callDialog so getData takes the favourites branch.
		    	if(itemArrayList.get(0).getUserId().equalsIgnoreCase(preferences.getString("userId", ""))){
		    		Toast.makeText(getApplicationContext(), "You can not add your own item.", Toast.LENGTH_SHORT).show();
		    	}else{
			    	itmId = item.getItemid();
			    	flag_addtoList=true;
			    	callDialog();
		    	}
		    }
		});		
		// ///////////////contact icon/////////////////////////
		
		contIconImageView.setOnClickListener(new OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
			
			d = new Dialog(SearchDetails_MyItemActivity.this, R.style.Theme_Transparent);

			// Sizes are scaled from a 480x800 reference with the multiply done first to keep
			// integer precision: a 720-pixel-wide screen gives 720*400/480 = 600, a
			// 1280-pixel-tall one gives 1280*300/800 = 480.
			d.addContentView(shareDialog(MyConstant.SCREEN_WIDTH * 400 / 480, MyConstant.SCREEN_HEIGHT * 300/ 800), new ViewGroup.LayoutParams(
				MyConstant.SCREEN_WIDTH * 400 / 480, ViewGroup.LayoutParams.WRAP_CONTENT));

			d.show();
			

		    }
		});
		// Add-to-contact is routed through the activity's onClick, which sets flag_addTOCont and
		// starts a request.
		addTOContact.setOnClickListener(this);
		
			
		try {
			// Spaces in photo names are encoded as %20; any exception, such as a null photo, is
			// caught so the text fields are still filled.
			imageLoaderGal.displayImage(getString(R.string.server_url_itemimg)+item.getPhoto().replace(" ","%20"), detailImageView , options);
			} catch (Exception e1) {
				e1.printStackTrace();
			}		
		try {
			imageLoaderGal.displayImage(getString(R.string.server_url_userimg)+itemArrayList.get(0).getPhoto().replace(" ","%20"), userImageView , options);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		
	if (item.getItemTitle() != null) {
			titleTextView.setText(item.getItemTitle());
		}

		
		// Values carried in the passed Model win; the owner row is used only when the Model field
		// is null.
		if(item.getCategoryName() != null){
			categoryName = item.getCategoryName();
		}else{
			categoryName = itemArrayList.get(0).getItemcategoryName();
		}
		if(item.getOriginName() != null){
			originName = item.getOriginName();
		}else{
			originName = itemArrayList.get(0).getItemoriginName();
		}
		if(item.getPriceRange() != null){
			priceRange = item.getPriceRange();
		}else{
			priceRange = itemArrayList.get(0).getItempriceRange();
		}
		// The country line is hidden when the Model holds the literal text "null", or when neither
		// source has a value.
		if(item.getCountryName() != null){
			if(!item.getCountryName().equalsIgnoreCase("null")){
				countryName = item.getCountryName();
			}else{
				countryTextView.setVisibility(View.GONE);
			}
		}else{
			if(itemArrayList.get(0).getItemcountryName() != null){
				countryName = itemArrayList.get(0).getItemcountryName();
			}else{
				countryTextView.setVisibility(View.GONE);
			}
		}

		// The address line is always hidden; the owner's address goes to address2TextView below.
		addressTextView.setVisibility(View.GONE);
		
		// Each label and value are joined as HTML and rendered through Html.fromHtml.
		originTextView.setText(Html.fromHtml("<font color = 'black'>"+getString(R.string.origin_search)+" :</font><font color = 'black'> &nbsp; "+originName+"</font>"));			
		catTextView.setText(Html.fromHtml("<font color = 'black'>"+getString(R.string.category_search)+" :</font><font color = 'black'> &nbsp; "+categoryName+" </font>"));
		priceTextView.setText(Html.fromHtml("<font color = 'black'>"+getString(R.string.pricerange_list)+" :</font><font color = 'black'> &nbsp; "+priceRange+" </font>"));
		countryTextView.setText(Html.fromHtml("<font color = 'black'>"+getString(R.string.country_search)+" :</font><font color = 'black'> &nbsp; "+countryName+" </font>"));
		
		// The server may send the text "null", which is treated the same as a missing name.
		if(itemArrayList.get(0).getUname() !=null) {
			if(!itemArrayList.get(0).getUname().equalsIgnoreCase("null")){
				nameTextView.setText(itemArrayList.get(0).getUname());
			}else{
				nameTextView.setText("");
			}
		}else{
			nameTextView.setText("");
		}
		
		if (itemArrayList.get(0).getItemMemo() != null) {
			// A memo with "{" is cut before it: "Nice chair{x:1}" becomes "Nice chair  x:1}", and
			// split on double spaces keeps "Nice chair"; a double space earlier in the text cuts
			// there instead.
			if(itemArrayList.get(0).getItemMemo().contains("{")){
				descString = itemArrayList.get(0).getItemMemo().replace("{", "  ");
			    descString=descString.split("  ")[0];
			}else{
				descString = itemArrayList.get(0).getItemMemo();
			}
	
			descTextView.setText(Html.fromHtml(descString));	
			
		}		
		// A visibility flag of "1" hides the phone line; otherwise the phone shows only when it is
		// neither empty nor the text "null".
		if (itemArrayList.get(0).getPhoneVisible().equalsIgnoreCase("1")){
			contact2TextView.setVisibility(View.GONE);
		
		}else{
			if (itemArrayList.get(0).getPhone() != null) {
				if(!itemArrayList.get(0).getPhone().equalsIgnoreCase("null") && !itemArrayList.get(0).getPhone().equalsIgnoreCase("")){
					contact2TextView.setText(Html.fromHtml("<font color = '#D2691E'>"+getString(R.string.contactsearch)+" :</font><font color = 'black'> &nbsp; "+itemArrayList.get(0).getPhone()+" </font>"));
				}else{
					contact2TextView.setVisibility(View.GONE);
				}
			}else{
				contact2TextView.setVisibility(View.GONE);
			}
		}
		
		if(itemArrayList.get(0).getAddress() != null) {
			if(!itemArrayList.get(0).getAddress().equalsIgnoreCase("null")){
				// An address visibility of "1" blanks the text instead of hiding the view.
				if(itemArrayList.get(0).getAddressVisible().equalsIgnoreCase("1"))
				{
					address2TextView.setText("");
				}else{
					address2TextView.setText(itemArrayList.get(0).getAddress());
				}
			}else{
				address2TextView.setText("");
			}
		}else{
			address2TextView.setText("");
		}	
		
		// Same visibility rule as the phone: "1" hides the email line, and empty or "null" values
		// hide it too.
		if (itemArrayList.get(0).getEmailVisible().equalsIgnoreCase("1")) {
			emailTextView.setVisibility(View.GONE);
		}else{
			if (itemArrayList.get(0).getEmail() != null) {
				if(!itemArrayList.get(0).getEmail().equalsIgnoreCase("null") && !itemArrayList.get(0).getEmail().equalsIgnoreCase("")){
					emailTextView.setText(Html.fromHtml("<font color = '#D2691E'>"+getString(R.string.email)+" :</font><font color = 'black'> &nbsp; "+itemArrayList.get(0).getEmail()+" </font>"));		
				}else{
					emailTextView.setVisibility(View.GONE);
				}
			}else{
				emailTextView.setVisibility(View.GONE);
			}
		}		 
		
    	// Banners show only for users whose stored userType is "Free", which is also the default;
    	// adValue "No" picks AdMob, anything else the server-hosted banner.
    	if(preferences.getString("userType", "Free").equalsIgnoreCase("Free")){
		if(preferences.getString("adValue", "").equalsIgnoreCase("No")){// AdMob
			// Displays wider than 600 pixels count as tablets, though both branches set the same
			// unit and BANNER size.
			if (display.getWidth()>600) {//Tab
				adView = new AdView(this);
				adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				adView.setAdSize(AdSize.BANNER);
			} else {//Handset
				adView = new AdView(this);
				adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				adView.setAdSize(AdSize.BANNER);
			}
			adView.setAdListener(new AdListener() {
				
				@Override
				public void onAdLoaded() {
					
				}
				@Override
				public void onAdFailedToLoad(int errorCode) {
				
				}
			});
				LinearLayout layout = new LinearLayout(SearchDetails_MyItemActivity.this);
				LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				params.weight = 1.0f;
				params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				
				layout.setBackgroundColor(Color.GRAY);
				layout.addView(adView, 0, params);	
				 	AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		}else{
			//My Banner
			
			final ImageView addImg = new ImageView(this);
			// Banner height is 90/800 of the display height, e.g. 1280*90/800 = 144 pixels.
			LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, display.getHeight()*90 / 800);
			
			paramsImage.weight = 1.0f;
			paramsImage.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			
			addImg.setLayoutParams(paramsImage);

			// fetched on a worker thread, set on the main thread
			new Thread(new Runnable() {
				public void run() {
					// The download runs on this thread because LoadImageFromWebOperations blocks;
					// post applies the result on the main thread, and a failed download sets a
					// null background.
					final Drawable banner = LoadImageFromWebOperations(getString(R.string.server_urlbanner)+preferences.getString("imageString", ""));
					addImg.post(new Runnable() {
						public void run() {
							addImg.setBackgroundDrawable(banner);
						}
					});
				}
			}).start();
			addImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					 // Opens the stored "bannerURL" in whatever app handles ACTION_VIEW for it.
					 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(preferences.getString("bannerURL", "")));
					 startActivity(browserIntent);
	
				}
			});
		}
    	}
	}
	
	/**
	 * Blocking fetch, so it must be called off the main thread; spaces become %20, the connect
	 * timeout is 5 seconds, and a malformed URL or I/O error returns null.
	 */
	public Drawable LoadImageFromWebOperations(String url) {
		   try {
		    URL url1 = new URL(url.replaceAll(" ", "%20"));
		    HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
		    connection.setConnectTimeout(5000);
		    InputStream is = connection.getInputStream();
		    // createFromStream can return null for data it cannot decode, and that null is
		    // returned as is.
		    Drawable d = Drawable.createFromStream(is, "src name");
		    is.close();
		    connection.disconnect();
		    return d;
		   } catch (MalformedURLException e) {
		    e.printStackTrace();
		    
		    return null;
		   } catch (IOException e) {
		    e.printStackTrace();
		   
		    return null;
		   }
		  }
	/**
	 * Inflates the contact dialog and returns only its contactLayout; the buttons are kept in
	 * fields because onClick identifies them by reference.
	 */
	public LinearLayout shareDialog(int dialogWidth, int dialogHeight) {

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View innerView = inflater.inflate(R.layout.contactdialog, null, true);
        
        LinearLayout contactLayout = (LinearLayout) innerView.findViewById(R.id.contactLayout);
        closeButton = (Button) innerView.findViewById(R.id.closeBtn);
		phoneButton = (Button) innerView.findViewById(R.id.phoneBtn);
		smsButton = (Button) innerView.findViewById(R.id.smsBtn);
		emailButton = (Button) innerView.findViewById(R.id.emailBtn);
		
		// Visibility "1" hides the email button, and for the phone it hides both the call and SMS
		// buttons, matching the detail lines.
		if(itemArrayList.get(0).getEmailVisible().equalsIgnoreCase("1")){
			emailButton.setVisibility(View.GONE);
		}else{
			emailButton.setVisibility(View.VISIBLE);
		}
		
		if(itemArrayList.get(0).getPhoneVisible().equalsIgnoreCase("1")){
			phoneButton.setVisibility(View.GONE);
			smsButton.setVisibility(View.GONE);
		}else{
			phoneButton.setVisibility(View.VISIBLE);
			smsButton.setVisibility(View.VISIBLE);
		}
		
		closeButton.setOnClickListener(this);
		phoneButton.setOnClickListener(this);
		smsButton.setOnClickListener(this);
		emailButton.setOnClickListener(this);
	       
		return contactLayout;
	}
	
	@Override
	public void onClick(View v) {
		// Each check compares the view by identity, so the fields must point at the views
		// currently shown; separate ifs let any one match.
		if (v == back_tv) {
			finish();
		}
		if (v == addTOContact) {
			flag_addTOCont = true;
			callDialog();
		}
		if (v == closeButton) {
			d.dismiss();
		}
		if (v == phoneButton) {
			if (itemArrayList.get(0).getPhone() != null) {
				// A phone counts only when non-null, non-empty and not the text "null"; then it
				// dials and closes the contact dialog.
				if(!itemArrayList.get(0).getPhone().equalsIgnoreCase("") && !itemArrayList.get(0).getPhone().equalsIgnoreCase("null"))
				{
					call(itemArrayList.get(0).getPhone());
					d.dismiss();
				}
			}
		}
		if (v == emailButton) {
			if (itemArrayList.get(0).getEmail() != null) {
				if(!itemArrayList.get(0).getEmail().equalsIgnoreCase("") && !itemArrayList.get(0).getEmail().equalsIgnoreCase("null"))
				{
					bodyString = "Item request";
					
				progressDialog = ProgressDialog.show(SearchDetails_MyItemActivity.this, null,
							getString(R.string.loading));
					progressDialog.setCancelable(true);
					// The share intent is built on a worker thread under a spinner, and message 2
					// dismisses the spinner once the chooser is started.
					new Thread() {
					    public void run() {
					
					Intent i = new Intent(Intent.ACTION_SEND);
					i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msgformapin));
					i.putExtra(Intent.EXTRA_TEXT, bodyString);
					i.putExtra(Intent.EXTRA_EMAIL,new String[] { itemArrayList.get(0).getEmail() });
					if(itemArrayList.get(0).getPhoto() !=null){
						if(!itemArrayList.get(0).getPhoto().equalsIgnoreCase("") || !itemArrayList.get(0).getPhoto().equalsIgnoreCase("null"))
						{
							// Attaches the file MyConstant.getImage returns for the item's photo
							// URL, with spaces encoded.
							i.putExtra(Intent.EXTRA_STREAM,(Uri.fromFile(MyConstant.getImage(getString(R.string.server_url_itemimg)+item.getPhoto().replace(" ", "%20")))));
						}
					}
					// The message/rfc822 type narrows the chooser to apps that send email.
					i.setType("message/rfc822");
					startActivity(Intent.createChooser(i, "Send mail"));
					d.dismiss();
					handler.sendEmptyMessage(2);
					
					}
					}.start();
				}
			}
		}
		if (v == smsButton) {
			if (itemArrayList.get(0).getPhone() != null) {
				if(!itemArrayList.get(0).getPhone().equalsIgnoreCase("") && !itemArrayList.get(0).getPhone().equalsIgnoreCase("null"))
				{
					// The SMS text carries the owner row's title and address, e.g. "Title:
					// Lamp\nAddress: Main St".
					bodyString = "Title: "+itemArrayList.get(0).getItemTitle()+"\nAddress: "+itemArrayList.get(0).getAddress();
					sendSMS(itemArrayList.get(0).getPhone(), bodyString);
					
					d.dismiss();
				}
			}
		}
	}
	
	/**
	 * Sends through the default SmsManager; any exception, such as a missing SMS permission, is
	 * caught and shown as a "Message not sent!" toast.
	 */
	private void sendSMS(String phoneNumber, String message 	) {
		   try {
		    Intent sentIntent = new Intent();
		    PendingIntent.getActivity(this, 0, sentIntent, 0);

		    SmsManager sms = SmsManager.getDefault();

		    // divideMessage splits text too long for one SMS into parts, and
		    // sendMultipartTextMessage sends them without sent or delivery callbacks.
		    ArrayList<String> smsString = sms.divideMessage(message);

		    sms.sendMultipartTextMessage(phoneNumber, null, smsString, null, null);

		   } catch (Exception ex) {
		    ex.printStackTrace();
		    Toast.makeText(getApplicationContext(), "Message not sent!",
		      Toast.LENGTH_SHORT).show();
		   }
		  }
    
	/**
	 * ACTION_CALL dials right away instead of opening the dialer; when no activity can handle it
	 * the exception text is shown in a toast.
	 */
	private void call(String no) {
		try {
		 Intent callIntent = new Intent(Intent.ACTION_CALL);
		 callIntent.setData(Uri.parse("tel:"+ no));
		 startActivity(callIntent);
		} catch (ActivityNotFoundException activityException) {
		activityException.printStackTrace();
		Toast.makeText(getApplicationContext(), activityException.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		
	}
}
