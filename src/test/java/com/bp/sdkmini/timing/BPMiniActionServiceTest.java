package com.bp.sdkmini.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.bp.sdkmini.BPMiniPlatformEntry;
import com.bp.sdkmini.FullscreenActivity;
import com.bp.sdkmini.NetTestSupport;
import com.bp.sdkmini.autorun.BPMiniAppAutoRun;
import com.bp.sdkmini.push.BPMiniClickNoViewActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BPMiniActionServiceTest {

	private Application app;
	private BPMiniActionService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// the game's launch activity and a home screen app
		NetTestSupport.registerLauncher(app, FullscreenActivity.class);
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.home";
		home.activityInfo.name = "com.example.home.Launcher";
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		service = Robolectric.buildService(BPMiniActionService.class).create().get();
	}

	private void setTopPackage(String pkg) {
		RunningTaskInfo task = new RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Top");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	// one poll of the reminder service (what its timer posts every 2 s)
	private void poll() {
		service.handler.sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// job 14: a due reminder shows as a dialog on the home screen, elsewhere as a notification;
	// a bad time is reported; stop removes a reminder
	@Test
	public void timedReminders() {
		setTopPackage("com.example.home");
		BPMiniPopWindowUtil.BPShowDialogDelayed(app, "tip", "on home", 2);
		poll();
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(BPMiniClickNoViewActivity.class.getName(), dialog.getComponent().getClassName());
		assertEquals("on home", dialog.getStringExtra("content"));

		setTopPackage("com.other.game");
		BPMiniPopWindowUtil.BPShowDialogDelayed(app, "tip", "in a game", 0, 0, 2);
		poll();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertTrue(BPMiniAlarmDBUtil.getInstance(app).queryAlarms().isEmpty());

		BPMiniPopWindowUtil.BPShowNotificationRepeat(app, "daily", "tip", "daily", 25, 0, 0);
		assertEquals("时间格式有误", ShadowToast.getTextOfLatestToast());
		BPMiniAlarmDBUtil.getInstance(app).stopAlarm("daily");
		assertTrue(BPMiniAlarmDBUtil.getInstance(app).queryAlarms().isEmpty());
	}

	// job 15: at the time, on the home screen, the game is opened as an auto-start (job 3)
	@Test
	public void autoRun() {
		setTopPackage("com.example.home");
		// the game is in the background
		RunningAppProcessInfo game = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		game.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(game));
		BPMiniAppAutoRun.BPSetAutoRunAtTimeDelayed(app, 2);
		poll();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(FullscreenActivity.class.getName(), open.getComponent().getClassName());
		BPMiniPlatformEntry entry = BPMiniPlatformEntry.getInstance();
		entry.BPFlagInitInLaunchActivity(Robolectric.buildActivity(FullscreenActivity.class, open).get());
		assertTrue(entry.BPIsAutoStart());
		// the run is done: the next poll opens nothing
		poll();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
