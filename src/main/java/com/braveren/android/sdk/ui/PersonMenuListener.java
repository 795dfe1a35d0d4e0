package com.braveren.android.sdk.ui;

import android.view.View;
import com.braveren.android.sdk.panel.AccountPanel;
import com.braveren.android.sdk.panel.PayPanel;
import com.braveren.android.sdk.panel.PersonMenuCallback;
import com.braveren.android.sdk.panel.RechargePanel;

class PersonMenuListener implements PersonMenuCallback {
	final PersonActivity activity;
	PersonMenuListener(PersonActivity activity){
		this.activity  = activity;
	}

	@Override
	public void showAccountPanel(View view) {
		// The account and recharge panels are created lazily once and reused, so later changes to
		// user data do not reach a panel that already exists.
		if(activity.accountPanel == null)
		    activity.accountPanel = new AccountPanel(activity);
		    activity.showPanel(activity.accountPanel, AccountPanel.class.getName());
	}

	@Override
	public void showRechargePanel(View view) {
		if(activity.rechargePanel == null)
		    activity.rechargePanel = new RechargePanel(activity, activity.getUserName(), activity.getUserId(), _37WanPayManager.getInstance().getToken(), activity.getAppKey(), _37WanPayManager.getInstance().getGameId(), _37WanPayManager.getInstance().getPlatformId(), _37WanPayManager.getInstance().getRoleId(), _37WanPayManager.getInstance().getRoleName());
		    activity.showPanel(activity.rechargePanel, RechargePanel.class.getName());
	}

	@Override
	public void showPayPanel(View view) {
		// Built on each showing, so it has the amount and order id of the game's latest order.
		activity.payPanel = new PayPanel(activity, _37WanPayManager.getInstance().getPayAmount(), _37WanPayManager.getInstance().getOrderId(), activity.getUserName(), activity.getUserId(), _37WanPayManager.getInstance().getToken(), activity.getAppKey(), _37WanPayManager.getInstance().getGameId(), _37WanPayManager.getInstance().getPlatformId(), _37WanPayManager.getInstance().getRoleId(), _37WanPayManager.getInstance().getRoleName(), _37WanPayManager.getInstance().getServerId(), activity.callback,  activity.handler);
		    activity.showPanel(activity.payPanel, PayPanel.class.getName());
		
	}

	@Override
	public void onBlankClick(View view) {
		
	}

}
