/*
 * Thin helpers that build an explicit Intent to the given activity class, attach extras in one of
 * several forms, and start it from the calling activity.
 */
package com.meltaza.utils;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 页面跳转工具类
 */
public class IntentUtil {

	/** 跳转页面 */
	public static void start_activity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	/** 跳转页面，每个参数作为字符串传递 */
	public static void start_activity(Activity activity, Class<?> cls,
			BasicNameValuePair... name) {
		Intent intent = new Intent(activity, cls);
		for (BasicNameValuePair pair : name) {
			// Each pair becomes a String extra keyed by its name; when a name repeats, the last
			// value wins.
			intent.putExtra(pair.getName(), pair.getValue());
		}
		activity.startActivity(intent);
	}

	/** 跳转页面，传递一个对象 */
	public static void start_activity_obj(Activity activity, Class<?> cls,
			Object obj, String key) {
		Intent intent = new Intent(activity, cls);
		// The cast throws ClassCastException if obj is not Serializable.
		intent.putExtra(key, (Serializable) obj);
		activity.startActivity(intent);
	}

	/** 跳转页面，传递多个对象 */
	public static void start_activity_objs(Activity activity, Class<?> cls,
			Object[] objs, String[] keys) {
		Intent intent = new Intent(activity, cls);
		// keys must be at least as long as objs, and each object must be Serializable.
		for (int i = 0; i < objs.length; i++) {
			intent.putExtra(keys[i], (Serializable) objs[i]);
		}
		activity.startActivity(intent);
	}

	/** 跳转页面，传递Parcelable列表 */
	@SuppressWarnings("unchecked")
	public static void start_activity_array(Activity activity, Class<?> cls,
			ArrayList list, String key) {
		Intent intent = new Intent(activity, cls);
		// The elements must be Parcelable, as DepotInfo is.
		intent.putParcelableArrayListExtra(key, list);
		activity.startActivity(intent);
	}
}
