/*
 * Starts BPMiniPushService; every call reaches its onStartCommand, which connects only when
 * needed.
 */
package com.bp.sdkmini.push;

import android.content.Context;
import android.content.Intent;

public class BPMiniPushUtil {

	/**
	 * 启动推送服务（角色信息上传成功后）
	 */
	public static void startPushService(Context context) {
		context.startService(new Intent(context, BPMiniPushService.class));
	}
}
