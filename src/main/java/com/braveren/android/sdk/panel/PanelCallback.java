package com.braveren.android.sdk.panel;

import android.os.Handler;

import com.braveren.android.sdk.util.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pay server answer for a panel: the data of a good one (code 1) goes to onData, the message of
 * a failed one to the person centre's handler, which shows it.
 */
abstract class PanelCallback implements ResponseCallback {
	final Handler handler;

	PanelCallback(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onResult(Object result) {
		JSONObject json = (JSONObject) result;
		try {
			// A reply without a code, or without data on either branch, throws and ends in the
			// parse failure message, as does onData throwing.
			if (json.getInt("code") == 1) {
				onData(json.getJSONObject("data"));
			} else {
				onError(json.getJSONObject("data").getString("msg"));
			}
		} catch (JSONException e) {
			onError("数据解析失败");
		}
	}

	@Override
	public void onError(String error) {
		// PersonActivity's handler shows msg.obj as text; the what of 0 is not read.
		handler.obtainMessage(0, error).sendToTarget();
	}

	abstract void onData(JSONObject data) throws JSONException;
}
