/*
 * Lists the user's parcels in state 1, reloading page 1 on every resume. Unlike the sibling
 * screens, the first page is posted with AsyncHttpClient as form parameters, and a
 * JsonHttpResponseHandler callback builds the adapter. Later pages still come from the LoadMore
 * thread as a query-string URL and are appended through the Handler. page_num is reset on resume
 * and incremented on load-more. A logged-out user gets a toast and nothing is fetched.
 */
package com.meltaza;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meltaza.adapter.DepotAdapter;
import com.meltaza.entity.DepotInfo;
import com.meltaza.https.HttpUtils;
import com.meltaza.utils.IntentUtil;
import com.meltaza.utils.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 未入库包裹
 */
public class Depot_noActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private int page_num = 1;// 当前页数
	private int ex_num = 0;// 快递单id
	private static int STATE = 1;// 包裹状态：1 未入库，2 已入库，3 已出库
	private int depot_num = 10;// 默认是10
	SharedPreferences share;
	/**
	 * Created once in onCreate and reused for every first-page request.
	 */
	AsyncHttpClient client;
	private String user_id;
	private XListView depot_list;// 下拉刷新控件
	private TextView order_img_nothind;// 包裹为空

	DepotAdapter depotAdapter;// 包裹列表数据适配器
	private List<DepotInfo> depotList = new ArrayList<DepotInfo>();// 包裹列表
	/**
	 * Handles pages posted by LoadMore on the main thread. A page the adapter reports as a repeat
	 * ends paging; any other page is appended.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				List<DepotInfo> depotList = (List<DepotInfo>) msg.obj;
				if (depotAdapter.IsRepeat(depotList)) {
					depot_list.setPullLoadEnable(false);
					showShortToast("最后一页！");
				} else {
					depotAdapter.addList(depotList);
					depotAdapter.notifyDataSetChanged();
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
		setContentView(R.layout.activity_depot_list);
		initControl();
		// Must exist before initData runs. onResume calls initData, and the lifecycle runs it
		// after onCreate.
		client = new AsyncHttpClient();
		// 数据在onResume中加载
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isLoggedOut()) {
			showShortToast(R.string.noLogin);
		} else {
			if (depotList != null) {
				// The success callback replaces this field with the parsed page, so clearing only
				// matters if the request fails.
				depotList.clear();
			}
			// 页数应还原为第1页
			page_num = 1;
			initData();
		}

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		String URL = String.format("https://app.parcel-service.example/depot_info.ashx?session_id=%s&user_id=%s&ex_num=%s&state=%s&page_num=%s&depot_num=%s",
				SESSIONID, user_id, ex_num, STATE, page_num, depot_num);
		// The same six values that LoadMore sends in its query string, sent here as POST form
		// fields.
		RequestParams params = new RequestParams();
		params.put("session_id", SESSIONID);
		params.put("user_id", user_id);
		params.put("ex_num",ex_num);
		params.put("state", STATE);
		params.put("page_num", page_num);
		params.put("depot_num", depot_num);
		// The request is started on the main thread, so the handler's callbacks run there and can
		// update views directly.
		client.post("https://app.parcel-service.example/depot_info.ashx", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				// Only a top-level JSON array reaches this overload. Object or plain-string
				// responses go to the overloads below, which leave the screen as it was.
				depotList = new Gson().fromJson(response.toString(),
						new TypeToken<List<DepotInfo>>() {
						}.getType());
				// 判断是否为空
				if (depotList == null) {
					order_img_nothind.setText("未入库包裹为空");
					order_img_nothind.setVisibility(View.VISIBLE);
					depot_list.setPullLoadEnable(false);
					depot_list.setVisibility(View.GONE);

				} else {
					if (depotList.size() == 0) {
						order_img_nothind.setText("未入库包裹为空");
						order_img_nothind.setVisibility(View.VISIBLE);
						depot_list.setPullLoadEnable(false);
						depot_list.setVisibility(View.GONE);
					} else {
						// 禁止加载更多
						if (depotList.size() < depot_num) {
							depot_list.setPullLoadEnable(false);
						}
						order_img_nothind.setVisibility(View.GONE);
						depot_list.setVisibility(View.VISIBLE);
						// 设置适配器
						depotAdapter = new DepotAdapter(Depot_noActivity.this,
								depotList);
						depot_list.setAdapter(depotAdapter);
						depotAdapter.notifyDataSetChanged();

					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
			}

			// Only logs the status code and body. The list, empty message and page_num are left
			// unchanged.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				System.out.println("`````````````````````````````````````"
						+ statusCode + responseString);
				super.onFailure(statusCode, headers, responseString, throwable);
				
			}

		});
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		share = getSharedPreferences(LoginActivity.SharedName, Context.MODE_PRIVATE);
		user_id = share.getString("uid", "");
		depot_list = (XListView) findViewById(R.id.depot_ed_list);
		order_img_nothind = (TextView) findViewById(R.id.order_img_nothind);

		depot_list.setXListViewListener(this);
		depot_list.setPullLoadEnable(true);
		depot_list.setPullRefreshEnable(false);
		depot_list.setOnItemClickListener(this);

	}

	private void onLoad() {
		depot_list.stopRefresh();
		depot_list.stopLoadMore();
		// Stops both indicators and resets the header's time label.
		depot_list.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Incremented before formatting, so this asks for the page after the last one requested.
		page_num++;
		String URL = String.format("https://app.parcel-service.example/depot_info.ashx?session_id=%s&user_id=%s&ex_num=%s&state=%s&page_num=%s&depot_num=%s",
				SESSIONID, user_id, ex_num, STATE, page_num, depot_num);
		new Thread(new LoadMore(URL)).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// android头部有视图，会改变position，所以减一
		IntentUtil.start_activity_obj(Depot_noActivity.this,
				DepotContentActivity.class, depotAdapter.getDepot(
						position - 1).getEx_num(), "depotid");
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
			// Starts as an empty list so a failed parse still posts a non-null page.
			List<DepotInfo> temp = new ArrayList<DepotInfo>();
			// Called outside the try, so a failure in the request itself ends the thread without a
			// message.
			json = HttpUtils.postByHttpClient(Depot_noActivity.this, URL);
			try {
				temp = new Gson().fromJson(json,
						new TypeToken<List<DepotInfo>>() {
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
