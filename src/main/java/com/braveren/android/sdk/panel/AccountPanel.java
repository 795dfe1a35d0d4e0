package com.braveren.android.sdk.panel;

import com.braveren.android.sdk.ui.PersonActivity;

/** The account: its name and user id. */
public class AccountPanel extends BasePanel {

	public AccountPanel(PersonActivity activity) {
		super(activity);
		// Two lines: account label and value, then the user id.
		text.setText(activity.accountInfo.getKey() + "：" + activity.accountInfo.getValue() + "\n用户ID：" + activity.getUserId());
	}
}
