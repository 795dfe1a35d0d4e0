package com.bp.sdkmini.push;

import static com.bp.sdkmini.NetTestSupport.await;
import static com.bp.sdkmini.NetTestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bp.sdkmini.BPMiniCommon;
import com.bp.sdkmini.BPMiniPlatformEntry;
import com.bp.sdkmini.BPMiniRoleInfo;
import com.bp.sdkmini.NetTestSupport;
import com.bp.sdkmini.chat.BPMiniChatUtil;
import com.bp.sdkmini.chat.BPMiniGameInfo;
import com.bp.stubs.StubPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BPMiniPushJobsTest {

	// job 13: a desk reply is stored; a system message is stored, acknowledged and notified; a tap is reported
	@Test
	public void pushMessages() throws Exception {
		final Application app = NetTestSupport.start();
		// The replies below are addressed to this uid.
		BPMiniCommon.setUid(app, "59013");
		new BPMiniChatUtil(app).registerLocalBroadcast();
		Robolectric.buildService(BPMiniPushService.class).create().startCommand(0, 1);
		// Nothing is sent to the uid until the push service reports it has connected.
		await(() -> ShadowLog.getLogsForTag("BPMiniPushService").stream().anyMatch(l -> l.msg.startsWith("connected")));

		StubPlatform.reply("59013", "客服回复");
		// A desk reply is stored with ismyMsg "N".
		await(() -> "N".equals(query("select ismyMsg from personalchat where content=?", "客服回复")));

		final String msgId = StubPlatform.systemMsg("59013", "活动", "双倍经验");
		// Waits for both the platform's acknowledgement and the stored row before the notification
		// is checked.
		await(() -> StubPlatform.reports.contains("received " + msgId)
				&& query("select title from sysmsginfo where msgid=?", msgId) != null);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("活动", n.tickerText);

		// The content intent holds more than one intent; the one at index 1 opens the tap handler.
		Intent click = shadowOf(n.contentIntent).getSavedIntents()[1];
		assertEquals(BPMiniClickNoViewActivity.class.getName(), click.getComponent().getClassName());
		Robolectric.buildActivity(BPMiniClickNoViewActivity.class, click).setup();
		await(() -> StubPlatform.reports.contains("clicked " + msgId));
	}

	/** Reports a role of the account, waits for its uid and has the host start the push service the SDK asks for. */
	private String playAs(Application app, String roleId, ServiceController<BPMiniPushService> push) throws Exception {
		BPMiniRoleInfo role = new BPMiniRoleInfo();
		role.setRoleId(roleId);
		BPMiniPlatformEntry.getInstance().BPPostGameRoleInfo(app, role);
		// the uid goes to the preferences, then to the database that the push handler reads
		await(() -> StubPlatform.uidOf("acc13", roleId) != null
				&& StubPlatform.uidOf("acc13", roleId).equals(new BPMiniGameInfo(app).getUid()));
		final String uid = BPMiniCommon.getUid(app);
		// Each start command on the same service must pick up the current uid; the wait checks
		// that it subscribed to that topic.
		push.startCommand(0, 1);
		await(() -> ShadowLog.getLogsForTag("BPMiniPushService").stream().anyMatch(l -> l.msg.endsWith("topic=" + uid)));
		return uid;
	}

	// job 13: after a second role is reported, the desk's replies to its uid arrive
	@Test
	public void pushAfterRoleChange() throws Exception {
		Application app = NetTestSupport.start();
		BPMiniPlatformEntry.getInstance().BPPostThirdPartyLoginUID(app, "acc13");
		// One service is reused for both roles, so the second start has to switch its topic.
		ServiceController<BPMiniPushService> push = Robolectric.buildService(BPMiniPushService.class).create();
		playAs(app, "r1", push);
		final String uid = playAs(app, "r2", push);
		StubPlatform.reply(uid, "新角色的回复");
		// tid is the second role's uid.
		await(() -> query("select fid from personalchat where content=? and tid=?", "新角色的回复", uid) != null);
	}
}
