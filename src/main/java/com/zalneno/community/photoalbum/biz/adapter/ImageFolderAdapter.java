/*
 * Binds a list of ImageFolder entries to grid cells, one cell per folder, each showing a cover
 * image, the folder's image count and its display name. A cell is inflated once and then recycled
 * through a Holder kept in the view tag, so getView rebinds every field on each call. Each bound
 * cell first shows a fixed placeholder, and ImageLoader then replaces it asynchronously with the
 * folder's first image, read from its local file path.
 */
package com.zalneno.community.photoalbum.biz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.photoalbum.biz.widget.MyImageView;
import com.zalneno.community.photoalbum.entity.ImageFolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageFolderAdapter extends BaseAdapter {

	/**
	 * Read directly by getCount, getItem and getView, so it must be non-null and its positions are
	 * the grid positions.
	 */
	private List<ImageFolder> mListImageFolder;

	private LayoutInflater mInflater;

	private Context mCtx;

	private GridView mGridView;

	// 根据控件获得大小
	private Point mPoint = new Point(0, 0);

	/**
	 * 初始化
	 * 
	 * @param pCtx
	 * @param pGridView
	 * @param pList
	 */
	public ImageFolderAdapter(Context pCtx, GridView pGridView, List<ImageFolder> pList) {
		this.mCtx = pCtx;
		this.mListImageFolder = pList;
		this.mGridView = pGridView;
		this.mInflater = LayoutInflater.from(pCtx);
	}

	@Override
	public int getCount() {
		return mListImageFolder.size();
	}

	@Override
	public Object getItem(int position) {
		return mListImageFolder.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder = null;

		if (convertView == null) {

			holder = new Holder();
			convertView = this.mInflater.inflate(R.layout.item_image_folder, null);

			holder.hMyivFolder = (MyImageView) convertView.findViewById(R.id.item_myIv_folder);
			holder.hTvCount = (TextView) convertView.findViewById(R.id.item_tv_photoCount);
			holder.hTvName = (TextView) convertView.findViewById(R.id.item_tv_folderName);

			// Every inflated cell's listener writes into the one mPoint, so it holds whichever
			// size was reported last.
			holder.hMyivFolder.setOnMeasureListener(new MyImageView.OnMeasureListener() {

				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});

			convertView.setTag(holder);

		} else {
			// A recycled cell gets back the holder stored in its tag when it was first inflated.
			holder = (Holder) convertView.getTag();
		}

		// 指定缩略图tag
		holder.hMyivFolder.setTag(mListImageFolder.get(position).getFirstImageThumbnail());

		// The placeholder is set before the asynchronous load so a recycled cell does not keep
		// showing the previous folder's cover while the new one loads.
		holder.hMyivFolder.setImageResource(R.drawable.friends_sends_pictures_no);

		// 加载缩略图片
		String path = mListImageFolder.get(position).getFirstImage();
		ImageLoader.getInstance()
		.displayImage(
				"file://" + path,
				holder.hMyivFolder,
				new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.bg_img_default)
						.bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.bg_img_default).cacheInMemory(true)
						.cacheOnDisc(true).build());

		holder.hTvCount.setText(String.valueOf(mListImageFolder.get(position).getCount()));
		holder.hTvName.setText(mListImageFolder.get(position).getBucketDisplayName());

		return convertView;
	}

	class Holder {
		MyImageView hMyivFolder;
		TextView hTvCount;
		TextView hTvName;

		public void reset() {
			this.hMyivFolder.setImageBitmap(null);
			this.hTvCount.setText(null);
			this.hTvName.setText(null);
		}

	}
}
