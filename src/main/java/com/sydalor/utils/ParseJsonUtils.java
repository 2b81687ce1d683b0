/*
 * Reads the server's outer reply with org.json into a ReturnData or a ReturnDataEx, both filled by
 * one generic parse; the data part stays as text for a later typed parse.
 */
package com.sydalor.utils;

import com.sydalor.data.ReturnData;
import com.sydalor.data.ReturnDataEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的外层 {"c":..,"m":..,"data":..}，data保留为JSON文本
 */
public class ParseJsonUtils {

	public static ReturnData parseJson(String json) {
		return parse(json, new ReturnData());
	}

	public static ReturnDataEx parseJsonEx(String json) {
		return parse(json, new ReturnDataEx());
	}

	// 输入为空或不是JSON时返回null
	private static <T extends ReturnData> T parse(String json, T result) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(json);
			// optInt and optString give 0 and empty text for missing keys, so a reply without c
			// reads as c 0 instead of failing.
			result.setC(object.optInt("c"));
			result.setM(object.optString("m"));
			result.setData(object.optString("data"));
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
