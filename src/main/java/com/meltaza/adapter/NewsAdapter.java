/*
 * Binds NewsInfo items to rows showing a title and a date, with views cached in a ViewHolder tag.
 * addList and addItem append to the held list and notify the list view at once. IsRepeat scans a
 * list for an id that matches one chosen item.
 */
package com.meltaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltaza.R;
import com.meltaza.entity.NewsInfo;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {

	private Context context = null;
	private List<NewsInfo> list = new ArrayList<NewsInfo>();

	public NewsAdapter(Context context, List<NewsInfo> list) {
		this.context = context;
		this.list = list;
	}

	public void addList(List<NewsInfo> list1) {
		if (list1 != null) {
			// Appends to the list passed to the constructor, which the caller may also hold.
			list.addAll(list1);
			this.notifyDataSetChanged();
		}
	}
	
	public NewsInfo getNews(int position) {
		return list.get(position);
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
		public TextView title;
		public TextView content;
		private TextView id;
		public TextView date;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.news_listview_item_layout, null);
			holder.title = (TextView) view.findViewById(R.id.news_listview_item_title);
			holder.content = (TextView) view
					.findViewById(R.id.news_listview_item_content);
 
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
 		holder.title.setText(list.get(position).getTitle()+"");
 		// The content view shows the date, not the content.
 		holder.content.setText(list.get(position).getDate()+"");

		return view;
	}

	public void addItem(NewsInfo newsInfo) {
		list.add(newsInfo);
		this.notifyDataSetChanged();

	}

	// 是否存在重复的集合
	public boolean IsRepeat(List<NewsInfo> item, List<NewsInfo> listall,
			int num) {
		boolean IsRepeat = false;
		// Compares the item at index num-1 against every entry in listall and stops at the first
		// match; num 3 compares item.get(2).id. num must lie between 1 and item.size().
		for (int i = 0; i < listall.size(); i++) {
			if (listall.get(i).id == item.get(num - 1).id) {
				IsRepeat = true;
				break;
			}
		}

		return IsRepeat;
	}
}
