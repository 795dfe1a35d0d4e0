/*
 * Fetches the game icon URL, offline chat messages and offline system messages from the server,
 * and sends receipt and click notices back. Each fetch makes its request on a new background
 * thread and hands the raw response to a Handler on the main looper. That Handler picks the parser
 * by the message code, so parsing and database writes run on the main thread. The offline fetches
 * send the time of the latest stored message as uptime, so the database both shapes each request
 * and stores its results. Parsed system messages are also rebroadcast within the app, for the
 * receiver that registerLocalBroadcast registers.
 */
package com.bp.sdkmini.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bp.sdkmini.BPMiniCommon;
import com.bp.sdkmini.db.BPMiniDBUtil;
import com.bp.sdkmini.push.BPMiniLocalBroadcastReceiver;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BPMiniChatUtil {

	/**
	 * Values for Message.what: each fetch posts its response under one of these codes, and
	 * handleMessage dispatches on them to the matching parser.
	 */
	public static final int PARSE_GAME_ICON = 1111;
	public static final int PARSE_OFFLINE_MSG = 1112;
	public static final int PARSE_SYSTEM_OFFLINE_MSG = 1113;

	private BPMiniDBUtil dbUtil = null;
	private Context context = null;
	private BPMiniGameInfo gameInfo = null;

	/**
	 * Holds the last icon URL read; if a later response has no icon, the previous value (empty at
	 * first) is saved again.
	 */
	String gameIcon = "";

	/**
	 * dbUtil is still null when this runs, so each instance gets its own new database helper.
	 */
	public BPMiniChatUtil(Context context) {
		this.context = context;
		if (dbUtil == null) {
			dbUtil = new BPMiniDBUtil(context);
		}
		gameInfo = new BPMiniGameInfo(context);
	}


	// 获取游戏Icon
	public void getGameIcon() {
		// The network call runs off the main thread, and only its result crosses to the
		// main-looper handler; any exception thrown is printed and no message is posted.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "game");

					params.put("operation", "getGameIcon");
					params.put("gameid", BPMiniCommon.getGameId(context));
					params.put("mac", BPMiniCommon.getMacAddress(context));
					params.put("driverOS", "2");
					String result = BPMiniChatHelper.sendMsgToServer(BPMiniServerPath.SDK_SERVER_URL, params);
					handler.obtainMessage(PARSE_GAME_ICON, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	// 解析游戏Icon
	private void parseGameIcon(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A missing or null icon leaves gameIcon as it was, but setGameIconUrl below still
			// runs with that value.
			if (!jsonObject.isNull("icon")) {
				gameIcon = jsonObject.getString("icon");
			}
			BPMiniCommon.setGameIconUrl(context, gameIcon);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 获取离线消息
	public void getOfflineMsg() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("game_id", BPMiniCommon.getGameId(context));
					params.put("uid", BPMiniCommon.getUid(context));
					// uptime is the time of the last stored message, so the messages since it
					// come back; with none stored it is sent empty.
					String lastMsgTime = dbUtil.getLastMsgTime();
					if (null == lastMsgTime) {
						lastMsgTime = "";
					}
					params.put("uptime", lastMsgTime);
					String result = BPMiniChatHelper.sendMsgToServer(BPMiniServerPath.OFFLINE_MSG_PATH, params);
					handler.obtainMessage(PARSE_OFFLINE_MSG, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	// 解析离线消息
	private void parseOfflineMsg(String json) {
		try {

			JSONArray jsonArray = new JSONArray(json);
			int size = jsonArray.length();
			// Each element must carry fid, nickname, image, tid, time and msgtype; getString
			// throws on a missing key, and the catch below then drops the rest of the array while
			// the rows already saved stay.
			for (int i = 0; i < size; i++) {
				HashMap<String, String> msgMap = new HashMap<String, String>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String fid = jsonObject.getString("fid");

				String nickName = jsonObject.getString("nickname");
				String image = jsonObject.getString("image");
				String tid = jsonObject.getString("tid");
				String time = jsonObject.getString("time");

				String msgType = jsonObject.getString("msgtype");
				msgMap.put("msgtype", msgType);
				// Type 1 carries text, 2 a picture name, 3 a sound file and its length, and 4 a
				// gps value and position; any other type is saved with the common fields only.
				if (msgType.equals("1")) {
					String content = jsonObject.getString("content");
					msgMap.put("content", content);
				} else if (msgType.equals("2")) {
					String picName = jsonObject.getString("picname");
					msgMap.put("picname", picName);

				} else if (msgType.equals("3")) {

					String soundFile = jsonObject.getString("soundfile");
					String soundLength = jsonObject.getString("soundlength");

					msgMap.put("soundfile", soundFile);
					msgMap.put("soundlength", soundLength);

				} else if (msgType.equals("4")) {
					String gps = jsonObject.getString("gps");
					String position = jsonObject.getString("position");
					msgMap.put("gps", gps);
					msgMap.put("position", position);

				}
				msgMap.put("fid", fid);
				msgMap.put("tid", tid);
				msgMap.put("image", image);
				msgMap.put("nickname", nickName);
				msgMap.put("msgstatus", "0"); // 标识为未读的服务器消息
				msgMap.put("ismyMsg", "N"); // "N"，标识服务器消息 SENT---- "Y"
											// 我自己的消息
				msgMap.put("time", time);
				dbUtil.saveChatMsgToDB(msgMap);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 获取离线系统消息
	public void getOffLineSystemMsg() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("uid",gameInfo.getUid());
					
					String lastTime = dbUtil.getSystemMsgLastTime();
					if(null == lastTime){
						lastTime = "";
					}
					params.put("uptime", lastTime);
					
					String result = BPMiniChatHelper.sendMsgToServer(
							BPMiniServerPath.GET_OFFLINE_SYSTEM_MSG_PATH, params);
					handler.obtainMessage(PARSE_SYSTEM_OFFLINE_MSG, result)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	private void parseOfflineSystemMsg(String json) {
		try {
			JSONArray jsonArray = new JSONArray(json);
			int size = jsonArray.length();
			// For each message the order is: store it, announce it by local broadcast, then
			// acknowledge it on a separate thread; a missing key stops the loop after the messages
			// already handled.
			for (int i = 0; i < size; i++) {
				
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				String fid = jsonObject.getString("fid");
				String msgid = jsonObject.getString("msg_id");
				String title = jsonObject.getString("title");
				String type = jsonObject.getString("type");
				
				String content = jsonObject.getString("content");
				String time = jsonObject.getString("time");
				

				HashMap<String, String> data = new HashMap<String, String>();
				
				data.put("fid", fid);
				data.put("msgid", msgid);
				data.put("title", title);
				data.put("type", type);
				data.put("content", content);
				data.put("time", time);
				
				dbUtil.saveSystemMsg(data);

				// 以广播方式通知系统消息
				sendSystemBroadCast("systemMsgType",content,title);
				// 发送消息给服务器，标识该消息已接收
				sendReceiveNoteToServer(gameInfo.getUid(), msgid, type);
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	// 当点击推送消息(notification)时，发送此消息给服务器
	public void sendServerNoticeForClickingNotification(final String msgId) {
		// The server's response is ignored, and a failure is only printed.
		new Thread( new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("uid", gameInfo.getUid());
					params.put("msg_id", msgId);
					
					BPMiniChatHelper.sendMsgToServer(BPMiniServerPath.SEND_NOTICE_TO_SERVER_FOR_CLICKING_NOTIFICATION, params);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	
	// 接收到系统推送，发送此消息给服务器
	private void sendReceiveNoteToServer(final String uid,final String msgId,final String type) {
		// A new thread starts for each system message, so a batch of n messages opens n threads.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String,String>();
					params.put("uid", uid);
					params.put("msg_id", msgId);
					params.put("type", type);
					BPMiniChatHelper.sendMsgToServer(BPMiniServerPath.SEND_RECEIVE_NOTE_TO_SERVER_PATH, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Bound to the main looper, so the parsers run on the UI thread whichever thread posted; it is
	 * created as the instance is built, before the constructor body runs.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case PARSE_GAME_ICON:// 解析游戏Icon
				
				// String.valueOf turns a null result into the text "null", which fails JSON
				// parsing and is only printed.
				String gameIconJson = String.valueOf(msg.obj);
				parseGameIcon(gameIconJson);
				break;
			case PARSE_OFFLINE_MSG : // 解析离线消息
				String offlineMsg = String.valueOf(msg.obj);
				// Only "0" is filtered here; an empty response still reaches parseOfflineMsg,
				// where JSON parsing fails and is printed.
				if(!offlineMsg.equals("0")){
					parseOfflineMsg(offlineMsg);
				}
				
				break;
			case PARSE_SYSTEM_OFFLINE_MSG: //  解析离线系统消息
				String systemOfflineMsg = String.valueOf(msg.obj);
				if(!systemOfflineMsg.equals("") && !systemOfflineMsg.equals("0")){
					parseOfflineSystemMsg(systemOfflineMsg);
				}
				break;
			default:
				break;
			}

		};
	};
	
	
	/**
	 * Registers the shared receiver instance for "systemBroad"; it has to be registered before
	 * system messages are parsed, or it misses their broadcasts.
	 */
	public void registerLocalBroadcast() {
		BPMiniLocalBroadcastReceiver mLocalBroadcastReceiver = BPMiniLocalBroadcastReceiver.getInstance();
		IntentFilter mLocalFilter = new IntentFilter();
		mLocalFilter.addAction("systemBroad");
		context.registerReceiver(mLocalBroadcastReceiver, mLocalFilter);
	}
	
	/**
	 * setPackage limits delivery to this app's package; systype carries whatever literal the
	 * caller passes, while content and title carry the message text.
	 */
	private void sendSystemBroadCast(String systemMsgType,String content,String title) {
		Intent broadIntent = new Intent();
		broadIntent.setAction("systemBroad");
		broadIntent.setPackage(context.getPackageName());
		broadIntent.putExtra("systype", systemMsgType);
		broadIntent.putExtra("content",content);
		broadIntent.putExtra("title", title);
		context.sendBroadcast(broadIntent);
	}
	
}
