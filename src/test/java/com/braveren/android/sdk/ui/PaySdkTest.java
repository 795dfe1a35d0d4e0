/*
 * Drives the pay SDK's float menu, person centre and recharge screens under Robolectric against
 * the local StubPay and StubGift servers, all reached through the _37WanPayManager that setUp
 * configures. Each test builds its activities itself and follows started intents with next. It
 * uses waitFor to let server replies reach the UI by sleeping and draining the main looper. Views
 * are found by resource name through ResourceUtil, and Robolectric's shadows report the latest
 * dialog and toast.
 */
package com.braveren.android.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bp.sdkmini.forum.BPMiniForumActivity;
import com.bp.stubs.StubGift;
import com.bp.stubs.StubPay;
import com.braveren.android.sdk.gift.GiftAdapter;
import com.braveren.android.sdk.panel.AccountPanel;
import com.braveren.android.sdk.panel.CoinPanel;
import com.braveren.android.sdk.panel.PayPanel;
import com.braveren.android.sdk.panel.RechargePanel;
import com.braveren.android.sdk.util.ResourceUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The pay SDK's float menu, person centre and recharge (jobs 18 to 23), from _37WanPayManager. */
@RunWith(RobolectricTestRunner.class)
public class PaySdkTest {
	/**
	 * setUp sets app, user and role before every test. This matters because
	 * anExpiredLoginShowsTheServersMessage replaces the user's token on this object.
	 */
	private final _37WanPayManager pay = _37WanPayManager.getInstance();
	/**
	 * The stub account for user 700 with token tok7. Tests read its records list to see what a
	 * payment stored, and add to it to feed the records screen.
	 */
	private StubPay.Account account;

	@Before
	public void setUp() throws Exception {
		StubPay.start();
		StubGift.start("key7", "secret7");
		// Game 70 names its coin 金币 at 10 per yuan, which coinNameAndRatioUpdateTheAmountShown
		// checks as 20 giving 200. The 15 passed to account is the wallet balance that the coin
		// and wallet screens show.
		StubPay.game(70, "金币", 10);
		account = StubPay.account(700, "tok7", 15);
		pay.setApp("key7", "secret7", 70, 1);
		pay.setUser("player7", "pw7", 700, "tok7");
		pay.setRole(3, "r7", "勇者");
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls the condition up to 200 times, sleeping 25 ms and draining the main looper between
		// checks (about 5 s in all). It then asserts the condition, so a timeout fails the test.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String text(Activity a, String name) {
		return ((TextView) a.findViewById(ResourceUtil.getViewId(a, name))).getText().toString();
	}

	private static void click(Activity a, String name) {
		a.findViewById(ResourceUtil.getViewId(a, name)).performClick();
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Builds the activity from the recorded intent so its extras reach it.
		// getNextStartedActivity removes the intent it returns, so each call consumes one start.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static <T extends RechargeActivity> T recharge(Class<T> cls, int type) {
		return Robolectric.buildActivity(cls, new Intent().putExtra(RechargeSelectActivity.EXTRA_TYPE, type)).setup().get();
	}

	@Test
	public void floatMenuOpensBesideTheButtonAndItsEntriesOpenTheirScreens() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		FloatWindow button = pay.showFloatWindow(game);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// Runs the main-looper work that falls due within one second of fake time after the tap;
		// by then the menu must be showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(button.menu.isShowing());
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.menuLayout.getRootView().getLayoutParams();
		assertTrue(button.getMeasuredWidth() > 0);
		// The menu window's x must equal the button's measured width. The width is first checked
		// to be non-zero, so both sides cannot be 0 and still pass.
		assertEquals(button.getMeasuredWidth(), at.x);

		// Menu entries by position: 0 closes the menu and opens the person centre, 1 opens the
		// forum with forum_type 1, and 2 opens the gift dialog.
		button.menuLayout.getChildAt(0).performClick();
		assertFalse(button.menu.isShowing());
		assertEquals(PersonActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		button.menuLayout.getChildAt(1).performClick();
		Intent forum = shadowOf(game).getNextStartedActivity();
		assertEquals(BPMiniForumActivity.class.getName(), forum.getComponent().getClassName());
		assertEquals(1, forum.getIntExtra("forum_type", 0));
		button.menuLayout.getChildAt(2).performClick();
		AlertDialog gifts = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("礼包", shadowOf(gifts).getTitle());
		GiftAdapter adapter = (GiftAdapter) listIn(gifts.getWindow().getDecorView()).getAdapter();
		// The adapter fills only after StubGift's gift_list reply. That reply holds its three
		// gifts in key order, 101 to 103, so 101 comes first.
		waitFor(() -> adapter.getCount() == 3);
		assertEquals("101", adapter.getGift(0).get("gift_id"));
	}

	private static ListView listIn(View v) {
		// Depth-first search for the first ListView under v. The search does not descend into a
		// ListView, and it returns null when none is found.
		for (int i = 0; v instanceof ViewGroup && !(v instanceof ListView) && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = listIn(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return v instanceof ListView ? (ListView) v : null;
	}

	@Test
	public void personCentreSwitchesPanelsAndReloadsTheRecords() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		pay.pay(game, 30, "G7");
		PersonActivity person = next(game, PersonActivity.class);
		ViewGroup content = (ViewGroup) person.findViewById(ResourceUtil.getViewId(person, "sq_person_content"));
		assertTrue(content.getChildAt(0) instanceof PayPanel);
		assertTrue(text(person, "sq_panel_text").contains("G7"));
		click(person, "sq_person_account");
		assertTrue(content.getChildAt(0) instanceof AccountPanel);
		assertTrue(text(person, "sq_panel_text").contains("player7"));
		click(person, "sq_person_recharge");
		assertTrue(content.getChildAt(0) instanceof RechargePanel);
		click(person, "sq_person_coin");
		assertTrue(content.getChildAt(0) instanceof CoinPanel);
		// The coin panel's balance comes from the server, so the test waits for the 15 given to
		// StubPay.account.
		waitFor(() -> text(person, "sq_panel_text").equals("平台币余额：15"));

		click(person, "sq_panel_button");
		ListView records = (ListView) person.findViewById(ResourceUtil.getViewId(person, "sq_panel_list"));
		// The coin panel's button opens the record panel. Waiting for its list to reach a count of
		// 0 confirms that the first load finished with no records.
		waitFor(() -> person.recordPanel.getParent() == content && records.getAdapter().getCount() == 0);
		// Adds a paid wallet record on the stub side. Leaving for the coin panel and opening the
		// record panel again makes the list load it.
		account.records.add(new JSONObject("{order_id:'G6',amount:'30',pay_type:9,status:'paid'}"));
		click(person, "sq_person_coin");
		click(person, "sq_person_record");
		waitFor(() -> records.getAdapter().getCount() == 1);
		// The row joins the order, the amount with 元, the pay type's name (9 is 钱包) and the status
		// text, two spaces apart.
		assertEquals("G6  30元  钱包  已支付", records.getAdapter().getItem(0));
	}

	@Test
	public void anOpenPersonCentreShowsAndPaysTheLatestOrder() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		pay.pay(game, 30, "G7");
		PersonActivity person = next(game, PersonActivity.class);
		// A second order placed while the person centre is open replaces the one its pay panel
		// shows.
		pay.pay(game, 50, "G8");
		click(person, "sq_person_pay");
		assertEquals("订单号：G8\n金额：50元", text(person, "sq_panel_text"));
		click(person, "sq_panel_button");
		// Paying from the panel starts a screen that carries the latest order's amount and id as
		// string extras.
		Intent paid = shadowOf(person).getNextStartedActivity();
		assertEquals("50", paid.getStringExtra(RechargeSelectActivity.EXTRA_AMOUNT));
		assertEquals("G8", paid.getStringExtra(RechargeSelectActivity.EXTRA_ORDER));
	}

	@Test
	public void rechargeChecksTheAmountAndTheWalletAndPaysUnpaid() throws Exception {
		RechargeActivity alipay = recharge(RechargeActivity.class, 0);
		alipay.amountInput.setText("5");
		// An amount under 10 is refused with a toast, and the input is cleared.
		click(alipay, "sq_recharge_pay");
		assertEquals("单次充值最低10元起，请重新输入金额", ShadowToast.getTextOfLatestToast());
		assertEquals("", alipay.amountInput.getText().toString());
		alipay.amountInput.setText("20");
		click(alipay, "sq_recharge_pay");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().startsWith("充值金额：20元, 请确认您的支付宝余额"));
		// StubBilling answers every payment unpaid unless setPaid is called, so the reply ends in
		// 未支付 and the stored record's status is unpaid.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until a new dialog replaces the confirm dialog as the latest one, which means the
		// server's reply has been shown.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("未支付"));
		assertEquals("unpaid", account.records.get(0).getString("status"));

		// 钱包 on the pay type screen; a top-up offer opens a second one without it
		ActivityController<RechargeSelectActivity> choice = Robolectric.buildActivity(RechargeSelectActivity.class).setup();
		// The select screen's list is the first child of the content frame, and position 9 is 钱包.
		ListView types = (ListView) ((ViewGroup) choice.get().findViewById(android.R.id.content)).getChildAt(0);
		types.performItemClick(null, 9, 9);
		// pause() puts the first select screen in the background, as starting another screen
		// would, and the intent it started is then read from it.
		RechargeActivity wallet = next(choice.pause().get(), RechargeActivity.class);
		waitFor(() -> text(wallet, "sq_recharge_balance").equals("您的钱包余额为:15元"));
		wallet.amountInput.setText("20");
		click(wallet, "sq_recharge_pay");
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先充值到钱包", shadowOf(offer).getTitle());
		// Accepting the offer opens a second select screen. While that screen is open, the static
		// displayedPayTypes list lacks 钱包.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		next(wallet, RechargeSelectActivity.class);
		assertFalse(RechargeSelectActivity.displayedPayTypes.contains("钱包"));
		// back on the first screen, 钱包 opens the wallet recharge again
		choice.resume();
		types.performItemClick(null, 9, 9);
		assertEquals(9, next(choice.get(), RechargeActivity.class).getIntent().getIntExtra(RechargeSelectActivity.EXTRA_TYPE, 0));
	}

	@Test
	public void coinNameAndRatioUpdateTheAmountShown() throws Exception {
		RechargeActivity recharge = recharge(RechargeActivity.class, 2);
		recharge.amountInput.setText("20");
		// The tip needs the coin name and ratio from the server, hence the wait. 20 times 10 gives
		// 200 金币.
		waitFor(() -> text(recharge, "sq_recharge_tip").equals("可获得200金币"));
		recharge.amountInput.setText("35");
		// Once the ratio is known, a new amount updates the tip at once: 35 gives 350.
		assertEquals("可获得350金币", text(recharge, "sq_recharge_tip"));
		// a reply with nothing in it changes nothing
		new RechargeInfoCallback(recharge).onResult(null);
		assertEquals("可获得350金币", text(recharge, "sq_recharge_tip"));
	}

	@Test
	public void aTappedPayTypeOpensItsRecharge() {
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		click(person, "sq_person_recharge");
		click(person, "sq_panel_button");
		RechargeSelectActivity select = next(person, RechargeSelectActivity.class);
		ListView types = (ListView) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0);
		// The select list holds ten pay types. Item 2 opens RechargeActivity titled 微信支付, and item
		// 5 opens RechargeByQuotaActivity with cardType 5.
		assertEquals(10, types.getCount());
		types.performItemClick(null, 2, 2);
		assertEquals("微信支付", next(select, RechargeActivity.class).getTitle());
		types.performItemClick(null, 5, 5);
		assertEquals(5, next(select, RechargeByQuotaActivity.class).cardType);
	}

	@Test
	public void cardTypesShowTheirHelp() {
		String[] titles = { "移动卡充值说明", "联通卡充值说明", "盛大卡充值说明" };
		// Types 4 to 6 are card types, and titles[type - 4] maps 4, 5 and 6 to the three help
		// titles in order.
		for (int type = 4; type <= 6; type++) {
			RechargeByQuotaActivity card = recharge(RechargeByQuotaActivity.class, type);
			click(card, "sq_recharge_help");
			assertEquals(titles[type - 4], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		}
	}

	@Test
	public void anExpiredLoginShowsTheServersMessage() throws Exception {
		// Replaces tok7 with a token that StubPay.account did not register. Both the coin panel
		// and a payment must then show the server's expired-login message.
		pay.setUser("player7", "pw7", 700, "old");
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		click(person, "sq_person_coin");
		waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		RechargeActivity recharge = recharge(RechargeActivity.class, 1);
		recharge.amountInput.setText("50");
		click(recharge, "sq_recharge_pay");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
		assertEquals("登录已失效，请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("", text(recharge, "sq_recharge_tip"));
		assertTrue(account.records.isEmpty());
	}
}
