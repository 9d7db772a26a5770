package com.fenrevex.keyboard.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Wraps a stream's bytes in an encrypted envelope and opens it again. streamEncrypt reads the
 * whole input into memory, puts a 32-character hex SHA-1 prefix in front, and encrypts with a key
 * and IV sliced from a fixed string. decryptFile does the reverse with a key and IV sliced from
 * the caller's string, strips the 32-byte prefix, and returns the payload only when a freshly
 * computed prefix matches. Hashing and ciphering come from KBDesUtil; slicing and comparing come
 * from subarray and memcmp.
 */
public class KBCryptographicUtilsJA {


	
	/**
	 * Reads bis to its end, so the whole input must fit in memory. The returned stream is new and
	 * backed by the encrypted bytes.
	 */
	public static BufferedInputStream streamEncrypt(BufferedInputStream bis)
			throws Exception {
		byte[] data = new byte[1024];

		byte[] sourceBuffer = new byte[0];
		int iStrm = 0;
		int Rbytes = 0;
		byte[] temp1;

		// Each read grows sourceBuffer to exactly Rbytes, keeping the old bytes and appending the
		// iStrm new ones. For example, reads of 1024 then 300 give arrays of 1024 then 1324 bytes.
		// A read that returns 0 also ends the loop.
		while ((iStrm = bis.read(data)) > 0) {
			Rbytes = Rbytes + iStrm;

			temp1 = sourceBuffer;
			sourceBuffer = new byte[Rbytes];
			System.arraycopy(temp1, 0, sourceBuffer, 0, temp1.length);
			System.arraycopy(data, 0, sourceBuffer, temp1.length, iStrm);
		}
		KBDesUtil desUtil = KBDesUtil.getInstance();
		// MDEncode returns 32 hex characters, so sha_1 is 32 bytes in UTF-8. decryptFile relies on
		// that fixed width to split the prefix off.
		byte[] sha_1 = desUtil.MDEncode(sourceBuffer, "SHA1", false)
				.getBytes("UTF-8");

		// prepend the digest to the payload before encrypting
		byte[] sha_temp = sourceBuffer;
		sourceBuffer = new byte[sha_1.length + sha_temp.length];
		System.arraycopy(sha_1, 0, sourceBuffer, 0, sha_1.length);
		System.arraycopy(sha_temp, 0, sourceBuffer, sha_1.length,
				sha_temp.length);
		byte[] keyBytes = "ODcwMjdiNGYzMmI2NDIwMjQxZTQxYWJhZGFkN2QwYzU=".getBytes("UTF-8");


		// The first 8 bytes of the key string become the key and the last 8 become the IV, so the
		// string must be at least 8 bytes long.
		byte[] entypeByte = subarray(keyBytes, 0, 8);
		byte[] iv = subarray(keyBytes, keyBytes.length - 8, keyBytes.length);

		byte[] out_buffer = desUtil.encrypt(sourceBuffer, entypeByte, iv);
		bis=new BufferedInputStream(new  ByteArrayInputStream(out_buffer));
		return bis;
	
	}

	/**
	 * Returns the decrypted payload after the 32-byte prefix, or null when the prefix does not
	 * match the payload's recomputed digest.
	 */
	public static byte[] decryptFile(InputStream bis, String filePath, String mac)
			throws Exception {
		
		

		int len = 0;
		// mac must encode to at least 8 UTF-8 bytes, or the key slice and IV copy throw. At
		// exactly 8 bytes, key and IV are the same bytes.
		byte[] keyBytes = mac.getBytes("UTF-8");

		byte[] entypeByte = subarray(keyBytes, 0, 8);
		byte[] iv = new byte[8];
		System.arraycopy(keyBytes, keyBytes.length - 8, iv, 0, iv.length);
		byte[] decyData = null;


		byte[] buffer = new byte[1024];
		byte[] temp2;
		byte[] sourceBuffer = new byte[0];
		int iStrm = 0, Rbytes = 0;
		while ((iStrm = bis.read(buffer)) > 0) {
			Rbytes = Rbytes + iStrm;

			temp2 = sourceBuffer;
			sourceBuffer = new byte[Rbytes];
			System.arraycopy(temp2, 0, sourceBuffer, 0, temp2.length);
			System.arraycopy(buffer, 0, sourceBuffer, temp2.length, iStrm);
		}

		KBDesUtil desUtil = KBDesUtil.getInstance();
		decyData = desUtil.decrypt(sourceBuffer, entypeByte, iv);

		// the first 32 bytes hold the hex digest of the remaining payload
		byte[] NEW_SHA_1 = subarray(decyData, 0, 32);
		// If decyData is shorter than 32 bytes, the subarray call above has already thrown
		// ArrayIndexOutOfBoundsException. Exactly 32 bytes yields an empty payload.
		len = decyData.length - NEW_SHA_1.length;

		byte newBuffer[] = new byte[len];
		System.arraycopy(decyData, 32, newBuffer, 0, len);

		byte[] sha_1 = desUtil.MDEncode(newBuffer, "SHA1", false).getBytes(
				"UTF-8");
		// A mismatch reaches the caller as null, not as an exception.
		boolean yz = memcmp(sha_1, NEW_SHA_1);
		if (!yz) {
			newBuffer = null;
			return newBuffer;
		}
		return newBuffer;

	}

	/**
	 * Copies dataByte[start, end) into a new array of end - start bytes. Indices are not checked,
	 * so out-of-range values throw ArrayIndexOutOfBoundsException and end < start throws
	 * NegativeArraySizeException.
	 */
	public static byte[] subarray(byte[] dataByte, final int start,
			final int end) {
		int ii = 0;
		byte[] doData = new byte[end - start];
		for (int i = start; i < end; i++) {
			doData[ii] = dataByte[i];
			ii++;
		}
		return doData;
	}

	/**
	 * True only when both arrays have the same length and the same bytes in order; for example,
	 * {1,2} against {1,3} gives false.
	 */
	public static boolean memcmp(byte[] data1, byte[] data2) {
		boolean ret = false;
		if (data1.length != data2.length) {
		} else if (data1 == null && data2 == null) {
			ret = true;
		} else if (data1 == null || data2 == null) {
		} else if (data1 == data2) {
			ret = true;
		} else {
			ret = true;
			for (int i = 0; (i < data1.length && i < data2.length)
					&& i < data1.length; i++) {
				if (data1[i] != data2[i]) {
					ret = false;
					break;
				}
			}
		}
		return ret;
	}
}
