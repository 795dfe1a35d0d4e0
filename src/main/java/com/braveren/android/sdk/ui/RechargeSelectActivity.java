package com.braveren.android.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.braveren.android.sdk.util.RechargeOptions;

import java.util.ArrayList;

/**
 * The pay type choice. A tapped type opens its recharge, which gets this screen's extras: the
 * order's amount and id (EXTRA_AMOUNT, EXTRA_ORDER) or, for a wallet top-up (EXTRA_WALLET), no
 * wallet in the list.
 */
public class RechargeSelectActivity extends Activity {
	public static final String EXTRA_AMOUNT = "amount";
	public static final String EXTRA_ORDER = "order_id";
	static final String EXTRA_WALLET = "wallet_top_up";
	static final String EXTRA_TYPE = "pay_type";
	static ArrayList<String> displayedPayTypes = new ArrayList<String>();
	private final ArrayList<String> payTypes = new ArrayList<String>();// this screen's own types

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择支付方式");
		for (int i = 0; i < RechargeOptions.payTypeNames.length; i++) {
			// On a top-up the wallet, type 9, is dropped, so list positions after 8 no longer
			// equal type numbers.
			if (i != 9 || !getIntent().getBooleanExtra(EXTRA_WALLET, false)) {
				payTypes.add(RechargeOptions.payTypeNames[i]);
			}
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, payTypes));
		list.setOnItemClickListener(new RechargeSelectItemListener(this));
		setContentView(list);
	}

	/** The listener reads the static list: it holds the types of the screen in front. */
	@Override
	protected void onResume() {
		super.onResume();
		// Refilled on every resume, so after a nested choice closes it again holds this screen's
		// types.
		displayedPayTypes.clear();
		displayedPayTypes.addAll(payTypes);
	}

	/** Opens the recharge of the type: the cards 4 to 6 by their face value, the others by an amount. */
	static void openRecharge(RechargeSelectActivity activity, int type) {
		// A copy of this screen's intent, so the order and wallet extras reach the recharge.
		Intent intent = new Intent(activity.getIntent());
		// Types 4, 5 and 6 are the prepaid cards.
		intent.setClass(activity, type >= 4 && type <= 6 ? RechargeByQuotaActivity.class : RechargeActivity.class);
		activity.startActivity(intent.putExtra(EXTRA_TYPE, type));
	}
}
