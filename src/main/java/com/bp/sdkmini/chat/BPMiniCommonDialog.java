/*
 * Shows a title, a tip and cancel and OK buttons from a fixed layout, with the window width set to
 * three quarters of the screen. The views are looked up in onCreate, so the setters only work once
 * the dialog has been created, as by show(); before that they dereference null fields.
 */
package com.bp.sdkmini.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bp.sdkmini.R;

public class BPMiniCommonDialog extends Dialog {
	private Context context = null;

	private TextView titleTextView = null;
	private TextView tipTextView = null;
	private TextView cancelTextView = null;
	private TextView okTextView = null;

	public BPMiniCommonDialog(Context context) {
		super(context);
		this.context = context;
	}

	public BPMiniCommonDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bp_common_dialog_view_pattern_a);
		initViews();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For example, a screen 1080 pixels wide gives a width of 810; the height stays
		// WRAP_CONTENT.
		params.width = dm.widthPixels * 3 / 4;
		getWindow().setLayout(params.width, params.height);
	}

	private void initViews() {
		titleTextView = (TextView) findViewById(R.id.relocation_title_tv);
		tipTextView = (TextView) findViewById(R.id.tip_textview);
		cancelTextView = (TextView) findViewById(R.id.cancle_textview);
		okTextView = (TextView) findViewById(R.id.ok_textview);
		
	}
	
	/**
	 * This overloads Dialog.setTitle with a String parameter, so calls with a String land here and
	 * set the layout's own title view rather than the window title.
	 */
	public void setTitle(String title) {
		titleTextView.setText(title);
	}
	
	public void setTip(String tip) {
		tipTextView.setText(tip);
	}
	
	public void setCancelClickListener(View.OnClickListener clickListener) {
		cancelTextView.setOnClickListener(clickListener);
	}
	
	public void setOkBtnClickListener(View.OnClickListener clickListener) {
		okTextView.setOnClickListener(clickListener);
	}

}
