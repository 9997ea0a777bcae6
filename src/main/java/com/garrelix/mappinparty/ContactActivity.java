/*
 * Shows the signed-in user's contacts, fetched from a server, as a list of checkable rows and runs
 * actions on the checked ones. Those actions are sending the app-wide set of chosen item ids,
 * deleting, emailing, texting, calling, and opening one contact's list; the user can also share an
 * invite by email, SMS, Facebook or Twitter. Network work runs on threads started by callDialog,
 * performActionDelete and postOnWall, which store results in fields and post a code to handler or
 * handler2 to update the UI on the main thread. getData picks its request from flags that must be
 * set before callDialog is called. Checkbox listeners in the adapter keep contact_ids, email_ids
 * and phone_no matched to the checked rows, and every action reads those lists.
 */
package com.garrelix.mappinparty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.garrelix.mappinparty.parser.DataParserNew;
import com.garrelix.mappinparty.parser.JSONHandler;
import com.garrelix.util.Facebook;
import com.garrelix.util.FbLoginCommon_sharing;
import com.garrelix.util.Model;
import com.garrelix.util.MyConstant;
import com.garrelix.util.MyEditText;
import com.garrelix.util.ToolBarView;
import com.garrelix.util.TwitterDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the toolbar icons, the invite text and every view in the send
 * dialog. onClick tells them apart by comparing the clicked view by identity with the stored
 * fields, so each field must hold the view instance that is currently on screen.
 */
public class ContactActivity extends Activity implements OnClickListener
{
	private ListView listview;
	private ImageView shareImageView,sendButton;
	private Button searchButton,closeButton;
	private EditText searchEditText;
	private ImageView shareFBImageView,shareTwtImageView,phoneImageView,deleteImageView;
	private ImageView ownrIconImageView;
	/**
	 * Rows parsed from the latest list response; middleLayout clears it before each parse.
	 */
	private final ArrayList<DataParserNew> itemArrayList=new ArrayList<DataParserNew>();
	/**
	 * response is shared by the list fetch and the delete request, and handler reads it for both;
	 * the two id strings are rebuilt from their lists just before each request.
	 */
	private String response,contact_idsString="",response_send,resultlist_idsString="";
	private String response_FB;
	/**
	 * User ids of the checked rows, stored as strings; the checkbox listener adds an id only if it
	 * is not already present.
	 */
	private ArrayList<String> contact_ids=new ArrayList<String>();
	private ArrayList<String> email_ids=new ArrayList<String>();
	/**
	 * Phone numbers of checked rows whose phone is visible, each stored with a leading "+", for
	 * example "123" becomes "+123".
	 */
	private ArrayList<String> phone_no=new ArrayList<String>();
	ContactList myArrayAdapter;
	Display display;
	Dialog d;
	/**
	 * Item ids chosen elsewhere in the app, read once from GlobalClass in onCreate; an empty list
	 * disables sending.
	 */
	private ArrayList<String> resultlist_ids=new ArrayList<String>();
	SharedPreferences preferences;
	private MyConstant myConstant;
	private LinearLayout footer_LinearLayout;
	DisplayImageOptions options;
	private ProgressDialog progressDialog;
	/**
	 * True when the last list or search request returned a non-null response; handler case 1 reads
	 * it to choose between building the list and showing the no-data toast.
	 */
	private boolean flag_response=false;
	private boolean flag_sendContact=false;
	/**
	 * Set just before callDialog to make the next getData run a search; getData resets it once it
	 * has chosen the request.
	 */
	private boolean flag_searchContact=false;
	/**
	 * flag_inviteFrnd is set by the invite text and consumed by sendDialog, which turns it into
	 * flag_inviteClickedFrnd; that second flag then switches the email and SMS branches of onClick
	 * to invite content.
	 */
	private boolean flag_inviteFrnd=false;
	private boolean flag_inviteClickedFrnd=false;
	/**
	 * Becomes true the first time the search field holds text; only after that does emptying the
	 * field start a new request.
	 */
	private boolean flag_start=false;
	private ImageView sendEmailImageView,sendSMSImageView;
	private TextView semdEmailTextView,sendSMSTextView,shareFBTextView,shareTwtTextView,phoneTextView, inviteFrndTextView,line1,line2,line3,homeTextView;
	private String ownerName="";
	private AdView adView;
	View toolBarView;
	boolean selectedCheck=false;
	/**
	 * Models shown by the adapter; the same list object is handed to ContactList, so clearing and
	 * refilling it here changes the adapter's data.
	 */
	List<Model> listModel = new ArrayList<Model>();
	private boolean flag_checkbox=false;
	/**
	 * Token and expiry are copied from preferences into this object before each session check in
	 * onClick and postOnWall.
	 */
	private final Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	/**
	 * Shared loader singleton; each row loads its photo through it using options.
	 */
	protected ImageLoader imageLoaderGal=ImageLoader.getInstance();

	@SuppressLint("InlinedApi") @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the window features are fixed once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Private preference file holding userId, userType, adValue, the Facebook token and other
		// flags this screen reads and writes.
		preferences=getSharedPreferences("My_Pref", MODE_PRIVATE);
		myConstant = new MyConstant(this);
		display=getWindowManager().getDefaultDisplay();

		setContentView(R.layout.contact);

		// Shows a spinner while a photo loads and the noimage drawable for an empty or failed URI;
		// RGB_565 uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.spinner_48_inner_holo)
		.showImageForEmptyUri(R.drawable.noimage)
		.showImageOnFail(R.drawable.noimage)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Marks the contact tab as selected in the shared tool bar layout.
		LinearLayout tab_item_linear_layout = (LinearLayout) findViewById(ToolBarView.CONTACT);
		tab_item_linear_layout.setBackgroundResource(R.drawable.tab_selected_bg);

		toolBarView=findViewById(R.id.toolView);
		shareImageView=(ImageView) findViewById(R.id.sort_tv);
		sendButton=(ImageView) findViewById(R.id.send_btn);
		ownrIconImageView=(ImageView) findViewById(R.id.icon_ownr);
		deleteImageView=(ImageView)findViewById(R.id.deleteImageView);
		ownrIconImageView.setOnClickListener(this);
		searchButton=(Button) findViewById(R.id.search_btn);
		LinearLayout ll_ads = (LinearLayout) findViewById(R.id.ll_ads);
		// Hides the keyboard, then either warns about empty text or sets the search flag before
		// callDialog, so the worker thread sees the flag when getData runs.
		searchButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				if(searchEditText.getText().length()==0)
				{
					Toast.makeText(getApplicationContext(), R.string.entertext, Toast.LENGTH_SHORT).show();
				}
				else
				{
					flag_searchContact=true;
					callDialog();
				}

			}
		});


		// Hidden until a checkbox click leaves at least one contact checked.
		footer_LinearLayout=(LinearLayout) findViewById(R.id.footerMenu_ll);
		footer_LinearLayout.setVisibility(View.GONE);
		inviteFrndTextView = (TextView)findViewById(R.id.inviteFrnd);
		inviteFrndTextView.setOnClickListener(this);
		homeTextView=(TextView) findViewById(R.id.homeBtn);
		homeTextView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
				// NEW_TASK with CLEAR_TOP returns to the dashboard, and finish removes this
				// screen.
				Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

			}
		});
		shareImageView.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		deleteImageView.setOnClickListener(this);
		resultlist_ids=((GlobalClass)getApplicationContext()).getItemID();
		// Without chosen item ids the send icon is disabled and shown in its inactive image;
		// onClick still guards against this case.
		if(resultlist_ids.isEmpty())
		{
			sendButton.setEnabled(false);
			sendButton.setImageResource(R.drawable.send_to_contact_icon1);
		}

		/***************************************EditText working***************************************************/
		searchEditText=(MyEditText)findViewById(R.id.edittext);
		searchEditText.setHint(R.string.search);

		// Tapping the field hides the tool bar; the editor action and the text watcher show it
		// again.
		searchEditText.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View arg0) 
			{
				toolBarView.setVisibility(View.GONE);
			}
		});
		
		searchEditText.setOnEditorActionListener(new OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				boolean flag=false;


				// Only the search action is handled; returning true consumes it, and any other
				// action returns false so the default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					new MyEditText(ContactActivity.this,toolBarView);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					toolBarView.setVisibility(View.VISIBLE);
					footer_LinearLayout.setVisibility(View.GONE);
					// Same rule as the search button: empty text only shows a toast, anything else
					// runs a search request.
					if(searchEditText.getText().length()==0)
					{
						Toast.makeText(getApplicationContext(), R.string.entertext, Toast.LENGTH_SHORT).show();	
					}
					else
					{
						flag_searchContact=true;
						callDialog();

					}

					flag=true;

				}

				return flag;
			}
		});
		
		
	             		 /************** Add text while change text in EditText  *******************/
		searchEditText.addTextChangedListener(new TextWatcher()
		     {
		     
		//OnTextChanged
		            @Override
		        	public void onTextChanged(CharSequence s, int start, int before, int count) 
		            {
		            	Log.d("System out","onTextChanged");
		            	// Emptying the field after it has held text shows the tool bar again and
		            	// sends a search request with the empty text. An empty field before any
		            	// typing does nothing, because flag_start is still false. For example,
		            	// typing "a" hides the tool bar and sets flag_start; deleting the "a" then
		            	// triggers the request.
		            	if(searchEditText.getText().length()==0)
		                {
		                	if(flag_start)
		                	{
		                	 toolBarView.setVisibility(View.VISIBLE);	
		                	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		                	imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		                    footer_LinearLayout.setVisibility(View.GONE);
		                	flag_searchContact=true;
							callDialog();
							}
		                	
		                }
		                else 
		                {
		                	toolBarView.setVisibility(View.GONE);
		                	flag_start=true;
		                }
		            }
		                
		                
		//BeforeTextChanged
		            @Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							Log.d("System out","beforeTextChanged");
							
						}
		//AfterTextChanged
						
		            @Override
						public void afterTextChanged(Editable s) {
				Log.d("System out","afterTextChanged");
							
			}
				});
		
		/***************************************EditText working***************************************************/

		/**********************************Ads**************************************/
		if(preferences.getString("userType", "Free").equalsIgnoreCase("Free"))
		{
			
			// An adValue of "No" selects an AdMob banner; any other value, including a missing
			// key, selects the server banner image.
			if(preferences.getString("adValue","").equalsIgnoreCase("No"))
			{
				// Both branches build the same banner with the same unit id and size, so the
				// screen width does not change the result.
				if(display.getWidth()>600)
				{
					adView = new AdView(this);
					adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					adView.setAdSize(AdSize.BANNER);

				}
				else
				{
					adView = new AdView(this);
					adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					adView.setAdSize(AdSize.BANNER);
				}

				// The container stays hidden until an ad actually loads, and a failed load hides
				// it again.
				adView.setAdListener(new AdListener() 
				{
					@Override
					public void onAdFailedToLoad(int errorCode) 
					{
						ll_ads. setVisibility(View.GONE);
					}

					@Override
					public void onAdLoaded() 
					{
						ll_ads. setVisibility(View.VISIBLE);
					}
				});
				ll_ads. setVisibility(View.GONE);
				LinearLayout rootView = new LinearLayout(this);
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params.weight=1.0f;
				params.gravity=Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				rootView.setBackgroundColor(Color. GRAY);
				rootView.addView(adView, 0, params);
				ll_ads.addView(rootView);
				// Requests from the emulator are marked as test-device requests.
				adView.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());
			}
			else
			{
				final ImageView adImageView = new ImageView(this);
				// Banner height is scaled from an 800-pixel reference: a display 1280 pixels high
				// gives 1280*90/800 = 144 pixels.
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (display.getHeight()*90)/800);
				params.weight=1.0f;
				params.gravity=Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				adImageView.setLayoutParams(params);
				// The download runs off the main thread, and post hands the drawable back to the
				// view's UI thread; a failed load yields null, which leaves the view without a
				// background.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						final Drawable banner=LoadImageFromWebOperations(getString(R.string.server_urlbanner)+preferences.getString("imageString", ""));
						adImageView.post(new Runnable()
						{
							@Override
							public void run()
							{
								adImageView.setBackgroundDrawable(banner);
							}
						});
					}
				}).start();
				adImageView.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v) 
					{
						// Opens the bannerURL from preferences in whatever app handles ACTION_VIEW
						// for it.
						Intent browserIntent = new Intent(Intent. ACTION_VIEW, Uri. parse(preferences.getString("bannerURL", "")));
						startActivity(browserIntent);

					}
				});
				ll_ads. addView(adImageView);
			}
		}
		else
		{
			ll_ads. setVisibility(View.GONE);
		}
		/**********************************Ads**************************************/
		callDialog();	

	}

	/**
	 * Shows a cancellable progress dialog and runs getData on a new thread; the handler dismisses
	 * the dialog when the result arrives. Cancelling only closes the dialog and does not stop the
	 * thread.
	 */
	public void callDialog()
    {
    	progressDialog = ProgressDialog.show(ContactActivity.this, null,getString(R.string.loading));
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
	
	public void performActionDelete()
    {
    	progressDialog = ProgressDialog.show(ContactActivity.this, null,getString(R.string.loading));
    	progressDialog.setCancelable(true);
    	new Thread(new Runnable() 
    	{
    		@Override
    		public void run()
    		{
    			
    			// Turns the id list into the request value: ids [12, 34] give "[12, 34]", then
    			// "12, 34", then "12| 34", keeping the space that followed each comma.
    			contact_idsString=contact_ids.toString().replace("[","").replace("]","").replaceAll(",", "|");
    			
    			response=Connection.ConnectionResponse(getString(R.string.server_url)+"action=DeleteFromContact&userId="+preferences.getString("userId", "")+"&contactId="+contact_idsString);
    		
    			// Code 3 makes the handler check the delete result held in response.
    			handler.sendEmptyMessage(3);
    		}
    	}).start();
    }
	
	/**
	 * Runs on a worker thread and sends exactly one handler message. Sending takes priority over
	 * search, and search over the full list; each flag is reset before its request, so the next
	 * call falls back to the full list.
	 */
	public void getData()
	{

		if(flag_sendContact)
		{
			flag_sendContact=false;
			// Both id lists are joined the same way as in performActionDelete, with "|" between
			// entries.
			resultlist_idsString=resultlist_ids.toString().replace("[","").replace("]","").replaceAll(",", "|");
			contact_idsString=contact_ids.toString().replace("[","").replace("]","").replaceAll(",", "|");
			// period defaults to "1" when no periodExp preference exists.
			response_send=Connection.ConnectionResponse(getString(R.string.server_url)+"action=sendFavouriteItemRequest&userId="+preferences.getString("userId", "")+"&itemId="+resultlist_idsString+"&contactId="+contact_idsString+"&period="+preferences.getString("periodExp","1")); 
			((GlobalClass)getApplicationContext()).getItemID().clear();
			handler.sendEmptyMessage(2);
		}
		else
		{
			if(flag_searchContact)
			{
				flag_searchContact=false;
				// The search text is URL-encoded, so "a b" is sent as "a+b".
				response=Connection.ConnectionResponse(getString(R.string.server_url)+"action=searchcontactListDetail&userId="+preferences.getString("userId", "")+"&searchtxt="+encodeQueryValue(searchEditText.getText().toString()));

			}
			else
			{
				response=Connection.ConnectionResponse(getString(R.string.server_url)+"action=contactListDetail&userId="+preferences.getString("userId", "")); 
			}

			// Only null counts as failure here; an empty or non-JSON body still sets the flag and
			// reaches middleLayout.
			if(response!=null)
			{
				flag_response=true;
			}
			else 
			{
				flag_response=false;
			}
			handler.sendEmptyMessage(1);
		}		
	}

	/**
	 * Encodes value for a query string in UTF-8. Every Java platform must support UTF-8, so the
	 * exception is not expected; it is rethrown unchecked instead of being returned as a value.
	 */
	private static String encodeQueryValue(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}


	@SuppressLint("HandlerLeak") @SuppressWarnings("deprecation")
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			switch(msg.what)
			{
				case 1:
				if(flag_response)
				{
					middleLayout();
				}
				else
				{
					Toast.makeText(getApplicationContext(), R.string.nodata, Toast.LENGTH_SHORT).show();
				}
				break;

				case 2:
				if (response_send!=null) 
				{
					// A reply beginning with "\"true\"" counts as sent and an empty reply as not
					// sent. Any other non-null reply is reported as already sent, and the send
					// icon is disabled just as on success.
					if (response_send.startsWith("\"true\""))
					{
							Toast.makeText(getApplicationContext(), R.string.reqsent, Toast.LENGTH_SHORT).show();
							sendButton.setEnabled(false);
							sendButton.setImageResource(R.drawable.send_to_contact_icon1);
							footer_LinearLayout.setVisibility(View.GONE);
							listview.refreshDrawableState();
					}
					else if (response_send.equalsIgnoreCase(""))
					{
						Toast.makeText(getApplicationContext(), R.string.reqnotsent, Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(getApplicationContext(), R.string.reqsentalrdy, Toast.LENGTH_SHORT).show();
						sendButton.setEnabled(false);
						sendButton.setImageResource(R.drawable.send_to_contact_icon1);
						footer_LinearLayout.setVisibility(View.GONE);
						listview.refreshDrawableState();
					}
				}
				else
				{
					
					Toast.makeText(getApplicationContext(), R.string.reqnotsent, Toast.LENGTH_SHORT).show();
				}
				break;

				case 3:
				// After a successful delete a fresh ContactActivity is started and this one
				// finished, so the list reloads and all selection lists start empty.
				if(response!=null && response.startsWith("\"true\""))
				{
				Toast.makeText(getApplicationContext(), R.string.recorddeltd, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getApplicationContext(), ContactActivity.class);
				startActivity(intent);
				finish();
				}
				else
				{
				 Toast.makeText(getApplicationContext(), R.string.recnotdeltd, Toast.LENGTH_SHORT).show();
				}
				break;
				
				default:
				break;
			}
		}
	};	

	//post on facebook
	Handler handler2 = new Handler()
	{
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg)
		{
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			switch(msg.what){
			case 1:
				if(response_FB != null){
					Toast.makeText(ContactActivity.this, "Facebook sharing done.", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				new FbLoginCommon_sharing(ContactActivity.this);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Called on the main thread from handler case 1. It parses response as a JSON array, turns
	 * each object into a DataParserNew through JSONHandler, and builds a fresh adapter over the
	 * rows.
	 */
	private void middleLayout()
	{
		itemArrayList.clear();
		contact_ids.clear();
		listModel.clear();
		try 
		{
			JSONArray jsonArray = new JSONArray( response);
			for (int i = 0; i < jsonArray.length(); i++) 
			{
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				itemArrayList.add((DataParserNew) new JSONHandler().parse(jsonObject.toString(), DataParserNew. class, "com.garrelix.mappinparty.parser"));
			}
		}
		catch (Exception e1) 
		{
			e1.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.nodata, Toast.LENGTH_SHORT).show();
		}


		for (int j = 0; j < itemArrayList.size(); j++) 
		{

			// Leaves out the signed-in user's own entry, comparing user ids without regard to
			// case.
			if(!itemArrayList.get(j).getUserId().equalsIgnoreCase(preferences.getString("userId", "")))
			{
				listModel.add(contactModel (itemArrayList.get(j).getName(),itemArrayList.get(j).getPhone(),
						itemArrayList.get(j).getEmail(), itemArrayList.get(j).getSkypeId(),
						itemArrayList.get(j).getLineId(),itemArrayList.get(j).getPhoto(),
						itemArrayList.get(j).getUserId(), itemArrayList.get(j).getItemId(),
						itemArrayList.get(j).getPhoneVisible(),itemArrayList.get(j).getEmailVisible(),
						itemArrayList.get(j).getLineVisible(),itemArrayList.get(j).getSkypeVisible(),
						itemArrayList.get(j).getLatitude(),itemArrayList.get(j).getLongitude(),
						itemArrayList.get(j).getAddress(),itemArrayList.get(j).getAddressVisible(),
						itemArrayList.get(j).getPaypalVisible(),itemArrayList.get(j).getEmailPaypal()));
			}
		}

		listview = (ListView) findViewById(R.id.listview);
		try {
			// A new adapter is built on each load; item clicks do nothing, and selection happens
			// only through the row checkboxes.
			myArrayAdapter = new ContactList(ContactActivity. this,listModel);
			listview.setAdapter(myArrayAdapter);
			listview.setFocusable(true);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Adapter over the listModel list shared with the activity. getView inflates a new row on
	 * every call and ignores convertView, so each call builds its child views again and
	 * re-registers its listeners.
	 */
	class ContactList extends ArrayAdapter<Model> 
	{
		Context context;
		private final List<Model> list;

		public ContactList(Context context,List<Model> listModel) 
		{
			super(context, R.layout.contactlist, listModel);
			this.context = context;
			this.list = listModel;
		}

		class ViewHolder 
		{
			LinearLayout mail_ll,leftContain_ll,  middleConatin_ll, title_ll;
			ImageView item_iv,location_iv;

			TextView title_tv, phone_tv,email_tv,skypeID_tv,line_tv,addTextView,paypalTextView;
			CheckBox checkBox;

		}

		@Override
		public View getView(final int position, View convertView,final ViewGroup parent) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.contactlist, parent, false);
			final ViewHolder viewHolder = new ViewHolder();

			viewHolder.mail_ll = (LinearLayout) rowView.findViewById(R.id.myitemlist);
			viewHolder.leftContain_ll = (LinearLayout) rowView.findViewById(R.id.left_ll);
			viewHolder.leftContain_ll.setOrientation(LinearLayout.VERTICAL);

			viewHolder.item_iv = new ImageView(context);
			// Displays at least 800 pixels wide size the photo from screen height, others from
			// screen width. For example, with SCREEN_WIDTH 720 and SCREEN_HEIGHT 1280 the second
			// branch gives 720*110/480 = 165 by 1280*100/800 = 160 pixels.
			if (display.getWidth()>=800)
			{
				viewHolder.item_iv.setLayoutParams(new ViewGroup.LayoutParams(MyConstant.SCREEN_HEIGHT*110/800,MyConstant.SCREEN_HEIGHT*100/800));	
			}
			else
			{
				viewHolder.item_iv.setLayoutParams(new ViewGroup.LayoutParams(MyConstant.SCREEN_WIDTH*110/480,MyConstant.SCREEN_HEIGHT*100/800));
			}
			// Marks that contact photos are being shown; onStop writes false again.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("img_contact", true);
			editor.commit();
			viewHolder.item_iv.setScaleType(ScaleType.FIT_XY);
			// Spaces in the photo name are replaced with %20 before it is appended to the image
			// base URL.
			imageLoaderGal.displayImage(getString(R.string.server_url_userimg)+list.get(position).getPhoto().replace(" ", "%20"), viewHolder.item_iv, options);
			viewHolder.leftContain_ll.addView(viewHolder.item_iv);

			// middle part
			viewHolder.middleConatin_ll = (LinearLayout) rowView.findViewById(R.id.middle_ll);
			viewHolder.middleConatin_ll.setOrientation(LinearLayout.VERTICAL);

			//title + Icon (title_ll)
			viewHolder.title_ll= new LinearLayout(context);
			viewHolder.title_tv = new TextView(context);
			viewHolder.title_tv.setText(list.get(position).getName());
			viewHolder.title_tv.setTextColor(Color.parseColor("#DF7401"));
			viewHolder.title_tv.setTypeface(Typeface.DEFAULT_BOLD);
			// The title takes 20% of the screen width, for example 144 pixels on a 720-pixel
			// screen.
			viewHolder.title_tv.setLayoutParams(new ViewGroup.LayoutParams(MyConstant.SCREEN_WIDTH*20/100, ViewGroup.LayoutParams.WRAP_CONTENT));
			viewHolder.location_iv=new ImageView(context);
			viewHolder.location_iv.setImageResource(R.drawable.green_location_icon);
			// In every visibility field "1" hides the value and any other value shows it; the
			// location icon follows the address flag.
			if(list.get(position).getAddressVisible().equalsIgnoreCase("1"))
			{
				viewHolder.location_iv.setVisibility(View.GONE);

			}
			else 
			{
				viewHolder.location_iv.setVisibility(View.VISIBLE);	
			}
			viewHolder.location_iv.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v) 
				{
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("from_contact", true);
					editor.commit();
					Intent intent = new Intent(getApplicationContext(), MyMapActivity.class);
					// The Model is passed as an intent extra, so it must be Serializable or
					// Parcelable for this putExtra call to compile.
					intent.putExtra("data",list.get(position));
					startActivity(intent);

				}
			});


			viewHolder.phone_tv = new TextView(context);
			// Phone and email are shown whenever visible, even if empty; Skype, Line, PayPal and
			// address are also hidden when their value is empty.
			if(list.get(position).getPhoneVisible().equalsIgnoreCase("1"))
			{
				viewHolder.phone_tv.setVisibility(View.GONE);

			}
			else 
			{
				viewHolder.phone_tv.setText(getString(R.string.phoneno) + list.get(position).getPhone());
				viewHolder.phone_tv.setTextColor(Color.parseColor("#585858"));	
			}

			viewHolder.email_tv = new TextView(context);
			if(list.get(position).getEmailVisible().equalsIgnoreCase("1"))
			{
				viewHolder.email_tv.setVisibility(View.GONE);

			}
			else 
			{	
				viewHolder.email_tv.setText(getString(R.string.email_contact) + list.get(position).getEmail());
				viewHolder.email_tv.setTextColor(Color.parseColor("#585858"));
			}
			viewHolder.skypeID_tv = new TextView(context);

			if(list.get(position).getSkypeVisible().equalsIgnoreCase("1"))
			{
				viewHolder.skypeID_tv.setVisibility(View.GONE);

			}
			else if(list.get(position).getSkypeid().equalsIgnoreCase(""))
			{
				viewHolder.skypeID_tv.setVisibility(View.GONE);

			}

			else 
			{
				viewHolder.skypeID_tv.setText(getString(R.string.skypeid) + list.get(position).getSkypeid());
				viewHolder.skypeID_tv.setTextColor(Color.parseColor("#585858"));
			}

			viewHolder.line_tv = new TextView(context);

			if(list.get(position).getLineVisible().equalsIgnoreCase("1"))
			{
				viewHolder.line_tv.setVisibility(View.GONE);

			}
			else if(list.get(position).getLineid().equalsIgnoreCase(""))
			{
				viewHolder.line_tv.setVisibility(View.GONE);

			}
			else 
			{
				viewHolder.line_tv.setText(getString(R.string.lineid) + list.get(position).getLineid());
				viewHolder.line_tv.setTextColor(Color.parseColor("#585858"));
			}
			viewHolder.paypalTextView = new TextView(context);
			if(list.get(position).getPaypalVisible().equalsIgnoreCase("1"))
			{
				viewHolder.paypalTextView.setVisibility(View.GONE);
			}
			else if(list.get(position).getEmailPaypal().equalsIgnoreCase(""))
			{
				viewHolder.paypalTextView.setVisibility(View.GONE);
			}
			else 
			{	
				viewHolder.paypalTextView.setText(getString(R.string.emailpaypl) + ": " +list.get(position).getEmailPaypal());
				viewHolder.paypalTextView.setTextColor(Color.parseColor("#585858"));
			}
			viewHolder.addTextView = new TextView(context);
			if(list.get(position).getAddressVisible().equalsIgnoreCase("1"))
			{
				viewHolder.addTextView.setVisibility(View.GONE);

			}
			else if(list.get(position).getAddress().equalsIgnoreCase(""))
			{
				viewHolder.addTextView.setVisibility(View.GONE);

			}
			else 
			{	
				viewHolder.addTextView.setText(getString(R.string.address) + ": " + list.get(position).getAddress());
				viewHolder.addTextView.setTextColor(Color.parseColor("#585858"));
			}
			viewHolder.title_ll.addView(viewHolder.title_tv);
			viewHolder.title_ll.addView(viewHolder.location_iv);

			viewHolder.middleConatin_ll.addView(viewHolder.title_ll);
			viewHolder.middleConatin_ll.addView(viewHolder.phone_tv);
			viewHolder.middleConatin_ll.addView(viewHolder.email_tv);
			viewHolder.middleConatin_ll.addView(viewHolder.skypeID_tv);
			viewHolder.middleConatin_ll.addView(viewHolder.line_tv);
			viewHolder.middleConatin_ll.addView(viewHolder.paypalTextView);
			viewHolder.middleConatin_ll.addView(viewHolder.addTextView);

			viewHolder.checkBox = (CheckBox) rowView.findViewById(R.id.checkbox);


			// Registered before the setChecked calls below, so restoring a row's checked state
			// also adds or removes its ids. setChecked fires this listener only when the state
			// actually changes.
			viewHolder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Model element= (Model) viewHolder.checkBox.getTag();
					element.setSelected( buttonView.isChecked());

					if(isChecked)
					{
						listview.refreshDrawableState();
						// Remembers the name of the most recently checked row; the owner icon
						// action uses it together with the single id in contact_ids.
						ownerName = list.get(position).getName();
						// The id is added once; the email is added only when visible and the phone
						// only when visible, with a "+" prefix, for example "+123".
						if(!contact_ids.contains(list.get(position).getUserid()))
							contact_ids.add(""+list.get(position).getUserid());
						if(!list.get(position).getEmailVisible().equalsIgnoreCase("1"))
						{
							if(!email_ids.contains(list.get(position).getEmail()))
								email_ids.add(""+list.get(position).getEmail());	
						}
						if(!list.get(position).getPhoneVisible().equalsIgnoreCase("1"))
						{
							if(!phone_no.contains("+"+list.get(position).getPhone()))
								phone_no.add("+"+list.get(position).getPhone());
						}



					}

					else
					{
						listview.refreshDrawableState();
						// Unchecking removes the id, the email and the "+"-prefixed phone by
						// value, whatever their visibility was; remove drops only the first equal
						// entry.
						contact_ids.remove(""+list.get(position).getUserid());
						email_ids.remove(""+list.get(position).getEmail());
						phone_no.remove("+"+list.get(position).getPhone());

					}


				}
			} ); 


			rowView.setTag(viewHolder);
			// The model must be attached to the checkbox before setChecked below, because the
			// change listener reads it back from the tag.
			viewHolder.checkBox.setTag(list.get(position));
			final ViewHolder holder = (ViewHolder) rowView.getTag();


			holder.checkBox.setChecked(list.get(position).isSelected());
			// For a tap, the checkbox toggles and its change listener updates contact_ids before
			// this click listener runs, so the footer reflects the new selection.
			holder.checkBox.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					selectedCheck=false;
					if(contact_ids.isEmpty())
					{
						footer_LinearLayout.setVisibility(View.GONE);
					}
					else
					{
						footer_LinearLayout.setVisibility(View.VISIBLE);
					}

				}
			});

			if(flag_checkbox)
			{
				listview.refreshDrawableState();
				holder.checkBox.setChecked(true);
			}

			else
			{
				listview.refreshDrawableState();

				// When selectedCheck is set, a row whose model is selected is unchecked and all
				// three id lists are emptied; other rows simply show their model's state.
				if(selectedCheck)
				{
					if(list.get(position).isSelected())
					{
						holder.checkBox.setChecked(false);
						contact_ids.clear();
						email_ids.clear();
						phone_no.clear();
					}
					else 
					{
						holder.checkBox.setChecked(list.get(position).isSelected()); 
					}
				}
				else
				{

					holder.checkBox.setChecked(list.get(position).isSelected());
				} 
			}

			//for keypad   
			if(preferences.getBoolean("keypadClosed", false))
			{
				toolBarView.setVisibility(View.VISIBLE);
				SharedPreferences.Editor editor1=preferences.edit();
				editor1.putBoolean("keypadClosed", false);
				editor1.commit();	
			}

			return rowView;
		}
	}
	//Builds a Model bean
	private Model contactModel(String name,String phone,String email,String skypeid,String lineid, String photo, String userid,String itemId,String phoneVisible,String emailVisible,String lineVisible,String  skypeVisible,String latitude,String longitude,String address,String addressVisible,String paypalVisible,String emailPaypal) 
	{
		return new Model(name,phone,email,skypeid,lineid,photo,userid,itemId,phoneVisible,emailVisible,lineVisible,skypeVisible,latitude,longitude,address,addressVisible,paypalVisible,emailPaypal);
	}

	/**
	 * Inflates the share dialog content, stores its views in fields so onClick can match them, and
	 * returns the layout that onClick places into Dialog d. Each call replaces those fields with
	 * the new dialog's views.
	 */
	public LinearLayout sendDialog()
	{
		LayoutInflater layoutInflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.sendcontact, null, true);


		LinearLayout contactLayout = (LinearLayout) view.findViewById(R.id.contactLayout);
		sendEmailImageView = (ImageView) view.findViewById(R.id.emailView);
		sendSMSImageView = (ImageView) view.findViewById(R.id.smsView);
		shareFBImageView = (ImageView) view.findViewById(R.id.fbView);
		shareTwtImageView = (ImageView) view.findViewById(R.id.twtView);
		phoneImageView = (ImageView) view.findViewById(R.id.phoneView);

		semdEmailTextView = (TextView) view.findViewById(R.id.emailFriend);
		sendSMSTextView = (TextView) view.findViewById(R.id.smsFriend);
		shareFBTextView = (TextView) view.findViewById(R.id.FBFriend);
		shareTwtTextView = (TextView) view.findViewById(R.id.twtFriend);
		phoneTextView = (TextView) view.findViewById(R.id.phoneFriend);

		line1 = (TextView) view.findViewById(R.id.line1);
		line2 = (TextView) view.findViewById(R.id.line2);
		line3 = (TextView) view.findViewById(R.id.line3);

		closeButton=(Button) view.findViewById(R.id.closeBtn);


		// Invite mode keeps only email and SMS and converts flag_inviteFrnd into
		// flag_inviteClickedFrnd, so the next email or SMS click sends invite content.
		if(flag_inviteFrnd)
		{
			shareFBImageView.setVisibility(View.GONE);
			shareFBTextView.setVisibility(View.GONE);

			shareTwtImageView.setVisibility(View.GONE);
			shareTwtTextView.setVisibility(View.GONE);

			phoneImageView.setVisibility(View.GONE);
			phoneTextView.setVisibility(View.GONE);

			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			flag_inviteFrnd=false;
			flag_inviteClickedFrnd=true;
		}
		else
		{
			flag_inviteClickedFrnd=false;

			shareFBImageView.setVisibility(View.VISIBLE);
			shareFBTextView.setVisibility(View.VISIBLE);

			shareTwtImageView.setVisibility(View.VISIBLE);
			shareTwtTextView.setVisibility(View.VISIBLE);

			phoneImageView.setVisibility(View.VISIBLE);
			phoneTextView.setVisibility(View.VISIBLE);
			// Without any visible phone number among the checked contacts, the call and SMS
			// entries and their separators are hidden.
			if(phone_no.isEmpty())
			{
				phoneImageView.setVisibility(View.GONE);
				phoneTextView.setVisibility(View.GONE);

				sendSMSImageView.setVisibility(View.GONE);
				sendSMSTextView.setVisibility(View.GONE);

				line2.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);	
			}
		}





		closeButton.setOnClickListener(this);
		sendEmailImageView.setOnClickListener(this);
		sendSMSImageView.setOnClickListener(this);
		semdEmailTextView.setOnClickListener(this);
		sendSMSTextView.setOnClickListener(this);
		shareFBTextView.setOnClickListener(this);
		shareTwtTextView.setOnClickListener(this);
		shareFBImageView.setOnClickListener(this);
		shareTwtImageView.setOnClickListener(this);
		phoneImageView.setOnClickListener(this);
		phoneTextView.setOnClickListener(this);
		return contactLayout;
	}
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	/**
	 * Every check is a separate if, so one click runs every branch whose view matches. The dialog
	 * fields stay null until sendDialog first runs, so those checks cannot match before then.
	 */
	@Override
	public void onClick(View v)
	{
		if (v==shareImageView)
		{
			d= new Dialog(this, R.style.Theme_Transparent);
			// The dialog is 400/480 of the screen width, for example 600 pixels on a 720-pixel
			// screen.
			d.addContentView(sendDialog(), new ViewGroup.LayoutParams(400*MyConstant.SCREEN_WIDTH/480,ViewGroup.LayoutParams.WRAP_CONTENT));
			d.show();
		}
		if (v==sendButton)
		{
			// Sending needs both chosen item ids and at least one checked contact; only then is
			// the send flag set for getData.
			if(resultlist_ids.isEmpty())
			{
				Toast.makeText(getApplicationContext(), R.string.selectitemid, Toast.LENGTH_SHORT).show();
			}
			else if (contact_ids.isEmpty())
			{
				Toast.makeText(getApplicationContext(),R.string.selectcont, Toast.LENGTH_SHORT).show();
			}
			else 
			{
				flag_sendContact=true;

				callDialog();
			}
		}
		if(v==closeButton)
		{
			d.dismiss();
		}
		if(v== sendEmailImageView || v==semdEmailTextView)
		{
			Intent i = new Intent(Intent.ACTION_SEND);
			// Normal mode addresses the checked contacts' visible emails; invite mode leaves the
			// recipients empty and puts the user's name from preferences into the subject.
			if(!flag_inviteClickedFrnd)
			{
				i.putExtra(Intent.EXTRA_EMAIL, email_ids.toArray(new String[email_ids.size()]));
				i.putExtra(Intent.EXTRA_SUBJECT,  getString(R.string.msgformapin));
				i.putExtra(Intent.EXTRA_TEXT   , getString(R.string.msgform)+" "+getString(R.string.mappin));
			}
			else
			{
				i.putExtra(Intent.EXTRA_SUBJECT,  getString(R.string.msgform) +" \""+preferences.getString("name", "")+"\" "+getString(R.string.msgform_invt));
				i.putExtra(Intent.EXTRA_TEXT   , getString(R.string.sharemsg));
			}
			// message/rfc822 is the MIME type for email messages, which narrows the chooser to
			// apps that handle mail.
			i.setType("message/rfc822");
			startActivity(Intent.createChooser(i, "Send mail"));
			d.dismiss();
		}

		if(v==sendSMSImageView || v==sendSMSTextView)
		{
			try
			{

				// Joins the numbers for the smsto address, for example [+1, +2] gives "+1, +2".
				String  strnum=phone_no.toString().replace("[","").replace("]","");
				// Any messaging app may take the smsto: address; invite mode names no recipient. If
				// none can be started, startActivity throws and the catch shows a toast.
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+(flag_inviteClickedFrnd ? "" : strnum)));
				if(!flag_inviteClickedFrnd)
				{
					sendIntent.putExtra("address", strnum);
					sendIntent.putExtra("sms_body"," "); 
				}
				else
				{

					sendIntent.putExtra("sms_body",getString(R.string.sharesms)); 
				}
				startActivity(sendIntent);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Sorry!! Message not sent!", Toast.LENGTH_SHORT).show();
			}

		}
		if(v==deleteImageView)
		{
			// Deleting asks for confirmation first; only the positive button starts
			// performActionDelete, and the negative button just closes the dialog.
			if(contact_ids.isEmpty())
			{
				Toast.makeText(getApplicationContext(), R.string.selectcont, Toast.LENGTH_SHORT).show();
			}
			else
			{	
				AlertDialog.Builder builder = new AlertDialog.Builder(ContactActivity.this);
				builder.setMessage(getString(R.string.areusuredltcont))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						performActionDelete();
					} });
				builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				builder.show();

			}

		}
		if(v==shareFBImageView || v==shareFBTextView)
		{
			//facebook sharing on facebook wall
			String  access_token = preferences.getString("access_token", null);
			// A missing token or a zero expiry leaves the matching value in the Facebook object
			// unchanged.
			long expires = preferences.getLong("access_expires", 0);

			if(access_token != null) 
			{
				facebook.setAccessToken(access_token);
			}
			if(expires != 0) 
			{
				facebook.setAccessExpires(expires);
			}
			if(facebook.isSessionValid()) 
			{
				postOnWall(getString(R.string.sharemsg));
			}
			else 
			{
				new FbLoginCommon_sharing(ContactActivity.this);
			}
			d.dismiss();
		}
		if(v==shareTwtImageView || v==shareTwtTextView)
		{
			//twitter sharing on twitter wall
			String urlTwitter = "https://twitter.com/share?text="+preferences.getString("name", "")+" "+getString(R.string.sharemsg);
			Intent intent=new Intent(getApplicationContext(),TwitterDialog.class);
			intent.putExtra("twturl", urlTwitter);
			startActivity(intent);
			d.dismiss();
		}

		if(v==inviteFrndTextView)
		{
			// Set before sendDialog runs, so the dialog is built in invite mode.
			flag_inviteFrnd=true;
			d= new Dialog(this, R.style.Theme_Transparent);
			d.addContentView(sendDialog(), new ViewGroup.LayoutParams(400*MyConstant.SCREEN_WIDTH/480,ViewGroup.LayoutParams.WRAP_CONTENT));
			d.show();
		}

		if(v==ownrIconImageView)
		{
			// Opening a contact's list needs exactly one checked contact; its id and the
			// remembered ownerName are passed along.
			if(contact_ids.isEmpty())
			{
				Toast.makeText(getApplicationContext(), R.string.selectcont, Toast.LENGTH_SHORT).show();
			}
			else if (contact_ids.size()>1) 
			{
				Toast.makeText(getApplicationContext(), R.string.selectanyoneitm, Toast.LENGTH_SHORT).show();
			}
			else 
			{
				Intent intent = new Intent(getApplicationContext(), MyListActivity.class);
				intent.putExtra("ownerName", ownerName);
				intent.putExtra("ownerID", contact_ids.get(0));
				startActivity(intent);
			}
		}

		if(v==phoneImageView || v==phoneTextView)
		{
			if(phone_no.isEmpty())
				Toast.makeText(getApplicationContext(), "Number not found for make a call.", Toast.LENGTH_SHORT).show();
			else {
				String callNoString=phone_no.toString().replace("[","").replace("]","");
				// With several numbers the user picks one from a list; a single number is called
				// directly after its brackets are stripped, so "[+123]" becomes "+123".
				if(phone_no.size()>1) 
				{				
					final String[] items = phone_no.toArray(new String[phone_no.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(ContactActivity.this);
					builder.setTitle(R.string.phone);
					builder.setItems(items,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int item) 
						{
							call(items[item]);
						}
					});
					builder.create().show();
				}
				else
					call(callNoString);
			}
		}
	}

	//for facebook sharing on FB wall
	public void postOnWall(final String msg)
	{
		progressDialog = ProgressDialog.show(ContactActivity.this, null, getString(R.string.loading));
		progressDialog.setCancelable(true);
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				String  access_token = preferences.getString("access_token", null);
				long expires = preferences.getLong("access_expires", 0);
				if(access_token != null) 
				{
					facebook.setAccessToken(access_token);
				}
				if(expires != 0) 
				{
					facebook.setAccessExpires(expires);
				}
				if(facebook.isSessionValid()) 
				{
					try {
						response_FB = facebook.request("me");
						Bundle parameters = new Bundle();                  
						parameters.putString("message", getString(R.string.sharemsg));
						parameters.putString("link", "https://showcase.example/");
						parameters.putString("caption", "https://showcase.example/");
						parameters.putString("description", " ");
						response_FB = facebook.request("me/feed", parameters,"POST");
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler2.sendEmptyMessage(1);
				}
				else
				{
					handler2.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	/**
	 * ACTION_CALL dials at once without showing the dialer and needs the CALL_PHONE permission.
	 * Only a missing handler activity is caught, and its message is shown as a toast.
	 */
	private void call(String no)
	{
		try 
		{
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:"+no));
			startActivity(callIntent);
		} 
		catch (ActivityNotFoundException activityException) 
		{
			activityException.printStackTrace();
			Toast.makeText(getApplicationContext(),activityException.toString(), Toast.LENGTH_SHORT).show();	
		}
	}

	//LoadImage from WebOperation
	public Drawable LoadImageFromWebOperations(String url)
	{
		try {
			URL	url2= new URL(url.replaceAll(" ", "%20"));
			HttpURLConnection connection = (HttpURLConnection) url2.openConnection();
			connection.setConnectTimeout(5000);
			InputStream is = connection.getInputStream();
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

	@Override
	protected void onStop() 
	{
		super.onStop();
		SharedPreferences.Editor editor = preferences.edit();
		// Pairs with getView, which sets img_contact to true while rows are displayed.
		editor.putBoolean("img_contact", false);
		editor.commit();

		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result 7, whether as this screen's request code or as a child's result code, is passed
		// back to the caller as result 7 and this screen finishes, so a chain of screens closes
		// together.
		if(requestCode==7)
		{
			setResult(7);
			finish();
		}
		if(resultCode==7)
		{
			setResult(7);
			finish();
		}	
	}

	@Override
	public void onPause() {
		// adView exists only for free users on the AdMob branch; otherwise it stays null, and
		// these lifecycle forwards are skipped.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

}
