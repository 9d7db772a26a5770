/*
 * Pages a list of image paths in a ViewPager, one page per path. The constructor inflates every
 * page view up front into mPageViewList; instantiateItem attaches the page at a position and loads
 * schemas plus that path into its ImageView. getItemPosition always returns POSITION_NONE, so
 * after removeView calls notifyDataSetChanged the pager drops and rebuilds every page.
 */
package com.zalneno.community.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zalneno.community.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class ImageScanerAdapter extends PagerAdapter {
	
	private Context mContext;
	private ArrayList<View> mPageViewList; //放view的数组
	private List<String> vpagerInfoList;// 图片路径
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	/**
	 * Prefix joined directly in front of each path to form the URL given to the image loader.
	 */
	private String schemas;
	
	public ImageScanerAdapter(Context context, List<String> vpagerInfoList, String schemas) {
		mContext = context;
		this.schemas = schemas;
		this.vpagerInfoList = vpagerInfoList;
		if (vpagerInfoList == null) {
			vpagerInfoList = new ArrayList<String>();
		}
		mPageViewList = new ArrayList<View>();
		if (mInflater == null) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		int mSize = vpagerInfoList.size();
		for (int i = 0; i < mSize; i++) {
			View view = mInflater.inflate(R.layout.item_image_scaner, null);
			mPageViewList.add(view);
		}
		
		// Images skip the memory cache but keep a disk cache, and they decode as RGB_565 (two
		// bytes per pixel) with IN_SAMPLE_INT downsampling.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.bg_img_default)
						.showImageForEmptyUri(R.drawable.bg_img_default)
						.showImageOnFail(R.drawable.bg_img_default)
						.cacheInMemory(false)
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.cacheOnDisc(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
	}

	/**
	 * Removes only the page view at index; the path list stays as it was.
	 */
	public void removeView(int index) {
		mPageViewList.remove(index);
		this.notifyDataSetChanged();
	}

	/**
	 * Counts the inflated page views, not the paths.
	 */
	public int getCount() {
		return (mPageViewList != null) ? mPageViewList.size() : 0;
	}

	public boolean isViewFromObject(View arg0, Object arg1) {
		// The identity check works because instantiateItem returns the very page view it attached.
		return arg0 == arg1;
	}

	/** 该函数用来提供要显示的实例 */
	@Override
	public Object instantiateItem(View container, int position) {
		View view;	//定义每个view
		((ViewPager) container).addView(mPageViewList.get(position));

		ImageView iv = (ImageView) mPageViewList.get(position).findViewById(R.id.item_imageScaner_iv_showImage);

		if (mPageViewList == null || mPageViewList.size() == 0
				|| position >= vpagerInfoList.size()) { //如果当前图片下标超出实际图片数量，则返回null
			view = null;
		} else {
			// 根据路径加载对应图片
			ImageLoader.getInstance().displayImage(schemas + vpagerInfoList.get(position), iv, options);
			// The returned view becomes the key object that isViewFromObject and destroyItem later
			// receive.
			view = mPageViewList.get(position);
		}

		return view;
	}

	/** 该函数用来移除实例 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		// Removes the page view itself, since positions may have shifted after removeView.
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null keeps no pager state, which matches the empty restoreState.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Returns the stored list itself, so changes made through it are seen by later instantiateItem
	 * calls.
	 */
	public List<String> getVpagerInfoList() {
		return vpagerInfoList;
	}

	public void setVpagerInfoList(ArrayList<String> vpagerInfoList) {
		this.vpagerInfoList = vpagerInfoList;
	}

}
