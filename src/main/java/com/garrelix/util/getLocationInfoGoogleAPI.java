/*
 * Turns a latitude/longitude pair into one address line. It fetches a reverse-geocoding JSON
 * response through Parser_Json and picks out address parts by their first type. getLocationInfo
 * fills shared static fields and joins them in an order chosen by the default locale language.
 * getAddressPostCode then reads the post code that the most recent answered lookup stored.
 */
package com.garrelix.util;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class getLocationInfoGoogleAPI {
	/**
	 * Results live in static fields shared by all callers. Each answered lookup clears the parts
	 * first, so a part absent from a response is left empty.
	 */
	static String addressCountry="",addressFull="",langCode="en",addressPostCode="",administrative_area_level_1="",sublocality_level_1="",sublocality_level_2="",sublocality_level_3="",sublocality_level_4="",locality="";
	static String countryId;
	
	public static String getLocationInfo(Double lat,Double lng) {
		
		// The language code sent with the request follows the default locale: "jp", "ct" and "cs"
		// map to the codes shown, and any other language falls back to "en".
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp")){
			langCode="ja";
		}else if(Locale.getDefault().getLanguage().equalsIgnoreCase("ct")){
			langCode="zh-TW";
		}else if(Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
			langCode="zh-CN";
		}else{
			langCode="en";
		}
		// A latitude of exactly zero skips the request, and the method then returns whatever
		// addressFull held from the previous call, or "" if there was none.
		if(lat!=0){
		 Parser_Json jParser = new Parser_Json();
		 String url ="https://maps.google.com/maps/api/geocode/json?latlng="+lat+","+lng+"&sensor=true"+"&language="+langCode;
		 JSONObject json = new JSONObject();
		try
		   {   
			    json=jParser.getJSONfromURL(url);
				JSONArray results = json.getJSONArray("results");
				// Parts are cleared only after results is read, so an exception before this point
				// leaves every field from the earlier lookup in place; addressFull is never
				// cleared here.
				addressCountry=addressPostCode=administrative_area_level_1=sublocality_level_1=sublocality_level_2=sublocality_level_3=sublocality_level_4=locality="";
			    // Every result is walked in order, so when several results carry the same part
			    // type, the value from the last one wins.
			    for(int j = 0; j < results.length(); j++)
	    		{
	    		JSONObject result= results.getJSONObject(j);
	    		JSONArray addressComponents = result.getJSONArray("address_components");
	    		
	    		for(int i = 0; i < addressComponents.length(); i++){
                  JSONObject component = addressComponents.getJSONObject(i);
                  String long_name = component.getString("long_name");
                  JSONArray mtypes = component.getJSONArray("types");
                  // Only the first entry in "types" decides which part a component fills;
                  // optString yields "" for an empty array, which matches none of the checks
                  // below.
                  String Type = mtypes.optString(0);
                  if(!TextUtils.isEmpty(long_name) || !long_name.equals(null) || long_name.length() > 0 || long_name != ""){
                 if(Type.equalsIgnoreCase("locality")){                	 
                	 // For the "jp", "ct" and "cs" languages the comma goes before the name, and
                	 // otherwise after it, so the parts come out comma-separated in either join
                	 // order below.
                	 if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
                	 locality=","+long_name;	
                	 }else{
                		 locality=long_name+","; 	
                	 }
                  }
                 if(Type.equalsIgnoreCase("administrative_area_level_1")){
                	 
                	 if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
                		 administrative_area_level_1=","+long_name;
                		 }else{
                		 administrative_area_level_1=long_name+","; 
                	 }
                  }
                 // "sublocality" is folded into level 1, and below "route" and "street_number"
                 // share the slots of levels 2 and 3, so whichever of each pair comes later
                 // overwrites the other.
                 if(Type.equalsIgnoreCase("sublocality_level_1") || Type.equalsIgnoreCase("sublocality")){
                 
                 if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
               		 sublocality_level_1=","+long_name;
               		 }else{
               		sublocality_level_1=long_name+","; 
               	 }
                 }
                 if(Type.equalsIgnoreCase("sublocality_level_2") || Type.equalsIgnoreCase("route")){
                	 
                	 if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
                		 sublocality_level_2=","+long_name;
                	 }else{
                		 sublocality_level_2=long_name+","; 
                	 }                	 
                  }
                 if(Type.equalsIgnoreCase("sublocality_level_3") || Type.equalsIgnoreCase("street_number")){
                     if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
                		 sublocality_level_3=","+long_name;
                	 }else{
                		 sublocality_level_3=long_name+","; 
                	 }                	
                  }
                 if(Type.equalsIgnoreCase("sublocality_level_4")){
                
                	 if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
                		 sublocality_level_4=","+long_name;
                	 }else{
                		 sublocality_level_4=long_name+","; 
                	 }              	 
                  }
                 // Country and post code are stored without a comma; the country sits at one end
                 // of either join, so it needs no separator.
                 if(Type.equalsIgnoreCase("country")){
                	 addressCountry=long_name;
                  }
                 if(Type.equalsIgnoreCase("postal_code")){
                	 addressPostCode=long_name;
                  }
                  }
	    		}

	    		} 
	    		// Japanese and Chinese locales list the address from country down to the smallest part
	    		if(Locale.getDefault().getLanguage().equalsIgnoreCase("jp") || Locale.getDefault().getLanguage().equalsIgnoreCase("ct") || Locale.getDefault().getLanguage().equalsIgnoreCase("cs")){
	    			// For example, locality "Town", state "State" and country "Land" give
	    			// "Land,State,Town" here and "Town,State,Land" in the other branch.
	    			addressFull=addressCountry+administrative_area_level_1+locality+sublocality_level_1+sublocality_level_2+sublocality_level_3+sublocality_level_4;
	    		}else{
	    			addressFull=sublocality_level_4+sublocality_level_3+sublocality_level_2+sublocality_level_1+locality+administrative_area_level_1+addressCountry;	
	    		}
	     } catch (Exception e) 
	     {        
	        e.printStackTrace();
	     }
		}
		// After a caught exception this returns the previous addressFull, since it is assigned
		// only once both loops finish.
		return addressFull;
	   }
	/**
	 * Returns the post code from the last lookup that got past reading results, or "" when that
	 * response had no postal_code part.
	 */
	public static String getAddressPostCode() {
		return addressPostCode;
	}
	/**
	 * Overwrites the shared post code directly; the next answered lookup clears and replaces it.
	 */
	public static void setAddressPostCode(String addressPostCode) {
		getLocationInfoGoogleAPI.addressPostCode = addressPostCode;
	}
}
