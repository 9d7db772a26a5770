/*
 * Binds asset rows for a list. Each row is a string map: its amount goes to the money text, and
 * its type code picks a label and a colored circle. The rows sit in one list that setData replaces
 * and addData extends, each followed by notifyDataSetChanged. getView reuses row views through a
 * ViewHolder stored as the view's tag.
 */
package com.zalneno.community.finance.mymoney;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * <p>
 * Description:总资产listview的adapter
 */
public class TotalAssetsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Map<String, String>> dataList;
    private LayoutInflater inflater;

    /**
     * A null context leaves inflater unset. A null list is replaced by an empty one, so getCount
     * never sees null.
     */
    public TotalAssetsAdapter(Context context, ArrayList<Map<String, String>> dataList) {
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
     * Null is ignored. Otherwise the old list is emptied, and the given list object itself, not a
     * copy, becomes the data.
     */
    public void setData(ArrayList<Map<String, String>> dataList) {
        if (dataList != null) {
            this.dataList.clear();
            this.dataList = dataList;
            notifyDataSetChanged();
        }
    }

    public void addData(ArrayList<Map<String, String>> dataList) {
        // Null or empty input is skipped, so no redraw is triggered for nothing.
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
        // Ids are positions, so an item's id changes when rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its three child views are cached in a holder kept as the tag.
        // A recycled view just reads the holder back, which avoids repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_total_assets, null);

            holder.mIvType = (ImageView) convertView.findViewById(R.id.item_total_assets_iv_type);
            holder.mTvName = (TextView) convertView.findViewById(R.id.item_total_assets_tv_name);
            holder.mTvMoney = (TextView) convertView.findViewById(R.id.item_total_assets_tv_money);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, String> map = dataList.get(position);
        String money = map.get("amount");
        // An empty amount clears the view's text, so a recycled row keeps nothing from an
        // earlier position.
        if (!TextUtils.isEmpty(money)) {
            holder.mTvMoney.setText(money);
        } else {
            holder.mTvMoney.setText("");
        }

        // Codes 1, 3 and 2 map to personal loan with blue, available balance with green, and
        // enterprise loan with red. Any other code matches no branch, so the name and icon keep
        // whatever the view already showed.
        String type = map.get("type");
        if ("1".equals(type)) {// 个人贷
            holder.mTvName.setText("个人贷");
            holder.mIvType.setImageDrawable(mContext.getResources().getDrawable(R.drawable.big_blue_circle));
        } else if ("3".equals(type)) {// 可用余额
            holder.mIvType.setImageDrawable(mContext.getResources().getDrawable(R.drawable.big_green_circle));
            holder.mTvName.setText("可用余额");
        } else if ("2".equals(type)) {// 企业贷
            holder.mIvType.setImageDrawable(mContext.getResources().getDrawable(R.drawable.big_red_circle));
            holder.mTvName.setText("企业贷");
        }

        return convertView;
    }

    class ViewHolder {
        ImageView mIvType;
        TextView mTvName, mTvMoney;
    }

}
