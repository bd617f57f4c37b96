/*
 * Waybill lookup screen. It lists the user's recent waybills and opens Ex_numLogisticsActivity for
 * a number that is either typed in or tapped in the list. initData reads the stored uid and starts
 * WayAsyncTask. The task parses the JSON array into the list field and returns it only when the
 * first element reports success. onPostExecute either shows the container with an adapter and
 * registers the task as item-click listener, or hides the container with a toast. Both paths pass
 * the chosen number to the next screen under the key "ex_num".
 */
package com.meltaza;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltaza.adapter.WaybillAdapter;
import com.meltaza.entity.Waybill;
import com.meltaza.https.HttpUtils;
import com.meltaza.utils.IntentUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 运单查询
 * 
 */
public class WaybillActivity extends BaseActivity implements View.OnClickListener {
	private Button back;
	private TextView title;
	private EditText ex_num;
	private TextView select;
	private ListView listView;
	SharedPreferences share;
    Gson gson;
    String userId;
	private WaybillAdapter adapter;
	private LinearLayout linearLayout;
	/**
	 * Replaced by the parsed response in doInBackground; onItemClick indexes this same list
	 * object, which is also the one given to the adapter, so positions match rows.
	 */
	private List<Waybill> list=new ArrayList<Waybill>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill);
		initControl();
		initData();
	}
	private void initData() {
		share=this.getSharedPreferences(LoginActivity.SharedName, MODE_PRIVATE);
		// Reuses the account screen's key so all screens read one stored user id.
		userId=share.getString(UserinfoActivitty.UID, "");
		String Way=String.format("https://app.shipping-portal.example/recent_thds.ashx?session_id=%s&user_id=%s", SESSIONID,userId);
		new WayAsyncTask().execute(Way);
	}
	/**
	 * 初始化组件
	 */
	private void initControl(){
		title=(TextView)findViewById(R.id.contentTitle);
		title.setText("运单查询");
		linearLayout=(LinearLayout)findViewById(R.id.waybill_linearlayout);
		select=(TextView)findViewById(R.id.waybill_select);
		select.setOnClickListener(this);
		ex_num=(EditText)findViewById(R.id.waybill_num);
		listView=(ListView)findViewById(R.id.waybill_listview);
		back=(Button)findViewById(R.id.topBack);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.waybill_select:
			// Uppercasing first lets lowercase input pass the prefix and suffix checks below.
			String num=ex_num.getText().toString().toUpperCase();
			// The number must be exactly 14 characters; for example "thd123456789la" becomes
			// "THD123456789LA", which has length 14, starts with THD and ends with LA, so it is
			// accepted.
			if(num.length()==14){
				// Only the first three and the last two characters are checked; the nine
				// characters in between can be anything.
				if(num.substring(0, 3).equals("THD")&&num.substring(12, 14).equals("LA")){
					BasicNameValuePair name=new BasicNameValuePair("ex_num", num+"");
					IntentUtil.start_activity(this, Ex_numLogisticsActivity.class,name);
				}else{
					showLongToast("运单号格式错误！");
				}
			}else{
				showLongToast("运单号输入有误！");
			}
			break;
		case R.id.topBack:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * The task also serves as the list's item-click listener, registered only after a successful
	 * load.
	 */
	class WayAsyncTask extends AsyncTask<String, Void, List<Waybill>> implements AdapterView.OnItemClickListener{
         /**
          * Created at construction, on the UI thread inside initData, before execute.
          */
         ProgressDialog progress=new ProgressDialog(WaybillActivity.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setMessage("正在加载~");
			progress.show();
		}
		@Override
		protected List<Waybill> doInBackground(String... params) {
			String result="";
			try {
				result = HttpUtils.postByHttpClient(WaybillActivity.this, params[0]);
				gson=new Gson();
				Type listType = new TypeToken<List<Waybill>>() {}.getType();
				System.out.println(result);
				// Parsing happens before the empty check; for an empty response Gson returns null,
				// and the check below returns null without reading it.
				list=gson.fromJson(result, listType);
				if(!"".equals(result)){
					// Success is judged from the first element alone; if reading it throws, the
					// catch below returns null.
					if(list.get(0).isSuccess()){
						return list;
					}else{
						return null;
					}
				}else{
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		@Override
		protected void onPostExecute(List<Waybill> result) {
			super.onPostExecute(result);
			progress.dismiss();
			if(result!=null){
				linearLayout.setVisibility(View.VISIBLE);
				adapter=new WaybillAdapter(WaybillActivity.this, result);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				
			}else{
				// Every kind of failure (network, parse, or a false flag) shows this same "no
				// recent waybills" message and hides the list container.
				showLongToast("您最近没有运单信息！");
				linearLayout.setVisibility(View.GONE);
			}
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The thd value of the tapped row becomes the ex_num argument, exactly as a typed
			// number would.
			String num=list.get(position).getThd();
			BasicNameValuePair name=new BasicNameValuePair("ex_num", num+"");
			IntentUtil.start_activity(WaybillActivity.this, Ex_numLogisticsActivity.class,name);
		
		}
		
	}
}
