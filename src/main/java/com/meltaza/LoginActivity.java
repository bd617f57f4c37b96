/*
 * Validates a user id and password, sends the MD5 of the password to the login endpoint, and on
 * success stores the user id, hashed password, ticket id and a derived session id in the "login"
 * preferences. checkUsername gates the request on input and connectivity, then LoginAsyncTask runs
 * it off the main thread behind a progress dialog. A successful reply starts isnotice, which
 * fetches notices on a plain thread and then opens MainActivity, while this activity finishes at
 * once. The static key names are read by other screens such as HomeActivity.
 */
package com.meltaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltaza.entity.Login;
import com.meltaza.entity.Notice;
import com.meltaza.https.HttpUtils;
import com.meltaza.https.NetWorkHelper;
import com.meltaza.utils.IntentUtil;
import com.meltaza.utils.LogUtil;
import com.meltaza.utils.MD5;
import com.meltaza.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";
	EditText et_username;
	EditText et_passwd;
	Button btn_register;
	Button btn_login;
	/**
	 * Preferences name and keys shared with other screens; renaming them makes stored logins
	 * invisible to those screens.
	 */
	public static String SharedName = "login";
	public static String UID = "uid";
	public static String PWD = "pwd";
	public static String TICKETID = "ticketId";
	SharedPreferences share;
	Gson gson;
	public Login login = new Login();
	Notice notice = new Notice();
	List<Notice> nlist = new ArrayList<Notice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initWidget();
		initSharePreferences();
	}

	private void initSharePreferences() {
		share = getSharedPreferences(SharedName, Activity.MODE_PRIVATE);
		// Prefills the last logged-in user id so a returning user only types the password.
		if (share.contains(UID)) {
			et_username.setText(share.getString(UID, ""));
		}
	}

	private void initWidget() {
		TextView forget_passwd = (TextView) findViewById(R.id.forget_password);
		forget_passwd.setText(Html.fromHtml("<u>忘记登录密码</u>"));

		et_username = (EditText) findViewById(R.id.username);
		et_passwd = (EditText) findViewById(R.id.password);

		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_login:
			checkUsername(et_username.getText().toString(), et_passwd.getText()
					.toString());
			break;
		case R.id.btn_register:
			Intent intent = new Intent();
			intent.setClass(this, RegisterActivity.class);
			IntentUtil.start_activity(this, RegisterActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure, moving focus to the offending field; e.g.
	 * a valid name with password "12345" fails on length 5 < 6 before connectivity is tested.
	 */
	private void checkUsername(String name, String pwd) {
		if (TextUtils.isEmpty(name)) {
			showShortToast(getResources().getString(R.string.user_username));
			et_username.requestFocus();
		} else if (!StringUtil.isUserName(name)) {
			showShortToast(getResources().getString(R.string.check_username));
			et_username.requestFocus();
		} else if (TextUtils.isEmpty(pwd)) {
			showShortToast(getResources().getString(R.string.user_pwd));
			et_passwd.requestFocus();
		} else if (pwd.length() < 6) {
			showShortToast(getResources().getString(R.string.check_pwd));
			et_passwd.requestFocus();
		} else if (!NetWorkHelper.checkNetState(this)) {
			showLongToast(getResources().getString(R.string.httpisNull));
			et_username.requestFocus();
		} else {
			// Only the MD5 of the password goes into the query; the name is inserted as typed.
			String loginUser = String.format(
					"https://app.courier.example/login.ashx?user_id=%s&pwd=%s",
					name, MD5.encode(pwd));
			new LoginAsyncTask().execute(loginUser);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainActivity instead of returning to the previous screen, and returning true
		// stops the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				IntentUtil.start_activity(this, MainActivity.class);
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The notice reply may be a JSON array of Notice or a single object, so the list parse is
	 * tried first and the object parse is the fallback; in every parsed case MainActivity is
	 * started whatever the success flag says.
	 */
	private void isnotice() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				share = getSharedPreferences(SharedName, Activity.MODE_PRIVATE);
				String userId = share.getString(UID, "");
				String in_notice = String
						.format("https://app.courier.example/notice.ashx?session_id=%s&user_id=%s",
								SESSIONID, userId);
				String result = HttpUtils.postByHttpClient(LoginActivity.this,
						in_notice);
				if (result != null && !"".equals(result)) {
					Gson gson = new Gson();
					try {
						nlist = gson.fromJson(result,
								new TypeToken<List<Notice>>() {
								}.getType());
						// An empty array makes get(0) throw, which sends control into the
						// single-object branch.
						if (nlist.get(0).isSuccess()) {
							IntentUtil.start_activity(LoginActivity.this,
									MainActivity.class);
							finish();
						} else {
							IntentUtil.start_activity(LoginActivity.this,
									MainActivity.class);
							finish();
						}
					} catch (Exception e) {
						try {
							notice = gson.fromJson(result, Notice.class);
						} catch (Exception e1) {
							notice = new Notice();
						}
						if (notice.isSuccess()) {
							IntentUtil.start_activity(LoginActivity.this,
									MainActivity.class);
							finish();
						} else {
							IntentUtil.start_activity(LoginActivity.this,
									MainActivity.class);
							finish();
						}
					}
				} else {
					// 公告加载失败时同样进入主界面
					IntentUtil.start_activity(LoginActivity.this, MainActivity.class);
				}
			}
		}).start();
	}

	class LoginAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * The dialog belongs to the task instance, and since an AsyncTask can execute only once,
		 * each login attempt creates a new task and dialog.
		 */
		ProgressDialog progress = new ProgressDialog(LoginActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setMessage("正在加载");
			progress.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				result = HttpUtils.postByHttpClient(LoginActivity.this,
						params[0]);
				LogUtil.i(TAG, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A thrown exception leaves the empty string, which onPostExecute treats as a
			// connection error.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progress.dismiss();
			// A null or empty reply clears both fields, while a reply that doesn't parse as Login
			// falls back to a default Login and is reported as a failed login.
			if (result != null && !"".equals(result)) {
				gson = new Gson();
				try {
					login = gson.fromJson(result, Login.class);
				} catch (Exception e) {
					login = new Login();
				}
				if (login.isSuccess()) {
					// share was set by initSharePreferences in onCreate, so it is non-null here.
					SharedPreferences.Editor edit = share.edit();
					String userId = et_username.getText().toString().trim();
					String pwd = et_passwd.getText().toString().trim();
					edit.putString(UID, userId);
					// 只保存密码的MD5（即登录时发送的内容），不保存明文
					edit.putString(PWD, MD5.encode(pwd));
					edit.putBoolean("isExit", false);
					edit.putString(TICKETID, login.getTicket_id());
					// Session id is derived from the credentials, the ticket and a shared salt
					SESSIONID = MD5.encode(userId + pwd + login.getTicket_id()
							+ "SESSION_SALT_PLACEHOLDER");
					edit.putString("SESSIONID", SESSIONID);
					edit.commit();
					showLongToast("登录成功");
					System.out.println("LoginActivity->getTicket_id"
							+ login.getTicket_id());
					// isnotice works on its own thread, so finish below runs immediately without
					// waiting for the notice request.
					isnotice();
					finish();
				} else {
					showLongToast("登录失败");
				}
			} else {
				showLongToast(getResources().getString(
						R.string.user_login_error));
				et_username.setText("");
				et_passwd.setText("");
				et_username.requestFocus();
			}
		}
	}
}
