/*
 * Shows the receiving-warehouse address blocks, filled from the user's account data. initControl
 * binds the views, reads the stored uid and starts UsersInfoAsyncTask with the same account-info
 * query that the account screen uses. doInBackground stores the parsed UserInfo both in the
 * userInfo field and in the inherited baseUser. It returns true only when the request, the parse
 * and the success flag all pass. onPostExecute then fills both address blocks; on any failure it
 * shows a toast and opens LoginActivity.
 */
package com.meltaza;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meltaza.entity.UserInfo;
import com.meltaza.https.HttpUtils;
import com.meltaza.utils.IntentUtil;

/**
 * 收货仓库
 * 
 */
public class WarehouseActivity extends BaseActivity implements View.OnClickListener {

	private TextView ca_firstName, ca_lastName, ca_ste, or_firstName,
			or_lastName, or_ste;
	private TextView title;
	private Button back;
	/**
	 * Written by doInBackground on the background thread and read by onPostExecute afterwards; the
	 * default instance is replaced only by a parse that did not throw.
	 */
	UserInfo userInfo = new UserInfo();
	Gson gson;
	SharedPreferences share;
	/**
	 * Same key string as UserinfoActivitty.UID, so both screens read the same preference entry.
	 */
	public static String UID = "uid";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warehouse);
		initControl();
	}

	/**
	 * 初始化组件
	 */
	private void initControl() {
		title = (TextView) findViewById(R.id.contentTitle);
		title.setText("收货仓库");
		back = (Button) findViewById(R.id.topBack);
		back.setOnClickListener(this);

		ca_firstName = (TextView) findViewById(R.id.ca_firstName);
		ca_lastName = (TextView) findViewById(R.id.ca_lastName);
		ca_ste = (TextView) findViewById(R.id.ca_ste);
		or_firstName = (TextView) findViewById(R.id.or_firstName);
		or_lastName = (TextView) findViewById(R.id.or_lastName);
		or_ste = (TextView) findViewById(R.id.or_ste);
		share=this.getSharedPreferences(LoginActivity.SharedName, MODE_PRIVATE);
		String usid=share.getString(UID, "");
		String usersInfo = String.format("https://app.shipping-portal.example/user_info.ashx?session_id=%s&user_id=%s", SESSIONID,usid);
		// The request starts during view setup, and no progress dialog is shown while it runs.
		new UsersInfoAsyncTask().execute(usersInfo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBack:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * AsyncTask异步类
	 * 
	 *
	 */
	class UsersInfoAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String result = "";
			try {
				// A thrown request error returns false, which leads to the login redirect in
				// onPostExecute.
				result = HttpUtils.postByHttpClient(WarehouseActivity.this, params[0]);
			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}
                gson=new Gson();
            // An empty response counts as a failure without being parsed.
            if("".equals(result)){
            	return false;
            }else{
            	 gson=new Gson();
            	 try {
            		 userInfo= gson.fromJson(result, UserInfo.class);
            	 } catch (Exception e) {
            		 return false;
            	 }
            	 // Assigned before the success flag is checked, so baseUser can hold a response
            	 // whose success flag is false.
            	 baseUser=userInfo;
            }
			// If Gson returned null, the isSuccess call throws, and the catch turns that into
			// false.
			try {
				if (userInfo.isSuccess()) {
					return true;
				}
			} catch (Exception e) {
				return false;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// Both name fields of each block show the user id; the suite fields show the
				// uppercased system id.
				ca_firstName.setText(userInfo.getUser_id());
				ca_lastName.setText(userInfo.getUser_id());
				ca_ste.setText(userInfo.getUser_sys_id().toUpperCase());
				or_firstName.setText(userInfo.getUser_id());
				or_lastName.setText(userInfo.getUser_id());
				or_ste.setText(userInfo.getUser_sys_id().toUpperCase());
			} else {
				// The login screen is opened on top of this one; this activity is not finished.
				showLongToast("获取信息失败！请重新登录！");
				IntentUtil.start_activity(WarehouseActivity.this, LoginActivity.class);
			}
		}
	}
}
