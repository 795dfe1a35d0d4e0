/*
 * Stores copied chat text in a database table keyed by uid: saveCopyMsg deletes the rows of the
 * uid given to the constructor, then inserts a row under the uid it is passed.
 */
package com.bp.sdkmini.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.bp.sdkmini.db.BPMiniDBUtil;

public class BPMiniCopyHelper {
	

	public static Uri URI_TEXT_COPY_INFO = Uri
			.parse("content://com.greatehub.textcopyinfo");// 文字复制时，保存文字内容的Uri
	
	private String COPY_TABLE = "textcopyinfo";// 文字复制时，保存文字内容的表名
	
	private String uid = null;
	private BPMiniDBUtil dbUtil = null;
	private SQLiteDatabase db = null;

	public BPMiniCopyHelper(Context context,String uid) {
		this.uid = uid;
		dbUtil = new BPMiniDBUtil(context);
		// Every query, delete and insert in this class goes through this one handle taken from the
		// helper.
		db = dbUtil.getSqLiteDatabase();
	}

	public void saveCopyMsg(String copyMsg,String uid) {
		deleteCopyMsg();
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("content", copyMsg);

		db.insert(COPY_TABLE, null, values);

	}
	
	private void deleteCopyMsg() {
		db.delete(COPY_TABLE, "uid=?", new String[] { uid });
	}

	/**
	 * Returns the content of the last matching row the cursor yields, or an empty string when the
	 * uid has no row.
	 */
	public String getCopyMsg(String uid) {
		String copyMsg = "";
		Cursor cursor = db.query(COPY_TABLE, null, "uid=?",
				new String[] { uid }, null, null, null);
		while (cursor.moveToNext()) {

			copyMsg = cursor.getString(cursor.getColumnIndex("content"));
		}

		cursor.close();
		return copyMsg;

	}

}
