/*
 * Shows the tracking history of one shipment number passed in the launching intent. onCreate shows
 * the number upper-cased and starts Ex_numLogisticeTask with a query built from the session id,
 * stored user id and encoded number. The task fetches the reply off the main thread, then splits
 * its parallel time and state strings into arrays for ExNumLogisticsAdapter, or reveals the
 * empty-result label.
 */
package com.meltaza;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.meltaza.adapter.ExNumLogisticsAdapter;
import com.meltaza.https.HttpUtils;

import org.json.JSONObject;

public class Ex_numLogisticsActivity extends BaseActivity{
	private TextView title;
	private Button back;
	
	private ListView ex_num_logistics_list;
	private TextView ex_num_logistics_num,ex_num_logitis_nothing;
	private String ex_num;
	private ExNumLogisticsAdapter adapter;

	SharedPreferences share;
	private String user_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ex_num_logistics);
		
		share=getSharedPreferences(LoginActivity.SharedName,Activity.MODE_PRIVATE);
		user_id=share.getString("uid", "");
		
		title= (TextView) findViewById(R.id.contentTitle);
		title.setText("查询结果");
		
		back=(Button) findViewById(R.id.topBack);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ex_num_logistics_list=(ListView) findViewById(R.id.ex_num_logistics_list);
		ex_num_logistics_num=(TextView) findViewById(R.id.ex_num_logistics_num);
		ex_num_logitis_nothing=(TextView) findViewById(R.id.ex_num_logitis_nothing);
		
		// The activity must be started with an "ex_num" extra; without extras getExtras() returns
		// null and this line throws.
		ex_num=(String) this.getIntent().getExtras().get("ex_num");
		System.out.println(ex_num+"ex_num");
		ex_num_logistics_num.setText(ex_num.toUpperCase());
		
		// Uri.encode escapes the number so characters such as spaces or '&' can't break the query;
		// user_id is empty when no "uid" was stored.
		String URL=String.format("https://app.courier.example/state_info.ashx?session_id=%s&user_id=%s&thd_num=%s", super.SESSIONID, user_id,Uri.encode(ex_num));
		new Ex_numLogisticeTask().execute(URL);
	}
	
	

	class Ex_numLogisticeTask extends AsyncTask<String, Void, String>{
		String json;
		@Override
		protected String doInBackground(String... params) {
			json=HttpUtils.postByHttpClient(Ex_numLogisticsActivity.this, params[0]);
			System.out.println(json);
			return json;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

				try {
					JSONObject obj=new JSONObject(result);
					String state=(String) obj.get("state");
					String time=(String) obj.get("time");
					// Both '|' and '&' act as separators, so they are unified before splitting;
					// e.g. "t1|t2&t3" becomes ["t1","t2","t3"].
					String newStateStr = state.replace("|", "&");
					String newTimeStr = time.replace("|", "&");	
			
					String[] timeStr=newTimeStr.split("&");
					String[] stateStr=newStateStr.split("&");
					// An empty time string splits to [""], and a string of only separators such as
					// "&" splits to an empty array because split drops trailing empties; both mean
					// no records.
					if (timeStr.length==0||"".equals(timeStr[0])){
						ex_num_logitis_nothing.setVisibility(View.VISIBLE);
					}else{
						adapter=new ExNumLogisticsAdapter(timeStr, stateStr, Ex_numLogisticsActivity.this);
						ex_num_logistics_list.setAdapter(adapter);
					}
				}catch (Exception e) {
					ex_num_logitis_nothing.setVisibility(View.VISIBLE);
				}
			}
	}
}
