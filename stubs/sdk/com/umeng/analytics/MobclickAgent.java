// Stand-in for Umeng's analytics SDK, whose service cannot be had here: it counts nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Records nothing here; Umeng's agent starts a session record on this call.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
