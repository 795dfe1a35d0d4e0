/*
 * Checks two BPMiniUtil rules against real time and a local database. The first is the
 * sensitive-word filter, which reads words saved through BPMiniDBUtil. The second is the relative
 * date text built from timestamps given as strings of seconds.
 */
package com.bp.sdkmini.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bp.sdkmini.db.BPMiniDBUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BPMiniUtilRulesTest {

	// outgoing chat text: each stored word (joined by "|") becomes as many "*"
	@Test
	public void sensitiveWordsAreMasked() {
		Application app = RuntimeEnvironment.getApplication();
		BPMiniSentiveFilter filter = new BPMiniSentiveFilter(app);
		new BPMiniDBUtil(app).saveSentiveContent("w.txt", "坏蛋||笨|a.b");
		// Traced: 坏蛋 becomes two stars and 笨 one, and the empty entry between the two bars masks
		// nothing. The dot in a.b is matched literally, so a-b stays as it is while a.b becomes
		// three stars.
		assertEquals("你是**吗，*，a-b ***", filter.filterSentiveWords("你是坏蛋吗，笨，a-b a.b"));
	}

	// a bubble's time: today only the clock, yesterday marked, another year in full
	@Test
	public void dateText() {
		long now = System.currentTimeMillis() / 1000;
		String clock = new SimpleDateFormat("HH:mm").format(new Date(now * 1000));
		assertEquals(clock, BPMiniDateUtil.strToDateFormat(String.valueOf(now)));
		long yesterday = now - 24 * 3600;
		// On the first day of a year, yesterday falls in the previous year, so the expected text
		// switches to the full date form instead of 昨天.
		String expected = new SimpleDateFormat("yyyyMMdd").format(new Date()).endsWith("0101")
				? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(yesterday * 1000))
				: "昨天 " + clock;
		assertEquals(expected, BPMiniDateUtil.strToDateFormat(String.valueOf(yesterday)));
		// 978307200 seconds times 1000 gives the millisecond Date for the expected text. A
		// timestamp from another year shows both the date and the clock.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(978307200000L)),
				BPMiniDateUtil.strToDateFormat("978307200"));
	}
}
