/*
 * Holds the chat service base addresses and the endpoint URLs built on SERVER_URL. The static
 * initializers build the endpoints once from the default SERVER_URL. If SERVER_URL is changed
 * later, init must be called, or every endpoint keeps the old base. DOWNLOAD_PIC_PATH and
 * SDK_SERVER_URL are independent of SERVER_URL, and init leaves them unchanged.
 */
package com.bp.sdkmini.chat;

public class BPMiniServerPath {

	public static String SERVER_URL = "http://api.chat.example/index.php";
	
	/**
	 * Base for relative picture names, also used by the FAQ page URL.
	 */
	public static String DOWNLOAD_PIC_PATH = "http://files.chat.example/";

	public static String SDK_SERVER_URL = "http://sdk.chat.example/index.php";
	
	public static String UPLOAD_IMAGE_PATH = SERVER_URL
			+ "/upload/uploadChatPic";

	public static String UPLOAD_AUDIO_PATH = SERVER_URL
			+ "/upload/uploadChatSound";

	public static String UPLOAD_TEXT_PATH = SERVER_URL
			+ "/customerService/sendMsg";

	public static String MAKE_READED_PATH = SERVER_URL
			+ "/userchat/markReaded";

	public static String OFFLINE_MSG_PATH = SERVER_URL
			+ "/customerService/getOffLineChats";

	public static String SENSITIVE_WORD_PATH = SERVER_URL
			+ "/customerService/sensitiveWords";

	public static String SEND_RECEIVE_NOTE_TO_SERVER_PATH = SERVER_URL
			+ "/customerService/receiveServiceMessage";

	public static String GET_OFFLINE_SYSTEM_MSG_PATH = SERVER_URL
			+ "/customerService/getOffLineSystemMsg";

	public static String SEND_NOTICE_TO_SERVER_FOR_CLICKING_NOTIFICATION = SERVER_URL
			+ "/customerService/clickServiceMessage";

	/**
	 * Rebuilds each endpoint as the current SERVER_URL plus its fixed suffix. For example, a base
	 * B gives B + "/upload/uploadChatPic" for uploading images, and each of the other paths is
	 * built the same way.
	 */
	public static void init() {
		UPLOAD_IMAGE_PATH = SERVER_URL + "/upload/uploadChatPic";

		UPLOAD_AUDIO_PATH = SERVER_URL + "/upload/uploadChatSound";

		UPLOAD_TEXT_PATH = SERVER_URL + "/customerService/sendMsg";

		MAKE_READED_PATH = SERVER_URL + "/userchat/markReaded";

		OFFLINE_MSG_PATH = SERVER_URL + "/customerService/getOffLineChats";

		SENSITIVE_WORD_PATH = SERVER_URL + "/customerService/sensitiveWords";

		SEND_RECEIVE_NOTE_TO_SERVER_PATH = SERVER_URL
				+ "/customerService/receiveServiceMessage";

		GET_OFFLINE_SYSTEM_MSG_PATH = SERVER_URL
				+ "/customerService/getOffLineSystemMsg";

		SEND_NOTICE_TO_SERVER_FOR_CLICKING_NOTIFICATION = SERVER_URL
				+ "/customerService/clickServiceMessage";
	}

}
