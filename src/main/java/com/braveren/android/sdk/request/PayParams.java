package com.braveren.android.sdk.request;

import java.util.LinkedHashMap;

/**
 * The form fields every pay server request carries: who asks, for which game and role. Callers
 * add the request's own fields.
 */
public class PayParams extends LinkedHashMap<String, Object> {
	/** The pay server; requests go to its .php pages below this. */
	public static final String PAY_SERVER = "https://pay.sdk-api.example/sdk/pay/";

	/**
	 * All seven fields are always present, and the int ones are never null, so HttpRequest always
	 * sends them; callers add theirs after.
	 */
	public PayParams(int userId, String token, String appKey, int gameId, int platformId, String roleId, int serverId) {
		put("user_id", userId);
		put("token", token);
		put("app_key", appKey);
		put("game_id", gameId);
		put("platform_id", platformId);
		put("role_id", roleId);
		put("server_id", serverId);
	}
}
