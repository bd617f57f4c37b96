/*
 * Binds a list of Address entries to rows of an Android list view, inflating each row once and
 * caching its text views in a ViewHolder kept as the view's tag. getView fills the name, an
 * upgrade notice, and a summary of the address and phone number for each position. getDatas hands
 * back the same list the adapter reads from.
 */
package com.meltaza.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltaza.R;
import com.meltaza.entity.Address;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

	private Context context = null;
	private List<Address> datas = null;

	class ViewHolder {
		public TextView tvId = null;
		public TextView tvName = null;
		public TextView tvAddress = null; 
		@SuppressWarnings("unused")
		public Object data = null;
		private TextView tvUpdate = null;
	}

	public AddressAdapter(Context context, List<Address> data) {
		super();
		this.datas = data;
		this.context = context;
	}

	public int getCount() {
		// A null list yields zero rows, so the list view asks for no views; getItem and getView
		// still need a non-null list.
		return datas == null? 0 : datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.address_listview_item_layout, parent, false);

			holder = new ViewHolder();

			holder.tvId = (TextView) convertView
					.findViewById(R.id.tvAddressId);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tvAddressName);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.addressSummary);
			holder.tvUpdate = (TextView) convertView
					.findViewById(R.id.tvAddressUpdate); 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Address bean = datas.get(position);
		holder.tvName.setText(bean.getName());
		System.out.println(bean.getUpgrade());
		if (bean != null) {
			// An upgrade value of "0" after trimming shows a small red HTML notice. Any other
			// value clears the text, which a recycled row needs. getUpgrade must not return null.
			if ("0".equals(bean.getUpgrade().trim())){
				holder.tvUpdate.setText(Html.fromHtml("\n\n<font color=red><small>需升级</small></font>"));
			}else{
				holder.tvUpdate.setText("");
			}
			// The summary reads as state，city，addr, with the mobile number on a second line.
			holder.tvAddress.setText(bean.getState() + "，" + bean.getCity()
					+ "，" + bean.getAddr() + "\n" + bean.getMobi());
		}

		return convertView;
	}

	public List<Address> getDatas() {
		return datas;
	}

}
