/*
 * Part of the backend replacement: stands in for Google's geocoding API
 * (maps.google.com/maps/api/geocode/json) on the places of the place table.
 * address=… finds the places that share the most words with the address (best first);
 * latlng=lat,lng finds the nearest place. Answers in the API's JSON shape.
 */
package com.garrelix.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Geocoder {

	private Geocoder() {
	}

	static String geocode(Backend.Call c) throws Exception {
		JSONArray places;
		synchronized (Backend.class) {
			places = Backend.rows("select * from place order by placeId");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (!c.get("latlng").isEmpty()) {
			String[] latlng = c.get("latlng").split(",");
			double lat = Double.parseDouble(latlng[0].trim());
			double lng = Double.parseDouble(latlng[1].trim());
			JSONObject nearest = null;
			double best = Double.MAX_VALUE;
			for (int i = 0; i < places.length(); i++) {
				JSONObject p = places.getJSONObject(i);
				double dLat = p.getDouble("lat") - lat, dLng = p.getDouble("lng") - lng;
				if (dLat * dLat + dLng * dLng < best) {
					best = dLat * dLat + dLng * dLng;
					nearest = p;
				}
			}
			// A latlng query yields at most one result, the nearest place; Google's reverse
			// geocoding usually answers several, from street address up to country.
			if (nearest != null)
				found.add(nearest);
		} else {
			String[] words = c.get("address").toLowerCase(Locale.ROOT).split("[\\s,]+");
			int bestScore = 0;
			for (int i = 0; i < places.length(); i++) {
				JSONObject p = places.getJSONObject(i);
				String text = formatted(p).toLowerCase(Locale.ROOT);
				int score = 0;
				for (String word : words)
					if (!word.isEmpty() && text.contains(word))
						score++;
				if (score > bestScore) {
					bestScore = score;
					found.clear();
				}
				if (score > 0 && score == bestScore)
					found.add(p);
			}
		}
		JSONArray results = new JSONArray();
		for (JSONObject p : found)
			results.put(result(p));
		return new JSONObject().put("results", results).put("status", results.length() == 0 ? "ZERO_RESULTS" : "OK").toString();
	}

	private static String formatted(JSONObject p) {
		return p.optString("street_number") + " " + p.optString("route") + ", " + p.optString("sublocality") + ", "
				+ p.optString("locality") + ", " + p.optString("admin_area") + " " + p.optString("postal_code") + ", "
				+ p.optString("country");
	}

	private static JSONObject result(JSONObject p) throws Exception {
		JSONArray components = new JSONArray();
		String[][] parts = { { "street_number", "street_number" }, { "route", "route" },
				{ "sublocality", "sublocality_level_1" }, { "locality", "locality" },
				{ "admin_area", "administrative_area_level_1" }, { "country", "country" },
				{ "postal_code", "postal_code" } };
		// Each component here gets "political" and a short_name equal to its long_name; Google's
		// street_number and route lack "political", and its short names are often abbreviations.
		for (String[] part : parts)
			if (!p.optString(part[0]).isEmpty())
				components.put(new JSONObject().put("long_name", p.getString(part[0]))
						.put("short_name", p.getString(part[0])).put("types", new JSONArray().put(part[1]).put("political")));
		JSONObject location = new JSONObject().put("lat", p.getDouble("lat")).put("lng", p.getDouble("lng"));
		return new JSONObject().put("address_components", components).put("formatted_address", formatted(p))
				.put("geometry", new JSONObject().put("location", location));
	}
}
