package com.braveren.android.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.braveren.android.sdk.util.ResourceUtil;

/**
 * The floating button over the game, at its left edge. A tap or long press opens the menu
 * (FloatMenuLayout) in a popup beside it.
 */
public class FloatWindow extends ImageView {
	final Activity context;
	int topOffset;
	final FloatMenuLayout menuLayout;
	final PopupWindow menu;
	private final GestureDetector detector;

	FloatWindow(Activity activity) {
		super(activity);
		context = activity;
		setImageResource(ResourceUtil.getDrawableId(activity, "sq_float_button"));
		menuLayout = new FloatMenuLayout(this, activity);
		// measured now, so the gesture listener can centre the menu before it was ever shown
		menuLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Focusable, so the popup takes key presses and the back key closes it.
		menu = new PopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// On older Android versions a popup needs a background before outside touches dismiss it;
		// alpha F0 keeps it nearly opaque.
		menu.setBackgroundDrawable(new ColorDrawable(0xF0FFFFFF));
		menu.setOutsideTouchable(true);
		detector = new GestureDetector(activity, new FloatWindowGestureListener(this));
	}

	/** Adds the button over the activity's content; topOffset is the status bar above it. */
	void show() {
		ViewGroup decor = (ViewGroup) context.getWindow().getDecorView();
		Rect frame = new Rect();
		decor.getWindowVisibleDisplayFrame(frame);
		// Read before the button is added, from the window's visible frame; with no status bar
		// this is 0.
		topOffset = frame.top;
		// Added to the decor view, so it sits above the content view and any content set later.
		decor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed so that the detector sees the down it needs to recognise a tap
		// or a long press.
		detector.onTouchEvent(event);
		return true;
	}

	/** Light grey while pressed, clear otherwise. */
	Drawable createItemBackground() {
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFFDDDDDD));
		// The empty state set matches any state, so it must come after the pressed one.
		background.addState(new int[0], new ColorDrawable(0x00000000));
		return background;
	}

	/** dp to pixels. */
	static float dpToPx(FloatWindow window, float dp) {
		// For example, 48 dp at density 2.0 is 96 px.
		return dp * window.getResources().getDisplayMetrics().density;
	}

	/** Shows the menu with its top left corner at x, y on the screen. */
	static void showMenuAt(FloatWindow window, int x, int y) {
		// x and y are measured from the top left of the screen the button's window is on.
		window.menu.showAtLocation(window, Gravity.LEFT | Gravity.TOP, x, y);
	}
}
