/*
 * Lists who received a red envelope, one row per map. Each row shows a circular avatar loaded by
 * Universal Image Loader from Consts.RESOURCES_URL plus imageUrl, the nickname, the getTime value
 * passed through Utils.getDatebefore, and the credit followed by "元". The list is fixed at
 * construction and read directly by getCount, getItem and getView; the adapter has no method to
 * replace it.
 */
package com.zalneno.community.redenvelope.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResultOfRedEnvelopeAdapter extends BaseAdapter {
	/**
	 * Never null after construction, because initList swaps a null argument for an empty list, so
	 * getCount then returns 0.
	 */
	private List<Map<String, String>> mList;
	private Context mContext;
	private LayoutInflater mInflater;

	private DisplayImageOptions options;

	public ResultOfRedEnvelopeAdapter(Context context,
			List<Map<String, String>> list) {
		initList(list);
		mContext = context;
		// This inflater is created without a null check, so the context passed in must be
		// non-null.
		mInflater = LayoutInflater.from(context);

		// One placeholder drawable covers an empty URI, loading and failure; images are cached in
		// memory and on disc and drawn as circles by CircleBitmapDisplayer.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_photo)
				.showImageOnLoading(R.drawable.default_photo)
				.showImageOnFail(R.drawable.default_photo)
				.cacheInMemory(true)
				.displayer(new CircleBitmapDisplayer()) // 设置圆形
				.cacheOnDisc(true).build();
	}

	private void initList(List<Map<String, String>> list) {
		if (list != null) {
			mList = list;
		} else {
			mList = new ArrayList<Map<String, String>>();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_resultofredenvelope,
					null);
			vh = new ViewHolder();
			vh.img = (ImageView) convertView
					.findViewById(R.id.img_head_item_resultofredenvelope);
			vh.tvName = (TextView) convertView
					.findViewById(R.id.tv_name_item_resultofredenvelope);
			vh.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time_item_resultofredenvelope);
			vh.tvSum = (TextView) convertView
					.findViewById(R.id.tv_sum_item_resultofredenvelope);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = getItem(position);
		ImageLoader.getInstance().displayImage(
				Consts.RESOURCES_URL + map.get("imageUrl"), vh.img,
				options);
		vh.tvName.setText(map.get("nickName"));
		vh.tvTime.setText(Utils.getDatebefore(map.get("getTime")));
		vh.tvSum.setText(map.get(("credit")) + "元");
		return convertView;
	}

	/**
	 * Converts x density-independent pixels to pixels for mContext through Utils.dip2px.
	 */
	public int dp(int x) {
		return Utils.dip2px(mContext, x);
	}

	class ViewHolder {
		ImageView img;
		TextView tvName;
		TextView tvTime;
		TextView tvSum;
	}
}
