package com.zalneno.community.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成 (zxing)
 */
public class QRCodeUtil {

	/**
	 * Encodes content as a black-on-white QR image of widthPix x heightPix, with logoBm (when not
	 * null) drawn at a fifth of the size in the middle, and saves it as a JPEG at filePath.
	 * 
	 * @return true when the file is written
	 */
	public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm,
			String filePath) {
		if (content == null || "".equals(content) || widthPix <= 0 || heightPix <= 0) {
			return false;
		}
		FileOutputStream out = null;
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);

			int[] pixels = new int[widthPix * heightPix];
			for (int y = 0; y < heightPix; y++) {
				for (int x = 0; x < widthPix; x++) {
					pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

			if (logoBm != null) {
				int logoW = widthPix / 5;
				int logoH = heightPix / 5;
				Bitmap logo = Bitmap.createScaledBitmap(logoBm, logoW, logoH, true);
				new Canvas(bitmap).drawBitmap(logo, (widthPix - logoW) / 2, (heightPix - logoH) / 2, null);
			}

			File file = new File(filePath);
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// nothing more to do
				}
			}
		}
	}
}
