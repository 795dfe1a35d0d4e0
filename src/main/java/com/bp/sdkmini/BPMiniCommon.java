/*
 * Stores the SDK's settings and session data as key-value pairs in one private SharedPreferences
 * file, with a static getter and setter for each key. Every call opens the preferences from the
 * given Context. Every setter writes one value and commits it synchronously, so any getter sees
 * the new value once the setter returns. Getters never fail on a missing key; each returns a fixed
 * default instead, such as an empty string, 0 or the landscape orientation. setUid is the one
 * setter that also forwards its value elsewhere, to a BPMiniGameInfo.
 */
package com.bp.sdkmini;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.bp.sdkmini.chat.BPMiniGameInfo;

public class BPMiniCommon {
	/**
	 * SharedPreferences 文件名
	 */
	public static final String NAME = "bp.mini.share";

	public static final String ID_ACCOUNT_ID = "game_account_id";

	public static final String ID_USER = "user_id";

	public static final String ID_MAC = "mac_id";

	public static final String ID_PHONE = "phone_id";

	/**
	 * Opened again on every call with MODE_PRIVATE, so the file is private to this app and no
	 * instance is cached between calls.
	 */
	private static SharedPreferences getPref(Context mContext) {
		return mContext.getSharedPreferences(NAME, Activity.MODE_PRIVATE);
	}

	private static Editor getEditor(Context mContext) {
		return getPref(mContext).edit();
	}

	/**
	 * 渠道标识
	 */
	public static final String ID_CHANNEL = "app_channel_id";
	/**
	 * 语言标识
	 */
	public static final String ID_LANGUAGE = "app_language_id";
	/**
	 * 游戏横竖屏
	 */
	public static final String ID_SCREEN_ORIENTATION = "screen_oritation";
	/**
	 * 游戏图标
	 */
	public static final String ID_GAME_ICON_URL = "game_icon_url_id";

	public static final String ID_GAME_NAME = "game_name_id";
	/**
	 * 服务器号码
	 */
	public static final String ID_SERVER = "app_server_id";
	/**
	 * 服务器名字
	 */
	public static final String ID_SERVER_NAME = "app_server_name";
	/**
	 * 角色id
	 */
	public static final String ID_ROLE = "app_role_id";
	/**
	 * 角色名字
	 */
	public static final String ID_ROLENAME = "app_role_name";
	/**
	 * 角色等级
	 */
	public static final String ID_ROLELEVEL = "app_role_level";

	/**
	 * Returns an empty string until BPSDKInit saves the channel from BPMiniAppInformation.
	 */
	public static String getChannelId(Context mContext) {
		return getPref(mContext).getString(ID_CHANNEL, "");
	}

	public static void setChannelId(Context mContext, String value) {
		Editor editor = getEditor(mContext);
		editor.putString(ID_CHANNEL, value);
		editor.commit();
	}

	/**
	 * Defaults to 1, the same language default that BPMiniAppInformation carries.
	 */
	public static int getLanguageId(Context mContext) {
		return getPref(mContext).getInt(ID_LANGUAGE, 1);
	}

	public static void setLanguageId(Context mContext, int value) {
		Editor editor = getEditor(mContext);
		editor.putInt(ID_LANGUAGE, value);
		editor.commit();
	}

	public static void setScreenOrientation(Context mContext, int orientation) {
		Editor editor = getEditor(mContext);
		editor.putInt(ID_SCREEN_ORIENTATION, orientation);
		editor.commit();
	}

	/**
	 * With nothing stored this falls back to landscape (0), which
	 * BPMiniFunction.setScreenOrientation turns into sensor landscape.
	 */
	public static int getScreenOrientation(Context mContext) {
		return getPref(mContext).getInt(ID_SCREEN_ORIENTATION, BPMiniPlatformEntry.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public static String getAccountId(Context mContext) {
		return getPref(mContext).getString(ID_ACCOUNT_ID, "");
	}

	/**
	 * The account id stored here is the uid given to BPPostThirdPartyLoginUID, and postRoleInfo
	 * later sends it as accountId.
	 */
	public static void setAccountId(Context mContext, String value) {
		Editor editor = getEditor(mContext);
		editor.putString(ID_ACCOUNT_ID, value);
		editor.commit();
	}

	/**
	 * A missing uid yields the four-letter text NULL, not an empty string or a null reference.
	 */
	public static String getUid(Context mContext) {
		return getPref(mContext).getString(ID_USER, "NULL");
	}

	/**
	 * The uid is written to preferences first and then copied into a new BPMiniGameInfo on the
	 * same Context, so both stores hold the value returned by postRoleInfo's server reply.
	 */
	public static void setUid(Context mContext, String value) {
		Editor editor = getEditor(mContext);
		editor.putString(ID_USER, value);
		editor.commit();
		
		BPMiniGameInfo gameinfo = new BPMiniGameInfo(mContext);
		gameinfo.setUid(value);
	}

	public static String getGameIconUrl(Context mContext) {
		return getPref(mContext).getString(ID_GAME_ICON_URL, "");
	}

	public static void setGameIconUrl(Context mContext, String value) {
		Editor editor = getEditor(mContext);
		editor.putString(ID_GAME_ICON_URL, value);
		editor.commit();
	}

	public static String getMacAddress(Context mContext) {
		return getPref(mContext).getString(ID_MAC, "");
	}

	public static void setMacAddress(Context mContext, String value) {
		Editor editor = getEditor(mContext);
		editor.putString(ID_MAC, value);
		editor.commit();
	}

	/**
	 * Falls back to a fixed built-in number until parseResult stores the phone field from the
	 * game-info reply.
	 */
	public static String getServicePhone(Context mContext) {
		return getPref(mContext).getString(ID_PHONE, "4001234567");
	}

	public static void setServicePhone(Context mContext, String value) {
		Editor editor = getEditor(mContext);
		editor.putString(ID_PHONE, value);
		editor.commit();
	}

	/**
	 * This key, game_id and client_id are plain string literals with no named constant, so any
	 * other code reading them must use exactly the same spelling.
	 */
	public static String getCsId(Context mContext) {
		return getPref(mContext).getString("cs_id", "");
	}

	public static void setCsId(Context mContext, String value) {
		Editor editor = getEditor(mContext);
		editor.putString("cs_id", value);
		editor.commit();
	}

	public static String getGameId(Context mContext) {
		return getPref(mContext).getString("game_id", "");
	}

	public static void setGameId(Context mContext, String value) {
		Editor editor = getEditor(mContext);
		editor.putString("game_id", value);
		editor.commit();
	}

	public static String getGameName(Context mContext) {
		return getPref(mContext).getString(ID_GAME_NAME, "");
	}

	public static void setGameName(Context mContext, String value) {
		Editor editor = getEditor(mContext);
		editor.putString(ID_GAME_NAME, value);
		editor.commit();
	}

	public static String getClientId(Context mContext) {
		return getPref(mContext).getString("client_id", "");
	}

	public static void setClientId(Context mContext, String value) {
		Editor editor = getEditor(mContext);
		editor.putString("client_id", value);
		editor.commit();
	}

	/**
	 * 获取角色ID
	 * 
	 * @return
	 */
	public static String getRoleId(Context mContext) {
		return getPref(mContext).getString(ID_ROLE, "");
	}

	/**
	 * 保存角色ID
	 * 
	 * @param roleId
	 */
	public static void setRoleId(Context mContext, String roleId) {
		Editor editor = getEditor(mContext);
		editor.putString(ID_ROLE, roleId);
		editor.commit();
	}

	/**
	 * 获取角色名字
	 * 
	 * @return
	 */
	public static String getRoleName(Context mContext) {
		return getPref(mContext).getString(ID_ROLENAME, "");
	}

	/**
	 * 保存角色名字
	 * 
	 * @param roleName
	 */
	public static void setRoleName(Context mContext, String roleName) {
		Editor editor = getEditor(mContext);
		editor.putString(ID_ROLENAME, roleName);
		editor.commit();
	}

	/*
	 * 获取角色等级
	 */
	public static int getRoleLevel(Context mContext) {
		// Role level and server id default to 0 when unset, and postRoleInfo sends that 0 as text.
		return getPref(mContext).getInt(ID_ROLELEVEL, 0);
	}

	/**
	 * 保存角色等级
	 * 
	 * @param roleLevel
	 */
	public static void setRoleLevel(Context mContext, int roleLevel) {
		Editor editor = getEditor(mContext);
		editor.putInt(ID_ROLELEVEL, roleLevel);
		editor.commit();
	}

	/**
	 * 获取服务器ID
	 * 
	 * @return
	 */
	public static int getServerId(Context mContext) {
		return getPref(mContext).getInt(ID_SERVER, 0);
	}

	/**
	 * 保存服务器ID
	 * 
	 * @param serverId
	 */
	public static void setServerId(Context mContext, int serverId) {
		Editor editor = getEditor(mContext);
		editor.putInt(ID_SERVER, serverId);
		editor.commit();
	}

	/**
	 * 获取服务器名字
	 * 
	 * @return
	 */
	public static String getServerName(Context mContext) {
		return getPref(mContext).getString(ID_SERVER_NAME, "");
	}

	/**
	 * 保存服务器名字
	 * 
	 * @param serverName
	 */
	public static void setServerName(Context mContext, String serverName) {
		Editor editor = getEditor(mContext);
		editor.putString(ID_SERVER_NAME, serverName);
		editor.commit();
	}
}
