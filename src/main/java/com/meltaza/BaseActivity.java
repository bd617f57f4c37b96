/*
 * Base activity holding process-wide login and notification settings in static fields, plus
 * helpers every screen uses for network checks, toasts and one tracked alert dialog. Subclasses
 * check login through isLoggedOut, and they must dismiss mAlertDialog themselves.
 */
package com.meltaza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.meltaza.entity.UserInfo;

/**
 * 所有界面的基类：登录状态、网络状态、提示框
 */
public class BaseActivity extends Activity {

	/** 登录后的sessionid，未登录时为"" */
	public static String SESSIONID = "";
	/** 当前用户信息 */
	public static UserInfo baseUser;
	/** 消息提醒设置：0 开，1 关 */
	public static int INFORMATION_Storage = 0;
	public static int INFORMATION_SOUND = 0;
	public static int INFORMATION_Vibration = 0;

	/**
	 * Holds only the most recently shown dialog; a second showAlertDialog call replaces the
	 * reference without dismissing the first dialog.
	 */
	protected AlertDialog mAlertDialog;

	/**
	 * 未登录时返回true
	 */
	public boolean isLoggedOut() {
		return SESSIONID == null || "".equals(SESSIONID);
	}

	/**
	 * 网络是否连接
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, where info is null, counts as not connected.
		return info != null && info.isConnected();
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showShortToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示提示框，调用者用mAlertDialog关闭
	 */
	public void showAlertDialog(String title, String msg) {
		mAlertDialog = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(msg).show();
	}
}
