package nd.huayu.gyt.manager;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

import nd.huayu.gyt.manager.util.CfgUtil;
import nd.huayu.gyt.util.Xml;

import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** WeChat's messages: no login, WeChat's API through the stand-in of stubs/ */
public class WxControllerTest extends WebTest {

	static String message(String type, String body) {
		return "<xml><ToUserName><![CDATA[gh_test]]></ToUserName><FromUserName><![CDATA[user_test]]></FromUserName>"
				+ "<CreateTime>1700000000</CreateTime><MsgType><![CDATA[" + type + "]]></MsgType>" + body
				+ "<MsgId>" + System.nanoTime() + "</MsgId></xml>";
	}

	/** the request with the timestamp, nonce and signature that WeChat adds to each of its requests */
	static MockHttpServletRequestBuilder signed(MockHttpServletRequestBuilder r) throws Exception {
		String[] parts = { CfgUtil.get("wx_cfg", "token"), "1700000000", "nonce1" };
		Arrays.sort(parts);
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(String.join("", parts).getBytes());
		return r.param("timestamp", "1700000000").param("nonce", "nonce1").param("signature", HexFormat.of().formatHex(sha1));
	}

	/** the reply's Content, the message posted as WeChat does (body) or as on port 8080 (parameter "0") */
	String reply(String content, boolean port8080) throws Exception {
		String xml = message("text", "<Content><![CDATA[" + content + "]]></Content>");
		MockHttpServletRequestBuilder r = signed(post("/wx/index"));
		r = port8080 ? r.param("0", xml).with(q -> { q.setLocalPort(8080); return q; })
				: r.content(xml.getBytes(StandardCharsets.UTF_8));
		String answer = text(r);
		assertTrue(answer, answer.contains("<ToUserName><![CDATA[user_test]]></ToUserName>"));
		return Xml.xmlStr2Map(answer, new String[] { "Content" }).get("Content");
	}

	@Test
	public void checkLinkAnswersEchostrForTheRightSignature() throws Exception {
		assertEquals("echo1", text(signed(get("/wx/index")).param("echostr", "echo1")));
		assertEquals("", text(get("/wx/index").param("timestamp", "1700000000").param("nonce", "nonce1")
				.param("echostr", "echo1").param("signature", "bad")));
	}

	@Test
	public void textGetsTheKeywordAnswerOrTheDefault() throws Exception {
		jt.update("DELETE FROM wx_msg WHERE from_user='user_test'");
		jt.update("REPLACE INTO wx_reply(keyword, answer) VALUES('测试关键字', '关键字的回复')");
		assertEquals("关键字的回复", reply("这是测试关键字吗", false));
		assertEquals("关键字的回复", reply("测试关键字", true));
		assertEquals(CfgUtil.get("wx_cfg", "default_answer"), reply("别的话", false));
		assertEquals(1, (int) jt.queryForObject("SELECT COUNT(*) FROM wx_msg WHERE content='这是测试关键字吗'"
				+ " AND answer='关键字的回复' AND create_time=1700000000", Integer.class));
	}

	@Test
	public void messageWithoutSignatureIsIgnored() throws Exception {
		jt.update("DELETE FROM wx_msg WHERE from_user='user_test'");
		assertEquals("", text(post("/wx/index").content(message("text", "<Content>未签名</Content>"))));
		assertEquals(0, (int) jt.queryForObject("SELECT COUNT(*) FROM wx_msg WHERE from_user='user_test'", Integer.class));
	}

	@Test
	public void imageSavesTheMedia() throws Exception {
		File saved = new File(CfgUtil.get("upload", "root") + "/wx/user_test/media0001.png");
		saved.delete();
		text(signed(post("/wx/index")).content(message("image", "<PicUrl>http://127.0.0.1/p</PicUrl><MediaId>media0001</MediaId>")));
		assertEquals(new File("stubs/media/media0001.png").length(), saved.length());
	}

	@Test
	public void messageWithoutMsgTypeFails() throws Exception {
		JSONObject r = JSON.parseObject(text(signed(post("/wx/index")).content("<xml><Content>hi</Content></xml>")));
		assertEquals("msgType参数未设置", r.getString("m"));
		assertFalse(r.getBooleanValue("s"));
	}
}
