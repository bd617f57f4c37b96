/*
 * Loads one order's details from the server and shows them as a header plus three tabs. onCreate
 * first runs initControl, which reads the stored uid and session id and binds the views, then
 * reads the intent extras and starts OrderInfoTask with a URL built from those values. The task
 * parses the reply with Gson. Only on success does it fill the header, store the order in
 * orderSerializ and call tabhostInit, so the tabs never exist without order data. The extras flag
 * and ismsg decide what the back button does and which tab opens first.
 */
package com.meltaza;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meltaza.entity.OrderInfo;
import com.meltaza.https.HttpUtils;
import com.meltaza.other.ActivityMeg;
import com.meltaza.utils.IntentUtil;
import com.umeng.analytics.MobclickAgent;

public class OrderContentActivity extends TabActivity implements View.OnClickListener{
	private Button back;
	private TextView title;
	private String orderId;
	private String SESSIONID;
	/**
	 * Holds the "flag" extra. When it is "1", the back button opens MainActivity before finishing,
	 * instead of only finishing.
	 */
	private String flag;
	SharedPreferences share;
	private String user_id;
	/**
	 * Holds the "ismsg" extra. When it is "1", tabhostInit opens the remark tab instead of the
	 * order tab.
	 */
	private String msg;
	//文本视图
	private TextView ordr_content_num;
	private TextView ordr_content_date;
	private TextView ordr_content_state;
	private TextView ordr_content_consignee;
	private TextView ordr_content_phone;
	private TextView ordr_content_address;
	private TextView ordr_content_code;     //邮编
	private Button order_submint;
	private ScrollView order_content_scroll;

	private TabHost tabhost;  //标签主机
	/**
	 * The indexes match radioButtonId and the tab order added in tabhostInit: 0 is order, 1 is
	 * rate and 2 is remark.
	 */
	private RadioButton[] radioButton = new RadioButton[3] ;
    private int[] radioButtonId = new int[] {R.id.order_content_tab_item_1,R.id.order_content_tab_item_2,R.id.order_content_tab_item_3};
    /**
     * Replaced by the parsed order just before tabhostInit, which serializes it into every tab's
     * intent.
     */
    private OrderInfo orderSerializ=new OrderInfo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this line
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_order_content);
		ActivityMeg.getInstance().addActivity(this);
		// Must run before the URL is built, because it sets SESSIONID and user_id; if the
		// preferences lack them, both become empty strings.
		initControl();
		Bundle paras = getIntent().getExtras(); 
	    orderId = (String) paras.get("orderId");
	    msg=(String)paras.get("ismsg");
	    flag=(String)paras.get("flag");
		String URL = String.format("https://app.orders-api.example/order_info.ashx?session_id=%s&user_id=%s&order_num=%s",SESSIONID,user_id,orderId);
		new OrderInfoTask().execute(URL);
		
	}


	private void initControl() {
		// The preferences file name is shared with LoginActivity, which the code expects to have
		// stored "uid" and "SESSIONID".
		share = getSharedPreferences(LoginActivity.SharedName, MODE_PRIVATE);
		user_id=share.getString("uid", "");
		SESSIONID = share.getString("SESSIONID", "");
		title=(TextView)findViewById(R.id.homeTitle);
		title.setText("订单详情");
		back=(Button)findViewById(R.id.homeTopBack);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("1".equals(flag)){
					IntentUtil.start_activity(OrderContentActivity.this, MainActivity.class);
					finish();
				}else{
					finish();
				}
				
			}
		});
		
		ordr_content_num=(TextView)findViewById(R.id.ordr_content_num);
		ordr_content_date=(TextView)findViewById(R.id.ordr_content_date);
		ordr_content_state=(TextView)findViewById(R.id.ordr_content_state);
		ordr_content_consignee=(TextView)findViewById(R.id.ordr_content_consignee);
		ordr_content_phone=(TextView)findViewById(R.id.ordr_content_phone);
		ordr_content_address=(TextView)findViewById(R.id.ordr_content_address);
		ordr_content_code=(TextView)findViewById(R.id.ordr_content_code);
		order_submint=(Button)findViewById(R.id.order_submint);
		order_submint.setOnClickListener(this);
		order_content_scroll=(ScrollView)findViewById(R.id.order_content_scroll);
	}
	
	
	public void tabhostInit(){

		tabhost = this.getTabHost();
		// One bundle carrying the order under the key "order" is attached to all three tab
		// intents; each tab activity reads it from there.
		Intent orderIntent=new Intent(this, OrderContent_orderActivity.class);
		Bundle bundle=new Bundle();
		bundle.putSerializable("order", orderSerializ);
		orderIntent.putExtras(bundle);
		
		tabhost.addTab(tabhost.newTabSpec("order").setIndicator("11").setContent(orderIntent));
		tabhost.addTab(tabhost.newTabSpec("rate").setIndicator("22").setContent(new Intent(this,OrderContent_rateActivity.class).putExtras(bundle)));
		tabhost.addTab(tabhost.newTabSpec("remark").setIndicator("33").setContent(new Intent(this,OrderContent_remarkActivity.class).putExtras(bundle)));

		// The radio buttons are looked up and wired only here, so they take effect only after a
		// successful load.
		for(int i = 0;i<radioButton.length;i++) {
            radioButton[i] = (RadioButton)findViewById(radioButtonId[i]);
			radioButton[i].setOnClickListener(onClickListener);
		}
		// Checking the matching radio button keeps the indicator in step with the tab chosen in
		// code.
		if("1".equals(msg)){
			tabhost.setCurrentTabByTag("remark");
			radioButton[2].setChecked(true);
		}else{
			tabhost.setCurrentTabByTag("order");
			radioButton[0].setChecked(true);
		}
	}
	
	    View.OnClickListener onClickListener = new View.OnClickListener() {
		//3个按钮一个监听器
		@Override
		public void onClick(View v) {

			// One listener serves all three radio buttons and maps each view id to its tab tag.
			switch (v.getId()) {
			case R.id.order_content_tab_item_1:
				tabhost.setCurrentTabByTag("order");
				Bundle bundle=new Bundle();
				bundle.putInt("test",1);
				break;
			case R.id.order_content_tab_item_2:
				tabhost.setCurrentTabByTag("rate");
				break;
			case R.id.order_content_tab_item_3:
				tabhost.setCurrentTabByTag("remark");
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
		//订单详情异步线程
		class OrderInfoTask extends AsyncTask<String, Void, OrderInfo>{
			/**
			 * Shown in onPreExecute and dismissed in each of the three branches of onPostExecute.
			 */
			ProgressDialog progress = new ProgressDialog(OrderContentActivity.this);
			String json;
			OrderInfo orderInfo;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progress.setMessage("正在加载");
				progress.show();
			}

			@Override
			protected void onPostExecute(OrderInfo order) {
				super.onPostExecute(order);
				//请求失败或应答无法解析
				if(order==null){
					progress.dismiss();
					Toast.makeText(OrderContentActivity.this, "订单加载失败", Toast.LENGTH_SHORT).show();
				//判断登录是否超时
				}else if(!order.isSuccess()){
					progress.dismiss();
					IntentUtil.start_activity(OrderContentActivity.this, LoginActivity.class);
					Toast.makeText(OrderContentActivity.this,"请重新登录", Toast.LENGTH_LONG).show();
					
				}else{
					/**将解析后的订单信息渲染到布局文件上**/
					if(order.getNum()!=null&&!"".equals(order.getNum())){
						ordr_content_num.setText(order.getNum().toUpperCase());
					}			
					ordr_content_date.setText(order.getDate());
					ordr_content_state.setText(order.getState());
					ordr_content_date.setText(order.getDate());
					String addr=order.getAddr();
					if(addr!=null&&!"".equals(addr)){					
					try {
						
						// The address is a slash-separated string. For "road/zip/name/phone",
						// index 0 goes to the address, 1 to the postal code, 2 to the consignee
						// and 3 to the phone. Missing trailing parts leave their views untouched,
						// and parts beyond index 3 are ignored.
						String[] strarray = addr.split("/");
						for (int i = 0; i < strarray.length; i++) {
							if(i==2){
								ordr_content_consignee.setText(strarray[i]);
							}
							if(i==1){
								ordr_content_code.setText(strarray[i]);
							}
							if(i==3){
								ordr_content_phone.setText(strarray[i]);
							}
							if(i==0){
								ordr_content_address.setText(strarray[i]);
							}
						}
						

						} catch (Exception e) {
							Toast.makeText(OrderContentActivity.this, "加载地址信息出错！", Toast.LENGTH_SHORT).show();
						}
					}
					orderSerializ=order;
					tabhostInit();
					progress.dismiss();
					// Returns the scroll view to the top once the tabs have been added below the
					// header.
					order_content_scroll.smoothScrollTo(0, 0);
				}
				
			}

			@Override
			protected OrderInfo doInBackground(String... params) {	
				// Runs off the main thread. The parsed OrderInfo goes back through onPostExecute
				// on the UI thread.
				json=HttpUtils.postByHttpClient(OrderContentActivity.this, params[0]);
				orderInfo = new OrderInfo();		
					Gson gson = new Gson();
					try {
						// Any exception from Gson becomes null, which onPostExecute reports as a
						// load failure.
						orderInfo=gson.fromJson(json, OrderInfo.class);
					} catch (Exception e) {
						orderInfo=null;
					}
						
					return orderInfo;
			}
		}


		

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			default:
				break;
			}
		}
		

}
