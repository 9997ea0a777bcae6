/*
 * Fetches a URL and returns its body as a JSONObject, turning a missing body into a JSONException.
 */
package com.garrelix.util;

import org.json.JSONException;
import org.json.JSONObject;

import com.garrelix.mappinparty.Connection;

public class Parser_Json {

	public Parser_Json() {
	}

	/**
	 * GETs url and parses the body as a JSON object. Blocks. A failed request throws a
	 * JSONException like a body that is no object, so callers catching JSONException handle both.
	 */
	public JSONObject getJSONfromURL(String url) throws JSONException {
		String body = Connection.ConnectionResponse(url);
		if (body == null) {
			throw new JSONException("No response from " + url);
		}
		// A body that parses as a JSON array, not an object, also throws here.
		return new JSONObject(body);
	}
}
