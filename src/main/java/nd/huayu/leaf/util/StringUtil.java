/*
 * Null-tolerant checks; isBlank also treats whitespace-only strings as empty.
 */
package nd.huayu.leaf.util;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
