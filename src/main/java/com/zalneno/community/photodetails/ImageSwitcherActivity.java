/*
 * Full-screen viewer that pages through a list of image URIs, starting at an index passed in the
 * intent. Each page is a zoomable Details_ImageViewTouch that reads the loader's disk cache first
 * and otherwise loads the image through ImageLoader. One touch listener on the pager routes each
 * event. It goes to the gesture detector unless a pinch or page scroll is under way, to the scale
 * detector unless the pager is scrolling, and to the pager itself only when the image does not
 * overflow both horizontal edges. The flags mOnScale, mOnPagerScoll and mPaused, together with the
 * adapter's position-to-view map, are the state these handlers share. A save button writes the
 * current image as a JPEG to external storage.
 */
package com.zalneno.community.photodetails;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.ImageTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
//图片预览界面
1、图片的预览 ，图片的缩放，图片的拖动。
2、保存按钮：保存网络上的图片到SD卡中
 */
public class ImageSwitcherActivity extends BaseActivity implements View.OnClickListener {
	private Details_ViewPager mViewPager;
	private Button btn_save;
	private ImagePagerAdapter mPagerAdapter;
	private ImageButton btn_return;
	private Details_GestureDetector mGestureDetector;
	private Details_ScaleGestureDetector mScaleGestureDetector;
	private RelativeLayout mRootLayout;
	/**
	 * Cleared in onStart and set in onStop; while it is true, dispatchTouchEvent drops every
	 * touch.
	 */
	private boolean mPaused;
	/**
	 * True from onScaleBegin until 300 ms after onScaleEnd, which holds off single-finger gestures
	 * and pager forwarding while a pinch settles.
	 */
	private boolean mOnScale = false;
	/**
	 * Set by onPageScrolled and by scroll state 1, and cleared by any other state; while it is
	 * true, both gesture detectors are skipped.
	 */
	private boolean mOnPagerScoll = false;
	private static final int PAGER_MARGIN_DP = 40;// pager间距
	/**
	 * The current page, updated in onPageSelected and read by the save button.
	 */
	private int miIndex;// 第几个Image
	private List<String> mListPaths;// 保存所有文件uri的集合
	private TextView mTvShowIndex;// 显示文件位置
	private ImageView imageView;
	private ViewGroup group;//显示指示小圆点ViewGroup
	private ImageView imageViews[];//小圆点图片的集合
	private static final int REQUIRED_BITMAP_SIZE = 400;//解码时图片边长的下限
	/**
	 * The intent must carry "index" as a numeric string, or parseInt throws NumberFormatException,
	 * and "list" as an ArrayList of strings, since size() is called on it at once.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		
		Intent mIntent = getIntent();
		miIndex = Integer.parseInt(mIntent.getStringExtra("index"));
		mListPaths = (ArrayList<String>) mIntent.getSerializableExtra("list");
		
		mRootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		mViewPager = (Details_ViewPager) findViewById(R.id.details_viewPager);
		btn_save= (Button)findViewById(R.id.btn_save);
		mTvShowIndex = (TextView) findViewById(R.id.viewpager_tv_index);
		// Integer addition runs before the string concatenation, so index 0 of 5 paths shows
		// "1/5".
		mTvShowIndex.setText(miIndex + 1 + "/" + mListPaths.size());// 显示文件位置

		btn_save.setOnClickListener(this);

		// 获取屏幕密度来调整margin
		float mDensity = getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding, so 40 dp at density 1.5 gives 60.5, which truncates
		// to 60.
		int pageMargin = (int) (PAGER_MARGIN_DP * mDensity + 0.5f);
		
		mViewPager.setPageMargin(pageMargin);
		mViewPager.setPageMarginDrawable(new ColorDrawable(Color.BLACK));

		mPagerAdapter = new ImagePagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		setupOnTouchListeners(mViewPager);
		// The initial page is selected only after the adapter is set, so the position exists.
		mViewPager.setCurrentItem(miIndex);
		// The dot array must be sized before iniPoint fills it, one slot per path.
		imageViews = new ImageView[mListPaths.size()];
		group=(ViewGroup)findViewById(R.id.re_xiaodian);
		iniPoint();

	}
    //添加小圆点
	private void iniPoint() {
		// Adds one dot view per path to the group, orange at miIndex and gray for every other
		// index.
		int length = mListPaths.size();
		for(int i=0;i<length;i++){
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(7, 0, 0, 0);
			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(15,15));
			imageViews[i]=imageView;
			if(i==miIndex){
		    	imageViews[i].setBackgroundResource(R.drawable.small_small_orange_circle);
		    }
		    else{
		    	imageViews[i].setBackgroundResource(R.drawable.small_small_gray_circle);
		    }
			group.addView(imageViews[i],params);//添加进来
		}
		
	}
	/**
	 * 对图片进行压缩处理
	 * @param f
	 * @return
	 */
	private Bitmap decodeFile(File f) {
		// Reads only the bounds first, then halves the sample size while both halved sides stay at
		// least 400. For 3000x2000: 1500x1000 gives scale 2, 750x500 gives scale 4, and 375 is
		// below 400, so it stops at 4. It returns null if the file is not found.
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);

			int scale = 1;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			while (true) {
				if (width_tmp / 2 >= REQUIRED_BITMAP_SIZE && height_tmp / 2 >= REQUIRED_BITMAP_SIZE) {
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				} else {
					break;
				}
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// A new stream is opened because the bounds pass has already read the first one.
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
		} catch (FileNotFoundException e) {
		}
		return b;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mPaused = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		mPaused = true;
	}


	@Override
	protected void onDestroy() {
		// Only the current page's bitmap is recycled here; the other pages are recycled in
		// destroyItem.
		Details_ImageViewTouch imageView = getCurrentImageView();
		if (imageView != null) {
			imageView.mBitmapDisplayed.recycle();
			imageView.clear();
		}

		super.onDestroy();
	}

	/**
	 * The scale detector is created only on Eclair and later, and the same version check guards
	 * its use below, so it is never touched while null.
	 */
	private void setupOnTouchListeners(View rootView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			mScaleGestureDetector = new Details_ScaleGestureDetector(this, new MyOnScaleGestureListener());
		}

		mGestureDetector = new Details_GestureDetector(this, new MyGestureListener());

		View.OnTouchListener rootListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				try {
					if (!mOnScale && !mOnPagerScoll) {
						mGestureDetector.onTouchEvent(event);
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR && !mOnPagerScoll) {
						mScaleGestureDetector.onTouchEvent(event);
					}

					Details_ImageViewTouch mImageViewTouch = getCurrentImageView();
					// The pager gets the event only when no pinch is active and the current page
					// has a bitmap.
					if (mImageViewTouch != null && mOnScale == false && mImageViewTouch.mBitmapDisplayed.getBitmap() != null) {
						Matrix m = mImageViewTouch.getImageViewMatrix();
						// Maps the bitmap bounds into view coordinates. For a view 1080 wide, a
						// rect from -200 to 1500 overflows both sides, so the drag pans the image.
						// A rect from 0 to 1080 does not, so the event also reaches the pager and
						// can turn the page.
						RectF rect = new RectF(0, 0, mImageViewTouch.mBitmapDisplayed.getBitmap().getWidth(), mImageViewTouch.mBitmapDisplayed
								.getBitmap().getHeight());
						m.mapRect(rect);

						if (!(rect.right > mImageViewTouch.getWidth() + 0.1 && rect.left < -0.1)) {
							try {
								mViewPager.onTouchEvent(event);
							} catch (ArrayIndexOutOfBoundsException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}

				// Always consumes the event so the listener keeps receiving the rest of the
				// gesture.
				return true;
			}
		};
		rootView.setOnTouchListener(rootListener);
	}

	/**
	 * Between onStop and onStart every touch is reported as handled and dropped before reaching
	 * any view.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent m) {
		if (mPaused) {
			return true;
		}

		return super.dispatchTouchEvent(m);
	}

	/**
	 * Returns null when the current position has no entry in the adapter's map, which is why every
	 * caller checks for null.
	 */
	private Details_ImageViewTouch getCurrentImageView() {
		return mPagerAdapter.views.get(mViewPager.getCurrentItem());
	}

	private Details_ViewPager.OnPageChangeListener mPageChangeListener = new Details_ViewPager.OnPageChangeListener() {
		// Resets the page being left to its base scale, so it shows unzoomed if the user swipes
		// back. The dots and counter are updated only when that previous view is still in the map,
		// but miIndex always follows the new position.
		@Override
		public void onPageSelected(int position, int prePosition) {
			
			
			Details_ImageViewTouch mImageViewTouch = mPagerAdapter.views.get(prePosition);
			if (mImageViewTouch != null) {
				mImageViewTouch.setImageBitmapResetBase(mImageViewTouch.mBitmapDisplayed.getBitmap(), true);
				// Each pass sets the selected dot orange and grays the dot at index i if it is a
				// different one.
				for(int i=0;i<imageViews.length;i++){
					imageViews[position].setBackgroundResource(R.drawable.small_small_orange_circle);
					if(position!=i){
						imageViews[i].setBackgroundResource(R.drawable.small_small_gray_circle);
					}
				}
				mTvShowIndex.setText((position + 1) + "/" + mListPaths.size());// 显示文件位置
			}
			miIndex = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			mOnPagerScoll = true;
		}

		// State 1 sets the flag and every other state clears it; onPageScrolled sets it again on
		// each scroll callback.
		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == 1) {
				mOnPagerScoll = true;
			} else if (state == 2) {
				mOnPagerScoll = false;
			}else {
				mOnPagerScoll = false;
			}
		}
	};

	private class MyGestureListener extends Details_GestureDetector.SimpleOnGestureListener {
		/**
		 * While pinching, the event is consumed without panning, and while paused it is declined.
		 * Otherwise the image is panned by the negated distances and then recentred.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			if (mOnScale) {
				return true;
			}
			if (mPaused) {
				return false;
			}    

			Details_ImageViewTouch mImageViewTouch = getCurrentImageView();
			if (mImageViewTouch != null) {
				mImageViewTouch.panBy(-distanceX, -distanceY);
				mImageViewTouch.center(true, true);
				mImageViewTouch.center(true, true);
			}
			return true;
		}

		@Override
		public boolean onUp(MotionEvent e) {
			return super.onUp(e);
		}

		/**
		 * A confirmed single tap closes the viewer.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			finish();
			return super.onSingleTapConfirmed(e);
		}

		/**
		 * When mBaseZoom is below 1, the scale toggles between 1 and 3 times at the tap point,
		 * with 2 as the threshold. Otherwise it toggles between the min and max zoom around their
		 * midpoint. With min 1 and max 3 the midpoint is 2, so a scale of 2.5 goes to 1 and a
		 * scale of 1 goes to 3.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {

			if (mPaused) {
				return false;
			}

			Details_ImageViewTouch mImageViewTouch = getCurrentImageView();
			if (mImageViewTouch != null) {
				if (mImageViewTouch.mBaseZoom < 1f) {
					if (mImageViewTouch.getScale() > 2F) {
						mImageViewTouch.zoomTo(1f);
					} else {
						mImageViewTouch.zoomToPoint(3f, e.getX(), e.getY());
					}
				} else {
					if (mImageViewTouch.getScale() > (mImageViewTouch.mMinZoom + mImageViewTouch.mMaxZoom) / 2f) {
						mImageViewTouch.zoomTo(mImageViewTouch.mMinZoom);
					} else {
						mImageViewTouch.zoomToPoint(mImageViewTouch.mMaxZoom, e.getX(), e.getY());
					}
				}
			}
			return true;

		}
	}

	private class MyOnScaleGestureListener extends Details_ScaleGestureDetector.SimpleOnScaleGestureListener {

		/**
		 * The last scale and focus point from onScale, kept for onScaleEnd to clamp against.
		 */
		float currentScale;
		float currentMiddleX;
		float currentMiddleY;

		/**
		 * Clamps the pinch result into the zoom range. For max 3 and a pinch to 4.5, the animation
		 * gets the ratio 1.5 and 1.0, then the scale is set to 3 at the last focus point. Below
		 * the minimum, it animates from the current value to the minimum and then sets it.
		 */
		@Override
		public void onScaleEnd(Details_ScaleGestureDetector detector) {

			Details_ImageViewTouch mImageViewTouch = getCurrentImageView();
			if (mImageViewTouch != null) {
				if (currentScale > mImageViewTouch.mMaxZoom) {
					mImageViewTouch
							.zoomToNoCenterWithAni(currentScale / mImageViewTouch.mMaxZoom, 1.0f, currentMiddleX, currentMiddleY);
					currentScale = mImageViewTouch.mMaxZoom;
					mImageViewTouch.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
				} else if (currentScale < mImageViewTouch.mMinZoom) {
					mImageViewTouch
							.zoomToNoCenterWithAni(currentScale, mImageViewTouch.mMinZoom, currentMiddleX, currentMiddleY);
					currentScale = mImageViewTouch.mMinZoom;
					mImageViewTouch.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
				} else {
					mImageViewTouch.zoomToNoCenter(currentScale, currentMiddleX, currentMiddleY);
				}
				mImageViewTouch.center(true, true);
				// mOnScale stays true during this 300 ms delay, so the fingers lifting off after a
				// pinch are not taken as a scroll or a page swipe.
				mImageViewTouch.postDelayed(new Runnable() {
					public void run() {
						mOnScale = false;
					}
				}, 300);
			}
		}

		@Override
		public boolean onScaleBegin(Details_ScaleGestureDetector detector) {
			mOnScale = true;
			return true;
		}

		/**
		 * The new scale is the current scale times the detector factor, for example 2.0 × 1.1 =
		 * 2.2. It is always recorded for onScaleEnd but applied only while the detector reports a
		 * gesture in progress.
		 */
		@Override
		public boolean onScale(Details_ScaleGestureDetector detector, float mx, float my) {
			Details_ImageViewTouch mImageViewTouch = getCurrentImageView();
			if (mImageViewTouch != null) {
				float newScale = mImageViewTouch.getScale() * detector.getScaleFactor();
				currentScale = newScale;
				currentMiddleX = mx;
				currentMiddleY = my;

				if (detector.isInProgress()) {
					mImageViewTouch.zoomToNoCenter(newScale, mx, my);
				}
			}
			return true;
		}
	}

	private class ImagePagerAdapter extends Details_PagerAdapter {
		/**
		 * Maps each instantiated position to its live page view. Entries are added in
		 * instantiateItem and removed in destroyItem, and the touch and page-change handlers read
		 * the map.
		 */
		public Map<Integer, Details_ImageViewTouch> views = new HashMap<Integer, Details_ImageViewTouch>();
		/**
		 * On message what -10 the handler asks the pager to refresh its pages.
		 */
		private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -10:
					ImagePagerAdapter.this.notifyDataSetChanged();
					break;
				}
			};
		};

		@Override
		public int getCount() {
			return mListPaths.size();
		}

		/**
		 * Builds a black, full-size zoom view for the position and adds it to the pager.
		 */
		@Override
		public Object instantiateItem(View container, int position) {

			final Details_ImageViewTouch imageView = new Details_ImageViewTouch(ImageSwitcherActivity.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			imageView.setBackgroundColor(Color.BLACK);
			imageView.setFocusableInTouchMode(true);
           //查看网络图片缓存情况
			File imageFile = ImageLoader.getInstance().getDiscCache().get(mListPaths.get(position));
            //网络图片已缓存在本地
			if (imageFile != null && imageFile.exists()) {
               //读取已存在的网络图片资源
				Bitmap bp;
				try {
					 bp= BitmapFactory.decodeFile(imageFile.toString());
				} catch (OutOfMemoryError error) {
					error.printStackTrace();
					ImageTools tools = new ImageTools(ImageSwitcherActivity.this);
					bp = tools.getimage(imageFile.toString());
				}
				// A failed decode shows the default square placeholder instead of an empty page.
				if(bp == null ){
					imageView.setImageBitmapResetBase(BitmapFactory.decodeResource(getResources(), R.drawable.bg_img_default_sq),
							true);
				}else{
					imageView.setImageBitmapResetBase(bp, true);
				}

			} else {
				ImageLoader.getInstance().displayImage(mListPaths.get(position), imageView, options_round, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// The loaded bitmap, or the placeholder on failure, is set through
						// setImageBitmapResetBase so the zoom base matches the new image.
						imageView.setImageBitmapResetBase(BitmapFactory.decodeResource(getResources(), R.drawable.bg_img_default_sq),
								true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						imageView.setImageBitmapResetBase(loadedImage, true);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
			}
			((Details_ViewPager) container).addView(imageView);

			// The view is registered so getCurrentImageView and onPageSelected can find it.
			views.put(position, imageView);
			return imageView;
		}

		/**
		 * Recycles and clears the page's bitmap before removing the view, then drops its map entry
		 * so later lookups get null rather than the removed view.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			Details_ImageViewTouch imageView = (Details_ImageViewTouch) object;
			imageView.mBitmapDisplayed.recycle();
			imageView.clear();
			((Details_ViewPager) container).removeView((Details_ImageViewTouch) object);

			views.remove(Integer.valueOf(position));
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object handed to the pager is the view itself.
			return view == ((Details_ImageViewTouch) object);
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so nothing is restored.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

	}

	/**
	 * Shows the same placeholder for an empty URI, while loading and on failure. It caches in
	 * memory and on disk, and the disk copy is what instantiateItem looks for the next time.
	 */
	DisplayImageOptions options_round = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.bg_img_default_sq)
			.showImageOnLoading(R.drawable.bg_img_default_sq).showImageOnFail(R.drawable.bg_img_default_sq)
			.cacheInMemory(true).cacheOnDisc(true).build();

	/**
	 * Turns the EXIF orientation into degrees: 90, 180 or 270, and 0 for any other tag value or
	 * when the file cannot be read.
	 */
	public int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				default:
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Returns a new, filtered bitmap rotated by the angle, so rotating a 400x300 bitmap by 90
	 * gives a 300x400 one.
	 */
	public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}
	/**
	 * 保存到图库
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Save loads the current URI through ImageLoader synchronously and passes the bitmap to
		// storeInSD; without mounted storage it shows a toast.
		switch(v.getId()){
		case R.id.btn_save:
			if (hasSdcard()) {
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(mListPaths.get(miIndex));
				storeInSD(bitmap, mListPaths.get(miIndex));

			} else {
				Toast.makeText(getBaseContext(), "SD卡不存在", 2000).show();
			}
			break;

	}
	}
	/**
	 * Only the fully mounted state counts, so storage mounted read-only gives false.
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Saves into a "community" folder on external storage, named after the text after the URI's
	 * last slash, so "photos/b.png" gives "b.png". An existing file is reported as saved without
	 * being rewritten. Otherwise the bitmap is written as JPEG at quality 70 and a media-scan
	 * broadcast is sent so the gallery lists it.
	 */
	public void storeInSD(Bitmap bitmap, String uri) {

		File dir = new File(Environment.getExternalStorageDirectory() + "/community");
		
		
		if (!dir.exists()) {
			dir.mkdir();
		}
		String name = uri.substring(uri.lastIndexOf("/") + 1, uri.length());
		File imageFile = new File(dir, name);
		if (imageFile.exists()) {
			Toast.makeText(this, "已保存至" + Environment.getExternalStorageDirectory() + "/community", Toast.LENGTH_SHORT).show();
		} else {
			FileOutputStream fos = null;
			try {
				imageFile.createNewFile();
				fos = new FileOutputStream(imageFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
				Uri localUri = Uri.fromFile(imageFile);
				Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
				sendBroadcast(localIntent);
				fos.flush();
				fos.close();
				Toast.makeText(this, "已保存至" + Environment.getExternalStorageDirectory() + "/community", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ignored) {
					}
				}
				imageFile.delete();
				Toast.makeText(this, "保存失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds a name from the literal IMG, an underscore, the date digits, an underscore, the time
	 * digits and ".jpg".
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
}
