/*
 * Parses an XML string with DOM and collects the text of the first element for each requested tag
 * name. Tags not found are absent from the map rather than mapped to null or to an empty string.
 */
package nd.huayu.gyt.util;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Xml {

	/** 取出 xml 中各个指定元素的文本 */
	public static Map<String, String> xmlStr2Map(String xml, String[] items) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 消息不带 DOCTYPE，拒绝之以免解析外部实体
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = factory.newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		Map<String, String> map = new HashMap<>();
		for (String item : items) {
			NodeList nodes = doc.getElementsByTagName(item);
			if (nodes.getLength() > 0) {
				// Only the first match in document order is kept.
				map.put(item, nodes.item(0).getTextContent());
			}
		}
		return map;
	}
}
