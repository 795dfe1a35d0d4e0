/*
 * Carries out the SDK's network and screen work. It builds form parameters from values saved in
 * BPMiniCommon, posts them on a new background thread to paths under BPMiniConstant.BP_PATH_APP,
 * and writes parts of the JSON reply back to preferences. initUrl must run before any post,
 * because every request URL is read from the static paths it sets. A reply counts as successful
 * only when its result field is the text 1; otherwise, and on any exception, the work stops after
 * a stack trace. Other helpers set the requested orientation, play the slide animations, set up
 * the shared ImageLoader and open the forum screen.
 */
package com.bp.sdkmini;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.bp.sdkmini.chat.BPMiniChatUtil;
import com.bp.sdkmini.chat.BPMiniGameInfo;
import com.bp.sdkmini.chat.BPMiniMusicController;
import com.bp.sdkmini.chat.BPMiniServerPath;
import com.bp.sdkmini.forum.BPMiniForumActivity;
import com.bp.sdkmini.forum.BPMiniForumView;
import com.bp.sdkmini.push.BPMiniPushUtil;
import com.bp.sdkmini.util.BPMiniConstant;
import com.bp.sdkmini.util.BPMiniHttpUtil;
import com.bp.sdkmini.util.Log;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BPMiniFunction {
	
	private static final String TAG = "BPMiniSDK";

	/**
	 * 上传角色信息等信息
	 */
	public static void postRoleInfo(final Context context) {
		// All parameters are read on the calling thread before the worker starts, so the request
		// carries the role values as saved at this moment even if they change later.
		final Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("action", "user");
		mParams.put("operation", "init");
		mParams.put("channelId", BPMiniCommon.getChannelId(context));
		mParams.put("gameId", BPMiniCommon.getGameId(context));
		mParams.put("cmsmid", BPMiniCommon.getClientId(context));

		// Integers are sent as decimal text, so an unset server id or role level goes out as 0.
		mParams.put("serverId", BPMiniCommon.getServerId(context) + "");
		mParams.put("serverName", BPMiniCommon.getServerName(context));

		mParams.put("accountId", BPMiniCommon.getAccountId(context));
		mParams.put("roleId", BPMiniCommon.getRoleId(context));
		mParams.put("roleName", BPMiniCommon.getRoleName(context));
		mParams.put("roleLevel", BPMiniCommon.getRoleLevel(context) + "");

		new Thread() {
			@Override
			public void run() {
				try {
					
					HttpURLConnection conn = BPMiniHttpUtil
							.sendPostRequest(BPMiniConstant.BP_PATH_APP
									+ "/user/init", mParams, null);

					final String ret = BPMiniHttpUtil.read2String(
							conn.getInputStream());
					// A null or empty body skips parsing. A body that is not valid JSON leaves
					// result at 0 and jsonObj null, so the success branch, which reads from
					// jsonObj, is never reached.
					if (ret != null && !"".equals(ret)) {
						JSONObject jsonObj = null;
						String result = "0";

						try {

							jsonObj = new JSONObject(ret);
							result = jsonObj.getString("result");
						} catch (JSONException e) {

							e.printStackTrace();
						}

						if ("1".equals(result)) {

							// Each reply field gets its own try block, so a missing uid still lets
							// gameId and cmsmid be saved, and the other way round.
							try {

								String uid = jsonObj.getString("uid");

								Log.d(TAG, "上传角色信息成功! uid = " + uid);
								BPMiniCommon.setUid(context, uid);

							} catch (Exception e) {
								e.printStackTrace();
							}

							try {

								String gameId = jsonObj.getString("gameId");

								// gameId is written, and mirrored into BPMiniGameInfo, only when
								// it differs from the stored value; a stored 12 and a reply of 12
								// cause no write.
								if (gameId != null
										&& !BPMiniCommon.getGameId(context)
												.equals(gameId)) {

									BPMiniCommon.setGameId(context, gameId);
									
									BPMiniGameInfo gameinfo = new BPMiniGameInfo(context);
									gameinfo.setGameId(gameId);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {

								String cmsmid = jsonObj.getString("cmsmid");

								if (cmsmid != null
										&& !BPMiniCommon.getClientId(context)
												.equals(cmsmid)) {

									BPMiniCommon.setClientId(context, cmsmid);
									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							/*启动推送服务*/
							BPMiniPushUtil.startPushService(context);
							/*启动消息服务*/
							BPMiniChatUtil chatUtil = new BPMiniChatUtil(context);
							// Push and chat start only after a successful reply, once the uid and
							// ids above have been stored.
							chatUtil.registerLocalBroadcast();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}.start();

	}

	//上传帐号信息
	public static void postLoginInfo(final Context context, final String uid) {
		final Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("channelId", BPMiniCommon.getChannelId(context));
		// The uid passed in is sent as accountId, together with the app's version name and the MAC
		// address reported by BPMiniHttpUtil.
		mParams.put("accountId", uid);
		mParams.put("gameVersion", getLocalAppVersion(context));
		mParams.put("macAddress", BPMiniHttpUtil.getLocalMacAddress(context));

		new Thread() {
			@Override
			public void run() {
				try {

					HttpURLConnection conn = BPMiniHttpUtil
							.sendPostRequest(BPMiniConstant.BP_PATH_APP
									+ "/user/login", mParams, null);

					final String ret = BPMiniHttpUtil
							.read2String(conn.getInputStream());
					// The login reply is only logged; nothing from it is stored.
					Log.i(TAG, "用户注册或者登陆上传相关信息: " + ret);
					if (ret != null && !"".equals(ret)) {

					}

				} catch (Exception e) {
					try {
						e.printStackTrace();

					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		}.start();

	}

	/**
	 * Looks up this app's own package; if the lookup throws NameNotFoundException, the empty
	 * string is returned.
	 */
	private static String getLocalAppVersion(Context context) {

		String versionName = "";

		String packageName = context.getPackageName();
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
			versionName = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}
	
	public static void postOpenInfo(final Context context) {
		
		final Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("channelId", BPMiniCommon.getChannelId(context));
		// The value sent under the idfa key is the same MAC address string that postLoginInfo
		// sends.
		mParams.put("idfa", BPMiniHttpUtil.getLocalMacAddress(context));

		new Thread() {
			@Override
			public void run() {
				try {

					HttpURLConnection conn = BPMiniHttpUtil
							.sendPostRequest(BPMiniConstant.BP_PATH_APP
									+ "/game/open", mParams, null);

					final String ret = BPMiniHttpUtil
							.read2String(conn.getInputStream());
					
					Log.i(TAG, "postOpenInfo=" + ret);
					if (ret != null && !"".equals(ret)) {

					}

				} catch (Exception e) {
					try {
						e.printStackTrace();

					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		}.start();

	}

	// 获取游戏信息
	public static void getGameInfo(final Context context) {

		// Sends the stored gameId and cmsmid, which are empty strings until a reply supplies them.
		final Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("action", "game");
		mParams.put("operation", "getInfo");
		mParams.put("gameId", BPMiniCommon.getGameId(context));
		mParams.put("cmsmid", BPMiniCommon.getClientId(context));
		mParams.put("channelId", BPMiniCommon.getChannelId(context));
		new Thread() {
			@Override
			public void run() {
				try {

					HttpURLConnection conn = BPMiniHttpUtil
							.sendPostRequest(BPMiniConstant.BP_PATH_APP
									+ "/game/getInfo", mParams, null);

					final String ret = BPMiniHttpUtil
							.read2String(conn.getInputStream());
					if (ret != null && !"".equals(ret)) {

						JSONObject jsonObj = null;
						String result = "0";

						try {

							jsonObj = new JSONObject(ret);
							result = jsonObj.getString("result");
						} catch (JSONException e) {

							e.printStackTrace();
						}
						// As in postRoleInfo, result stays 0 when the body fails to parse, so
						// parseResult never receives a null object.
						if ("1".equals(result)) {
							parseResult(context, jsonObj);
						}

					}

				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		}.start();
	}

	// 解析返回的游戏信息json
	private static void parseResult(Context context, JSONObject jsonObj) {
		// Each field is read and stored in its own try block. getString throws JSONException for a
		// missing key, which skips only that field and leaves its stored value unchanged.
		try {
			String gameId = jsonObj.getString("gameId");
			BPMiniCommon.setGameId(context, gameId);
			
			BPMiniGameInfo gameinfo = new BPMiniGameInfo(context);
			gameinfo.setGameId(gameId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			BPMiniCommon.setClientId(context, jsonObj.getString("cmsmid"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// gameName arrives Base64-encoded; it is decoded with the DEFAULT flags, and the bytes
			// are read as UTF-8 before saving.
			String gameName = jsonObj.getString("gameName");
			gameName = new String(Base64.decode(gameName, Base64.DEFAULT),
					"UTF-8");
			BPMiniCommon.setGameName(context, gameName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			BPMiniCommon.setGameIconUrl(context, jsonObj.getString("gameIcon"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			BPMiniCommon.setServicePhone(context, jsonObj.getString("phone"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			BPMiniCommon.setCsId(context, jsonObj.getString("csId"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException. Landscape (0) and
	 * portrait (1) map to their sensor variants; any other stored value, including auto (2), lets
	 * the sensor choose freely.
	 */
	public static void setScreenOrientation(Context context) {
		int id = BPMiniCommon.getScreenOrientation(context);
		if (BPMiniPlatformEntry.SCREEN_ORIENTATION_LANDSCAPE == id) {
			((Activity) context)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else if (BPMiniPlatformEntry.SCREEN_ORIENTATION_PORTRAIT == id) {
			((Activity) context)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			((Activity) context)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	/**
	 * Calls the listener registered through BPMiniPlaformExit with an empty string; if none is
	 * registered, it does nothing.
	 */
	public static void exitBackGame() {
		if (BPMiniPlatformEntry.exitListener != null) {

			Log.w(TAG, "exitBackGame callback!");
			BPMiniPlatformEntry.exitListener.callback("");
		}
	}

	public static void inAnimation(Context con) {
		((Activity) con).overridePendingTransition(R.anim.bp_slide_in_from_bottom,
				R.anim.bp_slide_out_to_bottom);
	}

	public static void outAnimation(Context con) {
		((Activity) con).overridePendingTransition(R.anim.bp_slide_in_from_bottom,
				R.anim.bp_slide_out_to_bottom);
	}

	public static BPMiniMusicController getBpMiniMusicController() {
		return BPMiniPlatformEntry.musicController;
	}

	/**
	 * The region prefix is joined directly to each host name with no separator, so an empty prefix
	 * yields the base hosts. BPMiniServerPath.init runs only after all of its paths are assigned.
	 */
	private static void doInitUrl(String area) {
		Log.d(TAG, "current region = " + area);
		BPMiniConstant.BP_PATH_APP = "https://" + area+ "api10.gamehost.example/index.php";
		BPMiniConstant.BP_PATH_PUSH = "tcp://" + area + "push.gamehost.example:1883";
		BPMiniForumView.URL = "https://" + area+ "files.gamehost.example/";
		BPMiniForumView.BBSURL = "https://" + area+ "bbs.gamesite.example/auto.php?";
		BPMiniServerPath.SERVER_URL = "https://" + area
				+ "api10.gamehost.example/index.php"; //api
		BPMiniServerPath.DOWNLOAD_PIC_PATH = "https://" + area
				+ "files.gamehost.example/";
		BPMiniServerPath.SDK_SERVER_URL = "https://" + area
				+ "sdk10.gamesite.example/index.php";
		BPMiniServerPath.init();
	}

	/**
	 * TW (1), KR (2) and VN (3) get their two-letter prefixes; CN (0) and any unknown id fall
	 * through to the empty prefix.
	 */
	public static void initUrl(int regionId) {
		if (BPMiniPlatformEntry.REGION_ID_TW == regionId) {
			doInitUrl("tw");
		} else if (BPMiniPlatformEntry.REGION_ID_KR == regionId) {
			doInitUrl("kr");
		} else if (BPMiniPlatformEntry.REGION_ID_VN == regionId) {
			doInitUrl("vn");
		} else {
			doInitUrl("");
		}
	}
	
	/**
	 * The loader is a process-wide singleton, so only the first call applies this configuration;
	 * later calls build a config and discard it. LIFO order serves the most recently requested
	 * images first, and disk cache files are named by MD5 hash.
	 */
	public static void initImageLoader(Context con) {
		int threadPriority = 3;

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				con).threadPriority(threadPriority)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(config);
		}

	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this; only an Activity gets the
	 * animation.
	 */
	public static void BPAccessForum(Context context, int type) {
		Intent intent = new Intent();
		intent.setClass(context, BPMiniForumActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("forum_type", type);
		context.startActivity(intent);
		if (context instanceof Activity) {
			inAnimation(context);
		}
	}
}
