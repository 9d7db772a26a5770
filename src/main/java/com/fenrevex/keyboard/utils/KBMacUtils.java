package com.fenrevex.keyboard.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Computes a digest string over JSON content. addHash flattens the JSON tree into key+value
 * strings, which are sorted and concatenated. The result is Base64-encoded, SHA-1 hashed through
 * KBSHA1, hex-encoded by encode16 and Base64-encoded again. handleMac stores this under "mac" in
 * the parsed object, encryptParameter does the same for the first element of an array, and
 * createMac only returns it. Any "mac" field already in the input is hashed too, so the result
 * depends on whether one is present.
 */
public class KBMacUtils {
	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String handleMac(String ss) {

		String s;
		JSONObject objParam = null;
		try {

			objParam = new JSONObject(ss);
		} catch (JSONException e1) {
			// Input that is not a JSON object comes back unchanged.
			return ss;
		}

		s = "";

		List<String> jsFromTxnData = new ArrayList<String>();
		addHash(objParam, jsFromTxnData);
		// Sorting makes the result independent of key order; for example, {"b":"2","a":"1"} yields
		// "a1b2".
		Collections.sort(jsFromTxnData);

		for (int i = 0; i < jsFromTxnData.size(); i++) {
			String v = jsFromTxnData.get(i);
			String ss3 = "";

			ss3 = v;
			s = s + ss3;
		}

		KBBASE64Encoder base64 = null;
		try {
			base64 = new KBBASE64Encoder();
			String strMAC = "";

			KBSHA1 sha1 = new KBSHA1();
			base64 = new KBBASE64Encoder();
			strMAC = base64.encode(s.getBytes());
			// encode16 keeps only the first 16 digest bytes, so the value Base64-encoded here is
			// 32 hex characters.
			strMAC = base64.encode(encode16(sha1.getDigestOfString(strMAC
					.getBytes())).getBytes());
			// If put fails, the exception is swallowed and the object is returned without a new
			// mac.
			objParam.put("mac", strMAC);
		} catch (JSONException e) {

		}

		return objParam.toString();
	}

	public static JSONArray encryptParameter(JSONArray jsonarray) {

		// Only element 0 is processed. If it is missing or not an object, objSub is null and
		// addHash throws NullPointerException.
		JSONObject objSub = jsonarray.optJSONObject(0);

		try {
			String s = "";

			List<String> jsFromTxnData = new ArrayList<String>();
			addHash(objSub, jsFromTxnData);
			Collections.sort(jsFromTxnData);

			for (int i = 0; i < jsFromTxnData.size(); i++) {
				String v = jsFromTxnData.get(i);
				s = s + v;
			}

			String strMAC = "";
			KBSHA1 sha1 = new KBSHA1();
			KBBASE64Encoder base64 = new KBBASE64Encoder();
			strMAC = base64.encode(s.getBytes());

			strMAC = base64.encode(encode16(
					sha1.getDigestOfString(strMAC.getBytes())).getBytes());

			objSub.put("mac", strMAC);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Returns the same array, with element 0 changed in place.
		return jsonarray;

	}

	// hex-encodes only the first 16 bytes of the input
	public static String encode16(byte[] digest) {
		char[] chars = new char[32];
		int pos = 0;
		// Reads exactly 16 bytes; shorter input throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 16; i++) {
			int b = digest[i];
			chars[(pos++)] = hexDigits[(b >>> 4 & 0xF)];
			chars[(pos++)] = hexDigits[(b & 0xF)];
		}
		return new String(chars);
	}

	/**
	 * Tries each value as an array, then as an object, and otherwise adds key+value, skipping
	 * empty strings and values that print as "null". For example, {"a":[1,{"b":"x"}]} adds "a1"
	 * and "bx".
	 */
	private static void addHash(JSONObject objSub, List<String> arrayList) {
		Iterator<?> iterater = objSub.keys();
		while (iterater.hasNext()) {
			String key = iterater.next().toString();
			JSONArray jsarraymid = null;
			JSONObject jsobjmid = null;

			try {
				jsarraymid = objSub.getJSONArray(key);
				addHash(jsarraymid, key, arrayList);
			} catch (JSONException e) {
				try {
					jsobjmid = objSub.getJSONObject(key);
					addHash(jsobjmid, arrayList);
				} catch (JSONException e1) {

					Object values2 = objSub.opt(key);
					if (values2 instanceof String) {
						if (!values2.equals("")) {
							arrayList.add(key + values2);
						}

					} else {
						// Numbers and booleans pass through String.valueOf; JSONObject.NULL prints
						// as "null" and is skipped.
						if (!String.valueOf(values2).equals("null")
								&& !String.valueOf(values2).equals("")) {
							arrayList.add(key + values2);
						}

					}

				}
			}

		}

	}


	/**
	 * Nested arrays keep the outer key, so [["v"]] under key k adds "kv". Objects inside an array
	 * start over with their own keys.
	 */
	private static void addHash(JSONArray jsArray, String strKey,
			List<String> arrayList) {

		for (int i = 0; i < jsArray.length(); i++) {
			JSONArray jsarraymidSub = null;
			JSONObject jsObjmid2 = null;
			try {

				jsarraymidSub = jsArray.getJSONArray(i);
				addHash(jsarraymidSub, strKey, arrayList);
			} catch (JSONException e) {
				try {

					jsObjmid2 = jsArray.getJSONObject(i);

					addHash(jsObjmid2, arrayList);

				} catch (JSONException e1) {

					Object values3 = jsArray.opt(i);
					if (values3 instanceof String) {
						if (!values3.equals("")) {
							arrayList.add(strKey + values3);
						}

					} else {
						if (!String.valueOf(values3).equals("null")
								&& !String.valueOf(values3).equals("")) {
							arrayList.add(strKey + values3);
						}

					}

				}
			}
		}
	}

	public static String createMac(String ss) {

		String s;
		JSONObject objParam = null;
		try {

			objParam = new JSONObject(ss);
		} catch (JSONException e1) {
			// Unlike handleMac, input that cannot be parsed yields an empty string.
			return "";
		}

		s = "";

		List<String> jsFromTxnData = new ArrayList<String>();
		addHash(objParam, jsFromTxnData);
		Collections.sort(jsFromTxnData);

		for (int i = 0; i < jsFromTxnData.size(); i++) {
			String v = jsFromTxnData.get(i);
			String ss3 = "";

			ss3 = v;
			s = s + ss3;
		}

		String strMAC = "";

		KBBASE64Encoder base64 = new KBBASE64Encoder();
		KBSHA1 sha1 = new KBSHA1();
		base64 = new KBBASE64Encoder();
		strMAC = base64.encode(s.getBytes());
		strMAC = base64.encode(encode16(sha1.getDigestOfString(strMAC.getBytes())).getBytes());

		return strMAC;

	}
}
