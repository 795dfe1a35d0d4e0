package com.bp.sdkmini.util;

import android.content.Context;

public class BPMiniUtil {

	/**
	 * 本机 MAC 地址，与 BPMiniHttpUtil 同一实现
	 */
	public static String getLocalMacAddress(Context context) {
		return BPMiniHttpUtil.getLocalMacAddress(context);
	}
}
