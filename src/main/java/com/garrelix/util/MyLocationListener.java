package com.garrelix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.Toast;

public class MyLocationListener implements LocationListener {

	private String let = "";
	private String log = "";
	double prelet = 0.0;
	double prelog = 0.0;
	private final Context c;
	SharedPreferences preferences;
	double latitude = 0.0;
	double longitude = 0.0;
	public Location location;
	
	public MyLocationListener(Context c) {

		this.c = c;

	}

	/**
	 * The first fix becomes the baseline in prelet/prelog. A later fix with a different latitude
	 * is saved as strings under "let"/"log" and becomes the new baseline. A latitude of exactly
	 * 0.0 counts as no baseline.
	 */
	@Override
	public void onLocationChanged(Location loc) {
		location = loc;
		let = loc.getLatitude() + "";
		log = loc.getLongitude() + "";
		latitude = loc.getLatitude();
		longitude = loc.getLongitude();
		preferences = c.getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
		if (prelet != 0.0 & prelet!=latitude) { 
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("let", let);
			editor.putString("log", log);
			editor.commit();
			prelet = latitude;
			prelog = longitude;
		} else {			
			prelet = latitude;
			prelog = longitude;

		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		Toast.makeText(c.getApplicationContext(), "Gps Enabled", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
