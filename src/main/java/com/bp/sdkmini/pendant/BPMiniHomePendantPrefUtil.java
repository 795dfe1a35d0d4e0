/*
 * Stores the home pendant's width and height in a private SharedPreferences file, and each reads
 * as 70 when unset. getInstance keeps one instance behind a SoftReference and builds a new one
 * whenever none exists or it has been cleared. The context passed at that moment is the one the
 * new instance reads from.
 */
package com.bp.sdkmini.pendant;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.SoftReference;

/**
 * ----------------------
 * 首页挂件 SharedPreferences 工具类
 * ----------------------
 * @file BPMiniHomePendantPrefUtil.java
 */
public class BPMiniHomePendantPrefUtil {
	/** 为小挂件设定的文件名 */
	private static final String NAME = "pendant_pref";
	/** 首页挂件宽度的pref标识 */
	public static final String PENDANT_WIDTH = "home_pendant_width";
	/** 首页挂件高度的pref标识 */
	public static final String PENDANT_HEIGHT = "home_pendant_height";
	/** 保存的SharePreferences */
	private SharedPreferences mPref;
	/** SharedPreferences的Edit接口实现类 */
	private SharedPreferences.Editor mEditor;
	/** 默认挂件宽度 */
	private static int DEFAULT_WIDTH = 70;
	/** 默认挂件高度 */
	private static int DEFAULT_HEIGHT = 70;
	/** 软引用 */
	private static SoftReference<BPMiniHomePendantPrefUtil> mBPPendantPrefUtil;

	/**
	 * 取得SharedPreferences
	 * @param context 上下文
	 */
	private BPMiniHomePendantPrefUtil(Context context) {
		mPref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// One editor is created and reused, and setIntPref commits each put synchronously.
		mEditor = mPref.edit();
	}

	/**
	 * 取得单例类实例
	 */
	public static BPMiniHomePendantPrefUtil getInstance(Context context) {
		// The context is used only when a new instance is built; otherwise it is ignored.
		if (mBPPendantPrefUtil == null || mBPPendantPrefUtil.get() == null) {
			mBPPendantPrefUtil = new SoftReference<BPMiniHomePendantPrefUtil>(
					new BPMiniHomePendantPrefUtil(context));
		}
		return mBPPendantPrefUtil.get();
	}

	/**
	 * 设置int型 SharedPreferences
	 * @param key 键
	 * @param value 值
	 */
	public void setIntPref(String key, int value) {
		mEditor.putInt(key, value).commit();
	}
	
	public int getPendantWidth() {
		return mPref.getInt(PENDANT_WIDTH, DEFAULT_WIDTH);
	}
	
	public int getPendantHeight() {
		return mPref.getInt(PENDANT_HEIGHT, DEFAULT_HEIGHT);
	}
}
