/*
 * Lists the charging channels with their first-pound and additional-pound prices, and opens a
 * detail screen for the tapped row. initControl fills three position-aligned lists from
 * AddressConfig and wires the views. initData then attaches MyAdapter, which reads those lists for
 * each row. A tap passes the row's label as the "qudao" extra to ChargingStandardContentActivity,
 * which picks its layout by that exact text, so the labels on both screens must match character
 * for character.
 */
package com.meltaza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.meltaza.config.AddressConfig;
import com.meltaza.utils.IntentUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 收费标准
 */
public class ChargingStandardActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button back;
	private TextView title;
	private ListView charing_standrad_list;
	/**
	 * Row labels. Their size sets the adapter's row count, and the two weight lists are read at
	 * the same index.
	 */
	private List<String> list;
	private List<String> weightList;
	private List<String> lastWeightList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charging_standard);
		initControl();
		initData();
	}
	
	private void initData(){
		MyAdapter adapter = new MyAdapter();
		charing_standrad_list.setAdapter(adapter);
	}
	
	private void initControl(){
		back = (Button) this.findViewById(R.id.topBack);
		back.setOnClickListener(this);
		title = (TextView) this.findViewById(R.id.contentTitle);
		title.setText("收费标准");
		list = new ArrayList<String>();
		list = AddressConfig.getChargingStandard();
		// The weight lists are indexed by list's positions, so each needs an entry at every priced
		// row's index. For example, row 3 reads weightList.get(3) and lastWeightList.get(3).
		weightList = new ArrayList<String>();
		weightList = AddressConfig.getChargingWeight();
		lastWeightList = AddressConfig.getChargingLastWeight();
		charing_standrad_list = (ListView) this.findViewById(R.id.charing_standrad_list);
		charing_standrad_list.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.topBack: this.finish(); break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Class<ChargingStandardContentActivity> c = ChargingStandardContentActivity.class;
		// The channel is identified by its label text. getItemId returns 0 for every row, so
		// position is the only link back to list.
		String qudao = list.get(position);
		BasicNameValuePair name = new BasicNameValuePair("qudao",qudao);
		IntentUtil.start_activity(this, c, name);
	}
	
	class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater = LayoutInflater.from(ChargingStandardActivity.this);
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row already carries its ViewHolder in its tag, so the five child lookups
			// run only once per inflated row.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.charing_standard_list, null);
				viewHolder = new ViewHolder();
				viewHolder.charging_standard_num = (TextView) convertView.findViewById(R.id.charging_standard_num);
				viewHolder.charging_standard_name = (TextView) convertView.findViewById(R.id.charging_standard_name);
				viewHolder.charging_standard_font = (TextView) convertView.findViewById(R.id.charging_standard_font);
				viewHolder.charging_standard_state = (TextView) convertView.findViewById(R.id.charging_standard_state);
				viewHolder.charging_standard_date = (TextView) convertView.findViewById(R.id.charging_standard_date);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.charging_standard_num.setText(list.get(position));
			// The two rows that are not channels, other fees and related notes, have no pound
			// prices, so their price texts are cleared. A recycled view would otherwise keep an
			// earlier row's prices.
			if("其他费用".equals(list.get(position))){
				viewHolder.charging_standard_name.setText("");
				viewHolder.charging_standard_font.setText("");
			}else if("相关说明".equals(list.get(position))){
				viewHolder.charging_standard_name.setText("");
				viewHolder.charging_standard_font.setText("");
			}else{
				viewHolder.charging_standard_name.setText("首磅："+weightList.get(position));
				viewHolder.charging_standard_font.setText("续磅："+lastWeightList.get(position));
			}
			
			return convertView;
		}
		
		class ViewHolder{
			public TextView charging_standard_num;
			public TextView charging_standard_name;
			public TextView charging_standard_font;
			public TextView charging_standard_state;
			public TextView charging_standard_date;
		}
		
	}

}
