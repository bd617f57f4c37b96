/*
 * Binds Notice items to rows showing an icon, a title and upper-cased content, caching the views
 * in a ViewHolder tag. The icon is chosen by the notice flag, a string from "0" to "6". removelist
 * empties the whole list and refreshes the view.
 */
package com.meltaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltaza.R;
import com.meltaza.entity.Notice;

import java.util.ArrayList;
import java.util.List;

public class InformationAdapter extends BaseAdapter {

	private Context context = null;
	private List<Notice> list = new ArrayList<Notice>();

	public InformationAdapter(Context context, List<Notice> list) {
		this.context = context;
		// The caller's list is kept, so removelist clears it for the caller too.
		this.list = list;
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
 		return position;
	}

	class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView content;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_information, null);
			holder.img = (ImageView) view.findViewById(R.id.item_information_img);
			holder.title = (TextView) view
					.findViewById(R.id.item_information_title);
			holder.content = (TextView) view
					.findViewById(R.id.item_information_content);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Flags pick the background: 0 address, 1 broadcasting, 2 and 6 news, 3 warehouse, 4
		// price, 5 service. Any other flag sets nothing, so a recycled row keeps its earlier icon.
		if((list.get(position).getFlag()=="0")||("0".equals(list.get(position).getFlag()))){
			holder.img.setBackgroundResource(R.drawable.home_middle_address);
		}else if ((list.get(position).getFlag()=="1")||"1".equals(list.get(position).getFlag())) {
			holder.img.setBackgroundResource(R.drawable.home_middle_broadcasting);
		}else if ((list.get(position).getFlag()=="2")||"2".equals(list.get(position).getFlag())) {
			holder.img.setBackgroundResource(R.drawable.home_middle_news);
		}else if ((list.get(position).getFlag()=="3")||"3".equals(list.get(position).getFlag())) {
			holder.img.setBackgroundResource(R.drawable.home_middle_warehouse);
		}else if ((list.get(position).getFlag()=="4")||"4".equals(list.get(position).getFlag())) {
			holder.img.setBackgroundResource(R.drawable.home_middle_price);
		}else if ((list.get(position).getFlag()=="5")||"5".equals(list.get(position).getFlag())) {
			holder.img.setBackgroundResource(R.drawable.home_middle_service);
		}else if ((list.get(position).getFlag()=="6")||"6".equals(list.get(position).getFlag())) {
			holder.img.setBackgroundResource(R.drawable.home_middle_news);
		}

		// Appending "" turns a null title into the text "null". Content must be non-null, because
		// toUpperCase runs on it first.
		holder.title.setText(list.get(position).getTitle() + "");
		holder.content.setText((list.get(position).getContent().toUpperCase() + ""));

		return view;
	}
	/**
	 * 清空list
	 */
	public void removelist(int position) {
		// The position argument is not used and every item is removed. notifyDataSetChanged then
		// makes the list view redraw with zero rows.
		list.clear();
		this.notifyDataSetChanged();
	}

}
