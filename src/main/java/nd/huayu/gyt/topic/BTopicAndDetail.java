/*
 * Adds content from topic_detail, filled through TopicService.list's join.
 */
package nd.huayu.gyt.topic;

/**
 * 新闻及其正文（表 topic_detail）
 */
public class BTopicAndDetail extends BTopic {
	public String content;
}
