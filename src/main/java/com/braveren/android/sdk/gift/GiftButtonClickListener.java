package com.braveren.android.sdk.gift;

import android.view.View;

import java.util.HashMap;

/**
 * The row's button: copies the code a claimed gift shows, else applies for the gift and marks
 * the row, so the callback writes the code into it.
 */
class GiftButtonClickListener implements View.OnClickListener {
	final GiftAdapter adapter;
	private final GiftViewHolder holder;
	private final int position;
	private final HashMap gift;

	GiftButtonClickListener(GiftAdapter adapter, GiftViewHolder holder, int position, HashMap gift) {
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
		this.gift = gift;
	}

	@Override
	public void onClick(View v) {
		if (gift.get("card_num") != null) {
			// Copies the code as shown in the row, not the map value.
			GiftAdapter.copyGiftCode(adapter.activity, holder.numView.getText().toString(), (String) gift.get("gift_name"));
		} else {
			// Set before applying so the callback knows which row to fill.
			adapter.selectedPosition = position;
			adapter.applyForGift(String.valueOf(gift.get("gift_id")));
		}
	}
}
