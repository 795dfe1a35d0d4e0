package com.braveren.android.sdk.ui;

import android.content.DialogInterface;
import android.content.Intent;

/** Tops up the wallet: the pay type choice without the wallet itself. */
class WalletRechargeListener implements DialogInterface.OnClickListener {
	final RechargeClickListener listener;

	WalletRechargeListener(RechargeClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		RechargeActivity activity = listener.activity;
		// EXTRA_WALLET removes the wallet from the choice and skips the coin ratio request in the
		// recharge it opens.
		activity.startActivity(new Intent(activity, RechargeSelectActivity.class).putExtra(RechargeSelectActivity.EXTRA_WALLET, true));
	}
}
