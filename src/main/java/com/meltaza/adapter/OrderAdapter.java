/*
 * Adapts a list of Order records to rows showing number, date, state and cost, with views cached
 * through a ViewHolder tag. addList appends a page to the held list and clearList empties it.
 * IsRepeat tells whether a new page ends with the same order number as the held list. The context
 * is used only to get the LayoutInflater and is not kept.
 */
package com.meltaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltaza.R;
import com.meltaza.entity.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private Context context;
	// 存储每一行要显示的数据
	private List<Order> orderList = new ArrayList<Order>();
	private LayoutInflater inflater;

	public OrderAdapter(Context context, List<Order> orderList) {

		System.out.println(context + "context");
		inflater = LayoutInflater.from(context);
		// The caller's list is used directly; a null list throws at the size call below.
		this.orderList = orderList;
		System.out.println(orderList.size());
	}

	public void addList(List<Order> list) {
		if (list != null) {
			this.orderList.addAll(list);
		}
	}

	public Order getOrder(int position) {
		return this.orderList.get(position);
	}

	// 清空list
	public void clearList() {
		this.orderList.clear();
		this.orderList.removeAll(orderList);

	}

	// 读取全部条目数据
	@Override
	public int getCount() {
		return this.orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public TextView order_order_num;
		public TextView order_money;
		public TextView order_date_font;
		public TextView order_date;
		public TextView order_state;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 这部分代码用来装载要显示的item
		ViewHolder hoder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_list_item, null);
			hoder = new ViewHolder();
			hoder.order_order_num = (TextView) convertView
					.findViewById(R.id.order_order_num);
			hoder.order_money = (TextView) convertView
					.findViewById(R.id.order_money);
			hoder.order_date_font = (TextView) convertView
					.findViewById(R.id.order_date_font);
			hoder.order_date = (TextView) convertView
					.findViewById(R.id.order_date);
			hoder.order_state = (TextView) convertView
					.findViewById(R.id.order_state);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHolder) convertView.getTag();
		}

		Order order = this.orderList.get(position);
		// getNum and getDate must be non-null, and the date needs at least ten characters, since
		// only the first ten are shown.
		hoder.order_order_num.setText(order.getNum().toUpperCase());
		hoder.order_date.setText(order.getDate().substring(0, 10));
		hoder.order_state.setText(order.getState());
		double f = order.getCost();
		// Cost is shown with two decimals behind a yuan sign, so 12.5 becomes ¥12.50.
		hoder.order_money.setText("¥" + String.format("%.2f", f));
		return convertView;
	}

	// 是否存在重复的集合
	public boolean IsRepeat(List<Order> newsorderList) {
		// Numbers are trimmed before they are compared, so surrounding spaces do not matter. Both
		// lists must be non-empty.
		String orderNewNum = newsorderList.get(newsorderList.size() - 1)
				.getNum().trim();
		String orderOldId = this.orderList.get(orderList.size() - 1).getNum()
				.trim();
		boolean IsRepeat = false;
		if (orderNewNum.equals(orderOldId)) {
			IsRepeat = true;
		}

		return IsRepeat;
	}
}
