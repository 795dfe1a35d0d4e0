/*
 * Runs an HttpRequest's execute on a new background thread, then hands the outcome to the
 * ResponseCallback on the activity's UI thread. The callback gets onError with a message when
 * execute threw, otherwise onResult with what it returned.
 */
package com.braveren.android.sdk.util;

import android.app.Activity;
import android.util.Log;

import com.braveren.android.sdk.request.HttpRequest;

import org.json.JSONException;

/**
 * Sends a request on its own thread and gives the result to the callback on the UI thread.
 */
public class HttpHelper {

	public static void sendRequest(final Activity activity, final HttpRequest request, final ResponseCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				String error = null;
				// A JSONException gets a fixed parse-failure message; any other exception gets the
				// network-failure prefix plus its own message.
				try {
					result = request.execute();
				} catch (JSONException e) {
					Log.w("HttpHelper", e);
					error = "数据解析失败，请稍后重试";
				} catch (Exception e) {
					Log.w("HttpHelper", e);
					error = "网络请求失败：" + e.getMessage();
				}
				final Object res = result;
				final String err = error;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (err != null) {
							callback.onError(err);
						} else {
							callback.onResult(res);
						}
					}
				});
			}
		}).start();
	}
}
