/*
 * Derives a request check key by MD5-hashing a fixed prefix followed by the parameters' JSON, so
 * equal maps serialized alike give equal keys.
 */
package com.sydalor.method;

import java.security.MessageDigest;
import java.util.Map;

/**
 * 生成请求的校验key
 */
public class MakeKeyUtils {

	/**
	 * @param data
	 *            参数
	 * @return md5("_pkey" + "Android" + "data" + Json参数)，小写十六进制
	 */
	public static String makeKey(Map<String, Object> data) {
		String text = "_pkey" + "Android" + "data" + DataString.dataString(data);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking each byte to 0..255 gives exactly two lowercase hex digits, so the key
				// is 32 characters; any failure returns an empty string instead.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
