/*
 * Process-wide singleton that records activities as they register, and on exit finishes all of
 * them at once and then forgets them.
 */
package com.meltaza.other;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

/**
 *  Activity 管理，退出时关闭所有记录的界面
 */
public class ActivityMeg {

	private static ActivityMeg instance;
	/**
	 * Entries are never removed one by one, so a registered activity stays referenced until exit
	 * runs.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	private ActivityMeg() {
	}

	public static synchronized ActivityMeg getInstance() {
		if (instance == null) {
			instance = new ActivityMeg();
		}
		return instance;
	}

	// 记录界面
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 关闭所有记录的界面
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
