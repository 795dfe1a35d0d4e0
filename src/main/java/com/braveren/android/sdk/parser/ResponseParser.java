package com.braveren.android.sdk.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's reply text into a JSONObject.
 */
public class ResponseParser {

	public Object parse(String text) throws JSONException {
		// Any reply that isn't a JSON object throws JSONException.
		return new JSONObject(text);
	}
}
