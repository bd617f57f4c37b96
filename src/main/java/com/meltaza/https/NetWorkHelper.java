/*
 * Reports whether any network is connected; a missing active network counts as disconnected. It is
 * the same check as BaseActivity.isNetworkConnected, but it can be used from any Context.
 */
package com.meltaza.https;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 *  网络状态检查
 */
public class NetWorkHelper {

	/**
	 * 是否有已连接的网络
	 */
	public static boolean checkNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
