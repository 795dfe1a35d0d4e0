package com.bp.sdkmini.util;

/**
 * 服务器地址，由 BPMiniFunction.doInitUrl 按地区设置
 */
public class BPMiniConstant {

	// 接口地址
	public static String BP_PATH_APP = "https://api10.gamehost.example/index.php";

	// 推送服务器 (MQTT)
	public static String BP_PATH_PUSH = "tcp://push.gamehost.example:1883";
}
