package nd.huayu.gyt.manager;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class IndexControllerTest extends WebTest {

	@Test
	public void loginPageAndLogin() throws Exception {
		mvc.perform(get("/login")).andExpect(forwardedUrl("/WEB-INF/views/tpl_login.jsp"));
		assertNotNull(session);
		MockHttpServletResponse wrong = mvc.perform(post("/logined").param("account", "test_admin")
				.param("password", "wrong")).andReturn().getResponse();
		assertNull(wrong.getCookie("gyt_session"));
		assertEquals("账号或密码错误", JSONObject.parseObject(wrong.getContentAsString(StandardCharsets.UTF_8)).getString("m"));
	}

	@Test
	public void indexShowsTheUserBehindTheGate() throws Exception {
		mvc.perform(get("/index").cookie(session)).andExpect(forwardedUrl("/WEB-INF/views/tpl_index.jsp"))
				.andExpect(model().attribute("name", "测试管理员"));
		mvc.perform(get("/").cookie(session)).andExpect(redirectedUrl("/index"));
		mvc.perform(get("/")).andExpect(redirectedUrl("/login"));
		mvc.perform(get("/index")).andExpect(redirectedUrl("/login"));
		mvc.perform(get("/menu")).andExpect(redirectedUrl("/forbidden"));
		mvc.perform(get("/menu").cookie(new Cookie("gyt_session", "unknown"))).andExpect(redirectedUrl("/forbidden"));
		jt.update("REPLACE INTO user_token VALUES('test00000000000000000000expired', 'test0000000000000000000000admin', 1)");
		mvc.perform(get("/menu").cookie(new Cookie("gyt_session", "test00000000000000000000expired")))
				.andExpect(redirectedUrl("/forbidden"));
		JSONObject forbidden = JSONObject.parseObject(text(get("/forbidden")));
		assertFalse(forbidden.getBooleanValue("s"));
		assertEquals("登录信息已失效，请重新登录", forbidden.getString("m"));
	}

	@Test
	public void menusAnswerTheirRows() throws Exception {
		for (String path : new String[] { "/menu", "/unit_menu", "/comm" }) {
			assertFalse(call(get(path)).getJSONObject("o").getJSONArray("rows").isEmpty());
		}
	}

	@Test
	public void unitPageWithUnitCookie() throws Exception {
		mvc.perform(get("/unit").cookie(session, new Cookie("user_id", "u1")))
				.andExpect(forwardedUrl("/WEB-INF/views/tpl_unit.jsp"));
		mvc.perform(get("/unit").cookie(session)).andExpect(redirectedUrl("/login"));
	}

	@Test
	public void logoutEndsTheToken() throws Exception {
		MockHttpServletResponse r = mvc.perform(get("/unit_logout").cookie(session)).andReturn().getResponse();
		for (String name : new String[] { "account", "unit_code", "user_id", "mac_key", "access_token" }) {
			assertEquals(0, r.getCookie(name).getMaxAge());
		}
		assertTrue(call(get("/logout")).getBooleanValue("s"));
		mvc.perform(get("/menu").cookie(session)).andExpect(redirectedUrl("/forbidden"));
	}
}
