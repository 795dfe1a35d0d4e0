package com.braveren.android.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveren.android.sdk.panel.AccountPanel;
import com.braveren.android.sdk.panel.CoinPanel;
import com.braveren.android.sdk.panel.PayPanel;
import com.braveren.android.sdk.panel.PersonActionCallback;
import com.braveren.android.sdk.panel.PersonMenuCallback;
import com.braveren.android.sdk.panel.RechargePanel;
import com.braveren.android.sdk.panel.RecordPanel;
import com.braveren.android.sdk.util.DialogUtil;
import com.braveren.android.sdk.util.ResourceUtil;

import java.util.AbstractMap;
import java.util.Map;

/**
 * The person centre (layout sq_person): a menu on the left, the chosen panel beside it. It opens
 * on the account, or on the pay panel when started for an order (EXTRA_PAY).
 */
public class PersonActivity extends Activity implements View.OnClickListener {
	static final String EXTRA_PAY = "pay";
	AccountPanel accountPanel;
	RechargePanel rechargePanel;
	PayPanel payPanel;
	CoinPanel coinPanel;
	RecordPanel recordPanel;
	PersonMenuCallback menuCallback;
	PersonActionCallback callback;
	/** Shows the messages the panels send it (failed requests). */
	Handler handler;
	/** The account as the panels show it: label and name. */
	public Map.Entry<String, String> accountInfo;
	private ViewGroup menu;
	private ViewGroup content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "sq_person"));
		menuCallback = new PersonMenuListener(this);
		callback = new PersonActionListener(this);
		// Made on the UI thread in onCreate, so the messages from the panels are shown on it.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				DialogUtil.showMessage(PersonActivity.this, (String) msg.obj);
				return true;
			}
		});
		accountInfo = new AbstractMap.SimpleEntry<String, String>("账号", getUserName());
		menu = (ViewGroup) findViewById(ResourceUtil.getViewId(this, "sq_person_menu"));
		content = (ViewGroup) findViewById(ResourceUtil.getViewId(this, "sq_person_content"));
		// The menu itself gets the listener too, so a tap between entries reaches onBlankClick.
		menu.setOnClickListener(this);
		for (int i = 0; i < menu.getChildCount(); i++) {
			// Each child is matched by its resource entry name in onClick, so every child needs an
			// id.
			menu.getChildAt(i).setOnClickListener(this);
		}
		// Null views: these calls come from starting up, not from a tap.
		if (getIntent().getBooleanExtra(EXTRA_PAY, false)) {
			menuCallback.showPayPanel(null);
		} else {
			menuCallback.showAccountPanel(null);
		}
	}

	@Override
	public void onClick(View v) {
		// The menu itself has no named branch and falls through to onBlankClick.
		String name = getResources().getResourceEntryName(v.getId());
		if (name.equals("sq_person_account")) {
			menuCallback.showAccountPanel(v);
		} else if (name.equals("sq_person_recharge")) {
			menuCallback.showRechargePanel(v);
		} else if (name.equals("sq_person_pay")) {
			menuCallback.showPayPanel(v);
		} else if (name.equals("sq_person_coin")) {
			callback.showCoinPanel(v);
		} else if (name.equals("sq_person_record")) {
			callback.showRecordPanel(v);
		} else {
			menuCallback.onBlankClick(v);
		}
	}

	/** Puts the panel beside the menu and marks the menu entry whose tag is the panel's. */
	void showPanel(View panel, String tag) {
		// Only one panel shows at a time; the old one is removed first.
		content.removeAllViews();
		content.addView(panel);
		// Every menu child must be a TextView; the entry whose tag matches turns orange and the
		// rest turn black.
		for (int i = 0; i < menu.getChildCount(); i++) {
			((TextView) menu.getChildAt(i)).setTextColor(tag.equals(menu.getChildAt(i).getTag()) ? 0xFFFE8E35 : 0xFF000000);
		}
	}

	public String getUserName() {
		return _37WanPayManager.getInstance().userName;
	}

	public int getUserId() {
		return _37WanPayManager.getInstance().userId;
	}

	String getAppKey() {
		return _37WanPayManager.getInstance().appKey;
	}
}
