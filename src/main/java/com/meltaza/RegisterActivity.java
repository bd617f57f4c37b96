/*
 * Registers a new account. On the register click the form is checked field by field, the details
 * go to the reg endpoint and, after a successful reply, the app logs in as the new user in the
 * background. onCreate and a tap on the image both refresh the captcha bitmap and getCode from the
 * Code singleton, and the typed code must equal getCode. REGAsyncTask writes the parsed reply into
 * the reg field, which onPostExecute reads to pick a message. The login thread stores the uid and
 * the MD5 of the password, sets the shared SESSIONID and opens UserInfoActivity.
 */
package com.meltaza;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meltaza.entity.Login;
import com.meltaza.entity.Reg;
import com.meltaza.https.HttpUtils;
import com.meltaza.utils.Code;
import com.meltaza.utils.IntentUtil;
import com.meltaza.utils.MD5;
import com.meltaza.utils.StringUtil;

public class RegisterActivity extends BaseActivity implements OnClickListener {
	public static String SharedName = "login";
	public static String UID = "uid";
	public static String PWD = "pwd";
	Button btnRegister = null;
	/**
	 * Starts as an empty Reg so onPostExecute can read reg.msg even when the request fails before
	 * anything is parsed.
	 */
	Reg reg = new Reg();
	Gson gson;
	EditText et_username, et_email, et_passwd, et_passwd2, et_telephone, et_qq, et_recommend_id, et_identify_code;
	/**
	 * Filled from the form on each register click; the login thread later reads user_id and pwd
	 * from here.
	 */
	String user_id, email, phone, qq, rec_id, pwd, passwd, passwd2, v_code;
	SharedPreferences share;
	private ImageView vc_image;
	private TextView title;
	private Button back;
	// 获取到的验证码
	String getCode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		title = (TextView) findViewById(R.id.contentTitle);
		title.setText("用户注册");
		back = (Button) findViewById(R.id.topBack);
		back.setOnClickListener(this);
		et_username = (EditText) findViewById(R.id.register_evusername);
		et_email = (EditText) findViewById(R.id.register_evemail);
		et_passwd = (EditText) findViewById(R.id.register_evpasswdfirst);
		et_passwd2 = (EditText) findViewById(R.id.register_evpasswdsecond);
		et_telephone = (EditText) findViewById(R.id.register_evphone);
		et_qq = (EditText) findViewById(R.id.register_etqq);
		et_recommend_id = (EditText) findViewById(R.id.register_evrefererid);
		et_identify_code = (EditText) findViewById(R.id.register_evvericode);
		vc_image = (ImageView) findViewById(R.id.vc_image);
		btnRegister = (Button) findViewById(R.id.register);
		btnRegister.setOnClickListener(this);
		vc_image.setOnClickListener(this);
		// 生成验证码
		vc_image.setImageBitmap(Code.getInstance().getBitmap());
		// The stored code is replaced every time the image is, both here and in the vc_image
		// click.
		getCode = Code.getInstance().getCode();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBack:
			finish();
			break;
		case R.id.vc_image:
			vc_image.setImageBitmap(Code.getInstance().getBitmap());
			getCode = Code.getInstance().getCode();
			break;
		case R.id.register:

			// All inputs are trimmed, so a field holding only spaces counts as empty.
			user_id = et_username.getText().toString().trim();
			email = et_email.getText().toString().trim();
			pwd = et_passwd.getText().toString().trim();
			passwd2 = et_passwd2.getText().toString().trim();
			phone = et_telephone.getText().toString().trim();
			qq = et_qq.getText().toString().trim();
			rec_id = et_recommend_id.getText().toString().trim();
			v_code = et_identify_code.getText().toString().trim();
			// Checks run in form order and stop at the first failure, which shows a toast, focuses
			// that field and leaves the switch without a request; rec_id is never checked and may
			// be empty.
			if (user_id.length() == 0) {
				Toast.makeText(this, "请输入帐号！", Toast.LENGTH_LONG).show();
				et_username.requestFocus();
				break;
			} else if (!StringUtil.isUserName(user_id)) {
				Toast.makeText(this, "帐号格式不正确！", Toast.LENGTH_LONG).show();
				et_username.requestFocus();
				break;
			} else if (email.length() == 0) {
				Toast.makeText(this, "请输入邮箱！", Toast.LENGTH_LONG).show();
				et_email.requestFocus();
				break;
			} else if (!StringUtil.isEmail(email)) {
				Toast.makeText(this, "邮箱格式不正确！", Toast.LENGTH_LONG).show();
				et_email.requestFocus();
				break;
			} else if (pwd.length() == 0) {
				Toast.makeText(this, "请输入密码！", Toast.LENGTH_LONG).show();
				et_passwd.requestFocus();
				break;
			} else if (!StringUtil.isUserPwd(pwd)) {
				Toast.makeText(this, "密码格式不正确！", Toast.LENGTH_LONG).show();
				et_passwd.requestFocus();
				break;
			} else if (passwd2.length() == 0) {
				Toast.makeText(this, "请确认密码！", Toast.LENGTH_LONG).show();
				et_passwd2.requestFocus();
				break;
			} else if (!passwd2.equals(pwd)) {
				Toast.makeText(this, "两次输入的密码不一致！", Toast.LENGTH_LONG).show();
				et_passwd2.requestFocus();
				break;
			} else if (phone.length() == 0) {
				Toast.makeText(this, "请输入手机号！", Toast.LENGTH_LONG).show();
				et_telephone.requestFocus();
				break;
			} else if (!StringUtil.isMobile(phone)) {
				Toast.makeText(this, "手机号格式不正确！", Toast.LENGTH_LONG).show();
				et_telephone.requestFocus();
				break;
			} else if (qq.length() == 0) {
				Toast.makeText(this, "请输入QQ号码！", Toast.LENGTH_LONG).show();
				et_qq.requestFocus();
				break;
			} else if (!StringUtil.isQQ(qq)) {
				Toast.makeText(this, "QQ号格式不正确！", Toast.LENGTH_LONG).show();
				et_qq.requestFocus();
				break;
			} else if ("".equals(v_code)) {
				showShortToast("请输入验证码！");
				et_identify_code.requestFocus();
				break;
			} else if (!v_code.equals(getCode)) {
				showShortToast("验证码不正确！");
				et_identify_code.requestFocus();
				break;
			} else {
				// The registration URL carries the password as transformed by StringInsert, while
				// getlogin sends MD5.encode(pwd) instead.
				passwd = StringUtil.StringInsert(pwd);
				String url = String.format(
						"https://app.parcel-service.example/reg.ashx?user_id=%s&pwd=%s&email=%s&phone=%s&qq=%s&rec_id=%s",
						user_id, passwd, email, phone, qq, rec_id);
				new REGAsyncTask().execute(url);
				break;
			}
		default:
			break;
		}
	}

	class REGAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog stays up while the request runs, and onPostExecute dismisses it before
			// anything else.
			showAlertDialog("温馨提示", "正在注册请稍等一下~");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String result = "";
			// Gives true only when the reply is non-empty, parses as Reg and reports success; an
			// exception, an empty reply or a parse error gives false.
			try {
				result = HttpUtils.postByHttpClient(RegisterActivity.this, params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			if ("".equals(result) || result == null) {
				return false;
			} else {
				gson = new Gson();
				try {
					// Assigning the field rather than a local lets onPostExecute map reg.msg to a
					// message after a failure.
					reg = gson.fromJson(result, Reg.class);
				} catch (Exception e) {
					return false;
				}
				if (reg.isSuccess()) {
					return true;
				} else {
					return false;
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mAlertDialog.dismiss();
			if (result) {
				showLongToast("注册成功");
				// getlogin returns before its thread has logged in, so this activity finishes
				// while the login request is still running, and UserInfoActivity opens later from
				// that thread.
				if (getlogin()) {
					showLongToast("请完善您的个人信息！");
					RegisterActivity.this.finish();
				}
			} else {
				// Server codes 1, 2 and 3 give specific toasts and keep the form as typed; any
				// other msg, including null when no reply was parsed, shows the generic failure
				// text and clears every field.
				if ("1".equals(reg.msg) || reg.msg == "1") {
					showLongToast("用户名已存在!");
				} else if ("2".equals(reg.msg) || reg.msg == "2") {
					showLongToast("邮箱已存在!");
				} else if ("3".equals(reg.msg) || reg.msg == "3") {
					showLongToast("注册失败！!");
				} else {
					showLongToast(getResources().getString(R.string.register_defeated));
					et_username.setText("");
					et_email.setText("");
					et_passwd.setText("");
					et_passwd2.setText("");
					et_telephone.setText("");
					et_qq.setText("");
					et_recommend_id.setText("");
					et_identify_code.setText("");
					et_username.requestFocus();
				}
			}

		}

		// logs in with the new account in the background; always reports true
		private boolean getlogin() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Login login = new Login();
						String url = String.format("https://app.parcel-service.example/login.ashx?user_id=%s&pwd=%s", user_id,
								MD5.encode(pwd));
						String loginresult = HttpUtils.postByHttpClient(RegisterActivity.this, url);
						// Preferences and SESSIONID are updated only when the login reply is
						// non-empty.
						if (!"".equals(loginresult) && loginresult != null) {
							login = new Gson().fromJson(loginresult, Login.class);
							share = getSharedPreferences(SharedName, Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = share.edit();
							edit.putString(UID, user_id);
							edit.putString(PWD, MD5.encode(pwd));	// 只保存密码的MD5
							edit.commit();

							// MD5 of user_id, the plain password, the ticket_id from the login
							// reply and a fixed string, joined in that order; other screens send
							// this SESSIONID with their requests.
							SESSIONID = MD5.encode(user_id + pwd + login.ticket_id + "SESSION_SALT_PLACEHOLDER");
							IntentUtil.start_activity(RegisterActivity.this, UserInfoActivity.class);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			return true;
		}
	}
}
