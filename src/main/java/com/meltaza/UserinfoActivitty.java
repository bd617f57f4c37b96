/*
 * Shows the logged-in user's account details. onCreate binds the views, then indata reads the
 * stored user id from the login preferences and starts UserInfoTask with a query URL carrying
 * SESSIONID and that id. The task shows a progress dialog, fetches and parses the JSON off the UI
 * thread, and then, back on the UI thread, fills the text views only when parsing worked and the
 * response's success flag is set. onDestroy dismisses the task's dialog, so it relies on indata
 * having created the task during onCreate.
 */
package com.meltaza;

import android.app.ProgressDialog;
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
 * 个人信息
 * 
 */
public class UserinfoActivitty extends BaseActivity {
	
	public static String SharedName="login";
	
	/**
	 * Key for the user id in the login preferences; WaybillActivity reads the id through this same
	 * field.
	 */
	public static String UID="uid";
	private TextView title;
	private Button back;
	private UserInfo user;
	private String userId;
	private TextView userzh,userbh,useryj,userye,userjf,userfd,userkf;
	private TextView onlinecseintent;
	SharedPreferences share;
	/**
	 * Held after execute so onDestroy can reach the task's progress dialog.
	 */
	private UserInfoTask task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		initControl();
		indata();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//加载中退出时关闭对话框，以免窗口泄漏
		task.progress.dismiss();
	}
	/**
	 * 初始化组件
	 */
	private void initControl(){
		title=(TextView)findViewById(R.id.contentTitle);
		title.setText("账户信息");
		back=(Button)findViewById(R.id.topBack);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
				
		
		userzh=(TextView)findViewById(R.id.userzh);
		userbh=(TextView)findViewById(R.id.userbh);
		useryj=(TextView)findViewById(R.id.useryj);
		userye=(TextView)findViewById(R.id.userye);
		userjf=(TextView)findViewById(R.id.userjf);
		userfd=(TextView)findViewById(R.id.userfd);
		userkf=(TextView)findViewById(R.id.userkf);
		onlinecseintent=(TextView)findViewById(R.id.onlinecseintent);
		onlinecseintent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.start_activity(UserinfoActivitty.this, OnlinecseActivity.class);
				
			}
		});
	}
	private void indata(){
		// A missing uid entry yields an empty string, which is still placed into the request URL.
		share=this.getSharedPreferences(LoginActivity.SharedName, MODE_PRIVATE);
		userId=share.getString(UID, "");
		String url=String.format("https://app.shipping-portal.example/user_info.ashx?session_id=%s&user_id=%s", SESSIONID,userId);
		task=new UserInfoTask();
		task.execute(url);
	}
	/**
	 * 异步任务
	 *
	 */
	class UserInfoTask extends AsyncTask<String, Void, UserInfo>{
        /**
         * Built when the task is constructed, on the UI thread inside indata, so it exists before
         * onPreExecute shows it.
         */
        ProgressDialog progress=new ProgressDialog(UserinfoActivitty.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setMessage("正在加载");
			progress.show();
		}
		@Override
		protected UserInfo doInBackground(String... params) {
			// Runs on the background thread; the whole query travels in the URL string passed to
			// execute.
			String result=HttpUtils.postByHttpClient(UserinfoActivitty.this, params[0]);
			 Gson gson=new Gson();
			try {
				// A parse exception returns null, and Gson also returns null for an empty
				// response; onPostExecute handles both the same way as an unsuccessful reply.
				return gson.fromJson(result, UserInfo.class);
			} catch (Exception e) {
				return null;
			}
		}
		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			progress.dismiss();
			// On failure, no message is shown and the views keep whatever text the layout gave
			// them.
			if(result!=null&&result.success){
				user=result;
				userzh.setText(user.getUser_id());
				// The system id is uppercased only when it is neither empty nor null; for example
				// "ab12" is shown as "AB12", while an empty id leaves userbh unchanged.
				if(!"".equals(user.getUser_sys_id())&&user.getUser_sys_id()!=null){
					userbh.setText(user.getUser_sys_id().toUpperCase());
				}
				useryj.setText(user.getUser_email());
				// The balance gets a yuan sign and two spaces in front; a remain value of 12.5 is
				// shown as "￥  12.5".
				userye.setText("￥  "+String.valueOf(user.getUser_remain()));
				userjf.setText(String.valueOf(user.getUser_points()));
				userfd.setText(String.valueOf(user.getUser_fandian()));
				userkf.setText(user.getUser_service_id());
			}
		}
	}
}
