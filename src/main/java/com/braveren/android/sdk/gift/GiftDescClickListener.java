/*
 * Click listener for a gift's detail link. It shows a dialog titled with gift_name that contains
 * gift_desc, both read from the map captured at bind time.
 */
package com.braveren.android.sdk.gift;

import android.view.View;

import java.util.HashMap;

	class GiftDescClickListener implements View.OnClickListener{
    final  GiftAdapter adapter;
    private final  HashMap gift  ;

    GiftDescClickListener(GiftAdapter giftadapter, HashMap map){
    	adapter = giftadapter;
    	gift = map;
    }
		@Override
		public void onClick(View v) {
				  adapter.showDialog( (String)gift.get("gift_name"), (String) gift.get("gift_desc"));
		}
}
