/*
 * Shows an FAQ web page in a WebView with back, forward and refresh buttons, and a loading dialog
 * while pages load. onCreate builds the page URL from the game, channel and client ids, sets up
 * the views, takes the title from the launching intent and then attaches one shared click
 * listener. Button taps and the Back key post SHOW_PROGRESS or SHOW_UPDATE_PROGRESS to FAQHandler
 * before navigating. The WebViewClient's onPageFinished posts CLOSE_PROGRESS and restyles the back
 * and forward buttons from the WebView history. The handler must exist before initViews, because
 * initViews schedules the first load through it.
 */
package com.bp.sdkmini.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bp.sdkmini.BPMiniCommon;
import com.bp.sdkmini.BPMiniFunction;
import com.bp.sdkmini.R;
import com.bp.sdkmini.util.BPMiniDialogUtil;
import com.bp.sdkmini.util.Log;

/**
 * 
 * @description FAQ界面类
 * 
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class BPMiniFAQActivity extends Activity {

	// Message codes handled by FAQHandler: SHOW_PROGRESS and SHOW_UPDATE_PROGRESS open the loading
	// dialog with different texts, and CLOSE_PROGRESS hides it.
	public static final int SHOW_PROGRESS = 0x01;
	public static final int CLOSE_PROGRESS = 0x02;
	public static final int SHOW_UPDATE_PROGRESS = 0x03;

	private TextView leftTopTextView = null;
	private TextView rightTopTextView = null;
	private TextView titleTextview = null;

	private WebView webView = null;

	private String gameId = null;
	private String channelId = null;
	private String cmsMid = null;
	// initParameters overwrites this value before the delayed first load runs, so the page
	// actually loaded is always the one it builds.
	private String path = "http://203.0.113.10:8082/html/faq/index.html?gameId=10000&channelId=10000&cmsmid=10000";

	private TextView backTextView = null;
	private TextView forwardTextView = null;
	private TextView freshTextView = null;

	private BPMiniDialogUtil dialogUtil = null;

	private Context context = null;

	// Created on the main thread in onCreate, so handleMessage and the posted first-load runnable
	// both run on the UI thread.
	private FAQHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 横竖屏设置*/
		BPMiniFunction.setScreenOrientation(this);
		// 去掉默认标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.bp_push_left_in,
				R.anim.bp_no_change_animation);
		setContentView(R.layout.bp_faq_view);
		context = BPMiniFAQActivity.this;
		// Has to come before initViews, which posts the initial page load onto this handler.
		handler = new FAQHandler();
		initParameters();
		initViews();
		parseIntent();
		initListeners();
	}

	// Reads the three ids from BPMiniCommon and uses "10000" for any that
	// BPMiniChatHelper.isNotNull rejects. For example, gameId "123", an empty channel id and
	// client id "abc" give DOWNLOAD_PIC_PATH +
	// "html/faq/index.html?gameId=123&channelId=10000&cmsmid=abc".
	private void initParameters() {
		dialogUtil = new BPMiniDialogUtil();
		gameId = BPMiniCommon.getGameId(context);
		channelId = BPMiniCommon.getChannelId(context);
		cmsMid = BPMiniCommon.getClientId(context);
		if (!BPMiniChatHelper.isNotNull(gameId)) {
			gameId = "10000";
		}
		if (!BPMiniChatHelper.isNotNull(channelId)) {
			channelId = "10000";
		}
		if (!BPMiniChatHelper.isNotNull(cmsMid)) {
			cmsMid = "10000";
		}
		// The FAQ page comes from the same base address as downloaded chat pictures.
		path = BPMiniServerPath.DOWNLOAD_PIC_PATH + "html/faq/index.html?gameId=" + gameId
				+ "&channelId=" + channelId + "&cmsmid=" + cmsMid;
	}

	private void initViews() {
		leftTopTextView = (TextView) findViewById(R.id.common_left_textview);
		leftTopTextView.setBackgroundResource(R.drawable.bp_selector_back);
		rightTopTextView = (TextView) findViewById(R.id.common_right_textview);
		titleTextview = (TextView) findViewById(R.id.common_title);
		backTextView = (TextView) findViewById(R.id.back_textview);
		forwardTextView = (TextView) findViewById(R.id.forward_textview);
		freshTextView = (TextView) findViewById(R.id.fresh_textview);
		webView = (WebView) findViewById(R.id.faq_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after each finished page, so the button backgrounds follow the current
				// history: one drawable when a step in that direction exists, a selector
				// otherwise.
				if (view.canGoBack()) {
					backTextView.setBackgroundResource(R.drawable.bp_web_back);
				} else {
					backTextView
							.setBackgroundResource(R.drawable.bp_webview_back_selector);
				}
				if (view.canGoForward()) {
					forwardTextView
							.setBackgroundResource(R.drawable.bp_web_forward);
				} else {
					forwardTextView
							.setBackgroundResource(R.drawable.bp_webview_forward_selector);
				}
				// Closes the dialog opened by the first load, a back or forward step or a refresh.
				handler.sendEmptyMessage(CLOSE_PROGRESS);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		// The first load runs 100 ms later on the main thread, after onCreate has returned, so the
		// title and listeners are already set by then.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(SHOW_PROGRESS);
				webView.loadUrl(path);
			}
		}, 100);
	}

	private void initListeners() {
		leftTopTextView.setOnClickListener(clickListener);
		rightTopTextView.setOnClickListener(clickListener);
		backTextView.setOnClickListener(clickListener);
		forwardTextView.setOnClickListener(clickListener);
		freshTextView.setOnClickListener(clickListener);
	}

	// Uses the "faq_title" extra as the title when it passes isNotNull, and the fixed default
	// title otherwise.
	private void parseIntent() {
		String faqTitle = getIntent().getStringExtra("faq_title");
		if (BPMiniChatHelper.isNotNull(faqTitle)) {
			titleTextview.setText(faqTitle);
		} else {
			titleTextview.setText("常见问题");
		}
	}

	// Buttons are matched by reference. Back and forward show the dialog only when the history
	// allows the step, so each dialog they open is followed by a page load that closes it.
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == leftTopTextView) {
				finish();
				overridePendingTransition(0, R.anim.bp_push_right_out);
			} else if (v == rightTopTextView) {
				// 右上按钮不做处理
			} else if (v == backTextView) {
				if (webView.canGoBack()) {
					handler.sendEmptyMessage(SHOW_PROGRESS);
					webView.goBack();
				}
			} else if (v == forwardTextView) {
				if (webView.canGoForward()) {
					handler.sendEmptyMessage(SHOW_PROGRESS);
					webView.goForward();
				}
			} else if (v == freshTextView) {
				// Refresh always shows the "updating" dialog; the reload's onPageFinished closes
				// it.
				handler.sendEmptyMessage(SHOW_UPDATE_PROGRESS);
				webView.invalidate();
				webView.reload();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			handler.sendEmptyMessage(SHOW_PROGRESS);
			webView.goBack();
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && !webView.canGoBack()) {
			finish();
			overridePendingTransition(0, R.anim.bp_push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		Log.i("111", "onDestroy");
		// Tears down the WebView before super.onDestroy.
		if (webView != null) {
			webView.clearView();
			webView.destroy();
		}
		super.onDestroy();
	}
	
	// Codes other than the three constants are ignored.
	class FAQHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				dialogUtil.showLoading(BPMiniFAQActivity.this, "正在加载中...");
				break;
			case CLOSE_PROGRESS:
				dialogUtil.hideLoading();
				break;
			case SHOW_UPDATE_PROGRESS:
				dialogUtil.showLoading(BPMiniFAQActivity.this, "正在更新中...");
				break;
			}
		}
	}

}
