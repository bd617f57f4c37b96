// Stand-in for Umeng's update SDK, whose update service cannot be had here. The latest version
// comes from the setting "umeng.update.version" (a system property); the check compares it with
// the app's versionName and reports 0 (an update) or 1 (none). It downloads nothing.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class UmengUpdateAgent {
	public static final int UPDATE = 5;
	public static final int NOT_NOW = 6;

	private static UmengUpdateListener updateListener;
	private static UmengDialogButtonListener dialogListener;

	/**
	 * Ignored, so checks run on any network; Umeng's agent limits them to Wi-Fi when this is true.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/**
	 * Ignored; in Umeng's agent this decides whether it shows its own update dialog.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	/**
	 * The listener is dropped, since nothing is downloaded here; Umeng's agent reports download
	 * progress to it.
	 */
	public static void setDownloadListener(UmengDownloadListener listener) {
	}

	public static void update(Context context) {
		String latest = System.getProperty("umeng.update.version");
		String current;
		try {
			current = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			current = "0";
		}
		if (updateListener == null) {
			return;
		}
		if (latest != null && newer(latest, current)) {
			updateListener.onUpdateReturned(0, new UpdateResponse(latest));
		} else {
			updateListener.onUpdateReturned(1, null);
		}
	}

	private static boolean newer(String latest, String current) {
		String[] a = latest.split("\\."), b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						report(UPDATE);
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						report(NOT_NOW);
					}
				}).show();
	}

	private static void report(int status) {
		if (dialogListener != null) {
			dialogListener.onClick(status);
		}
	}

	/** 已下载的新版本安装包；桩不下载，所以没有 */
	public static File downloadedFile(Context context, UpdateResponse response) {
		return null;
	}

	public static void startInstall(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
