/*
 * Shows and edits the user's profile. On creation, it wires the spinners and controls, then loads
 * the profile with UserInfoTask and fills the form through initData. Choosing a province starts a
 * background city request, whose list returns through handler tagged with that province's
 * position. Saving checks the form on the UI thread, copies the values into the stuser_* fields,
 * then sends them from a worker thread. The server's answer is turned into a handler code that
 * shows a toast and, on success, closes the screen.
 */
package com.meltaza;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltaza.config.AddressConfig;
import com.meltaza.entity.CityInfo;
import com.meltaza.entity.UserInfo;
import com.meltaza.entity.UserSave;
import com.meltaza.https.HttpUtils;
import com.meltaza.utils.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户资料
 */
public class UserInfoActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener {

	public static String SharedName = "login";
	public static String UID = "uid";
	public static String PWD = "pwd";
	
	private Button save, back;
	private TextView title,user_TEXT;
	private ArrayAdapter<String> sexAdapter;
	private ArrayAdapter<String> countryAdapter;
	private ArrayAdapter<String> provinceAdapter;
	private ArrayAdapter<String> cityAdapter;
	private EditText user_id, user_largeName, user_email, user_name,
			news_date, user_addr, user_mibile,user_post_code;
	private EditText user_phone, user_qq, user_msn, user_ww, user_bz;
	private Spinner user_sex, user_country, user_province, user_city;
	private List<String> sexList;
	private List<String> isChinaList;
	private List<String> chinaProvinceList;
	SharedPreferences share;
	
	/**
	 * Starts as baseUser and is replaced by whatever UserInfoTask returns; initData and the city
	 * branch of handler both read it.
	 */
	private UserInfo user;
	private UserSave userSave;
	private String userId;
	/**
	 * The stuser_* fields are a snapshot of the form taken on the UI thread in onClick; the save
	 * thread reads them from there.
	 */
	private String stuser_name;
	private String stuser_sex;
	private String stuser_post_code = "";
	private String stuser_country;
	private String stuser_province;
	private String stuser_city;
	private String stuser_addr;
	private String stuser_id;
	private String stuser_mibile;
	private String stuser_phone;
	private String stuser_qq;
	private String stuser_msn;
	private String stuser_ww;
	private String stuser_bz;
	
	/**
	 * Holds the last city list accepted by the handler.
	 */
	List<String> tempList = null;
	
	/**
	 * Message codes: 2 = city list for a province, 4 = empty save reply, 5 = saved (the screen
	 * closes), 6 = login rejected, 7 = user name rejected.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//获取市、区、县、乡等
			case 2:
				// 省份连续变动时先发的请求可能后到：只用当前所选省份的城市
				if(msg.arg1 != user_province.getSelectedItemPosition()){
					break;
				}
				tempList = (List<String>) msg.obj;
				// An empty list shows a notice and leaves the city spinner with its previous
				// adapter.
				if(tempList.size() !=0){
					cityAdapter = new ArrayAdapter<String>(UserInfoActivity.this, android.R.layout.simple_spinner_item, tempList);
					user_city.setAdapter(cityAdapter);
					cityAdapter.notifyDataSetChanged();
					// Restores the user's saved city by matching trimmed text, so " 杭州" matches
					// "杭州". If several entries match, the last one stays selected.
					if(user != null && user.getUser_city() != null &&!"".equals(user.getUser_city())){
						String userCity = user.getUser_city().trim();
						for(int i = 0;i < tempList.size() ;i++){
							if(userCity.trim().equals(tempList.get(i).trim())){
								user_city.setSelection(i, true);
							}
						}
					}
				}else{
					showShortToast("正在开发中。。。");
				}
				break;
			case 4:
				showLongToast("保存信息失败！");
				break;
			case 5:
				showLongToast("保存信息成功！");
				finish();
				break;
			case 6:
				showLongToast("用户登录失败，请重新登录！");
				break;
			case 7:
				showLongToast("用户名错误！");
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		// Must run before initControl, which attaches provinceListener to the province spinner; in
		// the other order, no listener would be attached.
		initListener();
		
		user = baseUser;
		
		initControl();
		// Builds chinaProvinceList and the adapters that initData indexes into, so it must finish
		// before the load task starts.
		initSpinner();
		
		share = getSharedPreferences(LoginActivity.SharedName, MODE_PRIVATE);
		// Reads the user id from the same preferences file and key that SplashActivity writes.
		userId = share.getString(UID, "");
		
		
		final String url = String.format("https://app.courier.example/user_info.ashx?session_id=%s&user_id=%s",
				SESSIONID, userId);
		new UserInfoTask().execute(url);

	}

	/**
	 * @Description: 初始化下拉框
	 */
	private void initSpinner() {
		// Spinner positions follow list order (sex 0 = 男, 1 = 女; country 0 = 中国, 1 = 海外); initData
		// and onItemSelected rely on these indices.
		sexList = new ArrayList<String>();
		sexList.add("男");
		sexList.add("女");
		sexAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sexList);
		user_sex.setAdapter(sexAdapter);

		isChinaList = new ArrayList<String>();
		isChinaList.add("中国");
		isChinaList.add("海外");
		countryAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, isChinaList);
		user_country.setAdapter(countryAdapter);

		chinaProvinceList = getProvinceDatas(0);
		provinceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, chinaProvinceList);
		user_province.setAdapter(provinceAdapter);

	}

	AdapterView.OnItemSelectedListener provinceListener;
	AdapterView.OnItemSelectedListener citysListener;

	private void initListener() {
		/**
		 * @Title: 省份绑定市区
		 */
		provinceListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					final int position, long id) {
				// An empty province name only shows a toast; no city request is made for it.
				if ("".equals(chinaProvinceList.get(position))) {
					showShortToast("你选择的省份为空！");
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								List<String> cities = new ArrayList<String>();
								String url = String.format("https://app.courier.example/addr_city_info.ashx?session_id=%s&user_id=%s&province=%s",
										SESSIONID, userId,
										chinaProvinceList.get(position));
								String result = HttpUtils.postByHttpClient(UserInfoActivity.this, url);
								// If the reply is null or can't be parsed, the exception is caught
								// and only logged. No message is sent, so the city spinner keeps
								// its old list.
								List<CityInfo> chinaCityList = new Gson().fromJson(result, new TypeToken<List<CityInfo>>() {}.getType());
								for (int i = 0; i < chinaCityList.size(); i++) {
									cities.add(chinaCityList.get(i).getCity());
								}
								Message msg = Message.obtain();
								msg.what = 2;
								// arg1 carries the position the request was made for, so handler
								// can drop replies for a province that is no longer selected.
								msg.arg1 = position;
								msg.obj = cities;
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};

		/**
		 * @Title: 市区县及乡绑定 事件
		 */
		citysListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};

	}

	/**
	 * @Description:初始化UI的数据显示
	 */
	@SuppressWarnings("deprecation")
	private void initData() {
		try {
			// The open and fill flags are compared as strings. An account not yet open shows a
			// notice chosen by the fill flag, and an open one hides it. An exception here is
			// logged, and the rest of the form is still filled.
			if ("0".equals(user.getUser_is_open())|| "0" == user.getUser_is_open()) {
				user_TEXT.setVisibility(View.VISIBLE);
				if ("0".equals(user.getUser_is_fill())|| "0" == user.getUser_is_fill()) {
					user_TEXT.setText("首次注册需要完善您的个人资料");
				} else if ("1".equals(user.getUser_is_fill())
						|| "1" == user.getUser_is_fill()) {
					user_TEXT.setText("您的资料已填写完毕,等待开通账户");
				}
			} else if ("1".equals(user.getUser_is_open())|| "1" == user.getUser_is_open()) {
				user_TEXT.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		user_largeName.setText(user.getUser_id());
		user_email.setText(user.getUser_email());
		user_name.setText(user.getUser_name());
		// The name stays editable only when it is null or a single space, with a warning that it
		// can be set once; any other value disables the field.
		if (" ".equals(user.getUser_name()) || user.getUser_name() == " "
				|| user.getUser_name() == null) {
			showLongToast("请注意！姓名只能填写一次！");
		} else {
			user_name.setEnabled(false);
		}
		news_date.setText(user.getUser_reg_date());
		user_addr.setText(user.getUser_addr());
		user_post_code.setText(user.getUser_post_code());
		user_id.setText(user.getUser_id_card());
		user_mibile.setText(user.getUser_mobile());
		user_phone.setText(user.getUser_tel());
		user_qq.setText(user.getUser_qq());
		user_msn.setText(user.getUser_msn());
		user_ww.setText(user.getUser_wangwang());

		// Only "女" moves the sex spinner; any other value keeps index 0.
		if ("女".equals(user.getUser_sex())) {
			user_sex.setSelection(1, true);
		}

		// Selecting the province fires provinceListener, which fetches that province's cities;
		// handler then selects the user's city. Loading therefore chains initData → city request →
		// handler.
		if ("中国".equals(user.getUser_area())) {
			user_country.setSelection(0, true);
			
			String userProvince = user.getUser_province();
			for(int i = 0;i < chinaProvinceList.size() ;i++){
				if(userProvince.trim().equals(chinaProvinceList.get(i).trim())){
					user_province.setSelection(i, true);
				}
			}
		}

	}

	/**
	 * @Description: 初始化所有的控件
	 */
	private void initControl() {
		title = (TextView) findViewById(R.id.contentTitle);
		title.setText("个人资料");
		save = (Button) findViewById(R.id.userinfo_save);
		save.setOnClickListener(this);
		back = (Button) findViewById(R.id.topBack);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		user_TEXT = (TextView) findViewById(R.id.user_TEXT);

		user_largeName = (EditText) findViewById(R.id.user_largeName);
		user_email = (EditText) findViewById(R.id.user_email);
		user_name = (EditText) findViewById(R.id.user_name);
		news_date = (EditText) findViewById(R.id.news_date);
		user_addr = (EditText) findViewById(R.id.user_addr);
		user_id = (EditText) findViewById(R.id.user_id);
		user_mibile = (EditText) findViewById(R.id.user_mibile);
		user_phone = (EditText) findViewById(R.id.user_phone);
		user_qq = (EditText) findViewById(R.id.user_qq);
		user_msn = (EditText) findViewById(R.id.user_msn);
		user_ww = (EditText) findViewById(R.id.user_ww);
		user_bz = (EditText) findViewById(R.id.user_bz);
		user_post_code = (EditText) findViewById(R.id.user_post_code);

		user_country = (Spinner) findViewById(R.id.user_country);
		// The country spinner uses this activity's onItemSelected, while the province spinner uses
		// provinceListener.
		user_country.setOnItemSelectedListener(this);
		user_province = (Spinner) findViewById(R.id.user_province);
		user_city = (Spinner) findViewById(R.id.user_city);

		user_sex = (Spinner) findViewById(R.id.user_sex);

		user_province.setOnItemSelectedListener(provinceListener);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Choosing 中国 shows the province and city spinners, and 海外 hides them. Hidden spinners
		// keep their selection, and onClick still reads them on save.
		if ("中国".equals(isChinaList.get(position))) {
			if (user_province.getVisibility() == View.GONE) {
				user_province.setVisibility(View.VISIBLE);
			}
			if (user_city.getVisibility() == View.GONE) {
				user_city.setVisibility(View.VISIBLE);
			}
		} else if ("海外".equals(isChinaList.get(position))) {
			user_province.setVisibility(View.GONE);
			user_city.setVisibility(View.GONE);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * 0 gives the Chinese province list from AddressConfig, and any other value gives getUSA;
	 * initSpinner passes 0.
	 */
	private List<String> getProvinceDatas(int isChina) {
		return isChina == 0 ? AddressConfig.getProvinceDatas() : AddressConfig
				.getUSA();
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.userinfo_save:
			
			stuser_name = user_name.getText().toString().trim();
			stuser_sex = user_sex.getSelectedItem().toString().trim();
			stuser_country = user_country.getSelectedItem().toString().trim();
			stuser_province = user_province.getSelectedItem().toString().trim();
			// The city spinner has no adapter until a city reply arrives, so getSelectedItem may
			// be null; an empty string is sent then.
			stuser_city = user_city.getSelectedItem() == null ? "" : user_city.getSelectedItem().toString().trim();
			stuser_addr = user_addr.getText().toString().trim();
			stuser_post_code = user_post_code.getText().toString().trim();
			stuser_id = user_id.getText().toString().trim();
			stuser_mibile = user_mibile.getText().toString().trim();
			stuser_phone = user_phone.getText().toString().trim();
			stuser_qq = user_qq.getText().toString().trim();
			stuser_msn = user_msn.getText().toString().trim();
			stuser_ww = user_ww.getText().toString().trim();
			stuser_bz = user_bz.getText().toString().trim();

			// Checks run in order: name present and passing isUSER_name, address present, then
			// mobile present and passing isMobile. The first failure shows a toast, focuses that
			// field, and sends nothing.
			if (!"".equals(stuser_name) && stuser_name != "" && stuser_name != null) {
				if (!StringUtil.isUSER_name(stuser_name)) {
					System.out.println(stuser_name + "-----");
					showLongToast("姓名只能为字母、汉字和下划线！");
					user_name.requestFocus();
				} else {
					if (!"".equals(stuser_addr) && stuser_addr != "" && stuser_addr != null) {
						if (!"".equals(stuser_mibile) && stuser_mibile != "" && stuser_mibile != null) {
							if (!StringUtil.isMobile(stuser_mibile)) {
								showLongToast("手机号码格式错误");
								user_mibile.requestFocus();
							} else {
								// 提交资料
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											userSave = new UserSave();
											share = getSharedPreferences(LoginActivity.SharedName, MODE_PRIVATE);
											// Each form value is URL-encoded as UTF-8, so spaces,
											// '&' and Chinese text survive in the query string.
											// SESSIONID and userId are inserted unencoded.
											String url = String.format("https://app.courier.example/user_edit.ashx?session_id=%s&user_id=%s&user_name=%s&user_sex=%s&user_code=%s&user_area=%s&user_province=%s&user_city=%s&user_addr=%s&user_id_card=%s&user_mobile=%s&user_tel=%s&user_qq=%s&user_msn=%s&user_wangwang=%s&user_remark=%s",
													SESSIONID, userId, URLEncoder.encode(stuser_name, "UTF-8"),
													URLEncoder.encode(stuser_sex, "UTF-8"), URLEncoder.encode(stuser_post_code, "UTF-8"),
													URLEncoder.encode(stuser_country, "UTF-8"), URLEncoder.encode(stuser_province, "UTF-8"),
													URLEncoder.encode(stuser_city, "UTF-8"), URLEncoder.encode(stuser_addr, "UTF-8"),
													URLEncoder.encode(stuser_id, "UTF-8"), URLEncoder.encode(stuser_mibile, "UTF-8"),
													URLEncoder.encode(stuser_phone, "UTF-8"), URLEncoder.encode(stuser_qq, "UTF-8"),
													URLEncoder.encode(stuser_msn, "UTF-8"), URLEncoder.encode(stuser_ww, "UTF-8"),
													URLEncoder.encode(stuser_bz, "UTF-8"));

											String saveresult = HttpUtils.postByHttpClient(UserInfoActivity.this, url);
											// An empty or null reply sends code 4. A parsed
											// success sends 5. A failure with msg "1" sends 6,
											// with "2" sends 7, and with any other msg sends
											// nothing.
											if (!"".equals(saveresult) && saveresult != null) {
												userSave = new Gson().fromJson(saveresult, UserSave.class);
												if (userSave.success) {
													Message msg = Message.obtain();
													msg.what = 5;
													handler.sendMessage(msg);
												} else {
													if (userSave.msg == "1"|| "1".equals(userSave.msg)) {
														Message msg = Message.obtain();
														msg.what = 6;
														handler.sendMessage(msg);
													} else if (userSave.msg == "2"|| "2".equals(userSave.msg)) {
														Message msg = Message.obtain();
														msg.what = 7;
														handler.sendMessage(msg);
													}
												}
											} else {
												Message msg = Message.obtain();
												msg.what = 4;
												handler.sendMessage(msg);
											}
										} catch (Exception e) {
											// Encoding, network and parse errors are only logged;
											// the user gets no toast.
											e.printStackTrace();
										}
									}

								}).start();

							}
						} else {
							showLongToast("请填写您的联系方式！");
							user_mibile.requestFocus();
						}
					} else {
						showLongToast("请填写您的地址！");
						user_addr.requestFocus();
					}
				}
			} else {
				showLongToast("请填写您的名字！");
				user_name.requestFocus();
			}
			break;
		}
	}

	/**
	 * 加载用户资料
	 */
	class UserInfoTask extends AsyncTask<String, Void, UserInfo> {

		/**
		 * Created with the activity as its context. It is shown in onPreExecute and always
		 * dismissed in onPostExecute, whether or not loading succeeded.
		 */
		ProgressDialog progress = new ProgressDialog(UserInfoActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setMessage("正在加载");
			progress.show();
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			// The result is assigned even when null, replacing baseUser. initData runs only for a
			// non-null result, so the form stays unfilled when loading fails.
			user = result;
			if (user != null) {
				initData();
			}
			progress.dismiss();
		}

		@Override
		protected UserInfo doInBackground(String... params) {
			
			String result = HttpUtils.postByHttpClient(UserInfoActivity.this, params[0]);
			try {
				// Any parse failure returns null instead of throwing, which onPostExecute treats
				// as no profile.
				return new Gson().fromJson(result, UserInfo.class);
			} catch (Exception e) {
				return null;
			}
			
		}

	}

}
