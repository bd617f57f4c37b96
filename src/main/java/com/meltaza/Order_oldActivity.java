/*
 * Shows the current user's orders in one fixed state as a paged list that grows on pull-up.
 * onResume resets to page 1 and runs DepotTask, whose result either replaces the adapter or shows
 * an empty message. Each pull-up raises page_num and runs LoadMore on a plain thread, which passes
 * the parsed page to handler on the main thread to append. A pull-up relies on orderAdapter, which
 * only a first-page load creates.
 */
package com.meltaza;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltaza.adapter.OrderAdapter;
import com.meltaza.entity.Order;
import com.meltaza.https.HttpUtils;
import com.meltaza.utils.IntentUtil;
import com.meltaza.utils.XListView;
import com.meltaza.utils.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class Order_oldActivity extends BaseActivity implements IXListViewListener, OnItemClickListener {
	OrderAdapter orderAdapter;
	private XListView order_list;
	private TextView order_old_nothind;
	SharedPreferences share;
	private String user_id;
	/**
	 * Starts at 1; onResume sets it back to 1 and onLoadMore raises it before each request.
	 */
	private int page_num = 1;
	private static String STATE = "已发货";
	private int order_num = 10;
	private List<Order> ordertList = new ArrayList<Order>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		initControl();
		// 数据在onResume中加载
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isLoggedOut()) {
			showShortToast(R.string.noLogin);
		}else
		{
			// Each return to the screen restarts at page 1, and DepotTask then replaces the
			// adapter, dropping any pages appended before.
			page_num=1;
			ordertList = new ArrayList<Order>();
			initData();
		}
	}

	private void initData() {
		String URL = String.format(
				"https://app.parcel-service.example/order_list.ashx?session_id=%s&user_id=%s&page_num=%s&order_num=%s&state=%s",
				SESSIONID, user_id, page_num, order_num, STATE);
		new DepotTask().execute(URL);
	}

	private void initControl() {
		share = getSharedPreferences(LoginActivity.SharedName, Context.MODE_PRIVATE);
		user_id = share.getString("uid", "");
		order_list = (XListView) findViewById(R.id.order_ed_list);
		order_old_nothind = (TextView) findViewById(R.id.order_old_nothind);
		order_list.setXListViewListener(this);
		// Only pull-up paging is used, which is why onRefresh is empty.
		order_list.setPullLoadEnable(true);
		order_list.setPullRefreshEnable(false);
		order_list.setOnItemClickListener(this);
	}

	private void onLoad() {
		order_list.stopRefresh();
		order_list.stopLoadMore();
		order_list.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Raised before the URL is built, so the first pull after a fresh load asks for
		// page_num=2.
		page_num = page_num + 1;
		String URL = String.format(
				"https://app.parcel-service.example/order_list.ashx?session_id=%s&user_id=%s&page_num=%s&order_num=%s&state=%s",
				SESSIONID, user_id, page_num, order_num, STATE);
		// The request runs off the main thread, so its result reaches the views only through
		// handler.
		new Thread(new LoadMore(URL)).start();
	}

	class DepotTask extends AsyncTask<String, Void, List<Order>> {

		@Override
		protected List<Order> doInBackground(String... params) {
			try {
				String json = HttpUtils.postByHttpClient(Order_oldActivity.this, params[0]);
				System.out.println(json);
				// If the request or parsing throws, ordertList keeps its previous value, which is
				// an empty list after onResume, so the empty message appears.
				ordertList = new Gson().fromJson(json, new TypeToken<List<Order>>() {
				}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ordertList;
		}

		@Override
		protected void onPreExecute() {
			// Re-enabled on each first-page load because an earlier empty, short or repeated page
			// may have switched it off.
			order_list.setPullLoadEnable(true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Order> result) {
			super.onPostExecute(result);
			if (result == null || result.size() == 0) {
				order_old_nothind.setText("历史订单为空");
				order_old_nothind.setVisibility(View.VISIBLE);
				order_list.setPullLoadEnable(false);
			} else {
				order_old_nothind.setVisibility(View.GONE);
				// With order_num 10, a reply of 7 orders disables pull-to-load, while a reply of
				// exactly 10 leaves it on.
				if (result.size()<order_num) {
					order_list.setPullLoadEnable(false);
				}
				orderAdapter = new OrderAdapter(Order_oldActivity.this, result);
				order_list.setAdapter(orderAdapter);
				orderAdapter.notifyDataSetChanged();
			}
		}
	}

	class LoadMore implements Runnable {
		private String URL;

		public LoadMore(String URL) {
			this.URL = URL;
		}

		public void run() {
			List<Order> temp = new ArrayList<Order>();
			String json = HttpUtils.postByHttpClient(Order_oldActivity.this, URL);
			try {
				temp = new Gson().fromJson(json, new TypeToken<List<Order>>() {
				}.getType());
			} catch (Exception e) {
				temp = null;
			}
			Message msg = Message.obtain();
			msg.obj = temp;
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Class clzz = OrderContentActivity.class;
		// List positions are one ahead of adapter indexes, so position 1 opens the first order.
		Order order = orderAdapter.getOrder(position-1);
		BasicNameValuePair orderId = new BasicNameValuePair("orderId", order.getNum());
		BasicNameValuePair sessionId = new BasicNameValuePair("sessionId", SESSIONID);
		IntentUtil.start_activity(Order_oldActivity.this, clzz, orderId, sessionId);
	}

	/**
	 * Built as a field on the main thread, so handleMessage runs there and may touch the views.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				List<Order> depotList = (List<Order>) msg.obj;
				// If this check throws, a wait toast is shown and the code still goes on to
				// addList below.
				try {
					// a page already shown means there is nothing more to load
					if (orderAdapter.IsRepeat(depotList)) {
						order_list.setPullLoadEnable(false);
						showShortToast("最后一页！");
						break;
					}
				} catch (Exception e) {
					showShortToast("请稍等");
					e.printStackTrace();
				}
				orderAdapter.addList(depotList);
				orderAdapter.notifyDataSetChanged();
				onLoad();
				break;
			default:
				break;
			}
		};
	};
}
