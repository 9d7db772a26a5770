/*
 * Backs a list of viewers of an activity, each row showing a round avatar and a nickname from a
 * map keyed by nickName and userImg. Rows are recycled through a ViewHolder tag, avatars load
 * through the shared ImageLoader with a default picture while loading, on failure and for missing
 * paths, and setData swaps in a new list and refreshes the view.
 */
package com.zalneno.community.redenvelope.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Map;

/**
 * 活动浏览者列表适配器
 * 
 */
public class RedEnvelopeActViewresAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> dataList;
	private Context mContext;
	private DisplayImageOptions options;// 设置头像显示选择
	/**
	 * A null data argument leaves dataList as it was, so getCount and setData depend on a list
	 * being passed here.
	 */
	public RedEnvelopeActViewresAdapter(Context context,ArrayList<Map<String, String>> data) {
		if (context != null) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		if (data != null) {
			dataList = data;
		}
		setOptions();
	}
	public void setData(ArrayList<Map<String, String>> data) {
		if (data != null) {
			// A different old list is emptied before it is replaced, so outside references to it see it
			// cleared. A null argument is ignored.
			if (dataList != data) {
				dataList.clear();
			}
			dataList = data;
			this.notifyDataSetChanged();
		}
	}
	/**
	 * 设置显示选项
	 */
	private void setOptions() {
		options = new DisplayImageOptions.Builder()
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.default_photo)
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.default_photo)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.default_photo) 
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 图片显示图片方式
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				// 使用自定义显示图片
				.displayer(new CircleBitmapDisplayer())
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				.build();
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
		// The id is just the position, so it moves when rows are added or removed.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its avatar and name views cached in the tag; a recycled row
		// reads them back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_red_act_viewers, null);
			holder.mIvHead = (ImageView) convertView.findViewById(R.id.item_red_act_head);
			holder.mTvName = (TextView) convertView.findViewById(R.id.item_red_act_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, String> map = dataList.get(position);
		String name = map.get("nickName");
		if (!TextUtils.isEmpty(name)) {
			holder.mTvName.setText(name);
		} else {
			holder.mTvName.setText("");
		}
		//设置图片
		String lsPhotoPath = map.get("userImg");
		// The relative path gets the resource prefix. With an empty path, no load is started and
		// the default avatar is shown.
		if (!TextUtils.isEmpty(lsPhotoPath)) {
			ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL + lsPhotoPath, holder.mIvHead,options);
		} else {
			// Cancelling the recycled view's pending load keeps an image still loading for an
			// earlier row from replacing the default avatar set next.
			ImageLoader.getInstance().cancelDisplayTask(holder.mIvHead);
			holder.mIvHead.setImageResource(R.drawable.default_photo);
		}
		return convertView;
	}
	/**
	 * Holds one row's views so recycled rows skip the lookups.
	 */
	class ViewHolder {
		TextView mTvName;// 浏览者昵称
		ImageView mIvHead;// 浏览者头像
	}
}
