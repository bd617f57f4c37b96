/*
 * Settings screen that shows either the register and login entries or an exit button, depending on
 * isLoggedOut. The choice is made in onCreate and made again in onResume, so returning from
 * LoginActivity or RegisterActivity updates it. Clicks are routed by view id to other activities.
 * The two account entries refuse with a toast while logged out, and exit clears SESSIONID and
 * stores an isExit flag in the login preferences.
 */
package com.meltaza;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltaza.utils.IntentUtil;

public class SettingActivity extends BaseActivity implements OnClickListener {
	private TextView news_prompt, waybill, about_us, homeTitle, account_information, user_register, user_login,
			user_info;
	private Button bt_exit;
	private LinearLayout ll_setting_userInfo;
	SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initWidget();
		// Same toggle as in onResume: the sign-in panel when logged out, the exit button
		// otherwise.
		if (isLoggedOut()) {
			ll_setting_userInfo.setVisibility(View.VISIBLE);
			bt_exit.setVisibility(View.GONE);
		} else {
			ll_setting_userInfo.setVisibility(View.GONE);
			bt_exit.setVisibility(View.VISIBLE);
		}
	}

	public void initWidget() {
		ll_setting_userInfo = (LinearLayout) findViewById(R.id.setting_userInfo);

		homeTitle = (TextView) findViewById(R.id.homeTitle);
		homeTitle.setText("设置");

		bt_exit = (Button) findViewById(R.id.setting_exit);
		bt_exit.setOnClickListener(this);

		user_register = (TextView) findViewById(R.id.user_register);
		user_register.setOnClickListener(this);

		user_login = (TextView) findViewById(R.id.user_login);
		user_login.setOnClickListener(this);

		user_info = (TextView) findViewById(R.id.user_info);
		user_info.setOnClickListener(this);

		account_information = (TextView) findViewById(R.id.account_information);
		account_information.setOnClickListener(this);

		news_prompt = (TextView) findViewById(R.id.news_prompt);
		news_prompt.setOnClickListener(this);

		waybill = (TextView) findViewById(R.id.waybill_textview);
		waybill.setOnClickListener(this);

		about_us = (TextView) findViewById(R.id.about_us);
		about_us.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_register:
			IntentUtil.start_activity(SettingActivity.this, RegisterActivity.class);
			break;
		case R.id.user_login:
			IntentUtil.start_activity(SettingActivity.this, LoginActivity.class);
			break;
		case R.id.setting_exit:
			// Clears the session id shared with other screens, then switches the panel here, since
			// onResume will not run again while this screen stays in front.
			SESSIONID = "";
			ll_setting_userInfo.setVisibility(View.VISIBLE);
			bt_exit.setVisibility(View.GONE);
			share = getSharedPreferences(LoginActivity.SharedName, Context.MODE_PRIVATE);
			System.out.println(share.getBoolean("isExit--", false));

			SharedPreferences.Editor editor = share.edit();
			editor.putBoolean("isExit", true);
			// This print runs before commit, so it shows the value stored before this click, not
			// the true just put.
			System.out.println(share.getBoolean("isExit", false));
			editor.commit();
			break;
		case R.id.account_information:
			// Both account entries check login first; account_information opens UserinfoActivitty
			// and user_info opens UserInfoActivity.
			if (isLoggedOut()) {
				showShortToast(R.string.noLogin);
			} else {
				IntentUtil.start_activity(SettingActivity.this, UserinfoActivitty.class);
			}
			break;
		case R.id.user_info:
			if (isLoggedOut()) {
				showShortToast(R.string.noLogin);
			} else {
				IntentUtil.start_activity(SettingActivity.this, UserInfoActivity.class);
			}
			break;
		case R.id.news_prompt:
			IntentUtil.start_activity(SettingActivity.this, News_prompt.class);
			break;
		case R.id.waybill_textview:
			IntentUtil.start_activity(SettingActivity.this, WaybillActivity.class);
			break;
		case R.id.about_us:
			IntentUtil.start_activity(SettingActivity.this, AboutActivity.class);
			break;
		default:
			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked again on every return, so a login or exit done on another screen shows here.
		if (isLoggedOut()) {
			System.out.println("VISIBLE");
			ll_setting_userInfo.setVisibility(View.VISIBLE);
			bt_exit.setVisibility(View.GONE);
		} else {
			ll_setting_userInfo.setVisibility(View.GONE);
			System.out.println("VIEW");
			bt_exit.setVisibility(View.VISIBLE);
		}
	}
}
