/*
 * Handles the confirm button of the pay dialog. It takes the amount, pay type and order id from
 * the recharge screen behind the listener and adds them to the user, game and role fields. It then
 * posts them to the order page and shows the server's answer in a dialog with the pay type's icon.
 */
package com.braveren.android.sdk.ui;

import android.content.DialogInterface;

import com.braveren.android.sdk.parser.ResponseParser;
import com.braveren.android.sdk.request.HttpRequest;
import com.braveren.android.sdk.request.PayParams;
import com.braveren.android.sdk.util.DialogUtil;
import com.braveren.android.sdk.util.HttpHelper;
import com.braveren.android.sdk.util.LogUtil;
import com.braveren.android.sdk.util.ResponseCallback;

import org.json.JSONObject;

/**
 * 确认支付: sends the payment (amount, pay type and the game's order, if any) to the pay server's
 * billing and shows its result.
 */
class ConfirmPayListener implements DialogInterface.OnClickListener {
	final RechargeClickListener listener;

	ConfirmPayListener(RechargeClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final RechargeActivity activity = listener.activity;
		PayParams params = activity.payParams();
		params.put("amount", activity.amount);
		params.put("pay_type", activity.payType);
		// Outside an order, orderId is null, and HttpRequest leaves the field out of the form.
		params.put("order_id", activity.orderId);
		HttpHelper.sendRequest(activity, new HttpRequest(PayParams.PAY_SERVER + "order.php", activity, params,
				new ResponseParser()), new ResponseCallback() {
			@Override
			public void onResult(Object result) {
				JSONObject json = (JSONObject) result;
				JSONObject data = json.optJSONObject("data");
				// A code other than 1 shows the server's msg. Code 1 gives 订单A1支付成功 when the
				// status is paid, and 订单A1未支付 for any other status.
				String msg = json.optInt("code") != 1 ? data.optString("msg")
						: "订单" + data.optString("order_id") + ("paid".equals(data.optString("status")) ? "支付成功" : "未支付");
				onMessage(msg);
			}

			/** The result, or why the payment failed (onError comes here too). */
			@Override
			public void onMessage(String msg) {
				LogUtil.log("RechargeActivity", msg);
				DialogUtil.showDialog(activity, "支付结果", msg, activity.payIconId, null, null, false);
			}
		});
	}
}
