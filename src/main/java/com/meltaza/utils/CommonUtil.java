/*
 * Asks for confirmation before closing the app. Confirming finishes every activity registered with
 * ActivityMeg, and cancelling just dismisses the dialog.
 */
package com.meltaza.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.meltaza.other.ActivityMeg;

/**
 * 公共方法
 */
public class CommonUtil {

	/** 确认后退出程序 */
	public static void ExitApp(Context context) {
		new AlertDialog.Builder(context).setMessage("确定退出吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityMeg.getInstance().exit();
					}
				}).setNegativeButton("取消", null).show();
	}
}
