/*
 * Binds a list of Waybill entities to rows inflated from waybill_list_item, showing each waybill's
 * number in upper case, its name, its date and its content text. The adapter keeps the caller's
 * list reference rather than copying it, so the count and the rows follow whatever that list holds
 * when each call is made. getView reuses recycled rows through a ViewHolder stored in the row's
 * tag, so the four findViewById lookups run once per inflated row, not once per bind.
 */
package com.meltaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltaza.R;
import com.meltaza.entity.Waybill;

import java.util.List;

/**
 * 运单列表适配器
 */
public class WaybillAdapter extends BaseAdapter {

	private Context context;
	private List<Waybill> list;
	private LayoutInflater inflater;

	public WaybillAdapter(Context context, List<Waybill> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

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
		// The position itself is the id, so ids change whenever items are inserted or removed
		// ahead of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			// 导入布局并赋值给convertview
			convertView = inflater.inflate(R.layout.waybill_list_item, null);
			holder = new ViewHolder();
			holder.waybill_num = (TextView) convertView
					.findViewById(R.id.waybill_num);
			holder.waybill_name = (TextView) convertView
					.findViewById(R.id.waybill_name);
			holder.waybill_date = (TextView) convertView
					.findViewById(R.id.waybill_date);
			holder.waybill_state = (TextView) convertView
					.findViewById(R.id.waybill_state);
			// Storing the holder in the tag is what lets the else branch recover it when the row
			// is recycled.
			convertView.setTag(holder);
		} else {
			// 获得ViewHolder对象
			holder = (ViewHolder) convertView.getTag();
		}
		
		Waybill entity = list.get(position);

		// Uses the default locale for upper-casing, and a null thd makes this throw.
		holder.waybill_num.setText(entity.getThd().toUpperCase());
		// Keeps the first ten characters of the date string, and a date shorter than ten
		// characters makes substring throw StringIndexOutOfBoundsException.
		holder.waybill_date.setText(entity.getDate().substring(0, 10));
		holder.waybill_state.setText(entity.getContent());
		holder.waybill_name.setText(entity.getName());

		return convertView;
	}

	class ViewHolder {
		public TextView waybill_num;
		public TextView waybill_name;
		public TextView waybill_date;
		public TextView waybill_state;
	}
}
