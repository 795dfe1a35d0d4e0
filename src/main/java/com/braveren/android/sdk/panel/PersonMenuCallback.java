package com.braveren.android.sdk.panel;

import android.view.View;

/** The person centre's menu: account, recharge and pay panels, and a tap on its blank part. */
public interface PersonMenuCallback {
	void showAccountPanel(View view);

	void showRechargePanel(View view);

	void showPayPanel(View view);

	/**
	 * Called for a tap on the menu itself or on any child that onClick doesn't name.
	 */
	void onBlankClick(View view);
}
