/*
 * Handles the menu's person-centre entry. It closes the popup menu first, then starts the person
 * centre, which opens on the account panel.
 */
package com.braveren.android.sdk.ui;

import android.content.Intent;
import android.view.View;

/** 个人中心: opens the person centre. */
class FloatAccountClickListener implements View.OnClickListener {
	final FloatMenuLayout layout;

	FloatAccountClickListener(FloatMenuLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.window.menu.dismiss();
		layout.window.context.startActivity(new Intent(layout.window.context, PersonActivity.class));
	}
}
