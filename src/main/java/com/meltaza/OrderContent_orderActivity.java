/*
 * Shows the order tab for an OrderInfo that the host activity passes serialized under "order".
 * initData fills the views directly from that object and decodes the comma-separated free_service
 * and cost_service codes into labels. It also starts OrderNumTask, which fetches the package list
 * for the order's gf_num and appends one inflated row per package. When the order is pending, a
 * cancel button appears. It leads through a confirm dialog to a background request whose reply
 * reaches the UI thread through handler, which shows a result message and closes the tab on
 * success.
 */
package com.meltaza;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltaza.entity.OrderContentTabNum;
import com.meltaza.entity.OrderInfo;
import com.meltaza.https.HttpUtils;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderContent_orderActivity extends BaseActivity implements View.OnClickListener{
	private TextView ordr_content_qudao;
	private TextView ordr_content_fx_num;
	private TextView ordr_content_value;
	private TextView ordr_content_remark;
	private TextView ordr_content_tax;
	private TextView ordr_content_cost_goods_count;
	private TextView ordr_content_coupon_num;
	private TextView ordr_content_free_service1;
	private TextView ordr_content_free_service2;
	private TextView ordr_content_cost_service1;
	private TextView ordr_content_cost_service2;
	private TextView ordr_content_cost_service3;
	private TextView ordr_content_cost_service4;
	private LinearLayout ll_gf_num;
	private Button order_cancel;
	SharedPreferences share;
	private String user_id;
	private String orderId;
	/**
	 * Overwritten in initData with the object taken from the intent.
	 */
	private OrderInfo orderInfo=new OrderInfo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_content_order);
		initCtrol();

	initData();
		
		
	}
	private void initData(){
		Intent intent=getIntent();
		// Reads the order that OrderContentActivity.tabhostInit put into the bundle under the key
		// "order".
		orderInfo=(OrderInfo) intent.getSerializableExtra("order");
		
		String ex_num=orderInfo.getGf_num();
		orderId=orderInfo.getNum();
		
		// The order's gf_num is sent as the ex_num parameter to fetch its package rows.
		String URL = String.format("https://app.orders-api.example/depot_info_batch.ashx?session_id=%s&user_id=%s&ex_num=%s", SESSIONID,user_id,ex_num);	
		// The cancel button stays hidden unless the order's state is exactly "待处理".
		if("待处理".equals(orderInfo.getState())){
			order_cancel.setVisibility(View.VISIBLE);
		}
		// The request runs in the background while the fields below are filled at once from the
		// intent data.
		new OrderNumTask().execute(URL);
		/**将解析后的订单信息渲染到布局文件上**/
		DecimalFormat df=new DecimalFormat("#####0.00");  
		ordr_content_qudao.setText(orderInfo.getQudao().toUpperCase());
		ordr_content_fx_num.setText(orderInfo.getFx_num());
		ordr_content_value.setText("$"+df.format(orderInfo.getValue()));
		ordr_content_remark.setText(orderInfo.getRemark());
		ordr_content_tax.setText("¥"+df.format(orderInfo.getTax()));
		int m=0;
		int n=0;
		String free_service=orderInfo.getFree_service();

		String freeServiceArray[]=new String[0];		
		String costServiceArray[]=new String[0];
		String freeService="";
		String freeService2="";		
		String costService=orderInfo.getCost_service();		
		String costService2="";
		String costService3="";
		String costService4="0";
		String costService5="0";
		try{
		// A null string leaves its array empty, and both counts below then equal their lengths, so
		// the view shows "无".
		if(free_service!=null){freeServiceArray = free_service.split(",");}
		if(costService!=null){costServiceArray= costService.split(",");}
		for(int k=0;k<costServiceArray.length;k++){
			System.out.println(costServiceArray[k]+"收费服务");
		}
		// A missing position falls back to "0", which renders as an empty label.
		freeService=freeServiceArray.length>0?freeServiceArray[0]:"0";
		freeService2=freeServiceArray.length>1?freeServiceArray[1]:"0";
		costService2=costServiceArray.length>0?costServiceArray[0]:"0";
		costService3=costServiceArray.length>1?costServiceArray[1]:"0";
		}catch(Exception e){
			
		}
		
		// m and n count the "0" entries. When every entry is "0", the services are shown as "无".
		for(int j=0;j<freeServiceArray.length;j++){

			if("0".equals(freeServiceArray[j])){
				m++;
			}
		}
		
		for(int k=0;k<costServiceArray.length;k++){
			if("0".equals(costServiceArray[k])){
				n++;
			}

		}
		
		// For free_service "2,1", m is 0 while the length is 2, so slot 1 shows "多件合并" and slot 2
		// shows "保留单据". For "0,0", m equals 2 and "无" is shown.
		if(m!=freeServiceArray.length){
			// The first code maps 1, 2 and 3 to their packing labels and 0 to an empty label. Any
			// other value shows "不分箱发货".
			if("0".equals(freeService)){
				ordr_content_free_service1.setText("");
			}else if("1".equals(freeService)){
				ordr_content_free_service1.setText("单件分箱");
			}else if("2".equals(freeService)){
				ordr_content_free_service1.setText("多件合并");
			}else if("3".equals(freeService)){
				ordr_content_free_service1.setText("混装分箱");
			}else{
				ordr_content_free_service1.setText("不分箱发货");
			}	
			
			if("0".equals(freeService2)){
				ordr_content_free_service2.setText("");
			}else if("1".equals(freeService2)){
				ordr_content_free_service2.setText("保留单据");
			}else{
				ordr_content_free_service2.setText("取出单据");
			}
		}else{
			ordr_content_free_service1.setText("无");
		}
		
		// The cost codes are read by position: positions 0 to 3 go to cost views 1 to 4. For
		// "1,0,0,1", n is 2 while the length is 4, so views 1 and 4 get their labels and views 2
		// and 3 are blank.
		if(n!=costServiceArray.length){
			if(costServiceArray.length>2){
				costService4=costServiceArray[2];
			}
			if(costServiceArray.length>3){
				costService5=costServiceArray[3];
			}
			if("0".equals(costService2)){
				ordr_content_cost_service1.setText("");
			}else{
				ordr_content_cost_service1.setText("特殊加固");
			}		
			if("0".equals(costService3)){
				ordr_content_cost_service2.setText("");
			}else{
				ordr_content_cost_service2.setText("清点物品");
			}	
			if("0".equals(costService4)){
				ordr_content_cost_service3.setText("");
			}else{
				ordr_content_cost_service3.setText("退货服务");
			}
			if("0".equals(costService5)){
				ordr_content_cost_service4.setText("");
			}else{
				ordr_content_cost_service4.setText("拍照服务");
			}
			
		}else{
			// When there are no paid services, only the first cost view shows "无"; the other three
			// keep their layout text.
			ordr_content_cost_service1.setText("无");
		}
		// A count of exactly zero shows "无". Any other count is shown as its numeric string.
		if((orderInfo.getGoods_count())==0.0){
			ordr_content_cost_goods_count.setText("无");
		}else{
		ordr_content_cost_goods_count.setText((orderInfo.getGoods_count())+"");
		}
		
		if(orderInfo.getCoupon_num()==null||"".equals(orderInfo.getCoupon_num())){
			ordr_content_coupon_num.setText("无");
		}else{
			ordr_content_coupon_num.setText(orderInfo.getCoupon_num());
		}
	}
		
	private void initCtrol(){
		share = getSharedPreferences(LoginActivity.SharedName, MODE_PRIVATE);
		user_id=share.getString("uid", "");
		ordr_content_qudao=(TextView)findViewById(R.id.ordr_content_qudao);
		ordr_content_fx_num=(TextView)findViewById(R.id.ordr_content_fx_num);
		ordr_content_value=(TextView)findViewById(R.id.ordr_content_value);
		ordr_content_remark=(TextView)findViewById(R.id.ordr_content_remark);
		ordr_content_tax=(TextView)findViewById(R.id.ordr_content_tax);
		ordr_content_cost_goods_count=(TextView)findViewById(R.id.ordr_content_cost_goods_count);
		ordr_content_coupon_num=(TextView)findViewById(R.id.ordr_content_coupon_num);
		ordr_content_free_service1=(TextView)findViewById(R.id.ordr_content_free_service1);
		ordr_content_free_service2=(TextView)findViewById(R.id.ordr_content_free_service2);
		ordr_content_cost_service1=(TextView)findViewById(R.id.ordr_content_cost_service1);
		ordr_content_cost_service2=(TextView)findViewById(R.id.ordr_content_cost_service2);
		ordr_content_cost_service3=(TextView)findViewById(R.id.ordr_content_cost_service3);
		ordr_content_cost_service4=(TextView)findViewById(R.id.ordr_content_cost_service4);
		ll_gf_num=(LinearLayout)findViewById(R.id.ll_gf_num);
		order_cancel=(Button)findViewById(R.id.order_cancel);
		order_cancel.setOnClickListener(this);		
	}
	
	//订单集合数据类TabNum
	private List<OrderContentTabNum> orderNumList;
	
	class OrderNumTask extends AsyncTask<String, Void, List<OrderContentTabNum>>{

		@Override
		protected void onPostExecute(List<OrderContentTabNum> result) {
			super.onPostExecute(result);
			// Each package in the list gets its own inflated row, which is appended to ll_gf_num
			// in list order.
			if(result!=null&&result.size()>0){
				for(int i=0;i<result.size();i++){
				LinearLayout ll=(LinearLayout) LayoutInflater.from(OrderContent_orderActivity.this).inflate(R.layout.ordercontentrate, null);
				TextView ex_num=(TextView) ll.findViewById(R.id.ordr_content_rate_ex_num);
				TextView weight=(TextView) ll.findViewById(R.id.ordr_content_rate_weight);
				TextView name=(TextView) ll.findViewById(R.id.ordr_content_rate_price);
				ex_num.setText(result.get(i).getEx_num().toUpperCase());
				weight.setText(result.get(i).getWeight()+"");
				name.setText(result.get(i).getName());
				ll_gf_num.addView(ll);
				}
			}
		}

		@Override
		protected List<OrderContentTabNum> doInBackground(String... params) {
			String json;
			try {
				System.out.println(params[0]);
				json = HttpUtils.postByHttpClient(OrderContent_orderActivity.this, params[0]);
			
				// The TypeToken keeps the element type, so Gson builds OrderContentTabNum objects
				// rather than untyped maps.
				orderNumList=new Gson().fromJson(json, new TypeToken<List<OrderContentTabNum>>(){}.getType());
			
		
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	
		return orderNumList;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) 
		{
		case R.id.order_cancel:
			show();
			break;
			default:
				break;
		}	
	}
	
 /**
  *删除对话框 
  */
	public void show() {  
	// Only the positive button acts; the negative button just closes the dialog.
	Dialog alertDialog = new AlertDialog.Builder(this).   
	setTitle("确定删除？").   
	setMessage("您确定删除该条订单吗？").   
	setPositiveButton("确定",
		new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		cancelOrder();	
		}
	    }).
	setNegativeButton("取消",
		new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
		
		}
	    }).   
	    create();   
	    alertDialog.show(); 
	} 
	/**
	 * 取消订单
	 */
	private void cancelOrder() {
		// The cancel request runs on a plain thread because network calls are not allowed on the
		// main thread. The reply string is handed to handler for the UI work.
		new Thread(new Runnable() {
			String json;
			String url=String.format("https://app.orders-api.example/order_cancel.ashx?session_id=%s&user_id=%s&order_num=%s", SESSIONID, user_id, orderId);
			@Override
			public void run() {
				json=HttpUtils.postByHttpClient(OrderContent_orderActivity.this, url);
				Message msg=Message.obtain();
				msg.obj=json;
				msg.what=0;
				handler.sendMessage(msg);
			}
		}).start();
		
	}
	
	/**
	 * Built as a field while the activity is created on the main thread, so handleMessage runs
	 * there and may show toasts and finish the activity.
	 */
	private  Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String json=(String)msg.obj;
				JSONObject obj;
				try {
					obj = new JSONObject(json);
					// Reply code "0" means cancelled and closes the tab, "1" means bad credentials
					// and "2" means the order was not found. Any other code shows nothing.
					String msgs=""+obj.get("msg");
					if("0".equals(msgs)){
						Toast.makeText(OrderContent_orderActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
						OrderContent_orderActivity.this.finish();
					}else if("1".equals(msgs)){
						Toast.makeText(OrderContent_orderActivity.this, "凭据不正确，重新登录", Toast.LENGTH_SHORT).show();
					}else if("2".equals(msgs)){
						Toast.makeText(OrderContent_orderActivity.this, "订单不存在", Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};
}
