/*
 * Adapts a list of DepotInfo records to rows with a checkbox, keeping each row's check state in a
 * per-instance map keyed by position. The constructor seeds that map with false for every item,
 * and addList seeds the new positions. The checkbox listener set in getView writes user changes
 * back to the map, so getDepotList can return the checked items. getView looks up every child view
 * on each call instead of reading a cached holder, then restores the checkbox from the map.
 * IsRepeat compares the last id of a newly loaded page with the last id held.
 */
package com.meltaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltaza.R;
import com.meltaza.entity.DepotInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 自定义适配器
public class DepotEdAdapter extends BaseAdapter {

    private Context context;
    private int SelectedIndex = -1;// 选中项
    public List<DepotInfo> depotList = new ArrayList<DepotInfo>();
    /**
     * This map belongs to the instance, unlike DepotAdapter's static one, so two adapters keep
     * separate check states.
     */
    public Map<Integer, Boolean> CheckMap = new HashMap<Integer, Boolean>();
    private List<DepotInfo> depotSelectList = new ArrayList<DepotInfo>();
    private LayoutInflater inflater;

    public DepotEdAdapter(Context context, List<DepotInfo> depotList) {
        this.context = context;
        this.depotList.clear();
        inflater = LayoutInflater.from(context);
        // The caller's list is kept, so later addList and clearList calls act on it.
        this.depotList = depotList;
        configCheckMap(false);// 初始化checkbox map
    }

    // 初始化isCheck的数据
    public void configCheckMap(boolean bool) {
        // Covers positions 0 to size-1; larger keys left from earlier data are kept.
        for (int i = 0; i < depotList.size(); i++) {
            CheckMap.put(i, bool);
        }
    }

    public void addList(List<DepotInfo> list) {
        if (list != null) {
            // The bound uses the size from before addAll. With 5 items held and 3 new, keys 5, 6
            // and 7 are set false.
            for(int i= depotList.size();i<depotList.size()+list.size();i++){
                CheckMap.put(i, false);
            }
            depotList.addAll(list);
        }
    }

    public DepotInfo getDepot(int position) {
        return depotList.get(position);
    }

    public void clearList() {
        if (depotList.size() != 0) {
            depotList.clear();
            depotList.removeAll(depotList);
        }
    }

    @Override
    public int getCount() {
        return depotList.size();
    }

    @Override
    public Object getItem(int position) {
        return depotList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewGroup rowView = null;
        // A recycled row is reused as is. Its children are looked up again below, because this
        // method writes the tag but never reads it.
        if (convertView == null) {
            rowView = (ViewGroup) LayoutInflater.from(context).inflate(
                    R.layout.depot_ed_list_item, parent, false);
        } else {
            rowView = (ViewGroup) convertView;
        }

        TextView depot_order_num = (TextView) rowView
                .findViewById(R.id.depot_order_num);
        TextView depot_name = (TextView) rowView.findViewById(R.id.depot_name);
        TextView depot_date_font = (TextView) rowView
                .findViewById(R.id.depot_date_font);
        TextView depot_date = (TextView) rowView.findViewById(R.id.depot_date);
        TextView depot_state = (TextView) rowView.findViewById(R.id.depot_state);
        final CheckBox cbCheck = (CheckBox) rowView
                .findViewById(R.id.DLLCheckBox);

        // 监听checkBox，记录该行的选中状态
        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {

                // Ticking the box on row 2, for example, stores true under key 2.
                if (isChecked) {
                    CheckMap.put(position, true);
                } else {
                    CheckMap.put(position, false);
                }
            }
        });

        DepotInfo depotInfo = depotList.get(position);
        depot_order_num.setText(depotInfo.getEx_num().toUpperCase());
        if ("".equals(depotInfo.getName())) {
            depot_name.setVisibility(View.GONE);
        } else {
            depot_name.setVisibility(View.VISIBLE);
            depot_name.setText(depotInfo.getName());
        }
        // The date rule matches DepotAdapter: rows with this status show the fill date and others
        // the ari date, cut to the first ten characters.
        if ("未入库".equals(depotInfo.getIs_ari())) {
            depot_date.setText(depotInfo.getFill_date().substring(0, 10));
        } else {
            depot_date.setText(depotInfo.getAri_date().substring(0, 10));
        }

        // A position that never got an entry, such as an item added to depotList directly, is
        // seeded false so that setChecked never unboxes null.
        if (CheckMap.get(position) == null) {
            CheckMap.put(position, false);
        }

        // This call also fires the new listener, which only writes the same value back.
        cbCheck.setChecked(CheckMap.get(position));

        // The holder is rebuilt and set as the tag on every call; its depot_state and
        // DLLCheckBox_help fields stay null.
        ViewHolder holder = new ViewHolder();
        holder.depot_order_num = depot_order_num;
        holder.depot_name = depot_name;
        holder.depot_date_font = depot_date_font;
        holder.depot_date = depot_date;
        holder.cbCheck = cbCheck;

        rowView.setTag(holder);

        return rowView;
    }

    static class ViewHolder {
        public TextView depot_order_num;
        public TextView depot_name;
        public TextView depot_date_font;
        public TextView depot_date;
        public CheckBox cbCheck = null;
        public TextView depot_state;
        public LinearLayout DLLCheckBox_help;
    }

    // 是否存在重复的集合
    public boolean IsRepeat(List<DepotInfo> newsDepotList) {

        // Only the ids of the last items are compared. A failed load (null) or an empty page is
        // reported as DepotAdapter does and counts as no repeat.
        if (newsDepotList == null || newsDepotList.size() == 0) {
            Toast.makeText(context, "程序出了点小问题，请稍后重试", Toast.LENGTH_SHORT).show();
            return false;
        }
        int newsId = newsDepotList.get(newsDepotList.size() - 1).getId();
        // depotList must hold at least one item, or this index throws.
        int oldId = depotList.get(depotList.size() - 1).getId();

        System.out.println(newsId);
        System.out.println(oldId);
        boolean IsRepeat = false;

        if (newsId == oldId) {
            IsRepeat = true;
        }

        return IsRepeat;
    }

    public List<DepotInfo> getDepotList() {
        // Positions 0 up to the key count are read, so keys must be contiguous from 0. Checked
        // items are collected in a new list on every call.
        depotSelectList = new ArrayList<DepotInfo>();
        Iterator iter1 = CheckMap.keySet().iterator();

        List<Integer> list = new ArrayList<Integer>();
        while (iter1.hasNext()) {
            list.add((Integer) iter1.next());
        }
        for (int i = 0; i < list.size(); i++) {
            if (CheckMap.get(i) == true) {
                System.out.println(CheckMap.get(i));
                depotSelectList.add((DepotInfo) getItem(i));
            }
        }
        return depotSelectList;
    }
}
