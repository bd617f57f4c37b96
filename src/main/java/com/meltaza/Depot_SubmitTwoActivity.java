/*
 * Collects the declaration details for a parcel order and submits it, using the port, address and
 * depot parcel list passed in the launching Intent's extras. onCreate finds the views, starts a
 * background load of the user's points and fandian balances, reads the extras, and inflates the
 * first goods row into dynalayout. The user can add or remove goods rows, each with category,
 * brand, name, price, count and unit. Checkbox and radio listeners record service choices in
 * string fields. On submit, every row is checked and joined into underscore-separated parameters,
 * totals and tax are computed, and the request is posted; the response decides the toast and
 * whether MainActivity opens.
 */
package com.meltaza;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meltaza.app.AppContext;
import com.meltaza.config.AddressConfig;
import com.meltaza.entity.Address;
import com.meltaza.entity.DepotInfo;
import com.meltaza.entity.PortInfo;
import com.meltaza.entity.UserInfo;
import com.meltaza.https.HttpUtils;
import com.meltaza.utils.IntentUtil;
import com.meltaza.utils.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object handles the checkbox, radio group, click, spinner and focus callbacks for the whole
 * screen, and each handler branches on the id of the view that fired.
 */
public class Depot_SubmitTwoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnFocusChangeListener{
	private PortInfo port;
	private Address address;
	private Spinner leibie;
	/**
	 * Category labels shown in every row's spinner. A position in this list is also used as the
	 * index into taxList, so both lists are read in the same order.
	 */
	private List<String> lblist;
	private ArrayAdapter<String> lbAdapter;
	/**
	 * Tax rates read by the same spinner position as lblist; each entry is parsed as a double when
	 * tax is summed at submit time.
	 */
	private List<String> taxList;
	private Button back;
	private TextView contitle;
	private ImageButton add_leibie;
	private ImageButton remove_leibie;
	/**
	 * Goods rows in the order they were added; dynalayout holds the same views in the same order,
	 * which remove_leibie relies on when it removes by index.
	 */
	private List<LinearLayout> linlist = new ArrayList<LinearLayout>();
	private TextView submintOrderForA_warring;
	private List<String> sblbList;
	private ArrayAdapter<String> sblbAdapter;
	private Button submit_submit;//putOrder button
	private TextView depot_submit_tv1;
	private TextView depot_submit_tv2;
	private CheckBox depot_submit_cb1;//使用积分复选框
	private CheckBox depot_submit_cb2;//使用返点复选框
	private CheckBox depot_submit_cb3;//支持保价复选框
	private CheckBox depot_submit_cb4;//优惠券复选框
	private EditText depot_submit_et1;
	private EditText depot_submit_et2;
	private EditText depot_submit_et4;
	private RadioGroup depot_submit_RG1;//分箱服务radioGroup
	private RadioGroup depot_submit_RG11;//分箱服务radioGroup
	private RadioGroup depot_submit_RG2;//验货服务radioGroup
	private RadioButton depot_submit_rb1;//混装分箱服务radiobutton
	private RadioButton depot_submit_rb11;//单件分箱服务radiobutton
	private RadioButton depot_submit_rb2;//不验货服务radiobutton
	private RadioButton depot_submit_rb22;
	private RadioButton depot_submit_rb3;//固定SKU验货服务radiobutton
	private RadioButton depot_submit_rb4;//非固定SKU验货服务radiobutton
	private LinearLayout depot_submit_safe_rate;
	private LinearLayout fenxianggeshu;
	private TextView fenxiangxian;
	private EditText depot_submit_etnum;
	private CheckBox depot_submit_cbjiagu;//加固服务复选框
	private CheckBox depot_submit_cbpaizhao;//拍照服务复选框
	private CheckBox depot_submit_cbtuihu;//退货服务复选框
	private TextView depot_submit_liuyan;
	private LinearLayout dynalayout;
	SharedPreferences share;
	AsyncHttpClient client;
	private String userId;
	private List<DepotInfo> dpilist;
	/**
	 * Empty means the user picked no split option; at submit time it becomes "2" when several
	 * depot parcels are sent and "4" when only one is.
	 */
	private String free_service1 = "";//分箱服务
	/**
	 * Starts at "2", the same code sent when the inspection group is on anything other than rb3,
	 * so an untouched group still sends a valid code.
	 */
	private String free_service2 = "2";//验货服务
	/**
	 * These cost flags hold "1", "0" or empty; any that are still empty become "0" at submit time.
	 */
	private String cost_service_jg = "";//加固服务
	private String cost_service_pz = "";
	private String cost_service_th = "";
	private String cost_service_qd = "";
	private String url = "";
	private UserInfo userInfo;
	/**
	 * Created while the activity is being built on the main thread, so messages from the loader
	 * thread in initDatas are handled on the UI thread, where the views may be touched.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Loaded user data: shows the points and fandian balances in the two labels.
			case 0:
				String jifen = userInfo.getUser_points()+"";
				if("".equals(jifen)){
					depot_submit_tv1.setText("0");
				}else{
					depot_submit_tv1.setText(jifen);
				}
				String fandian = userInfo.getUser_fandian()+"";
				if("".equals(jifen)){
					depot_submit_tv2.setText("0");
				}else{
					depot_submit_tv2.setText(fandian);
				}
				break;
			case 1:
				// Load failed: an empty UserInfo replaces the result, so the balance checks in the
				// text watchers and focus handler still have an object to read from.
				userInfo = new UserInfo();
				showShortToast("用户信息加载失败！");
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initControl must find the views before initDatas changes their
		// visibility, and initspinner needs both the port read by initDatas and dynalayout found
		// by initControl.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_depot_submittwo);
		client = new AsyncHttpClient();
		initControl();
		initDatas();
		initspinner();
	}
	
	/**
	 * Inflates the first goods row. Port "j" gets its own row layout, and every row's category
	 * spinner uses the one shared lbAdapter.
	 */
	private void initspinner() {
		sblbList = new ArrayList<String>();
		LinearLayout layout; 
		if("j".equals(port.getName())){
			layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.submit_item_j, null);
		}else{
			layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.submit_item, null);
		}
		// When the port has en_report "1", or is port "a", the brand and name fields accept only
		// ASCII letters, digits, space and comma.
		if("1".equals(port.getEn_report())||"a".equals(port.getName())){
			EditText et_pp = (EditText) layout.findViewById(R.id.depot_submit_pp);
			String digits = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890 ,";
			EditText et_name = (EditText) layout.findViewById(R.id.depot_submit_ppname);
			et_pp.setKeyListener(DigitsKeyListener.getInstance(digits));
			et_name.setKeyListener(DigitsKeyListener.getInstance(digits));
		}
		dynalayout.addView(layout);
		linlist.add(layout);
		sblbAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sblbList);
		// Every row later added by add_leibie reuses lbAdapter, so all spinners show the same
		// lblist.
		lblist = AddressConfig.getLbList();
		lbAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, lblist);
		leibie = (Spinner) layout.findViewById(R.id.depot_submit_leibie);
		leibie.setAdapter(lbAdapter);
	}

	private void initControl() {
		taxList = AddressConfig.getTax_sum();
		// The uid saved under LoginActivity.SharedName is read once here and sent with both the
		// user-info and order requests; it is empty if nothing was saved.
		share= getSharedPreferences(LoginActivity.SharedName, MODE_PRIVATE);
		userId = share.getString("uid", "");
		contitle = (TextView) findViewById(R.id.contentTitle);
		contitle.setText("提交订单");
		back = (Button) findViewById(R.id.topBack);
		back.setOnClickListener(this);
		add_leibie = (ImageButton) findViewById(R.id.add_leibie);
		add_leibie.setOnClickListener(this);
		remove_leibie = (ImageButton) findViewById(R.id.remove_leibie);
		remove_leibie.setOnClickListener(this);
		submintOrderForA_warring = (TextView) findViewById(R.id.submintOrderForA_warring);
		submintOrderForA_warring.setOnClickListener(this);
		submit_submit = (Button) findViewById(R.id.submit_submit);
		submit_submit.setOnClickListener(this);
		depot_submit_tv1 = (TextView) findViewById(R.id.depot_submit_tv1);
		depot_submit_tv2 = (TextView) findViewById(R.id.depot_submit_tv2);
		//使用积分
		depot_submit_cb1 = (CheckBox) findViewById(R.id.depot_submit_cb1);//使用积分
		depot_submit_cb2 = (CheckBox) findViewById(R.id.depot_submit_cb2);//使用返点
		depot_submit_cb3 = (CheckBox) findViewById(R.id.depot_submit_cb3);//保价
		depot_submit_cb4 = (CheckBox) findViewById(R.id.depot_submit_cb4);//优惠券
		depot_submit_cb1.setOnCheckedChangeListener(this);
		depot_submit_cb2.setOnCheckedChangeListener(this);
		depot_submit_cb3.setOnCheckedChangeListener(this);
		depot_submit_cb4.setOnCheckedChangeListener(this);
		depot_submit_et1 = (EditText) findViewById(R.id.depot_submit_et1);
		depot_submit_et1.setOnFocusChangeListener(this);
		// Checks each edit against the loaded points balance. An amount above it shows an alert
		// and resets the field to "0". That reset fires this watcher again, and the "0" then
		// passes.
		depot_submit_et1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field, such as right after the user clears it, is skipped so that
				// parseInt is never given an empty string.
				if(!("".equals(s)||s.length()==0)){
					int jifen = Integer.parseInt(""+s);
					int userJifen = userInfo.getUser_points();
					if(userJifen<jifen){
						new AlertDialog.Builder(Depot_SubmitTwoActivity.this).setMessage("您的积分不足"+jifen).show();
						depot_submit_et1.setText("0");
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		depot_submit_et2 = (EditText) findViewById(R.id.depot_submit_et2);
		depot_submit_et2.setOnFocusChangeListener(this);
		// Same check as for depot_submit_et1, but against the fandian balance; an amount above it
		// resets the field to "0".
		depot_submit_et2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!("".equals(s)||s.length()==0)){
					int fandian = Integer.parseInt(""+s);
					int userFandian = userInfo.getUser_fandian();
					if(userFandian<fandian){
						new AlertDialog.Builder(Depot_SubmitTwoActivity.this).setMessage("您的返点不足"+fandian).show();
						depot_submit_et2.setText("0");
					}
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		depot_submit_et4 = (EditText) findViewById(R.id.depot_submit_et4);
		// RG1 and RG11 are alternative split-option groups, and initDatas shows exactly one of
		// them depending on how many depot parcels were passed in.
		depot_submit_RG1 = (RadioGroup) findViewById(R.id.depot_submit_RG1);
		depot_submit_RG11= (RadioGroup) findViewById(R.id.depot_submit_RG11);
		depot_submit_RG11.setOnCheckedChangeListener(this);
		depot_submit_RG2 = (RadioGroup) findViewById(R.id.depot_submit_RG2);
		depot_submit_RG2.setOnCheckedChangeListener(this);
		depot_submit_RG1.setOnCheckedChangeListener(this);
		depot_submit_RG2.setOnCheckedChangeListener(this);
		depot_submit_rb1 = (RadioButton) findViewById(R.id.depot_submit_rb1);
		depot_submit_rb11 = (RadioButton) findViewById(R.id.depot_submit_rb11);
		depot_submit_rb2 = (RadioButton) findViewById(R.id.depot_submit_rb2);
		depot_submit_rb22 = (RadioButton) findViewById(R.id.depot_submit_rb22);
		depot_submit_rb3 = (RadioButton) findViewById(R.id.depot_submit_rb3);
		depot_submit_rb4 = (RadioButton) findViewById(R.id.depot_submit_rb4);
		fenxianggeshu = (LinearLayout) findViewById(R.id.fenxianggeshu);
		fenxiangxian = (TextView) findViewById(R.id.fenxiangxian);
		depot_submit_etnum = (EditText) findViewById(R.id.depot_submit_etnum);
		// Keeps the split count at two or more while a split option is chosen. Clearing the field
		// puts "2" back at once, and for example typing "1" with rb1 or rb11 checked alerts and
		// resets to "2". Setting the text from inside the watcher triggers it again, and the new
		// value "2" passes.
		depot_submit_etnum.addTextChangedListener(new TextWatcher() {
			
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				if(!("".equals(s)||s.length()==0)){
					int i = Integer.parseInt(""+s);
					// With neither rb1 nor rb11 checked, a value below 2 is kept, which lets RG1's
					// other option store "1".
					if(depot_submit_rb11.isChecked()){
						if(i<2){
							new AlertDialog.Builder(Depot_SubmitTwoActivity.this).setMessage("单件分箱个数不能小于2").show();
							depot_submit_etnum.setText("2");
						}
					}
					if(depot_submit_rb1.isChecked()){
						if(i<2){
							new AlertDialog.Builder(Depot_SubmitTwoActivity.this).setMessage("混装分箱个数不能小于2").show();
							depot_submit_etnum.setText("2");
						}
					}
					
				}else{
						new AlertDialog.Builder(Depot_SubmitTwoActivity.this).setMessage("分箱个数最少为2").show();
						depot_submit_etnum.setText("2");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// The reinforcement, photo and return checkboxes share onCheckedChanged, which writes "1"
		// or "0" into the matching cost_service field.
		depot_submit_cbjiagu = (CheckBox) findViewById(R.id.depot_submit_cbjiagu);
		depot_submit_cbjiagu.setOnCheckedChangeListener(this);
		depot_submit_cbpaizhao = (CheckBox) findViewById(R.id.depot_submit_cbpaizhao);
		depot_submit_cbpaizhao.setOnCheckedChangeListener(this);
		depot_submit_cbtuihu = (CheckBox) findViewById(R.id.depot_submit_cbtuihu);
		depot_submit_cbtuihu.setOnCheckedChangeListener(this);
		dynalayout = (LinearLayout) findViewById(R.id.dynaload);
		depot_submit_liuyan = (TextView) findViewById(R.id.depot_submit_liuyan);
		depot_submit_safe_rate = (LinearLayout) findViewById(R.id.depot_submit_safe_rate);
	}
	
	
	
	/**
	 * Starts the user-info load on a worker thread, then reads the extras on the main thread. The
	 * Intent must carry "port", "address" and "dpilist", because the rest of the screen reads them
	 * without null checks.
	 */
	private void initDatas() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
						// The request is built from SESSIONID and the stored uid.
						String url =String.format("https://app.parcel-depot.example/user_info.ashx?session_id=%s&user_id=%s",SESSIONID,userId);
						String result = HttpUtils.postByHttpClient(Depot_SubmitTwoActivity.this, url);
						Gson gson = new Gson();
						// Gson maps the response body onto UserInfo. The result goes to the
						// handler as message 0, or as message 1 when it is null; any exception
						// also sends 1.
						userInfo = gson.fromJson(result, UserInfo.class);
						handler.sendEmptyMessage(userInfo != null ? 0 : 1);
				}catch(Exception e){
					handler.sendEmptyMessage(1);
				}
				
			}
		}).start();
		Bundle bundle=this.getIntent().getExtras();
		port = (PortInfo)bundle.get("port");
		address=(Address) bundle.get("address");
		dpilist = (List<DepotInfo>)bundle.get("dpilist");
		// Port "a" shows an underlined link-style notice and hides the mixed-split option rb1.
		if("a".equals(port.getName())){
			submintOrderForA_warring.setText(Html.fromHtml("<u><font color=#1111EE>A渠道申报需求及禁运物品，点此查看</font></u>"));
			submintOrderForA_warring.setVisibility(View.VISIBLE);
			depot_submit_rb1.setVisibility(View.GONE);
		}else{
			submintOrderForA_warring.setVisibility(View.GONE);
		}
		// A single depot parcel gets the RG11 options and several get RG1, matching the
		// free_service1 defaults used at submit time.
		if(dpilist.size()==1){
			depot_submit_RG11.setVisibility(View.VISIBLE);
			depot_submit_RG1.setVisibility(View.GONE);
		}else{
			depot_submit_RG11.setVisibility(View.GONE);
			depot_submit_RG1.setVisibility(View.VISIBLE);
		}
		// The insurance row stays visible only when the port's safe rate equals exactly 0.02.
		if(port.getSafe_rate()!=0.02)
			depot_submit_safe_rate.setVisibility(View.GONE);
	}
	
	/**
	 * Handles every checkbox on the screen. Unchecking points, fandian or coupon clears and
	 * disables the matching input, so the value submitted falls back to "0" or an empty coupon.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.depot_submit_cb1://使用积分
			if(isChecked){
				depot_submit_et1.setEnabled(true);
			}else{
				depot_submit_et1.setText("0");
				depot_submit_et1.setEnabled(false);
			}
			break;
		case R.id.depot_submit_cb2://使用返点
			
			if(isChecked){
				depot_submit_et2.setEnabled(true);
			}else{
				depot_submit_et2.setText("0");
				depot_submit_et2.setEnabled(false);
			}
			break;
		case R.id.depot_submit_cb4://优惠券
			if(isChecked){
				depot_submit_et4.setEnabled(true);
			}else{
				depot_submit_et4.setText("");
				depot_submit_et4.setEnabled(false);
			}
			break;

		// The reinforcement and photo flags follow their boxes directly and are sent as the first
		// and fourth entries of cost_service.
		case R.id.depot_submit_cbjiagu://加固
			if(isChecked)
				cost_service_jg= "1";
			else
				cost_service_jg="0";
			break;
		case R.id.depot_submit_cbpaizhao:
			if(isChecked)
				cost_service_pz = "1";
			else
				cost_service_pz = "0";
			break;
		// Checking the return service unchecks reinforcement and photo and locks them. The
		// setChecked(false) calls fire this listener again for those boxes, which resets their
		// flags to "0". Unchecking unlocks both boxes but leaves them unchecked.
		case R.id.depot_submit_cbtuihu://退货
			if(isChecked){
				cost_service_th = "1";
				depot_submit_cbjiagu.setChecked(false);
				depot_submit_cbpaizhao.setChecked(false);
				depot_submit_cbjiagu.setClickable(false);
				depot_submit_cbpaizhao.setClickable(false);
			}
			else{
		       cost_service_th = "0";
		       depot_submit_cbjiagu.setClickable(false);
				depot_submit_cbpaizhao.setClickable(false);
				depot_submit_cbjiagu.setClickable(true);
			    depot_submit_cbpaizhao.setClickable(true);
			}
	
			
			break;
		}
		
	}

	/**
	 * Turns the radio selections into service codes. RG1 gives rb1 as "3" and its other option as
	 * "2"; RG11 gives rb11 as "1" and rb22 as "4"; RG2 gives rb3 as "1" and anything else as "2".
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(group.getId()){
		case R.id.depot_submit_RG1://分箱服务
			if(checkedId == R.id.depot_submit_rb1){
				fenxianggeshu.setVisibility(View.VISIBLE);
				fenxiangxian.setVisibility(View.VISIBLE);
				// Choosing rb1 shows the split-count row and seeds it with "2", the smallest value
				// the etnum watcher accepts.
				depot_submit_etnum.setText("2");
				free_service1 = "3";
			}
			else{
				// Any other RG1 choice hides the count row and sets "1". The watcher keeps it
				// because rb1 is no longer checked.
				depot_submit_etnum.setText("1");
				fenxianggeshu.setVisibility(View.GONE);
				fenxiangxian.setVisibility(View.GONE);
				free_service1 = "2";
			}
			break;
		case R.id.depot_submit_RG11://分箱服务
			if(checkedId == R.id.depot_submit_rb11){
				fenxianggeshu.setVisibility(View.VISIBLE);
				fenxiangxian.setVisibility(View.VISIBLE);
				free_service1 = "1";
			}else if(checkedId == R.id.depot_submit_rb22){
				fenxianggeshu.setVisibility(View.GONE);
				fenxiangxian.setVisibility(View.GONE);
				free_service1 = "4";
			}
			break;
		case R.id.depot_submit_RG2://验货服务
			if(checkedId == R.id.depot_submit_rb3)
				free_service2 = "1";
			else
				free_service2 = "2";
			break;
		}
		
	}

	/**
	 * Dispatches the screen's buttons: back, the port "a" notice, submit, and adding or removing
	 * goods rows.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.topBack:
			finish();
			break;
		// Opens the port "a" notice page in whatever app handles ACTION_VIEW for that address.
		case R.id.submintOrderForA_warring:
			String url = "http://www.parcel-depot.example/CostShow/AIntro.aspx";
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");    
			Uri content_url = Uri.parse(url);   
			intent.setData(content_url);
			startActivity(intent);
			break;
		// Builds and sends the order. Rows are checked in order, and the first missing or invalid
		// field shows a toast and returns, so a partly filled form is never sent.
		case R.id.submit_submit:
			// Prices and counts are kept per row so the declared value can be summed after the
			// loop, in the same order as the rows.
			List<Double> tempPrice=new ArrayList<Double>();
			List<Double> tempCount=new ArrayList<Double>();
			String toName = "";
			String toNum = "";
			String toPrice = "";
			String toTax = "";
			String toClass="";
			String toUnit="";
			String toBrand="";
			String toValue;
			String toInsure = "0";
			String toEx_num = "";
			String toWeight;
			String toQudao;
			String toCoupon;
			String toFree_service;
			String toCost_service;
			String toPoints;
			String toFandian;
			String toAddr;
			String toFx_num;
			String toTax_num;
			// Accumulates rate × price × count over all rows; for example a rate of 0.1 on 3 items
			// at 20 gives 6.0, which is sent as tax_sum "6.00".
			double tax=0;
			if(linlist.size()>0){
				for(int i=0;i<linlist.size();i++){
					LinearLayout ll = linlist.get(i);
					Spinner s = (Spinner) ll.findViewById(R.id.depot_submit_leibie);
					// Reads the tax rate at the spinner's position before the category is checked,
					// so a row still on the placeholder category contributes its rate to toTax
					// before the loop returns.
					String tempTax = taxList.get(s.getSelectedItemPosition());
					// Every joined field puts "_" between rows and none after the last row; for
					// example two names "cup" and "pen" become "cup_pen".
					if(i==linlist.size()-1){
						toTax+=tempTax;
					}else{
						toTax+=tempTax+"_";
					}
					String liebie = lblist.get(s.getSelectedItemPosition()).trim();
					if("请选择货物类别".equals(liebie)){
						showShortToast("请选择货物类别");
						return;
					}
					if(i==linlist.size()-1){
						toClass+=liebie;
					}else{
						toClass+=liebie+"_";
					}
					EditText et_pp = (EditText) ll.findViewById(R.id.depot_submit_pp);
					String pp = et_pp.getText().toString();
					if(("").equals(pp)){
						showShortToast("请输入品牌");
						return;
					}
					System.out.println(StringUtil.isChineseChar(pp));
					// Port "b" refuses a brand when StringUtil.isChineseChar reports true for it.
					if("b".equals(port.getName())&&StringUtil.isChineseChar(pp)){
						showShortToast(port.getName().toUpperCase()+"渠道品牌不能为中文");
						return;
					}
					// The pattern is empty either way, so the brand goes into toBrand only
					// trimmed, with no characters removed.
					String regEx="";
					if("0".equals(port.getEn_report())){
						regEx="";
					}
					Pattern p;
					Matcher m;
					p = Pattern.compile(regEx);
					if(i==linlist.size()-1){
						m = p.matcher(pp);
						toBrand += m.replaceAll("").trim();
					}else{
						m = p.matcher(pp);
						toBrand += m.replaceAll("").trim()+"_";
					}
					EditText et_name = (EditText) ll.findViewById(R.id.depot_submit_ppname);
					String name = et_name.getText().toString();
					// An underscore inside a name becomes a comma, so in toName "_" only ever
					// separates rows.
					if(name.contains("_")){
						name=name.replace("_", ",");
					}
					if(("").equals(name)){
						showShortToast("请输入名称！");
						return;
					}
					System.out.println("name"+name);
					System.out.println(StringUtil.checkNameChese(name));
					// Port "j" requires the name to pass StringUtil.checkNameChese.
					if("j".equals(port.getName())){
						if(!StringUtil.checkNameChese(name)){
							showShortToast(port.getName().toUpperCase()+"渠道品名只能为中文");
							return;
						}
					}
					regEx="";
					if("0".equals(port.getEn_report())){
						regEx="";
					}
					p = Pattern.compile(regEx);
					if(i==linlist.size()-1){
						m = p.matcher(name);
						toName += m.replaceAll("").trim();
					}else{
						m = p.matcher(name);
						toName += m.replaceAll("").trim()+"_";
					}
				
					EditText et_price = (EditText) ll.findViewById(R.id.depot_submit_ppdj);
					String price = et_price.getText().toString();
					if(("").equals(price)){
						showShortToast("请输入价格！");
						return;
					}
					
					// Price and count are parsed as doubles, and the original text is sent
					// unchanged in price and num.
					tempPrice.add(Double.parseDouble(price));
					if(i==linlist.size()-1){
						toPrice+=price;
					}else{
						toPrice+=price+"_";
					}
					EditText et_count = (EditText) ll.findViewById(R.id.depot_submit_ppnum);
					String count = et_count.getText().toString();
					
					if(("").equals(count)){
						showShortToast("请输入数量！");
						return;
					}
					tempCount.add(Double.parseDouble(count));
					if(i==linlist.size()-1){
						toNum+=count;
					}else{
						toNum+=count+"_";
					}
					
					EditText et_unit = (EditText) ll.findViewById(R.id.depot_submit_ppdw);
					String unit = et_unit.getText().toString();
					if(("").equals(unit)){
						showShortToast("请输单位！");
						return;
					}
					if(i==linlist.size()-1){
						toUnit+=unit;
					}else{
						toUnit+=unit+"_";
					}
					tax=tax+Double.parseDouble(taxList.get(s.getSelectedItemPosition()))*Double.parseDouble(price)*Double.parseDouble(count);
				}
			}
			// Two decimals with at least one integer digit; for example 37.0 formats as "37.00"
			// and 0 as "0.00".
			DecimalFormat df = new DecimalFormat("#####0.00");
			Double tempValue=0.00;
			// Declared value is the sum of price × count per row; for example rows of 12.5 × 2 and
			// 3 × 4 give 37.0, sent as "37.00".
			for(int i=0;i<tempPrice.size();i++){
				tempValue=tempValue+tempPrice.get(i)*tempCount.get(i);
			}
			toValue = df.format(tempValue);
			double tempToWeight=0;
			// Total weight is the sum of the depot parcels' weights, and their ex_num values are
			// joined with "_" in list order.
			for(int i=0;i<dpilist.size();i++){
				DepotInfo d = dpilist.get(i);
				tempToWeight+=d.getWeight();
				if(i==dpilist.size()-1){
					toEx_num+=d.getEx_num();
				}else{
					toEx_num+=d.getEx_num()+"_";
				}
			}
			toWeight = df.format(tempToWeight);
			//路线
			toQudao = port.getName().toUpperCase();
			//优惠券
			String et4 = ""+depot_submit_et4.getText();
			// The coupon text is sent in upper case, and is empty when the coupon box is
			// unchecked.
			toCoupon = et4.toUpperCase();
			//未选择分箱服务时使用默认值
			if("".equals(free_service1)){
			    // The fallback follows the same parcel-count rule that decides whether RG1 or RG11
			    // is shown.
			    if(dpilist.size()>1){
			    	free_service1 = "2";
			    }else{
			    	free_service1 = "4";
			    }
			}
			// Flags never touched by a checkbox become "0". cost_service is then sent in the order
			// jg, qd, th, pz; for example only reinforcement checked gives "1,0,0,0".
			if("".equals(cost_service_jg))
				cost_service_jg = "0";
			if("".equals(cost_service_pz))
				cost_service_pz = "0";
			if("".equals(cost_service_th))
				cost_service_th = "0";
			if("".equals(cost_service_qd))
				cost_service_qd = "0";
			//分箱与验货服务
			toFree_service = free_service1+","+free_service2;
			//其它服务
			toCost_service = cost_service_jg+","+cost_service_qd+","+cost_service_th+","+cost_service_pz;
			
			//积分
			String et1 = ""+depot_submit_et1.getText();
			// Points and fandian are sent as the raw field text; they are "0" when their checkbox
			// was unchecked.
			toPoints = et1;
			//返点
			String et2 = ""+depot_submit_et2.getText();
			toFandian = et2;
			//地址
			toAddr = address.getId()+"";
			//保价
			if(depot_submit_cb3.isChecked()){
				// Insurance is only computed when cb3 is checked; otherwise "0" is sent. It is
				// value × safe rate × 6.4, so a value of "100.00" at rate 0.02 gives "12.80".
				toInsure = df.format(Double.parseDouble(toValue)*port.getSafe_rate()*6.4);
				System.out.println(toInsure+"、、、、、、、、、、、、、、、、、、、、、、、、、、、、、。/////////////"+(Double.parseDouble(toValue)*port.getSafe_rate()));
			}
			
			//分箱数量
			String et_fxNum = ""+depot_submit_etnum.getText();
			toFx_num = et_fxNum;
			//总税
			toTax_num = df.format(tax);
			//用户留言
			String remark = ""+depot_submit_liuyan.getText();
			System.out.println("toName="+toName);
			System.out.println("toNum="+toNum);
			System.out.println("toPrice="+toPrice);
			System.out.println("toTax="+toTax);
			System.out.println("toClass="+toClass);
			System.out.println("toUnit="+toUnit);
			System.out.println("toBrand="+toBrand);
			System.out.println("toValue="+toValue);
			System.out.println("toInsure="+toInsure);
			System.out.println("toEx_num="+toEx_num);
			System.out.println("toWeight="+toWeight);
			System.out.println("toQudao="+toQudao);
			System.out.println("toCoupon="+toCoupon);
			System.out.println("toFree_service="+toFree_service);
			System.out.println("toCost_service="+toCost_service);
			System.out.println("toPoints="+toPoints);
			System.out.println("toFandian="+toFandian);
			System.out.println("toAddr="+toAddr);
			System.out.println("toTax_num="+toTax_num);
			System.out.println("toFx_num="+toFx_num);
			System.out.println("remark="+remark);
			
			// Every parameter is a string; the multi-row ones carry one "_"-separated entry per
			// goods row, in the same row order.
			RequestParams params=new RequestParams();
			params.put("session_id", SESSIONID);
			params.put("user_id", userId);
			params.put("name", toName);
			params.put("num", toNum);
			params.put("price", toPrice);
			params.put("tax", toTax);
			params.put("class", toClass);
			params.put("unit", toUnit);
			params.put("brand", toBrand);
			params.put("value", toValue);
			params.put("insure", toInsure);
			params.put("ex_num", toEx_num);
			params.put("weight", toWeight);
			params.put("qudao", toQudao);
			params.put("coupon", toCoupon);
			params.put("free_service", toFree_service);
			params.put("cost_service", toCost_service);
			params.put("points", toPoints);
			params.put("fandian",toFandian);
			params.put("addr", toAddr);
			params.put("tax_sum", toTax_num);
			params.put("fx_num", toFx_num);
			params.put("remark", remark);
			// Sending is asynchronous, so this handler returns at once and the response is handled
			// in MyToPutOrderTask1's callbacks.
			MyToPutOrderTask1(params);
			break;
		case R.id.add_leibie:
			// Port "j" stops at three rows: once linlist holds three, adding is refused.
			if(linlist.size()>2&&"j".equals(port.getName())){
				showShortToast("J渠道最多只能申报三类");
				return;
			}
			System.out.println("、、、、、、、、、、、、、、、、、、、、、、、、、、、");
			System.out.println(port.getName()+"品牌：");
			// For port "j" the last row must have a category, a name and a price that is not empty
			// and not the text "0". Its count and unit are then overwritten with "1" and a fixed
			// unit before a new "j" row is appended.
			if("j".equals(port.getName())){
				LinearLayout ll = linlist.get(linlist.size()-1);
				EditText et_pp = (EditText) ll.findViewById(R.id.depot_submit_pp);
				Spinner s = (Spinner) ll.findViewById(R.id.depot_submit_leibie);
				String liebie = lblist.get(s.getSelectedItemPosition()).trim();
				if("请选择货物类别".equals(liebie)){
					showShortToast("请选择货物类别");
					return;
				}
				EditText et_name1 = (EditText) ll.findViewById(R.id.depot_submit_ppname);
				String name1 = et_name1.getText().toString()+"".trim();
				if("".equals(name1)){
					showShortToast("第"+linlist.size()+"类的名称不能为空！");
					return;
				}
				EditText et_price = (EditText) ll.findViewById(R.id.depot_submit_ppdj);
				String price1 = et_price.getText().toString()+"".trim();
				if("".equals(price1)){
					showShortToast("第"+linlist.size()+"类的价格不能为空！");
					et_price.setFocusable(true);
					return;
				}
				if("0".equals(price1)){
					showShortToast("第"+linlist.size()+"类的价格不能为0！");
					et_price.setFocusable(true);
					return;
				}
				EditText et_count = (EditText) ll.findViewById(R.id.depot_submit_ppnum);
				et_count.setText("1");
				EditText et_unit = (EditText) ll.findViewById(R.id.depot_submit_ppdw);
				et_unit.setText("个");
				LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.submit_item_j, null);
				dynalayout.addView(layout);
				linlist.add(layout);
				leibie = (Spinner) layout.findViewById(R.id.depot_submit_leibie);
				leibie.setAdapter(lbAdapter);
				// Once there are at least two rows, the remove button is shown.
				if(linlist.size()>1)
					remove_leibie.setVisibility(View.VISIBLE);
			}else{
				// For other ports the last row must have a category, a non-empty brand (not
				// Chinese for port "b"), a name, a price and count that are neither empty nor "0",
				// and a unit before another row is added.
				LinearLayout ll = linlist.get(linlist.size()-1);
				EditText et_pp = (EditText) ll.findViewById(R.id.depot_submit_pp);
				Spinner s = (Spinner) ll.findViewById(R.id.depot_submit_leibie);
				String liebie = lblist.get(s.getSelectedItemPosition()).trim();
				if("请选择货物类别".equals(liebie)){
					showShortToast("请选择货物类别");
					return;
				}
				String pinpai = et_pp.getText().toString()+"".trim();
				if("".equals(pinpai)){
					showShortToast("第"+linlist.size()+"类的品牌不能为空！");
					return;
				}
				if("b".equals(port.getName())&&StringUtil.checkNameChese(pinpai)){
					showShortToast("B渠道品牌不能为中文");
					return;
				}
				EditText et_name1 = (EditText) ll.findViewById(R.id.depot_submit_ppname);
				String name1 = et_name1.getText().toString()+"".trim();
				if("".equals(name1)){
					showShortToast("第"+linlist.size()+"类的名称不能为空！");
					return;
				}
				EditText et_price = (EditText) ll.findViewById(R.id.depot_submit_ppdj);
				String price1 = et_price.getText().toString()+"".trim();
				
				if("".equals(price1)){
					showShortToast("第"+linlist.size()+"类的价格不能为空！");
					et_price.setFocusable(true);
					return;
				}
				
				if("0".equals(price1)){
					showShortToast("第"+linlist.size()+"类的价格不能为0！");
					et_price.setFocusable(true);
					return;
				}
				EditText et_count = (EditText) ll.findViewById(R.id.depot_submit_ppnum);
				String count1 = et_count.getText().toString().trim();
				if("".equals(count1)){
					showShortToast("第"+linlist.size()+"类的数量不能为空！");
					et_count.setFocusable(true);
					return;
				}
				if("0".equals(count1)){
					showShortToast("第"+linlist.size()+"类的数量不能为0！");
					et_count.setFocusable(true);
					return;
				}
				
				EditText et_unit = (EditText) ll.findViewById(R.id.depot_submit_ppdw);
				String unit1 = et_unit.getText().toString()+"".trim();
				if("".equals(unit1)){
					showShortToast("第"+linlist.size()+"类的单位不能为空！");
					return;
				}
			
				LinearLayout layout; 
				if("j".equals(port.getName())){
					layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.submit_item_j, null);
				}else{
					layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.submit_item, null);
				}
				// Unlike the first row built in initspinner, rows added here restrict brand and
				// name input only when en_report is "1"; port "a" alone does not trigger it.
				if("1".equals(port.getEn_report())){
					EditText et_pp1 = (EditText) layout.findViewById(R.id.depot_submit_pp);
					String digits = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ,";
					EditText et_name2 = (EditText) layout.findViewById(R.id.depot_submit_ppname);
					et_pp1.setKeyListener(DigitsKeyListener.getInstance(digits));
					et_name2.setKeyListener(DigitsKeyListener.getInstance(digits));
				}
				dynalayout.addView(layout);
				linlist.add(layout);
				leibie = (Spinner) layout.findViewById(R.id.depot_submit_leibie);
				leibie.setAdapter(lbAdapter);
				if(linlist.size()>1)
					remove_leibie.setVisibility(View.VISIBLE);
			}
			
			break;
		case R.id.remove_leibie:
			// Removes the last row from both lists. Once the list has shrunk, its size equals the
			// child index of the removed view, because rows are appended to linlist and dynalayout
			// together.
			linlist.remove(linlist.size() - 1);
			dynalayout.removeViewAt(linlist.size());
			// With one row left the remove button is hidden again, so the last remaining row
			// cannot be removed through it.
			if(linlist.size() == 1)
				remove_leibie.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Posts the order parameters while a modal progress dialog is showing. A JSON object reply
	 * dismisses the dialog and then either reports a failure code or opens MainActivity with the
	 * new order number.
	 */
	public void MyToPutOrderTask1(RequestParams params){
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage("正在提交");
		progress.show();
		client.post("https://app.parcel-depot.example/order_submit.ashx", params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				progress.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String result) {
				super.onSuccess(statusCode, headers, result);
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject result) {
				super.onSuccess(statusCode, headers, result);
				progress.dismiss();
				AppContext appContext= (AppContext)getApplication();
				try {
					System.out.println(result+"result");
					// The reply must contain a boolean "success"; a missing key throws
					// JSONException, which is only printed, so the user sees no message.
					boolean flag = (Boolean) result.get("success");
					if(!flag){
						appContext.setSubmintOrder(false);
						String msg = ""+result.get("msg");
						// Failure codes "1" to "6" map to their own toasts; any other msg value
						// only records the failure in AppContext without showing anything.
						if("1".equals(msg)){
							showShortToast("凭据不正确");
						}else if("2".equals(msg)){
							showShortToast("库存单号已提交");
						}else if("3".equals(msg)){
							showShortToast("超过渠道限重");
						}else if("4".equals(msg)){
							showShortToast("优惠券不合法");
						}else if("5".equals(msg)){
							showShortToast("积分不合法");
						}else if("6".equals(msg)){
							showShortToast("返点不合法");
						}
					}else{
						// On success, order_num, the session id and flag "33" go to MainActivity,
						// AppContext records that an order was submitted, and this screen
						// finishes.
						String orderId = (String) result.get("order_num");
						BasicNameValuePair name1 = new BasicNameValuePair("orderId", orderId);
						BasicNameValuePair name2 = new BasicNameValuePair("sessionId", SESSIONID);
						BasicNameValuePair name3 =new BasicNameValuePair("flag", "33");
						IntentUtil.start_activity(Depot_SubmitTwoActivity.this, MainActivity.class, name1,name2,name3);
						showShortToast("提交订单成功");
						appContext.setSubmintOrder(true);
					   finish();
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Both failure callbacks close the dialog and show the same toast, whether the error
			// body arrived as plain text or as JSON.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				System.out.println("`````````````````````````````````````"+statusCode+responseString);
				super.onFailure(statusCode, headers, responseString, throwable);
				progress.dismiss();
				showShortToast("提交订单失败！");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				progress.dismiss();
				showShortToast("提交订单失败！");
			}
			
		});
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	
		
	}
	/**
	 * Walks the rows and stops at the first one whose price or count is empty or the exact text
	 * "0", showing a toast for it; the method returns nothing.
	 */
	private void calculation(){
		for(int i=0;i<linlist.size();i++){
			LinearLayout l = linlist.get(i);
			EditText _price = (EditText) l.findViewById(R.id.depot_submit_ppdj);
			String c_price = _price.getText().toString();
			if(("").equals(c_price)){
				showShortToast("请输入价格！");
				break;
			}
			if("0".equals(c_price)){
				showShortToast("數量不能为0");
				break;
			}
			EditText _count = (EditText) l.findViewById(R.id.depot_submit_ppnum);
			String c_count = _count.getText().toString();
			if(("").equals(c_count)){
				showShortToast("请输入數量！");
				break;
			}
			if("0".equals(c_count)){
				showShortToast("數量不能为0");
				break;
			}
		}
		
	}

	/**
	 * When the points or fandian field loses focus, its amount is checked again against the loaded
	 * balance. An empty field counts as 0, and an amount that is too high only raises an alert,
	 * without resetting the field.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v.getId()==R.id.depot_submit_et1){
			if(!hasFocus){
				String jifenStr = ""+depot_submit_et1.getText();
				int jifen = "".equals(jifenStr) ? 0 : Integer.parseInt(jifenStr);
				int userJifen = userInfo.getUser_points();
				if(userJifen<jifen){
					new AlertDialog.Builder(Depot_SubmitTwoActivity.this).setMessage("您的积分不足"+jifen).show();
				}
			}
				
			}else if(v.getId()==R.id.depot_submit_et2){
				if(!hasFocus){
					String fandianStr = ""+depot_submit_et2.getText();
					int fandian = "".equals(fandianStr) ? 0 : Integer.parseInt(fandianStr);
					int userFandian = userInfo.getUser_fandian();
					if(userFandian<fandian){
						new AlertDialog.Builder(Depot_SubmitTwoActivity.this).setMessage("您的返点不足"+fandian).show();
					}
				}
		}
		
	}
	
}
