/*
 * Encodes name/value pairs as a UTF-8 form body and posts it through HttpUtils.post; any error
 * returns an empty string.
 */
package com.meltaza.https;

import java.net.URLEncoder;

import org.apache.http.NameValuePair;

import android.content.Context;

/**
 *  以表单方式提交参数
 */
public class CustomHttpClient {

	/**
	 * 把参数以 application/x-www-form-urlencoded (UTF-8) 表单 POST 到 url，返回服务器内容，失败时返回 ""
	 */
	public static String PostFromWebByHttpClient(Context context, String url,
			NameValuePair... params) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair p : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				// A null value becomes an empty field, so a=1 and b=null give "a=1&b=".
				form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
			return HttpUtils.post(url, form.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
