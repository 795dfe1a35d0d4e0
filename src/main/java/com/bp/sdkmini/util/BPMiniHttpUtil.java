/*
 * Wraps HttpURLConnection for the SDK. sendPostRequest URL-encodes a map into a form body and
 * sends it, and the caller then reads the answer, usually with read2String, which drains the
 * stream through copy into a UTF-8 string. copy closes only its input stream. The class also reads
 * the Wi-Fi MAC address used as the push client id and forwards a word-list download to
 * BPMiniDBUtil.
 */
package com.bp.sdkmini.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bp.sdkmini.db.BPMiniDBUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class BPMiniHttpUtil {

	private static final int TIMEOUT = 15 * 1000;

	/**
	 * 以表单方式 POST 参数，返回连接，调用者读取 getInputStream()
	 * 
	 * @param encoding 参数编码，null 时为 UTF-8
	 */
	public static HttpURLConnection sendPostRequest(String path,
			Map<String, String> params, String encoding) throws IOException {
		if (encoding == null) {
			encoding = "UTF-8";
		}
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// A null value becomes an empty parameter; {a=null} is sent as "a=", not as the
				// text "null".
				String value = entry.getValue() == null ? "" : entry.getValue();
				body.append(URLEncoder.encode(entry.getKey(), encoding)).append('=')
						.append(URLEncoder.encode(value, encoding));
			}
		}
		// The body is encoded before connecting so its byte length is known. URL encoding turns
		// spaces into '+' and reserved characters into %XX, so "a b&c" is sent as "a+b%26c".
		byte[] data = body.toString().getBytes(encoding);

		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=" + encoding);
		// Fixed-length streaming sends the body without buffering it all, and exactly data.length
		// bytes must then be written.
		conn.setFixedLengthStreamingMode(data.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(data);
			out.flush();
		} finally {
			out.close();
		}
		// The connection is not disconnected here; the caller owns it and reads the response from
		// it.
		return conn;
	}

	/**
	 * 读取返回内容 (UTF-8)
	 */
	public static String read2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		// The bytes are collected first and decoded once, so a multi-byte character split across
		// two buffer reads still decodes correctly.
		return out.toString("UTF-8");
	}

	/**
	 * 复制后关闭输入流，输出流由调用者关闭
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
	}

	/**
	 * 本机 Wi-Fi MAC 地址，取不到时为 ""
	 */
	public static String getLocalMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, including a missing Wi-Fi service, falls back to an empty string, so
		// callers never receive null.
		return "";
	}

	/**
	 * 下载敏感词库（BPMiniDBUtil 中的同一实现）
	 */
	public static void getSentiveWordsFormServer(Context context) {
		new BPMiniDBUtil(context).getSentiveWordFormServer();
	}
}
