package com.braveren.android.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.braveren.android.sdk.parser.ResponseParser;
import com.braveren.android.sdk.request.HttpRequest;
import com.braveren.android.sdk.request.PayParams;
import com.braveren.android.sdk.util.HttpHelper;
import com.braveren.android.sdk.util.RechargeOptions;
import com.braveren.android.sdk.util.ResourceUtil;
import com.braveren.android.sdk.util.ResponseCallback;

import org.json.JSONObject;

/**
 * Recharge by one pay type (layout sq_recharge): the amount in 元, shown in the game's coins at
 * the ratio the pay server gives; the wallet (type 9) also shows its balance. The pay button goes
 * through RechargeClickListener.
 */
public class RechargeActivity extends Activity implements TextWatcher {
	String amount = "";
	int payType;
	int payIconId;
	String orderId;
	EditText amountInput;
	TextView amountTip;
	TextView balanceText;
	String coinName;
	int ratio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "sq_recharge"));
		// Defaults to 0 when no type is passed; the type also picks the icon sq_pay_<type> and
		// indexes payTypeNames for the title.
		payType = getIntent().getIntExtra(RechargeSelectActivity.EXTRA_TYPE, 0);
		orderId = getIntent().getStringExtra(RechargeSelectActivity.EXTRA_ORDER);
		payIconId = ResourceUtil.getDrawableId(this, "sq_pay_" + payType);
		setTitle(RechargeOptions.payTypeNames[payType]);
		amountInput = (EditText) findViewById(ResourceUtil.getViewId(this, "sq_recharge_amount"));
		amountTip = (TextView) findViewById(ResourceUtil.getViewId(this, "sq_recharge_tip"));
		balanceText = (TextView) findViewById(ResourceUtil.getViewId(this, "sq_recharge_balance"));
		// Added before an order's amount is set, so afterTextChanged copies that amount into
		// amount.
		amountInput.addTextChangedListener(this);
		// an order's amount is fixed
		String orderAmount = getIntent().getStringExtra(RechargeSelectActivity.EXTRA_AMOUNT);
		if (orderAmount != null) {
			amountInput.setText(orderAmount);
			// Disabled so the order's amount can't be changed.
			amountInput.setEnabled(false);
		}
		findViewById(ResourceUtil.getViewId(this, "sq_recharge_pay")).setOnClickListener(new RechargeClickListener(this));
		// a wallet top-up buys no game coins
		if (!getIntent().getBooleanExtra(RechargeSelectActivity.EXTRA_WALLET, false)) {
			HttpHelper.sendRequest(this, new HttpRequest(PayParams.PAY_SERVER + "recharge_info.php", this, payParams(),
					new ResponseParser()), new RechargeInfoCallback(this));
		}
		// Type 9 is the wallet; its balance reads unknown until balance.php answers with code 1,
		// and a failure leaves it that way.
		if (payType == 9) {
			balanceText.setText("您的钱包余额为:未知");
			balanceText.setVisibility(View.VISIBLE);
			HttpHelper.sendRequest(this, new HttpRequest(PayParams.PAY_SERVER + "balance.php", this, payParams(),
					new ResponseParser()), new ResponseCallback() {
				@Override
				public void onResult(Object result) {
					JSONObject json = (JSONObject) result;
					if (json.optInt("code") == 1) {
						balanceText.setText("您的钱包余额为:" + json.optJSONObject("data").optString("balance") + "元");
					}
				}
			});
		}
	}

	/** The user, game and role fields of a pay server request. */
	PayParams payParams() {
		// Read again on each call, so it picks up user or role changes made after onCreate.
		_37WanPayManager m = _37WanPayManager.getInstance();
		return new PayParams(m.userId, m.token, m.appKey, m.gameId, m.platformId, m.roleId, m.serverId);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Kept as the raw text; parse decides later whether it is a number.
		amount = s.toString();
		updateAmountTip(this, amount);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	String getUserName() {
		return _37WanPayManager.getInstance().userName;
	}

	String getPassword() {
		return _37WanPayManager.getInstance().password;
	}

	/** The amount in 元 as a number, or -1 when it is none. */
	private static float parse(String amount) {
		// Whitespace around the number is ignored; text that isn't a number gives -1, below any
		// payable amount.
		try {
			return Float.parseFloat(amount);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Whether the amount may be paid: at least 10 元. */
	static boolean isPayable(RechargeActivity activity, String amount) {
		// For example, "9.99" is refused, while "10" and "10.0" are accepted.
		return parse(amount) >= 10;
	}

	/** Shows what the amount buys in the game's coins, once the coin name and ratio are known. */
	static void updateAmountTip(RechargeActivity activity, String amount) {
		float yuan = parse(amount);
		// For example, 12.5 元 at ratio 10 gives 125 coins, and the cast drops any fraction;
		// nothing shows for 0, for a non-number, or before coinName is set.
		activity.amountTip.setText(yuan > 0 && activity.coinName != null ? "可获得" + (long) (yuan * activity.ratio) + activity.coinName : "");
	}
}
