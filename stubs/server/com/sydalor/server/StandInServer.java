// Stand-in for the app's own server, which can't be had. Tests start it in process; Java's proxy
// setting (http.proxyHost/http.proxyPort) then sends every app URL here, whatever its host.
package com.sydalor.server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	/** 题目里的图片：任何图片路径都返回这张小PNG */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAECAIAAAA8r+mnAAAAEUlEQVR4nGOYufsuVsRAPQkAqudGIVh2pcAAAAAASUVORK5CYII=");
	private static StandInServer instance;

	public final Store store = Store.load();
	public final int port;
	private final Api api = new Api(store);
	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private StandInServer() throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
		port = http.getAddress().getPort();
	}

	/** 启动（每个JVM一个）并把Java的http代理指向它 */
	public static synchronized StandInServer start() {
		try {
			if (instance == null) {
				instance = new StandInServer();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(instance.port));
		System.clearProperty("http.nonProxyHosts");
		return instance;
	}

	/** 测试用：设置最新版本号 */
	public void setLatestVersion(int versionCode) {
		synchronized (store) {
			store.version.versionCode = versionCode;
		}
	}

	/** 测试用：最近发给该手机号的验证码 */
	public String smsCode(String phoneNumber) {
		synchronized (store) {
			return store.smsCodes.get(phoneNumber);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		// 代理式请求行（POST http://host/path）也只按路径分发
		String path = ex.getRequestURI().getPath().replaceFirst("^/", "");
		byte[] body;
		String type = "application/json;charset=UTF-8";
		if (path.matches(".*\\.(png|jpg|jpeg|gif)")) {
			body = PNG;
			type = "image/png";
		} else if (path.endsWith(".apk")) {
			body = new byte[32 * 1024];
			Arrays.fill(body, (byte) 'A');
			type = "application/vnd.android.package-archive";
		} else {
			Map<String, String> form = form(ex);
			Object reply;
			synchronized (store) {
				try {
					reply = path.equals("feedbackqm.do") ? api.feedback(ex.getRequestMethod(), form)
							: api.call(path, form);
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply = Api.env(500, "服务器异常", "");
				}
			}
			body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** GET的查询参数或POST的表单 */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String text = ex.getRequestMethod().equals("GET") ? ex.getRequestURI().getRawQuery()
				: new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int i = pair.indexOf('=');
				String key = i < 0 ? pair : pair.substring(0, i);
				String value = i < 0 ? "" : pair.substring(i + 1);
				form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
