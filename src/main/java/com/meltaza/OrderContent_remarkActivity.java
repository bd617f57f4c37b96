/*
 * Lists the remarks left on one order and lets the user post a new one. onCreate reads the order
 * from the "order" extra and the uid from shared preferences. It then starts OrderRemarkTask,
 * which fetches the remarks and inflates one row per remark into ll_remark. Posting runs on a
 * worker thread. The server's "msg" value becomes a handler message: 1 clears the input and the
 * rows and fetches again, while 2 and 3 show toasts.
 */
package com.meltaza;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltaza.entity.OrderInfo;
import com.meltaza.entity.OrderRemark;
import com.meltaza.https.CustomHttpClient;
import com.meltaza.https.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderContent_remarkActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView order_remark_nothing, title;
	private LinearLayout ll_remark;
	private Button order_remark_button;
	private EditText order_remark_content;
	SharedPreferences share;
	private OrderInfo orderInfo = new OrderInfo();
	/**
	 * order_num comes from the order extra and is sent both when fetching and when posting.
	 */
	private String user_id, order_num;// 在线用户
	private List<OrderRemark> orderRemarkList = new ArrayList<OrderRemark>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_content_remark);
		share = getSharedPreferences(LoginActivity.SharedName, MODE_PRIVATE);
		user_id = share.getString("uid", "");
		ll_remark = (LinearLayout) findViewById(R.id.ll_remark);
		order_remark_nothing = (TextView) findViewById(R.id.order_remark_nothing);
		order_remark_button = (Button) findViewById(R.id.order_remark_button);
		order_remark_button.setOnClickListener(this);
		order_remark_content = (EditText) findViewById(R.id.order_remark_content);
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("order");
		order_num = orderInfo.getNum();
		String URL = String
				.format("https://app.parcelhub.example/leave_info.ashx?session_id=%s&user_id=%s&order_num=%s",
						SESSIONID, user_id, order_num);
		new OrderRemarkTask().execute(URL);
	}

	/**
	 * The body is kept in the json field in doInBackground and parsed in onPostExecute; it is the
	 * same string passed in as result.
	 */
	class OrderRemarkTask extends AsyncTask<String, Void, String> {
		String json;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty reply adds no rows and does not show the placeholder either.
			if (result != null && !"".equals(result)) {
				try {
					orderRemarkList = new Gson().fromJson(json,
							new TypeToken<List<OrderRemark>>() {
							}.getType());
				} catch (Exception e) {
					// When parsing fails, the placeholder is shown and no rows are added.
					order_remark_nothing.setVisibility(View.VISIBLE);
					return;
				}
				// Rows are only appended here and ll_remark is not cleared, so a reload must
				// remove the old rows first, as handler case 1 does.
				for (int i = 0; i < orderRemarkList.size(); i++) {
					LinearLayout ll = (LinearLayout) LayoutInflater.from(
							OrderContent_remarkActivity.this).inflate(
							R.layout.order_remark, null);
					TextView name = (TextView) ll
							.findViewById(R.id.order_remark_name);
					TextView content = (TextView) ll
							.findViewById(R.id.order_remark_content);
					TextView time = (TextView) ll
							.findViewById(R.id.order_remark_time);
					name.setText(orderRemarkList.get(i).getUser_id() + "");
					// ----------将content中带<br/>转换为"\n"-----------
					content.setText(orderRemarkList.get(i).getText()
							.replace("<br/>", "\n") + "");
					time.setText(orderRemarkList.get(i).getTime() + "");
					ll_remark.addView(ll);
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			json = HttpUtils
					.postByHttpClient(OrderContent_remarkActivity.this,
							params[0]);
			return json;
		}
	}

	/**
	 * Built with the default constructor, so it runs on the thread that creates the activity; the
	 * posting thread reaches the UI only through these messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				order_remark_nothing.setVisibility(View.GONE);
				order_remark_content.setText("");
				// Old rows are removed before the new fetch, so remarks are not duplicated when
				// the task appends the full list again.
				ll_remark.removeAllViews();
				String URL = String
						.format("https://app.parcelhub.example/leave_info.ashx?session_id=%s&user_id=%s&order_num=%s",
								SESSIONID, user_id, order_num);
				new OrderRemarkTask().execute(URL);
				break;
			case 2:
				showShortToast("订单不存在");
				break;
			case 3:
				showShortToast("留言提交失败");
				break;
			}
		}
	};

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.order_remark_button) {
			final String content = order_remark_content.getText() + "";
			// Only an empty string is rejected, so a message made only of spaces is still posted.
			if ("".equals(content)) {
				showShortToast("留言不能为空");
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					BasicNameValuePair name1 = new BasicNameValuePair(
							"session_id", SESSIONID);
					BasicNameValuePair name2 = new BasicNameValuePair(
							"user_id", user_id);
					BasicNameValuePair name3 = new BasicNameValuePair(
							"order_num", order_num);
					BasicNameValuePair name4 = new BasicNameValuePair("text",
							content);
					String json = CustomHttpClient
							.PostFromWebByHttpClient(
									OrderContent_remarkActivity.this,
									"https://app.parcelhub.example/leave_post.ashx",
									name1, name2, name3, name4);
					String msg;
					try {
						JSONObject object = new JSONObject(json);
						msg = (String) object.get("msg");
						System.out.println(msg + "i");
						// Only "0" and "2" send a message; any other msg value leaves the screen
						// unchanged and shows no toast.
						if ("0".equals(msg)) {
							handler.sendEmptyMessage(1);
						}
						if ("2".equals(msg)) {
							handler.sendEmptyMessage(2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not valid JSON, or has no "msg" key, ends up here and
						// shows the failure toast.
						handler.sendEmptyMessage(3);
					}
				}
			}).start();
		}
	}

}
