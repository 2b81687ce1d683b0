/*
 * Sends form POST and plain GET requests and returns the body as a UTF-8 string, or null on any
 * failure. Both build their connection through open, which resolves the URL and sets timeouts,
 * then pass it to read, which checks the status, drains the stream and disconnects on every path.
 */
package com.sydalor.method;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Http请求：POST表单和GET，返回结果字符串
 */
public class HttpPostRequest {

	/** 服务器地址，相对路径加在它后面 */
	private static final String BASE_URL = "http://www.exam-portal.example/";

	/**
	 * POST表单请求
	 * 
	 * @param url
	 *            相对路径或以http开头的完整URL
	 * @param params
	 *            表单参数
	 * @return 返回结果的字符串，失败返回null
	 */
	public static String postRequest(String url, Map<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The ampersand goes only between pairs: a map iterating a=1 then b=x y gives
				// a=1&b=x+y, and an empty map sends an empty body.
				if (body.length() > 0) {
					body.append("&");
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GET请求
	 * 
	 * @param url
	 *            相对路径或以http开头的完整URL
	 * @return 返回结果的字符串，失败返回null
	 */
	public static String getRequest(String url) {
		try {
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("GET");
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		// A URL beginning with http is used unchanged; any other is treated as a path such as
		// exam/ErrorExam.do and appended to the fixed server address.
		String fullUrl = url.startsWith("http") ? url : BASE_URL + url;
		HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
		// Connecting and reading each give up after ten seconds; the resulting exception makes the
		// public methods return null.
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(10 * 1000);
		conn.setRequestProperty("Charset", "UTF-8");
		return conn;
	}

	/** 状态码200时读取返回内容，否则返回null */
	private static String read(HttpURLConnection conn) throws Exception {
		try {
			// Any status other than 200 yields null, the same as a network error, so callers never
			// see the code.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} finally {
			// The finally block also runs on the early null return, so the connection is released
			// either way.
			conn.disconnect();
		}
	}
}
