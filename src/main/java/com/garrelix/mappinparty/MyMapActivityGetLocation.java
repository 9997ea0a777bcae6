/*
 * An Android screen that lets the user pick a location by dragging a map pin, turns places into
 * coordinates and coordinates into addresses through the Google Geocoding web service, and on Done
 * saves the chosen address and coordinates to the "My_Pref" preferences before closing. onCreate
 * may start a forward lookup of the place text it was given on a plain thread. Each pin drag
 * starts ReverseGeocodeLookupTask, which calls getLocationInfo and, if no address comes back,
 * forward-geocodes the formatted address through getReverseGeoCoding.getAddress. Both lookups
 * write the shared position, address part and addressFull fields from worker threads. The info
 * window and setData read those fields on the UI thread.
 */
package com.garrelix.mappinparty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrelix.mappinparty.parser.DataParserNew;
import com.garrelix.util.Model;
import com.garrelix.util.Parser_Json;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lookups fill the fields below from background threads, and the UI thread reads them later in the
 * info window, the post-lookup pin move and setData.
 */
public class MyMapActivityGetLocation extends FragmentActivity {
       
         
            boolean MoveMap=false;           
            private TextView backTextView;
            TextView headTextView;
            LinearLayout toolLayout;
            
            Display display;
            Model dataParserNewModel;
            DataParserNew dataParserNew;
            SharedPreferences preferences;
            
            /**
             * This is the pin's working position. It is seeded from preferences, replaced by each
             * successful lookup, and written out by setData.
             */
            double currentLatitude;
            double currentLongitude;
            Marker marker;
                 
            Bitmap bm;
            TextView selectedIconTextView;
           
            GoogleMap map;
            /**
             * These hold the raw result of the last lookup before it is copied into
             * currentLatitude/currentLongitude.
             */
            double latitude;
            double longitute;
            boolean flag_dragPin = false;
            boolean flag_dragPinAdd = false;
            /**
             * This starts true. The first failure inside getAddress sets it false and retries with
             * the country alone, and later failures fall back to a reverse lookup instead. Nothing
             * shown sets it back to true.
             */
            boolean flag_getAdd = true;
    		
            String addressState="";
            String addressCountry="";
            /**
             * addressFull is the text shown in the info window and saved as loc_address. It is
             * rebuilt only when a lookup gets as far as assembling the parts.
             */
            String addressFull="";
            String addressPostCode="";
            String country = "";  
            /**
             * This is recomputed from the device language before every request, so the value
             * assigned here is only a starting value.
             */
            String langCode = "en";            
            String formatted_address="";
            String addGPS = "";
            
            /**
             * This holds the last reverse-geocode response, kept so the lookup task can read
             * formatted_address from its first result.
             */
            JSONObject jsonObject ;
            JSONObject location;
            String countryId,stateId;
            String searchAddress = "";
            /**
             * These parts are static, so they are shared by every instance of this activity. They
             * outlive it until the next lookup clears them.
             */
            static String administrative_area_level_1 = "";
        	static String sublocality_level_1= "";
    		static String sublocality_level_2= "";
    		static String sublocality_level_3= "";
    		static String sublocality_level_4= "";
    		static String locality= "";
        	
    	    TextView doneTextView;    	    
    	  
    		@Override
    		public void onCreate(Bundle savedInstanceState) {
    			super.onCreate(savedInstanceState);
    			display = getWindowManager().getDefaultDisplay();
    			setContentView(R.layout.mapview);
    			preferences = getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
    			//setCountry
    			country = getIntent().getStringExtra("country");    			
    			addGPS = getIntent().getStringExtra("addGPS");
    			// The intent must carry an addGPS extra, which may be the empty string, because it
    			// is dereferenced here. When it is non-empty the country is dropped, so a country
    			// of "Japan" with addGPS "Shibuya" searches for "Shibuya" alone.
    			if(!addGPS.equalsIgnoreCase("")){
       				country = "";
       			}    						
    			display = getWindowManager().getDefaultDisplay();    			
    			try {
    				// The user position is preferred, with the last known position as the
    				// fallback. If both are missing, the empty default makes parseDouble throw and
    				// the catch sets 0,0.
    				currentLatitude = (Double.parseDouble(preferences.getString("user_latitude", preferences.getString("last_latitude",""))));
    				currentLongitude = (Double.parseDouble(preferences.getString("user_longitude", preferences.getString("last_longitude",""))));
    			} catch (Exception e) {
    				e.printStackTrace();
    				currentLatitude = 0;
    				currentLongitude = 0;
    			}			
    						
    			// This dialog only shows the drag instruction. Its OK handler is empty because the
    			// button dismisses the dialog on its own.
    			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
    			alertbox.setTitle(getString(R.string.app_name));
    			alertbox.setMessage(getString(R.string.dragpin));
    			alertbox.setPositiveButton(getString(R.string.ok),
    					new DialogInterface.OnClickListener() {

    						public void onClick(DialogInterface arg0, int arg1) {
    							
    						}
    					});
    			final Dialog alert1 = alertbox.create();
    			alert1.setCanceledOnTouchOutside(false);
    			alert1.show();		
    			
    					

    				headTextView = (TextView) findViewById(R.id.headTextView);
    				backTextView = (TextView)findViewById(R.id.backBtn);

    				toolLayout = (LinearLayout) findViewById(R.id.toolbarLNLayoutsub);
    				doneTextView = (TextView) findViewById(R.id.doneBtn);
    				doneTextView.setVisibility(View.VISIBLE);
    				
    				// fromReg_map is a one-shot flag. It is reset at once so only this opening
    				// hides the toolbar, and commit writes it before going on.
    				if(preferences.getBoolean("fromReg_map", false)){
    					SharedPreferences.Editor editor = preferences.edit();   
    					editor.putBoolean("fromReg_map", false);
    					editor.commit();
    					toolLayout.setVisibility(View.GONE);
    				}
    							
    				
    				backTextView.setOnClickListener(new View.OnClickListener() {

    					@Override
    					public void onClick(View v) {
    						finish();

    					}
    				});

    				doneTextView.setOnClickListener(new View.OnClickListener() {
    					
    					@Override
    					public void onClick(View arg0) {
    						// Done saves the current position and address and closes the screen
    						// (see setData).
    						setData();
    					}
    				});
    				

    				// map view
    				map = ((SupportMapFragment) getSupportFragmentManager()
    						.findFragmentById(R.id.map)).getMap();

    				headTextView.setText(" ");	
    				
    				searchAddress = country + addGPS;
    				Log.d("System out","Country: "+searchAddress);
    				// With nothing to search, the pin starts at these fixed coordinates rather
    				// than at the stored position read above.
    				if (searchAddress.equalsIgnoreCase("")) {
    					currentLatitude = 35.654133;
    					currentLongitude = 139.73257;					
    				}else{
    					// getAddress runs off the UI thread and sets currentLatitude and
    					// currentLongitude. The pin and camera placed below at the stored position
    					// then move to the looked-up one; the loading dialog keeps the pin from
    					// being dragged meanwhile.
    					final ProgressDialog loading = ProgressDialog.show(this, null, getString(R.string.loading), true);
    					new Thread(new Runnable() {
    						public void run() {
    							getReverseGeoCoding reverseGeoCoding = new getReverseGeoCoding();
    							reverseGeoCoding.getAddress(searchAddress);
    							// The posted runnable runs only after onCreate returns, so marker,
    							// which is assigned further down on the UI thread, already exists
    							// when it is used.
    							runOnUiThread(new Runnable() {
    								public void run() {
    									loading.cancel();
    									marker.setPosition(new LatLng(currentLatitude, currentLongitude));
    									map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    								}
    							});
    						}
    					}).start();
    				}				

    				// The pin starts at the stored or fallback position. If a lookup is running it
    				// is moved there later, and dragging it starts a reverse lookup.
    				marker = map.addMarker(new MarkerOptions()
    						.position(new LatLng(currentLatitude, currentLongitude))
    						.icon(BitmapDescriptorFactory.defaultMarker())
    						.draggable(true));

    				// Zoom 12.5 with no bearing or tilt, animated over 500 ms.
    				CameraPosition cameraPosition = new CameraPosition.Builder()
    						.target(new LatLng(currentLatitude, currentLongitude))
    						.zoom(12.5f).bearing(0).tilt(0).build();
    				
    				map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),
    						500, null);
    				
    				map.setInfoWindowAdapter(new CustomInfoWindowAdapter());				
    				map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
    					
    					@Override
    					public void onMarkerDragStart(Marker arg0) {
    						Log.d("System out", "onMarkerDragStart..."
    								+ arg0.getPosition());					

    					}
    					
    					@Override
    					public void onMarkerDragEnd(Marker arg0) {
    						// On release the camera re-centres on the pin, and its position is
    						// sent to the background lookup as a two-element list in [latitude,
    						// longitude] order.
    						Log.d("System out", "onMarkerDragEnd..."
    								+ arg0.getPosition().latitude + "..."
    								+ arg0.getPosition().longitude);
    						map.animateCamera(CameraUpdateFactory.newLatLng(arg0
    								.getPosition()));
    						ArrayList<Double> passing = new ArrayList<Double>();
    						 passing.add(arg0.getPosition().latitude);
    						 passing.add(arg0.getPosition().longitude);

    						 /*
    						 * Set up 'context' parameters and the input parameters for the background task.
    						 */
				              ReverseGeocodeLookupTask myTask=new ReverseGeocodeLookupTask();
				              // activityContext must be set before execute because onPreExecute
				              // builds its ProgressDialog on it, and a dialog needs an activity
				              // window.
				              myTask.applicationContext=getApplicationContext();
				              myTask.activityContext=MyMapActivityGetLocation.this;
				                             
    		                  myTask.execute(passing);
    					}

    					@Override
    					public void onMarkerDrag(Marker arg0) {
    						Log.i("System out", "onMarkerDrag...");
    					}
    				});
    			}
    		
    		protected boolean isRouteDisplayed() {

    			return false;
    		}
    		/**
    		 * Saves the result for whoever opened this screen. getLocation=true marks that a pick
    		 * was made, and coordinates are stored as strings by concatenation, e.g. 35.5 becomes
    		 * "35.5". commit is synchronous, so the values are written before finish.
    		 */
    		public void setData(){
    			SharedPreferences.Editor editor = preferences.edit(); 
    			editor.putBoolean("getLocation", true);
    			editor.putString("loc_address", addressFull);
    			editor.putString("loc_country", addressCountry);
    			editor.putString("loc_PostCode", addressPostCode);
    			editor.putString("loc_lat", ""+currentLatitude);
    			editor.putString("loc_long", ""+currentLongitude);
    			editor.commit(); 
    			finish();
    		}
    		/**
    		 * Reverse-geocodes lat/lng and returns the parsed response. From its first result it
    		 * takes the coordinates into currentLatitude/currentLongitude, refills the address
    		 * parts and rebuilds addressFull. If the results are empty, getJSONObject(0) throws
    		 * before the parts are cleared, so the old position, parts and addressFull all remain.
    		 */
    		public JSONObject getLocationInfo(Double lat, Double lng) {
    			
    			// The device language code picks the response language: "jp" gives ja, "ct" gives
    			// zh-TW, "cs" gives zh-CN, and anything else gives en.
    			if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp")){
    				langCode = "ja";
    			}
    			else if(Locale.getDefault().getLanguage().equalsIgnoreCase("ct")){
    				langCode = "zh-TW";
    			}
    			else if(Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
    				langCode = "zh-CN";
    			}
    			else{
    				langCode = "en";
    			}
    		
    			Parser_Json parser_Json = new Parser_Json();
    			JSONObject jsonObject = new JSONObject();
    			try {
    				jsonObject = parser_Json.getJSONfromURL("https://maps.google.com/maps/api/geocode/json?latlng="
    			                          + lat + "," + lng + "&sensor=true" + "&language=" + langCode);

    				JSONArray results = jsonObject.getJSONArray("results");

    				// Only the first result is used. Its coordinates replace the dragged position,
    				// so the saved point is the geocoder's point, not the raw pin drop.
    				longitute = results.getJSONObject(0).getJSONObject("geometry")
    						.getJSONObject("location").getDouble("lng");
    				latitude = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
    				
    				currentLatitude =latitude; 
    				currentLongitude = longitute;
    				
    				JSONArray addressComponents = results.getJSONObject(0).getJSONArray("address_components");

    				// Parts are cleared only after a usable result is parsed, so nothing from the
    				// previous lookup survives into this address.
    				clearAddressParts();
    								
    				//Getting Address Individual
    				for(int i=0; i<addressComponents.length(); i++)
    				{
    					JSONObject component = addressComponents.getJSONObject(i);
    					String long_name = component.getString("long_name");					
    					// Only the first entry of a component's types decides its slot, e.g. types
    					// ["locality","political"] go to locality.
    					String types_loc = component.getJSONArray("types").getString(0);
    					
    					if(!TextUtils.isEmpty(long_name)||!long_name.equals(null)||long_name.length()>0 || (long_name != "")){
    					
    						// For the languages jp/ct/cs each part gets a leading comma, and for
    						// others a trailing one, so that either assembly order below reads
    						// with commas between parts.
    						if(types_loc.equalsIgnoreCase("locality")){								
    							if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
    								locality = ","+long_name;
    							}
    							else{
    								locality = long_name+",";
    							}						
    						}
    						else if(types_loc.equalsIgnoreCase("administrative_area_level_1")){
    							if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
    								administrative_area_level_1 = ","+long_name;
    							}
    							else{
    								administrative_area_level_1 = long_name+",";
    							}						
    						}
    						else if(types_loc.equalsIgnoreCase("sublocality_level_1") || types_loc.equalsIgnoreCase("sublocality")){
    							if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
    								sublocality_level_1 = ","+long_name;
    							}
    							else{

    								sublocality_level_1 = long_name+",";
    							}						
    						}
    						else if(types_loc.equalsIgnoreCase("sublocality_level_2") || types_loc.equalsIgnoreCase("route")){
    							if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
    								sublocality_level_2 = ","+long_name;
    							}
    							else{
    								sublocality_level_2 = long_name+",";
    							}							
    						}
    						else if(types_loc.equalsIgnoreCase("sublocality_level_3") || types_loc.equalsIgnoreCase("street_number")){
    							if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
    								sublocality_level_3 = ","+long_name;
    							}
    							else{
    								sublocality_level_3 = long_name+",";
    							}							
    						}
    						else if(types_loc.equalsIgnoreCase("sublocality_level_4")){
    							if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
    								sublocality_level_4 = ","+long_name;
    							}
    							else{
    								sublocality_level_4 = long_name+",";
    							}							
    						}
    						else if(types_loc.equalsIgnoreCase("country")){								
    							// Country and postcode are stored without commas. The country ends
    							// one assembly order and starts the other, and the postcode is
    							// saved separately.
    							addressCountry = long_name;								
    						}
    						else if(types_loc.equalsIgnoreCase("postal_code")){								
    							addressPostCode = long_name;								
    						}
    					}
    				}
							
    				
    				//Getting Full Address Format
    				if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
    					// The address runs from largest to smallest area: country "Japan",
    					// ",Tokyo" and ",Minato" give "Japan,Tokyo,Minato".
    					addressFull = addressCountry+administrative_area_level_1+locality+sublocality_level_1+sublocality_level_2+sublocality_level_3+sublocality_level_4;
    				}
    				else{
    					// The address runs from smallest to largest area: "1,", "Main St,",
    					// "Springfield,", "IL," and "United States" give "1,Main
    					// St,Springfield,IL,United States".
    					addressFull = sublocality_level_4+sublocality_level_3+sublocality_level_2+sublocality_level_1+locality+administrative_area_level_1+addressCountry;
    				}
    				
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}

    			return jsonObject;
    		}
    		
    		/**
    		 * The bubble view is inflated once and reused. Because getInfoWindow returns a view,
    		 * the Maps API uses it as the whole window and does not consult getInfoContents.
    		 */
    		class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    			private final View mWindow;

    			CustomInfoWindowAdapter() {
    				mWindow = getLayoutInflater().inflate(R.layout.bubble_gps, null);
    			}

    			@Override
    			public View getInfoWindow(Marker marker) {
    				render(marker, mWindow);
    				return mWindow;
    			}

    			private void render(Marker marker, View view) {  				
    	
    				TextView curLocTextView = (TextView) view.findViewById(R.id.curLocTextView);
    				curLocTextView.setText(getString(R.string.dragpin));
    				
    				TextView addTextView 	= (TextView) view.findViewById(R.id.indcityTextView);
    				// This reads addressFull when the window is drawn, so it shows the latest
    				// lookup's text.
    				addTextView.setText(""+addressFull);   				
    				
    			}

    			@Override
    			public View getInfoContents(Marker marker) {
    				return null;
    			}
    		}
    		
    		/**
    		 * Reinterprets text that may hold UTF-8 bytes read as Latin-1. Each char becomes one
    		 * byte, and if those bytes are valid UTF-8 they are decoded again. For example, "Ã©"
    		 * becomes bytes C3 A9 and then "é". Otherwise the input comes back unchanged.
    		 */
    		public static String fixEncoding(String response) {
    		    try {
    		        byte[] u = response.getBytes("ISO-8859-1");
    		        if (validUTF8(u)) {
    		            response = new String(u, "UTF-8");
    		        }
    		    } catch (UnsupportedEncodingException e) {
    		        // Both charsets are required on every Java platform, so this path is not
    		        // expected to be reached.
    		        throw new IllegalStateException("No Latin1 or UTF-8: "
    		                + e.getMessage());
    		    }
    		    return response;
    		}

    		/**
    		 * Returns true when the bytes, after an optional EF BB BF byte-order mark, form
    		 * well-shaped UTF-8 sequences. Each lead byte sets how many 10xxxxxx continuation
    		 * bytes must follow.
    		 */
    		public static boolean validUTF8(byte[] input) {
    		    int i = 0;
    		    // Check for BOM
    		    if (input.length >= 3 && (input[0] & 0xFF) == 0xEF
    		            && (input[1] & 0xFF) == 0xBB & (input[2] & 0xFF) == 0xBF) {
    		        i = 3;
    		    }

    		    int end;
    		    for (int j = input.length; i < j; ++i) {
    		        // The byte is widened with its sign, so 0xC3 becomes -61. The masks below
    		        // still see its low eight bits correctly.
    		        int octet = input[i];
    		            if ((octet & 0x80) == 0) {
    		                continue; // ASCII
    		            }

    		            // Check for UTF-8 leading byte
    		            if ((octet & 0xE0) == 0xC0) {
    		                // 110xxxxx takes one continuation byte, 1110xxxx takes two and
    		                // 11110xxx takes three. A stray continuation byte or anything from F8
    		                // up fails.
    		                end = i + 1;
    		            } else if ((octet & 0xF0) == 0xE0) {
    		                end = i + 2;
    		            } else if ((octet & 0xF8) == 0xF0) {
    		                end = i + 3;
    		            } else {
    		                return false;
    		            }

    		            // Truncated sequence at the end of the input
    		            if (end >= input.length) {
    		                // A sequence needing bytes past the end fails. In [41, E3, 81], E3 at
    		                // index 1 needs end 3, which equals the length.
    		                return false;
    		            }

    		            // This leaves i on the last continuation byte, and the for loop's ++i then
    		            // moves past it.
    		            while (i < end) {
    		                i++;
    		                octet = input[i];
    		                if ((octet & 0xC0) != 0x80) {
    		                    // Not a valid trailing byte
    		                    return false;
    		                }
    		            }
    		    }
    		    return true;
    		}
			
			
		    
		  	/**
		  	 * This runs one reverse lookup per pin drop. A modal dialog covers it on the UI
		  	 * thread, the network work runs on a worker thread, and the result is applied back on
		  	 * the UI thread.
		  	 */
		  	public class ReverseGeocodeLookupTask extends AsyncTask<ArrayList<Double>, Void, String> {
		  	  
		  	        /*
		  	         * Progress dialog displayed to the user while performing the operation.
		  	         */
		  	        
		  	        private ProgressDialog dialog;		  	  
		  	        protected Context applicationContext;
		  	        protected Context activityContext;
		  	  
		  	        @Override
		  	        protected void onPreExecute() {
		  	           dialog = ProgressDialog.show(activityContext, null, getString(R.string.loading), true);
		  	        }
		  	        
		  	        // Loading in background
		  	        @Override
		  	        protected String doInBackground(ArrayList<Double>... params) {
		  	            // The list is read in the [latitude, longitude] order built in
		  	            // onMarkerDragEnd.
		  	            ArrayList<Double> passed = params[0];
		  	            double lat = passed.get(0).doubleValue();
		  	            double lon = passed.get(1).doubleValue();
		  	            
		  	            jsonObject = getLocationInfo(lat, lon);
		  	          
		  	            // When the reverse lookup left no address, the first result's
		  	            // formatted_address is cleaned and then forward-geocoded, which refills
		  	            // the parts, addressFull and the position. Removing spaces turns "1 Main
		  	            // St" into "1MainSt". If reading it throws, the formatted_address from an
		  	            // earlier run is searched instead.
		  	            if(addressFull.equalsIgnoreCase("")){
		  	            	try {
		  	            		location	=	jsonObject.getJSONArray("results").getJSONObject(0);
				    			formatted_address = location.getString("formatted_address");
				    			formatted_address	=	fixEncoding(formatted_address);
				    			formatted_address = formatted_address.replaceAll(" ", "");
			    			} catch (JSONException e) {
			    				
			    				e.printStackTrace();
			    			}
		  	            	
		  	            	getReverseGeoCoding reverseGeoCoding = new getReverseGeoCoding();
				    		reverseGeoCoding.getAddress(formatted_address);
		  	            } 
		  	            // This may be the address rebuilt by the forward lookup rather than the
		  	            // one from getLocationInfo.
		  	            return addressFull;
		  	        }
		  	  
		  	        /*
		  	         * Display the results of the lookup.
		  	         */
		  	        @Override
		  	        protected void onPostExecute(String result) {
		  	            dialog.cancel();
		  	            addressFull	=	result;		  	           
		  	            // The adapter is replaced only when there is text to show. With an empty
		  	            // result the previous adapter stays.
		  	            if(!addressFull.equalsIgnoreCase("")){	
		  	            	map.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		  	            }
		  	        }
		  	    }
		  		
		  	/** Empties the address parts, country and postcode that a lookup fills. */
		  	void clearAddressParts() {
		  			// addressFull is not reset here, so it keeps its old text until a later parse
		  			// rebuilds it.
		  			sublocality_level_4 = "";
		  			locality = "";
		  			administrative_area_level_1 = "";
		  			sublocality_level_1= "";
		  			sublocality_level_2= "";
		  			sublocality_level_3= "";
		  			addressCountry = "";
		  			addressPostCode = "";
		  	}

		  	/**
		  	 * Forward-geocodes free text into the shared position and address fields. It is used
		  	 * on a plain thread from onCreate and inside the lookup task.
		  	 */
		  	public class getReverseGeoCoding {

		  	public void getAddress(final String address) {
		  				
		  			// Clearing comes before the request, unlike in getLocationInfo, so a failed
		  			// lookup leaves empty parts but the old addressFull.
		  			clearAddressParts();
		  			
		      		if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp")){
		      			langCode = "ja";
		      		}
		      		else if(Locale.getDefault().getLanguage().equalsIgnoreCase("ct")){
		      			langCode = "zh-TW";
		      		}
		      		else if(Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
		      			langCode = "zh-CN";
		      		}
		      		else{
		      			langCode = "en";
		      		}					
		  				Parser_Json parser_Json = new Parser_Json();
		  				try {					        
		  						// The one-argument URLEncoder.encode uses the platform default
		  						// charset and turns spaces into '+', e.g. "Tokyo Tower" becomes
		  						// "Tokyo+Tower".
		  						JSONObject jsonObject	=	parser_Json.getJSONfromURL("https://maps.google.com/maps/api/geocode/json?address="+URLEncoder.encode(address)
		  								+"&sensor=false" +"&language=" + langCode);
		  						JSONArray results = jsonObject.getJSONArray("results");
		  						longitute = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
		  						latitude = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");													
		  						
		  						// These are the values the UI runnable in onCreate reads to move
		  						// the pin once this returns.
		  						currentLatitude =latitude; 
		  						currentLongitude = longitute;
		  						
		  						JSONArray addressComponents = results.getJSONObject(0).getJSONArray("address_components");	  						
		  						
		  						//Getting Address Individual
		  						for(int i=0; i<addressComponents.length(); i++)
		  						{
		  							JSONObject component = addressComponents.getJSONObject(i);
		  							String long_name = component.getString("long_name");					
		  							String types_loc = component.getJSONArray("types").getString(0);
		  							
		  							// Components are slotted and comma-marked exactly as in
		  							// getLocationInfo, and the address is assembled in the same
		  							// two orders.
		  							if(!TextUtils.isEmpty(long_name)||!long_name.equals(null)||long_name.length()>0 || (long_name != "")){
		  	    					
			    						if(types_loc.equalsIgnoreCase("locality")){								
			    							if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
			    								locality = ","+long_name;
			    							}
			    							else{
			    								locality = long_name+",";
			    							}						
			    						}
			    						else if(types_loc.equalsIgnoreCase("administrative_area_level_1")){
			    							if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
			    								administrative_area_level_1 = ","+long_name;
			    							}
			    							else{
			    								administrative_area_level_1 = long_name+",";
			    							}						
			    						}
			    						else if(types_loc.equalsIgnoreCase("sublocality_level_1") || types_loc.equalsIgnoreCase("sublocality")){
			    							if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
			    								sublocality_level_1 = ","+long_name;
			    							}
			    							else{

			    								sublocality_level_1 = long_name+",";
			    							}						
			    						}
			    						else if(types_loc.equalsIgnoreCase("sublocality_level_2") || types_loc.equalsIgnoreCase("route")){
			    							if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
			    								sublocality_level_2 = ","+long_name;
			    							}
			    							else{
			    								sublocality_level_2 = long_name+",";
			    							}							
			    						}
			    						else if(types_loc.equalsIgnoreCase("sublocality_level_3") || types_loc.equalsIgnoreCase("street_number")){
			    							if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
			    								sublocality_level_3 = ","+long_name;
			    							}
			    							else{
			    								sublocality_level_3 = long_name+",";
			    							}							
			    						}
			    						else if(types_loc.equalsIgnoreCase("sublocality_level_4")){
			    							if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
			    								sublocality_level_4 = ","+long_name;
			    							}
			    							else{
			    								sublocality_level_4 = long_name+",";
			    							}							
			    						}
			    						else if(types_loc.equalsIgnoreCase("country")){								
			    							addressCountry = long_name;								
			    						}
			    						else if(types_loc.equalsIgnoreCase("postal_code")){								
			    							addressPostCode = long_name;								
			    						}
			    					}
	    						}
	    						//Getting Full Address Format
			    				if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
			    					addressFull = addressCountry+administrative_area_level_1+locality+sublocality_level_1+sublocality_level_2+sublocality_level_3+sublocality_level_4;
			    				}
			    				else{
			    					addressFull = sublocality_level_4+sublocality_level_3+sublocality_level_2+sublocality_level_1+locality+administrative_area_level_1+addressCountry;
			    				}
		  							
		  						
		  							
		  						
		  				} catch (Exception e) {
		  					// Any failure, from network trouble to empty results, lands here. The
		  					// first one retries with the country extra alone, which onCreate
		  					// blanked if addGPS was given. Any later one reverse-geocodes the
		  					// current position, so at most one extra forward search is made per
		  					// activity.
		  					e.printStackTrace();
		  					if(flag_getAdd){
			  	        		flag_getAdd = false;
			  	        		getReverseGeoCoding reverseGeoCoding = new getReverseGeoCoding();
			  		    		reverseGeoCoding.getAddress(country);
			  	        	}else{
			  	        		// The returned JSON is ignored. The call matters only for the
			  	        		// address and position fields it updates.
			  	        		getLocationInfo(currentLatitude, currentLongitude);
			  	        	}
		  				}
		  			}
		  	}    		
    		
}
