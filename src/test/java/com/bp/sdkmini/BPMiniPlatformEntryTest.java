/*
 * Robolectric tests of three BPMiniPlatformEntry switches: the SDK log switch, the auto-start flag
 * read from the launch intent, and releasing memory by ending other apps' background processes.
 * The entry comes from getInstance, and logSwitch ends with the switch off.
 */
package com.bp.sdkmini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.bp.sdkmini.util.Log;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BPMiniPlatformEntryTest {

	private final BPMiniPlatformEntry entry = BPMiniPlatformEntry.getInstance();

	// job 2: the SDK's log prints only while the switch is on
	@Test
	public void logSwitch() {
		entry.BPSetLog(false);
		Log.d("bpTest", "hidden");
		entry.BPSetLog(true);
		Log.d("bpTest", "shown");
		entry.BPSetLog(false);
		// ShadowLog keeps every line by tag, so exactly one entry proves the line written while
		// the switch was off never reached the log.
		assertEquals(1, ShadowLog.getLogsForTag("bpTest").size());
		assertEquals("shown", ShadowLog.getLogsForTag("bpTest").get(0).msg);
	}

	// job 3: opened with openType=bpminisdk counts as an auto-start, any other launch does not
	@Test
	public void autoStartFlag() {
		Intent auto = new Intent().putExtra("openType", "bpminisdk");
		entry.BPFlagInitInLaunchActivity(Robolectric.buildActivity(FullscreenActivity.class, auto).get());
		assertTrue(entry.BPIsAutoStart());
		// This launch intent has no openType extra, so the flag must go back to false rather than
		// keep the value set by the first call.
		entry.BPFlagInitInLaunchActivity(Robolectric.buildActivity(FullscreenActivity.class).get());
		assertFalse(entry.BPIsAutoStart());
	}

	// job 9: only other apps' background processes are ended
	@Test
	public void releaseMemory() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// One cached process of another app, one visible process of another app and one cached
		// process of this app; only the first is expected to be ended.
		shadowOf(am).setProcesses(Arrays.asList(
				process("com.other.cached", RunningAppProcessInfo.IMPORTANCE_CACHED),
				process("com.other.visible", RunningAppProcessInfo.IMPORTANCE_VISIBLE),
				process(app.getPackageName(), RunningAppProcessInfo.IMPORTANCE_CACHED)));
		entry.BPReleaseMemory(app);
		// The shadow records the package last passed to killBackgroundProcesses, so this shows
		// that neither the visible process nor the app's own process was chosen.
		assertEquals("com.other.cached", shadowOf(am).getBackgroundPackage());
	}

	private static RunningAppProcessInfo process(String pkg, int importance) {
		RunningAppProcessInfo info = new RunningAppProcessInfo(pkg, 1, new String[] { pkg });
		info.importance = importance;
		return info;
	}
}
