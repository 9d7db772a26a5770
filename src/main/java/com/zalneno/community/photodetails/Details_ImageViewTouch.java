package com.zalneno.community.photodetails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * One picture of the viewer: fitted to the view (base matrix), then zoomed and dragged (supp
 * matrix). Scales are those of the supp matrix, 1 being the fitted picture.
 */
public class Details_ImageViewTouch extends ImageView {

	/** 适配屏幕的矩阵 */
	protected Matrix mBaseMatrix = new Matrix();
	/** 缩放、拖动的矩阵 */
	protected Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];

	/** 当前显示的图片 */
	public final BitmapDisplayed mBitmapDisplayed = new BitmapDisplayed();

	/** 图片适配屏幕时的缩放比例 */
	public float mBaseZoom = 1f;
	public float mMinZoom = 1f;
	public float mMaxZoom = 3f;

	private Runnable mOnLayoutRunnable;

	public Details_ImageViewTouch(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public Details_ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Runnable r = mOnLayoutRunnable;
		if (r != null) {
			mOnLayoutRunnable = null;
			r.run();
		} else if (mBitmapDisplayed.getBitmap() != null) {
			getProperBaseMatrix(mBitmapDisplayed.getBitmap(), mBaseMatrix);
			setImageMatrix(getImageViewMatrix());
		}
	}

	/**
	 * Shows bitmap fitted to the view; resetSupp drops zoom and drag. Before the first layout the
	 * call waits for it.
	 */
	public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
		if (getWidth() <= 0) {
			mOnLayoutRunnable = new Runnable() {
				public void run() {
					setImageBitmapResetBase(bitmap, resetSupp);
				}
			};
			return;
		}
		if (bitmap != null) {
			getProperBaseMatrix(bitmap, mBaseMatrix);
		} else {
			mBaseMatrix.reset();
		}
		setImageBitmap(bitmap);
		mBitmapDisplayed.mBitmap = bitmap;
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
		mMaxZoom = maxZoom();
	}

	public void clear() {
		setImageBitmapResetBase(null, true);
	}

	/** Base and supp matrix together: where the bitmap is drawn. */
	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Centers the picture where it is smaller than the view, and closes gaps at the edges where
	 * it is larger.
	 */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);

		float deltaX = 0, deltaY = 0;
		if (vertical) {
			int viewHeight = getHeight();
			if (rect.height() < viewHeight) {
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}
		if (horizontal) {
			int viewWidth = getWidth();
			if (rect.width() < viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		panBy(deltaX, deltaY);
	}

	/** Zooms about the middle of the view, at most to mMaxZoom. */
	public void zoomTo(float scale) {
		zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/** Zooms about the point (x, y), at most to mMaxZoom, and centers. */
	public void zoomToPoint(float scale, float x, float y) {
		if (scale > mMaxZoom) {
			scale = mMaxZoom;
		}
		zoomToNoCenterValue(scale, x, y);
		center(true, true);
	}

	/** Zooms about (centerX, centerY) to any scale, without centering (while pinching). */
	public void zoomToNoCenter(float scale, float centerX, float centerY) {
		zoomToNoCenterValue(scale, centerX, centerY);
	}

	/** Sets the scale about (centerX, centerY), without limit and without centering. */
	public void zoomToNoCenterValue(float scale, float centerX, float centerY) {
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
	}

	/** Plays the view's zoom from fromScale to toScale about (centerX, centerY). */
	public void zoomToNoCenterWithAni(float fromScale, float toScale, float centerX, float centerY) {
		ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, centerX, centerY);
		animation.setDuration(300);
		startAnimation(animation);
	}

	/** Fits the bitmap into the view, centered. */
	private void getProperBaseMatrix(Bitmap bitmap, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		matrix.reset();
		mBaseZoom = Math.min(viewWidth / w, viewHeight / h);
		matrix.postScale(mBaseZoom, mBaseZoom);
		matrix.postTranslate((viewWidth - w * mBaseZoom) / 2F, (viewHeight - h * mBaseZoom) / 2F);
	}

	/** Four times the picture's own size, and at least 3. */
	private float maxZoom() {
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		if (bitmap == null) {
			return 1F;
		}
		float fw = (float) bitmap.getWidth() / (float) getWidth();
		float fh = (float) bitmap.getHeight() / (float) getHeight();
		return Math.max(Math.max(fw, fh) * 4, 3F);
	}

	/** The bitmap shown. */
	public static class BitmapDisplayed {
		private Bitmap mBitmap;

		public Bitmap getBitmap() {
			return mBitmap;
		}

		public void recycle() {
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
		}
	}
}
