/*
 * Wraps one shared Gson instance so callers get a typed object from JSON text, or null when the
 * text is null or Gson throws JsonParseException.
 */
package com.sydalor.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson解析，输入为空或格式不对时返回null
 */
public class JsonUtils {

	private static Gson gson = new Gson();

	/**
	 * Delegates to the Type overload, so both overloads share its null handling.
	 */
	public static <T> T getObject(String json, Class<T> cls) {
		return getObject(json, (Type) cls);
	}

	public static <T> T getObject(String json, Type type) {
		if (json == null) {
			return null;
		}
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
