/*
 * Performs one blocking HttpURLConnection request and returns the response body decoded as UTF-8.
 * The four-argument overload passes no content type to the full one.
 */
package nd.huayu.gyt.manager.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 请求 SDP 平台接口，地址由配置给出（http 或 https）
 */
public class HttpsClient {

	public static String request(String url, String body, String method, Map<String, String> headers) throws IOException {
		return request(url, body, method, headers, null);
	}

	/** 发出请求并返回响应内容；有 body 时才发送，响应状态不是 2xx 时抛出 IOException */
	public static String request(String url, String body, String method, Map<String, String> headers, String contentType)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The method name is upper-cased, so "get" and "GET" behave the same.
		conn.setRequestMethod(method.toUpperCase());
		// Waits 10 seconds to connect and 30 seconds per read before a timeout exception.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		if (contentType != null) {
			conn.setRequestProperty("Content-Type", contentType);
		}
		if (headers != null) {
			headers.forEach(conn::setRequestProperty);
		}
		// An empty body is handled like null, so a GET passing "" opens no output stream.
		if (body != null && !body.isEmpty()) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// HttpURLConnection throws IOException here for statuses of 400 and above, so those bodies
		// are never returned.
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
