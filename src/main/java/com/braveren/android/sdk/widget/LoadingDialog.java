package com.braveren.android.sdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A spinner with a waiting message, shown while a request runs.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Activity activity) {
		super(activity);
		// Indeterminate, because the request reports no progress.
		setIndeterminate(true);
		setMessage("正在加载，请稍候...");
	}
}
