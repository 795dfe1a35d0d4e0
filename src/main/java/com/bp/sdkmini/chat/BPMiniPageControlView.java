/*
 * Draws one dot per page of a BPMiniScrollLayout and highlights the current page.
 * bindScrollViewGroup reads the page count once, draws page 0, and becomes the layout's only
 * screen-change listener. The dots are then rebuilt from scratch on every page change. Pages added
 * after binding are not counted until it is called again.
 */
package com.bp.sdkmini.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bp.sdkmini.R;

/**
 * 表情页的页码圆点：一页一个，当前页高亮
 */
public class BPMiniPageControlView extends LinearLayout {

	private int count = 0;

	public BPMiniPageControlView(Context context) {
		super(context);
	}

	public BPMiniPageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindScrollViewGroup(BPMiniScrollLayout scrollViewGroup) {
		count = scrollViewGroup.getChildCount();
		generatePageControl(0);
		scrollViewGroup.setOnScreenChangeListener(new BPMiniScrollLayout.OnScreenChangeListener() {
			public void onScreenChange(int currentIndex) {
				generatePageControl(currentIndex);
			}
		});
	}

	private void generatePageControl(int currentIndex) {
		removeAllViews();
		// 4dp on each side of every dot puts neighbouring dots 8dp apart.
		int margin = BPMiniChatHelper.dip2px(getContext(), 4);
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(i == currentIndex ? R.drawable.bp_page_indicator_focused
					: R.drawable.bp_page_indicator);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			addView(dot, params);
		}
	}
}
