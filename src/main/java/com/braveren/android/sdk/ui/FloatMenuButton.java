/*
 * A small labelled button for the float menu: a centred text label with an optional icon drawn
 * above it, and a background supplied by the float window. Its padding is converted from dp
 * through the window.
 */
package com.braveren.android.sdk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

class FloatMenuButton extends TextView {
	final FloatWindow window;
	 public FloatMenuButton(FloatWindow floatwindow, Context context)
	  {
		 super(context);
		 this.window = floatwindow;
		 setTextColor(0x525252);
	     // Scaled pixels, so the label follows the user's font size.
	     setTextSize(TypedValue.COMPLEX_UNIT_SP, 10F);
	     setGravity(Gravity.CENTER);
	     // Padding is 12 dp on each side, 5 dp above and 3 dp below; the float results are
	     // truncated to int when applied.
	     float left = FloatWindow.dpToPx(floatwindow, 12F);
	     float top = FloatWindow.dpToPx(floatwindow, 5F);
	     float right = FloatWindow.dpToPx(floatwindow, 12F);
	     float bottom = FloatWindow.dpToPx(floatwindow, 3F);
	     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	         setBackground(floatwindow.createItemBackground());
	     else
	         setBackgroundDrawable(floatwindow.createItemBackground());
	     setPadding((int)left, (int)top, (int)right, (int)bottom);
	  }

	  public void setIcon(Drawable drawable)
	  {
	    setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	  }
	  @Override
	   public void setBackground(Drawable drawable)
	   {
	     super.setBackground(drawable);
	   }
}
