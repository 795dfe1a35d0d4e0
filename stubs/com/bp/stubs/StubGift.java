package com.bp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the pay platform's gift server (not the real one):
 * https://sdk-api.example/sdk/ext/apply_gift.php. It knows a few gifts, checks the request's sign
 * (MD5 of user_id, role_id, device_id, app_key, server_id, token, nonce and the app's secret, a
 * missing field as "null") and hands out a new code for a known gift once per server and role:
 * {"code":1,"data":{"card_info":{"card_number":...}}}, else {"code":0,"msg":...}.
 * gift_list.php lists the gifts for the app's key with their details, and the code a role holds:
 * {"code":1,"data":{"gifts":[{"gift_id","gift_name","gift_desc","gift_steps"[,"card_num"]}]}}.
 */
public class StubGift {

	/** The gifts it knows: gift_id to the prefix of its codes. */
	static final Map<String, String> GIFTS = new HashMap<String, String>();
	static {
		GIFTS.put("101", "XS");
		GIFTS.put("102", "HH");
		GIFTS.put("103", "VIP");
	}
	/** What the list shows of each gift: name, description, how to get it. */
	static final Map<String, String[]> DETAILS = new TreeMap<String, String[]>();
	static {
		DETAILS.put("101", new String[] { "新手礼包", "金币x100，体力药水x5", "创建角色即可领取" });
		DETAILS.put("102", new String[] { "豪华礼包", "钻石x50，坐骑7天", "角色达到20级后领取" });
		DETAILS.put("103", new String[] { "VIP礼包", "VIP经验x200", "累计充值满100元后领取" });
	}
	private static final Map<String, String> secrets = new HashMap<String, String>();
	private static final Map<String, String> claimed = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	/** Starts the server if needed and registers the app's key with the secret it shares with the game. */
	public static synchronized void start(String appKey, String secret) throws Exception {
		StubHttps.start();
		secrets.put(appKey, secret);
		StubHttps.route("sdk-api.example /sdk/ext/apply_gift.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				StubHttps.send(ex, apply(StubHttps.form(ex)).toString());
			}
		});
		StubHttps.route("sdk-api.example /sdk/ext/gift_list.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				StubHttps.send(ex, list(StubHttps.form(ex)).toString());
			}
		});
	}

	static synchronized JSONObject list(Map<String, String> f) {
		try {
			if (!secrets.containsKey(f.get("app_key"))) {
				return new JSONObject().put("code", 0).put("msg", "应用不存在");
			}
			JSONArray gifts = new JSONArray();
			for (Map.Entry<String, String[]> e : DETAILS.entrySet()) {
				JSONObject g = new JSONObject().put("gift_id", e.getKey()).put("gift_name", e.getValue()[0])
						.put("gift_desc", e.getValue()[1]).put("gift_steps", e.getValue()[2]);
				gifts.put(g.putOpt("card_num", claimed.get(e.getKey() + "/" + f.get("server_id") + "/" + f.get("role_id"))));
			}
			return new JSONObject().put("code", 1).put("data", new JSONObject().put("gifts", gifts));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static synchronized JSONObject apply(Map<String, String> f) {
		try {
			String secret = secrets.get(f.get("app_key"));
			String signed = "" + f.get("user_id") + f.get("role_id") + f.get("device_id") + f.get("app_key")
					+ f.get("server_id") + f.get("token") + f.get("nonce") + secret;
			if (secret == null || !md5(signed).equals(f.get("sign"))) {
				return new JSONObject().put("code", 0).put("msg", "签名错误");
			}
			String prefix = GIFTS.get(f.get("gift_id"));
			if (prefix == null) {
				return new JSONObject().put("code", 0).put("msg", "礼包不存在");
			}
			String key = f.get("gift_id") + "/" + f.get("server_id") + "/" + f.get("role_id");
			if (claimed.containsKey(key)) {
				return new JSONObject().put("code", 0).put("msg", "该角色已领取过此礼包");
			}
			StringBuilder card = new StringBuilder(prefix);
			for (int i = 0; i < 10; i++) {
				card.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
			}
			claimed.put(key, card.toString());
			JSONObject info = new JSONObject().put("card_number", card.toString());
			return new JSONObject().put("code", 1).put("data", new JSONObject().put("card_info", info));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
