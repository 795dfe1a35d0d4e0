package com.braveren.android.sdk.ui;

import android.view.View;

import com.bp.sdkmini.BPMiniFunction;
import com.bp.sdkmini.forum.BPMiniForumView;

/** 论坛: opens the game SDK's forum screen on the game's forum. */
class FloatForumClickListener implements View.OnClickListener {
	final FloatMenuLayout layout;

	FloatForumClickListener(FloatMenuLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		// Like every menu entry, this dismisses the popup first; the forum opens on the window's
		// activity.
		layout.window.menu.dismiss();
		BPMiniFunction.BPAccessForum(layout.window.context, BPMiniForumView.TYPE_FORUM);
	}
}
