/*
 * Holds the fields of a gift apply request. Being a LinkedHashMap, it keeps insertion order, so
 * HttpRequest writes the form from gift_id first through to sign last.
 */
package com.braveren.android.sdk.request;

import java.util.LinkedHashMap;

/**
 * The form fields of a gift apply request.
 */
public class GiftApplyParams extends LinkedHashMap<String, Object> {

	public GiftApplyParams(String giftId, Integer serverId, String roleId, Integer userId, String appKey,
			String deviceId, String token, int nonce, String time, String sign) {
		put("gift_id", giftId);
		put("server_id", serverId);
		put("role_id", roleId);
		put("user_id", userId);
		put("app_key", appKey);
		put("device_id", deviceId);
		put("token", token);
		put("nonce", nonce);
		put("time", time);
		put("sign", sign);
	}
}
