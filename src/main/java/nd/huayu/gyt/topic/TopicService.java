/*
 * Stores each topic across two tables that share topic_id: the header row in topic and the body in
 * topic_detail. add and mdf write both tables, then re-read only the header. del removes the
 * detail before the header, and list joins the two per type for paging.
 */
package nd.huayu.gyt.topic;

import java.util.List;

import nd.huayu.gyt.persist.Db;
import nd.huayu.leaf.dao.express.Pager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TopicService {

	@Autowired
	Db db;

	public BTopic add(int add_time, String title, String tpic, String user_id, int status, String publisher, int type,
			String summary, String content) {
		// The same generated id keys both the topic row and its detail row.
		String topic_id = Db.newId();
		db.jt.update("INSERT INTO topic(topic_id, add_time, title, tpic, user_id, status, publisher, type, summary)"
				+ " VALUES(?,?,?,?,?,?,?,?,?)", topic_id, add_time, title, tpic, user_id, status, publisher, type, summary);
		db.jt.update("INSERT INTO topic_detail(topic_id, content) VALUES(?,?)", topic_id, content);
		// The result has no content, since get reads only table topic.
		return get(topic_id);
	}

	public BTopic mdf(String topic_id, int add_time, String title, String tpic, int status, String publisher, int type,
			String summary, String content) {
		db.jt.update("UPDATE topic SET add_time=?, title=?, tpic=?, status=?, publisher=?, type=?, summary=?"
				+ " WHERE topic_id=?", add_time, title, tpic, status, publisher, type, summary, topic_id);
		// If no detail row exists this update changes nothing; it does not insert one.
		db.jt.update("UPDATE topic_detail SET content=? WHERE topic_id=?", content, topic_id);
		return get(topic_id);
	}

	public void del(String topic_id) {
		db.jt.update("DELETE FROM topic_detail WHERE topic_id=?", topic_id);
		db.jt.update("DELETE FROM topic WHERE topic_id=?", topic_id);
	}

	BTopic get(String topic_id) {
		return db.one(BTopic.class, "SELECT * FROM topic WHERE topic_id=?", topic_id);
	}

	/** 该类型的新闻及正文，按时间倒序分页 */
	public List<BTopicAndDetail> list(Pager p, int type) {
		// The count and page queries both bind type as their only argument. The LEFT JOIN gives
		// null content to a topic that has no detail row.
		return db.page(p, BTopicAndDetail.class, "SELECT COUNT(*) FROM topic WHERE type=?", "SELECT t.*, d.content"
				+ " FROM topic t LEFT JOIN topic_detail d ON d.topic_id=t.topic_id WHERE t.type=? ORDER BY t.add_time DESC", type);
	}
}
