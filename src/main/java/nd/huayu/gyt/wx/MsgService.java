/*
 * Handles incoming WeChat text messages. addTextMsg copies fields from the parsed message map,
 * picks a reply from wx_reply and saves the message. msgReturnText wraps the answer in the reply
 * XML, with sender and receiver swapped.
 */
package nd.huayu.gyt.wx;

import java.util.List;
import java.util.Map;

import nd.huayu.gyt.manager.util.CfgUtil;
import nd.huayu.gyt.persist.Db;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MsgService {

	@Autowired
	Db db;

	/** 保存文本消息；回复为内容所含关键字的答案（表 wx_reply），没有时为默认回复 */
	public BTextMsg addTextMsg(Map<String, String> map) {
		BTextMsg msg = new BTextMsg();
		msg.msg_id = map.get("MsgId");
		msg.to_user = map.get("ToUserName");
		msg.from_user = map.get("FromUserName");
		// CreateTime must be present and numeric, or parseInt throws.
		msg.create_time = Integer.parseInt(map.get("CreateTime"));
		msg.content = map.get("Content");
		// INSTR(content, keyword)>0 means the keyword occurs in the message, and the longest match
		// wins: with keywords "price" and "price list", the message "price list please" gets the
		// answer for "price list".
		List<String> answers = db.jt.queryForList("SELECT answer FROM wx_reply WHERE INSTR(?, keyword)>0"
				+ " ORDER BY LENGTH(keyword) DESC LIMIT 1", String.class, msg.content);
		msg.answer = answers.isEmpty() ? CfgUtil.get("wx_cfg", "default_answer") : answers.get(0);
		db.insert("wx_msg", msg);
		return msg;
	}

	/** 微信文本回复 xml */
	public String msgReturnText(Map<String, String> map, String answer) {
		// The reply goes back to the sender, so FromUserName and ToUserName are swapped from the
		// incoming message.
		return "<xml><ToUserName><![CDATA[" + map.get("FromUserName") + "]]></ToUserName>"
				+ "<FromUserName><![CDATA[" + map.get("ToUserName") + "]]></FromUserName>"
				+ "<CreateTime>" + Db.now() + "</CreateTime><MsgType><![CDATA[text]]></MsgType>"
				+ "<Content><![CDATA[" + answer + "]]></Content></xml>";
	}
}
