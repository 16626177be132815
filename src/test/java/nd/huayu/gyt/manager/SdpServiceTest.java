package nd.huayu.gyt.manager;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.servlet.http.Cookie;

import nd.huayu.gyt.manager.control.sdp.SdpException;
import nd.huayu.gyt.manager.control.sdp.SdpService;
import nd.huayu.gyt.manager.control.sdp.Model.POrgNode;
import nd.huayu.gyt.manager.util.UserApply;
import nd.huayu.gyt.member.MemberService;
import nd.huayu.gyt.persist.PMember;
import nd.huayu.gyt.persist.PMemberExt;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** SDP platform, app factory: through the stand-in servers of stubs/ */
public class SdpServiceTest extends WebTest {

	@Autowired
	MemberService members;

	String addMember(String account, String unitCode) {
		jt.update("DELETE FROM member WHERE account=? AND unit_code=?", account, unitCode); // left by a failed run
		PMember m = new PMember();
		m.name = "单位";
		m.account = account;
		m.unit_code = unitCode;
		String id = members.add(m).getMemberId();
		PMemberExt ext = new PMemberExt();
		ext.member_ext_id = id;
		ext.org_desc = "单位介绍";
		members.add(ext);
		return id;
	}

	@Test
	public void getunitAnswersTheUnitOfTheCookies() throws Exception {
		String id = addMember("unit_admin", "unit_code_1");
		JSONObject unit = call(get("/member/getunit").cookie(new Cookie("account", "unit_admin"),
				new Cookie("unit_code", "unit_code_1"))).getJSONObject("o");
		assertEquals(id, unit.getString("member_id"));
		assertEquals("单位介绍", unit.getString("org_desc"));
		JSONObject none = call(get("/member/getunit"));
		assertTrue(none.getBooleanValue("s"));
		assertNull(none.get("o"));
		members.drop(id);
	}

	@Test
	public void updateunitChangesTheSdpUnitAndTheMember() throws Exception {
		String id = addMember("10000000000", "unit_code_2");
		String name = "新单位" + System.nanoTime();
		Cookie[] cookies = { new Cookie("account", "10000000000"), new Cookie("access_token", "sdp_unit_token"),
				new Cookie("mac_key", "sdp_unit_mac_key") };
		JSONObject r = call(get("/member/updateunit").cookie(cookies).param("memberId", id).param("name", name)
				.param("appDesc", "说明").param("addr", "新地址")).getJSONObject("o");
		assertEquals(name, r.getString("name"));
		assertEquals("新地址", r.getString("addr"));
		assertEquals(name, SdpService.getUnitInfo("sdp_unit_token", "sdp_unit_mac_key").get(0).full_name);
		assertEquals("参数错误", call(get("/member/updateunit").cookie(cookies)).getString("m"));
		cookies[1] = new Cookie("access_token", "unknown");
		assertEquals("获取单位管理员信息失败", call(get("/member/updateunit").cookie(cookies).param("memberId", id)).getString("m"));
		assertFalse(call(get("/member/updateunit").param("memberId", id)).getString("m").contains("getValue"));
		members.drop(id);
	}

	@Test
	public void userApplyAnswersTheEnterprise() throws Exception {
		String info = call(get("/member/getUserApply").param("account", "10000000000")).getString("o");
		assertEquals("10000000000", JSON.parseObject(info).getString("adminAccount"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			UserApply.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8").contains("\"adminAccount\":\"10000000000\""));
	}

	@Test
	public void mainMovesTheOrgNode() {
		SdpService.main(new String[0]);
		for (POrgNode n : SdpService.getOrgList("t", "k", "481036635528")) {
			if (n.node_id.equals("485331673676")) {
				assertEquals("485331656896", n.parent_id);
				return;
			}
		}
		fail("node 485331673676 not listed");
	}

	@Test(expected = SdpException.class)
	public void moveOfAnUnknownNodeFails() {
		SdpService.moveOrgNode("t", "k", "481036635528", "1", "485331656896");
	}
}
