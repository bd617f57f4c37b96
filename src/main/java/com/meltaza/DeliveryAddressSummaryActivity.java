/*
 * Shows the signed-in user's saved delivery addresses and opens the add or edit screens. initData
 * builds the address query from the stored user id and SESSIONID and starts an AddressTask. The
 * task fetches and parses the reply in the background, then on the UI thread either installs a new
 * AddressAdapter over the loaded list or shows a toast chosen from the shared address field.
 * Loading runs on create and again on every resume, so returning from the add or edit screen
 * refreshes the list.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltaza.adapter.AddressAdapter;
import com.meltaza.entity.Address;
import com.meltaza.https.HttpUtils;
import com.meltaza.utils.IntentUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 地址簿
 */
public class DeliveryAddressSummaryActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	public static String UID = "uid";
	Gson gson;
	SharedPreferences share;
	private TextView title;
	private Button btnCancle = null;
	private Button btnAdd = null;
	private ListView lvListView = null;
	private AddressAdapter adpAdapter = null;
	Address address = new Address();
	
	List<Address> list = new ArrayList<Address>();
	/**
	 * Maps status codes to toasts. Code 1 also reloads the list so a deletion shows at once.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			   case 0:
				   showLongToast("地址删除失败！");break;
			   case 1:
				   showLongToast("地址删除成功！");
				   initData();
				   break;
			   case 2:showLongToast("用户登录凭证过期！");break;
			   case 3:showLongToast("地址不存在！");break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_address_summary);
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initView() {
		title = (TextView) this.findViewById(R.id.contentTitle);
		title.setText("地址簿");
		btnCancle = (Button) this.findViewById(R.id.topBack);
		btnCancle.setOnClickListener(this);
		btnAdd = (Button) this.findViewById(R.id.title_add);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setOnClickListener(this);

		lvListView = (ListView) findViewById(R.id.lvListView);
		lvListView.setOnItemClickListener(this);
	}

	private void initData() {
		share = getSharedPreferences(LoginActivity.SharedName, MODE_PRIVATE);
		// If no uid is stored, the query is sent with an empty user_id.
		String userId = share.getString(UID, "");
		String AddrInfo = String.format("https://app.courier.example/addr_info.ashx?session_id=%s&user_id=%s&id=%s",
				SESSIONID, userId, "0");
		new AddressTask().execute(AddrInfo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBack:
			this.finish();
			break;

		case R.id.title_add:
			IntentUtil.start_activity(this, AddAddressActivity.class);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View itemLayout,
			int position, long id) {
		Class<DeliveryAddressActivity> c = DeliveryAddressActivity.class;
		// list is replaced together with the adapter in onPostExecute, so position here indexes
		// the rows currently shown.
		Address a = list.get(position);
		int addressId = a.getId();
		String update = a.getUpgrade();
		IntentUtil.start_activity_objs(this, c, new Object[] { update, addressId}, new String[] {
				"update", "addressId" });
	}
	
	class AddressTask extends AsyncTask<String, Void, Boolean> {
		ProgressDialog progress = new ProgressDialog(DeliveryAddressSummaryActivity.this);
		List<Address> loaded;

		@Override
		protected Boolean doInBackground(String... urls) {
			String result="";
			// address is an activity field that onPostExecute reads, so it is reset before each
			// load to keep an earlier load's flags out.
			address = new Address();
			try {
	    		// Any request error counts as failure. address starts fresh for each load and a
	    		// failed request marks it, so onPostExecute reports a network error from that.
	    		result=HttpUtils.postByHttpClient(DeliveryAddressSummaryActivity.this, urls[0]);
			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}
			// An empty reply, or one that does not start with [ or { after trimming, counts as a
			// network fault. success is set true so that onPostExecute picks the network message.
			if("".equals(result) || result == null || !(result.trim().startsWith("[") || result.trim().startsWith("{"))){
				address.success = true;// 网络异常，或返回的不是JSON
                return false;
			}
			gson = new Gson();
			Type listType = new TypeToken<List<Address>>() {}.getType();
			try {
                  // Fills the list that onPostExecute hands to the adapter. Overall success is
                  // read from the first element's flag.
                  loaded = gson.fromJson(result, listType);
                  // Example: if the first entry has success true, the task returns true and the
                  // whole list is shown. If that entry has success false and msg "2", a no-data
                  // toast is queued and the task returns false.
                  if(loaded.get(0).isSuccess()){
                  	return true;
                  }else {
                  	if(loaded.get(0).getMsg()=="2" || "2".equals(loaded.get(0).getMsg())){
                  		// 后台线程不能直接弹出提示
                  		runOnUiThread(new Runnable() {
                  			public void run() {
                  				showLongToast("没有数据！");
                  			}
                  		});
                  	}
                  	return false;
				  }
			} catch (Exception e) {
				        // the response is a single status object instead of a list
				        address = gson.fromJson(result, Address.class);
				        // A reply that would not parse as a list, or whose first entry could not
				        // be read, is reparsed as one Address, and that object's own flag is the
				        // result. For example, success false with msg "1" leads to the
				        // expired-credentials toast.
				        return address.isSuccess();
				}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setMessage("正在加载");
			// The dialog appears before the background work starts and is dismissed first in
			// onPostExecute.
			progress.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		    progress.dismiss();
			// address is only filled when the reply was a single status object or the request
			// failed; in other failures it keeps its default state.
			if (result) {
				list = loaded;
				adpAdapter = new AddressAdapter(DeliveryAddressSummaryActivity.this, list);
				lvListView.setAdapter(adpAdapter);
			} else {
				// A false flag means the server refused. msg "1" is read as expired credentials
				// and anything else as no addresses. A true flag with a false result comes from
				// the non-JSON branch above, hence the network message.
				if(!address.isSuccess()){
					 if("1"==address.getMsg()|| "1".equals(address.getMsg())){
						 showLongToast("登录凭证失效，请重新登录！");
					 }else{
						 showLongToast("没有地址！");
					 }
				 }else {
					showLongToast("网络异常，请重新登录！");
				}
			}
		}
	}
}
