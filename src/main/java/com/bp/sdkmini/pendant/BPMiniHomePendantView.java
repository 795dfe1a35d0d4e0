/*
 * A floating icon placed in a window through WindowManager. init stores the window manager and
 * layout params, reads the pendant size from BPMiniHomePendantPrefUtil and the screen and
 * status-bar sizes, then inflates the icon. Touches on the icon go to a GestureDetector: onDown
 * records the finger and window start positions, onScroll moves the window by the finger's offset,
 * and ACTION_UP after a drag snaps it to the left or right edge. updatePosition clamps every move,
 * and show and remove use isShow so the view is added or removed only once.
 */
package com.bp.sdkmini.pendant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bp.sdkmini.R;
import com.bp.sdkmini.util.Log;

import java.lang.reflect.Field;

/**
 * @des 首页悬浮框控件
 * @file BPMiniHomePendantView.java
 * 
 */
public class BPMiniHomePendantView extends LinearLayout {
	/**判断悬浮窗口是否已经存在.*/
	private boolean isShow = false;
	/** 悬浮图片 */
	private ImageView mImage;
	
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	
	/** 手势监听器 */
	private GestureDetector mGestureDetector;
	private float mCurX;
	private float mCurY;
	private float mStartX;
	private float mStartY;
	private int mOldX;
	private int mOldY;
	/** 是否有滚动（用于屏蔽MotionEvent.ACTION_UP事件） */
	private boolean mHasScrolled = false;

	/** 屏幕宽度 */
	private int mScreenWidth;
	/** 屏幕高度 */
	private int mScreenHeight;
	/** 悬浮窗宽度 */
	private int mPendantWidth;
	/** 悬浮窗高度 */
	private int mPendantHeight;
	/** 状态栏高度 */
	private int mStatusBarHeight;
	
	/** 上下文 */
	private Context mContext;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param attrs attrs 属性
	 */
	public BPMiniHomePendantView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public BPMiniHomePendantView(Context context) {
		// mContext must be set before init, which uses it for preferences, inflation and the
		// status bar lookup.
		super(context);
		mContext = context;
	}
	
	/**
	 * 初始化操作
	 * @param windowManager 窗口管理
	 * @param params 参数
	 * @param pendantWidth 宽度
	 * @return void
	 */
	public void init(WindowManager windowManager, WindowManager.LayoutParams params, int pendantWidth) {
		mWindowManager = windowManager;
		mParams = params;
		// Width and height come from preferences, 70 each when nothing was saved.
		mPendantWidth = BPMiniHomePendantPrefUtil.getInstance(mContext).getPendantWidth();
		mPendantHeight = BPMiniHomePendantPrefUtil.getInstance(mContext).getPendantHeight();
		mScreenWidth = getScreenWidth(mContext);
		mScreenHeight = getScreenHeight(mContext);
		mStatusBarHeight = getStatusBarHeight(mContext);
		Log.i("111", "mScreenWidth="+mScreenWidth+" mScreenHeight="+mScreenHeight+"　mStatusBarHeight"+mStatusBarHeight);
		LayoutInflater.from(mContext).inflate(R.layout.bp_home_pendant_view, this);
		
		mImage = (ImageView)findViewById(R.id.home_pendant_icon);
		
		// 创建手势识别器
		mGestureDetector = new GestureDetector(mContext, new FloatingGestureListener());
		// 设置是否接受长按事件
		mGestureDetector.setIsLongpressEnabled(false);
		mImage.setLongClickable(true);  
		// ACTION_UP never reaches the detector. After a drag it snaps to an edge, otherwise it is
		// only logged as a tap, and mHasScrolled is reset for the next gesture. All other actions
		// go to the detector, which drives onDown and onScroll.
		mImage.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled;
				
				if(event.getAction()!=MotionEvent.ACTION_UP){
					handled = mGestureDetector.onTouchEvent(event);
				}else{
					if(mHasScrolled){
						Log.i("111", "拖动后up");
						moveToBoundary();
					}else{
						Log.i("111", "单击事件");
					}
					mHasScrolled = false;
					handled=true;
				}
				return handled;
			}
		});
	}
	
	/**
	 * Snaps to the side nearer the window's x. For example, on a 1080-wide screen x=540 goes to 0
	 * and x=541 goes to 1080, which updatePosition clamps to 1010 with a 70-wide pendant.
	 */
	private void moveToBoundary() {
		int x = mParams.x;

		Log.i("111", "moveToBoundary: x="+x);
		
		if(x <= mScreenWidth/2){
			//左边移动
			x=0;
			
		}else{
			//右边移动
			x=mScreenWidth;
		}
		
		updatePosition(this,mParams,x,mParams.y);
	}
	
	/**
	 * Clamps x to 0..screenWidth-pendantWidth and y to
	 * 0..screenHeight-pendantHeight-statusBarHeight, then writes them to the params and applies
	 * them. For example, height 1920 with pendant 70 and status bar 60 caps y at 1790.
	 */
	private void updatePosition(View view, WindowManager.LayoutParams par, int x, int y) { 
		
		if(x > mScreenWidth - mPendantWidth){
			x = mScreenWidth - mPendantWidth;
		}
		if(x < 0){
			x=0;
		}
		if(y < 0){
			y = 0;
		}
		if(y > mScreenHeight-mPendantHeight-mStatusBarHeight){
			y = mScreenHeight-mPendantHeight-mStatusBarHeight;
		}
		par.x = x; 
		par.y = y; 
		mWindowManager.updateViewLayout(view, par); 
	}
	
	/**
	 * 显示首页挂件.*/
	public void show() {
		// isShow keeps addView from running twice for this view; remove uses the same flag for
		// removeView.
		if (!isShow) {
			isShow = true;
			Log.i("111", "show pendant "+mParams.x+" "+mParams.y+" "+mParams.width+" "+mParams.height);
			mWindowManager.addView(this, mParams);
		}
	}
	
	/**
	 * 隐藏首页挂件.*/
	public void remove() {
		if (isShow) {
			isShow = false;
			mWindowManager.removeView(this);
		}
	}
	
	/**
	 * get the width of phone for the default type of screen 
	 */ 
	private int getScreenWidth(Context context) { 
	    return getContext().getResources().getDisplayMetrics().widthPixels; 
	} 
	/** 
	 * get the height of phone for the default type of screen 
	 */ 
	private int getScreenHeight(Context context) { 
	    return getContext().getResources().getDisplayMetrics().heightPixels; 
	}
	
	/**
	 * 通过反射读取系统状态栏高度，失败时返回0
	 */
	private int getStatusBarHeight(Context context){      
		int statusBarHeight = 0;
		try {
		    Class<?> c = Class.forName("com.android.internal.R$dimen");     
		    Object o = c.newInstance();     
		    Field field = c.getField("status_bar_height");     
		    // The field holds a resource id, which getDimensionPixelSize converts to pixels.
		    int x = Integer.parseInt(field.get(o).toString());     
		    statusBarHeight = context.getResources().getDimensionPixelSize(x); 
		} catch (Exception e1) {     
		    e1.printStackTrace();     
		}    
		return statusBarHeight; 
	}
	
	/**
	 * onDown saves the raw finger position and window x/y. Each onScroll then computes the
	 * position from that start instead of adding distanceX/distanceY.
	 */
	class FloatingGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			mStartX = e.getRawX(); 
			mStartY = e.getRawY(); 
			mOldX = mParams.x; 
			mOldY = mParams.y; 
			return super.onDown(e);
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.i("111", "MyGesture onSingleTapUp");
			return super.onSingleTapUp(e);
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.i("111", "MyGesture onSingleTapConfirmed");
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			mCurX = e2.getRawX(); 
			mCurY = e2.getRawY(); 
			// Example: with the window at x=100 and the finger moving from raw 200 to 260, x
			// becomes 160.
			int x = mOldX+(int)(mCurX-mStartX); 
			int y = mOldY+(int)(mCurY-mStartY); 
			updatePosition(BPMiniHomePendantView.this, mParams,x,y); 
			
			// Marks the gesture as a drag so the touch listener's ACTION_UP snaps to an edge
			// instead of treating it as a tap.
			mHasScrolled = true;
			
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			Log.i("111", "MyGesture onFling");
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
			
			super.onShowPress(e);
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			Log.i("111", "MyGesture onLongPress");
			super.onLongPress(e);
		}
	
	}
}
