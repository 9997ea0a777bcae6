// Stand-in for the Google Maps fragment (support-library flavour). It renders no map: its view is
// a plain pale green area, and getMap gives the in-memory GoogleMap stand-in.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setBackgroundColor(0xFFCDE6C7);
		return view;
	}

	/**
	 * Never null here; the real one may give null before setup.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
