package nd.huayu.gyt.manager;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class TopicControllerTest extends WebTest {

	static final int TYPE = 9000 + (int) (System.nanoTime() % 1000);

	MockHttpServletRequestBuilder form(String path, int type, String title) {
		return post(path).param("topic[title]", title).param("topic[status]", "1").param("topic[type]", "" + type)
				.param("topic[add_time]", "2026-01-01").param("topic[publisher]", "发布者").param("topic[summary]", "摘要")
				.param("topic[tpic]", "/upload/a.png").param("topic_detail[content]", title + "正文");
	}

	@Test
	public void addMdfListDel() throws Exception {
		JSONObject added = call(form("/topic/addd", TYPE, "标题")).getJSONObject("o");
		assertEquals("test0000000000000000000000admin", added.getString("user_id"));
		assertEquals("", added.getString("publisher")); // only type 2 keeps publisher, summary and tpic
		String id = added.getString("topic_id");
		call(form("/topic/mdf", TYPE, "新标题").param("topic[topic_id]", id));
		JSONObject grid = call(get("/topic/list").param("pagesize", "10").param("pageindex", "0")
				.param("counttotal", "true").param("type", "" + TYPE)).getJSONObject("o");
		assertEquals(1, grid.getIntValue("ttl"));
		JSONObject row = grid.getJSONArray("rows").getJSONObject(0);
		assertEquals(id, row.getString("topic_id"));
		assertEquals("新标题", row.getString("title"));
		assertEquals("新标题正文", row.getString("content"));
		call(get("/topic/del").param("topic_id", id));
		JSONArray rows = call(get("/topic/list").param("pagesize", "10").param("pageindex", "0")
				.param("counttotal", "true").param("type", "" + TYPE)).getJSONObject("o").getJSONArray("rows");
		assertTrue(rows.isEmpty());
	}

	@Test
	public void typeTwoKeepsPublisher() throws Exception {
		JSONObject added = call(form("/topic/addd", 2, "标题")).getJSONObject("o");
		assertEquals("发布者", added.getString("publisher"));
		assertEquals("摘要", added.getString("summary"));
		assertEquals("/upload/a.png", added.getString("tpic"));
		call(get("/topic/del").param("topic_id", added.getString("topic_id")));
	}
}
