/*
 * Public entry point for the game: a lazily created singleton whose methods save what the game
 * supplies through BPMiniCommon and then start the matching network work, services or screens.
 * BPSDKInit should come first, since it sets the region URLs that every later request uses. The
 * exit listener, music controller and auto-start flag are static, so every caller in the process
 * shares them.
 */
package com.bp.sdkmini;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bp.sdkmini.chat.BPMiniChatActivity;
import com.bp.sdkmini.chat.BPMiniChatUtil;
import com.bp.sdkmini.chat.BPMiniMusicController;
import com.bp.sdkmini.forum.BPMiniForumView;
import com.bp.sdkmini.pendant.BPMiniPendantService;
import com.bp.sdkmini.timing.BPMiniActionService;
import com.bp.sdkmini.util.BPMiniHttpUtil;
import com.bp.sdkmini.util.BPMiniMemoryUtil;
import com.bp.sdkmini.util.Log;

public class BPMiniPlatformEntry {

	/**
	 * 横竖屏设置方式
	 */
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 0x00000000;//横屏
	public static final int SCREEN_ORIENTATION_PORTRAIT = 0x00000001;//竖屏
	public static final int SCREEN_ORIENTATION_AUTO = 0x00000002;//自动
	
	/**
	 * 地区设置项
	 */
	public static final int REGION_ID_CN = 0x00000000;//大陆
	/**
	 * The region ids 0 to 3 are the values initUrl checks; 0 and any unlisted value use the base
	 * hosts.
	 */
	public static final int REGION_ID_TW = 0x00000001;//台湾
	public static final int REGION_ID_KR = 0x00000002;//韩国
	public static final int REGION_ID_VN = 0x00000003;//越南
	
	private static BPMiniPlatformEntry instance;
	
	public static BPMiniListener exitListener = null;
	
	public static BPMiniMusicController musicController = null;

	private static boolean mIsAutoStart = false;
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static BPMiniPlatformEntry getInstance() {
		if (instance != null) {
			return instance;
		} else {
			instance = new BPMiniPlatformEntry();
			return instance;
		}
	}
	
	/**
	 * 是否打开log调试开关
	 * @param isDebug
	 */
	public void BPSetLog(boolean isDebug) {
		Log.DEBUG = isDebug;
	}

	/**
	 * Marks the launch as an SDK auto-start only when the launching intent's openType extra is
	 * exactly bpminisdk; a missing extra gives false. Call this from the launch Activity before
	 * BPIsAutoStart.
	 */
	public void BPFlagInitInLaunchActivity(Activity activity) {
		String openType = activity.getIntent().getStringExtra("openType");
		Log.e("bpminsdk","openType = " + openType);
		mIsAutoStart = "bpminisdk".equals(openType);
	}

	public boolean BPIsAutoStart() {
		return mIsAutoStart;
	}
	
	/**
	 * Order matters here. initUrl runs before getGameInfo, postOpenInfo and the other requests,
	 * which build their URLs from the paths it sets. The channel is saved before those requests
	 * read it back.
	 */
	public void BPSDKInit(Context context, BPMiniAppInformation info) {
		Log.d("BPMiniSDK","version = 1.3.1");
		BPMiniCommon.setChannelId(context, info.getChannelId());
		BPMiniCommon.setLanguageId(context, info.getLanguageId());
		
		BPMiniActionService.startAlarmService(context);
		BPMiniFunction.initUrl(info.getRegionId());
		BPMiniFunction.initImageLoader(context);
		
		String mMacAddress = BPMiniHttpUtil.getLocalMacAddress(context);
		BPMiniCommon.setMacAddress(context, mMacAddress);
		//获取游戏信息
		BPMiniFunction.getGameInfo(context);
		//获取敏感词
		BPMiniHttpUtil.getSentiveWordsFormServer(context);
		BPMiniChatUtil chatUtil = new BPMiniChatUtil(context);
		chatUtil.getOfflineMsg();//获取离线消息
		
		BPMiniFunction.postOpenInfo(context);
	}
	
	/**
	 * 退出游戏的接口
	 * @param listener
	 */
	public void BPMiniPlaformExit (BPMiniListener listener) {
		//通过回调值给出要退出游戏的消息
		exitListener = listener;
		
	}
	
	/**
	 * 设置横竖屏方式
	 * @param con
	 * @param orientation
	 */
	public void BPSetScreenOritation(Context con, int orientation) {
		// Only stores the choice; it takes effect when BPMiniFunction.setScreenOrientation is
		// later applied to an Activity.
		BPMiniCommon.setScreenOrientation(con, orientation);
	}

	/**
     * 设置MusicController
     * 
     * @param l
     *            listener回调
     */
    public void BPSetMusicController(BPMiniMusicController l) {
    	musicController = l;
    }
    
    /**
     * 设置角色信息
     * @param context
     * @param roleInfo
     */
    public void BPPostGameRoleInfo(Context context, BPMiniRoleInfo roleInfo) {
    	// The role fields are saved before postRoleInfo because that method reads them back from
    	// preferences, not from roleInfo.
    	BPMiniCommon.setRoleId(context, roleInfo.getRoleId());
    	BPMiniCommon.setRoleName(context, roleInfo.getRoleName());
    	BPMiniCommon.setRoleLevel(context, roleInfo.getRoleLevel());
    	BPMiniCommon.setServerId(context, roleInfo.getServerId());
    	BPMiniCommon.setServerName(context, roleInfo.getServerName());
    	BPMiniFunction.postRoleInfo(context);
    }
    
    /**
     * 访问官方论坛
     * @param con
     */
    public void BPAccessForum(Context con) {
    	BPMiniFunction.BPAccessForum(con, BPMiniForumView.TYPE_FORUM);
    }
    
    /**
     * 访问游戏攻略
     * @param con
     */
    public void BPAccessStrategy(Context con) {
    	BPMiniFunction.BPAccessForum(con, BPMiniForumView.TYPE_STRATEGY);
    }
    
    /**
     * 释放内存
     * @param con
     */
    public void BPReleaseMemory(Context con) {
    	BPMiniMemoryUtil.clearSystemMemory(con);
    }
    
    /**
     * 打开小程序入口
     * @param con
     */
    public void BPOpenHomePendant(Context con) {
    	Intent intent = new Intent(con,BPMiniPendantService.class);
		con.startService(intent);
    }

    /**
     * 关闭小程序入口
     * @param con
     */
    public void BPCloseHomePendant(Context con) {
    	// Hiding is requested by broadcasting ACTION_HOME_HIDDEN; the pendant service is not
    	// stopped here.
    	con.sendBroadcast(new Intent(BPMiniPendantService.ACTION_HOME_HIDDEN));
    }

    /**
     * 把第三方登录的UID传递给SDK
     * @param con
     * @param uid
     */
    public void BPPostThirdPartyLoginUID(Context con, String uid) {
    	// The uid is stored as the account id so that later role uploads send it too.
    	BPMiniCommon.setAccountId(con, uid);
		BPMiniFunction.postLoginInfo(con, uid);
    }
    
    /**
     * 访问客服中心
     */
    public void BPAccesssOnlineService(Context con) {
    	Intent intent = new Intent();
		intent.setClass(con, BPMiniChatActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as an
		// application or service.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		con.startActivity(intent );
    }
    
    public void initSinaConfig(Context con, String appKey, String appSecret, String redirectUrl) {
    	
    }
}
