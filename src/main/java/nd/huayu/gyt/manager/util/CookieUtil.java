/*
 * Reads and writes servlet cookies with path "/". Deletion works by adding a cookie of the same
 * name with an empty value and max age 0.
 */
package nd.huayu.gyt.manager.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieUtil {

	/** 取名为 name 的 cookie，没有时为值为空串的 cookie */
	public static Cookie get(HttpServletRequest request, String name) {
		if (request.getCookies() != null) {
			for (Cookie c : request.getCookies()) {
				if (c.getName().equals(name)) {
					return c;
				}
			}
		}
		// Callers always get a non-null cookie and can test for an empty value instead of null.
		return new Cookie(name, "");
	}

	public static void add(HttpServletResponse response, String name, String value, int maxAge) {
		Cookie c = new Cookie(name, value);
		c.setPath("/");
		c.setMaxAge(maxAge);
		response.addCookie(c);
	}

	public static void delete(HttpServletResponse response, String name) {
		add(response, name, "", 0);
	}
}
