/*
 * Serves the page shell and session endpoints: login and logout for platform users, a unit page
 * and logout driven by separate unit cookies, and JSON menus and schema read from config files.
 * Login stores the UserService token in the cookie that AuthHandler checks on later requests,
 * using AuthHandler's static cookie name. Endpoints marked @WithoutAuthorization are reachable
 * before login.
 */
package nd.huayu.gyt.manager.control;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nd.huayu.gyt.manager.util.CfgUtil;
import nd.huayu.gyt.manager.util.CookieUtil;
import nd.huayu.gyt.manager.util.FileUtil;
import nd.huayu.gyt.user.BUser;
import nd.huayu.gyt.user.UserService;
import nd.huayu.gyt.util.MD5Util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
class IndexController {

	@Autowired
	UserService userService;

	@WithoutAuthorization
	@RequestMapping("/login")
	String login(Model m) {
		m.addAttribute("indexUrl", CfgUtil.get("common", "web_module"));
		return "tpl_login";
	}

	@Transactional
	@WithoutAuthorization
	@RequestMapping("/logined")
	@ResponseBody
	Result logined(String account, String password, Integer remember, HttpServletResponse response) {
		// The password is MD5-encoded before UserService compares it; remember is true only when
		// the parameter equals 1, so null or any other value means false.
		String token = userService.login(account, MD5Util.encode(password), remember == null ? false : remember == 1);
		if (token != null) {
			// AuthHandler sets SESSION_USER_NAME before its annotation check, so the name is
			// loaded even for this unauthenticated endpoint when that interceptor runs first.
			CookieUtil.add(response, AuthHandler.SESSION_USER_NAME, token, 60 * 60 * 24);
		}
		return token != null ? new Result() : new Result(false, "账号或密码错误");
	}

	@RequestMapping({ "/", "/index" })
	String index(Model m, HttpServletRequest request) {
		// Resolves the cookie token again through userService.auth to put the logged-in user's
		// name on the page.
		BUser user = userService.auth(CookieUtil.get(request, AuthHandler.SESSION_USER_NAME).getValue());
		m.addAttribute("name", user.getName());
		m.addAttribute("indexUrl", CfgUtil.get("common", "web_module"));
		return "tpl_index";

	}

	@RequestMapping("/unit")
	String unit(Model m, HttpServletRequest request) {
		// The unit page is keyed on the user_id cookie rather than the platform session cookie; a
		// non-empty value shows the unit template, otherwise the client is sent to /login.
		String userId = CookieUtil.get(request, AuthHandler.SESSION_UNIT_ID).getValue();
		if (!"".equals(userId) && userId != null) {
			System.out.println(CookieUtil.get(request, AuthHandler.SESSION_UNIT_ID).getValue());
			m.addAttribute("name", "单位管理员");
			m.addAttribute("indexUrl", CfgUtil.get("common", "web_module"));
			return "tpl_unit";
		}
		return "redirect:/login";
	}

	@WithoutAuthorization
	@RequestMapping("/forbidden")
	@ResponseBody
	Result forbidden() {
		// Target of AuthHandler's redirect for unauthenticated non-page requests, so clients
		// receive a failure Result instead of HTML.
		return new Result(false, "登录信息已失效，请重新登录");
	}

	/**
	 * 平台用户菜单
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("/menu")
	@ResponseBody
	Result menu(HttpServletRequest request) {
		String sourceFile = "/menu/admin.menu.json";
		// The menu file is parsed into a list of maps and wrapped under the key rows, so clients
		// read it from o.rows.
		List<Map<String, Object>> list = JSON.parseObject(FileUtil.readConfig(sourceFile),
				new TypeReference<List<Map<String, Object>>>() {
				});
		Map<String, Object> rows = new HashMap<>();

		rows.put("rows", list);
		return new Result(rows);
	}

	/**
	 * 单位管理菜单
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("/unit_menu")
	@ResponseBody
	Result unit_menu(HttpServletRequest request) {
		String sourceFile = "/menu/unit.menu.json";
		List<Map<String, Object>> list = JSON.parseObject(FileUtil.readConfig(sourceFile),
				new TypeReference<List<Map<String, Object>>>() {
				});
		Map<String, Object> rows = new HashMap<>();

		rows.put("rows", list);
		return new Result(rows);
	}

	@WithoutAuthorization
	@RequestMapping("/comm")
	@ResponseBody
	Result comm() {
		String sourceFile = "/schema/check.json";
		List<Map<String, Object>> list = JSON.parseObject(FileUtil.readConfig(sourceFile),
				new TypeReference<List<Map<String, Object>>>() {
				});
		Map<String, Object> rows = new HashMap<>();

		rows.put("rows", list);
		return new Result(rows);
	}

	@RequestMapping("/logout")
	@ResponseBody
	Result logout(HttpServletRequest request, HttpServletResponse response) {
		Cookie cookie = CookieUtil.get(request, AuthHandler.SESSION_USER_NAME);
		String token = cookie == null ? null : cookie.getValue();
		// A missing cookie passes a null token to logout; the cookie is deleted whatever logout
		// returns.
		boolean r = userService.logout(token);
		CookieUtil.delete(response, AuthHandler.SESSION_USER_NAME);
		return new Result(r, r ? "已安全退出登录" : "退出登录失败");
	}

	/**
	 * 退出登录
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/unit_logout")
	@ResponseBody
	Result unit_logout(HttpServletRequest request, HttpServletResponse response) {
		// Unit logout only clears the five unit cookies, calls no service and always reports
		// success.
		CookieUtil.delete(response, "account");
		CookieUtil.delete(response, "unit_code");
		CookieUtil.delete(response, AuthHandler.SESSION_UNIT_ID);
		CookieUtil.delete(response, AuthHandler.SESSION_UNIT_KEY);
		CookieUtil.delete(response, AuthHandler.SESSION_UNIT_TOKEN);
		return new Result(true, "已安全退出登录");
	}

}
