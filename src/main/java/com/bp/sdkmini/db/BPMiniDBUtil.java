/*
 * Stores and reads the SDK's local chat, ID, sensitive-word and system-message data through one
 * SQLite database shared by every instance. Each method first calls getSqLiteDatabase, which opens
 * the writable database on first use and then keeps handing back the same handle through the
 * static field. The ID tables grow by one row per save, and readers keep the value from the last
 * row they see, so a save followed by a read returns the saved value. Chat saves read the previous
 * row's time before inserting to decide whether the new row shows a timestamp. The sensitive-word
 * refresh runs on its own thread and ends by saving through the same database.
 */
package com.bp.sdkmini.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bp.sdkmini.BPMiniCommon;
import com.bp.sdkmini.chat.BPMiniChatHelper;
import com.bp.sdkmini.chat.BPMiniServerPath;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 处理所有数据库的工具类
 * 
 */
public class BPMiniDBUtil {
	/**
	 * Static, so every BPMiniDBUtil shares the first handle opened; later instances reuse it even
	 * though each builds its own helper.
	 */
	private static SQLiteDatabase db = null;// 数据库
	private Context context = null;// 上下文
	private BPMiniSQLiteOpenHelper dbHelper = null;

	public BPMiniDBUtil(Context context) {
		this.context = context;
		this.dbHelper = new BPMiniSQLiteOpenHelper(this.context);
	}

	/******************************** 公共方法 ******************************/
	/**
	 * 打开数据库
	 * 
	 * @return
	 */
	public SQLiteDatabase getSqLiteDatabase() {
		// The first call in the process creates or upgrades the schema through the helper; no
		// method here closes the handle.
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
		return db;
	}

	/*********************************** 离线聊天记录 ************************************************/
	/**
	 * 将离线聊天消息存入数据库
	 * 
	 * @param chats
	 */
	public void saveOfflineChatMsgToDB(
			ArrayList<HashMap<String, String>> chats) {
		// Saves messages in list order, so each message's showTime is judged against the one saved
		// just before it.
		for (HashMap<String, String> map : chats) {
			saveChatMsgToDB(map);
		}
	}

	/**
	 * 保存聊天消息到数据库
	 * 
	 * @param dataMap
	 */
	public void saveChatMsgToDB(HashMap<String, String> dataMap) {
		ContentValues values = new ContentValues();
		values.put("fid", dataMap.get("fid"));
		values.put("tid", dataMap.get("tid"));
		// The avatar comes from the app context, not from the message map.
		values.put("image", BPMiniCommon.getGameIconUrl(context));
		values.put("nickname", dataMap.get("nickname"));
		values.put("msgstatus", 0);
		// Rows saved here are always messages from someone else: ismyMsg is N and msgstatus is 0.
		values.put("ismyMsg", "N");

		String msgtime = dataMap.get("time");
		values.put("time", msgtime);
		String msgtype = dataMap.get("msgtype");
		values.put("msgtype", msgtype);
		// Only the body column for the message type is filled; type 5 and unknown types store no
		// body.
		if ("1".equals(msgtype)) {
			values.put("content", dataMap.get("content"));
		} else if ("2".equals(msgtype)) {
			values.put("picname", dataMap.get("picname"));
		} else if ("3".equals(msgtype)) {
			values.put("soundfile", dataMap.get("soundfile"));
			values.put("soundlength", dataMap.get("soundlength"));
		} else if ("4".equals(msgtype)) {
			values.put("gps", dataMap.get("gps"));
			values.put("position", dataMap.get("position"));
		}
		// 处理时间戳: the sender's time in seconds. Example: a last row at 1000 and this message at
		// 1180 give a 180 s gap, which meets the 3*60 threshold and sets showTime to "Y".
		long currentTimeL = Long.parseLong(msgtime.trim());
		// Replaces the raw time put above with the trimmed, parsed value; a missing or non-numeric
		// time has already thrown, so nothing is inserted.
		values.put("time", String.valueOf(currentTimeL));
		// Read before the insert, so it is the previous newest row; an empty table gives null and
		// the first message always shows its time.
		String lastMsgTime = getLastMsgTime();
		if (lastMsgTime == null) {
			values.put("showTime", "Y");
		} else {
			long lastTimeL = Long.parseLong(lastMsgTime.trim());
			if (currentTimeL - lastTimeL >= 3 * 60) {
				values.put("showTime", "Y");
			} else {
				values.put("showTime", "N");
			}
		}
		db = getSqLiteDatabase();
		db.insert("personalchat", null, values);
	}

	/**
	 * 获得上次聊天信息的最大时间
	 * 
	 * @return
	 */
	public String getLastMsgTime() {
		// AUTOINCREMENT ids only grow, so the highest id is the latest insert and the loop runs at
		// most once.
		String lastRowSql = "select * from personalchat order by id desc LIMIT 1";
		db = getSqLiteDatabase();
		String lastMsgTime = null;
		Cursor cursor = db.rawQuery(lastRowSql, null);
		while (cursor.moveToNext()) {
			lastMsgTime = cursor.getString(cursor.getColumnIndex("time"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return lastMsgTime;
	}

	/*********************************** 日照相关 *********************************************************/
	/**
	 * 存入UID
	 * 
	 * @param uid
	 */
	public void saveUid(String uid) {
		db = getSqLiteDatabase();
		ContentValues cv = new ContentValues();
		cv.put("uid", uid);
		db.insert("uidinfo", null, cv);
	}

	/**
	 * 存入GAMEID
	 * 
	 * @param gameId
	 */
	public void saveGameId(String gameId) {
		db = getSqLiteDatabase();
		ContentValues cv = new ContentValues();
		cv.put("gameid", gameId);
		db.insert("gameidinfo", null, cv);
	}

	/**
	 * 存入消息ID
	 * 
	 * @param msgId
	 */
	public void saveMsgId(String msgId) {
		db = getSqLiteDatabase();
		ContentValues cv = new ContentValues();
		cv.put("msgid", msgId);
		db.insert("msgidinfo", null, cv);
	}

	/**
	 * 查询UID
	 * 
	 * @return
	 */
	public String getUid() {
		db = getSqLiteDatabase();
		Cursor cursor = db.query("uidinfo", null, null, null,
				null, null, null);
		// Scans every row and keeps the last one the query returns; an empty table gives an empty
		// string here, while getMsgId gives null.
		String uid = "";
		while (cursor.moveToNext()) {
			uid = cursor.getString(cursor.getColumnIndex("uid"));
		}
		cursor.close();
		return uid;
	}

	/**
	 * 查询GAMEID
	 * 
	 * @return
	 */
	public String getGameId() {
		String lastRowSql = "select * from gameidinfo order by id desc LIMIT 1";
		db = getSqLiteDatabase();
		String gameid = "";
		Cursor cursor = db.rawQuery(lastRowSql, null);
		while (cursor.moveToNext()) {
			gameid = cursor.getString(cursor.getColumnIndex("gameid"));
		}
		cursor.close();
		return gameid;
	}

	/**
	 * 查询MSGID
	 * 
	 * @return
	 */
	public String getMsgId() {
		String lastRowSql = "select * from msgidinfo order by id desc LIMIT 1";
		db = getSqLiteDatabase();
		String msgid = null;
		Cursor cursor = db.rawQuery(lastRowSql, null);
		while (cursor.moveToNext()) {
			msgid = cursor.getString(cursor.getColumnIndex("msgid"));
		}
		cursor.close();
		return msgid;
	}

	/************************************* 敏感词处理 ***********************************************************/
	/**
	 * 存入敏感词库
	 */
	public void saveSentiveContent(String fileName, String content) {
		db = getSqLiteDatabase();
		ContentValues cv = new ContentValues();
		cv.put("name", fileName);
		cv.put("content", content);
		db.insert("filterinfo", null, cv);
	}

	/**
	 * 从数据库获得敏感词库
	 * 
	 * @return
	 */
	public String getSentiveContent() {
		db = getSqLiteDatabase();
		Cursor cursor = db.query("filterinfo", null, null, null,
				null, null, null);
		// Stays null when no word list has been saved yet.
		String content = null;
		while (cursor.moveToNext()) {
			content = cursor.getString(cursor.getColumnIndex("content"));
		}
		cursor.close();
		return content;
	}

	/**
	 * 获得敏感词字库文件名称
	 * 
	 * @return
	 */
	private String getSentiveFileName() {
		db = getSqLiteDatabase();
		Cursor cursor = db.query("filterinfo", null, null, null,
				null, null, null);
		String fileName = null;
		while (cursor.moveToNext()) {
			fileName = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		return fileName;
	}

	/**
	 * 获得服务器上的敏感词汇对比
	 */
	public void getSentiveWordFormServer() {
		// Runs off the calling thread; the caller gets no result and any failure is only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					String fileName = getSentiveFileName();
					if (fileName == null) {
						// With no saved list, a fixed placeholder name is sent so the request
						// still carries a fileName.
						fileName = "a";
					}
					map.put("fileName", fileName);
					String result = BPMiniChatHelper.sendMsgToServer(
							BPMiniServerPath.SENSITIVE_WORD_PATH, map);
					// A reply of 0 leaves the stored list as it is; any other reply is used as the
					// download location.
					if (!result.equals("0")) {
						System.out.println(result);
						// 获得最新的信息
						BPMiniChatHelper chatHelper = new BPMiniChatHelper();
						String downloaded = chatHelper.download(result);
						// The stored name is the part after the last slash, for example
						// dir/words3.txt gives words3.txt.
						int start = result.lastIndexOf("/");
						fileName = result.substring(start + 1);
						System.out.println(downloaded);
						// Turns the ideographic-comma list into a pipe-separated one and drops one
						// trailing separator: a、b、 becomes a|b| and then a|b.
						String content = downloaded.trim().replace("、", "|");
						int currentIndex = content.lastIndexOf("|");
						// A one-word list has no "|" and is kept whole.
						if (currentIndex >= 0 && content.substring(currentIndex).equals("|")) {
							content = content.substring(0, currentIndex);
						}
						// Adds a new row instead of replacing the old one; readers take the last
						// row the query returns.
						saveSentiveContent(fileName, content);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/********************************** 系统消息 ***************************************/

	/**
	 * 从数据库获得最新系统信息的时间
	 * 
	 * @return
	 */
	public String getSystemMsgLastTime() {
		String lastRowSql = "select * from sysmsginfo order by id desc LIMIT 1";
		db = getSqLiteDatabase();
		String lastMsgTime = null;
		Cursor cursor = db.rawQuery(lastRowSql, null);
		while (cursor.moveToNext()) {
			lastMsgTime = cursor.getString(cursor.getColumnIndex("time"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return lastMsgTime;
	}

	/**
	 * 将系统消息保存到数据库
	 * 
	 * @param data
	 */
	public void saveSystemMsg(HashMap<String, String> data) {
		ContentValues values = new ContentValues();
		values.put("fid", data.get("fid"));
		values.put("msgid", data.get("msgid"));
		values.put("title", data.get("title"));
		values.put("type", data.get("type"));
		values.put("time", data.get("time"));
		values.put("content", data.get("content"));
		db = getSqLiteDatabase();
		db.insert("sysmsginfo", null, values);
		// Also records the message ID, so getMsgId then returns the ID of the latest saved system
		// message.
		saveMsgId(data.get("msgid"));
	}
}
