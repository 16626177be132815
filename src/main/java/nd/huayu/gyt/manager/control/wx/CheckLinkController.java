/*
 * Verifies WeChat server signatures: checkSignature sorts the configured token with the request's
 * timestamp and nonce, hashes their concatenation with SHA-1 and compares the lowercase hex with
 * the signature parameter. checkLink uses it to echo echostr back during endpoint verification.
 */
package nd.huayu.gyt.manager.control.wx;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

import javax.servlet.http.HttpServletRequest;

import nd.huayu.gyt.manager.util.CfgUtil;

/**
 * 微信服务器接入校验：token、timestamp、nonce 排序拼接后的 SHA-1 须等于 signature
 */
public class CheckLinkController {

	public static String checkLink(HttpServletRequest request) throws Exception {
		// On a mismatch the result is an empty string, not null.
		return checkSignature(request) ? request.getParameter("echostr") : "";
	}

	/** 接入校验与每条消息推送都带有 signature、timestamp、nonce */
	public static boolean checkSignature(HttpServletRequest request) throws Exception {
		// String.valueOf turns a missing parameter into the text "null" rather than throwing.
		String[] arr = { CfgUtil.get("wx_cfg", "token"), String.valueOf(request.getParameter("timestamp")),
				String.valueOf(request.getParameter("nonce")) };
		Arrays.sort(arr);
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(String.join("", arr).getBytes(StandardCharsets.UTF_8));
		return HexFormat.of().formatHex(sha1).equals(request.getParameter("signature"));
	}
}
