/*
 * Feeds a list view with images whose relative paths are joined to Consts.RESOURCES_URL and loaded
 * through Universal Image Loader. The adapter keeps the path list it was given, and setData
 * replaces that list. Each row's image view is passed to Utils.clickImageViewSeeBigImage along
 * with its position and the full URL of every image.
 */
package com.zalneno.community.redenvelope.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RedEnvelopeActImageAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater inflater;

	private ArrayList<String> imagePathList;

	/**
	 * Built once in the constructor. Empty paths and failed loads show bg_img_default, bitmaps use
	 * RGB_565, and images are cached both in memory and on disk.
	 */
	private DisplayImageOptions options;

	public RedEnvelopeActImageAdapter(Context mContext,
			ArrayList<String> imagePathList) {
		super();
		if (mContext != null) {
			this.mContext = mContext;
			inflater = LayoutInflater.from(this.mContext);
		}
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (imagePathList != null) {
			this.imagePathList = imagePathList;
		} else {
			this.imagePathList = new ArrayList<String>();
		}
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.bg_img_default).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	public void setData(ArrayList<String> imagePathList) {
		// A null or empty list is ignored and the current images stay. Otherwise the old list, if it
		// is a different list, is cleared and the new one is kept by reference.
		if (imagePathList != null && imagePathList.size() != 0) {
			if (this.imagePathList != imagePathList) {
				this.imagePathList.clear();
			}
			this.imagePathList = imagePathList;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return imagePathList.size();
	}

	@Override
	public String getItem(int position) {
		return imagePathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled. A new view is inflated only when none is passed in, and its ImageView
		// is stored in a ViewHolder tag so later calls skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_red_act_image, null);
			holder.mIvImg = (ImageView) convertView
					.findViewById(R.id.item_red_act_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(
				Consts.RESOURCES_URL + imagePathList.get(position),
				holder.mIvImg, options);
		// The full URL list is rebuilt on every getView call. For paths a.jpg and b.jpg at
		// position 1, the row loads RESOURCES_URL plus b.jpg and passes "1" together with both
		// full URLs.
		ArrayList<String> pathlist = new ArrayList<String>();
		for (int i = 0; i < this.imagePathList.size(); i++) {
			String path = Consts.RESOURCES_URL + imagePathList.get(i);
			pathlist.add(path);
		}
		Utils.clickImageViewSeeBigImage(holder.mIvImg, mContext,
				String.valueOf(position), pathlist);
		return convertView;
	}

	class ViewHolder {

		ImageView mIvImg;
	}

}
