/*
 * Defines the SQLite schema for the SDK's local store and leaves the timing of its creation to the
 * platform's open-helper lifecycle. When the database file is first opened, onCreate builds all
 * thirteen tables through createTable. When the stored version is below VERSION, onUpgrade drops
 * the same thirteen tables and rebuilds them, so every stored row is lost on upgrade. Each table
 * has an AUTOINCREMENT id, which lets readers find the newest row by ordering on id.
 */
package com.bp.sdkmini.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bp.sdkmini.util.Log;

/**
 * 数据库类
 * 
 */
public class BPMiniSQLiteOpenHelper extends SQLiteOpenHelper {
	/**
	 * File name of the database in the app's private database directory; changing it opens a new,
	 * empty database.
	 */
	private static String DBNAME = "bp_game";
	/**
	 * Raising this number makes the next open run onUpgrade, which wipes and rebuilds every table.
	 */
	private final static int VERSION = 2;

	public BPMiniSQLiteOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	/**
	 * 创建表结构
	 * 
	 * @param db
	 */
	private void createTable(SQLiteDatabase db) {
		// 个人聊天表
		StringBuilder sqlPersonChat = new StringBuilder();
		// The if not exists clause lets the statement run on a database that already has the table
		// without failing; SQLite stores varchar columns as text and does not enforce the declared
		// lengths.
		sqlPersonChat.append("create table if not exists personalchat");
		// AUTOINCREMENT ids are never reused, so order by id desc LIMIT 1 returns the latest
		// insert even after deletes.
		sqlPersonChat.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");// 用户主键
		sqlPersonChat.append("fid varchar(10),");// 好友主键
		sqlPersonChat.append("tid varchar(10),");// 好友主键
		sqlPersonChat.append("nickname varchar(20),");// 好友的名字
		sqlPersonChat.append("content text,");// 消息内容
		// Holds seconds as text; saveChatMsgToDB parses it as a long to compare neighbouring
		// messages.
		sqlPersonChat.append("time varchar(20),");// 消息发送的时间戳
		sqlPersonChat.append("image varchar(20),");// 头像
		sqlPersonChat.append("picname varchar(20),");// 图片文件的名字
		sqlPersonChat.append("picLocalPath varchar(200),");// 图片路径
		sqlPersonChat.append("soundfile varchar(20),");// 语音文件的名字
		sqlPersonChat.append("soundlength varchar(6),");// 语音的时间长度
		sqlPersonChat.append("audioLocalPath varchar(200),");// 语音的路径
		sqlPersonChat.append("gps varchar(20),");// 定位坐标点
		sqlPersonChat.append("position varchar(40),");// 定位坐标的具体位置
		sqlPersonChat.append("msgtype varchar(20),");// 消息类型(1纯文本消息
														// 2图片，3是语音，4定位信息,5表情)
		sqlPersonChat.append("ismyMsg varchar(20),");// 是否是我发的消息
														// (Y是我发的消息，N是别人发的消息)
		sqlPersonChat.append("showTime varchar(20),");// 是否显示时间
		// saveChatMsgToDB writes 0 here for received messages.
		sqlPersonChat.append("msgstatus varchar(6))");// 消息状态(1是未发送成功)
		db.execSQL(sqlPersonChat.toString());

		// 复制文本消息表
		StringBuilder sqlCopyTextSb = new StringBuilder();
		sqlCopyTextSb.append("create table if not exists textcopyinfo");
		sqlCopyTextSb.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");// 用户主键
		sqlCopyTextSb.append("uid varchar(10),");// 用户主键
		sqlCopyTextSb.append("content varchar(20))");// 复制的内容
		db.execSQL(sqlCopyTextSb.toString());

		// 敏感词汇插入表
		StringBuilder sqlFilterSb = new StringBuilder();
		// Each word-list refresh adds a row holding the file name and the pipe-separated words.
		sqlFilterSb.append("create table if not exists filterinfo");
		sqlFilterSb.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");// 用户主键
		sqlFilterSb.append("name varchar(20),");// 关键字敏感词库的文件名称
		sqlFilterSb.append("content text)");// 关键字敏感词库的文件的内容
		db.execSQL(sqlFilterSb.toString());

		// 告警信息插入表
		StringBuilder sqlAlarmInfoSb = new StringBuilder();
		// Every column here, including hour, minute and second, is text, so any numeric use has to
		// parse it.
		sqlAlarmInfoSb.append("create table if not exists alarminfo");
		sqlAlarmInfoSb.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");// 用户主键
		sqlAlarmInfoSb.append("uuid varchar(50),");
		sqlAlarmInfoSb.append("title varchar(50),");
		sqlAlarmInfoSb.append("content varchar(50),");
		sqlAlarmInfoSb.append("time varchar(50),");
		sqlAlarmInfoSb.append("hour varchar(50),");
		sqlAlarmInfoSb.append("minute varchar(50),");
		sqlAlarmInfoSb.append("second varchar(50),");
		sqlAlarmInfoSb.append("repeat varchar(50),");
		sqlAlarmInfoSb.append("actiontype varchar(50),");
		sqlAlarmInfoSb.append("status varchar(6))");
		db.execSQL(sqlAlarmInfoSb.toString());

		// app插入表
		StringBuilder sqlAppInfoSb = new StringBuilder();
		sqlAppInfoSb.append("create table if not exists appinfo");
		sqlAppInfoSb.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");// 用户主键
		sqlAppInfoSb.append("uuid varchar(50),");
		sqlAppInfoSb.append("runtime varchar(50),");
		sqlAppInfoSb.append("hour varchar(50),");
		sqlAppInfoSb.append("minute varchar(50),");
		sqlAppInfoSb.append("second varchar(50),");
		sqlAppInfoSb.append("status varchar(6))");
		db.execSQL(sqlAppInfoSb.toString());

		// 系统信息聊天表
		StringBuilder sqlSystemMsgInfo = new StringBuilder();
		// Each saved message's msgid is also copied to msgidinfo, and the time of the newest row
		// here is what getSystemMsgLastTime returns.
		sqlSystemMsgInfo.append("create table if not exists sysmsginfo");
		sqlSystemMsgInfo.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");// 用户主键
		sqlSystemMsgInfo.append("fid varchar(20),");// 是谁发的
		sqlSystemMsgInfo.append("msgid varchar(20),");// 系统消息的ID号
		sqlSystemMsgInfo.append("title varchar(40),");// 消息标题
		sqlSystemMsgInfo.append("type varchar(20),");// 消息类型，0是系统消息，1是图片消息
		sqlSystemMsgInfo.append("time varchar(20),");// 消息发送的时间戳
		sqlSystemMsgInfo.append("content text)");// 消息内容
		db.execSQL(sqlSystemMsgInfo.toString());

		// 游戏UID插入表
		StringBuilder sqlUid = new StringBuilder();
		// uidinfo, gameidinfo and msgidinfo each hold one value per row; saves append rows and
		// reads keep a single value.
		sqlUid.append("create table if not exists uidinfo");
		sqlUid.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");// 用户主键
		sqlUid.append("uid varchar(10))");// 游戏的UID
		db.execSQL(sqlUid.toString());

		// 游戏gameid插入表
		StringBuilder sqlGameId = new StringBuilder();
		sqlGameId.append("create table if not exists gameidinfo");
		sqlGameId.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");// 用户主键
		sqlGameId.append("gameid varchar(10))");// 游戏的gameid
		db.execSQL(sqlGameId.toString());

		// 游戏msgid插入表
		StringBuilder sqlMsgId = new StringBuilder();
		sqlMsgId.append("create table if not exists msgidinfo");
		sqlMsgId.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");// 用户主键
		sqlMsgId.append("msgid varchar(10))");// 游戏的msgid
		db.execSQL(sqlMsgId.toString());

		/************************************************* 分割线：消息中心 **********************************************************/
		/*************** 最近的消息列表 ****************/
		// 最近的消息列表(是否日照离线信息，还是通讯离线消息)
		StringBuilder sqlNewsRecent = new StringBuilder();
		// messagecenter and messagenoticetips have the same columns; messageshareinfo adds
		// operateid and messagegroupinfo adds groupid, yesorno and groupname.
		sqlNewsRecent.append("create table if not exists messagecenter");
		sqlNewsRecent.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");// 用户主键
		sqlNewsRecent.append("type varchar(10),");// 请求类型
		sqlNewsRecent.append("fid varchar(10),");// 好友主键，如果是系统数据，则为0
		sqlNewsRecent.append("uid varchar(20),");// 当前用户主键
		sqlNewsRecent.append("time text,");// 时间截
		sqlNewsRecent.append("image varchar(20),");// 头像
		sqlNewsRecent.append("content varchar(20),");// 内容
		sqlNewsRecent.append("status varchar(200),");// 是否已读
		sqlNewsRecent.append("count varchar(20),");// 离线消息数目
		sqlNewsRecent.append("nickname varchar(6))");// 用户昵称
		db.execSQL(sqlNewsRecent.toString());

		/*************** 最近的消息小提示 *************/
		StringBuilder sqlNewsRecenta = new StringBuilder();
		sqlNewsRecenta.append("create table if not exists messagenoticetips");
		sqlNewsRecenta.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");// 用户主键
		sqlNewsRecenta.append("type varchar(10),");// 请求类型
		sqlNewsRecenta.append("fid varchar(10),");// 好友主键，如果是系统数据，则为0
		sqlNewsRecenta.append("uid varchar(20),");// 当前用户主键
		sqlNewsRecenta.append("time text,");// 时间截
		sqlNewsRecenta.append("image varchar(20),");// 头像
		sqlNewsRecenta.append("content varchar(20),");// 内容
		sqlNewsRecenta.append("status varchar(200),");// 是否已读
		sqlNewsRecenta.append("count varchar(20),");// 离线消息数目
		sqlNewsRecenta.append("nickname varchar(6))");// 用户昵称
		db.execSQL(sqlNewsRecenta.toString());

		/*************** 分享消息列表 ****************/
		StringBuilder sqlNewsRecentb = new StringBuilder();
		sqlNewsRecentb.append("create table if not exists messageshareinfo");
		sqlNewsRecentb.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");// 用户主键
		sqlNewsRecentb.append("type varchar(10),");// 请求类型
		sqlNewsRecentb.append("fid varchar(10),");// 好友主键，如果是系统数据，则为0
		sqlNewsRecentb.append("uid varchar(20),");// 当前用户主键
		sqlNewsRecentb.append("time text,");// 时间截
		sqlNewsRecentb.append("image varchar(20),");// 头像
		sqlNewsRecentb.append("content varchar(20),");// 内容
		sqlNewsRecentb.append("status varchar(200),");// 是否已读
		sqlNewsRecentb.append("count varchar(20),");// 离线消息数目
		sqlNewsRecentb.append("operateid varchar(20),");// 对话ID
		sqlNewsRecentb.append("nickname varchar(6))");// 用户昵称
		db.execSQL(sqlNewsRecentb.toString());

		/*************** 群消息列表 ****************/
		StringBuilder sqlNewsRecentc = new StringBuilder();
		sqlNewsRecentc.append("create table if not exists messagegroupinfo");
		sqlNewsRecentc.append("(id INTEGER PRIMARY KEY AUTOINCREMENT,");// 用户主键
		sqlNewsRecentc.append("type varchar(10),");// 请求类型
		sqlNewsRecentc.append("fid varchar(10),");// 好友主键
		sqlNewsRecentc.append("uid varchar(20),");// 当前用户主键
		sqlNewsRecentc.append("groupid varchar(20),");// 群ID
		sqlNewsRecentc.append("time text,");// 时间截
		sqlNewsRecentc.append("image varchar(20),");// 头像
		sqlNewsRecentc.append("content varchar(20),");// 内容
		sqlNewsRecentc.append("status varchar(200),");// 是否已读
		sqlNewsRecentc.append("yesorno varchar(200),");// 加群，是否已处理，1为已处理
		sqlNewsRecentc.append("count varchar(20),");// 离线消息数目
		sqlNewsRecentc.append("nickname varchar(20),");// 用户昵称
		sqlNewsRecentc.append("groupname varchar(6))");// 群名称
		db.execSQL(sqlNewsRecentc.toString());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only for a new database file, inside the open call that first creates it.
		createTable(db);// 创建数据库表结构
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
			int oldVersion, int newVersion) {
		// Runs inside the helper's upgrade transaction whenever the stored version is lower than
		// VERSION.
		Log.e("数据库", "---------------------数据库改变----------------------");
		// Each table is dropped, so onCreate makes them all again with the new columns.
		for (String table : new String[] { "personalchat", "textcopyinfo", "filterinfo", "alarminfo", "appinfo",
				"sysmsginfo", "uidinfo", "gameidinfo", "msgidinfo", "messagecenter", "messagenoticetips",
				"messageshareinfo", "messagegroupinfo" }) {
			// The if exists clause keeps the loop from failing when an older database lacks one of
			// these tables.
			db.execSQL("drop table if exists " + table);
		}
		// The rebuilt tables start empty, so getUid returns an empty string and getMsgId null
		// until new rows are saved.
		onCreate(db);
	}
}
