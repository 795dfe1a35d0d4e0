package com.braveren.android.sdk.util;

/**
 * The pay types, indexed by their type number: 0 and 1 pay through Alipay (account or bank card),
 * 4 to 6 are prepaid cards, 9 is the player's wallet.
 */
public class RechargeOptions {
	/**
	 * The index is the pay type number, so entries must not be reordered or removed.
	 */
	public static final String[] payTypeNames = { "支付宝账户", "支付宝银行卡", "微信支付", "财付通", "移动充值卡",
			"联通充值卡", "盛大卡", "网银支付", "信用卡支付", "钱包" };
}
