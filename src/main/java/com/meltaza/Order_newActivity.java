/*
 * Shows a paged list of the user's current orders in an XListView. Each onResume and each
 * pull-to-refresh resets to page 1 and runs DepotTask, which replaces the adapter with the fetched
 * page. Load-more advances page_num and fetches on a plain thread. The handler appends that page
 * unless the adapter reports it as a repeat. Tapping an item opens OrderContentActivity with the
 * order number and the session id.
 */
package com.meltaza;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltaza.adapter.OrderAdapter;
import com.meltaza.entity.Order;
import com.meltaza.https.HttpUtils;
import com.meltaza.utils.IntentUtil;
import com.meltaza.utils.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class Order_newActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private TextView order_old_nothind;
	private XListView order_list;
	OrderAdapter orderAdapter;
	SharedPreferences share;
	private String user_id;
	private int page_num = 1;
	private int ex_num = 0;
	/**
	 * This is the page size sent to the server; a page with fewer items means there are no more
	 * pages.
	 */
	private int order_num = 10;
	private List<Order> ordertList = new ArrayList<Order>();
	private static int STATE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		initControl();
		// 数据在onResume中加载
	}

	@Override
	protected void onResume() {
		// Loading here instead of in onCreate refreshes the list each time the screen returns;
		// when logged out, the list keeps whatever it last showed.
		super.onResume();
		if (isLoggedOut()) {
			showShortToast(R.string.noLogin);
			return;
		} else {
			page_num = 1;
			ordertList = new ArrayList<Order>();
			initData();
		}
	}

	class DepotTask extends AsyncTask<String, Void, List<Order>> {

		@Override
		protected List<Order> doInBackground(String... params) {
			try {
				String json = HttpUtils.postByHttpClient(Order_newActivity.this,
						params[0]);
				System.out.println(json);
				// If the fetch or parse fails, ordertList keeps its earlier value and that value
				// is returned. onResume resets it to empty, but onRefresh does not.
				ordertList = new Gson().fromJson(json,
						new TypeToken<List<Order>>() {
						}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ordertList;
		}

		@Override
		protected void onPreExecute() {
			// Load-more is turned back on before each first-page fetch, because an earlier short
			// or empty page may have turned it off.
			order_list.setPullLoadEnable(true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Order> result) {
			super.onPostExecute(result);
			// A null or empty first page hides the list, shows the empty text and turns off
			// load-more.
			if (result == null || result.size() == 0) {
				order_list.setVisibility(XListView.GONE);
				order_old_nothind.setText("当前订单为空");
				order_old_nothind.setVisibility(View.VISIBLE);
				order_list.setPullLoadEnable(false);
				return;
			} else {
				// For example, 7 orders with a page size of 10 means this is the only page, so
				// load-more is turned off.
				if (result.size() < order_num) {
					order_list.setPullLoadEnable(false);
				}
				order_list.setVisibility(View.VISIBLE);
				order_old_nothind.setVisibility(View.GONE);
				// A new adapter replaces all earlier rows, so a refresh does not append to the old
				// list.
				orderAdapter = new OrderAdapter(Order_newActivity.this, result);
				order_list.setAdapter(orderAdapter);
				orderAdapter.notifyDataSetChanged();
				onLoad();
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				List<Order> depotList = (List<Order>) msg.obj;
				// A page the adapter reports as a repeat is taken as the end of the list. A null
				// page skips this check and is passed to addList.
				if (depotList != null && orderAdapter.IsRepeat(depotList)) {
					order_list.setPullLoadEnable(false);
					showShortToast("最后一页！");
					break;
				}
				orderAdapter.addList(depotList);
				orderAdapter.notifyDataSetChanged();
				onLoad();
				break;
			}
		}
	};

	private void initData() {
		String URL = String
				.format("https://app.parcelhub.example/order_current.ashx?session_id=%s&user_id=%s&page_num=%s&order_num=%s",
						SESSIONID, user_id, page_num, order_num);
		new DepotTask().execute(URL);
	}

	private void initControl() {
		share = getSharedPreferences(LoginActivity.SharedName, MODE_PRIVATE);
		user_id = share.getString("uid", "");
		order_list = (XListView) findViewById(R.id.order_ed_list);
		order_old_nothind = (TextView) findViewById(R.id.order_old_nothind);
		order_list.setXListViewListener(this);
		order_list.setPullLoadEnable(true);
		order_list.setPullRefreshEnable(true);
		order_list.setOnItemClickListener(this);
	}

	private void onLoad() {
		order_list.stopRefresh();
		order_list.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		page_num = 1;
		initData();
	}

	@Override
	public void onLoadMore() {
		// page_num is advanced before the fetch and is not rolled back if that page fails or is a
		// repeat.
		page_num = page_num + 1;
		String URL = String
				.format("https://app.parcelhub.example/order_current.ashx?session_id=%s&user_id=%s&page_num=%s&order_num=%s",
						SESSIONID, user_id, page_num, order_num);
		new Thread(new LoadMore(URL)).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Class c = OrderContentActivity.class;
		// The click position is shifted down by one to get the adapter index.
		Order order = orderAdapter.getOrder(position - 1);
		BasicNameValuePair name1 = new BasicNameValuePair("orderId",
				order.getNum());
		BasicNameValuePair name2 = new BasicNameValuePair("sessionId",
				SESSIONID);
		IntentUtil.start_activity(this, c, name1, name2);
	}

	class LoadMore implements Runnable {
		private String URL;

		public LoadMore(String URL) {
			this.URL = URL;
		}

		@Override
		public void run() {
			List<Order> temp = new ArrayList<Order>();
			String json = HttpUtils.postByHttpClient(Order_newActivity.this, URL);
			try {
				temp = new Gson().fromJson(json, new TypeToken<List<Order>>() {
				}.getType());
			} catch (Exception e) {
				// A parse failure sends null to the handler instead of an empty list.
				temp = null;
			}
			// Message.obtain reuses a pooled message; what 0 routes it to the append branch of the
			// handler.
			Message msg = Message.obtain();
			msg.obj = temp;
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
}
