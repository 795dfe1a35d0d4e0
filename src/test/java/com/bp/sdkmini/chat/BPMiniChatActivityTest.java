/*
 * Robolectric UI tests of the customer-service chat screen opened through BPAccesssOnlineService.
 * They cover the welcome and old messages, the timer stopping on destroy, expressions and failed
 * sends with resend and delete, focus handling in voice mode, copy and paste, the 更多 menu with
 * FAQ, call and clear, and the image preview. Each test opens a fresh screen for a new uid.
 * Helpers read rows through the pull-to-refresh list's wrapped adapter and idle the main looper
 * after clicks.
 */
package com.bp.sdkmini.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bp.sdkmini.BPMiniCommon;
import com.bp.sdkmini.BPMiniFunction;
import com.bp.sdkmini.BPMiniPlatformEntry;
import com.bp.sdkmini.NetTestSupport;
import com.bp.sdkmini.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BPMiniChatActivityTest {

	/**
	 * Gives each test its own uid, u1, u2 and so on; it is static so it outlives the new test
	 * instance JUnit makes for each test.
	 */
	private static int players = 0;
	private Application app;
	private BPMiniChatActivity chat;

	@Before
	public void openChat() {
		app = RuntimeEnvironment.getApplication();
		// The image loader is set up before any screen that shows pictures is built.
		BPMiniFunction.initImageLoader(app);
		// each test a new player, as the SDK keeps its database open across Robolectric's tests
		BPMiniCommon.setUid(app, "u" + ++players);
		BPMiniCommon.setGameId(app, "g1");
		BPMiniCommon.setGameName(app, "测试游戏");
		BPMiniCommon.setServicePhone(app, "4001234567");
		// BPAccesssOnlineService starts the chat activity from the application; the shadow's
		// recorded intent is then built through create, start and resume by setup.
		BPMiniPlatformEntry.getInstance().BPAccesssOnlineService(app);
		Intent open = shadowOf(app).getNextStartedActivity();
		chat = Robolectric.buildActivity(BPMiniChatActivity.class, open).setup().get();
		// Robolectric tracks no window focus by itself; the input holds it as on a device
		shadowOf(chat).setCurrentFocus(chat.findViewById(R.id.chat_msg_editText));
	}

	private ListAdapter rows() {
		// The pull-to-refresh view adds header views, so the ListView's adapter is a
		// HeaderViewListAdapter; the wrapped adapter is the chat's own message adapter.
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.chat_msg_listView)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private View row(int i) {
		// Passing no recycled view and no parent makes the adapter inflate a fresh row, so a test
		// reads the row as the adapter builds it right now.
		return rows().getView(i, null, null);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private String text(int id) {
		return text(chat.getWindow().getDecorView(), id);
	}

	private void click(int id) {
		chat.findViewById(id).performClick();
		// Idling the main looper runs anything the click posted before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// job 11: the desk's screen with its name and the welcome message; an old message's time,
	// given with spaces around it, is shown
	@Test
	public void opensWithWelcomeMessage() {
		assertEquals("测试游戏客服", text(R.id.common_title));
		// A fresh player has no history, so the list holds only the welcome message.
		assertEquals(1, rows().getCount());
		View welcome = row(0);
		// The welcome is on the desk's side: the player's own bubble layout is hidden.
		assertEquals(View.GONE, welcome.findViewById(R.id.personal_my_chat_layout).getVisibility());
		assertTrue(text(welcome, R.id.friend_chat_msg_textView).contains("测试游戏在线咨询服务"));

		HashMap<String, String> old = new HashMap<String, String>();
		old.put("ismyMsg", "N");
		old.put("msgtype", "1");
		old.put("content", "早");
		old.put("showTime", "Y");
		// The row must still show a time given with spaces around it; 999999999 seconds is
		// 2001-09-09 01:46:39 UTC, so the shown date starts with 2001-09 in any time zone.
		old.put("time", " 999999999 ");
		View row = new BPMiniChatMsgAdapter(chat, new ArrayList<HashMap<String, String>>(Collections.singletonList(old)))
				.getView(0, null, null);
		assertTrue(text(row, R.id.friend_chat_msg_time_textView).startsWith("2001-09"));
	}

	// job 11: a closed screen stops its push ping
	@Test
	public void closing() throws Exception {
		Intent open = new Intent(app, BPMiniChatActivity.class);
		ActivityController<BPMiniChatActivity> screen = Robolectric.buildActivity(BPMiniChatActivity.class, open).setup();
		// mTimer is private, so reflection reads it before the screen is destroyed.
		Field timer = BPMiniChatActivity.class.getDeclaredField("mTimer");
		timer.setAccessible(true);
		Timer ping = (Timer) timer.get(screen.get());
		screen.destroy();
		try {
			ping.schedule(new TimerTask() {
				public void run() {
				}
			}, 1000);
			// Timer.schedule throws IllegalStateException once the timer has been cancelled, so
			// reaching fail means onDestroy left the timer running.
			fail("the timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	// jobs 11b and 11e: expressions from both pages and the delete key; sent without network the
	// message fails and its mark offers resend and delete
	@Test
	public void expressionsAndFailedSend() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the send is expected to fail at once, which gives a failed row to
		// work on.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(R.id.more_imageBtn);
		((GridView) chat.findViewById(R.id.more_operate_grid_view)).performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.expression_layout).getVisibility());
		BPMiniScrollLayout pages = (BPMiniScrollLayout) chat.findViewById(R.id.expression_ScrollLayout);
		EditText input = (EditText) chat.findViewById(R.id.chat_msg_editText);
		GridView first = (GridView) pages.getChildAt(0);
		// Position 1 of the first page inserts the tag [微笑]; position 27 acts as the delete key
		// and removes the whole bracketed tag in one step, leaving the input empty.
		first.performItemClick(null, 1, 1);
		assertEquals("[微笑]", input.getText().toString());
		first.performItemClick(null, 27, 27);
		assertEquals("", input.getText().toString());
		// snapToScreen moves to the second expression page, where position 0 inserts [惊悚].
		pages.snapToScreen(1);
		((GridView) pages.getChildAt(1)).performItemClick(null, 0, 0);
		assertEquals("[惊悚]", input.getText().toString());

		click(R.id.msg_send_btn);
		// Row 0 is the welcome, so row 1 is the message just sent.
		View sent = row(1);
		Spanned bubble = (Spanned) ((TextView) sent.findViewById(R.id.hy_chat_msg_textView)).getText();
		// The tag text is drawn as a single ImageSpan in the bubble.
		assertEquals(1, bubble.getSpans(0, bubble.length(), ImageSpan.class).length);
		View mark = sent.findViewById(R.id.msg_mark);
		// A failed message shows the bp_alert mark; tapping the mark opens the resend and delete
		// dialog.
		assertEquals(R.drawable.bp_alert, shadowOf(mark.getBackground()).getCreatedFromResId());
		mark.performClick();
		Dialog failed = ShadowDialog.getLatestDialog();
		assertTrue(failed.isShowing());
		failed.findViewById(R.id.resend_msg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The resend adds a new row: welcome, failed, resent makes 3; without network it fails as
		// well, so row 2 also carries a mark.
		assertEquals(3, rows().getCount());
		row(2).findViewById(R.id.msg_mark).performClick();
		// The dialog from the first tap is clicked again, so the test expects the screen to reuse
		// one dialog for every row's mark.
		failed.findViewById(R.id.delete_msg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Deleting removes one row, which leaves 2.
		assertEquals(2, rows().getCount());
	}

	// job 11e: of two messages failed in the same second, deleting one leaves the other
	@Test
	public void deleteOneFailedMessage() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		EditText input = (EditText) chat.findViewById(R.id.chat_msg_editText);
		// both sent within one second
		while (System.currentTimeMillis() % 1000 > 500) {
			Thread.sleep(10);
		}
		input.setText("第一条");
		click(R.id.msg_send_btn);
		input.setText("第二条");
		click(R.id.msg_send_btn);
		row(1).findViewById(R.id.msg_mark).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_msg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("第二条", text(row(1), R.id.hy_chat_msg_textView));
		// The message left keeps msgstatus 2 in the database, while the deleted message's row is
		// gone.
		assertEquals("2", NetTestSupport.query("select msgstatus from personalchat where fid=? and content=?", BPMiniCommon.getUid(app), "第二条"));
		assertNull(NetTestSupport.query("select msgstatus from personalchat where fid=? and content=?", BPMiniCommon.getUid(app), "第一条"));
	}

	// job 11d on a touchscreen: the voice button hides the input, which takes the focus with it
	@Test
	public void voiceModeInTouchMode() {
		// Touch mode is set on the process-wide instrumentation, so the finally turns it off again
		// for the following tests.
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		try {
			// A second screen is opened so that it is created in touch mode.
			BPMiniPlatformEntry.getInstance().BPAccesssOnlineService(app);
			chat = Robolectric.buildActivity(BPMiniChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
			// Robolectric's getCurrentFocus gives what a test sets: here it follows the window's focus
			final View window = chat.getWindow().getDecorView();
			// Copies each focus change into the shadow, so getCurrentFocus reports where the focus
			// really went when the input is hidden.
			window.getViewTreeObserver().addOnGlobalFocusChangeListener((was, now) -> shadowOf(chat).setCurrentFocus(window.findFocus()));
			// a tap focuses the input
			assertTrue(chat.findViewById(R.id.chat_msg_editText).requestFocus());
			click(R.id.voice_imageBtn);
			// Voice mode shows the press-to-talk button labelled 按住说话 in place of the input.
			assertEquals(View.VISIBLE, chat.findViewById(R.id.press_voice_Btn).getVisibility());
			assertEquals("按住说话", text(R.id.press_voice_Btn));
		} finally {
			ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(false);
		}
	}

	// job 11d: in voice input no view holds the focus; a touch on the list brings the input back
	@Test
	public void listTouchInVoiceMode() {
		click(R.id.voice_imageBtn);
		// Clears the focus by hand, because in voice mode no view holds it.
		shadowOf(chat).setCurrentFocus(null);
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.chat_msg_listView)).getRefreshableView();
		// An ACTION_DOWN at 10,10 on the list is enough to bring the text input back.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_msg_editText).getVisibility());
	}

	// job 11f: a bubble's text is copied and pasted into the input
	@Test
	public void copyAndPaste() {
		// Long-pressing the welcome bubble opens a dialog whose copy item takes its text;
		// long-pressing the input opens a popup with a paste item.
		row(0).findViewById(R.id.friend_chat_msg_textView).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.copy_textview).performClick();
		chat.findViewById(R.id.chat_msg_editText).performLongClick();
		PopupWindow paste = shadowOf(app).getLatestPopupWindow();
		paste.getContentView().findViewById(R.id.paste_textview).performClick();
		assertTrue(text(R.id.chat_msg_editText).startsWith("亲爱的玩家"));
		// Pasting also closes the popup.
		assertFalse(paste.isShowing());
	}

	// job 11h: the "更多" menu opens again after Back closed it; it opens the FAQ page, the call
	// dialog and the clear confirmation
	@Test
	public void moreMenu() {
		assertEquals("更多", text(R.id.common_right_textview));
		click(R.id.common_right_textview);
		// Dismissing the popup directly does what Back does; the next click must show the menu
		// again.
		shadowOf(app).getLatestPopupWindow().dismiss();
		click(R.id.common_right_textview);
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		// All three items are looked up in this one content view, and the later clicks expect the
		// same view to be shown again.
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.faq_textview).performClick();
		Intent faq = shadowOf(app).getNextStartedActivity();
		BPMiniFAQActivity faqPage = Robolectric.buildActivity(BPMiniFAQActivity.class, faq).setup().get();
		// Runs main-looper work due within 200 ms before the FAQ title and loaded URL are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("常见问题", text(faqPage.getWindow().getDecorView(), R.id.common_title));
		WebView web = (WebView) faqPage.findViewById(R.id.faq_webview);
		// The FAQ URL carries the game id g1 set in openChat.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("html/faq/index.html?gameId=g1"));

		click(R.id.common_right_textview);
		menu.findViewById(R.id.call_servicer_textview).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("4001234567", text(call.getWindow().getDecorView(), R.id.dial_textview));
		call.findViewById(R.id.dial_textview).performClick();
		// Tapping the number starts an activity with the tel: URI of the service phone set in
		// openChat.
		assertEquals("tel:4001234567", shadowOf(app).getNextStartedActivity().getDataString());

		click(R.id.common_right_textview);
		menu.findViewById(R.id.clear_chat_memory_textview).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_textview).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the clear removes every row, the welcome included.
		assertEquals(0, rows().getCount());
	}

	// job 12: a chosen picture is previewed full size; a long press offers saving it to the
	// album, which stores it through the media store and says so; 发送 confirms it
	@Test
	public void imagePreview() throws Exception {
		File picture = new File(app.getCacheDir(), "preview.png");
		// Copies the raw bytes of the bp_mic_01 drawable to a cache file that serves as the chosen
		// picture.
		Files.copy(app.getResources().openRawResource(R.drawable.bp_mic_01), picture.toPath());
		Intent intent = new Intent(app, BPMiniImagePreviewActivity.class).putExtra("preViewPath", picture.getPath());
		BPMiniImagePreviewActivity preview = Robolectric.buildActivity(BPMiniImagePreviewActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, preview.findViewById(R.id.bottonLayout).getVisibility());
		ImageView big = (ImageView) preview.findViewById(R.id.chat_big_pic);
		// Polls up to 100 times, 50 ms apart, about 5 s, until the preview shows the picture at
		// its full width of 96 pixels.
		for (int i = 0; i < 100 && big.getDrawable().getIntrinsicWidth() != 96; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(96, big.getDrawable().getIntrinsicWidth());
		big.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.save_to_local_textview).performClick();
		// Saving inserts into the external images collection through the content resolver, and
		// that insert is the first one recorded.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
		assertEquals("保存成功", text(ShadowToast.getLatestToast().getView(), R.id.toast_tv));
		preview.findViewById(R.id.okToSend).performClick();
		// 发送 finishes the preview with result code 2 rather than RESULT_OK.
		assertEquals(2, shadowOf(preview).getResultCode());
		assertTrue(preview.isFinishing());
	}
}
