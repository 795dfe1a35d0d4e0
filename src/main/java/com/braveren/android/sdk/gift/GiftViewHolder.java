package com.braveren.android.sdk.gift;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one gift row, kept in the row's tag.
 */
class GiftViewHolder {
	/**
	 * GiftButtonClickListener reads numView for the code to copy.
	 */
	final GiftAdapter adapter;
	TextView nameView;
	TextView numView;
	TextView contentView;
	TextView introduceView;
	Button getButton;
	View bottomLine;
	RelativeLayout itemBackground;

	GiftViewHolder(GiftAdapter adapter) {
		this.adapter = adapter;
	}
}
