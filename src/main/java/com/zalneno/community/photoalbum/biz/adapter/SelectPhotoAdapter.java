/*
 * Shows the images of one ImageFolder as a grid of checkable thumbnails, newest first. Each
 * selection is recorded as the image's file path in the static SelectAlbum.albums list, which
 * other album screens also use. The checkbox and the whole cell both toggle selection, each
 * refusing new picks once the list holds mMaxCount paths, and each then calls showNumber on the
 * hosting context, which must be a SelectPhotoActivity. Checked state is restored from
 * SelectAlbum.albums on every bind, so a recycled cell reflects the shared list rather than its
 * previous item.
 */
package com.zalneno.community.photoalbum.biz.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Toast;

import com.zalneno.community.R;
import com.zalneno.community.photoalbum.biz.activity.SelectPhotoActivity;
import com.zalneno.community.photoalbum.biz.widget.MyImageView;
import com.zalneno.community.photoalbum.datasource.SelectAlbum;
import com.zalneno.community.photoalbum.entity.ImageFolder;
import com.zalneno.community.photoalbum.entity.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.List;

/**
 * 照片选择适配器
 * 
 * 
 */
@SuppressLint("UseSparseArrays")
public class SelectPhotoAdapter extends BaseAdapter {

	private List<ImageItem> mListImageItem;

	private Context mCtx;

	protected LayoutInflater mInflater;

	private GridView mGridView;

	private ImageFolder mFolder;

	/**
	 * Upper bound on selected paths. The checks use size >= mMaxCount, so with the default 8 a
	 * ninth pick is refused.
	 */
	private int mMaxCount = 8;

	// 根据控件获得大小
	private Point mPoint = new Point(0, 0);

	/**
	 * 初始化
	 * 
	 * @param pCtx
	 * @param pGridView
	 * @param pFolder
	 */
	public SelectPhotoAdapter(Context pCtx, GridView pGridView, ImageFolder pFolder) {
		this.mCtx = pCtx;
		this.mGridView = pGridView;
		this.mFolder = pFolder;
		this.mListImageItem = pFolder.getImagesInFolder();

		// 设置排序
		if (mListImageItem != null && mListImageItem.size() > 1) {
			// Folders built by PhotoAlbumData hold images in ascending modification order, so
			// reversing puts the most recently modified first. Lists of zero or one item are left
			// alone.
			Collections.reverse(mListImageItem);
		}
		this.mInflater = LayoutInflater.from(mCtx);
	}

	public int getmMaxCount() {
		return mMaxCount;
	}

	public void setmMaxCount(int pMaxCount) {
		this.mMaxCount = pMaxCount;
	}

	@Override
	public int getCount() {
		return mListImageItem.size();
	}

	@Override
	public Object getItem(int position) {
		return mListImageItem.get(position);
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
			convertView = mInflater.inflate(R.layout.item_select_photo, null);

			holder.hMyivShowPhoto = ((MyImageView) convertView.findViewById(R.id.item_myIv_showPhoto));
			holder.hCb = ((CheckBox) convertView.findViewById(R.id.item_cb_checkPhoto));
			// 设置显示尺寸
			holder.hMyivShowPhoto.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});

			holder.postion = position;
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		// 指定缩略tag
		holder.hMyivShowPhoto.setTag(mListImageItem.get(position).getThumbnailData());
		// The item travels in the checkbox tag, and both click handlers read it back at click
		// time, so a recycled cell acts on the image it currently shows.
		holder.hCb.setTag(mListImageItem.get(position));
		final Holder holder1 = holder;
		holder.hCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pV) {

				// A CheckBox has already flipped its own state when onClick runs, so isChecked()
				// is the new state. At the limit a fresh check is undone with a toast, while an
				// uncheck still removes the path. Example: with limit 8 and 8 paths held, tapping
				// an unchecked box leaves it unchecked and the list at 8.
				if (SelectAlbum.albums != null && SelectAlbum.albums.size() >= mMaxCount) {

					if (holder1.hCb.isChecked()) {
						holder1.hCb.setChecked(false);
						Toast.makeText(mCtx, "不能选取更多!", 2000).show();
					} else {
						SelectAlbum.albums.remove(((ImageItem) holder1.hCb.getTag()).getData());
					}

				} else {
					if (holder1.hCb.isChecked()) {
						addAnimation(holder1.hCb);
						SelectAlbum.albums.add(((ImageItem) holder1.hCb.getTag()).getData());
					} else {
						SelectAlbum.albums.remove(((ImageItem) holder1.hCb.getTag()).getData());
					}
				}
				((SelectPhotoActivity) mCtx).showNumber();

			}
		});

		// A click on the cell itself does not toggle the checkbox, so isChecked() is the state
		// before the click, and this handler flips it by hand under the same limit. At the limit
		// only an uncheck goes through.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pV) {
				if (SelectAlbum.albums != null && SelectAlbum.albums.size() >= mMaxCount) {

					if (holder1.hCb.isChecked()) {
						holder1.hCb.setChecked(false);
						SelectAlbum.albums.remove(((ImageItem) holder1.hCb.getTag()).getData());
					} else {
						holder1.hCb.setChecked(false);
						Toast.makeText(mCtx, "不能选取更多!", 2000).show();
					}

				} else {
					if (holder1.hCb.isChecked()) {
						holder1.hCb.setChecked(false);
						SelectAlbum.albums.remove(((ImageItem) holder1.hCb.getTag()).getData());
					} else {
						addAnimation(holder1.hCb);
						holder1.hCb.setChecked(true);
						SelectAlbum.albums.add(((ImageItem) holder1.hCb.getTag()).getData());
					}
				}
				((SelectPhotoActivity) mCtx).showNumber();
			}
		});
		// Runs after the listeners are attached, and setChecked does not fire an OnClickListener,
		// so restoring the state here leaves SelectAlbum.albums unchanged.
		holder.hCb.setChecked(SelectAlbum.albums.contains(mListImageItem.get(position).getData()));

		// 加载缩略图片
		holder.hMyivShowPhoto.setImageResource(R.drawable.bg_img_default_sq);
		/*
		 * bitmapConfig 默认是Bitmap.Config.ARGB_8888 (每个像素4 bytes). 这模式的改用
		 * Bitmap.Config.RGB_565 (每个像素仅2 bytes).
		 */
		String path = mListImageItem.get(position).getData();
		ImageLoader.getInstance()
				.displayImage(
						"file://" + path,
						holder.hMyivShowPhoto,
						new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.bg_img_default)
								.bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.bg_img_default)
								.cacheInMemory(true).cacheOnDisc(true).build());

		return convertView;
	}

	/**
	 * 选择动画
	 * 
	 * @param pV
	 */
	private void addAnimation(View pV) {
		// The scale keyframes rise from half size to 1.3 and settle back at 1.0, played on both
		// axes over 150 ms, so a newly chosen box pops and returns to normal size.
		float[] vaules = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f };
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(pV, "scaleX", vaules), ObjectAnimator.ofFloat(pV, "scaleY", vaules));
		set.setDuration(150);
		set.start();
	}

	class Holder {
		MyImageView hMyivShowPhoto;
		CheckBox hCb;
		int postion;

		public void reset() {
			this.hMyivShowPhoto.setImageBitmap(null);
			this.hCb.setChecked(false);
		}

	}
}
