package com.braveren.android.sdk.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.braveren.android.sdk.util.ResourceUtil;

/**
 * Recharge by a prepaid card (types 4 to 6), paid at the card's face value, with the card's help.
 */
public class RechargeByQuotaActivity extends RechargeActivity {
	int cardType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Always 4 to 6, since openRecharge sends only those types here.
		cardType = payType;
		// Set after super.onCreate, which finds amountInput.
		amountInput.setHint("充值卡面额(元)");
		View help = findViewById(ResourceUtil.getViewId(this, "sq_recharge_help"));
		help.setVisibility(View.VISIBLE);
		help.setOnClickListener(new RechargeByQuotaHelpListener(this));
	}

	void showHelpDialog(String title, String html) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(Html.fromHtml(html)).setPositiveButton("确定", null).show();
	}
}
