package com.bp.sdkmini.chat;

/**
 * 
 * @description 消息静态常量类
 *
 */
public class BPMiniWhats {

	/** 调用系统自带图片选取的请求码 */
	public static final int CHOOSE_IMAGES = 1;
	/** 大图预览返回的结果码 */
	public static final int IMAGE_PREVIEW_RESULT_CODE = 2;
	/** 加载本地历史聊天数据标识 */
	public static final int LOAD_HISTORY_CHAT_MSG = 3;
	/** 加载本地历史聊天数据完毕 */
	public static final int LOAD_DATA_OVER = 4;
	/** 改变录音图标的背景颜色 */
	public static final int CHG_RECORD_BG = 5;
	/** 刷新聊天适配器 */
	public static final int REFRESH_CHAT_ADAPTER = 6;
	/** 获取拍照结果的请求码 */
	public static final int RESULT_FOR_TAKE_PICTURE = 7;
	/** 获取地图位置信息的请求码 */
	public static final int RESULT_FOR_LOCATION = 8;
	/** 网络异常 */
	public static final int NETWORK_EXCEPTION = 9;
	/** SD卡不存在 */
	public static final int SDCARD_NOT_EXIST = 10;
	/** 关闭手动下拉刷新 */
	public static final int CLOSE_PULL_FRESH = 11;
	/** 刷新下拉列表正常滚动模式 */
	public static final int REFRESH_NORMAL_SCROLL_STATE = 12;
	/** 获取GPS失败 */
	public static final int FAILED_TO_GET_GPS = 13;
	/** 上滑取消录音发送 */
	public static final int MOVE_UP_TO_CANCEL_SEND = 14;
	/** 录音时间太短 */
	public static final int TOO_SHORT_VOICE_LENGTH = 15;
	/** 重新发送聊天消息 */
	public static final int RESEND_CHAT_MSG = 16;
	/** 删除发送失败的消息 */
	public static final int DEL_FAILED_MSG = 17;
	/** 被拉黑时不发送消息 */
	public static final int NOT_SEND_MSG_FOR_BLACK = 18;
	/** 清空当前所有聊天数据 */
	public static final int CLEAR_ONLINE_CHAT_MSG = 19;
}
