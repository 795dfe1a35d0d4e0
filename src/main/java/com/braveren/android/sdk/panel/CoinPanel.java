/*
 * Builds the coin balance panel. It shows a loading text at once, then posts the user, game and
 * role fields to the pay server's balance page. When a code 1 reply arrives, the text is replaced
 * with the balance. Its button hands the tap to the person centre's callback, which opens the
 * record panel, and failed replies go to the handler through PanelCallback.
 */
package com.braveren.android.sdk.panel;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.braveren.android.sdk.parser.ResponseParser;
import com.braveren.android.sdk.request.HttpRequest;
import com.braveren.android.sdk.request.PayParams;
import com.braveren.android.sdk.util.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/** The platform coin (wallet) balance from the pay server, with a way to the records. */
public class CoinPanel extends BasePanel {

	public CoinPanel(Activity activity, String userName, int userId, String token, String appKey, int gameId,
			int platformId, String roleId, String roleName, int serverId, final PersonActionCallback callback,
			Handler handler) {
		super(activity);
		text.setText("平台币余额：加载中");
		setButton("充值记录", new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.showRecordPanel(v);
			}
		});
		PayParams params = new PayParams(userId, token, appKey, gameId, platformId, roleId, serverId);
		HttpHelper.sendRequest(activity, new HttpRequest(PayParams.PAY_SERVER + "balance.php", activity, params,
				new ResponseParser()), new PanelCallback(handler) {
			@Override
			void onData(JSONObject data) throws JSONException {
				// Reached only for code 1 replies. A missing balance key throws JSONException,
				// which PanelCallback turns into a parse-failure message, so the loading text
				// stays.
				text.setText("平台币余额：" + data.getString("balance"));
			}
		});
	}
}
