/*
 * Drives one session of a host game through both SDKs under Robolectric. GameActivity's onCreate
 * makes the calls a game makes at launch, and play() then waits on each asynchronous result in
 * turn: the uid given for the player's role, the push service's connection, a desk reply in the
 * chat list, and the pay flow's dialogs. Robolectric opens no screen or service by itself, so the
 * test takes each one the SDKs ask for from the shadows' next started intent and builds it. That
 * makes the order of the steps in play() follow the order in which the SDKs start things.
 */
package com.bp.sdkmini.example;

import static com.bp.sdkmini.NetTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bp.sdkmini.BPMiniAppInformation;
import com.bp.sdkmini.BPMiniCommon;
import com.bp.sdkmini.BPMiniListener;
import com.bp.sdkmini.BPMiniPlatformEntry;
import com.bp.sdkmini.BPMiniRoleInfo;
import com.bp.sdkmini.NetTestSupport;
import com.bp.sdkmini.R;
import com.bp.sdkmini.chat.BPMiniChatActivity;
import com.bp.sdkmini.chat.BPMiniMusicController;
import com.bp.stubs.StubPay;
import com.bp.stubs.StubPlatform;
import com.braveren.android.sdk.ui.PersonActivity;
import com.braveren.android.sdk.ui.RechargeActivity;
import com.braveren.android.sdk.ui.RechargeSelectActivity;
import com.braveren.android.sdk.ui._37WanPayManager;
import com.braveren.android.sdk.util.ResourceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The example game: a tiny launch activity that uses the game SDK and the pay SDK as a game does,
 * run under Robolectric with the stand-ins of stubs/ started. The test only does the host's part
 * (starting the services and screens the SDKs ask for, the player's taps) and prints what came back.
 * Start: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	/** The game's launch activity. */
	public static class GameActivity extends Activity implements BPMiniMusicController {
		/**
		 * Holds the state behind the three BPMiniMusicController methods below: play and pause set
		 * it, isPlaying reads it, and it starts true.
		 */
		boolean music = true;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			BPMiniPlatformEntry sdk = BPMiniPlatformEntry.getInstance();
			sdk.BPSetLog(true);
			// Made before BPSDKInit, as a launch activity does; play() later prints BPIsAutoStart.
			sdk.BPFlagInitInLaunchActivity(this);
			sdk.BPSDKInit(this, new BPMiniAppInformation());
			// play() looks the platform's uid up by this login uid and the role id hero1 below, so
			// the two must stay in step with it.
			sdk.BPPostThirdPartyLoginUID(this, "player1");
			BPMiniRoleInfo role = new BPMiniRoleInfo();
			role.setRoleId("hero1");
			role.setRoleName("小勇");
			role.setRoleLevel(10);
			role.setServerId(1);
			role.setServerName("一服");
			sdk.BPPostGameRoleInfo(this, role);
			// The listener only logs; nothing in the test depends on it.
			sdk.BPMiniPlaformExit(new BPMiniListener() {
				@Override
				public void callback(String what) {
					System.out.println("game: back from the SDK's screen");
				}
			});
			// Registers this activity so the SDK can reach the game's music through play, pause
			// and isPlaying.
			sdk.BPSetMusicController(this);

			// the pay SDK: the app, the logged-in user and the role, then its float menu button
			_37WanPayManager pay = _37WanPayManager.getInstance();
			// The game id 1001 and user 501 with token1 are the ones play() registers with StubPay
			// before the activity is built.
			pay.setApp("key1", "secret1", 1001, 1);
			pay.setUser("player1", "pw1", 501, "token1");
			pay.setRole(1, "hero1", "小勇");
			pay.showFloatWindow(this);
		}

		public void play() { music = true; }

		public void pause() { music = false; }

		public boolean isPlaying() { return music; }
	}

	@Test
	@SuppressWarnings("unchecked")
	public void play() throws Exception {
		final Application app = NetTestSupport.start(GameActivity.class);
		// the pay server: the game's coin and the player's account, as the game's login gave it
		StubPay.start();
		// Set up before buildActivity, because onCreate already hands the pay SDK game 1001 and
		// account 501.
		StubPay.game(1001, "金币", 10);
		StubPay.account(501, "token1", 0);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() runs onCreate, so all of GameActivity's SDK calls have been made once this
		// returns; the launch intent makes it start as from the launcher.
		GameActivity game = Robolectric.buildActivity(GameActivity.class, launch).setup().get();
		System.out.println("game: auto-started = " + BPMiniPlatformEntry.getInstance().BPIsAutoStart());
		// Comparing the platform's uid with the stored one makes sure the SDK saved the uid for
		// this exact role, not just some uid.
		await(() -> StubPlatform.uidOf("player1", "hero1") != null && !BPMiniCommon.getGameName(app).isEmpty()
				&& StubPlatform.uidOf("player1", "hero1").equals(BPMiniCommon.getUid(app)));
		final String uid = BPMiniCommon.getUid(app);
		System.out.println("game: uid = " + uid + ", game name = " + BPMiniCommon.getGameName(app));

		// the host runs the services the SDK started (reminders, push)
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;) {
			// Each intent names its service class; the cast needs the unchecked suppression, and
			// create plus startCommand runs the service as the system would.
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(s.getComponent().getClassName());
			Robolectric.buildService(cls, s).create().startCommand(0, 1);
		}
		// The desk reply below is sent only after the push service has logged its connection, so
		// the reply goes out over a connected service.
		await(() -> ShadowLog.getLogsForTag("BPMiniPushService").stream().anyMatch(l -> l.msg.startsWith("connected")));

		// The SDK opens the chat with startActivity on the game, so the chat screen is built from
		// the game's next started intent.
		BPMiniPlatformEntry.getInstance().BPAccesssOnlineService(game);
		final BPMiniChatActivity chat = Robolectric.buildActivity(BPMiniChatActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		System.out.println("game: chat with " + ((TextView) chat.findViewById(R.id.common_title)).getText());
		StubPlatform.reply(uid, "您好，有什么可以帮您？");
		final ListView list = ((PullToRefreshListView) chat.findViewById(R.id.chat_msg_listView)).getRefreshableView();
		await(() -> list.getAdapter().getCount() > 3);
		// The pull-to-refresh list wraps the message adapter, so the newest message is read at the
		// wrapped adapter's last position.
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		TextView reply = (TextView) rows.getWrappedAdapter().getView(rows.getWrappedAdapter().getCount() - 1, null, list)
				.findViewById(R.id.friend_chat_msg_textView);
		System.out.println("game: the desk said: " + reply.getText());
		// Taps the left text view in the chat's title bar before the pay flow starts.
		chat.findViewById(R.id.common_left_textview).performClick();

		// the pay SDK: a payment of the game's order, paid with the first pay type
		_37WanPayManager.getInstance().pay(game, 30, "ORDER1");
		// pay() opens PersonActivity; each later screen is built from the intent the one before it
		// started: the panel button, the pay type list, then the recharge screen.
		Activity person = Robolectric.buildActivity(PersonActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		person.findViewById(ResourceUtil.getViewId(person, "sq_panel_button")).performClick();
		Activity choice = Robolectric.buildActivity(RechargeSelectActivity.class,
				shadowOf(person).getNextStartedActivity()).setup().get();
		((ListView) ((ViewGroup) choice.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
		// The list is the only child of the content view; clicking its row 0 picks the first pay
		// type and starts RechargeActivity.
		Activity recharge = Robolectric.buildActivity(RechargeActivity.class, shadowOf(choice).getNextStartedActivity()).setup().get();
		recharge.findViewById(ResourceUtil.getViewId(recharge, "sq_recharge_pay")).performClick();
		// The pay button shows a confirm dialog; its message is printed before the positive button
		// sends the payment.
		final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("game: " + shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The result comes as a new dialog, so the wait ends once the latest dialog is no longer
		// the confirm one.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
		System.out.println("game: pay result: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
