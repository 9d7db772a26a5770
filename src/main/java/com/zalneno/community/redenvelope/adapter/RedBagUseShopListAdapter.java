/*
 * Lists shops: each row shows the map's "shopName" and loads its "shopImg" through the shared
 * ImageLoader instance. Rows reuse their views through a ViewHolder kept in the view's tag.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Map;

/**
 * The shops a red envelope can be used in: shop image ("shopImg") and name ("shopName").
 */
public class RedBagUseShopListAdapter extends BaseAdapter {

	private ArrayList<Map<String, String>> mList;
	private LayoutInflater mInflater;

	/**
	 * One option set for all rows: the default picture stands in while loading, on failure and for
	 * an empty address; loaded images are cached in memory and on disc and stretched to the view.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.bg_img_default)
			.showImageOnLoading(R.drawable.bg_img_default)
			.showImageOnFail(R.drawable.bg_img_default)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.cacheOnDisc(true).build();

	public RedBagUseShopListAdapter(Context context, ArrayList<Map<String, String>> list) {
		// A null list becomes an empty one, so getCount needs no null check.
		if (list != null) {
			mList = list;
		} else {
			mList = new ArrayList<Map<String, String>>();
		}
		mInflater = LayoutInflater.from(context);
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_red_shop_list, null);
			holder.ivImg = (ImageView) convertView.findViewById(R.id.item_red_shop_list_iv_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.item_red_shop_list_tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = mList.get(position);
		holder.tvName.setText(map.get("shopName"));
		// The path is prefixed with Consts.RESOURCES_URL and passed through getImgUrlByType with
		// type 1. displayImage on a recycled view replaces that view's earlier request, so a fast
		// scroll does not show another row's image.
		ImageLoader.getInstance().displayImage(
				Utils.getImgUrlByType(Consts.RESOURCES_URL + map.get("shopImg"), 1), holder.ivImg, options);
		return convertView;
	}

	class ViewHolder {
		ImageView ivImg;
		TextView tvName;
	}
}
