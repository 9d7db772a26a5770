package com.fenrevex.keyboard.utils;

import android.util.Base64;

/**
 * Plain Base64, on one line.
 */
public class KBBASE64Encoder {

	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
