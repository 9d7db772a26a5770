/*
 * Feeds a grid of payment types. Each cell shows an icon chosen by the row's "institutionType" and
 * uses "institutionTypeName" as its label. Rows are maps handed in by the caller, and cells are
 * reused through a ViewHolder kept in the view's tag.
 */
package com.zalneno.community.paycost.general;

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
 * 缴费类型宫格adapter: icon by institutionType, name from institutionTypeName.
 * @ClassName:   GeneralMainAdapter
 */
public class GeneralMainAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Map<String, String>> dataList;
	private LayoutInflater inflater;

	public GeneralMainAdapter(Context context, ArrayList<Map<String, String>> data) {
		if (context != null) {
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		// The list is held, not copied; the screen refills it and calls notifyDataSetChanged.
		if (data != null) {
			this.dataList = data;
		} else {
			this.dataList = new ArrayList<Map<String, String>>();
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
		ViewHolder viewHolder;
		// A fresh cell is inflated and its two views are looked up once; a recycled cell gets them
		// back from its tag, which skips findViewById on every scroll.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_general_pay_main, null);
			viewHolder.mIvImg = (ImageView) convertView.findViewById(R.id.item_general_pay_main_iv_img);
			viewHolder.mTvName = (TextView) convertView.findViewById(R.id.item_general_pay_main_tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> dataMap = dataList.get(position);
		// The icon is set on every call, recycled cells included, so the cell takes this row's
		// type.
		GeneralPayUtils.setIconByTypeSmall(mContext, dataMap.get("institutionType"), viewHolder.mIvImg);
		String name = dataMap.get("institutionTypeName");
		// A missing name writes "" so that a recycled cell does not keep its previous label.
		viewHolder.mTvName.setText(TextUtils.isEmpty(name) ? "" : name);
		return convertView;
	}

	class ViewHolder {
		ImageView mIvImg;
		TextView mTvName;
	}

}
