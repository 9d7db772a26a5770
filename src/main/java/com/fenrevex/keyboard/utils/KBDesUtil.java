package com.fenrevex.keyboard.utils;

import com.bangcle.andJni.JniLib1504691722;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Supplies the hashing and cipher calls used by KBCryptographicUtilsJA. MDEncode computes a
 * MessageDigest locally and hex-encodes it. getInstance, encrypt, decrypt and des hand their
 * arguments to JniLib1504691722.cL and cast what it returns.
 */
public class KBDesUtil {
	public static final String SHA_1 = "SHA1";
	public static final String ENC_PARA = "DES/ECB/PKCS5Padding";

	/**
	 * Lowercase hex alphabet, indexed by a 4-bit nibble.
	 */
	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };


	// hex-encodes only the first 16 bytes of the digest
	public String MDEncode(byte[] plainText, String algorithm,
			boolean base64flag) {
		// If MessageDigest does not know the algorithm name, the exception is caught and printed,
		// and this empty string is what gets returned.
		String encStr = "".intern();
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(plainText);
			byte[] bytes = md.digest();

			char str[] = new char[32];
			int k = 0;
			// Each byte gives two characters, high nibble first, so 0xA7 becomes 'a','7'. The
			// digest must be at least 16 bytes; SHA-1 gives 20, so its last 4 are dropped.
			for (int i = 0; i < 16; i++) {
				byte byte0 = bytes[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			encStr = new String(str);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return encStr;
	}

	private SecretKey getKey(byte[] kd) throws Exception {
		byte[] kd1 = new byte[8];
		for (int i = 0; i < kd.length && i < kd1.length; i++) {
			kd1[i] = kd[i];
		}
		// DESKeySpec uses the first 8 bytes of kd and throws InvalidKeyException if kd is shorter.
		DESKeySpec desKS = new DESKeySpec(kd);
		SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
		SecretKey sk = skf.generateSecret(desKS);
		return sk;
	}

	private byte[] des(byte[] iBuf, byte[] kd, byte[] iv, int tag)
			throws Exception {
		// Packs the instance, buffers, tag and a trailing int into an Object array for
		// JniLib1504691722.cL, then casts the result to byte[].
		return (byte[]) JniLib1504691722.cL(new Object[] { this, iBuf, kd, iv, tag, 346 });
	}

	private static KBDesUtil des = null;

	public static KBDesUtil getInstance() throws Exception {
		return (KBDesUtil) JniLib1504691722.cL(new Object[] { 347 });
	}

	public static KBDesUtil getInstance(String algorithm) throws Exception {
		return (KBDesUtil) JniLib1504691722.cL(new Object[] { algorithm, 348 });
	}

	public byte[] decrypt(byte[] iBuf, byte[] kd, byte[] iv) throws Exception {
		return (byte[]) JniLib1504691722.cL(new Object[] { this, iBuf, kd, iv, 344 });
	}

	public byte[] encrypt(byte[] iBuf, byte[] kd, byte[] iv) throws Exception {
		return (byte[]) JniLib1504691722.cL(new Object[] { this, iBuf, kd, iv, 345 });
	}
 
}
