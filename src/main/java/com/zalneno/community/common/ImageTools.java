package com.zalneno.community.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Decodes pictures at the size they are shown or sent at.
 */
public class ImageTools {

	/** 上传图片的最大边长 */
	private static final double UPLOAD_WIDTH = 480;
	private static final double UPLOAD_HEIGHT = 800;
	/** 缩略图的边长 */
	private static final double THUMB_SIZE = 200;

	public ImageTools(Context poContext) {
	}

	/**
	 * The picture scaled to fit 480 x 800, as JPEG bytes for an upload.
	 */
	public byte[] decodeFile(File poFile) {
		Bitmap loBitmap = decodeFile(poFile, UPLOAD_WIDTH, UPLOAD_HEIGHT);
		ByteArrayOutputStream loOut = new ByteArrayOutputStream();
		if (loBitmap != null) {
			loBitmap.compress(Bitmap.CompressFormat.JPEG, 80, loOut);
		}
		return loOut.toByteArray();
	}

	/**
	 * The picture decoded with the sample size Utils.calculateInSampleSize gives for width x height.
	 */
	public Bitmap decodeFile(File poFile, double pdWidth, double pdHeight) {
		BitmapFactory.Options loOptions = new BitmapFactory.Options();
		loOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(poFile.getPath(), loOptions);
		loOptions.inSampleSize = Utils.calculateInSampleSize(loOptions, (int) pdWidth, (int) pdHeight);
		loOptions.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(poFile.getPath(), loOptions);
	}

	/** 缩略图 */
	public Bitmap getThumb(File poFile) {
		return decodeFile(poFile, THUMB_SIZE, THUMB_SIZE);
	}

	/** 按上传大小读取图片 */
	public Bitmap getimage(String psPath) {
		return decodeFile(new File(psPath), UPLOAD_WIDTH, UPLOAD_HEIGHT);
	}
}
