package com.braveren.android.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Dialogs and toasts of the pay SDK, and the nonce, time and sign of its requests.
 */
public class DialogUtil {
	/**
	 * One generator serves every nonce; SecureRandom can be shared across threads.
	 */
	private static final SecureRandom random = new SecureRandom();

	/** An alert with 确定 (okListener may be null); withCancel adds 取消. */
	public static void showDialog(Activity activity, String title, String msg, int iconRes,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, boolean withCancel) {
		// A dialog shown on an activity that is finishing can fail for lack of a live window, so
		// nothing is shown.
		if (activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", okListener);
		// 0 is never a valid resource id, so it means no icon.
		if (iconRes != 0) {
			builder.setIcon(iconRes);
		}
		if (withCancel) {
			builder.setNegativeButton("取消", cancelListener);
		}
		builder.show();
	}

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** A random positive number, new for each request. */
	public static int getNonce() {
		// nextInt gives 0 to Integer.MAX_VALUE - 2, and adding 1 gives 1 to Integer.MAX_VALUE - 1,
		// so the nonce is never 0 and never overflows.
		return random.nextInt(Integer.MAX_VALUE - 1) + 1;
	}

	/** Unix time in seconds. */
	public static String getTime() {
		// Integer division drops the milliseconds, e.g. 1700000000999 ms gives "1700000000".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** The MD5 of the UTF-8 text as 32 lower-case hex digits. */
	public static String makeSign(String text) {
		try {
			// MD5 and UTF-8 are required on every Java platform, so neither catch is expected to
			// run. A null text throws NullPointerException.
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				// Masking keeps the byte in 0 to 255 so it is not sign-extended, e.g. byte -1
				// gives "ff" and 10 gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
