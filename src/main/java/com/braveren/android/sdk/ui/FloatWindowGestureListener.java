/*
 * Turns a long press and a confirmed single tap on the float window into the same action: opening
 * the menu beside the window, vertically centred on the window's on-screen position.
 */
package com.braveren.android.sdk.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FloatWindowGestureListener extends GestureDetector.SimpleOnGestureListener {
	final FloatWindow window;
	FloatWindowGestureListener(FloatWindow window){
		this.window = window;
	}
	@Override
	public void onLongPress(MotionEvent motionevent) {
		int location[] = new int[2];
		window.getLocationOnScreen(location);
		
		// Menu top = window top + half the window height − half the menu height, less topOffset /
		// 2.8 when topOffset is nonzero. For example, top 400, window 100, menu 60 and offset 28
		// give 400 + 50 − 30 − 10 = 410.
		int menuY = window.topOffset == 0 ? (int)(location[1] + window.getMeasuredHeight() / 2.0F - window.menuLayout.getMeasuredHeight() / 2) :  (int)(location[1] + window.getMeasuredHeight() / 2.0F - window.menuLayout.getMeasuredHeight() / 2 - window.topOffset / 2.8F);
		int x = window.getMeasuredWidth();
		FloatWindow.showMenuAt(window, x, menuY);
	    
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent motionevent) {
		int location[] = new int[2];
	     window.getLocationOnScreen(location);
	     int menuY = window.topOffset == 0 ? (int)(location[1] + window.getMeasuredHeight() / 2.0F - window.menuLayout.getMeasuredHeight() / 2) : (int)(location[1] + window.getMeasuredHeight() / 2.0F - window.menuLayout.getMeasuredHeight() / 2 - window.topOffset / 2.8F);
	     int x = window.getMeasuredWidth();
	     FloatWindow.showMenuAt(window, x, menuY);
	     return false;
	}

}
