// Stand-in for Tencent's QQ SDK: the app's token.
package com.tencent.connect.auth;

public class QQToken {
	public final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
