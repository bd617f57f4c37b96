// Stand-in for Tencent's QQ SDK: opens a QQ chat with a number through the chat intent; 0 when started.
package com.tencent.open.wpa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.connect.auth.QQToken;

public class WPA {

	public WPA(Context context, QQToken token) {
	}

	public int startWPAConversation(Activity activity, String uin, String message) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + uin)));
		return 0;
	}
}
