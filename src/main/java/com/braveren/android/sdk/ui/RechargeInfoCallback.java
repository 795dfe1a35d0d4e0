package com.braveren.android.sdk.ui;

import com.braveren.android.sdk.util.LogUtil;
import com.braveren.android.sdk.util.ResponseCallback;
import org.json.JSONException;
import org.json.JSONObject;

class RechargeInfoCallback implements ResponseCallback {
	final RechargeActivity activity;
	RechargeInfoCallback(RechargeActivity activity){
		this.activity = activity;
	}
	@Override
	public void onResult(Object obj) {
		handleResponse((JSONObject) obj);
	}

	@Override
	public void onMessage(String message) {

	}


	public void handleResponse(JSONObject jsonobject)
	  {
	    try
	    {
	      // A code of 1 means success; only then are coin name and ratio stored and the amount
	      // display updated.
	      if ((jsonobject != null) && (jsonobject.getInt("code") == 1))
	      {
	        // The coin fields are set before updateAmountTip runs, so the update sees the new ratio.
	        activity.coinName = jsonobject.getJSONObject("data").getString("coin_name");
	        activity.ratio = jsonobject.getJSONObject("data").getInt("ratio");
	        RechargeActivity.updateAmountTip(activity, activity.amount);
	        return;
	      }
	      // A null response gets here too; it has no message to log.
	      if (jsonobject != null)
	        LogUtil.log("RechargeActivity", jsonobject.getJSONObject("data").getString("msg"));
	    }
	    catch (JSONException json_e)
	    {
	      json_e.printStackTrace();
	      LogUtil.log("RechargeActivity", "JSONException");
	    }
	  }

}
