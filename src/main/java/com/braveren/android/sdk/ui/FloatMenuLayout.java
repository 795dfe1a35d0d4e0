/*
 * Builds the horizontal row of three float menu buttons that belongs to a FloatWindow. Each button
 * gets a label, black text, an icon looked up by resource name, and a click listener that receives
 * this layout. The buttons are added in the order account, forum, gift, which is also their
 * left-to-right order on screen.
 */
package com.braveren.android.sdk.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import com.braveren.android.sdk.util.ResourceUtil;

class FloatMenuLayout extends LinearLayout {
	final FloatWindow window;
	private FloatMenuButton accountButton;
	private FloatMenuButton forumButton;
	private FloatMenuButton giftButton;
	public FloatMenuLayout(FloatWindow floatwindow, Context context)
	  {
	    super(context);
	    this.window = floatwindow;
	    setGravity(Gravity.CENTER);
	    setOrientation(HORIZONTAL);
		    accountButton = new FloatMenuButton(floatwindow, floatwindow.context);
			forumButton = new FloatMenuButton(floatwindow, floatwindow.context);
			// Forum and gift get a fixed width of 60 dp; the account button
			// keeps its own width because its label is longer.
			forumButton.setWidth((int)FloatWindow.dpToPx(floatwindow, 60F));
			giftButton = new FloatMenuButton(floatwindow, floatwindow.context);
			giftButton.setWidth((int)FloatWindow.dpToPx(floatwindow, 60F));
			accountButton.setText("\u4E2A\u4EBA\u4E2D\u5FC3");
		    // An opaque black (alpha ff) replaces the colour set in the FloatMenuButton
		    // constructor.
		    accountButton.setTextColor(0xff000000);
		    forumButton.setText("\u8BBA\u575B");
		    forumButton.setTextColor(0xff000000);
		    giftButton.setText("\u793C\u5305");
		    giftButton.setTextColor(0xff000000);
		    // Each icon id is resolved by name through ResourceUtil against the window's context
		    // and loaded with this view's resources; setIcon places it above the label.
		    accountButton.setIcon(getResources().getDrawable(ResourceUtil.getDrawableId(floatwindow.context, "sq_float_account")));
		    forumButton.setIcon(getResources().getDrawable(ResourceUtil.getDrawableId(floatwindow.context, "sq_float_forum")));
		    giftButton.setIcon(getResources().getDrawable(ResourceUtil.getDrawableId(floatwindow.context, "sq_float_gift")));
		    addView(accountButton);
		    addView(forumButton);
		    addView(giftButton);
		    accountButton.setOnClickListener(new FloatAccountClickListener(this));
		    forumButton.setOnClickListener(new FloatForumClickListener(this));
		    giftButton.setOnClickListener(new FloatGiftClickListener(this));
	  }

}
