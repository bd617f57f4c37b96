/*
 * Adapts a list of DepotInfo records to list rows and keeps a check flag per position in a static
 * map shared by every instance. The constructor and addList seed that map with false for each
 * position, and configCheckMap sets all current positions at once. getDepotList then returns the
 * items whose position maps to true. getView reuses rows through a ViewHolder tag and shows the
 * order number, an optional name and a date chosen by status. IsRepeat compares only the last id
 * of a new page with the last id held, for callers that load data in pages.
 */
package com.meltaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.meltaza.R;
import com.meltaza.entity.DepotInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DepotAdapter extends BaseAdapter {
    private Context context;
    // 存储每一行要显示的数据
    public List<DepotInfo> depotList = new ArrayList<DepotInfo>();
    // 选中项
    private int SelectedIndex = -1;
    /**
     * The map is static, so every DepotAdapter, and any caller of getCheckMap or setCheckMap, sees
     * one map keyed by row position.
     */
    public static Map<Integer, Boolean> CheckMap;
    private List<DepotInfo> depotSelectList = new ArrayList<DepotInfo>();
    private LayoutInflater inflater;
    static {
        CheckMap = new HashMap<Integer, Boolean>();
    }

    // 构造函数中完成数据初始化
    public DepotAdapter(Context context, List<DepotInfo> depotList) {
        this.context = context;
        this.depotList.clear();
        inflater = LayoutInflater.from(context);
        // The caller's list is kept, so addList, remove and clearList change that list as well.
        this.depotList = depotList;
        // Marks each current position false before any row is shown.
        configCheckMap(false);
    }

    // 初始化isCheck的数据
    public void configCheckMap(boolean bool) {
        // Only positions 0 to size-1 are set; keys beyond the list keep their old values.
        for (int i = 0; i < depotList.size(); i++) {
            System.out.println(bool+"初始化");
            CheckMap.put(i, bool);
        }
    }

    public void addList(List<DepotInfo> list) {
        if (list != null) {
            // The bound is computed before addAll runs, so only the new positions are seeded. With
            // 3 items held and 2 added, keys 3 and 4 become false.
            for(int i= depotList.size();i<depotList.size()+list.size();i++){
                CheckMap.put(i, false);
            }
            depotList.addAll(list);
        }
    }

    public DepotInfo getDepot(int position) {
        return depotList.get(position);
    }

    // 清空list
    public void clearList() {
        depotList.clear();
        depotList.removeAll(depotList);

    }

    // 读取全部条目数据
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

    static class ViewHolder {
        public TextView depot_order_num;
        public TextView depot_name;
        public TextView depot_date_font;
        public TextView depot_date;
        public TextView depot_state;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (depotList.size() == 0 || depotList == null) {
            convertView = inflater.inflate(R.layout.nothing, null);
        }

        // 这部分代码用来装载要显示的item
        ViewHolder hoder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.depot_list_item, null);
            hoder = new ViewHolder();
            hoder.depot_order_num = (TextView) convertView
                    .findViewById(R.id.depot_order_num);
            hoder.depot_name = (TextView) convertView
                    .findViewById(R.id.depot_name);
            hoder.depot_date_font = (TextView) convertView
                    .findViewById(R.id.depot_date_font);
            hoder.depot_date = (TextView) convertView
                    .findViewById(R.id.depot_date);
            hoder.depot_state = (TextView) convertView
                    .findViewById(R.id.depot_state);
            convertView.setTag(hoder);
        } else {
            hoder = (ViewHolder) convertView.getTag();
        }

        DepotInfo depotInfo = depotList.get(position);
        // getEx_num must be non-null; it is shown in upper case.
        hoder.depot_order_num.setText(depotInfo.getEx_num().toUpperCase());
        // An empty name hides the name view. Any other name shows it and sets VISIBLE again, which
        // a recycled row that was hidden earlier needs.
        if ("".equals(depotInfo.getName())) {
            hoder.depot_name.setVisibility(View.GONE);
        } else {
            hoder.depot_name.setVisibility(View.VISIBLE);
            hoder.depot_name.setText(depotInfo.getName());
        }
        // Rows whose getIs_ari equals this value show the fill date, and all others show the ari
        // date. Only the first ten characters are shown, so either string needs at least ten.
        if ("未入库".equals(depotInfo.getIs_ari())) {
            hoder.depot_date.setText(depotInfo.getFill_date().substring(0, 10));
        } else {
            hoder.depot_date.setText(depotInfo.getAri_date().substring(0, 10));
        }
        return convertView;
    }

    // 删除
    public void remove(int position) {
        // CheckMap keys are not shifted here, so a check flag stays with its position, not with
        // the item.
        depotList.remove(position);
    }

    // 是否存在重复的集合
    public boolean IsRepeat(List<DepotInfo> newsDepotList) {
        boolean IsRepeat = false;
        try {
            // An empty or null list on either side throws here and lands in the catch, which shows
            // a toast and leaves the result false.
            int newsId = newsDepotList.get(newsDepotList.size() - 1).getId();
            int oldId = depotList.get(depotList.size() - 1).getId();

            if (newsId == oldId) {
                IsRepeat = true;
            }
        } catch (Exception e) {
            Toast.makeText(context, "程序出了点小问题，请稍后重试", Toast.LENGTH_SHORT)
                    .show();
        }

        return IsRepeat;
    }

    public static Map<Integer, Boolean> getCheckMap() {
        return CheckMap;
    }

    public void setCheckMap(Map<Integer, Boolean> checkMap) {
        // This replaces the shared static map for every instance, not just this one.
        CheckMap = checkMap;
    }

    public List<DepotInfo> getDepotList() {
        // Walks the positions of this adapter's list only, since the static map may hold keys of an
        // earlier, larger adapter. Each call returns a new list of the checked items.
        depotSelectList = new ArrayList<DepotInfo>();
        Iterator iter1 = CheckMap.keySet().iterator();

        List<Integer> list = new ArrayList<Integer>();
        while (iter1.hasNext()) {
            list.add((Integer) iter1.next());
        }
        for (int i = 0; i < depotList.size(); i++) {
            // Each position below the list size needs an entry, because a missing key would unbox
            // null.
            if (CheckMap.get(i) == true) {
                System.out.println(CheckMap.get(i));
                depotSelectList.add((DepotInfo) getItem(i));
            }
        }
        return depotSelectList;
    }
}
