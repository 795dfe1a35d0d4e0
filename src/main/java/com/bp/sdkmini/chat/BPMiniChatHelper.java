/*
 * Gives the chat screens their network and file helpers. Form posts and multipart uploads go
 * through BPMiniHttpUtil, audio files are fetched once into a folder on external storage, and
 * bitmaps are saved as JPEG. Every network call uses the same 15-second connect and read timeout.
 * sendMsgToServer and uploadFile print a failure and return null, getNetAudioFile returns the
 * local path even when its download fails, and download lets its IOException reach the caller.
 */
package com.bp.sdkmini.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.bp.sdkmini.timing.BPMiniTimeUtil;
import com.bp.sdkmini.util.BPMiniHttpUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 聊天的网络与文件工具
 */
public class BPMiniChatHelper {

	private static final int TIMEOUT = 15 * 1000;

	// 本地图片目录
	public static final String IMAGE_DIR_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/bpminisdk/image/";

	/**
	 * 非空：不为 null、空白或 "null"
	 */
	public static boolean isNotNull(String msg) {
		return BPMiniTimeUtil.isNotNull(msg);
	}

	/**
	 * POST 表单到服务器，返回应答文本；失败时为 null
	 */
	public static String sendMsgToServer(String url, HashMap<String, String> map) {
		try {
			HttpURLConnection conn = BPMiniHttpUtil.sendPostRequest(url, map, null);
			// The whole body is read as UTF-8 and trimmed, so surrounding whitespace or a trailing
			// newline never reaches the caller.
			return BPMiniHttpUtil.read2String(conn.getInputStream()).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 上传图片(1)或语音(2)，返回服务器上的文件名；失败时为 null
	 */
	public static String uploadFile(int type, File file, String url) {
		// Adding the current milliseconds makes the boundary unlikely to occur inside the file
		// bytes. The same string must appear in the header below, before each part, and in the
		// closing line.
		String boundary = "----bpmini" + System.currentTimeMillis();
		// Any type other than 1 is sent as AMR audio, not only type 2.
		String contentType = type == 1 ? "image/jpeg" : "audio/amr";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Writes the "type" field and then the file part's headers. The blank line after
			// Content-Type separates those headers from the raw bytes that are copied next.
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"type\"\r\n\r\n"
					+ type + "\r\n"
					+ "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\n"
					+ "Content-Type: " + contentType + "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			// copy closes the file stream when it finishes; the output stream is closed here only
			// after the closing boundary is written.
			BPMiniHttpUtil.copy(in, out);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String name = BPMiniHttpUtil.read2String(conn.getInputStream()).trim();
			// A blank answer or the text "0" is treated as a failed upload and becomes null.
			return isNotNull(name) && !"0".equals(name) ? name : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 下载文本文件的内容
	 */
	public String download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return BPMiniHttpUtil.read2String(conn.getInputStream());
	}

	/**
	 * 语音文件第一次播放时从服务器下载到语音目录，返回本地路径
	 */
	public static String getNetAudioFile(String audioName) {
		// A file that already exists locally is returned without any network call, so a name is
		// fetched only until one download succeeds.
		File file = new File(getAudioDirFile(), audioName);
		if (!file.exists()) {
			// The download goes to a .tmp file and is renamed only after a full copy, so a
			// half-written file is never taken for a cached one. On an error the tmp file is
			// deleted.
			File tmp = new File(file.getPath() + ".tmp");
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(
						BPMiniServerPath.DOWNLOAD_PIC_PATH + audioName).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				FileOutputStream out = new FileOutputStream(tmp);
				try {
					BPMiniHttpUtil.copy(conn.getInputStream(), out);
				} finally {
					out.close();
				}
				tmp.renameTo(file);
			} catch (Exception e) {
				e.printStackTrace();
				tmp.delete();
			}
		}
		// The path is returned even when the download failed, so the file at that path may not
		// exist.
		return file.getAbsolutePath();
	}

	/**
	 * Resolves the folder on whatever external storage is current at each call, and creates the
	 * folder if it is missing.
	 */
	public static File getAudioDirFile() {
		// 本地语音目录，按当前的存储卡
		File dir = new File(Environment.getExternalStorageDirectory(), "bpminisdk/audio");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 把图片压缩为 JPEG 存入 dirPath，返回文件路径
	 */
	public static String saveBitmapToFile(String dirPath, String fileName,
			Bitmap bitmap, int quality) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned even if compressing or writing failed.
		return file.getAbsolutePath();
	}

	public static boolean sdCardExist() {
		// True only when storage is mounted read-write; MEDIA_MOUNTED_READ_ONLY counts as absent.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean checkNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest. For example, 3dp at density 1.5 is
		// 4.5, plus 0.5 gives 5.0, so the result is 5 px rather than 4.
		return (int) (dpValue * scale + 0.5f);
	}
}
