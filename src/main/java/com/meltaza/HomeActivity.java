/*
 * Home screen with a six-cell grid of feature icons and a header that shows either a login link or
 * the signed-in user id with an account-status prompt. onCreate builds the grid from the icon and
 * title arrays, then fetches user info through UserInfoTask if a session id exists; onResume
 * repeats that check on every return. The fetched UserInfo is kept in user, and both the header
 * prompt and where a header tap leads depend on its open and fill flags. Grid taps open feature
 * screens, redirecting some to LoginActivity when logged out.
 */
package com.meltaza;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meltaza.entity.Notice;
import com.meltaza.entity.UserInfo;
import com.meltaza.https.HttpUtils;
import com.meltaza.utils.IntentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private GridView mGrid;
	private TextView mTvLogin;
	private TextView mTvLoginText;
	SharedPreferences share;
	String userId;
	/**
	 * Same key LoginActivity uses to store the user id.
	 */
	public static String UID = "uid";
	private UserInfo user;
	Notice notice = new Notice();
	List<Notice> nlist = new ArrayList<Notice>();
	List<Notice> Llist = new ArrayList<Notice>();
	private ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

	/**
	 * Order matters: addData builds grid cells in this order and onItemClick maps a tapped
	 * position back through this array, so these icons and the titles in dataInit must stay
	 * aligned index for index.
	 */
	int[] icon = new int[] { R.drawable.home_middle_broadcasting,
			R.drawable.home_middle_news, R.drawable.home_middle_price,
			R.drawable.home_middle_warehouse, R.drawable.home_middle_address,
			R.drawable.home_middle_service };
	public static String[] mapKey = new String[] { "ItemImage", "ItemText" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		initControl();
		dataInit();
		initGrid();
		share = getSharedPreferences(LoginActivity.SharedName,
				Activity.MODE_PRIVATE);
		// This local shadows the userId field, which is only set in initData.
		String userId = share.getString(UID, "");
		if (!"".equals(SESSIONID) && SESSIONID != null) {
			mTvLogin.setText(userId);
			mTvLogin.setClickable(false);
			String url = String.format(
					"https://app.courier.example/user_info.ashx?session_id=%s&user_id=%s",
					SESSIONID, userId);
			new UserInfoTask().execute(url);
		} else {
			mTvLogin.setText("欢迎使用示例快递");
			mTvLogin.setClickable(false);
			mTvLoginText.setVisibility(View.VISIBLE);
			mTvLoginText.setText(Html.fromHtml("<u>请点击登录</u>"));
			mTvLoginText.setOnClickListener(this);
		}
	}

	private void initControl() {
		mGrid = (GridView) findViewById(R.id.gridview);
		mGrid.setOnItemClickListener(this);

		mTvLogin = (TextView) findViewById(R.id.login);
		mTvLoginText = (TextView) findViewById(R.id.logintext);
	}

	public void dataInit() {
		String[] title = new String[] {
				getResources().getString(R.string.forecast),
				getResources().getString(R.string.news),
				getResources().getString(R.string.charges),
				getResources().getString(R.string.warehouse),
				getResources().getString(R.string.addressBook),
				getResources().getString(R.string.customerService) };
		addData(title, icon);
	}

	/**
	 * Builds one map per icon keyed by mapKey, which initGrid's SimpleAdapter binds to the image
	 * and text views; name must be at least as long as img or this throws. Clearing first keeps
	 * repeated calls from duplicating cells.
	 */
	public void addData(String[] name, int[] img) {
		lstImageItem.clear();
		for (int i = 0; i < img.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(mapKey[0], img[i]);
			map.put(mapKey[1], name[i]);
			lstImageItem.add(map);
		}
	}

	private void initGrid() {
		SimpleAdapter saImageItems = new SimpleAdapter(getApplicationContext(),
				lstImageItem, R.layout.grid_item, new String[] { "ItemImage",
						"ItemText" }, new int[] { R.id.ItemImage,
						R.id.ItemText });
		mGrid.setAdapter(saImageItems);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes icon, so position 0 resolves to home_middle_broadcasting and opens
		// the forecast screen, while position 5 resolves to home_middle_service.
		switch (icon[position]) {
		case R.drawable.home_middle_address:
			// Address, forecast and warehouse require a login, otherwise a toast is shown and
			// LoginActivity opens instead; news, pricing and service open without a check.
			if (!isLoggedOut()) {
				IntentUtil.start_activity(this,
						DeliveryAddressSummaryActivity.class);
			} else {
				showShortToast(getResources().getString(R.string.noLogin));
				IntentUtil.start_activity(this, LoginActivity.class);
			}
			break;
		case R.drawable.home_middle_broadcasting:
			if (!isLoggedOut()) {
				IntentUtil.start_activity(this,
						DeliveryForecastActivity.class);
			} else {
				showShortToast(getResources().getString(R.string.noLogin));
				IntentUtil.start_activity(this, LoginActivity.class);
			}
			break;
		case R.drawable.home_middle_news:
			IntentUtil.start_activity(this, NewsActivity.class);
			break;
		case R.drawable.home_middle_price:
			IntentUtil.start_activity(this, ChargingStandardActivity.class);
			break;
		case R.drawable.home_middle_service:
			IntentUtil.start_activity(this, OnlinecseActivity.class);
			break;
		case R.drawable.home_middle_warehouse:
			if (!isLoggedOut()) {
				IntentUtil.start_activity(this, WarehouseActivity.class);
			} else {
				showShortToast(getResources().getString(R.string.noLogin));
				IntentUtil.start_activity(this, LoginActivity.class);
			}
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate as well as on every return, so the header follows logins and logouts
		// done in other screens, and the user-info request is issued again each time.
		if (isLoggedOut()) {
			mTvLogin.setText("欢迎使用示例快递");
			mTvLogin.setClickable(false);
			mTvLoginText.setVisibility(View.VISIBLE);
			mTvLoginText.setText(Html.fromHtml("<u>请点击登录</u>"));
		} else {
			share = getSharedPreferences(LoginActivity.SharedName,
					Activity.MODE_PRIVATE);
			String userId = share.getString(UID, "");
			mTvLogin.setText(userId);
			mTvLogin.setClickable(false);
			String url = String.format(
					"https://app.courier.example/user_info.ashx?session_id=%s&user_id=%s",
					SESSIONID, userId);
			new UserInfoTask().execute(url);

		}

		if (!isLoggedOut()) {
			initData();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.logintext:
			if (isLoggedOut()) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			} else if (user != null) {
				// Open flag "0" leads to UserInfoActivity, "1" to UserinfoActivitty, and any other
				// value back to LoginActivity.
				if ("0".equals(user.getUser_is_open())
						|| "0" == user.getUser_is_open()) {
					IntentUtil.start_activity(this, UserInfoActivity.class);
				} else if ("1".equals(user.getUser_is_open())
						|| "1" == user.getUser_is_open()) {
					IntentUtil.start_activity(this, UserinfoActivitty.class);
				} else {
					IntentUtil.start_activity(this, LoginActivity.class);
				}
			}
			break;
		default:
			break;
		}
	}

	private void initData() {
		if (nlist.size() > 0 || Llist.size() > 0) {
			nlist.clear();
			Llist.clear();
		}
		// "login" matches LoginActivity.SharedName, so this reads the same stored user id.
		share = getSharedPreferences("login", Activity.MODE_PRIVATE);
		userId = share.getString(UID, "");
	}

	class UserInfoTask extends AsyncTask<String, Void, UserInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected UserInfo doInBackground(String... params) {
			String result = HttpUtils.postByHttpClient(HomeActivity.this,
					params[0]);
			try {
				// A malformed reply makes Gson throw and the task yield null; onPostExecute
				// receives that null.
				return new Gson().fromJson(result, UserInfo.class);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			user = result;
			mTvLoginText.setVisibility(View.VISIBLE);
			// The listener is attached whatever the outcome, so the header becomes tappable once
			// the request finishes.
			mTvLoginText.setOnClickListener(HomeActivity.this);
			if (!isNetworkConnected()) {
				showShortToast("网络未连接");
			} else {
				// If result is null, the flag reads below throw NullPointerException, which lands
				// in the catch and shows the request-error toast.
				try {
					// Open "0" with fill "0" asks for the profile to be completed, open "0" with
					// fill "1" says the account awaits opening, open "1" offers the account
					// details; other values keep the previous text.
					if ("0".equals(user.getUser_is_open())
							|| "0" == user.getUser_is_open()) {
						if ("0".equals(user.getUser_is_fill())
								|| "0" == user.getUser_is_fill()) {
							mTvLoginText.setText("首次注册需要完善您的个人资料,请点击填写");
						} else if ("1".equals(user.getUser_is_fill())
								|| "1" == user.getUser_is_fill()) {
							mTvLoginText.setText("您的资料已填写完毕,等待开通账户");
						}
					} else if ("1".equals(user.getUser_is_open())
							|| "1" == user.getUser_is_open()) {
						mTvLoginText.setText("点击查看个人账户信息");
					}
				} catch (Exception e) {
					showShortToast("网络请求错误");
				}
			}
		}
	}
}
