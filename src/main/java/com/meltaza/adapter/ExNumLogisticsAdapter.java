/*
 * Shows a shipment tracking timeline from two parallel string arrays, time and state, with one row
 * per index. The row count comes from time, so state must be at least as long. Each row shows its
 * time text and its state text. A state that holds an http link is rendered as HTML through
 * MxgsaTagHandler, with link taps enabled.
 */
package com.meltaza.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltaza.R;
import com.meltaza.utils.MxgsaTagHandler;

public class ExNumLogisticsAdapter extends BaseAdapter {

	private Context mContext;
	private String[] time;
	private String[] state;
	private LayoutInflater inflater;

	public ExNumLogisticsAdapter(String[] timeStr, String[] stateStr,
			Context context) {
		this.time = timeStr;
		this.state = stateStr;
		this.mContext = context;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		// The row count equals the length of the time array, which must not be null.
		return time.length;
	}

	@Override
	public Object getItem(int position) {
		return time[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 这部分代码用来装载要显示的item
		ViewHolder hoder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ex_num_logistice_item, null);
			hoder = new ViewHolder();
			hoder.ex_num_logistice_time = (TextView) convertView
					.findViewById(R.id.ex_num_logistice_time);
			hoder.ex_num_logistice_content = (TextView) convertView
					.findViewById(R.id.ex_num_logistice_content);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHolder) convertView.getTag();
		}
		// The time text is set here for every row; the branches below only set the same value
		// again.
		hoder.ex_num_logistice_time.setText(time[position]);

		String str = time[position];
		if (position == 0) {
			hoder.ex_num_logistice_time.setText(str);
		} else {
			if (str == null || "".equals(str)) {

			} else {
				try {
					hoder.ex_num_logistice_time.setText(str);

				} catch (Exception e) {

				}
			}
		}

		String stateStr = state[position];
		// Plain text is set first, so rows without a link show the state unchanged.
		hoder.ex_num_logistice_content.setText(stateStr);
		if (stateStr.contains("http://")) {
			hoder.ex_num_logistice_content.setText(Html.fromHtml(stateStr, null,
					new MxgsaTagHandler(mContext, stateStr)));
			hoder.ex_num_logistice_content.setClickable(true);
			hoder.ex_num_logistice_content.setMovementMethod(LinkMovementMethod
					.getInstance());
		}
		return convertView;
	}

	class ViewHolder {
		public TextView ex_num_logistice_time;
		public TextView ex_num_logistice_content;
	}

}
