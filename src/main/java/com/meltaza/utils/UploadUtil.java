/*
 * Uploads one file plus text fields as multipart/form-data on a new background thread. A listener
 * must be set before uploadFile is called, because toUploadFile calls it with the file size, after
 * each written chunk, and with the final result, all on that background thread. The body holds the
 * text parts first, then the file part headers, the raw file bytes and the closing boundary.
 */
package com.meltaza.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传工具类，multipart/form-data方式POST
 */
public class UploadUtil {

	/**
	 * One boundary is generated per process and reused for every upload.
	 */
	private static final String BOUNDARY = UUID.randomUUID().toString();// 边界标识
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";
	private static UploadUtil uploadUtil;

	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	/**
	 * 在新线程中上传文件
	 * 
	 * @param filePath 文件路径
	 * @param fileKey 表单中文件的字段名
	 * @param requestURL 上传地址
	 * @param params 其他表单字段
	 */
	public void uploadFile(final String filePath, final String fileKey,
			final String requestURL, final Map<String, String> params) {
		// Returns at once; the result arrives only through onUploadDone.
		new Thread(new Runnable() {
			@Override
			public void run() {
				toUploadFile(new File(filePath), fileKey, requestURL, params);
			}
		}).start();
	}

	private void toUploadFile(File file, String fileKey, String requestURL,
			Map<String, String> params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL)
					.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			StringBuilder sb = new StringBuilder();
			// 普通字段
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"")
						.append(entry.getKey()).append("\"").append(LINE_END);
				// Each text part is a boundary line, a disposition header, a blank line, and then
				// the value followed by CRLF.
				sb.append(LINE_END).append(entry.getValue()).append(LINE_END);
			}
			// 文件字段
			sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(fileKey)
					.append("\"; filename=\"").append(file.getName())
					.append("\"").append(LINE_END);
			sb.append("Content-Type: application/octet-stream").append(LINE_END)
					.append(LINE_END);
			dos.write(sb.toString().getBytes("UTF-8"));

			// Progress values are cumulative bytes written, so a 2500-byte file reports 1024, 2048
			// and then 2500.
			onUploadProcessListener.initUpload((int) file.length());
			InputStream is = new FileInputStream(file);
			byte[] bytes = new byte[1024];
			int len;
			int curLen = 0;
			while ((len = is.read(bytes)) != -1) {
				curLen += len;
				dos.write(bytes, 0, len);
				onUploadProcessListener.onUploadProcess(curLen);
			}
			is.close();
			// The closing delimiter is the boundary followed by two dashes, preceded by the CRLF
			// that ends the file part.
			dos.write((LINE_END + PREFIX + BOUNDARY + PREFIX + LINE_END)
					.getBytes("UTF-8"));
			dos.flush();
			dos.close();

			// Reading the response code completes the request; only 200 counts as success.
			int res = conn.getResponseCode();
			if (res == HttpURLConnection.HTTP_OK) {
				// 返回服务器的应答内容
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "UTF-8"));
				StringBuilder result = new StringBuilder();
				String line;
				// readLine drops line breaks, so a multi-line reply arrives joined into one line.
				while ((line = reader.readLine()) != null) {
					result.append(line);
				}
				reader.close();
				onUploadProcessListener.onUploadDone(res, result.toString());
			} else {
				onUploadProcessListener.onUploadDone(res, "上传失败：code=" + res);
			}
			conn.disconnect();
		} catch (Exception e) {
			// Any exception, including a missing file, is reported as code -1 with the exception
			// message.
			onUploadProcessListener.onUploadDone(-1, "上传失败：" + e.getMessage());
		}
	}

	public void setOnUploadProcessListener(
			OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * 上传状态监听
	 */
	public interface OnUploadProcessListener {
		/** 开始上传，文件大小 */
		void initUpload(int fileSize);

		/** 已上传的大小 */
		void onUploadProcess(int uploadSize);

		/** 上传结束，message为服务器的应答 */
		void onUploadDone(int responseCode, String message);
	}
}
