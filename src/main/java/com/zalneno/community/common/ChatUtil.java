/*
 * Encodes and parses chat message strings, where a fixed opening tag marks the content kind and
 * END_TAG closes it. Face messages carry a numeric id and image messages carry Base64 image bytes.
 * getType reads only the prefix, and the extractors strip both tags, so they need a string built
 * by the matching add method.
 */
package com.zalneno.community.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class ChatUtil {
	public final static String FACE_TAG = "<!---FACE>";
	public final static String IMAGE_TAG = "<!--IMAGE>";
	public final static String AUDIO_TAG = "<!--AUDIO>";
	public final static String MAP_TAG = "<!----MAP>";
	public final static String TEXT_TAG = "<!---TEXT>";
	public final static String END_TAG = "</end>";
	
	public final static int TYPE_TEXT = 1;
	public final static int TYPE_FACE = 2;
	public final static int TYPE_IMAGE = 3;
	public final static int TYPE_AUDIO = 4;
	public final static int TYPE_MAP = 5;
	
	public static String addFaceTag(int id) {
		return FACE_TAG + id + END_TAG;
	}
	
	/**
	 * Anything without a face, image, audio or map prefix counts as text, including strings with
	 * no tag at all.
	 */
	public static int getType(String text) {
		int type = TYPE_TEXT;
		if (text.startsWith(FACE_TAG)) {
			type = TYPE_FACE;
		} else if (text.startsWith(IMAGE_TAG)) {
			type = TYPE_IMAGE;
		} else if (text.startsWith(AUDIO_TAG)) {
			type = TYPE_AUDIO;
		} else if (text.startsWith(MAP_TAG)) {
			type = TYPE_MAP;
		}
		return type;
	}
	
	/**
	 * E.g. addFaceTag(12) gives "<!---FACE>12</end>", which yields 12; a non-numeric middle throws
	 * NumberFormatException.
	 */
	public static int getFaceId(String text) {
		String idStr = text.substring(FACE_TAG.length(), 
				text.length() - END_TAG.length());
		return Integer.parseInt(idStr);
		
	}
	
	public static String addImageTag(byte[] bytes) {
		String code = Base64.encodeToString(bytes, Base64.DEFAULT);
		StringBuilder sb = new StringBuilder();
		sb.append(IMAGE_TAG).append(code).append(END_TAG);
		return sb.toString();
	}
	
	public static Bitmap getImage(String text) {
		String code = text.substring(IMAGE_TAG.length(), 
				text.length() - END_TAG.length());
		// Decoding returns a null bitmap if the bytes are not a decodable image.
		byte[] bytes = Base64.decode(code, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return bitmap;		
	}
}
