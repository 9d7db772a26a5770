/*
 * A banner that pages through images, with a row of dot indicators below it. setData is the entry
 * point: for a null or empty list it only hides the views. Otherwise it rewrites each path into a
 * full URL in the caller's own list and builds one page per URL. Tapping an image opens the
 * large-image viewer at that index. It then rebuilds the dots, with the first one highlighted, and
 * a page listener moves the highlight as pages change. Calling setData again clears the old pages
 * and dots and sets a new adapter.
 */
package com.zalneno.community.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalneno.community.R;
import com.zalneno.community.actpost.ActPostViewPagerAdapter;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 广告图片控件
 */
public class PageView extends RelativeLayout {
	LayoutInflater layoutInflater;
	View parentView = null;
	ViewPager item_view_pager = null;
	LinearLayout item_xiaodian = null;
	ArrayList<View> viewList = new ArrayList<View>();
	Context mContext;
	ImageView defaultImg;
	/**
	 * Same placeholders and caching as elsewhere, but with EXACTLY_STRETCHED scaling so each image
	 * fills its page.
	 */
	DisplayImageOptions options;
	public PageView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public PageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	private void initView() {
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.bg_img_default)
		.showImageOnLoading(R.drawable.bg_img_default)
		.showImageOnFail(R.drawable.bg_img_default)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.cacheOnDisc(true)
		.build();//设置图片的缓存，下载不好的显示图片

		layoutInflater = LayoutInflater.from(mContext);
		parentView = layoutInflater.inflate(R.layout.page_view, null);
		item_view_pager = (ViewPager)parentView.findViewById(R.id.item_view_pager);
		item_xiaodian = (LinearLayout)parentView.findViewById(R.id.item_xiaodian);
		defaultImg = (ImageView)parentView.findViewById(R.id.defaultImg);
		addView(parentView);
	}

	public void setData(ArrayList<String> pathlist) {
		// For an empty list, the earlier pages, adapter and dots are left untouched and only
		// hidden.
		if (pathlist == null || pathlist.size() == 0) {
			defaultImg.setVisibility(GONE);
			item_view_pager.setVisibility(GONE);
			item_xiaodian.setVisibility(GONE);
			return;
		}

		defaultImg.setVisibility(GONE);
		item_view_pager.setVisibility(VISIBLE);
		item_xiaodian.setVisibility(VISIBLE);
		int totalSize = pathlist.size();
		// Rewrites pathlist in place. An entry that does not start with "http:" or "https:" gets
		// Consts.RESOURCES_URL prepended, then goes through getImgUrlByType with type 0. The
		// caller's list ends up holding the final URLs.
		for (int i = 0; i < totalSize; i++) {
			String path = pathlist.get(i);
			if (path.indexOf("http:") != 0 && path.indexOf("https:") != 0) {
				path = Consts.RESOURCES_URL + path;
			}
			String realPath = Utils.getImgUrlByType(path, 0);
			// Removing and then re-adding at the same index keeps the size and order, so the
			// totalSize bound and the later indices stay valid.
			pathlist.remove(i);
			pathlist.add(i, realPath);
		}

		// Cleared so repeated setData calls do not pile up pages from earlier lists.
		viewList.clear();
		for (int i = 0; i < pathlist.size(); i++) {
			String path = pathlist.get(i);
			//实例化图片播放器(放入viewPager中的view)
			View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_act_post_image_play, null);
			ImageView iv = (ImageView) view.findViewById(R.id.act_post_img_view_iv_img);
			ImageLoader.getInstance().displayImage(path, iv, options);
			// Page i and its click index i + "" refer to the same entry of the rewritten list.
			viewList.add(view);
			//给iv绑定点击跳转新界面
			Utils.clickImageViewSeeBigImage(iv, mContext, i + "", pathlist);
		}

		// One dot per page, with array index matching page position. The array is final so the
		// page listener can reach it.
		final ImageView[] imageViews = new ImageView[pathlist.size()];
		PagerAdapter pagerAdapter = new ActPostViewPagerAdapter(viewList);
		item_view_pager.setAdapter(pagerAdapter);
		// Old dots are removed so the count matches the new list.
		item_xiaodian.removeAllViews();
		for(int i = 0; i < pathlist.size(); i++){
			// 小圆点的布局参数，左边距为7
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The 7 px left margin spaces each dot from the previous one.
			params.setMargins(7, 0, 0, 0);
			//为小圆点图片添加独立的宽高
			ImageView imageView = new ImageView(mContext);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(15, 15);
			imageView.setLayoutParams(layoutParams);
			imageViews[i] = imageView;
			if (i == 0) {
				// 默认第一张图片
				imageViews[0].setBackgroundResource(R.drawable.small_small_orange_circle);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.small_small_gray_circle);
			}
			//将组件放置在linearlayout中(小圆点区域)
			item_xiaodian.addView(imageViews[i], params);
		}
		// Only onPageSelected does any work. It recolours every dot, so with four pages, selecting
		// page 2 makes dot 2 orange and the other three gray. Setting the listener replaces the
		// one from any earlier setData call.
		item_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 滑动完成
				for(int i = 0; i < pathlist.size(); i++){
					if (i == position) {
						imageViews[i].setBackgroundResource(R.drawable.small_small_orange_circle);
					} else {
						imageViews[i].setBackgroundResource(R.drawable.small_small_gray_circle);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// 滑动过程
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// 滑动状态发生改变—-->0,1,2
			}
		});
	}
}
