/*
 * Formats a message time, given as Unix seconds, for a chat bubble by comparing it with the
 * device's current date in the default time zone.
 */
package com.bp.sdkmini.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class BPMiniDateUtil {

	/**
	 * 秒数转为聊天气泡的时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"
	 */
	public static String strToDateFormat(String seconds) {
		// Multiplying seconds by 1000 gives milliseconds; a non-numeric string throws
		// NumberFormatException.
		Date date = new Date(Long.parseLong(seconds) * 1000);
		Calendar msg = Calendar.getInstance();
		msg.setTime(date);
		Calendar today = Calendar.getInstance();

		String time = new SimpleDateFormat("HH:mm").format(date);
		if (msg.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
			return new SimpleDateFormat("yyyy-MM-dd ").format(date) + time;
		}
		// Only dates in the current year reach this point. A message on day 40 read on day 41
		// gives 1, which produces "昨天 HH:mm".
		int days = today.get(Calendar.DAY_OF_YEAR) - msg.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return time;
		} else if (days == 1) {
			return "昨天 " + time;
		}
		return new SimpleDateFormat("MM-dd ").format(date) + time;
	}
}
