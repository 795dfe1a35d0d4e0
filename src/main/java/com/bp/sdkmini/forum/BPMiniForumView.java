/*
 * Builds a forum screen by inflating a layout with a WebView, a title bar and a
 * back/forward/refresh toolbar, then choosing a title and start address from the type given to the
 * three-argument constructor and loading it. The address carries game, channel, client and user
 * ids read from BPMiniCommon. A nested WebViewClient shows a loading dialog while a page loads and
 * updates the toolbar icons to match history when it finishes. It also replaces a failed page with
 * an error message and sends non-web schemes to the system. The two layout constructors only store
 * the context and do not call init.
 */
package com.bp.sdkmini.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bp.sdkmini.BPMiniCommon;
import com.bp.sdkmini.BPMiniFunction;
import com.bp.sdkmini.R;
import com.bp.sdkmini.util.BPMiniDialogUtil;
import com.bp.sdkmini.util.Log;

/**
 * 论坛容器调用
 * @des 
 * @file BPMiniForumView.java
 *
 */
public class BPMiniForumView extends LinearLayout {
	/** 论坛类型：论坛 */
	public static final int TYPE_FORUM = 1;
	/** 论坛类型：攻略 */
	public static final int TYPE_STRATEGY = 2;
	/** 论坛类型：动态 */
	public static final int TYPE_TRENDS = 3;
	/** 同类地址 */
	public static String URL = "https://files.example/";
	/** 论坛url地址 */
	public static String BBSURL = "https://bbs.example/auto.php?";
	
	/** 上下文 */
	private Context mContext;
	/** 游戏id */
	private String mGameid;
	/** 渠道id */
	private String mChannelid;
	/** cmsmid */
	private String mCmsmid;
	/** 用户id */
	private String mUid;
	/** webview */
	private WebView mWebview;
	/** 弹窗工具 */
	private BPMiniDialogUtil mDialogUtil;
	/** 返回按钮 */
	private TextView mBack;
	/** 工具栏返回按钮 */
	private TextView mToolBack;
	/** 工具栏下一页按钮 */
	private TextView mToolNext;
	/** 工具栏刷新按钮 */
	private TextView mToolRefresh;
	/** 访问论坛url */
	private String mUrl;
	/** 访问论坛类型 */
	private int mType;
	
	/**
	 * 论坛容器
	 * @param context 上下文
	 * @param attrs attrs
	 * @param defStyle defStyle
	 */
	@SuppressLint("NewApi")
	public BPMiniForumView(Context context, AttributeSet attrs, int defStyle) {
		// Only the context is stored here; mType stays 0, so a later init call would take the
		// default branch with an empty title and address.
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * 论坛容器
	 * @param context 上下文
	 * @param attrs attrs
	 */
	public BPMiniForumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * 论坛容器
	 * @param context 上下文
	 * @param type 论坛类型
	 */
	public BPMiniForumView(Context context, int type) {
		super(context);
		mContext = context;
		// mType must be set before init, because init's switch reads it to pick the title and
		// address.
		mType = type;
		init();
	}
	
	/**
	 * 初始化
	 */
	public void init() {
		// Inflating with this view as root attaches the layout's children here, so the
		// findViewById calls below find them.
		LayoutInflater.from(mContext).inflate(R.layout.bp_forum_view, this);
		// 论坛webview
		mWebview = (WebView)findViewById(R.id.bp_forum_webview);
		// 工具栏返回按钮
		mToolBack = (TextView)findViewById(R.id.bp_forum_tool_back);
		// 工具栏下一页按钮
		mToolNext = (TextView)findViewById(R.id.bp_forum_tool_next);
		// 刷新
		mToolRefresh = (TextView)findViewById(R.id.bp_forum_tool_refresh);
		// 工具栏返回按钮
		mToolBack.setOnTouchListener(new OnTouchListener() {
			// Works on raw touches rather than clicks. DOWN shows the pressed image. UP goes back
			// when history allows and otherwise shows the unavailable image. Returning true
			// consumes every event, so the UP always arrives.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mToolBack.setBackgroundResource(R.drawable.bp_web_back_sel);
					break;
				case MotionEvent.ACTION_UP:
					if (mWebview.canGoBack()) {
						mToolBack.setBackgroundResource(R.drawable.bp_web_back);
						mWebview.goBack();
					} else {
						mToolBack.setBackgroundResource(R.drawable.bp_web_back_unavailable);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}
				return true;
			}
		});
		// 工具栏前进按钮
		mToolNext.setOnTouchListener(new OnTouchListener() {
			// Same pattern as the back button, but driven by forward history.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mToolNext.setBackgroundResource(R.drawable.bp_web_forward_sel);
					break;
				case MotionEvent.ACTION_UP:
					if(mWebview.canGoForward()) {
						mToolNext.setBackgroundResource(R.drawable.bp_web_forward);
						mWebview.goForward();
					} else {
						mToolNext.setBackgroundResource(R.drawable.bp_web_forward_unavailable);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				}
				return true;
			}
		});
		// Only refresh uses the shared click listener; back and forward act through the touch
		// listeners above.
		mToolRefresh.setOnClickListener(mOnClickListener);
		
		mGameid = BPMiniCommon.getGameId(mContext);
		mChannelid = BPMiniCommon.getChannelId(mContext);
		mCmsmid = BPMiniCommon.getClientId(mContext);
		mUid = BPMiniCommon.getUid(mContext);
		
		// A missing client or channel id falls back to "10000". The game id and uid get no
		// default, so a null one is concatenated as the text "null".
		if (mCmsmid == null) mCmsmid = "10000";
		if (mChannelid == null) mChannelid = "10000";
		
		Log.i("111", "uid="+mUid+" mGameid="+mGameid+" mChannelid="+mChannelid+" mCmsmid="+mCmsmid);
		
		// 获取论坛url链接
		String title;
		// Only the forum type uses BBSURL, adds action=login and passes uid. Strategy and trends
		// use URL with different page paths and no uid. Any other type gives an empty title and
		// address.
		switch (mType) {
		case TYPE_FORUM:
			title = mContext.getString(R.string.bp_title_forum);
			mUrl = BBSURL + "action=login&gameId=" + mGameid + "&channelId=" + mChannelid +"&cmsmid="+mCmsmid+"&uid="+mUid;
			break;
		case TYPE_STRATEGY:
			title = mContext.getString(R.string.bp_title_strategy);
			mUrl = URL + "html/game/raiders/index.html?gameId="+mGameid+"&channelId="+mChannelid+"&cmsmid="+mCmsmid;
			break;
		case TYPE_TRENDS:
			title = mContext.getString(R.string.bp_title_trends);
			mUrl = URL + "html/game/share/index.html?gameId="+mGameid+"&channelId="+mChannelid+"&cmsmid="+mCmsmid;
			break;
		default:
			title = "";
			mUrl = "";
			break;
		}
		// 修改标题
		changeTitle(title);
		
		Log.i("111", "mUrl="+mUrl);
		
		// Loading comes last because loadWebview reads mUrl, which the switch has just set.
		loadWebview();
	}

	/**
	 * 加载论坛web
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebview() {
		// 弹窗工具
		mDialogUtil = new BPMiniDialogUtil();
		
		// The dialog helper is created just above, before the client is attached, because the
		// client's onPageStarted and onPageFinished both use it.
		WebSettings webSettings = mWebview.getSettings();
		// 根据屏幕密度，设置默认缩放密度
		int mDensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		// Low density maps to CLOSE and high to FAR. Every other density, for example 320 dpi,
		// keeps the MEDIUM default.
		switch (mDensity) {  
		case DisplayMetrics.DENSITY_LOW:  
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:  
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:  
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		default:
			break;
		}
		
		webSettings.setDefaultZoom(zoomDensity);// 设置默认缩放密度
		
		webSettings.setJavaScriptEnabled(true);
		// Each load requests pages from the network instead of the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置不使用缓存
		
		mWebview.requestFocus();
		// The client is set before loadUrl so the first page's start and finish callbacks already
		// reach it.
		mWebview.setWebViewClient(new BPForumWebViewClient());// 记得设置webview的WebViewClient，否则不会走到下面覆写的一系列回调
		mWebview.loadUrl(mUrl);
	}
	
	/**
	 * 修改标题栏标题
	 * 
	 * @param title 标题名
	 */
	private void changeTitle(String title) {
		// Hides the left image button and shows the text back button in its place. mBack is
		// assigned here, and the shared listener compares against it to close the activity.
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		((ImageView) findViewById(R.id.iv_left_btn))
				.setVisibility(View.GONE);
		mBack = ((TextView) findViewById(R.id.tv_go_back));
		mBack.setVisibility(View.VISIBLE);
		mBack.setClickable(true);
		mTitle.setText(title);

		mBack.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * One listener serves several views and dispatches by comparing the clicked view with the
	 * fields, so those fields must be assigned before a click arrives.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cast throws ClassCastException unless the context is an Activity. finish runs
			// before the exit hook and animation.
			if (v == mBack) {
				((Activity)mContext).finish();
				BPMiniFunction.exitBackGame();
				BPMiniFunction.outAnimation(mContext);
			} else if(v == mToolBack) {
				if(mWebview.canGoBack()) {
					mWebview.goBack();
				}
			} else if(v == mToolNext) {
				if(mWebview.canGoForward()) {
					mWebview.goForward();
				}
			} else if(v == mToolRefresh) {
				mWebview.reload();
			}
		}
	};
	
	public WebView getWebview() {
		return mWebview;
	}
	

	/**
	 * Ties page loading to the loading dialog, the toolbar icons and the error page.
	 */
	class BPForumWebViewClient extends WebViewClient {
		/**
		 * 网页请求错误
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		
			Log.i("111", "webview onReceivedError");
			
			String errorHtml = mContext.getString(R.string.bp_cy_toast_intro_net_error);
			
			// The failed page is replaced by the localized error string, rendered as HTML.
			mWebview.loadDataWithBaseURL(null, errorHtml, "text/html", "utf-8",null);
		}

		/**
		 * 网页加载结束
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the dialog opened in onPageStarted. Each toolbar icon is then set to normal or
			// unavailable to match the new back and forward history.
			mDialogUtil.hideLoading();
			if(mWebview.canGoBack()) {
				mToolBack.setBackgroundResource(R.drawable.bp_web_back);
			} else {
				mToolBack.setBackgroundResource(R.drawable.bp_web_back_unavailable);
			}
			if(mWebview.canGoForward()) {
				mToolNext.setBackgroundResource(R.drawable.bp_web_forward);
			} else {
				mToolNext.setBackgroundResource(R.drawable.bp_web_forward_unavailable);
			}
			super.onPageFinished(view, url);
		}

		/**
		 * 网页开始加载(弹出加载进度提醒)
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Any exception from showing the dialog is printed and ignored, so the page still
			// loads.
			try {
				mDialogUtil.showLoading(mContext, mContext.getString(R.string.bp_cy_loading));
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * 重定向，处理网页链接跳转
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			Log.i("111", "shouldOverrideUrlLoading url="+url);
			
			// 网页链接由webview自己加载，重定向不再多留历史记录
			if (url.startsWith("http://") || url.startsWith("https://")) {
				// Returning false lets the WebView load http and https addresses itself.
				return false;
			}
			// 其他协议交给系统打开
			try {
				// Other schemes go to an ACTION_VIEW intent. The method returns true even when no
				// app handles the intent, so the WebView never tries to load such a link.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}
		
	}
}
