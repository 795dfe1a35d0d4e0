/*
 * Shows a forum web page chosen by the launching intent's "forum_type" extra (the forum type when
 * absent), and makes the back key step through web history before leaving.
 */
package com.bp.sdkmini.forum;

import android.app.Activity;
import android.os.Bundle;

import com.bp.sdkmini.BPMiniFunction;

/**
 * 
 * @des 论坛Activity
 * @file BPMiniForumActivity.java
 * 
 */
public class BPMiniForumActivity extends Activity {
	/** 论坛view */
	private BPMiniForumView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BPMiniFunction.setScreenOrientation(this);
		
		// 获取论坛类型
		int type = getIntent().getIntExtra("forum_type", BPMiniForumView.TYPE_FORUM);
		view = new BPMiniForumView(this, type);
		setContentView(view);
	}

	@Override
	public void onBackPressed() {
		// Only when the web view has no earlier page does back close the activity and run the exit
		// hooks.
		if(!view.getWebview().canGoBack()) {
			super.onBackPressed();
			BPMiniFunction.exitBackGame();
			BPMiniFunction.outAnimation(this);
		} else {
			view.getWebview().goBack();
		}
	}
	
	
}
