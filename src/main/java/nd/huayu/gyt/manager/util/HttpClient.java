/*
 * Adapter over HttpsClient.request that reorders the arguments and turns an optional auth string
 * into an Authorization header; a null or empty authHeader adds no header.
 */
package nd.huayu.gyt.manager.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import nd.huayu.leaf.util.StringUtil;

public class HttpClient {

	/** 发出请求并返回响应内容；authHeader 不为空时作为 Authorization 头 */
	public static String request(String url, String body, String contentType, String authHeader, String method)
			throws IOException {
		Map<String, String> headers = new HashMap<>();
		if (!StringUtil.isEmpty(authHeader)) {
			headers.put("Authorization", authHeader);
		}
		return HttpsClient.request(url, body, method, headers, contentType);
	}
}
