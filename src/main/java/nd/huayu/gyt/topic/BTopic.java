/*
 * Topic row mapped by column name; add_time is the sort key in TopicService.list.
 */
package nd.huayu.gyt.topic;

/**
 * 新闻（表 topic）
 */
public class BTopic {
	public String topic_id;
	public int add_time;
	public String title;
	public String tpic;
	public String user_id;
	public int status;
	public String publisher;
	public int type;
	public String summary;
}
