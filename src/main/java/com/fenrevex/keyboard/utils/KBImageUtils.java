package com.fenrevex.keyboard.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bangcle.andJni.JniLib1504691722;

import java.io.File;


/**
 * Static loaders that return a Bitmap or BitmapDrawable for a resource id or a file. Each passes
 * its arguments plus a trailing int to JniLib1504691722.cL and casts the result. The overloads
 * differ in taking a Context or Resources, with or without a Bitmap.Config.
 */
public class KBImageUtils {
	/**
	 * The private constructor keeps the class static-only.
	 */
	private KBImageUtils() {

	}
	public static Bitmap readBitmap(Context context, int resId) {
		return (Bitmap) JniLib1504691722.cL(new Object[] { context, resId, 362 });
	}

	public static BitmapDrawable readDrawable(Context context, int resId) {
		return (BitmapDrawable) JniLib1504691722.cL(new Object[] { context, resId, 363 });
	}

	public static BitmapDrawable readDrawable(Context context, int resId, Bitmap.Config config) {
		return (BitmapDrawable) JniLib1504691722.cL(new Object[] { context, resId, config, 364 });
	}

	public static BitmapDrawable readDrawable(Resources resources, int resId,Bitmap.Config config) {
		return (BitmapDrawable) JniLib1504691722.cL(new Object[] { resources, resId, config, 365 });
	}


	public static BitmapDrawable readDrawable(Resources resources, File file) {
		return (BitmapDrawable) JniLib1504691722.cL(new Object[] { resources, file, 366 });
	}
 
	
}
