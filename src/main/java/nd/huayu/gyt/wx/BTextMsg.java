/*
 * Text message and its reply, written by Db.insert into wx_msg with the field names as columns.
 */
package nd.huayu.gyt.wx;

/**
 * 收到的文本消息及回复（表 wx_msg）
 */
public class BTextMsg {
	public String msg_id;
	public String to_user;
	public String from_user;
	public int create_time;
	public String content;
	public String answer;

	public String getAnswer() {
		return answer;
	}
}
