package com.sydalor.method;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求URL连接
 * 
 * 
 */
public class RequestUrl {

	/***
	 * 请求数据，获取Json格式的字符串
	 * 
	 * @param sendUrl
	 *            URL
	 * @param data
	 *            参数
	 * @return 返回结果的字符串
	 */
	public static String sendData(String sendUrl, Map<String, Object> data) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The request carries three form fields: a fixed "_pkey", a key from MakeKeyUtils and the
		// serialized map, both built from the same data.
		StringBuilder stringBuilder = DataString.dataString(data);
		params.put("_pkey", "Android");
		params.put("key", MakeKeyUtils.makeKey(data));
		params.put("data", stringBuilder.toString());
		// Callers treat a null return as a network failure.
		return HttpPostRequest.postRequest(sendUrl, params);
	}

	/**
	 * 直接通过HttpPost请求数据获取结果
	 * @param sendUrl  url
	 * @param data      数据
	 * @return          请求的结果
	 */
	public static String postRawData(String sendUrl, HashMap<String, String> data) {
		return HttpPostRequest.postRequest(sendUrl, data);
	}

	/** 通过get参数请求url,获取结果
	 */
	public static String getRawData(String sendUrl)
	{
		return HttpPostRequest.getRequest(sendUrl);
	}


}
