package nd.huayu.gyt.manager;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;

import nd.huayu.gyt.manager.control.AuthHandler;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The real spring-servlet.xml against the MariaDB and stubs that scripts/services.sh starts,
 * with a platform administrator logged in through /logined.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("file:target/webapp")
@ContextConfiguration("file:src/main/webapp/WEB-INF/spring-servlet.xml")
public abstract class WebTest {

	@Autowired
	protected WebApplicationContext wac;
	@Autowired
	protected JdbcTemplate jt;
	protected MockMvc mvc;
	protected Cookie session;

	@Before
	public void login() throws Exception {
		// where the spring DispatcherServlet publishes its context, for AuthHandler
		wac.getServletContext().setAttribute(AuthHandler.SERVLET_CONTEXT, wac);
		mvc = MockMvcBuilders.webAppContextSetup(wac).build();
		jt.update("REPLACE INTO user(user_id, account, password, name)"
				+ " VALUES('test0000000000000000000000admin', 'test_admin', MD5('secret'), '测试管理员')");
		session = mvc.perform(post("/logined").param("account", "test_admin").param("password", "secret"))
				.andReturn().getResponse().getCookie("gyt_session");
	}

	/** the request with the session cookie, its JSON answer */
	protected JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
		return JSON.parseObject(text(request.cookie(session)));
	}

	protected String text(MockHttpServletRequestBuilder request) throws Exception {
		return mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
	}
}
