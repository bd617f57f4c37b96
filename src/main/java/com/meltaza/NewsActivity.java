/*
 * Shows a paged news list in an XListView with pull to refresh and pull to load more, fetching
 * pages of num items and parsing them with Gson into NewsInfo lists. The first page and each
 * refresh go through NewsAsyncTask, which shows a progress dialog and replaces the adapter. Later
 * pages go through a LoadMore thread that posts results to the handler, which appends them and
 * updates the list footer. page is the shared cursor: onLoadMore raises it before fetching and a
 * failed fetch lowers it back. Tapping a row opens NewsItemActivity with that NewsInfo.
 */
package com.meltaza;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltaza.adapter.NewsAdapter;
import com.meltaza.entity.NewsInfo;
import com.meltaza.https.HttpUtils;
import com.meltaza.utils.IntentUtil;
import com.meltaza.utils.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 新闻页面，采用自定义控件XListView
 */
public class NewsActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private Button back;
	private TextView mTvTitle;
	XListView listView;
	/**
	 * Holds the last page parsed by NewsAsyncTask; the handler passes it to IsRepeat when a
	 * further page arrives.
	 */
	List<NewsInfo> list = new ArrayList<NewsInfo>();
	NewsAdapter adapter;
	Gson gson;
	private int page = 1;// 第几页
	/**
	 * Page size sent as news_num; the handler also passes it to IsRepeat.
	 */
	private int num = 8;// 显示条目数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news);
		mTvTitle = (TextView) findViewById(R.id.contentTitle);
		mTvTitle.setText("新闻公告");
		back = (Button) findViewById(R.id.topBack);
		back.setOnClickListener(this);

		listView = (XListView) findViewById(R.id.newList);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		String News = String.format("https://app.courier.example/news.ashx?news_id=%s&page_num=%s&news_num=%s",
				"0", page, num);
		System.out.println(isNetworkConnected());
		if (!isNetworkConnected()) {
			showShortToast("网络请求失败");
		} else {
			new NewsAsyncTask().execute(News);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		 NewsInfo news = new NewsInfo();
		Class c = NewsItemActivity.class;
		// Subtracts one from the list position, so a tap at position 1 opens adapter item 0;
		// adapter is assigned only in onPostExecute, once NewsAsyncTask has delivered a page.
		news = adapter.getNews(position - 1);
		IntentUtil.start_activity_obj(this, c, news, "new");

	}

	@Override
	public void onRefresh() {
		page = 1;
		// Clearing list drops the old first page; NewsAsyncTask assigns it again from the new
		// reply.
		list = null;
		onLoad();
		// Re-enables load more, which the handler turns off once the end of the news is reached.
		listView.setPullLoadEnable(true);
		String News = String.format("https://app.courier.example/news.ashx?news_id=%s&page_num=%s&news_num=%s",
				"0", page, num);
		new NewsAsyncTask().execute(News);
	}

	@Override
	public void onLoadMore() {
		page++;
		String News = String.format("https://app.courier.example/news.ashx?news_id=%s&page_num=%s&news_num=%s",
				"0", page, num);
		// Runs on a plain thread; results reach the UI through handler, which was created with the
		// activity on the main thread, so handleMessage runs there.
		new Thread(new LoadMore(News)).start();
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 0 carries a parsed page. If IsRepeat reports a repeat, the page is not added
			// and the code falls through to the end-of-list case, which disables further loading.
			// What 2 means the reply was null, empty or not a list: loading stops and the page is
			// asked for again next time.
			switch (msg.what) {
			case 0:
				List<NewsInfo> item = (List<NewsInfo>) msg.obj;
				boolean flag = adapter.IsRepeat(item, list, num);
				if (!flag) {
					adapter.addList(item);
					onLoad();
					break;
				}
				// 数据重复时视为已全部加载
			case 1:
				onLoad();
				showLongToast("新闻加载完成!");
				listView.setPullLoadEnable(false);
				break;
			case 2:
				onLoad();
				page--;
				showLongToast("新闻加载失败！");
				break;
			}

		}

	};

	class LoadMore implements Runnable {
		private String URL;

		public LoadMore(String url) {
			URL = url;
		}

		@Override
		public void run() {
			List<NewsInfo> newsListTemp = new ArrayList<NewsInfo>();
			String json = HttpUtils.postByHttpClient(NewsActivity.this, URL);
			// A null, empty or unparsable reply sends what 2. Otherwise the parsed page goes out as what 0.
			if (json != null && !"".equals(json)) {
				Gson gson = new Gson();
				Type listType = new TypeToken<List<NewsInfo>>() {
				}.getType();
				try {
					newsListTemp = gson.fromJson(json, listType);
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
					return;
				}
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = newsListTemp;
				handler.sendMessage(msg);
			}else {
				handler.sendEmptyMessage(2);
			}
		}

	}

	class NewsAsyncTask extends AsyncTask<String, Void, List<NewsInfo>> {
		/**
		 * Created with each task, so every refresh shows its own dialog, which onPostExecute
		 * dismisses.
		 */
		ProgressDialog progress = new ProgressDialog(NewsActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setMessage("正在加载新闻信息~");
			progress.show();
		}

		@Override
		protected List<NewsInfo> doInBackground(String... params) {
			try {
				String result = HttpUtils.postByHttpClient(NewsActivity.this,
						params[0]);
				gson = new Gson();
				Type listType = new TypeToken<List<NewsInfo>>() {
				}.getType();
				// Also overwrites the shared list field that later pages are compared against.
				list = gson.fromJson(result, listType);
				// Gson yields null for an empty reply, so returning list here hands null to
				// onPostExecute.
				if ("".equals(result)) {
					return list;
				}
				// A page counts as good only when its first entry reports success; an empty array
				// makes get(0) throw, which lands in the catch and returns null.
				if (list.get(0).isSuccess()) {
					return list;
				} else {
					if ("".equals(result)) {
						return null;
					}
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<NewsInfo> result) {
			super.onPostExecute(result);
			progress.dismiss();
			// Null means the fetch failed or was rejected; any list replaces the adapter, which
			// resets the rows to this first page.
			if (result != null) {
				adapter = new NewsAdapter(NewsActivity.this, result);
				listView.setAdapter(adapter);
			} else {
				showLongToast("加载新闻失败，请重新加载！");
			}
		}
	}

}
