package com.bp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game SDK's platform API (api10.gamehost.example/index.php, and
 * sdk10.gamesite.example/index.php for the game icon) and its file host (files.gamehost.example),
 * not the real servers. It keeps one game record, the players it gave uids to, the chat between
 * players and the service desk, the system messages and the files uploaded to it. The desk's side
 * (reply, system message, read notice) is called by the example and the tests; what it sends is
 * kept for the SDK's offline fetches and pushed through StubPush.
 */
public class StubPlatform {

	public static final String API = "api10.gamehost.example /index.php/";
	public static final String FILES = "https://files.gamehost.example/";

	// 游戏记录
	public static String gameId = "1001";
	public static String cmsmid = "2001";
	public static String gameName = "勇者传说";
	public static String phone = "4008008000";
	public static String csId = "301";
	public static String wordFile = "words1.txt";

	/** "account|role" -> uid */
	static final Map<String, String> uids = new HashMap<String, String>();
	/** the players' messages to the desk, in order */
	public static final List<Map<String, String>> deskInbox = new ArrayList<Map<String, String>>();
	/** uid -> desk replies, fetched by the time they were sent */
	static final Map<String, JSONArray> offline = new HashMap<String, JSONArray>();
	/** system messages, each with its uid */
	static final List<JSONObject> systemMsgs = new ArrayList<JSONObject>();
	/** what the SDK reported: "open", "login", "received msg_id", "clicked msg_id" */
	public static final List<String> reports = new ArrayList<String>();
	public static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private static int nextUid = 50001;
	private static int nextFile = 1;
	private static int nextMsg = 1;

	public static synchronized void start() throws Exception {
		StubHttps.start();
		files.put(wordFile, "傻瓜、笨蛋、外挂、".getBytes("UTF-8"));
		files.put("icon.png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		StubHttps.route(API, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String op = ex.getRequestURI().getPath().substring("/index.php/".length());
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (op.startsWith("upload/")) {
					StubHttps.send(ex, upload(op, StubHttps.body(ex), type));
				} else {
					StubHttps.send(ex, api(op, StubHttps.form(ex)));
				}
			}
		});
		StubHttps.route("sdk10.gamesite.example /index.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> f = StubHttps.form(ex);
				StubHttps.send(ex, api(f.get("action") + "/" + f.get("operation"), f));
			}
		});
		StubHttps.route("files.gamehost.example /", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				byte[] file = file(ex.getRequestURI().getPath().substring(1));
				StubHttps.send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
			}
		});
		StubPush.start();
	}

	public static synchronized byte[] file(String name) {
		return files.get(name);
	}

	static synchronized String api(String op, Map<String, String> f) {
		try {
			JSONObject ret = new JSONObject().put("result", "1");
			if (op.equals("game/getInfo") || op.equals("game/getGameIcon")) {
				ret.put("gameId", gameId).put("cmsmid", cmsmid).put("phone", phone).put("csId", csId)
						.put("gameName", Base64.getEncoder().encodeToString(gameName.getBytes("UTF-8")))
						.put("gameIcon", FILES + "icon.png").put("icon", FILES + "icon.png");
			} else if (op.equals("user/init")) {
				String key = f.get("accountId") + "|" + f.get("roleId");
				if (!uids.containsKey(key)) {
					uids.put(key, String.valueOf(nextUid++));
				}
				ret.put("uid", uids.get(key)).put("gameId", gameId).put("cmsmid", cmsmid);
			} else if (op.equals("game/open") || op.equals("user/login")) {
				reports.add(op.substring(op.indexOf('/') + 1));
			} else if (op.equals("customerService/sendMsg")) {
				// 规则: 未知玩家 0, 缺少内容 1, 收下 2
				if (!uids.containsValue(f.get("fid")) || !gameId.equals(f.get("tid"))) {
					return "0";
				}
				String type = f.get("msgtype");
				String body = "1".equals(type) ? f.get("content") : "2".equals(type) ? f.get("picname")
						: "3".equals(type) ? f.get("soundfile") : null;
				if (body == null || body.length() == 0) {
					return "1";
				}
				deskInbox.add(f);
				return "2";
			} else if (op.equals("customerService/getOffLineChats")) {
				// the replies sent after uptime, as for the system messages
				JSONArray msgs = new JSONArray();
				JSONArray sent = offline.containsKey(f.get("uid")) ? offline.get(f.get("uid")) : new JSONArray();
				for (int i = 0; i < sent.length(); i++) {
					if (parse(sent.getJSONObject(i).getString("time")) > parse(f.get("uptime"))) {
						msgs.put(sent.get(i));
					}
				}
				return msgs.length() == 0 ? "0" : msgs.toString();
			} else if (op.equals("customerService/sensitiveWords")) {
				return wordFile.equals(f.get("fileName")) ? "0" : FILES + wordFile;
			} else if (op.equals("customerService/getOffLineSystemMsg")) {
				JSONArray msgs = new JSONArray();
				long since = parse(f.get("uptime"));
				for (JSONObject m : systemMsgs) {
					if (m.getString("uid").equals(f.get("uid")) && parse(m.getString("time")) > since) {
						msgs.put(m);
					}
				}
				return msgs.length() == 0 ? "0" : msgs.toString();
			} else if (op.equals("customerService/receiveServiceMessage")) {
				reports.add("received " + f.get("msg_id"));
			} else if (op.equals("customerService/clickServiceMessage")) {
				reports.add("clicked " + f.get("msg_id"));
			} else {
				return "0";
			}
			return ret.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static long parse(String time) {
		try {
			return Long.parseLong(time);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Stores an uploaded file under a new name and answers that name. */
	static synchronized String upload(String op, byte[] body, String type) throws IOException {
		byte[] data = StubHttps.multipartFile(body, type);
		if (data == null || data.length == 0) {
			return "0";
		}
		String name = (op.endsWith("Pic") ? "pic" : "sound") + (nextFile++) + (op.endsWith("Pic") ? ".jpg" : ".amr");
		files.put(name, data);
		return name;
	}

	/** 客服回复: kept for getOffLineChats and pushed as a "service" message. */
	public static void reply(String uid, String text) throws Exception {
		deskMsg(uid, new JSONObject().put("msgtype", "1").put("content", text));
	}

	/** 客服发图: the picture goes to the file host, its name (or full address) to the player. */
	public static void replyPicture(String uid, String name, byte[] picture) throws Exception {
		synchronized (StubPlatform.class) {
			files.put(name.replace(FILES, ""), picture);
		}
		deskMsg(uid, new JSONObject().put("msgtype", "2").put("picname", name));
	}

	private static void deskMsg(String uid, JSONObject msg) throws Exception {
		msg.put("systype", "service").put("fid", gameId).put("tid", uid).put("nickname", gameName + "客服")
				.put("image", FILES + "icon.png").put("time", String.valueOf(System.currentTimeMillis() / 1000));
		synchronized (StubPlatform.class) {
			JSONArray queue = offline.get(uid);
			if (queue == null) {
				offline.put(uid, queue = new JSONArray());
			}
			queue.put(msg);
		}
		StubPush.publish(uid, msg.toString());
	}

	/** 系统消息: kept for getOffLineSystemMsg and pushed as "systemMsg". */
	public static String systemMsg(String uid, String title, String content) throws Exception {
		JSONObject msg = new JSONObject().put("systype", "systemMsg").put("uid", uid).put("fid", gameId)
				.put("title", title).put("content", content).put("type", "1").put("msgtype", "1")
				.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		synchronized (StubPlatform.class) {
			msg.put("msg_id", String.valueOf(nextMsg++));
			systemMsgs.add(msg);
		}
		StubPush.publish(uid, msg.toString());
		return msg.getString("msg_id");
	}

	/** 客服已读: the player's messages are marked read. */
	public static void markRead(String uid) throws Exception {
		StubPush.publish(uid, new JSONObject().put("systype", "markReaded").toString());
	}

	public static synchronized String uidOf(String account, String role) {
		return uids.get(account + "|" + role);
	}
}
