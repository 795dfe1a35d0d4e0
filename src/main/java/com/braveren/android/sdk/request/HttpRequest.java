/*
 * Sends one form POST and returns the parsed reply. execute checks for a connected network, then
 * encodes the non-null fields as UTF-8 form text in the map's iteration order. It writes that text
 * and hands the reply body to the parser. Failures surface as IOException or JSONException for the
 * caller to report.
 */
package com.braveren.android.sdk.request;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.braveren.android.sdk.parser.ResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

/**
 * A POST of form fields to url; the reply goes through parser. Fields whose value is null are
 * left out.
 */
public class HttpRequest {
	private final String url;
	private final Activity activity;
	private final Map<String, ?> params;
	private final ResponseParser parser;

	public HttpRequest(String url, Activity activity, Map<String, ?> params, ResponseParser parser) {
		this.url = url;
		this.activity = activity;
		this.params = params;
		this.parser = parser;
	}

	/** Sends the request (call it off the UI thread) and returns the parsed reply. */
	public Object execute() throws IOException, JSONException {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Without an active, connected network it fails before building the form, with a message
		// meant for the player.
		if (info == null || !info.isConnected()) {
			throw new IOException("网络不可用，请检查网络设置");
		}
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, ?> e : params.entrySet()) {
			// A null value is skipped along with its key, and '&' is added only between written
			// pairs. For example, {a=1, b=null, c=x} gives a=1&c=x.
			if (e.getValue() != null) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 fails before the body is read. For example, a 500 becomes
			// 服务器错误(500).
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("服务器错误(" + conn.getResponseCode() + ")");
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read returns -1 at the end of the stream. Bytes are decoded as UTF-8
			// only at the end, so a character split across two buffers stays whole.
			for (int n; (n = in.read(buf)) > 0;) {
				text.write(buf, 0, n);
			}
			in.close();
			return parser.parse(text.toString("UTF-8"));
		} finally {
			// Runs after success and after every exception, releasing the connection.
			conn.disconnect();
		}
	}
}
