/*
 * MD5 of the string's UTF-8 bytes as 32 lowercase hex characters. The checked exception becomes
 * unchecked, since MD5 is required on every Java platform.
 */
package nd.huayu.gyt.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class MD5Util {

	/** 字符串的 MD5，32 位小写十六进制 */
	public static String encode(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
