/*
 * Static helpers turn JSON text or org.json objects from server responses into HashMaps and lists.
 * parseCommon and parseRtnCode start from a string, and the other methods start from a JSONObject.
 * parseHybrid combines parseMulti for named array keys with parseSingle for the rest. Several
 * methods skip or blank out values that are null or print as null, and parseRtnCode and
 * parseHybrid remove keys from the object they read.
 */
package com.zalneno.community.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * 将Json字符串顶层的键值解析成Map。
	 * 
	 * @param psJson
	 *            解析的内容
	 * @return 解析后的返回
	 * @throws JSONException
	 *             解析失败
	 */
	public static Map<String, Object> parseCommon(String psJson)
			throws JSONException {

		Map<String, Object> lmResult = new HashMap<String, Object>();
		JSONObject loJson = new JSONObject(psJson);

		Iterator<?> loIterator = loJson.keys();
		while (loIterator.hasNext()) {
			String lsKey = (String) loIterator.next();
			// Values are stored as org.json returns them, so nested objects and arrays stay
			// JSONObject and JSONArray.
			lmResult.put(lsKey, loJson.get(lsKey));
		}

		return lmResult;
	}

	/**
	 * 解析返回码。<br>
	 * 从responseData中取出rtnCode、rtnMsg，其余内容放入innerData
	 * 
	 * @param psJson
	 *            解析的内容
	 * @return 解析后的返回
	 * @throws JSONException
	 *             解析失败
	 */
	public static Map<String, Object> parseRtnCode(String psJson)
			throws JSONException {

		Map<String, Object> lmResult = new HashMap<String, Object>();
		// The top-level responseData value must be a JSONObject. rtnCode and rtnMsg are removed
		// from that same object, so innerData holds everything else, and a missing code or message
		// is stored as null.
		JSONObject loTmp = (JSONObject) JSONParser.parseCommon(psJson).get(
				"responseData");

		lmResult.put("rtnCode", loTmp.remove("rtnCode"));
		lmResult.put("rtnMsg", loTmp.remove("rtnMsg"));

		lmResult.put("innerData", loTmp);
		return lmResult;
	}

	/**
	 * 将如下格式的Json，解析成Map。<br>
	 * 
	 * <pre>
	 * {"key1":{"innerkey1":"innerval1","innerkey2":"innerval2"},"key2":{}}
	 * ==>{innerkey1=innerval1, innerkey2=innerval2}
	 * </pre>
	 * 
	 * @param poJsonObj
	 *            解析的内容
	 * @return 解析后的返回
	 * @throws JSONException
	 *             解析失败
	 */
	public static Map<String, String> parseSingle(JSONObject poJsonObj)
			throws JSONException {

		Map<String, String> lmResult = new HashMap<String, String>();

		Iterator<?> loIterator = poJsonObj.keys();
		while (loIterator.hasNext()) {
			String lsKey = (String) loIterator.next();

			// Outer values that are null or print as null, such as JSONObject.NULL, are skipped;
			// every other outer value must be an object, or getJSONObject throws.
			if(poJsonObj.get(lsKey) ==null || "null".equals(poJsonObj.get(lsKey).toString())){
				continue;
			}
			JSONObject loJson = poJsonObj.getJSONObject(lsKey);

			Iterator<?> loInnerItr = loJson.keys();
			// All inner keys go into one flat map, so an inner key repeated under two outer keys
			// keeps whichever is read last. An inner JSON null turns into an empty string.
			while (loInnerItr.hasNext()) {
				String lsInnerKey = (String) loInnerItr.next();
				String lsValue = loJson.getString(lsInnerKey);
				if(lsValue==null || lsValue.equals("null")){
					lmResult.put(lsInnerKey, "");
				}else{
					lmResult.put(lsInnerKey, lsValue);
				}
				
			}
		}
		return lmResult;
	}

	/**
	 * 将如下格式的Json，按外层key解析成Map.<br>
	 * 
	 * <pre>
	 * {"key1":{"innerkey1":val1},"key2":{}}
	 * ==>{key1={innerkey1=val1}, key2={}}
	 * </pre>
	 * 
	 * @param poJsonObj
	 *            解析的内容
	 * @return 解析后的返回
	 * @throws JSONException
	 *             解析失败
	 */
	public static Map<String, Object> parseArray(JSONObject poJsonObj)
			throws JSONException {

		Map<String, Object> lmResult = new HashMap<String, Object>();

		Iterator<?> loIterator = poJsonObj.keys();
		while (loIterator.hasNext()) {
			String lsKey = (String) loIterator.next();
			
			Map<String, Object> rtnMap = new HashMap<String, Object>();

			JSONObject loJson = poJsonObj.getJSONObject(lsKey);

			Iterator<?> loInnerItr = loJson.keys();
			while (loInnerItr.hasNext()) {
				String lsInnerKey = (String) loInnerItr.next();
				Object lsValue = loJson.get(lsInnerKey);
				// Unlike parseSingle, null inner values are left out here rather than kept as
				// empty strings. Each outer key still gets its own map, even when that map is
				// empty.
				if(lsValue==null || JSONObject.NULL.equals(lsValue) || lsValue.equals("null")){
					continue;
				}else{
					rtnMap.put(lsInnerKey, lsValue);
				}
				
			}
			lmResult.put(lsKey, rtnMap);
		}

		return lmResult;
	}

	/**
	 * 将如下格式的Json,解析成数组。<br>
	 * 
	 * <pre>
	 * {"key":[{"innerkey1":"innerval1","innerkey2":"innerval2"},{},{}]}
	 * ==>[{innerkey1=innerval1, innerkey2=innerval2}, {}, {}]
	 * </pre>
	 * 
	 * @param poJsonObj
	 *            解析的内容
	 * @return 解析后的返回
	 * @throws JSONException
	 *             解析失败
	 */
	public static List<Map<String, String>> parseMulti(JSONObject poJsonObj)
			throws JSONException {

		Iterator<?> loTmpItr = poJsonObj.keys();

		// Only the first key the iterator returns is used, and it must hold an array. An empty
		// object makes next() throw NoSuchElementException.
		String lsArrKey = (String) loTmpItr.next();
		JSONArray loJsonArr = poJsonObj.getJSONArray(lsArrKey);

		List<Map<String, String>> llResult = new ArrayList<Map<String, String>>();

		for (int i = 0; i < loJsonArr.length(); i++) {

			Map<String, String> lmItem = new HashMap<String, String>();
			
			Object obj = loJsonArr.get(i);
			// A string element becomes a one-entry map keyed and valued by itself, so ["a"] gives
			// [{a=a}]. Numbers and other types add an empty map, which keeps list positions
			// aligned with the array.
			if(obj instanceof String){
				if(obj!=null){
					lmItem.put(obj.toString(), obj.toString());
				}
			}else if(obj instanceof JSONObject){
				JSONObject loJsonObj = loJsonArr.getJSONObject(i);

				Iterator<?> loIterator = loJsonObj.keys();
				while (loIterator.hasNext()) {
					String lsKey = (String) loIterator.next();
					String lsValue = loJsonObj.getString(lsKey);
					if(lsValue==null || lsValue.equals("null")){
						continue;
					}else{
						lmItem.put(lsKey, lsValue);
					}

				}
			}
			
			
			llResult.add(lmItem);
		}

		return llResult;
	}

	/**
	 * 将指定key的数组按parseMulti解析，其余部分按parseSingle解析，合并返回<br>
	 * 
	 * @param poJsonObj
	 *            解析的内容
	 * @param psArrKeys
	 *            数组所在的key
	 * @return 解析后的返回
	 * @throws JSONException
	 *             解析失败
	 */
	public static Map<String, Object> parseHybrid(JSONObject poJsonObj,
			String[] psArrKeys) throws JSONException {

		Map<String, Object> lmResult = new HashMap<String, Object>();

		for (String lsArrKey : psArrKeys) {
			// Each array key is removed from poJsonObj, which mutates the caller's object, so that
			// parseSingle below does not meet an array it cannot read as an object. Any exception
			// for a key, such as a missing or non-array value, leaves that key out of the result.
			JSONObject loArrObj = new JSONObject();
			try {
				loArrObj.accumulate(lsArrKey, poJsonObj.remove(lsArrKey));
				lmResult.put(lsArrKey, JSONParser.parseMulti(loArrObj));
			} catch (Exception e) {

			}
		}

		Map<String, String> lmMap = JSONParser.parseSingle(poJsonObj);
		// The flattened inner keys are merged last, so one with the same name as an array key
		// replaces that key's list.
		lmResult.putAll(lmMap);

		return lmResult;
	}
}
