/*
 * Opens the role's gift list. It closes the menu, builds an adapter from the manager's ids, token,
 * key and secret plus the device's Android ID, and shows it in a dialog at once. It then posts the
 * role's ids to the gift list page. On reply, each gift row becomes a string map and goes to the
 * adapter.
 */
package com.braveren.android.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.braveren.android.sdk.gift.GiftAdapter;
import com.braveren.android.sdk.parser.ResponseParser;
import com.braveren.android.sdk.request.HttpRequest;
import com.braveren.android.sdk.util.HttpHelper;
import com.braveren.android.sdk.util.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/** 礼包: the role's gifts in a dialog, listed by GiftAdapter as the gift server sends them. */
class FloatGiftClickListener implements View.OnClickListener {
	final FloatMenuLayout layout;

	FloatGiftClickListener(FloatMenuLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.window.menu.dismiss();
		Activity activity = layout.window.context;
		_37WanPayManager m = _37WanPayManager.getInstance();
		// Read from Settings.Secure for the adapter only; the list request below does not send it.
		String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		final GiftAdapter adapter = new GiftAdapter(activity, m.serverId, m.userId, m.token, m.appKey, deviceId, m.roleId, m.secret);
		ListView list = new ListView(activity);
		list.setAdapter(adapter);
		// The dialog opens before the request is sent, so the list stays empty until the reply
		// arrives.
		new AlertDialog.Builder(activity).setTitle("礼包").setView(list).setNegativeButton("关闭", null).show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("server_id", m.serverId);
		params.put("role_id", m.roleId);
		params.put("user_id", m.userId);
		params.put("app_key", m.appKey);
		params.put("token", m.token);
		HttpHelper.sendRequest(activity, new HttpRequest("https://sdk-api.example/sdk/ext/gift_list.php", activity, params,
				new ResponseParser()), new ResponseCallback() {
			@Override
			public void onResult(Object result) {
				JSONObject json = (JSONObject) result;
				ArrayList<HashMap<String, String>> gifts = new ArrayList<HashMap<String, String>>();
				// Only a code 1 reply yields rows. Any other code, or a missing gifts array,
				// leaves rows null and the gift list empty.
				JSONArray rows = json.optInt("code") == 1 ? json.optJSONObject("data").optJSONArray("gifts") : null;
				for (int i = 0; rows != null && i < rows.length(); i++) {
					// gift_id, gift_name, gift_desc, gift_steps, and card_num for a gift the role holds
					HashMap<String, String> gift = new HashMap<String, String>();
					JSONObject row = rows.optJSONObject(i);
					// Every key of the row is copied with its value as text through optString, so
					// a number arrives as a string, for example 3 as "3".
					for (Iterator<String> keys = row.keys(); keys.hasNext();) {
						String key = keys.next();
						gift.put(key, row.optString(key));
					}
					gifts.add(gift);
				}
				// The flag is true only when the reply held a gifts array. A good reply with an
				// empty array passes true with no gifts.
				adapter.addGifts(gifts, rows != null);
			}
		});
	}
}
