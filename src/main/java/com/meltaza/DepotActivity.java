/*
 * Shows three tab pages, each hosted as its own activity inside a TabHost, and switches between
 * them with three RadioButtons instead of the tab indicators. The activity registers itself with
 * ActivityMeg and reports resume and pause to MobclickAgent. The opening tab depends on
 * MainActivity.getNO(): "no" opens that tab and is then cleared, so later visits default to "ed".
 */
package com.meltaza;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.meltaza.other.ActivityMeg;
import com.umeng.analytics.MobclickAgent;

public class DepotActivity extends TabActivity implements View.OnClickListener {
	/**
	 * Parallel to radioButtonId: index i holds the button found by radioButtonId[i] in
	 * tabhostInit.
	 */
	private RadioButton[] radioButton = new RadioButton[3];
	private int[] radioButtonId = { R.id.depot_tab_item_1,
			R.id.depot_tab_item_2, R.id.depot_tab_item_3 };
	private TabHost tabhost;
	private TextView title;
	private Button top_del;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_depot);
		ActivityMeg.getInstance().addActivity(this);
		tabhostInit();
	}

	// 重写onResume和onPause，便于统计用户登录时长
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void tabhostInit() {
		title = (TextView) findViewById(R.id.homeTitle);
		title.setText("库存列表");
		tabhost = getTabHost();
		// The tags "no", "ed" and "ing" are the keys that both the radio click listener and the
		// opening-tab choice use.
		tabhost.addTab(tabhost
				.newTabSpec("no")
				.setIndicator("11")
				.setContent(
						new Intent(DepotActivity.this, Depot_noActivity.class)));
		tabhost.addTab(tabhost
				.newTabSpec("ed")
				.setIndicator("22")
				.setContent(
						new Intent(DepotActivity.this, Depot_edActivity.class)));
		tabhost.addTab(tabhost
				.newTabSpec("ing")
				.setIndicator("33")
				.setContent(
						new Intent(DepotActivity.this,
								Depot_ingActivity.class)));

		for (int i = 0; i < radioButton.length; i++) {
			radioButton[i] = (RadioButton) findViewById(radioButtonId[i]);
			radioButton[i].setOnClickListener(onClickListener);
		}
		// This is a one-time request: clearing the value means only the first open after it was
		// set lands on "no".
		if ("no".equals(MainActivity.getNO())) {
			tabhost.setCurrentTabByTag("no");
			radioButton[0].setChecked(true);
			MainActivity.setNO("");
		} else {
			tabhost.setCurrentTabByTag("ed");
			radioButton[1].setChecked(true);
		}

	}
	/**
	 * 监听RadioButton的单击事件，从而切换TabHost的页面
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Each radio id maps to one tab tag, and ids outside the three leave the current tab
			// unchanged.
			if (id == R.id.depot_tab_item_1) {
				tabhost.setCurrentTabByTag("no");
			} else if (id == R.id.depot_tab_item_2) {
				tabhost.setCurrentTabByTag("ed");
			} else if (id == R.id.depot_tab_item_3) {
				tabhost.setCurrentTabByTag("ing");
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		}
	}
}
