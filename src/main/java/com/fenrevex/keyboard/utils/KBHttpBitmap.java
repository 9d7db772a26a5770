package com.fenrevex.keyboard.utils;

/**
 * An image answer of a keypad HTTP task, as Base64 text.
 */
public class KBHttpBitmap {

	public final String bitmapPhoto;

	public KBHttpBitmap(String bitmapPhoto) {
		this.bitmapPhoto = bitmapPhoto;
	}
}
