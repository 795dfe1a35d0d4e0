/*
 * Asks the system to kill the background processes of every other package found in non-visible
 * processes, then logs the available memory before and after. killBackgroundProcesses requires the
 * KILL_BACKGROUND_PROCESSES permission and leaves foreground work running.
 */
package com.bp.sdkmini.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

public class BPMiniMemoryUtil {

	private static final String TAG = "BPMiniMemoryUtil";

	/**
	 * 结束其他应用在后台的进程，释放内存
	 */
	public static void clearSystemMemory(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String myPackage = context.getPackageName();
		long before = getAvailMemory(am);

		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo info : processes) {
				// 只清理不可见的（后台、服务、空）进程
				if (info.importance <= RunningAppProcessInfo.IMPORTANCE_VISIBLE
						|| info.pkgList == null) {
					// Importance values grow as a process matters less, so this check skips
					// foreground and visible processes.
					continue;
				}
				for (String pkg : info.pkgList) {
					// The app's own package is skipped even when it shares a process with other
					// packages.
					if (!myPackage.equals(pkg)) {
						am.killBackgroundProcesses(pkg);
					}
				}
			}
		}
		Log.d(TAG, "avail memory " + before + " -> " + getAvailMemory(am));
	}

	private static long getAvailMemory(ActivityManager am) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}
}
