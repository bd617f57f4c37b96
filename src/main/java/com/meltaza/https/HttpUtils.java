/*
 * Small HTTP client built on HttpURLConnection. postByHttpClient takes a URL that carries its
 * parameters in the query, escapes it with encodeUrl and posts an empty body. post does the actual
 * request, and readString drains the reply as UTF-8. Every failure path, including a non-200
 * status, returns an empty string, so an error and an empty reply look the same to callers.
 */
package com.meltaza.https;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 *  网络请求工具类
 */
public class HttpUtils {

	/**
	 * 以 POST 方式请求 url（参数在 url 的查询串里），返回服务器内容，失败时返回 ""
	 */
	public static String postByHttpClient(Context context, String url) {
		try {
			return post(encodeUrl(url), new byte[0]);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * POST 表单内容 body 到 url，返回服务器内容，失败时返回 ""
	 */
	static String post(String url, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Both connecting and reading time out after 10 seconds.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length mode sends Content-Length up front and streams the body without
			// buffering it.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200, even another 2xx code, returns "" without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return readString(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 当前网络是否为 Wi-Fi
	 */
	public static boolean isWifiDataEnable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * url 里的中文、空格等非法字符按 UTF-8 转成 %XX，已编码的 %XX 保持不变
	 */
	static String encodeUrl(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// An existing %XX escape with two hex digits is kept as it is, so parts that are
			// already encoded are not encoded twice. A % followed by fewer than two hex digits is
			// encoded as %25, so "%4" becomes "%254".
			if (c == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1))
					&& isHex(url.charAt(i + 2))) {
				sb.append(c);
			} else if (c < 128 && c != '%'
					&& (Character.isLetterOrDigit(c) || "-._~:/?@!$&'()*+,;=".indexOf(c) >= 0)) {
				sb.append(c);
			} else {
				// A high surrogate is taken together with the next char so that an emoji becomes
				// its full four UTF-8 bytes. For example "中" becomes %E4%B8%AD. i = end - 1 then
				// skips the chars consumed here.
				int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					sb.append(String.format("%%%02X", b & 0xff));
				}
				i = end - 1;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		// Character.digit also accepts non-ASCII digits, so the c < 128 check limits this to 0-9,
		// a-f and A-F.
		return Character.digit(c, 16) >= 0 && c < 128;
	}

	/**
	 * 以 UTF-8 读出全部内容
	 */
	static String readString(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// The bytes are collected first and decoded once, so a multibyte character split
			// across two reads stays intact.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
