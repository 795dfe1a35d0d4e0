/*
 * Answers questions about what is in front of the user through ActivityManager, and reopens this
 * app. isHome compares the top task's package with every activity that resolves the HOME intent.
 * isAppOnForeground scans the running processes for this package at foreground importance.
 * BPOpenApp starts the package's launch intent in a new task. The three static methods share no
 * state.
 */
package com.bp.sdkmini.autorun;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class BPMiniAppUtil {

	/**
	 * 当前最上层的任务是否是桌面（launcher）
	 */
	public static boolean isHome(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		// A missing task list or top activity counts as not being on the home screen, so an
		// unknown state returns false.
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return false;
		}
		String top = tasks.get(0).topActivity.getPackageName();

		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(
				home, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : launchers) {
			if (top.equals(info.activityInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 本应用是否在前台
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (RunningAppProcessInfo info : processes) {
			// Matches on the process name, so only the process named exactly after the package
			// counts; a process with a suffix such as ":push" does not.
			if (packageName.equals(info.processName)
					&& info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 打开本应用的启动界面，带上 openType=bpminisdk（BPFlagInitInLaunchActivity 读取）
	 */
	public static void BPOpenApp(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		if (intent == null) {
			return;
		}
		intent.putExtra("openType", "bpminisdk");
		// FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, for example a
		// service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
