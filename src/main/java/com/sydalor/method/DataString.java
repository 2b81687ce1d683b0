/*
 * Serializes a parameter map to JSON text with Gson; serializeNulls keeps null entries that Gson
 * would otherwise drop, so MakeKeyUtils hashes every key.
 */
package com.sydalor.method;

import java.util.Map;

import com.google.gson.GsonBuilder;

/**
 * 把请求参数转成Json字符串
 */
public class DataString {

	/**
	 * @param data
	 *            参数，null值保留为Json的null
	 * @return Json对象字符串
	 */
	public static StringBuilder dataString(Map<String, Object> data) {
		return new StringBuilder(new GsonBuilder().serializeNulls().create().toJson(data));
	}
}
