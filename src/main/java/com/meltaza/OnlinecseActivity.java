/*
 * Contact screen that shows support channels and acts on taps. The phone entry places a call, the
 * microblog entry opens a web page, the public account entry copies its name to the clipboard, and
 * the QQ entry opens a chat through the QQ SDK. onCreate sets the texts and listeners; the QQ
 * entry has its own listener built around a WPA object tied to a QQAuth token for the app id.
 */
package com.meltaza;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.connect.auth.QQAuth;
import com.tencent.open.wpa.WPA;

/**
 * 联系客服界面
 */
public class OnlinecseActivity extends BaseActivity implements View.OnClickListener {

	private Button back;
	private TextView title, youxiang, dianhua, weibo, weixin, qq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlinecse);
		back = (Button) findViewById(R.id.topBack);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.contentTitle);
		title.setText("联系客服");
		youxiang = (TextView) findViewById(R.id.youxiang);
		dianhua = (TextView) findViewById(R.id.dianhua);
		dianhua.setOnClickListener(this);
		weibo = (TextView) findViewById(R.id.onlineces_weibo);
		weibo.setText("@示例快递");
		weibo.setOnClickListener(this);
		weixin = (TextView) findViewById(R.id.onlineces_weixin);
		weixin.setText("COURIERSERVICE");
		weixin.setOnClickListener(this);
		qq = (TextView) findViewById(R.id.onlineces_qq);
		qq.setText("800000000");
		final String appId = "YOUR_QQ_APP_ID";
		QQAuth mqqAuth  = QQAuth.createInstance(appId, this);
		final WPA mWPA = new WPA(this, mqqAuth.getQQToken()); 
		qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// 客服QQ号
					String ESQ = "800000000";
					// A non-zero return shows a generic error toast; any exception is reported as
					// QQ not being installed.
					int ret = mWPA.startWPAConversation(
							OnlinecseActivity.this, ESQ, "");
					if (ret != 0) {
						showShortToast("程序出现点小问题");
					}
				} catch (Exception e) {
					showShortToast("手机未安装QQ");
				}
			}
		});

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBack:
			finish();
			break;
		case R.id.dianhua:
			// ACTION_CALL dials at once without showing the dialer, so the app needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:555-0100"));
			startActivity(intent);

			break;
		case R.id.onlineces_weibo:
			Uri uri = Uri.parse("http://weibo.com/courierapp");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.onlineces_weixin:
			String content = "COURIERSERVICE";
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// The fixed account name goes to the clipboard; the text view itself is not read.
			cmb.setText(content.trim());
			showLongToast("公众微信号已复制到剪切板！");
			break;
		}
	}

}
