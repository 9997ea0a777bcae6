/*
 * Shows one item, passed in the launching intent, together with its owner's details loaded from
 * the server, and lets the user act on that owner. callDialog shows a progress dialog and runs
 * getData on a worker thread. getData picks one of three requests from flag_addTOCont and
 * flag_addtoList, stores the reply in response and flag_response, then posts message 1. The
 * handler handles that message on the main thread: it reports an add-to-contact or add-to-list
 * result, or it calls middleLAyout to parse the owner record and fill the screen. Every click
 * handler reads that record at itemArrayList index 0, so those actions need a successful load
 * first.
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
import android.widget.TextView;
import android.widget.Toast;

import com.garrelix.mappinparty.parser.DataParserNew;
import com.garrelix.mappinparty.parser.JSONHandler;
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

/**
 * The worker thread in getData writes response and flag_response, and the handler reads them only
 * after message 1 arrives. That ordering is what hands the reply from one thread to the other.
 */
public class SearchDetailsActivity extends Activity implements OnClickListener {

	private TextView addressTextView, address2TextView, originTextView, nameTextView, catTextView, countryTextView, emailTextView, priceTextView;
	private DataParserNew dataParserNew;
	private ImageView userImageView, detailImageView;
	private TextView titleTextView, descTextView, back_tv, heatTitleTextView, contact2TextView, addTOContact;
	/**
	 * Raw text of the last server reply. It is null when no reply came back.
	 */
	private String response;	
	/**
	 * The two add flags choose which request getData sends, and the handler clears whichever one
	 * was set. With both false, the next callDialog reloads the owner details. What flag_response
	 * means depends on the request that set it.
	 */
	private boolean flag_response = false, flag_addTOCont = false, flag_addtoList = false;
	/**
	 * Owner records parsed from the details reply. The list is cleared at the start of each
	 * middleLAyout, and only index 0 is ever read.
	 */
	private ArrayList<DataParserNew> itemArrayList = new ArrayList<DataParserNew>();
	/**
	 * Text for the labelled detail rows. Each value comes from the intent item and falls back to
	 * the server record.
	 */
	String categoryName = "",originName = "", priceRange = "", countryName = "";
	ImageView addlistIconImageView,contIconImageView, mapIconImageView, ownrIconImageView;
	/**
	 * Item id for the add-to-list request. It is set just before callDialog.
	 */
	private String itmId;
	SharedPreferences preferences;
	Display display;

	DisplayImageOptions options;
	protected ImageLoader imageLoaderGal = ImageLoader.getInstance();

	private ProgressDialog progressDialog;
	Dialog d;
	Button closeButton, phoneButton, smsButton, emailButton;
	/**
	 * Body of the outgoing email or SMS. It is assigned right before each send.
	 */
	private String bodyString;
	private AdView adView;
	String descString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These preferences supply userId, langId, userType, adValue, imageString and bannerURL.
		preferences = getSharedPreferences("My_Pref", MODE_PRIVATE);
		display = getWindowManager().getDefaultDisplay();  
		setContentView(R.layout.searchdetails);

		// The selected tab's view id is kept in preferences, with ToolBarView.SEARCH as the default.
		LinearLayout tab = (LinearLayout)findViewById(preferences.getInt("icon_ID", ToolBarView.SEARCH));
		tab.setBackgroundResource(R.drawable.tab_selected_bg);
		
		// The launching intent must carry a "data" extra, because its title is read on the next
		// lines.
		dataParserNew = (DataParserNew) getIntent().getSerializableExtra("data");

		heatTitleTextView = (TextView) findViewById(R.id.titleSearch);
		heatTitleTextView.setText(dataParserNew.getItemTitle());

		// Shows a spinner while loading and the noimage drawable for an empty or failed URI.
		// Images are cached in memory and on disc. RGB_565 uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.spinner_48_inner_holo).showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		topLayout();
		// First load: both add flags are still false, so getData fetches the owner details.
		callDialog();
	}

	/**
	 * Cancelling the dialog does not stop the request thread. The handler still processes its
	 * reply when it arrives.
	 */
	public void callDialog(){

		progressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
		progressDialog.setCancelable(true);

		new Thread(new Runnable() {

			public void run() {
				getData();
			}
		}).start();
	}

	/**
	 * Runs off the main thread, so it only builds and sends the request URL and then signals the
	 * handler. It does not touch views. A null reply always counts as failure.
	 */
	public void getData() {
		if (flag_addTOCont) {
			// Uses the owner's userId from itemArrayList index 0, so this needs a prior successful
			// details load.
			response = Connection.ConnectionResponse(getString(R.string.server_url) + "action=AddToContact&userId="+preferences.getString("userId", "")+"&contactId="+itemArrayList.get(0).getUserId());
			if(response != null)
				flag_response = true;
			else 
				flag_response = false;
		}

		else if (flag_addtoList) {
			// For this request flag_response is true only when the reply starts with the quoted
			// word "true". Any other reply is reported as the item already being in the list.
			response = Connection.ConnectionResponse(getString(R.string.server_url) + "action=AddFavouriteItem&userId="+preferences.getString("userId", "")+"&favitemId=" + itmId);
			if(response != null) {
				if(response.startsWith("\"true\"")) 
					flag_response = true;
				else 
					flag_response = false;  
			}
			else 
				flag_response = false;  
		}

		else {
			// langId falls back to "1" when none is stored.
			response = Connection.ConnectionResponse(getString(R.string.server_url) + "action=ownerDetailOfItem&itemId=" + dataParserNew.getItemId()+"&langId="+preferences.getString("langId", "1"));
			if(response != null) 
				flag_response = true;
			else 
				flag_response = false;
		}

		// Message 1 is posted whether the request succeeded or not, so the progress dialog is
		// always dismissed.
		handler.sendEmptyMessage(1);
	}	

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread. Message 2, sent by the email thread, falls through the switch and only
	 * dismisses the progress dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			switch (msg.what) {
			case 1:
				if(flag_addTOCont){
					flag_addTOCont = false;

					// Here flag_response only records that a reply arrived. Success is decided
					// from the reply text, and anything other than the quoted "true", no reply
					// included, is shown as the contact already existing.
					if(flag_response && response.startsWith("\"true\"")){
						AlertDialog.Builder builder = new AlertDialog.Builder(SearchDetailsActivity.this);
						builder.setTitle(R.string.app_name);
						builder.setMessage(getString(R.string.sentsucc));
						builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.show();	
					}
					else 
						Toast.makeText(getApplicationContext(), R.string.contalrdyexst, Toast.LENGTH_SHORT).show();
				}

				else if(flag_addtoList){
					flag_addtoList = false;
					
					if(flag_response)
						Toast.makeText(getApplicationContext(), R.string.itemaddedlist, Toast.LENGTH_SHORT).show();
					else 
						Toast.makeText(getApplicationContext(), R.string.itmalrdyexst, Toast.LENGTH_SHORT).show();
							
				}

				else{
					// For a details reply, an empty string closes the screen. A null reply only
					// shows the toast, leaving just the header title filled in.
					if (flag_response) {
						if(!response.equalsIgnoreCase("")){
							middleLAyout();
						}
						else{
							Toast.makeText(getApplicationContext(), R.string.nodata, Toast.LENGTH_SHORT).show();
							finish();
						}
					}
					else
						Toast.makeText(getApplicationContext(), R.string.nodata, Toast.LENGTH_SHORT).show();
				}

				break;
			}
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void topLayout() {
		back_tv = (TextView) findViewById(R.id.back_tv); back_tv.setOnClickListener(this);
	}

	/**
	 * Parses response as a JSON array and converts each element into a DataParserNew through
	 * JSONHandler. Then it binds the views, listeners, images and ad area, all from the first
	 * record.
	 */
	private void middleLAyout() {

		itemArrayList.clear();
		try {
			JSONArray jsonArray = new JSONArray(response);
			// On an empty array this throws, so control goes to the catch, the "no data" toast is
			// shown and the screen is left unfilled.
			jsonArray.getJSONObject(0);

			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject jsonObject = jsonArray.getJSONObject(i);
				itemArrayList.add((DataParserNew) new JSONHandler().parse(jsonObject.toString(), DataParserNew.class, "com.garrelix.mappinparty.parser"));
			}
		} catch (Exception e) { 
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.nodata, Toast.LENGTH_SHORT).show();
			return;
		}

		// Views are looked up only after parsing succeeds, so a parse failure leaves them unbound.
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

		mapIconImageView = (ImageView)findViewById(R.id.icon_map);
		addlistIconImageView = (ImageView)findViewById(R.id.icon_addlist);
		contIconImageView = (ImageView)findViewById(R.id.icon_contact);
		ownrIconImageView = (ImageView)findViewById(R.id.icon_ownr);

		// When the owner is the signed-in user, the add-to-list icon, the contact icon and the
		// add-to-contact text are greyed out and disabled.
		if(!itemArrayList.isEmpty() && itemArrayList.get(0).getUserId().equalsIgnoreCase(preferences.getString("userId", ""))){

			addlistIconImageView.setBackgroundResource(R.drawable.add_to_my_list_icon1);
			contIconImageView.setBackgroundResource(R.drawable.contact_persone_icon1);

			addlistIconImageView.setEnabled(false);
			contIconImageView.setEnabled(false);

			addTOContact.setTextColor(Color.GRAY);
			addTOContact.setEnabled(false);
		}

		// The map screen gets the intent item, not the server record.
		mapIconImageView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent_mymap = new Intent(getApplicationContext(), MyMapActivity.class);
				intent_mymap.putExtra("data", dataParserNew);
				startActivity(intent_mymap);
			}
		});

		// Opens the owner's item list, keyed by the owner's name and id.
		ownrIconImageView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent_myList = new Intent(getApplicationContext(), MyListActivity.class);
				intent_myList.putExtra("ownerName", itemArrayList.get(0).getUname());
				intent_myList.putExtra("ownerID", itemArrayList.get(0).getUserId());
				intent_myList.putExtra("data", dataParserNew);
				startActivity(intent_myList);
			}
		});

		addlistIconImageView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Repeats the own-item check, in case the icon was not disabled above.
				if(itemArrayList.get(0).getUserId().equalsIgnoreCase(preferences.getString("userId", "")))
					Toast.makeText(getApplicationContext(), "You can not add your own item.", Toast.LENGTH_SHORT).show();
				else{
					// The id and flag must be set before callDialog, because getData reads them on
					// the worker thread.
					itmId  = dataParserNew.getItemId();
					flag_addtoList = true;
					callDialog();
				}
			}
		});

		contIconImageView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The dialog opens only if the email or phone row has text. Both rows are empty
				// when their visibility flag is "1" or the value is missing.
				if (!(emailTextView.getText().length() == 0 && contact2TextView.getText().length() == 0)) {

					d = new Dialog(SearchDetailsActivity.this, R.style.Theme_Transparent);
					// Sizes are scaled from a 480x800 layout. For example, on a 720 px wide screen
					// the width is 720*400/480 = 600 px.
					d.addContentView(shareDialog(MyConstant.SCREEN_WIDTH*400/480, MyConstant.SCREEN_HEIGHT*300/800), new ViewGroup.LayoutParams(
							MyConstant.SCREEN_WIDTH*400/480, ViewGroup.LayoutParams.WRAP_CONTENT));
					d.show();
				}
			}
		});

		addTOContact.setOnClickListener(this);

		try {
			// Spaces in the file name are encoded as %20. Any exception here, such as a null
			// photo, is caught so the remaining fields still load.
			imageLoaderGal.displayImage(getString(R.string.server_url_itemimg)+dataParserNew.getPhoto().replace(" ", "%20"), detailImageView, options);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		try {
			// The owner's photo comes from the server record and uses the user-image base URL.
			imageLoaderGal.displayImage(getString(R.string.server_url_userimg)+itemArrayList.get(0).getPhoto().replace(" ", "%20"), userImageView, options);
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		if (dataParserNew.getItemTitle() != null)
			titleTextView.setText(dataParserNew.getItemTitle());

		// Category, origin and price prefer the intent item's value and fall back to the server
		// record when it is null.
		if (dataParserNew.getCategoryName() != null)
			categoryName = dataParserNew.getCategoryName();
		else 
			categoryName = itemArrayList.get(0).getItemcategoryName();

		if (dataParserNew.getOrigin() != null)
			originName = dataParserNew.getOrigin();
		else
			originName = itemArrayList.get(0).getItemoriginName();

		if (dataParserNew.getPriceRange() != null)
			priceRange = dataParserNew.getPriceRange();
		else 
			priceRange = itemArrayList.get(0).getItempriceRange();

		// A literal "null" country on the intent item hides the row. The server fallback is
		// checked only against Java null.
		if (dataParserNew.getCountryName() != null) {
			if(!dataParserNew.getCountryName().equalsIgnoreCase("null"))
				countryName = dataParserNew.getCountryName();
			else
				countryTextView.setVisibility(View.GONE);
		} else{
			if(itemArrayList.get(0).getItemcountryName() != null)
				countryName = itemArrayList.get(0).getItemcountryName();
			else
				countryTextView.setVisibility(View.GONE);
		}	

		// The first address row is always hidden; the owner's address goes in address2TextView.
		addressTextView.setVisibility(View.GONE);
		// Each row is a label, a colon, a non-breaking space and the value, rendered through
		// Html.fromHtml.
		originTextView.setText(Html.fromHtml(	"<font color = 'black'>" + getString(R.string.origin_search) + " :</font>"	
				+ "<font color = 'black'>" + " &nbsp; " + originName + "</font>"));

		catTextView.setText(Html.fromHtml(	"<font color = 'black'>" +getString(R.string.category_search) + " :</font>"	
				+ "<font color = 'black'>" + " &nbsp; " + categoryName + " " + "</font>"));

		priceTextView.setText(Html.fromHtml(	"<font color = 'black'>" + getString(R.string.pricerange_list)+ " :</font>"	
				+ "<font color = 'black'>" + " &nbsp; " + priceRange + " " + "</font>"));

		countryTextView.setText(Html.fromHtml(	"<font color = 'black'>" + getString(R.string.country_search)+ " :</font>"	
				+ "<font color = 'black'>" + " &nbsp; " + countryName + " " + "</font>"));	

		// A missing name, or the literal text "null", shows as an empty name.
		if (itemArrayList.get(0).getUname() != null){
			if(!itemArrayList.get(0).getUname().equalsIgnoreCase("null"))
				nameTextView.setText(itemArrayList.get(0).getUname());
			else
				nameTextView.setText("");
		}
		else{
			nameTextView.setText("");
		}

		// For example, "Red lamp{x}" becomes "Red lamp  x}" and splits on the two spaces to "Red
		// lamp". A double space earlier in the memo ends the text there too.
		if (itemArrayList.get(0).getItemMemo() != null){
			// Only the text before the first '{' is shown
			if(itemArrayList.get(0).getItemMemo().contains("{"))
				descString = itemArrayList.get(0).getItemMemo().replace("{", "  ").split("  ")[0];
			else
				descString = itemArrayList.get(0).getItemMemo();
			descTextView.setText(Html.fromHtml(descString));
		}

		// A visibility value of "1" hides the phone row. Any other value shows it when a real
		// number is present.
		if (itemArrayList.get(0).getPhoneVisible().equalsIgnoreCase("1")) {
			contact2TextView.setVisibility(View.GONE);
			contact2TextView.setText("");
		}
		else{
			if (itemArrayList.get(0).getPhone() != null) {
				if(!itemArrayList.get(0).getPhone().equalsIgnoreCase("null") && !itemArrayList.get(0).getPhone().equalsIgnoreCase("")) {
					contact2TextView.setText(Html.fromHtml(	"<font color = '#D2691E'>" + getString(R.string.contactsearch) +" :</font>"	
							+ "<font color = 'black'>" + " &nbsp; " + itemArrayList.get(0).getPhone() + " " + "</font>"));
				}
				else{
					contact2TextView.setVisibility(View.GONE);
					contact2TextView.setText("");
				}
			}
			else{
				contact2TextView.setText("");
				contact2TextView.setVisibility(View.GONE);
			}
		}

		if (itemArrayList.get(0).getAddress() != null) {
			if(!itemArrayList.get(0).getAddress().equalsIgnoreCase("null")) {
				// With addressVisible "1", the address row stays visible but is left blank.
				if (itemArrayList.get(0).getAddressVisible().equalsIgnoreCase("1")) {
					address2TextView.setText("");
				}
				else{
					address2TextView.setText(itemArrayList.get(0).getAddress());
				}
			}
			else{
				address2TextView.setText("");
			}
		} 
		else{
			address2TextView.setText("");
		}

		// The email row follows the same rules as the phone row: "1" hides it, and a missing,
		// empty or "null" email also hides it.
		if (itemArrayList.get(0).getEmailVisible().equalsIgnoreCase("1")) {
			emailTextView.setVisibility(View.GONE);
			emailTextView.setText("");
		}
		else{
			if (itemArrayList.get(0).getEmail() != null) {
				if(!itemArrayList.get(0).getEmail().equalsIgnoreCase("null") && !itemArrayList.get(0).getEmail().equalsIgnoreCase("")){
					emailTextView.setText(Html.fromHtml(	"<font color = '#D2691E'>" + getString(R.string.email)+ " :</font>"	
							+ "<font color = 'black'>" + " &nbsp; " + itemArrayList.get(0).getEmail() + " " + "</font>"));
				}
				else{
					emailTextView.setVisibility(View.GONE);
					emailTextView.setText("");
				}
			}
			else{
				emailTextView.setVisibility(View.GONE);
				emailTextView.setText("");
			}
		}

		final LinearLayout ll_ads = (LinearLayout) findViewById(R.id.ll_ads);
		// Ads appear only when userType is "Free", which is also the default. adValue "No" selects
		// the ad network banner; any other value selects a banner image served by the app's own
		// server.
		if(preferences.getString("userType", "Free").equalsIgnoreCase("Free")){
			if(preferences.getString("adValue", "").equalsIgnoreCase("No")){
				if(display.getWidth() > 600){
					adView = new AdView(this);
					adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
					adView.setAdSize(AdSize.BANNER);
				}
				else{
					adView = new AdView(this);
					adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
					adView.setAdSize(AdSize.BANNER);
				}
				// The ad container is shown only once an ad loads and is hidden again if loading
				// fails.
				adView.setAdListener(new AdListener() {
					public void onAdFailedToLoad(int errorCode){
						ll_ads.setVisibility(View.GONE);
					}
					public void onAdLoaded(){
						ll_ads.setVisibility(View.VISIBLE);
					}
				});

				// Hidden until the listener above reports a loaded ad.
				ll_ads.setVisibility(View.GONE);
				LinearLayout rootView = new LinearLayout(this);
				LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				rootParam.weight = 1;
				rootParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				rootView.setBackgroundColor(Color.GRAY);
				rootView.addView(adView, 0, rootParam);
				ll_ads.addView(rootView);

				// The emulator is registered as a test device, so it receives test ads.
				adView.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
						.build());
			}
			else{
				final ImageView adImageView = new ImageView(this);
				// Banner height is 90/800 of the display height. For example, a 1280 px tall
				// display gives 1280*90/800 = 144 px.
				LinearLayout.LayoutParams adParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, display.getHeight()*90/800);
				adParam.weight = 1;
				adParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				adImageView.setLayoutParams(adParam);
				// The banner is fetched on its own thread and set on the view when it arrives.
				// LoadImageFromWebOperations returns null on failure, which leaves the banner
				// without a background.
				new Thread(new Runnable() {
					public void run() {
						// The download runs on this thread because LoadImageFromWebOperations
						// blocks. The result is posted back to the view so it is applied on the UI
						// thread.
						final Drawable banner = LoadImageFromWebOperations(getString(R.string.server_urlbanner) + preferences.getString("imageString", ""));
						adImageView.post(new Runnable() {
							public void run() {
								adImageView.setBackgroundDrawable(banner);
							}
						});
					}
				}).start();

				// Tapping the banner opens the stored bannerURL in whatever app handles
				// ACTION_VIEW.
				adImageView.setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View arg0) {
								Intent browserIntent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(preferences.getString("bannerURL", "")));
								startActivity(browserIntent);	
							}
						});

				ll_ads.addView(adImageView);
			}
		}
		else
			ll_ads.setVisibility(View.GONE);


	}  

	/**
	 * Performs a blocking network read, so it must be called off the main thread. Spaces are
	 * encoded as %20 and only a 5 second connect timeout is set. It returns null on a malformed
	 * URL or any I/O error.
	 */
	public Drawable LoadImageFromWebOperations(String url) {
		Drawable d = null;
		try {
			URL newurl = new URL(url.replaceAll(" ", "%20"));
			HttpURLConnection connection = (HttpURLConnection) newurl.openConnection();
			connection.setConnectTimeout(5000);
			InputStream is = connection.getInputStream();
			d = Drawable.createFromStream(is, "src name");
			is.close();
			connection.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * Inflates the contact dialog and hides the email, phone and SMS buttons according to the
	 * owner's visibility flags. The buttons are stored in fields so onClick can identify them by
	 * reference. Each call replaces those fields with the buttons of the newest dialog.
	 */
	public LinearLayout shareDialog(int dialogWidth, int dialogHeight) { 

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View convertView = inflater.inflate(R.layout.contactdialog, null,true);
		LinearLayout contactLayout = (LinearLayout) convertView.findViewById(R.id.contactLayout);

		closeButton = (Button) convertView.findViewById(R.id.closeBtn);
		phoneButton = (Button) convertView.findViewById(R.id.phoneBtn);
		smsButton = (Button) convertView.findViewById(R.id.smsBtn);
		emailButton = (Button) convertView.findViewById(R.id.emailBtn);

		if (itemArrayList.get(0).getEmailVisible().equalsIgnoreCase("1"))
			emailButton.setVisibility(View.GONE);
		else
			emailButton.setVisibility(View.VISIBLE);

		if (itemArrayList.get(0).getPhoneVisible().equalsIgnoreCase("1")) {
			phoneButton.setVisibility(View.GONE);
			smsButton.setVisibility(View.GONE);
		}
		else{
			phoneButton.setVisibility(View.VISIBLE);
			smsButton.setVisibility(View.VISIBLE);
		}

		closeButton.setOnClickListener(this);
		phoneButton.setOnClickListener(this);
		smsButton.setOnClickListener(this);
		emailButton.setOnClickListener(this);

		return contactLayout;
	}

	/**
	 * Handles the back text, add-to-contact and the contact dialog buttons. It compares by
	 * reference with the stored views, and each view matches at most one branch.
	 */
	public void onClick(View v) {

		if (v == back_tv) {
			finish();
		}

		if (v == addTOContact) {
			// Setting the flag before callDialog makes getData send the add-to-contact request
			// instead of reloading details.
			flag_addTOCont = true;
			callDialog();
		}

		if (v == closeButton) {
			d.dismiss();
		}	

		if (v == phoneButton && itemArrayList.get(0).getPhone() != null ) {
			if(!itemArrayList.get(0).getPhone().equalsIgnoreCase("") || !itemArrayList.get(0).getPhone().equalsIgnoreCase("null")){
				call(itemArrayList.get(0).getPhone());
				d.dismiss();
			}
		}

		if (v == emailButton && itemArrayList.get(0).getEmail() != null ) {
			if(!itemArrayList.get(0).getEmail().equalsIgnoreCase("") || !itemArrayList.get(0).getEmail().equalsIgnoreCase("null")){
				bodyString = "Item request";
				// This progress dialog is dismissed by the handler when the email thread posts
				// message 2.
				progressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
				progressDialog.setCancelable(true);

				new Thread(new Runnable() {
					public void run() {
						// The email intent is built on a worker thread. When the owner record has
						// a photo, the item photo fetched through MyConstant.getImage is attached
						// as a file URI.
						Intent i = new Intent(Intent.ACTION_SEND);
						i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msgformapin));
						i.putExtra(Intent.EXTRA_TEXT, bodyString);
						i.putExtra(Intent.EXTRA_EMAIL, new String[] { itemArrayList.get(0).getEmail() });
						if(itemArrayList.get(0).getPhoto() != null && (!itemArrayList.get(0).getPhoto().equalsIgnoreCase("") || !itemArrayList.get(0).getPhoto().equalsIgnoreCase("null"))){
							i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(MyConstant.getImage(getString(R.string.server_url_itemimg)+dataParserNew.getPhoto().replace(" ", "%20"))));
						}
						// The message/rfc822 type limits the chooser to apps that handle email.
						i.setType("message/rfc822");
						startActivity(Intent.createChooser(i, "Send mail"));
						d.dismiss();

						handler.sendEmptyMessage(2);
					}
				}).start();
			}	
		}

		if (v == smsButton && itemArrayList.get(0).getPhone() != null ) {
			if(!itemArrayList.get(0).getPhone().equalsIgnoreCase("") || !itemArrayList.get(0).getPhone().equalsIgnoreCase("null")){
				// The SMS carries the owner record's title and address.
				bodyString = "Title: " + itemArrayList.get(0).getItemTitle() + "\nAddress: " + itemArrayList.get(0).getAddress() ; 
				sendSMS(itemArrayList.get(0).getPhone(), bodyString);

				d.dismiss();
			}
		}

	}

	/**
	 * divideMessage splits the text into parts that each fit one SMS, and they are sent as one
	 * multipart message without sent or delivery callbacks. Any exception shows a toast instead.
	 */
	private void sendSMS(String phoneNumber, String message) {

		try{
			Intent sentIntent = new Intent();
			PendingIntent.getActivity(this, 0, sentIntent, 0);
			SmsManager sms = SmsManager.getDefault();
			ArrayList<String> smsString = sms.divideMessage(message);
			sms.sendMultipartTextMessage(phoneNumber,null,smsString,null,null);
		}catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Message not sent!", Toast.LENGTH_SHORT).show();
		}
	} 

	/**
	 * ACTION_CALL starts the call directly rather than opening the dialer. If no app handles it,
	 * the exception text is shown in a toast.
	 */
	private void call(String no) {

		try {

			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + no));
			startActivity(callIntent);

		} catch (ActivityNotFoundException activityException) {
			activityException.printStackTrace();
			Toast.makeText(getApplicationContext(),activityException.toString(),Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
