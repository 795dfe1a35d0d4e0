package com.bp.sdkmini.timing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bp.sdkmini.FullscreenActivity;
import com.bp.sdkmini.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class BPMiniActionUtilTest {

	// job 14: a reminder's notification shows its title and text in the bp_notification layout
	@Test
	public void reminderNotificationLayout() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName launch = new ComponentName(app, FullscreenActivity.class);
		pm.addActivityIfNotPresent(launch);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launch, main);

		BPMiniPopWindowUtil.BPShowNotificationDelayed(app, "活动提醒", "晚上八点开战", 0);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.layout.bp_notification, n.contentView.getLayoutId());
		View shown = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("活动提醒", ((TextView) shown.findViewById(R.id.title)).getText().toString());
		assertEquals("晚上八点开战", ((TextView) shown.findViewById(R.id.content)).getText().toString());
	}
}
