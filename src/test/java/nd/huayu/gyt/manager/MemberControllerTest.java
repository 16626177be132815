package nd.huayu.gyt.manager;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nd.huayu.gyt.manager.control.sdp.SdpUtil;

import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class MemberControllerTest extends WebTest {

	/** a unit form; pairs of field and value override the defaults */
	MockHttpServletRequestBuilder form(String path, String... fields) {
		Map<String, String> f = new LinkedHashMap<>(Map.of("member[name]", "测试单位", "member[status]", "0",
				"member[account]", "", "member[sinceTime]", "2020-01-02", "member[preUnit]", "测试单位",
				"member[orgDesc]", "介绍", "member[appDesc]", "应用"));
		for (int i = 0; i < fields.length; i += 2) {
			f.put(fields[i], fields[i + 1]);
		}
		MockHttpServletRequestBuilder r = post(path);
		f.forEach(r::param);
		return r;
	}

	String add(String... fields) throws Exception {
		return call(form("/member/add", fields)).getJSONObject("o").getString("member_id");
	}

	@Test
	public void addGetUpdateDelete() throws Exception {
		String id = add();
		assertEquals(32, id.length());
		JSONObject got = call(get("/member/get").param("memberid", id)).getJSONObject("o");
		assertEquals("介绍", got.getString("org_desc"));
		assertEquals("应用", got.getString("app_desc"));
		call(form("/member/update", "memberid", id, "member[name]", "新名", "member[preUnit]", "新名", "member[orgDesc]", "新介绍"));
		got = call(get("/member/get").param("memberid", id)).getJSONObject("o");
		assertEquals("新名", got.getString("name"));
		assertEquals("新介绍", got.getString("org_desc"));
		assertTrue(call(get("/member/delete").param("memberid", id)).getBooleanValue("s"));
		assertNull(call(get("/member/get").param("memberid", id)).get("o"));
		assertEquals("请传入memberid", call(get("/member/delete")).getString("m"));
	}

	@Test
	public void addAndUpdateRejectBadForms() throws Exception {
		String[][] cases = { { "管理员账号不存在", "member[account]", "a1" },
				{ "审核通过状态，管理员账号不允许为空", "member[status]", "1" },
				{ "审核通过状态，机构logo不允许为空", "member[status]", "1", "member[account]", "a1", "member[unitCode]", "c1" } };
		for (String[] c : cases) {
			String[] fields = Arrays.copyOfRange(c, 1, c.length);
			assertEquals(c[0], call(form("/member/add", fields)).getString("m"));
			String[] withId = Arrays.copyOf(fields, fields.length + 2);
			withId[fields.length] = "memberid";
			withId[fields.length + 1] = "x";
			assertEquals(c[0], call(form("/member/update", withId)).getString("m"));
		}
		assertEquals("单位机构名称填写错误", call(form("/member/add", "member[preUnit]", "别的单位")).getString("m"));
	}

	@Test
	public void listPagesByName() throws Exception {
		String name = "分页" + System.nanoTime();
		String a = add("member[name]", name, "member[preUnit]", name);
		String b = add("member[name]", name, "member[preUnit]", name);
		JSONObject grid = call(get("/member/getlist").param("pagesize", "1").param("pageindex", "1")
				.param("counttotal", "true").param("name", name)).getJSONObject("o");
		assertEquals(2, grid.getIntValue("ttl"));
		assertEquals(1, grid.getJSONArray("rows").size());
		call(get("/member/delete").param("memberid", a));
		call(get("/member/delete").param("memberid", b));
	}

	@Test
	public void appsOfTheAdminUnit() throws Exception {
		jt.update("DELETE FROM member WHERE account='admin'");
		String id = add("member[account]", "admin", "member[unitCode]", "u1");
		call(get("/member/saveApply").param("memberid", id).param("code", "oa,mail"));
		assertEquals("oa,mail", call(get("/member/getApply").param("memberid", id)).getJSONObject("o").getString("code"));
		assertEquals(3, call(get("/member/applyList")).getJSONArray("o").size());
		JSONObject apps = call(post("/sdp/apps")).getJSONObject("o");
		assertEquals(2, apps.getIntValue("ttl"));
		assertEquals("mail", apps.getJSONArray("rows").getJSONObject(1).getString("code"));
		call(get("/member/delete").param("memberid", id));
	}

	@Test
	public void sdpUrlCarriesTheMac() throws Exception {
		String url = call(post("/sdp/oa")).getJSONObject("o").getString("requestUrl");
		Matcher m = Pattern.compile("http://127.0.0.1:18092/#/login!YOUR_SDP_APP_TOKEN/([^/]+)/([^/]+)").matcher(url);
		assertTrue(url, m.matches());
		String nonce = URLDecoder.decode(m.group(1), StandardCharsets.UTF_8);
		String text = nonce + "\nGET\n/v0.1/oa/login?token=YOUR_SDP_APP_TOKEN\noa.gyt.local\n";
		assertEquals(SdpUtil.createAuthMacToken("YOUR_SDP_APP_MAC_KEY", "HMACSHA256", text),
				URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		mvc.perform(post("/sdp/oa")).andExpect(redirectedUrl("/forbidden"));
	}
}
