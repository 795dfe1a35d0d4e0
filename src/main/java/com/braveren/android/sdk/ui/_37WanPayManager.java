package com.braveren.android.sdk.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * Entry of the pay SDK. The game hands it its app, the logged-in user and the role played, then
 * shows the float window or starts a payment; the SDK's screens read these values back.
 */
public class _37WanPayManager {
	private static _37WanPayManager instance;
	String appKey;
	String secret;
	int gameId;
	int platformId;
	String userName;
	String password;
	int userId;
	String token;
	int serverId;
	String roleId;
	String roleName;
	int payAmount;
	String orderId;

	/**
	 * Synchronized so two threads can't each create an instance; the fields are set without
	 * locking.
	 */
	public static synchronized _37WanPayManager getInstance() {
		if (instance == null) {
			instance = new _37WanPayManager();
		}
		return instance;
	}

	/** The game's key and the secret it shares with the pay platform (signs gift requests). */
	public void setApp(String appKey, String secret, int gameId, int platformId) {
		this.appKey = appKey;
		this.secret = secret;
		this.gameId = gameId;
		this.platformId = platformId;
	}

	/** The user the game logged in, with the token its login returned. */
	public void setUser(String userName, String password, int userId, String token) {
		this.userName = userName;
		this.password = password;
		this.userId = userId;
		this.token = token;
	}

	/**
	 * Gift and pay requests send these; while unset, server_id goes as 0 and role_id is left out.
	 */
	public void setRole(int serverId, String roleId, String roleName) {
		this.serverId = serverId;
		this.roleId = roleId;
		this.roleName = roleName;
	}

	/** Puts the float button over the game's activity. */
	public FloatWindow showFloatWindow(Activity activity) {
		FloatWindow window = new FloatWindow(activity);
		// Adds the button to the activity's window at once, so call this on the UI thread.
		window.show();
		return window;
	}

	/** Opens the person centre on the pay panel for the game's order (amount in 元). */
	public void pay(Activity activity, int amount, String orderId) {
		// Stored before the activity starts, so the screen it opens can read them back.
		this.payAmount = amount;
		this.orderId = orderId;
		activity.startActivity(new Intent(activity, PersonActivity.class).putExtra(PersonActivity.EXTRA_PAY, true));
	}

	public String getToken() {
		return token;
	}

	public int getGameId() {
		return gameId;
	}

	public int getPlatformId() {
		return platformId;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public int getServerId() {
		return serverId;
	}

	public int getPayAmount() {
		return payAmount;
	}

	public String getOrderId() {
		return orderId;
	}
}
