/*
 * Checks that a database left at schema version 1, with a personalchat table lacking the later
 * columns, still takes an insert of msgtype and showTime once the SDK's open helper has opened it.
 */
package com.bp.sdkmini.db;

import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BPMiniSQLiteOpenHelperTest {

	// job 11: an install with the first database keeps the chat working after the update
	@Test
	public void upgradeFromFirstVersion() {
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("bp_game"), null);
		old.execSQL("create table personalchat(id INTEGER PRIMARY KEY AUTOINCREMENT, fid varchar(10), content text, time varchar(20))");
		// A nonzero stored version makes SQLiteOpenHelper take its upgrade check instead of
		// onCreate, so the old table is kept and only the helper's upgrade can add the new
		// columns.
		old.setVersion(1);
		old.close();

		SQLiteDatabase db = new BPMiniSQLiteOpenHelper(app).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("content", "更新后的回复");
		values.put("msgtype", "1");
		values.put("showTime", "Y");
		// insert returns -1 when it fails, so any other row id shows that the upgraded table has
		// msgtype and showTime.
		assertNotEquals(-1, db.insert("personalchat", null, values));
		db.close();
	}
}
