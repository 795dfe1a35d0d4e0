/*
 * Click listener for a gift's claim-steps link. It shows a dialog titled with gift_name that
 * contains gift_steps, both read from the map captured at bind time.
 */
package com.braveren.android.sdk.gift;

import android.view.View;

import java.util.HashMap;

	class GiftStepsClickListener implements View.OnClickListener{
    final  GiftAdapter adapter;
    private final  HashMap gift  ;

    GiftStepsClickListener(GiftAdapter giftadapter, HashMap map){
    	adapter = giftadapter;
    	gift = map;
    }
		@Override
		public void onClick(View v) {
			adapter.showDialog( (String)gift.get("gift_name"), (String) gift.get("gift_steps"));
		}
}
