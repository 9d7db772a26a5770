/*
 * Hashes bytes with SHA-1 through MessageDigest; a missing algorithm surfaces as
 * IllegalStateException, so callers need no checked catch.
 */
package com.fenrevex.keyboard.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest (20 bytes).
 */
public class KBSHA1 {

	public byte[] getDigestOfString(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
