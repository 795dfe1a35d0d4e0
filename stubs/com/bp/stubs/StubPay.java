package com.bp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the pay server (not the real one), https://pay.sdk-api.example/sdk/pay/: per game
 * the coin name and ratio (recharge_info.php), per user the wallet balance (balance.php) and the
 * recharge records (records.php). Every request must carry a user_id with the token registered
 * for it. Answers {"code":1,"data":{...}}, else {"code":0,"data":{"msg":...}}.
 */
public class StubPay {
	public static final String HOST = "pay.sdk-api.example";

	/** A user's token, wallet balance (元) and records (order_id, amount, pay_type, status). */
	public static class Account {
		final String token;
		public float balance;
		public final List<JSONObject> records = new ArrayList<JSONObject>();

		Account(String token, float balance) {
			this.token = token;
			this.balance = balance;
		}
	}

	static final Map<String, Account> accounts = new HashMap<String, Account>();
	private static final Map<String, JSONObject> games = new HashMap<String, JSONObject>();

	public static synchronized void start() throws Exception {
		StubHttps.start();
		StubHttps.route(HOST + " /sdk/pay/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				StubHttps.send(ex, answer(ex.getRequestURI().getPath(), StubHttps.form(ex)).toString());
			}
		});
	}

	public static synchronized Account account(int userId, String token, float balance) {
		Account a = new Account(token, balance);
		accounts.put(String.valueOf(userId), a);
		return a;
	}

	public static synchronized void game(int gameId, String coinName, int ratio) throws Exception {
		games.put(String.valueOf(gameId), new JSONObject().put("coin_name", coinName).put("ratio", ratio));
	}

	static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("code", 0).put("data", new JSONObject().put("msg", msg));
	}

	static synchronized JSONObject answer(String path, Map<String, String> f) {
		try {
			Account a = accounts.get(f.get("user_id"));
			if (a == null || !a.token.equals(f.get("token"))) {
				return fail("登录已失效，请重新登录");
			}
			Object data;
			if (path.endsWith("/recharge_info.php")) {
				data = games.get(f.get("game_id"));
				if (data == null) {
					return fail("该游戏未开通充值");
				}
			} else if (path.endsWith("/balance.php")) {
				data = new JSONObject().put("balance", a.balance);
			} else if (path.endsWith("/records.php")) {
				data = new JSONObject().put("records", new JSONArray(a.records));
			} else if (path.endsWith("/order.php")) {
				data = StubBilling.order(a, f);
			} else {
				return fail("未知请求");
			}
			return new JSONObject().put("code", 1).put("data", data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
