/*
 * Shows the user's parcels in state 2 as a paged list that can be pulled to refresh, and lets the
 * user pick parcels to submit. DepotTask fetches the first page and replaces the adapter. Later
 * pages are fetched on a plain thread and handed to the main thread through the Handler, which
 * appends them unless the adapter reports a repeat. page_num is the shared cursor: refresh, and
 * resuming after a submitted order, reset it to 1, and load-more increments it before building the
 * request. A logged-out user is sent to the login screen instead.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltaza.adapter.DepotEdAdapter;
import com.meltaza.app.AppContext;
import com.meltaza.entity.DepotInfo;
import com.meltaza.https.HttpUtils;
import com.meltaza.utils.IntentUtil;
import com.meltaza.utils.XListView;

import java.util.ArrayList;
import java.util.List;

public class Depot_edActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Sent as page_num in every request. It is only ever reset to 1 or incremented, and never goes
	 * back down when a page comes back empty or repeated.
	 */
	private int page_num = 1;// 当前页数
	private int ex_num = 0;// 快递单id
	private static int STATE = 2;// 包裹状态：1 未入库，2 已入库，3 已出库
	/**
	 * Page size. A first page shorter than this turns off load-more in onPostExecute; for example,
	 * 7 items < 10 means no second page is requested.
	 */
	private int depot_num = 10;// 默认是10
	SharedPreferences share;
	private String user_id;
	private LinearLayout depot_list_ll;// 底部下单按钮
	private XListView depot_list;// 下拉刷新控件
	private TextView order_ed_nothind;// 包裹为空
	private Button depot_list_button;// 底部下单按钮
	private Button top_del;// 顶部删除按钮

	DepotEdAdapter depotEdAdapter;// 已入库包裹列表
	/**
	 * Holds the list returned by the adapter's getDepotList when the bottom button is pressed, and
	 * is passed on to the submit screen.
	 */
	private ArrayList depotSelectList;
	/**
	 * depot包裹实体list
	 */
	public List<DepotInfo> depotList = new ArrayList<DepotInfo>();// 包裹列表
	/**
	 * Runs on the main thread, so list views are touched only here and in DepotTask's
	 * onPostExecute. LoadMore posts what 0 with the parsed page as obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				List<DepotInfo> depotList = (List<DepotInfo>) msg.obj;
				// Assumes a non-empty first page has already created depotEdAdapter, since only
				// DepotTask assigns it.
				if (depotEdAdapter.IsRepeat(depotList)) {
					// A page the adapter judges already shown is treated as the end of the data:
					// load-more is switched off and nothing is appended.
					depot_list.setPullLoadEnable(false);
					showShortToast("最后一页！");
				} else {
					depotEdAdapter.addList(depotList);
					depotEdAdapter.notifyDataSetChanged();
					onLoad();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_depot_ed_list);
		initControl();
		// Checked in both onCreate and onResume. onCreate always loads page 1, while onResume
		// reloads only when the application flags a submitted order.
		if (isLoggedOut()) {
			IntentUtil.start_activity(Depot_edActivity.this,LoginActivity.class);
			showShortToast(R.string.noLogin);
		} else {
			initData();
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isLoggedOut()) {
			IntentUtil.start_activity(Depot_edActivity.this,LoginActivity.class);
			showShortToast(R.string.noLogin);
		} else {
			AppContext appContext = (AppContext) getApplication();
			if (appContext.isSubmintOrder()) {
				// 页数应还原为第1页
				page_num = 1;
				initData();
				// Clearing the flag after the reload means one set flag triggers exactly one
				// reload.
				appContext.setSubmintOrder(false);
			}
		}

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Every request carries the same six query values. ex_num is always 0 and STATE is 2 here,
		// so only page_num varies.
		String URL = String.format("https://app.parcel-service.example/depot_info.ashx?session_id=%s&user_id=%s&ex_num=%s&state=%s&page_num=%s&depot_num=%s",
				SESSIONID, user_id, ex_num, STATE, page_num, depot_num);
		new DepotTask().execute(URL);
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		share = getSharedPreferences(LoginActivity.SharedName, Context.MODE_PRIVATE);
		// Falls back to an empty string when no uid is stored, so requests are still sent, with an
		// empty user_id.
		user_id = share.getString("uid", "");
		depot_list = (XListView) findViewById(R.id.depot_ed_list);
		depot_list_ll = (LinearLayout) findViewById(R.id.depot_list_ll);
		depot_list_ll.setVisibility(View.VISIBLE);
		depot_list_button = (Button) findViewById(R.id.depot_list_button);
		order_ed_nothind = (TextView) findViewById(R.id.order_ed_nothind);
		depot_list_button.setOnClickListener(this);
		depot_list.setXListViewListener(this);
		// Load-more starts enabled. DepotTask re-enables it before every first-page fetch, and
		// onPostExecute or the Handler switch it off.
		depot_list.setPullLoadEnable(true);
		depot_list.setPullRefreshEnable(true);
		depot_list.setOnItemClickListener(this);

	}

	private void onLoad() {
		depot_list.stopRefresh();
		depot_list.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		page_num = 1;
		initData();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the URL is built, so the first load-more after page 1 asks for page
		// 2.
		page_num++;
		String URL = String.format("https://app.parcel-service.example/depot_info.ashx?session_id=%s&user_id=%s&ex_num=%s&state=%s&page_num=%s&depot_num=%s",
				SESSIONID, user_id, ex_num, STATE, page_num, depot_num);
		// Uses a thread rather than DepotTask so the result goes through the Handler and is
		// appended instead of replacing the adapter.
		new Thread(new LoadMore(URL)).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// android头部有视图，会改变position，所以减一
		IntentUtil.start_activity_obj(Depot_edActivity.this,
				DepotContentActivity.class, depotEdAdapter.getDepot(
						position - 1).getEx_num(), "depotid");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.depot_list_button:

			if (depotSelectList != null) {
				depotSelectList.clear();
			}
			depotSelectList = (ArrayList) depotEdAdapter.getDepotList();
			// Whatever getDepotList returns becomes the selection. An empty list shows a toast and
			// stays on this screen.
			if (depotSelectList.size() == 0) {
				showShortToast("最少选择一个包裹！");
			} else {
				IntentUtil.start_activity_array(Depot_edActivity.this,
						Depot_SubmitActivity.class, depotSelectList,
						"depotSelectList");
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Fetches one page and rebuilds the list from scratch. It is used for the first load in
	 * onCreate, for refresh, and after a submitted order.
	 */
	class DepotTask extends AsyncTask<String, Void, List<DepotInfo>> {

		@Override
		protected List<DepotInfo> doInBackground(String... params) {
			String json = null;
			try {
				json = HttpUtils.postByHttpClient(Depot_edActivity.this,
						params[0]);
				System.out.println(json);
				// Assigns the activity field. If the request or parsing throws, the previous
				// contents of depotList are returned unchanged.
				depotList = new Gson().fromJson(json,
						new TypeToken<List<DepotInfo>>() {
						}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return depotList;
		}

		@Override
		protected void onPreExecute() {
			depot_list.setPullLoadEnable(true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<DepotInfo> result) {
			super.onPostExecute(result);
			System.out.println((result == null ? 0 : result.size()) + "result");
			// A null result and an empty array both show the empty message and hide the list and
			// the order button.
			if (result == null || result.size() == 0) {
				order_ed_nothind.setText("已入库包裹为空");
				order_ed_nothind.setVisibility(View.VISIBLE);
				depot_list_button.setVisibility(View.GONE);
				depot_list.setVisibility(View.GONE);
				depot_list.setPullLoadEnable(false);
			} else {
				// 禁止加载更多
				if (result.size() < depot_num) {
					depot_list.setPullLoadEnable(false);
				}
				order_ed_nothind.setVisibility(View.GONE);
				depot_list.setVisibility(View.VISIBLE);
				// 设置适配器

				depotEdAdapter = new DepotEdAdapter(Depot_edActivity.this,
						result);
				depot_list.setAdapter(depotEdAdapter);
				depotEdAdapter.notifyDataSetChanged();

				onLoad();
			}

		}

	}

	/**
	 * 加载更多线程
	 * 
	 */
	class LoadMore implements Runnable {
		private String URL;

		public LoadMore(String URL) {
			this.URL = URL;
		}

		@Override
		public void run() {
			String json = null;
			// Starts as an empty list so that a failed parse still posts a list to the Handler.
			List<DepotInfo> temp = new ArrayList<DepotInfo>();
			// This call is outside the try, so an exception from the request ends the thread
			// without posting any message.
			json = HttpUtils.postByHttpClient(Depot_edActivity.this, URL);
			try {
				temp = new Gson().fromJson(json, new TypeToken<List<DepotInfo>>() {
				}.getType());
			} catch (Exception e) {
			}
			Message msg = Message.obtain();
			msg.obj = temp;
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

}
