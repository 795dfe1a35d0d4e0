/*
 * Lists the account's recharge records in the panel's list. The constructor builds the pay fields
 * once and attaches an empty adapter, so nothing loads until refresh() is called. Each refresh
 * posts the fields to the records page and, on a code 1 reply, rebuilds the rows from scratch. The
 * button hands the tap to the callback, which opens the coin panel.
 */
package com.braveren.android.sdk.panel;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;

import com.braveren.android.sdk.parser.ResponseParser;
import com.braveren.android.sdk.request.HttpRequest;
import com.braveren.android.sdk.request.PayParams;
import com.braveren.android.sdk.util.HttpHelper;
import com.braveren.android.sdk.util.RechargeOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The account's recharge records from the pay server, one row each; refresh() reloads them. */
public class RecordPanel extends BasePanel {
	/**
	 * Built once and reused by every refresh, so each request carries the same user, game and
	 * role.
	 */
	private final PayParams params;
	private final Handler handler;
	private final ArrayAdapter<String> rows;

	public RecordPanel(Activity activity, String userName, int userId, String token, String appKey, int gameId,
			int platformId, String roleId, String roleName, int serverId, String account,
			final PersonActionCallback callback, Handler handler) {
		super(activity);
		this.handler = handler;
		params = new PayParams(userId, token, appKey, gameId, platformId, roleId, serverId);
		text.setText("账号 " + account + " 的充值记录");
		setButton("平台币余额", new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.showCoinPanel(v);
			}
		});
		rows = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
		list.setAdapter(rows);
		list.setVisibility(VISIBLE);
	}

	public void refresh() {
		HttpHelper.sendRequest(activity, new HttpRequest(PayParams.PAY_SERVER + "records.php", activity, params,
				new ResponseParser()), new PanelCallback(handler) {
			@Override
			void onData(JSONObject data) throws JSONException {
				JSONArray records = data.getJSONArray("records");
				// Cleared before filling so a second refresh replaces the rows instead of
				// appending. If parsing fails partway through, the rows added so far stay.
				rows.clear();
				for (int i = 0; i < records.length(); i++) {
					JSONObject r = records.getJSONObject(i);
					// A row reads like "A1  30元  <type name>  已支付". The pay type is an index into
					// payTypeNames, and any status other than paid shows as 未支付.
					rows.add(r.getString("order_id") + "  " + r.getString("amount") + "元  "
							+ RechargeOptions.payTypeNames[r.getInt("pay_type")] + "  "
							+ ("paid".equals(r.getString("status")) ? "已支付" : "未支付"));
				}
			}
		});
	}
}
