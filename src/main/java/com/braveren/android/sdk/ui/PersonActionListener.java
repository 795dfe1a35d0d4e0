/*
 * Opens the coin and record panels of the person screen. Each panel is built once on first use
 * from the activity's user data and from values held by the _37WanPayManager singleton. It is
 * stored back on the activity and then handed to activity.showPanel with its class name.
 */
package com.braveren.android.sdk.ui;

import android.view.View;
import com.braveren.android.sdk.panel.CoinPanel;
import com.braveren.android.sdk.panel.PersonActionCallback;
import com.braveren.android.sdk.panel.RecordPanel;

class PersonActionListener implements PersonActionCallback {
	final PersonActivity activity;
	PersonActionListener(PersonActivity activity){
		this.activity = activity;
	}

	@Override
	public void showCoinPanel(View view) {
	    // Later calls reuse the stored panel, so it keeps the constructor arguments from its first
	    // showing.
	    if(activity.coinPanel == null)
	        activity.coinPanel = new CoinPanel(activity, activity.getUserName(), activity.getUserId(), _37WanPayManager.getInstance().getToken(), activity.getAppKey(), _37WanPayManager.getInstance().getGameId(), _37WanPayManager.getInstance().getPlatformId(), _37WanPayManager.getInstance().getRoleId(), _37WanPayManager.getInstance().getRoleName(), _37WanPayManager.getInstance().getServerId(), activity.callback, activity.handler);
	    activity.showPanel(activity.coinPanel, CoinPanel.class.getName());	
	}

	@Override
	public void showRecordPanel(View view) {
	    if(activity.recordPanel == null)
	    	activity.recordPanel = new RecordPanel(activity, activity.getUserName(), activity.getUserId(), _37WanPayManager.getInstance().getToken(), activity.getAppKey(), _37WanPayManager.getInstance().getGameId(), _37WanPayManager.getInstance().getPlatformId(), _37WanPayManager.getInstance().getRoleId(), _37WanPayManager.getInstance().getRoleName(), _37WanPayManager.getInstance().getServerId(), activity.accountInfo.getValue(), activity.callback, activity.handler);

	    // Unlike the coin panel, the record panel is refreshed on every showing, whether it was
	    // cached or just built.
	    activity.recordPanel.refresh();
	    activity.showPanel(activity.recordPanel, RecordPanel.class.getName());
	}

}
