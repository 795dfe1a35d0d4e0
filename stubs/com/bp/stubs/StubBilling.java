package com.bp.stubs;

import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the pay server's billing (not a real payment channel), order.php beside StubPay:
 * no money can move here, so every payment is answered unpaid unless a test calls setPaid. Each
 * payment is recorded in the account's records; an order without the game's order_id gets one.
 */
public class StubBilling {
	private static boolean paid;
	private static int serial;

	/** Only a test's own call may make payments succeed. */
	public static synchronized void setPaid(boolean value) {
		paid = value;
	}

	static synchronized JSONObject order(StubPay.Account a, Map<String, String> f) throws Exception {
		String orderId = f.get("order_id");
		if (orderId == null) {
			orderId = "R" + (++serial);
		}
		JSONObject record = new JSONObject().put("order_id", orderId).put("amount", f.get("amount"))
				.put("pay_type", Integer.parseInt(f.get("pay_type"))).put("status", paid ? "paid" : "unpaid");
		a.records.add(record);
		return record;
	}
}
