package com.bp.sdkmini.timing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimerTask;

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
		// Created without a start command; its own timer keeps running unless a test cancels it.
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
		// Message 1 is the poll the timer posts; idling the main looper runs it at once.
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
		// One notification, and the one-time reminder is removed once shown.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertTrue(BPMiniAlarmDBUtil.getInstance(app).queryAlarms().isEmpty());

		// Hour 25 is out of range: the call only shows the error toast, and stopping the name must
		// leave no reminder.
		BPMiniPopWindowUtil.BPShowNotificationRepeat(app, "daily", "tip", "daily", 25, 0, 0);
		assertEquals("时间格式有误", ShadowToast.getTextOfLatestToast());
		BPMiniAlarmDBUtil.getInstance(app).stopAlarm("daily");
		assertTrue(BPMiniAlarmDBUtil.getInstance(app).queryAlarms().isEmpty());
	}

	// job 14: a daily reminder is shown once by the polls 2 s apart around its time
	@Test
	public void dailyReminderOnce() throws Exception {
		// only the test's polls: the service's own timer is stopped
		Field task = BPMiniActionService.class.getDeclaredField("timerTask");
		task.setAccessible(true);
		((TimerTask) task.get(service)).cancel();
		setTopPackage("com.example.home");
		// start early in a second, not at the end of a minute
		while (System.currentTimeMillis() % 1000 > 300 || Calendar.getInstance().get(Calendar.SECOND) > 56) {
			Thread.sleep(20);
		}
		Calendar due = Calendar.getInstance();
		due.add(Calendar.SECOND, 1);
		BPMiniPopWindowUtil.BPShowDialogRepeat(app, "daily", "tip", "daily",
				due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE), due.get(Calendar.SECOND));
		// polls a second before and a second after the time
		poll();
		// Read before the sleep so it holds only the first poll's result.
		Intent before = shadowOf(app).getNextStartedActivity();
		Thread.sleep(2000);
		poll();
		assertNull(before);
		assertEquals("daily", shadowOf(app).getNextStartedActivity().getStringExtra("content"));
		BPMiniAlarmDBUtil.getInstance(app).stopAlarm("daily");
	}

	// job 14: a stopped service polls no more; started again, the new one polls
	@Test
	public void restartedServicePollsOnce() throws Exception {
		// Created and destroyed at once; its handler must keep no queued poll.
		BPMiniActionService stopped = Robolectric.buildService(BPMiniActionService.class).create().destroy().get();
		BPMiniActionService again = Robolectric.buildService(BPMiniActionService.class).create().get();
		// 3.5 s is longer than one 2 s timer period of the new service.
		Thread.sleep(3500);
		assertFalse(stopped.handler.hasMessages(1));
		assertTrue(again.handler.hasMessages(1));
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
		// The opened intent is given to the launch activity, which is only built, not set up, and
		// then flagged; the flag reads it as an auto-start.
		entry.BPFlagInitInLaunchActivity(Robolectric.buildActivity(FullscreenActivity.class, open).get());
		assertTrue(entry.BPIsAutoStart());
		// the run is done: the next poll opens nothing
		poll();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
