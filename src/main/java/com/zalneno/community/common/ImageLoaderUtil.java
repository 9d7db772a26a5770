/*
 * Displays images through Universal Image Loader with one set of options: a default head drawable
 * for an empty URL, while loading and on failure, RGB_565 decoding, memory and disk caching, and a
 * circular displayer.
 */
package com.zalneno.community.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zalneno.community.R;
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageLoaderUtil {
	private DisplayImageOptions mOptions;
	private static ImageLoaderUtil instance;

	/**
	 * Creates the shared instance on the first call; the inner null check stops two threads that
	 * both passed the outer check from each creating one.
	 */
	public static ImageLoaderUtil getInstance() {
		if (instance == null)
			synchronized (ImageLoaderUtil.class) {
				if (instance == null) {
					instance = new ImageLoaderUtil();
				}
			}
		return instance;
	}

	public void displayImage(String imgUrl, ImageView imageView) {
		if (mOptions != null) {
			mOptions = null;
		}

		// The options are rebuilt on every call and kept in the shared field, then handed with the
		// URL and view to the library's loader.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.register_default_head)
				.showImageOnLoading(R.drawable.register_default_head)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnFail(R.drawable.register_default_head)// 设置图片加载/解码过程中错误时候显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.displayer(new CircleBitmapDisplayer())
				// 设置成圆形图片
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.build();// 构建完成

		ImageLoader.getInstance().displayImage(imgUrl, imageView, mOptions);
	}

}
