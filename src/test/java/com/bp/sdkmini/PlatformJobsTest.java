/*
 * Robolectric tests of the SDK's networked jobs, run against StubPlatform. They cover init storing
 * settings and fetching game info, sensitive words and offline messages; login and role reports
 * that give back the uid and start push; and offline system messages with notification,
 * acknowledgement and click report. Each test starts from NetTestSupport.start, then polls with
 * await until the SDK's background threads have written their results.
 */
package com.bp.sdkmini;

import static com.bp.sdkmini.NetTestSupport.await;
import static com.bp.sdkmini.NetTestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bp.sdkmini.chat.BPMiniChatUtil;
import com.bp.sdkmini.db.BPMiniDBUtil;
import com.bp.sdkmini.push.BPMiniPushService;
import com.bp.sdkmini.timing.BPMiniActionService;
import com.bp.sdkmini.util.BPMiniSentiveFilter;
import com.bp.stubs.StubPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {

	private final BPMiniPlatformEntry entry = BPMiniPlatformEntry.getInstance();
	private Application app;

	@Before
	public void setUp() throws Exception {
		// start resets the SDK's static database helper, turns on debug logging, sets the CN urls,
		// mounts a temporary external storage and registers FullscreenActivity as launcher, so
		// each test begins from the same state.
		app = NetTestSupport.start();
	}

	// job 1: init stores the settings and fetches game info, sensitive words and the offline
	// messages sent since the last stored one, each with its own time
	@Test
	public void init() throws Exception {
		BPMiniCommon.setUid(app, "59001");
		// The first wait puts the reply in the same second as sent; the second wait keeps init
		// from running in that second, so the stored time can be told apart from the time of the
		// fetch.
		NetTestSupport.nextSecond();
		String sent = String.valueOf(System.currentTimeMillis() / 1000);
		StubPlatform.reply("59001", "离线回复");
		NetTestSupport.nextSecond();
		BPMiniAppInformation info = new BPMiniAppInformation();
		info.setChannelId("ch7");
		entry.BPSDKInit(app, info);
		// The three conditions cover the three fetches init starts; await idles the main looper
		// and polls up to 150 times, 100 ms apart, about 15 s, before failing.
		await(() -> StubPlatform.gameName.equals(BPMiniCommon.getGameName(app))
				&& "傻瓜|笨蛋|外挂".equals(new BPMiniDBUtil(app).getSentiveContent())
				&& query("select msgtype from personalchat where content=?", "离线回复") != null);
		assertEquals("ch7", BPMiniCommon.getChannelId(app));
		assertEquals(StubPlatform.gameId, BPMiniCommon.getGameId(app));
		assertEquals(StubPlatform.cmsmid, BPMiniCommon.getClientId(app));
		assertEquals(StubPlatform.phone, BPMiniCommon.getServicePhone(app));
		assertEquals(StubPlatform.csId, BPMiniCommon.getCsId(app));
		assertEquals(StubPlatform.FILES + "icon.png", BPMiniCommon.getGameIconUrl(app));
		// msgtype "1" and a time equal to sent show the offline message was stored with the second
		// it was sent in, not the later second in which init fetched it.
		assertEquals("1", query("select msgtype from personalchat where content=?", "离线回复"));
		assertEquals(sent, query("select time from personalchat where content=?", "离线回复"));
		// The open report is awaited on its own; after it, the next started service must be the
		// timing service.
		await(() -> StubPlatform.reports.contains("open"));
		assertEquals(BPMiniActionService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	// job 1: a sensitive-word list of one word is saved and masks that word
	@Test
	public void oneSensitiveWord() throws Exception {
		// Swaps the stub's word file for a one-word list; the finally puts words1.txt back so
		// later tests see the three-word list again.
		StubPlatform.wordFile = "words2.txt";
		StubPlatform.files.put("words2.txt", "外挂".getBytes("UTF-8"));
		try {
			entry.BPSDKInit(app, new BPMiniAppInformation());
			await(() -> "外挂".equals(new BPMiniDBUtil(app).getSentiveContent()));
			// The two-character word 外挂 becomes two asterisks, so 不用外挂 is filtered to 不用**.
			assertEquals("不用**", new BPMiniSentiveFilter(app).filterSentiveWords("不用外挂"));
		} finally {
			StubPlatform.wordFile = "words1.txt";
		}
	}

	// jobs 5 and 6: the login and the role are reported; the uid comes back and push starts
	@Test
	public void roleAndLoginReport() throws Exception {
		// The login report is sent and awaited first; the role report that follows is expected to
		// give a uid that StubPlatform.uidOf derives from both the account and the role id.
		entry.BPPostThirdPartyLoginUID(app, "acc5");
		await(() -> StubPlatform.reports.contains("login"));
		BPMiniRoleInfo role = new BPMiniRoleInfo();
		role.setRoleId("r5");
		role.setRoleName("勇者");
		role.setRoleLevel(12);
		role.setServerId(3);
		role.setServerName("三服");
		entry.BPPostGameRoleInfo(app, role);
		// the system-message receiver is registered last, after the uid is stored and push started
		await(() -> shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(w -> w.intentFilter.hasAction("systemBroad")));
		assertEquals(StubPlatform.uidOf("acc5", "r5"), BPMiniCommon.getUid(app));
		assertEquals(StubPlatform.gameId, BPMiniCommon.getGameId(app));
		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(BPMiniPushService.class.getName(), push.getComponent().getClassName());
	}

	// job 16: offline system messages are stored, notified and acknowledged; a click is reported; the icon is fetched
	@Test
	public void offlineSystemMsgAndIcon() throws Exception {
		// An empty icon url lets the later getGameIcon call show up as the url changing to the
		// stub's icon.png.
		BPMiniCommon.setUid(app, "59016");
		BPMiniCommon.setGameIconUrl(app, "");
		String msgId = StubPlatform.systemMsg("59016", "维护", "今晚维护");
		BPMiniChatUtil chatUtil = new BPMiniChatUtil(app);
		chatUtil.registerLocalBroadcast();
		chatUtil.getOffLineSystemMsg();
		// Once the stub has the received acknowledgement for this id, the stored row and the
		// notification are checked.
		await(() -> StubPlatform.reports.contains("received " + msgId));
		assertEquals("今晚维护", query("select content from sysmsginfo where msgid=?", msgId));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's ticker carries the message title, not its content.
		assertEquals("维护", shadowOf(nm).getAllNotifications().get(0).tickerText);
		chatUtil.sendServerNoticeForClickingNotification(msgId);
		chatUtil.getGameIcon();
		// The click report and the icon fetch both run in the background, so they are polled
		// together.
		await(() -> StubPlatform.reports.contains("clicked " + msgId)
				&& BPMiniCommon.getGameIconUrl(app).equals(StubPlatform.FILES + "icon.png"));
	}
}
