/*
 * Shows the game's pending order and lets the player pay it. The pay button opens the pay type
 * choice with the order's amount and id as extras, and the recharge screen uses them to fix the
 * amount.
 */
package com.braveren.android.sdk.panel;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.braveren.android.sdk.ui.RechargeSelectActivity;

/** The game's order: its amount and id, paid through the pay type choice. */
public class PayPanel extends BasePanel {

	public PayPanel(final Activity activity, final int amount, final String orderId, String userName, int userId,
			String token, String appKey, int gameId, int platformId, String roleId, String roleName, int serverId,
			PersonActionCallback callback, Handler handler) {
		super(activity);
		// With no order, the panel keeps only this text and gets no pay button.
		if (orderId == null) {
			text.setText("没有待支付的订单");
			return;
		}
		text.setText("订单号：" + orderId + "\n金额：" + amount + "元");
		setButton("支付", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The amount goes as a string, so 30 becomes "30", because the recharge screen
				// reads it with getStringExtra into its amount field.
				activity.startActivity(new Intent(activity, RechargeSelectActivity.class)
						.putExtra(RechargeSelectActivity.EXTRA_AMOUNT, String.valueOf(amount))
						.putExtra(RechargeSelectActivity.EXTRA_ORDER, orderId));
			}
		});
	}
}
