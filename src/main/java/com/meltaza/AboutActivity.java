/*
 * Shows the about screen with the shared header title, the app name and the installed package's
 * versionName, and closes itself when the back button is pressed.
 */
package com.meltaza;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 关于我们界面：应用名称和版本
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TextView title = (TextView) findViewById(R.id.contentTitle);
		title.setText("关于我们");
		Button back = (Button) findViewById(R.id.topBack);
		back.setOnClickListener(this);
		TextView name = (TextView) findViewById(R.id.about_name);
		name.setText(R.string.app_name);
		TextView version = (TextView) findViewById(R.id.about_version);
		// If the package lookup throws, the version line is left blank so the screen still opens.
		try {
			version.setText("版本 "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			version.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
