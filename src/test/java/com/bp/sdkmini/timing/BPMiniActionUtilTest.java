/*
 * Posts a reminder notification through BPMiniPopWindowUtil with a delay of 0 under Robolectric.
 * It then checks that the notification's custom content view uses the bp_notification layout and
 * that, once inflated into a spare FrameLayout, it shows the given title and text in the title and
 * content views.
 */
package com.bp.sdkmini.timing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bp.sdkmini.FullscreenActivity;
import com.bp.sdkmini.NetTestSupport;
import com.bp.sdkmini.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BPMiniActionUtilTest {

	// job 14: a reminder's notification shows its title and text in the bp_notification layout
	@Test
	public void reminderNotificationLayout() {
		Application app = RuntimeEnvironment.getApplication();
		NetTestSupport.registerLauncher(app, FullscreenActivity.class);

		BPMiniPopWindowUtil.BPShowNotificationDelayed(app, "活动提醒", "晚上八点开战", 0);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the first notification the shadow NotificationManager recorded. The main looper is
		// never advanced, so with a delay of 0 the notification must already be posted when the
		// call returns.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.layout.bp_notification, n.contentView.getLayoutId());
		View shown = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("活动提醒", ((TextView) shown.findViewById(R.id.title)).getText().toString());
		assertEquals("晚上八点开战", ((TextView) shown.findViewById(R.id.content)).getText().toString());
	}
}
