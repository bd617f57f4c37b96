/*
 * Hosts two tabs, current orders and order history, each backed by its own activity, and switches
 * them from a row of radio buttons rather than the TabHost's own indicators. The activity
 * registers itself with ActivityMeg so that the app-wide exit also closes it. A click maps the
 * button id to a tab tag. On start the first tab and the first button are selected.
 */
package com.meltaza;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.meltaza.other.ActivityMeg;

/**
 * 订单列表：当前订单和历史订单两个标签页
 */
public class OrderActivity extends TabActivity {
	/**
	 * radioButton[i] is paired with radioButtonId[i], so both arrays must keep the same length.
	 */
	private RadioButton[] radioButton = new RadioButton[2];
	private int[] radioButtonId = { R.id.order_tab_item_1, R.id.order_tab_item_2 };
	private TabHost tabhost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order);
		ActivityMeg.getInstance().addActivity(this);
		TextView title = (TextView) findViewById(R.id.homeTitle);
		title.setText("订单列表");
		tabhost = getTabHost();
		tabhost.addTab(tabhost.newTabSpec("new").setIndicator("11")
				.setContent(new Intent(this, Order_newActivity.class)));
		tabhost.addTab(tabhost.newTabSpec("old").setIndicator("22")
				.setContent(new Intent(this, Order_oldActivity.class)));
		for (int i = 0; i < radioButton.length; i++) {
			radioButton[i] = (RadioButton) findViewById(radioButtonId[i]);
			radioButton[i].setOnClickListener(onClickListener);
		}
		tabhost.setCurrentTabByTag("new");
		radioButton[0].setChecked(true);
	}

	/**
	 * 监听RadioButton的单击事件，切换TabHost的页面
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.order_tab_item_1) {
				tabhost.setCurrentTabByTag("new");
			} else {
				tabhost.setCurrentTabByTag("old");
			}
		}
	};
}
