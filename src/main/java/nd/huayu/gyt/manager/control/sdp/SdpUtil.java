/*
 * Helpers for calling the SDP service. Host and API path come from the sdp section of
 * cfg.properties through CfgUtil. createNonce and createAuthMacToken produce a nonce and an HMAC
 * signature. doHttpsPatch sends a JSON body with an Authorization value built by the caller.
 * Failures in MAC computation or in the request are rethrown as the unchecked SdpException.
 */
package nd.huayu.gyt.manager.control.sdp;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSONObject;

import nd.huayu.gyt.manager.util.CfgUtil;

public class SdpUtil {

	/**
	 * One generator shared by every nonce, so it is not re-seeded on each call.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/** SDP 服务地址，host1 为完整地址，host2 为 host:port */
	public static String getSdpHost(String name) {
		return CfgUtil.get("sdp", name);
	}

	/** SDP 接口路径 */
	public static String getSdpApi(String name) {
		return CfgUtil.get("sdp", name);
	}

	/** MAC 认证的 nonce：毫秒时间戳:8位随机串 */
	public static String createNonce() {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		// A 13-digit millisecond value gives a nonce of 13 + 1 + 8 = 22 characters: the timestamp,
		// a colon, then the random part.
		StringBuilder sb = new StringBuilder(System.currentTimeMillis() + ":");
		for (int i = 0; i < 8; i++) {
			// Each of the 8 characters is drawn uniformly from the 36 lowercase letters and
			// digits.
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** text 以 macKey 做 HMAC 后的 Base64 */
	public static String createAuthMacToken(String macKey, String cryptName, String text) {
		try {
			Mac mac = Mac.getInstance(cryptName);
			// The UTF-8 bytes of macKey are the key, and cryptName is used again as the key
			// algorithm, so it must be a Mac algorithm name such as HmacSHA256.
			mac.init(new SecretKeySpec(macKey.getBytes(StandardCharsets.UTF_8), cryptName));
			return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			// An unknown algorithm and an unusable key both end here, wrapped unchecked so callers
			// need no throws clause.
			throw new SdpException("mac 计算失败", e);
		}
	}

	/**
	 * Linear scan that stops at the first element equal to value; an empty array gives false.
	 */
	public static boolean isInArray(String[] array, String value) {
		for (String s : array) {
			if (s.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** 以 PATCH 发送 json，返回响应内容 */
	public static String doHttpsPatch(String host, String api, JSONObject json, String authHeader) {
		// The URL is host + api with nothing inserted between them, so one of the two must carry
		// the separating slash.
		HttpRequest req = HttpRequest.newBuilder(URI.create(host + api))
				.header("Content-Type", "application/json")
				.header("Authorization", authHeader)
				.method("PATCH", HttpRequest.BodyPublishers.ofString(json.toJSONString(), StandardCharsets.UTF_8))
				.build();
		try {
			// A new client is made per call, and the body is returned whatever the status code, so
			// error responses reach the caller as ordinary text.
			return HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
		} catch (Exception e) {
			throw new SdpException("请求 SDP 失败", e);
		}
	}
}
