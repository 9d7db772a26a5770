/*
 * Shows a horizontal strip of thumbnail images and opens a full-size image viewer when one is
 * tapped. The constructors inflate the layout and attach the click listener, and setPicUrlList
 * then supplies the relative image paths and installs a new adapter over them. The adapter and the
 * click listener both read the same picUrlList field. The adapter loads each thumbnail from
 * RESOURCES_URL plus the path, converted with type 1. A tap rebuilds every path with type 0 and
 * passes the whole list to Utils.seeBigImage.
 */
package com.zalneno.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HorizontalCustomListView extends LinearLayout {
	private LayoutInflater layoutInflater;
	private View parentView;
	private HorizontalListView horizontalListView;
	private ArrayList<String> picUrlList = null;
	HorizontalAdapter horizontalAdapter;
	/**
	 * One options object is shared by every row: the default drawable is shown for an empty URI,
	 * during loading and on failure, and loaded images are cached in memory and on disc.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.bg_img_default)
	.showImageOnLoading(R.drawable.bg_img_default)
	.showImageOnFail(R.drawable.bg_img_default)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();//设置图片的缓存，下载不好的显示图片

	private Context context;
	public HorizontalCustomListView(Context context) {   
		super(context);
		this.context = context;
		initView();
	}
	public HorizontalCustomListView(Context context, AttributeSet attrs) {   
		super(context, attrs);
		this.context = context;
		initView();
	}
	public HorizontalCustomListView(Context context, AttributeSet attrs, int defStyle) {   
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * A null list is replaced by an empty one, so getCount returns 0 instead of throwing. The list
	 * is kept by reference, and a fresh adapter is set on every call, so the strip is rebuilt each
	 * time.
	 */
	public void setPicUrlList(ArrayList<String> picUrlList) {
		this.picUrlList = picUrlList;
		if (picUrlList == null) {
			this.picUrlList = new ArrayList<String>();
		}
		horizontalAdapter = new HorizontalAdapter();
		horizontalListView.setAdapter(horizontalAdapter);
	}


	private class HorizontalAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return picUrlList.size();
		}

		@Override
		public Object getItem(int position) {
			return picUrlList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.horizontal_list_view_item, null);
				viewHolder.initView(convertView);
				convertView.setTag(viewHolder);
			}
			viewHolder = (ViewHolder)convertView.getTag();
			
			// The thumbnail URL uses type 1, while the click handler builds type 0 URLs from the
			// same entries.
			ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL + picUrlList.get(position), 1), viewHolder.itemView, options);
			return convertView;
		}
	}

	private void initView() {
		layoutInflater = LayoutInflater.from(context);
		parentView = layoutInflater.inflate(R.layout.horizontal_list_view, null);	
		horizontalListView = (HorizontalListView)parentView.findViewById(R.id.horizontalListView);
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// All entries are converted, not just the tapped one, and the position goes along
				// as a string. For example, with three pictures, tapping the second passes the
				// full list of three with "1".
				int totalSize = picUrlList.size();
				//构建存放url的list(已经拼好真实地址)
				ArrayList<String> bigImglist = new ArrayList<String>();
				for (int i = 0; i < totalSize; i++) {
					bigImglist.add(Utils.getImgUrlByType(Consts.RESOURCES_URL + picUrlList.get(i), 0));
				}
				Utils.seeBigImage(context, bigImglist, position + "");
			}
		});
		// The inflated layout becomes the only child of this LinearLayout.
		addView(parentView);
	}

	/**
	 * Caches the row's ImageView so getView does not call findViewById again on recycled rows.
	 */
	private class ViewHolder {
		private ImageView itemView;
		private void initView(View convertView) {
			itemView = (ImageView)convertView.findViewById(R.id.itemView);
		}
	}

}
