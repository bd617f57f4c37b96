/*
 * Lets the user turn notification display, sound and vibration on or off, keeping each choice as
 * an int in the "information" shared preferences, where 0 means on and 1 means off. onResume loads
 * the stored ints into the INFORMATION_ fields and ticks the boxes from them; onCheckedChanged
 * writes them back. The boxes are linked: turning off the notification box turns sound and
 * vibration off, and turning either of those on turns the notification box on.
 */
package com.meltaza;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * 新闻提示页面
 */
public class News_prompt extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private CheckBox cbinformation1;// 在通知栏显示
	private CheckBox cbinformation2;
	private CheckBox cbinformation3;
	private CheckBox cbinformation4;
	private CheckBox cbinformation5;// 提示音
	private CheckBox cbinformation6;// 振动
	private Button back;
	private TextView mTvTitle;

	/**
	 * Name of the preferences file used by every read and write on this screen.
	 */
	public static String SharedINFORMATION = "information";
	SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_prompt);
		mTvTitle = (TextView) findViewById(R.id.contentTitle);
		mTvTitle.setText("消息提醒");
		back = (Button) findViewById(R.id.topBack);
		back.setOnClickListener(this);
		cbinformation1 = (CheckBox) findViewById(R.id.cbinformation1);
		cbinformation5 = (CheckBox) findViewById(R.id.cbinformation5);
		cbinformation6 = (CheckBox) findViewById(R.id.cbinformation6);

		cbinformation1.setOnCheckedChangeListener(this);
		cbinformation5.setOnCheckedChangeListener(this);
		cbinformation6.setOnCheckedChangeListener(this);
	}

	/**
	 * Calling setChecked on another box from inside this method runs the method again for that box
	 * before the outer commit; each pass uses its own editor and commits. For example, unchecking
	 * box 1 with sound on unchecks box 5, whose pass stores SOUND 1, and then the outer pass
	 * stores 1 for all three.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		share = getSharedPreferences(News_prompt.SharedINFORMATION,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		switch (buttonView.getId()) {
		case R.id.cbinformation1:
			if (isChecked) {
				INFORMATION_Storage = 0;
				edit.putInt("INFORMATION_Storage", INFORMATION_Storage);
			} else {
				INFORMATION_Storage = 1;
				INFORMATION_SOUND=1;
				INFORMATION_Vibration=1;
				edit.putInt("INFORMATION_Storage", INFORMATION_Storage);
				edit.putInt("INFORMATION_SOUND", INFORMATION_SOUND);
				edit.putInt("INFORMATION_Vibration", INFORMATION_Vibration);
				cbinformation5.setChecked(false);
				cbinformation6.setChecked(false);
			}
			break;
		case R.id.cbinformation5:
			if (isChecked) {
				INFORMATION_SOUND = 0;
				INFORMATION_Storage=0;
				edit.putInt("INFORMATION_Storage", INFORMATION_Storage);
				edit.putInt("INFORMATION_SOUND", INFORMATION_SOUND);
				cbinformation1.setChecked(true);
			} else {
				INFORMATION_SOUND = 1;
				edit.putInt("INFORMATION_SOUND", INFORMATION_SOUND);
			}
			break;
		case R.id.cbinformation6:
			if (isChecked) {
				INFORMATION_Vibration = 0;
				edit.putInt("INFORMATION_Vibration", INFORMATION_Vibration);
				INFORMATION_Storage=0;
				edit.putInt("INFORMATION_Storage", INFORMATION_Storage);
				cbinformation1.setChecked(true);
			} else {
				INFORMATION_Vibration = 1;
				edit.putInt("INFORMATION_Vibration", INFORMATION_Vibration);
			}
			break;
		}
		edit.commit();

	}

	@Override
	protected void onResume() {
		super.onResume();
		share = getSharedPreferences(News_prompt.SharedINFORMATION,
				Context.MODE_PRIVATE);
		// The current field values serve as defaults when a key has not been stored yet.
		INFORMATION_Storage = share
				.getInt("INFORMATION_Storage", INFORMATION_Storage);

		INFORMATION_SOUND = share.getInt("INFORMATION_SOUND",
				INFORMATION_SOUND);
		INFORMATION_Vibration = share.getInt("INFORMATION_Vibration",
				INFORMATION_Vibration);
		// Values other than 0 or 1 leave the box as it is. Listeners were attached in onCreate, so
		// each change here runs onCheckedChanged and its linking rules also apply while restoring.
		if (INFORMATION_Storage == 0) {
			cbinformation1.setChecked(true);
		} else if (INFORMATION_Storage == 1) {
			cbinformation1.setChecked(false);
		}

		if (INFORMATION_SOUND == 0) {
			cbinformation5.setChecked(true);
		} else if (INFORMATION_SOUND == 1) {
			cbinformation5.setChecked(false);
		}

		if (INFORMATION_Vibration == 0) {
			cbinformation6.setChecked(true);
		} else if (INFORMATION_Vibration == 1) {
			cbinformation6.setChecked(false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBack:
			finish();
			break;
		}

	}

}
