/*
 * Reads and stores the uid, game id and message id through one static BPMiniDBUtil. Constructing
 * an instance creates that helper from the application context when it is still null, and later
 * instances reuse it. A getter or setter needs dbUtil to be set first.
 */
package com.bp.sdkmini.chat;

import android.content.Context;

import com.bp.sdkmini.db.BPMiniDBUtil;

public class BPMiniGameInfo {

	public static BPMiniDBUtil dbUtil = null;

	public static BPMiniGameInfo bpMiniGameInfo = null;

	public BPMiniGameInfo(Context context) {
		if (dbUtil != null) {
			return;
		} else {
			dbUtil = new BPMiniDBUtil(context.getApplicationContext());
		}
	}

	public String getUid() {
		return dbUtil.getUid();
	}

	public String getGameId() {
		return dbUtil.getGameId();
	}

	public String getMsgId() {
		return dbUtil.getMsgId();
	}

	public void setUid(String uid) {
		dbUtil.saveUid(uid);
	}

	public void setGameId(String gameId) {
		dbUtil.saveGameId(gameId);
	}

	public void setMsgId(String msgId) {
		dbUtil.saveMsgId(msgId);
	}

}
