/*
 * Handles the server reply to a gift application on behalf of a GiftAdapter. Errors and
 * non-success codes are shown in a dialog. On code "1", the card number is shown and stored in the
 * adapter's selected row.
 */
package com.braveren.android.sdk.gift;

import android.util.Log;

import com.braveren.android.sdk.util.ResponseCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

  class GiftCardCallback implements ResponseCallback{
    final  GiftAdapter adapter;

    GiftCardCallback(GiftAdapter giftadapter){
    	adapter = giftadapter;
    }
        @Override
        public void onError(String error) {
            adapter.dismissLoadingDialog();
            adapter.showDialog("提示", error);
        }
        public void handleCardResponse(JSONObject result) {
        	// Dismisses first so the loading dialog closes on every path, including a null result,
        	// which otherwise does nothing.
        	adapter.dismissLoadingDialog();
            String cardNumber = null;
            try {
				if (result != null) {
				String code = result.getString("code");
				if (code.equals("1")) {
					  JSONObject dataObj = result.getJSONObject("data");
					  JSONObject cardInfoObj = dataObj.getJSONObject("card_info");
					  cardNumber = cardInfoObj.getString("card_number");
					  adapter. showDialog("激活码", cardNumber);
					  //修改礼包集合
					  HashMap map = (HashMap) adapter. gifts.get(adapter.selectedPosition);
					  map.put("card_num", cardNumber);
					  Log.v("GiftAdapter", "card_number---------" + cardNumber);
					  adapter. notifyDataSetChanged();
				     }else{
			            adapter.showDialog("提示", result.getString("msg"));
			        }
				
			   }
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing field in the reply falls back to showing the msg field. If msg is also
				// absent, only the stack traces are printed.
				try {
					adapter.showDialog("提示", result.getString("msg"));

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
        }
                
	@Override
	public void onResult(Object object) {
		handleCardResponse((JSONObject) object);
	}
}
