package com.braveren.android.sdk.panel;

import android.view.View;

/** The person centre's coin and record panels, opened from its menu and from the panels. */
public interface PersonActionCallback {
	/**
	 * The coin panel's button opens the records, and the records' button opens the coin panel.
	 */
	void showCoinPanel(View view);

	void showRecordPanel(View view);
}
