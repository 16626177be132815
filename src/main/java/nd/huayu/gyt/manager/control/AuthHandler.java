/*
 * Spring MVC interceptor that passes a request only when its handler carries @WithoutAuthorization
 * or its session cookie holds a token that UserService.auth accepts. The cookie name and module
 * prefix are reloaded from CfgUtil on each call into public static fields, which IndexController
 * also reads.
 */
package nd.huayu.gyt.manager.control;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nd.huayu.gyt.manager.util.CfgUtil;
import nd.huayu.gyt.manager.util.CookieUtil;
import nd.huayu.gyt.user.UserService;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class AuthHandler extends HandlerInterceptorAdapter {

	/*上下文设置*/
	public static String WEB_MODULE = "";

	/*上下文设置*/
	public static final String SERVLET_CONTEXT = "org.springframework.web.servlet.FrameworkServlet.CONTEXT.spring";

	/*COOKIE 中 session 键名*/
	public static String SESSION_USER_NAME = "";
	/*用户id*/
	public static final String SESSION_UNIT_ID = "user_id";
	/*加密key*/
	public static final String SESSION_UNIT_KEY = "mac_key";
	/*令牌*/
	public static final String SESSION_UNIT_TOKEN = "access_token";

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

		WEB_MODULE = CfgUtil.get("common","web_module");
		SESSION_USER_NAME = CfgUtil.get("common","session_user_name");

		//判断是否是无需进行权限校验的方法,无需校验则直接放行
		HandlerMethod handlerMethod = (HandlerMethod) handler;
		WithoutAuthorization annotation = handlerMethod.getMethodAnnotation(WithoutAuthorization.class);
		if (null != annotation) {
			return true;
		}

		// The URI is lowercased before comparison, so the prefix matches only when the configured
		// web_module is lowercase too.
		String uri = request.getRequestURI().toLowerCase();

		//判断是否有 cookie 获取到session 值
		Cookie sessionInfo = CookieUtil.get(request, SESSION_USER_NAME);

		if (sessionInfo != null) {
			String token = sessionInfo.getValue();
			if (token != null) {
				// UserService comes from the web application context stored under SERVLET_CONTEXT;
				// without that attribute the request falls through to the redirect below.
				WebApplicationContext ctx = (WebApplicationContext) request.getSession().getServletContext().getAttribute(SERVLET_CONTEXT);
				if (ctx != null) {
					UserService userService = ctx.getBean(UserService.class); 
					if (userService.auth(token) != null) {
						if (uri.equals(WEB_MODULE) || uri.equals(WEB_MODULE+"/")) {
							response.sendRedirect(WEB_MODULE+"/index");
							return false;
						}
						// Each authorized request renews the cookie for 60 × 60 × 24 = 86,400
						// seconds, giving a sliding one-day session.
						CookieUtil.add(response, SESSION_USER_NAME, token, 60 * 60 * 24);
						return true;
					}
				}
			}
		}

		// Unauthenticated page entries (the module root or /index) go to the login page; any other
		// path goes to /forbidden, which answers with a failure Result.
		if (uri.equals(WEB_MODULE) || uri.equals(WEB_MODULE+"/") || uri.equals(WEB_MODULE+"/index")) { 
			response.sendRedirect(WEB_MODULE+"/login"); 
		} else {
			response.sendRedirect(WEB_MODULE+"/forbidden");
		}

		
		return false;
	}

}
