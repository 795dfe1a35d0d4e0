package com.bp.sdkmini.chat;

import static com.bp.sdkmini.NetTestSupport.await;
import static com.bp.sdkmini.NetTestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bp.sdkmini.BPMiniAppInformation;
import com.bp.sdkmini.BPMiniCommon;
import com.bp.sdkmini.BPMiniPlatformEntry;
import com.bp.sdkmini.BPMiniRoleInfo;
import com.bp.sdkmini.NetTestSupport;
import com.bp.sdkmini.R;
import com.bp.sdkmini.db.BPMiniDBUtil;
import com.bp.sdkmini.push.BPMiniPushService;
import com.bp.stubs.StubPlatform;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** Job 11 a, c, d, e, g and the history: the chat screen against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * Static, so every test gets a new account and a new uid.
	 */
	private static int players = 0;
	private final BPMiniPlatformEntry entry = BPMiniPlatformEntry.getInstance();
	private Application app;
	private String uid;
	private BPMiniChatActivity chat;

	@Before
	public void openChat() throws Exception {
		app = NetTestSupport.start();
		// a player seen before: the role report gave the uid, the desk answered while away
		// each test a new player, as the SDK keeps its database open across Robolectric's tests
		entry.BPPostThirdPartyLoginUID(app, "acc11-" + ++players);
		BPMiniRoleInfo role = new BPMiniRoleInfo();
		role.setRoleId("r11");
		entry.BPPostGameRoleInfo(app, role);
		await(() -> shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(w -> w.intentFilter.hasAction("systemBroad")));
		uid = BPMiniCommon.getUid(app);
		// after the messages stored before
		NetTestSupport.nextSecond();
		StubPlatform.reply(uid, "离线时的回复");
		entry.BPSDKInit(app, new BPMiniAppInformation());
		// The word list, the offline reply and the game name each come on their own request.
		await(() -> "傻瓜|笨蛋|外挂".equals(new BPMiniDBUtil(app).getSentiveContent())
				&& query("select fid from personalchat where content=? and tid=?", "离线时的回复", uid) != null
				&& !BPMiniCommon.getGameName(app).isEmpty());
		entry.BPAccesssOnlineService(app);
		chat = Robolectric.buildActivity(BPMiniChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Robolectric tracks no window focus by itself; the input holds it as on a device
		shadowOf(chat).setCurrentFocus(chat.findViewById(R.id.chat_msg_editText));
	}

	private ListAdapter rows() {
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.chat_msg_listView)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The messages the list shows. */
	@SuppressWarnings("unchecked")
	private List<Map<String, String>> msgs() throws Exception {
		// Reads the adapter's private list by name; renaming dataList breaks these tests.
		Field data = BPMiniChatMsgAdapter.class.getDeclaredField("dataList");
		data.setAccessible(true);
		return (List<Map<String, String>>) data.get(rows());
	}

	private Map<String, String> last() throws Exception {
		return msgs().get(msgs().size() - 1);
	}

	/** The status mark a message's row shows. */
	private String status(Map<String, String> msg) throws Exception {
		// indexOf compares maps by content, so of two equal messages it finds the first.
		View row = rows().getView(msgs().indexOf(msg), null, null);
		return ((TextView) row.findViewById(R.id.msg_mark)).getText().toString();
	}

	// 11: the desk's title, the offline history and the welcome message; 11a: a text is masked, sent, its status shown
	@Test
	public void sendText() throws Exception {
		assertEquals(StubPlatform.gameName + "客服", ((TextView) chat.findViewById(R.id.common_title)).getText().toString());
		assertEquals("离线时的回复", msgs().get(0).get("content"));
		// The welcome comes after the history.
		assertTrue(last().get("content").startsWith("亲爱的玩家"));

		((EditText) chat.findViewById(R.id.chat_msg_editText)).setText("你是笨蛋吗");
		chat.findViewById(R.id.msg_send_btn).performClick();
		// 0 right after the click means sending; 1 means sent.
		assertEquals("0", last().get("msgstatus"));
		await(() -> "1".equals(last().get("msgstatus")));
		Map<String, String> got = StubPlatform.deskInbox.get(StubPlatform.deskInbox.size() - 1);
		// The text is masked before it is sent, and it is stored masked as well.
		assertEquals("你是**吗", got.get("content"));
		assertEquals(uid, got.get("fid"));
		assertEquals("1", query("select msgstatus from personalchat where content=?", "你是**吗"));
	}

	// 11c: a picture from the gallery (previewed, then sent) and a photo are uploaded and sent
	@Test
	public void sendPictures() throws Exception {
		chat.findViewById(R.id.more_imageBtn).performClick();
		GridView grid = (GridView) chat.findViewById(R.id.more_operate_grid_view);
		// Item 1 of the more-grid is the gallery; item 2 is the camera.
		grid.performItemClick(null, 1, 1);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// the gallery hands back a picture of the album
		File album = new File(app.getCacheDir(), "album.png");
		FileOutputStream png = new FileOutputStream(album);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		Uri uri = Uri.fromFile(album);
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		Intent preview = shadowOf(chat).getNextStartedActivityForResult().intent;
		Activity previewScreen = Robolectric.buildActivity(BPMiniImagePreviewActivity.class, preview).setup().get();
		previewScreen.findViewById(R.id.okToSend).performClick();
		// Code 2 with the preview's result intent is what the chat screen takes as send.
		assertEquals(2, shadowOf(previewScreen).getResultCode());
		shadowOf(chat).receiveResult(preview, 2, shadowOf(previewScreen).getResultIntent());
		// picname is set only once the upload is done.
		await(() -> "1".equals(last().get("msgstatus")) && last().get("picname") != null);
		final String picName = last().get("picname");
		assertTrue(StubPlatform.deskInbox.stream().anyMatch(m -> picName.equals(m.get("picname"))));

		grid.performItemClick(null, 2, 2);
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		// A new picname shows the photo was uploaded on its own.
		await(() -> "1".equals(last().get("msgstatus")) && !picName.equals(last().get("picname")));
	}

	/** Holds the voice button 2.5 s from y 200, released at toY; the microphone records the voice. */
	private void record(int toY, String voice) throws Exception {
		chat.findViewById(R.id.voice_imageBtn).performClick();
		View press = chat.findViewById(R.id.press_voice_Btn);
		press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
		// Advances the main looper's clock by 2.5 s; the resulting length is asserted as 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		// the microphone: the recorder writes into its new, empty output file
		for (File f : BPMiniChatHelper.getAudioDirFile().listFiles()) {
			if (f.length() == 0) {
				FileOutputStream out = new FileOutputStream(f);
				out.write(voice.getBytes("UTF-8"));
				out.close();
			}
		}
		// A move to y 50 is a slide up and cancels. y 190 moves only a little and still sends.
		if (toY != 200) {
			press.dispatchTouchEvent(MotionEvent.obtain(0, 2400, MotionEvent.ACTION_MOVE, 10, toY, 0));
		}
		press.dispatchTouchEvent(MotionEvent.obtain(0, 2500, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	// 11d: hold to record, release to send; a slide up cancels, a still press after it is sent;
	// a tap plays the own voice and pauses the game's music, a second tap brings the music back
	@Test
	public void sendAndPlayVoice() throws Exception {
		final boolean[] music = { true };
		entry.BPSetMusicController(new BPMiniMusicController() {
			public void play() { music[0] = true; }
			public void pause() { music[0] = false; }
			public boolean isPlaying() { return music[0]; }
		});
		int shown = msgs().size();
		record(50, "#!AMR\n cancelled");
		// The cancelled recording adds no message.
		assertEquals(shown, msgs().size());
		record(200, "#!AMR\n voice");
		await(() -> "1".equals(last().get("msgstatus")) && last().get("soundfile") != null);
		assertEquals("2", last().get("soundlength"));

		// ShadowMediaPlayer plays only data sources it has media info for: 2000 ms long, no
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(last().get("audioLocalPath")), new MediaInfo(2000, 0));
		View row = rows().getView(rows().getCount() - 1, null, null);
		ViewGroup voice = (ViewGroup) row.findViewById(R.id.audioLayout);
		voice.performClick();
		// Playing a voice pauses the game's music through the controller.
		assertFalse(music[0]);
		// Child 1 of the voice layout shows the playing animation.
		assertEquals(R.anim.bp_play_my_voice_animation_list, shadowOf(voice.getChildAt(1).getBackground()).getCreatedFromResId());
		voice.performClick();
		assertTrue(music[0]);
		// played again, the paused player is released for a new one
		Field player = BPMiniChatActivity.class.getDeclaredField("player");
		player.setAccessible(true);
		MediaPlayer paused = (MediaPlayer) player.get(chat);
		voice.performClick();
		// END shows the paused player was released, not reused.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
	}

	// 11e: a failed voice resent after a newer one sends its own recording
	@Test
	public void resendOlderVoice() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be brought back.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		record(190, "#!AMR\n older");
		final Map<String, String> older = last();
		// Recorded offline, it fails with status 2.
		assertEquals("2", older.get("msgstatus"));
		shadowOf(cm).setActiveNetworkInfo(net);
		record(190, "#!AMR\n newer");
		await(() -> "1".equals(last().get("msgstatus")) && last().get("soundfile") != null);
		// the sent voice shown in the view of the failed one: its bubble offers no resend
		View reused = rows().getView(msgs().indexOf(older), null, null);
		// getView is given the failed message's row to reuse. The sent voice must not keep the
		// failed message's resend dialog.
		rows().getView(msgs().size() - 1, reused, null).findViewById(R.id.hy_chat_msg_show).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		rows().getView(msgs().indexOf(older), null, null).findViewById(R.id.msg_mark).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.resend_msg).performClick();
		await(() -> "1".equals(last().get("msgstatus")) && older.get("audioLocalPath").equals(last().get("audioLocalPath")));
		// The resend uploads the older message's own file, not the newer recording.
		assertEquals("#!AMR\n older", new String(StubPlatform.file(last().get("soundfile")), "UTF-8"));
	}

	// 11g: the desk's replies arrive by push while the screen is open; a read notice marks sent messages read
	@Test
	public void receiveDeskReplies() throws Exception {
		// The push service is started by hand; Robolectric runs no service on its own.
		Robolectric.buildService(BPMiniPushService.class).create().startCommand(0, 1);
		// The "connected" log needs Log.DEBUG, which start() sets.
		await(() -> ShadowLog.getLogsForTag("BPMiniPushService").stream().anyMatch(l -> l.msg.startsWith("connected")));
		((EditText) chat.findViewById(R.id.chat_msg_editText)).setText("在吗");
		chat.findViewById(R.id.msg_send_btn).performClick();
		await(() -> "1".equals(last().get("msgstatus")));
		final Map<String, String> mine = last();
		// Status 1 shows as 已发送, status 3 as 已读.
		assertEquals("已发送", status(mine));

		StubPlatform.reply(uid, "您好，请讲");
		// ismyMsg N marks the desk's message.
		await(() -> "您好，请讲".equals(last().get("content")) && "N".equals(last().get("ismyMsg")));
		StubPlatform.markRead(uid);
		await(() -> "3".equals(mine.get("msgstatus")));
		assertEquals("已读", status(mine));
	}

	// 11g, 12: a picture from the desk, by name or by its full address, shows in its bubble; a tap
	// previews it from the file host
	@Test
	public void previewDeskPicture() throws Exception {
		Robolectric.buildService(BPMiniPushService.class).create().startCommand(0, 1);
		await(() -> ShadowLog.getLogsForTag("BPMiniPushService").stream().anyMatch(l -> l.msg.startsWith("connected")));
		byte[] picture = app.getResources().openRawResource(R.drawable.bp_mic_01).readAllBytes();
		// A bare file name, then a full address on the file host: both must resolve.
		for (final String name : new String[] { "desk.png", StubPlatform.FILES + "desk2.png" }) {
			StubPlatform.replyPicture(uid, name, picture);
			await(() -> name.equals(last().get("picname")));
			final ImageView bubble = (ImageView) rows().getView(msgs().size() - 1, null, null).findViewById(R.id.friend_image_view);
			// The bubble's picture loads asynchronously; 96 is the decoded width of the sent
			// drawable.
			await(() -> bubble.getDrawable() != null && bubble.getDrawable().getIntrinsicWidth() == 96);
			bubble.performClick();
			Activity preview = Robolectric.buildActivity(BPMiniImagePreviewActivity.class,
					shadowOf(chat).getNextStartedActivity()).setup().get();
			final ImageView big = (ImageView) preview.findViewById(R.id.chat_big_pic);
			await(() -> big.getDrawable().getIntrinsicWidth() == 96);
		}
	}
}
