package com.braveren.android.sdk.panel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.braveren.android.sdk.ui.RechargeSelectActivity;

/** Recharge for the role: opens the pay type choice, where the player enters the amount. */
public class RechargePanel extends BasePanel {

	public RechargePanel(final Activity activity, String userName, int userId, String token, String appKey, int gameId,
			int platformId, String roleId, String roleName) {
		super(activity);
		text.setText("为角色 " + roleName + " 充值");
		setButton("充值", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the choice without extras, so the amount is typed in, order_id stays null
				// and is left out of the form.
				activity.startActivity(new Intent(activity, RechargeSelectActivity.class));
			}
		});
	}
}
