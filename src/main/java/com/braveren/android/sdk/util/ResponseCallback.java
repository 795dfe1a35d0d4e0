package com.braveren.android.sdk.util;

import android.util.Log;

/**
 * Result of a request sent by HttpHelper, called on the UI thread. A failure's message goes to
 * onError; callbacks that take it under the name onMessage get it there.
 */
public interface ResponseCallback {

	/** The reply as the request's parser made it. */
	void onResult(Object result);

	/**
	 * Overriding either onError or onMessage is enough. With neither overridden, the failure is
	 * only logged.
	 */
	default void onError(String error) {
		onMessage(error);
	}

	default void onMessage(String message) {
		Log.w("ResponseCallback", message);
	}
}
