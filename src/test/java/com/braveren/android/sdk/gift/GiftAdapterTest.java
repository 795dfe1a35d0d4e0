/*
 * Drives GiftAdapter inside a ListView of a Robolectric activity, against StubGift's local gift
 * server. The test loads two gifts and taps 领取 on each. For the known gift, the server's code
 * appears in a dialog, in the row and on the button, and the button then copies it. For the
 * unknown gift, the server's message is shown and the row stays unclaimed. Views are found by
 * resource name through ResourceUtil after the list is laid out.
 */
package com.braveren.android.sdk.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bp.stubs.StubGift;
import com.braveren.android.sdk.util.ResourceUtil;
import com.braveren.android.sdk.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GiftAdapterTest {
	private Activity activity;
	private ListView list;

	@Test
	public void listsAppliesCopiesAndShowsDetails() throws Exception {
		// StubGift accepts only requests signed with the secret registered for their app key, so
		// the adapter below gets the same key6 and secret6.
		StubGift.start("key6", "secret6");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new ListView(activity);
		activity.setContentView(list);
		GiftAdapter adapter = new GiftAdapter(activity, 3, 12, "tok", "key6", "dev6", "role6", "secret6");
		list.setAdapter(adapter);
		ArrayList gifts = new ArrayList();
		gifts.add(gift("101", "新手礼包", "金币x100", "角色达到5级"));
		gifts.add(gift("999", "旧礼包", "已下架", "无"));
		adapter.addGifts(gifts, true);

		assertEquals("新手礼包", text(0, "sq_person_gift_detail_name"));
		assertEquals("领   取", text(0, "sq_person_gift_detail_btn_get"));
		AlertDialog shown = apply(0);
		String code = shadowOf(shown).getMessage().toString();
		assertEquals("激活码", shadowOf(shown).getTitle());
		// StubGift builds each code from the gift's prefix plus random characters, so only the XS
		// prefix of gift 101 can be checked.
		assertTrue(code.startsWith("XS"));
		assertEquals(code, text(0, "sq_person_gift_detail_num"));
		assertEquals("点击复制", text(0, "sq_person_gift_detail_btn_get"));

		// Once a code is claimed, the same button copies the code instead of applying again.
		view(0, "sq_person_gift_detail_btn_get").performClick();
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, cm.getText().toString());
		assertEquals("新手礼包的激活码已复制", ShadowToast.getTextOfLatestToast());

		view(0, "sq_person_gift_detail_content").performClick();
		assertEquals("金币x100", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		view(0, "sq_person_gift_detail_introduce").performClick();
		assertEquals("新手礼包", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("角色达到5级", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// the server's msg for a gift it does not know; the row stays unclaimed
		shown = apply(1);
		assertEquals("礼包不存在", shadowOf(shown).getMessage());
		assertEquals("领   取", text(1, "sq_person_gift_detail_btn_get"));
	}

	private HashMap gift(String id, String name, String desc, String steps) {
		HashMap g = new HashMap();
		g.put("gift_id", id);
		g.put("gift_name", name);
		g.put("gift_desc", desc);
		g.put("gift_steps", steps);
		return g;
	}

	/** Taps 领取 on a row: the loading dialog shows until the reply's dialog. */
	private AlertDialog apply(int row) throws InterruptedException {
		view(row, "sq_person_gift_detail_btn_get").performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog && loading.isShowing());
		// Sleeps and drains the main looper until the loading dialog closes, for at most 200
		// rounds of 50 ms (about 10 s). If the dialog never closes, the asserts below fail.
		for (int i = 0; i < 200 && loading.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown != loading && shown.isShowing());
		return shown;
	}

	private View view(int row, String name) {
		// A ListView creates its child rows only when it is laid out, so every lookup first
		// measures and lays it out at 480 by 800. getChildAt(row) counts from the first visible
		// row, which is row 0 because the list is never scrolled.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(row).findViewById(ResourceUtil.getViewId(activity, name));
	}

	private String text(int row, String name) {
		return ((TextView) view(row, name)).getText().toString();
	}
}
