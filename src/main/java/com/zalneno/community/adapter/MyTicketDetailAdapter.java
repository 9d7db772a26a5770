/*
 * Shows a ticket's detail items, one string map each, as list rows with an image and a name,
 * reusing rows through a ViewHolder kept in the tag. mType, fixed at construction, chooses one of
 * two row layouts for every row. With mType "1", the bottom area and remaining count are hidden,
 * and the name comes from shopName when the item's "type" is "1" and from goodsName otherwise. Any
 * other mType shows goodsName, a remaining count and a bottom text that hides when the count is
 * "0". Images load through the shared ImageLoader with this adapter's options.
 */
package com.zalneno.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Map;

public class MyTicketDetailAdapter extends BaseAdapter{

	/**
	 * This is the caller's list, kept by reference; null becomes an empty list.
	 */
	private ArrayList<Map<String, String>> dataList;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * A null or unknown mType selects the second layout, because only the exact string "1" selects
	 * the first.
	 */
	private String mType;
	/**
	 * One options object is shared by all rows: a default drawable while loading, on failure and
	 * for an empty URI, with memory and disk caching and stretched scaling.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.bg_img_default)
	.showImageOnLoading(R.drawable.bg_img_default)
	.showImageOnFail(R.drawable.bg_img_default)
	.cacheInMemory(true)
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 设置图片以如何的编码方式显示
	.cacheOnDisc(true).build();

	public MyTicketDetailAdapter(Context context,
			ArrayList<Map<String, String>> list, String itemType) {
		if (context != null) {
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		if (list != null) {
			this.dataList = list;
		} else {
			this.dataList = new ArrayList<Map<String, String>>();
		}
		this.mType = itemType;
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

	class ViewHolder {
		ImageView mIvImg;
		TextView mTvName, mTvUse, mTvShengyu, mTvBottom;
		RelativeLayout mRlBottom;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflate and look up the children once per new row; recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_my_ticket_detail, null);
			
			holder.mIvImg = (ImageView) convertView.findViewById(R.id.item_my_ticket_detail_iv_img);
			holder.mTvName = (TextView) convertView.findViewById(R.id.item_my_ticket_detail_tv_name);
			holder.mTvUse = (TextView) convertView.findViewById(R.id.item_my_ticket_detail_tv_shiyong);
			holder.mTvShengyu = (TextView) convertView.findViewById(R.id.item_my_ticket_detail_tv_shengyu);
			holder.mTvBottom = (TextView) convertView.findViewById(R.id.item_my_ticket_detail_tv_bottom);
			holder.mRlBottom = (RelativeLayout) convertView.findViewById(R.id.item_my_ticket_detail_rl_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, String> map = dataList.get(position);
		// Each branch sets the visibility of all three toggled views, so switching layouts on a
		// recycled row leaves nothing behind.
		if ("1".equals(mType)) {
			holder.mRlBottom.setVisibility(View.GONE);
			holder.mTvUse.setVisibility(View.VISIBLE);
			holder.mTvShengyu.setVisibility(View.GONE);
			
			// Item type "1" takes its name from shopName; any other or missing type uses
			// goodsName.
			if ("1".equals(map.get("type"))) {
				if (!TextUtils.isEmpty(map.get("shopName"))) {
					holder.mTvName.setText(map.get("shopName"));
				} else {
					holder.mTvName.setText("");
				}
			} else {
				if (!TextUtils.isEmpty(map.get("goodsName"))) {
					holder.mTvName.setText(map.get("goodsName"));
				} else {
					holder.mTvName.setText("");
				}
			}
			// The URL is Consts.RESOURCES_URL joined with image1, then passed through
			// Utils.getImgUrlByType with 1 before display.
			ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL + map.get("image1"), 1), holder.mIvImg, options);
		} else {
			holder.mRlBottom.setVisibility(View.VISIBLE);
			holder.mTvUse.setVisibility(View.GONE);
			holder.mTvShengyu.setVisibility(View.VISIBLE);
			
			if (!TextUtils.isEmpty(map.get("goodsName"))) {
				holder.mTvName.setText(map.get("goodsName"));
			} else {
				holder.mTvName.setText("");
			}
			ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL + map.get("image1"), 1), holder.mIvImg, options);
			
			// A missing or empty remainNum counts as "0", giving 剩余0件 and a hidden bottom text.
			// The check compares strings, so "00" counts as non-zero and shows the bottom text.
			String remainNum = map.get("remainNum");
			if (TextUtils.isEmpty(remainNum)) {
				remainNum = "0";
			}
			holder.mTvShengyu.setText("剩余" + remainNum + "件");
			if ("0".equals(remainNum)) {
				holder.mTvBottom.setVisibility(View.GONE);
			} else {
				holder.mTvBottom.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}

}
