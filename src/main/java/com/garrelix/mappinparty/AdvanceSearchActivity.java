/*
 * Builds an advanced search from a free-text keyword and four optional filters: country, price
 * range, category and origin. The first time a filter label is tapped, its options are fetched
 * from the server on a worker thread. A Handler on the UI thread then parses the JSON into
 * parallel name and code lists and shows a pick list; later taps reuse those cached lists. The
 * chosen codes live in string fields, with "0" meaning no filter. A search, from the button or the
 * keyboard's search action, needs at least one keyword or filter; it writes them to shared
 * preferences and opens MyListActivity, while free users also see a banner area.
 */
package com.garrelix.mappinparty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrelix.util.MyEditText;
import com.garrelix.util.ToolBarView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvanceSearchActivity extends Activity implements OnClickListener{
	/**
	 * Each filter has a label view, which shows the chosen name, and a DD view; tapping either one
	 * opens the same pick list.
	 */
	private TextView countryTextView,priceTextView,catTextView,originTextView,countryDDTextView,priceDDTextView,catDDTextView,originDDTextView,backTextView;
	private EditText searchEditText;
	private Button searchButton;
	/**
	 * Raw body of the latest list request. getData writes it on the worker thread, and setData
	 * reads it on the UI thread after message 1 arrives, so it holds only one request's result at
	 * a time.
	 */
	private String response;
	/**
	 * Each name list runs parallel to its code list: index i of one matches index i of the other.
	 * Index 0 holds a prompt with an empty code. An empty list means the options were never loaded
	 * or were reset, so the next tap fetches them again.
	 */
	private ArrayList<String> countryArrayList=new ArrayList<String>();
	private ArrayList<String> countryCodeArrayList=new ArrayList<String>();
	private ArrayList<String> priceArrayList=new ArrayList<String>();
	private ArrayList<String> priceCodeArrayList=new ArrayList<String>();
	private ArrayList<String> catArrayList=new ArrayList<String>();
	private ArrayList<String> catCodeArrayList=new ArrayList<String>();
	private ArrayList<String> originArrayList=new ArrayList<String>();
	private ArrayList<String> originCodeArrayList=new ArrayList<String>();
	/**
	 * Chosen filter codes, where "0" means no filter. Both search paths compare all four against
	 * "0" to decide whether anything was selected.
	 */
	private String priceCodeString = "0";
	private String countryCodeString = "0";
	private String catCodeString = "0";
	private String originCodeString = "0";
	private String searchString = "";
	/**
	 * Preferences file "My_Pref"; the search values are committed here for the next screen.
	 */
	SharedPreferences preferences;
	/**
	 * R.string id of the filter being loaded. It must be set before callDialogForSelectOption,
	 * because getData and setData both switch on it.
	 */
	int selectOption;
	ProgressDialog progressDialog;
	View toolbarLN;
	/**
	 * Created only for free users when adValue is "No"; the lifecycle methods below skip it while
	 * it is null.
	 */
	private AdView adView;
	Display display;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		preferences = getSharedPreferences("My_Pref", MODE_PRIVATE);
		display = getWindowManager().getDefaultDisplay();
		setContentView(R.layout.advancesearch);
		// Keeps the soft keyboard closed when the screen opens, even though the keyword field
		// exists.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
		// Marks the search tab as selected in the shared tool bar.
		LinearLayout tab = (LinearLayout)findViewById(ToolBarView.SEARCH);
		tab.setBackgroundResource(R.drawable.tab_selected_bg);
		toolbarLN = findViewById(R.id.toolView);
		// Must run after setContentView, since it looks up views in that layout.
		middleLayout();
		backTextView = (TextView)findViewById(R.id.backBtn);
		backTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				AdvanceSearchActivity.this.finish();								
			}
		});
	}
	/**
	 * Binds the filter views and the search box, wires all click handling to this activity, and
	 * sets up the banner area according to the user type and ad preferences.
	 */
	private void middleLayout()
	{
		countryTextView = (TextView)findViewById(R.id.countryTextView);
		priceTextView = (TextView)findViewById(R.id.priceRangeTextView);
		catTextView = (TextView)findViewById(R.id.cateTextView);
		originTextView = (TextView)findViewById(R.id.originTextView);
		countryDDTextView = (TextView)findViewById(R.id.countryDDTextView);
		priceDDTextView = (TextView)findViewById(R.id.priceRangeDDTextView);
		catDDTextView = (TextView)findViewById(R.id.cateDDTextView);
		originDDTextView = (TextView)findViewById(R.id.originDDTextView);
		searchButton = (Button)findViewById(R.id.searchBtn);
		//find the search edittext
		searchEditText = (MyEditText)findViewById(R.id.edittext);
		// Prefills the keyword from "search_key". onStop blanks that key, so the text survives
		// only until this screen stops.
		searchEditText.setText(preferences.getString("search_key", ""));
		searchEditText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Hides the tool bar while the user types. It comes back on the search action or
				// on any key press.
				toolbarLN.setVisibility(View.GONE);					
			}
		});
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false for other editor actions leaves them to the default handling.
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					// to close key board
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					toolbarLN.setVisibility(View.VISIBLE);
					// Same rule as the search button: the search is blocked only when the keyword
					// is empty and all four codes are "0". For example, an empty keyword with
					// country code "12" still proceeds.
					if(!(searchEditText.getText().length()==0 && 
							catCodeString.equals("0") &&
							priceCodeString.equals("0") &&
							countryCodeString.equals("0") &&
							originCodeString.equals("0") ))
					{
						searchString = searchEditText.getText().toString();
						// commit writes synchronously, so the values are stored before the next
						// activity is started.
						Editor editor = preferences.edit();
						editor.putBoolean("flag_advance", true);
						editor.putString("searchKeyword", searchString);
						editor.putString("countryCodeString", countryCodeString);
						editor.putString("priceCodeString", priceCodeString);
						editor.putString("catCodeString", catCodeString);
						editor.putString("originCodeString", originCodeString);
						editor.commit();
						Intent i = new Intent(getApplicationContext(),MyListActivity.class);
						startActivity(i);
					}
					else
					{
						Toast.makeText(getApplicationContext(), R.string.selectoneoption, Toast.LENGTH_SHORT).show();
					}
					handled = true;
				}
				return handled;
			}
		});
		
		// Label and DD views both route to this activity's onClick, which tells them apart by
		// reference.
		countryTextView.setOnClickListener(this);
		priceTextView.setOnClickListener(this);
		catTextView.setOnClickListener(this);
		originTextView.setOnClickListener(this);
		
		countryDDTextView.setOnClickListener(this);
		priceDDTextView.setOnClickListener(this);
		catDDTextView.setOnClickListener(this);
		originDDTextView.setOnClickListener(this);
		
		searchButton.setOnClickListener(this);
		
		final LinearLayout ll_ads = (LinearLayout)findViewById(R.id.ll_ads);
		// The banner area is used only when userType is "Free", which is also the default when the
		// key is missing. Otherwise the container is hidden.
		if(preferences.getString("userType","Free").equalsIgnoreCase("Free"))
		{
			// adValue "No" selects an AdView. Any other value, including the default "", selects
			// the server image banner.
			if(preferences.getString("adValue", "").equalsIgnoreCase("No"))
			{
				// Both width branches build the same ad unit with the same banner size.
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
				// The container stays hidden until an ad loads and is hidden again if loading
				// fails.
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						ll_ads.setVisibility(View.GONE);
					}
					@Override
					public void onAdLoaded() {
						ll_ads.setVisibility(View.VISIBLE);
					}
				});
				((LinearLayout)findViewById(R.id.ll_ads)).setVisibility(View.GONE);
				// A gray inner layout holds the ad, filling the container with weight 1 and pinned
				// to the bottom center.
				LinearLayout inner = new LinearLayout(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				lp.weight = 1f;
				lp.gravity = Gravity.BOTTOM|Gravity.CENTER;
				inner.setBackgroundColor(Color.GRAY);						
				inner.addView(adView,0,lp);
				ll_ads.addView(inner);
				// The request marks the emulator as a test device.
				adView.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());
			}
			else
			{
				final ImageView iv = new ImageView(this);
				// The height scales with the screen in integer arithmetic, multiplying before
				// dividing. For example, a 1600 px tall display gives 1600*90/800 = 180 px.
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,display.getHeight()*90/800);
				lp1.weight = 1f;
				lp1.gravity = Gravity.BOTTOM|Gravity.CENTER;					
				iv.setLayoutParams(lp1);
				// The image is fetched on its own thread and set on the view when it arrives; on
				// failure the drawable is null and the view gets no background.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final Drawable banner = LoadImageFromWebOperations(getString(R.string.server_urlbanner)+preferences.getString("imageString", ""));
						// The drawable is posted back to the view so that it is set on the UI
						// thread, as view changes require.
						iv.post(new Runnable() {
							@Override
							public void run() {
								iv.setBackgroundDrawable(banner);
							}
						});
					}
				}).start();
				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Tapping the banner opens the stored bannerURL in a view intent.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(preferences.getString("bannerURL", "")));
			    		startActivity(browserIntent);	
					}
				});
				((LinearLayout)findViewById(R.id.ll_ads)).addView(iv);
			}
		}
		else
		{
			((LinearLayout)findViewById(R.id.ll_ads)).setVisibility(View.GONE);
		}
	}	
	/**
	 * Shows a cancelable loading dialog and runs getData off the UI thread. The Handler dismisses
	 * the dialog when the result arrives.
	 */
	public void callDialogForSelectOption()
	{
		progressDialog = ProgressDialog.show(this,null, getString(R.string.loading));
		progressDialog.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
			getData();
			}
		}).start();
	}
	/**
	 * Runs on the worker thread. It builds the list URL from server_url plus an action name and
	 * the languageId preference (default "1"), stores the body in response, then sends message 1.
	 * A selectOption outside the four cases sends no message.
	 */
	public void getData()
	{
		switch (selectOption) 
		{
		case R.string.country:
			response = Connection.ConnectionResponse(getString(R.string.server_url)+"action=countryList&languageId="+preferences.getString("langId", "1"));
			handler.sendEmptyMessage(1);
			break;
		case R.string.pricerange:
			response = Connection.ConnectionResponse(getString(R.string.server_url)+"action=pricerangeList&languageId="+preferences.getString("langId", "1"));
			handler.sendEmptyMessage(1);
			break;
		case R.string.category:
			response = Connection.ConnectionResponse(getString(R.string.server_url)+"action=categoryList&languageId="+preferences.getString("langId", "1"));
		   	handler.sendEmptyMessage(1);
			break;
		case R.string.origin:
			response = Connection.ConnectionResponse(getString(R.string.server_url)+"action=originList&languageId="+preferences.getString("langId", "1"));
			handler.sendEmptyMessage(1);
		    break;

		default:
			break;
		}
	}
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread, where dialogs and views can be touched.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			// The dialog may already be gone if the user cancelled it, hence the check before
			// dismissing.
			if(progressDialog!=null&&progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			switch (msg.what) 
			{
			case 1:
				setData();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * For the pending filter, this resets the name and code lists and the matching GlobalClass
	 * lists. It adds the prompt at index 0, appends one entry per JSON object, and then shows the
	 * pick list. For example, [{"txtname":"A","intcountryid":"5"}] gives names [prompt,"A"] and
	 * codes ["","5"]. Picking "A" sets countryCodeString to "5".
	 */
	public void setData()
	{
		switch (selectOption) 
		{
			case R.string.country:
				countryArrayList.clear();
				countryCodeArrayList.clear();
				((GlobalClass)getApplicationContext()).getCountryArrayList().clear();
				((GlobalClass)getApplicationContext()).getCountryCodeArrayList().clear();
				countryArrayList.add(getString(R.string.selectcountry));
				countryCodeArrayList.add("");
				// On a parse failure, only the stack trace is printed. The list keeps just the
				// prompt, so the dialog shows a single entry.
				try {
					JSONArray jsonArray = new JSONArray(response);
					// The lists are handed to GlobalClass inside the loop, so an empty JSON array
					// leaves the global lists cleared but never set.
					for(int i = 0;i < jsonArray.length();i++)
					{
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						countryArrayList.add(jsonObject.optString("txtname"));
						countryCodeArrayList.add(jsonObject.optString("intcountryid"));
						((GlobalClass)getApplicationContext()).setCountryArrayList(countryArrayList);
						((GlobalClass)getApplicationContext()).setCountryCodeArrayList(countryCodeArrayList);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			    final String[] country = countryArrayList.toArray(new String[countryArrayList.size()]);
			    AlertDialog.Builder builderCountry = new AlertDialog.Builder(this);
			    builderCountry.setItems(country, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int item) {
			            // Picking the prompt clears both lists and resets the code to "0". The
			            // label goes blank and the next tap reloads from the server.
			            if(item==0)
			            {
			            	countryArrayList.clear();
					        countryCodeArrayList.clear();
					        countryTextView.setText("");
					        countryCodeString="0";
			            }
			            else
			            {
			            	countryTextView.setText(country[item]);
					        // Works because the lists are parallel: the same index yields the code
					        // of the shown name.
					        countryCodeString = countryCodeArrayList.get(item);	
			            }
			        	
			        	}
			    });
			    AlertDialog alertCountry = builderCountry.create();
			    alertCountry.show();
			    break;
			    
			    // price range
				
			case R.string.pricerange:
				// Price options are read from the priceRange and pricerangeId keys, in the same
				// shape as countries.
				priceArrayList.clear();
				priceCodeArrayList.clear();
				((GlobalClass)getApplicationContext()).getPriceArrayList().clear();
				((GlobalClass)getApplicationContext()).getPriceCodeArrayList().clear();
				priceArrayList.add(getString(R.string.selectprice));
				priceCodeArrayList.add("");
				try {
					JSONArray jsonArray = new JSONArray(response);
					for(int i = 0;i < jsonArray.length();i++)
					{
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						priceArrayList.add(jsonObject.optString("priceRange"));
						priceCodeArrayList.add(jsonObject.optString("pricerangeId"));
						((GlobalClass)getApplicationContext()).setPriceArrayList(priceArrayList);
						((GlobalClass)getApplicationContext()).setPriceCodeArrayList(priceCodeArrayList);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			    final String[] items = priceArrayList.toArray(new String[priceArrayList.size()]);
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setItems(items, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int item) {
			            // Index 0 works as a reset here too, clearing the cache and returning the
			            // price code to "0".
			            if(item==0)
			            {
				            priceArrayList.clear();
				            priceCodeArrayList.clear();
				            priceTextView.setText("");
				            priceCodeString="0";
			            }
			            else
			            {
				            priceTextView.setText(items[item]);
				            priceCodeString = priceCodeArrayList.get(item);
			            }			            		
			        	}
			    });
			    AlertDialog alert = builder.create();
			    alert.show();		
			    break;
			
			    // categories
				
			case R.string.category:	
				// Category options are read from the categoryName and categoryId keys.
				catArrayList.clear();
				catCodeArrayList.clear();
				((GlobalClass)getApplicationContext()).getCatArrayList().clear();
				((GlobalClass)getApplicationContext()).getCatCodeArrayList().clear();
				catArrayList.add(getString(R.string.selectcat));
				catCodeArrayList.add("");
				try {
					JSONArray jsonArray = new JSONArray(response);
					for(int i = 0;i < jsonArray.length();i++)
					{
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						catArrayList.add(jsonObject.optString("categoryName"));
						catCodeArrayList.add(jsonObject.optString("categoryId"));
						((GlobalClass)getApplicationContext()).setCatArrayList(catArrayList);
						((GlobalClass)getApplicationContext()).setCatCodeArrayList(catCodeArrayList);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			    final String[] cats = catArrayList.toArray(new String[catArrayList.size()]);
			    AlertDialog.Builder builderCat = new AlertDialog.Builder(this);
			    builderCat.setItems(cats, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int item) {
			            if(item==0)
			            {
				            catArrayList.clear();
				            catCodeArrayList.clear();
				            catTextView.setText("");
				            catCodeString="0";
			            }
			            else
			            {
			    		    catTextView.setText(cats[item]);
						    catCodeString = catCodeArrayList.get(item);
			            }			            		
			        	}
			    });
			    AlertDialog alertCat = builderCat.create();
			    alertCat.show();
			    break;
			    
			    // origin
			
			case R.string.origin:
				// Origin options are read from the txtname and intcountryid keys, the same keys
				// the country list uses.
				originArrayList.clear();
				originCodeArrayList.clear();
				((GlobalClass)getApplicationContext()).getOriginArrayList().clear();
				((GlobalClass)getApplicationContext()).getOriginCodeArrayList().clear();
				originArrayList.add(getString(R.string.selectorigin));
				originCodeArrayList.add("");
				try {
					JSONArray jsonArray = new JSONArray(response);
					for(int i = 0;i < jsonArray.length();i++)
					{
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						originArrayList.add(jsonObject.optString("txtname"));
						originCodeArrayList.add(jsonObject.optString("intcountryid"));
						((GlobalClass)getApplicationContext()).setOriginArrayList(originArrayList);
						((GlobalClass)getApplicationContext()).setOriginCodeArrayList(originCodeArrayList);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			    final String[] origin = originArrayList.toArray(new String[originArrayList.size()]);
			    AlertDialog.Builder builderOrigin = new AlertDialog.Builder(this);
			    builderOrigin.setItems(origin, new DialogInterface.OnClickListener() 
			    {
			        public void onClick(DialogInterface dialog, int item) 
			        {
			            if(item==0)
			            {
			            	originArrayList.clear();
					        originCodeArrayList.clear();
					        originTextView.setText("");
					        originCodeString="0";
			            }
			            else
			            {
			            	originTextView.setText(origin[item]);
					        originCodeString = originCodeArrayList.get(item);			
			            }
			        }
			    });
			    AlertDialog alertOrigin = builderOrigin.create();
			    alertOrigin.show();
			    break;
			}
			
	}
	/**
	 * Opens the URL with spaces encoded as %20 and a 5 second connect timeout, then decodes the
	 * stream into a Drawable. It returns null on a malformed URL or I/O failure. It blocks, so it
	 * has to be called off the UI thread, as the banner thread does.
	 */
	public Drawable LoadImageFromWebOperations(String url) {
	    Drawable d=null;
		try {
	        URL url1 = new URL(url.replaceAll(" ", "%20"));
	        HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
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
	@Override
	protected void onStop() {
		super.onStop();
		// Blanks the stored keyword whenever the screen stops, so the next visit starts with an
		// empty field.
		Editor editor = preferences.edit();
		editor.putString("search_key", "");
		editor.commit();
	} 
	@Override
	public void onClick(View v) 
	{
		// An empty cache triggers a server fetch through setData. Otherwise the dialog is rebuilt
		// from the cached lists. Each filter uses the same item-0 reset and index lookup as
		// setData.
		if(v == countryTextView||v==countryDDTextView)
		{
			if(countryArrayList.isEmpty())
			{
				selectOption = R.string.country;
				callDialogForSelectOption();
			}
			else
			{	
			    final String[] items = countryArrayList.toArray(new String[countryArrayList.size()]);
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setItems(items, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int item) {
			            if(item==0)
			            {
			            	countryArrayList.clear();
					        countryCodeArrayList.clear();
					        countryTextView.setText("");
					        countryCodeString="0";
			            }
			            else
			            {
			            	countryTextView.setText(items[item]);
					        countryCodeString = countryCodeArrayList.get(item);	
			            }
			        	
			        }
			    });
			    AlertDialog alert = builder.create();
			    alert.show();	
			}

		}
		// These checks are independent ifs, but a view matches at most one of them, since each
		// compares against distinct view references.
		if(v == priceTextView||v==priceDDTextView)
		{
			if(priceArrayList.isEmpty())
			{
				selectOption = R.string.pricerange;
				callDialogForSelectOption();
			}
			else
			{
			    final String[] items = priceArrayList.toArray(new String[priceArrayList.size()]);
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setItems(items, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int item) {
			            if(item==0)
			            {
				            priceArrayList.clear();
				            priceCodeArrayList.clear();
				            priceTextView.setText("");
				            priceCodeString="0";
			            }
			            else
			            {
				            priceTextView.setText(items[item]);
				            priceCodeString = priceCodeArrayList.get(item);
			            }			            		
			        	}
			    });
			    AlertDialog alert = builder.create();
			    alert.show();					
			}
		}
		if(v == catTextView||v==catDDTextView)
		{
			if(catArrayList.isEmpty())
			{
				selectOption = R.string.category;
				callDialogForSelectOption();
			}
			else
			{
			    final String[] cats = catArrayList.toArray(new String[catArrayList.size()]);
			    AlertDialog.Builder builderCat = new AlertDialog.Builder(this);
			    builderCat.setItems(cats, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int item) {
			            if(item==0)
			            {
				            catArrayList.clear();
				            catCodeArrayList.clear();
				            catTextView.setText("");
				            catCodeString="0";
			            }
			            else
			            {
			    		    catTextView.setText(cats[item]);
						    catCodeString = catCodeArrayList.get(item);
			            }			            		
			        	}
			    });
			    AlertDialog alertCat = builderCat.create();
			    alertCat.show();		
			}
		}
		if(v == originTextView||v==originDDTextView)
		{
			if(originArrayList.isEmpty())
			{
				selectOption = R.string.origin;
				callDialogForSelectOption();
			}
			else
			{
			    final String[] origin = originArrayList.toArray(new String[originArrayList.size()]);
			    AlertDialog.Builder builderOrigin = new AlertDialog.Builder(this);
			    builderOrigin.setItems(origin, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int item) {
			            if(item==0)
			            {
			            	originArrayList.clear();
					        originCodeArrayList.clear();
					        originTextView.setText("");
					        originCodeString="0";
			            }
			            else
			            {
			            	originTextView.setText(origin[item]);
					        originCodeString = originCodeArrayList.get(item);			
			            }
			        	
			        }
			    });
			    AlertDialog alertOrigin = builderOrigin.create();
			    alertOrigin.show();
			}
		}
		if(v == searchButton)
		{
			// Search needs a keyword or at least one filter code other than "0"; otherwise a toast
			// asks the user to choose an option.
			if(searchEditText.getText().length()==0 && 
					catCodeString.equals("0") &&
					priceCodeString.equals("0") &&
					countryCodeString.equals("0") &&
					originCodeString.equals("0") )
			{
				Toast.makeText(getApplicationContext(), R.string.selectoneoption, Toast.LENGTH_SHORT).show();
			}
			else
			{
				searchString = searchEditText.getText().toString();
				// The same keys as the keyboard search path, with flag_advance set to true, are
				// committed before MyListActivity starts.
				Editor editor = preferences.edit();
				editor.putBoolean("flag_advance", true);
				editor.putString("searchKeyword", searchString);
				editor.putString("countryCodeString", countryCodeString);
				editor.putString("priceCodeString", priceCodeString);
				editor.putString("catCodeString", catCodeString);
				editor.putString("originCodeString", originCodeString);
				editor.commit();
				Intent i = new Intent(getApplicationContext(),MyListActivity.class);
				startActivity(i);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, back included, makes the tool bar visible again, and then the default key
		// handling runs.
		toolbarLN.setVisibility(View.VISIBLE);
		if (keyCode == KeyEvent.KEYCODE_BACK) 
    	{
	    	toolbarLN.setVisibility(View.VISIBLE);
        	
    	}
        return super.onKeyDown(keyCode, event);
    }
	@Override
	  public void onPause() {
	    // Pause, resume and destroy are forwarded to the AdView only when one was created. It
	    // stays null for paid users and for the image banner.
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

	  /** Called before the activity is destroyed. */
	  @Override
	  public void onDestroy() {
	    if (adView != null) {
	      adView.destroy();
	    }
	    super.onDestroy();
}
}
