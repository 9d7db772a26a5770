/*
 * Binds liability rows for a list, showing each row map's title and applyAmt strings. The row list
 * starts as the given list or an empty one; setData replaces it and addData appends to it, each
 * then calling notifyDataSetChanged. getView recycles row views with a ViewHolder kept in the
 * view's tag.
 */
package com.zalneno.community.finance.mymoney;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * <p>
 * Description:总负债界面的listview的adapter
 */
public class TotalLiabilitiesAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Map<String, String>> dataList;
    private LayoutInflater inflater;

    /**
     * A null list becomes an empty one, so getCount and getItem never see null. A null context
     * leaves inflater unset.
     */
    public TotalLiabilitiesAdapter(Context context, ArrayList<Map<String, String>> dataList) {
        if (context != null) {
            this.mContext = context;
            inflater = LayoutInflater.from(this.mContext);
        }
        if (dataList != null) {
            this.dataList = dataList;
        } else {
            this.dataList = new ArrayList<Map<String, String>>();
        }
    }

    /**
     * Null is ignored. Otherwise the previous list is cleared, and the passed list object itself
     * becomes the data.
     */
    public void setData(ArrayList<Map<String, String>> dataList) {
        if (dataList != null) {
            this.dataList.clear();
            this.dataList = dataList;
            notifyDataSetChanged();
        }
    }

    /**
     * Null or empty input is skipped, so nothing is appended and no redraw is requested.
     */
    public void addData(ArrayList<Map<String, String>> dataList) {
        if (dataList != null && dataList.size() != 0) {
            this.dataList.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row inflates and caches its two text views. A recycled row reuses the cached
        // holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_total_liabilities, null);

            holder.mTvTitle = (TextView) convertView.findViewById(R.id.item_total_liabilities_tv_title);
            holder.mTvMoney = (TextView) convertView.findViewById(R.id.item_total_liabilities_tv_money);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, String> map = dataList.get(position);
        String title = map.get("title");
        // When title or applyAmt is empty or missing, setText is skipped, so that field keeps
        // whatever text the recycled view held before.
        if (!TextUtils.isEmpty(title)) {
            holder.mTvTitle.setText(title);
        }

        String money = map.get("applyAmt");
        if (!TextUtils.isEmpty(money)) {
            holder.mTvMoney.setText(money);
        }

        return convertView;
    }

    class ViewHolder {
        TextView mTvTitle, mTvMoney;
    }

}
