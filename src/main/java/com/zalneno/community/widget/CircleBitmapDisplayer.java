/*
 * Copies the loaded bitmap into a new square ARGB bitmap whose side is min(width, height), as a
 * filled anti-aliased circle painted through a shader, and gives that new bitmap to the target.
 */
package com.zalneno.community.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a loaded picture cut to the largest circle it holds (头像).
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		// The shader starts at the bitmap's origin, so a 200 by 100 picture gives a circle of
		// radius 50 over its left 100 by 100 square.
		new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		imageAware.setImageBitmap(circle);
	}
}
