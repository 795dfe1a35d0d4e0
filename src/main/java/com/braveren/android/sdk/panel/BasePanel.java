package com.braveren.android.sdk.panel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braveren.android.sdk.util.ResourceUtil;

/**
 * A person centre panel (layout sq_person_panel): a text, a button and a list, the last two shown
 * only by the panels that use them.
 */
class BasePanel extends LinearLayout {
	final Activity activity;
	final TextView text;
	final Button button;
	final ListView list;

	BasePanel(Activity activity) {
		super(activity);
		this.activity = activity;
		setOrientation(VERTICAL);
		// Inflated into this panel, so the three views below are its children; ids are looked up
		// by name and must match the layout.
		LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "sq_person_panel"), this);
		text = (TextView) findViewById(ResourceUtil.getViewId(activity, "sq_panel_text"));
		button = (Button) findViewById(ResourceUtil.getViewId(activity, "sq_panel_button"));
		list = (ListView) findViewById(ResourceUtil.getViewId(activity, "sq_panel_list"));
	}

	void setButton(String label, OnClickListener listener) {
		button.setText(label);
		button.setOnClickListener(listener);
		// Made visible here, so panels that never call this keep the layout's default.
		button.setVisibility(VISIBLE);
	}
}
