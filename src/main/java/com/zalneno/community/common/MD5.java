/*
 * Hashes text for callers with MessageDigest and Utils.byte2hex.
 */
package com.zalneno.community.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * MD5 of the UTF-8 text, as 32 lower-case hex digits.
	 */
	public static String EncoderByMd5(String psText) {
		try {
			MessageDigest loDigest = MessageDigest.getInstance("MD5");
			return Utils.byte2hex(loDigest.digest(psText.getBytes("UTF-8"))).toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so both failures are turned into
			// an unchecked exception instead of burdening callers.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
