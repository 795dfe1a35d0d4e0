/*
 * Shows a short toast with the SDK's layout and the given text. A new toast is created on each
 * call, so quick successive calls queue one after another.
 */
package com.bp.sdkmini.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkmini.R;

public class BPMiniToast {

	/**
	 * 以 SDK 自己的样式显示提示
	 */
	public static void makeText(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.bp_iwu_toast_view, null);
		((TextView) view.findViewById(R.id.toast_tv)).setText(msg);
		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
