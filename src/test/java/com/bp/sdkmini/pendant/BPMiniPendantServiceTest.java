/*
 * Tests that the home-screen pendant view follows the foreground app. The shadow package manager
 * names a home launcher, the shadow activity manager's single task sets which package is on top,
 * and pendantShown looks for a BPMiniHomePendantView among the views the shadow window manager
 * holds. The pendant service is built from the intent the SDK entry starts, then driven by
 * changing the top package, closing through the entry, and destroying and rebuilding the service.
 */
package com.bp.sdkmini.pendant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.bp.sdkmini.BPMiniPlatformEntry;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BPMiniPendantServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Replaces all running tasks with one task whose top activity belongs to pkg.
	 */
	private void setTopPackage(String pkg) {
		RunningTaskInfo task = new RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Top");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	// whether the pendant is on screen, after the service's next home check (every 200 ms)
	private boolean pendantShown() throws InterruptedException {
		// 500 ms leaves room for more than two 200 ms checks; idling the main looper then runs any
		// work queued there before the window views are read.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		for (View v : views) {
			if (v instanceof BPMiniHomePendantView) {
				return true;
			}
		}
		return false;
	}

	// job 10: the pendant shows on the home screen, hides in other apps and on close
	@Test
	public void homePendant() throws Exception {
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.home";
		home.activityInfo.name = "com.example.home.Launcher";
		// The home intent resolves to this launcher, so com.example.home is the home screen's
		// package.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		setTopPackage("com.example.home");

		BPMiniPlatformEntry.getInstance().BPOpenHomePendant(app);
		// BPOpenHomePendant only asks for the service; the test builds it from that intent and
		// starts it.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(BPMiniPendantService.class.getName(), start.getComponent().getClassName());
		ServiceController<BPMiniPendantService> service = Robolectric.buildService(BPMiniPendantService.class, start)
				.create().startCommand(0, 1);
		assertTrue(pendantShown());

		setTopPackage("com.other.game");
		assertFalse(pendantShown());
		setTopPackage("com.example.home");
		assertTrue(pendantShown());

		// Closing through the entry takes the pendant off while the service still exists; only
		// after that is the service destroyed.
		BPMiniPlatformEntry.getInstance().BPCloseHomePendant(app);
		assertFalse(pendantShown());
		service.destroy();

		// started again it shows the pendant; stopped, it takes it off the screen
		service = Robolectric.buildService(BPMiniPendantService.class, start).create().startCommand(0, 1);
		assertTrue(pendantShown());
		service.destroy();
		assertFalse(pendantShown());
	}
}
