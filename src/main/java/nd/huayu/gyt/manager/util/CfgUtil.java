/*
 * Loads cfg.properties from the classpath once, as UTF-8, when the class initializes, and answers
 * lookups by joining section and key with a dot, so get("sdp", "host1") reads sdp.host1.
 */
package nd.huayu.gyt.manager.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 读取 classpath 上的 cfg.properties，键为 section.key
 */
public class CfgUtil {

	private static final Properties CFG = new Properties();

	static {
		try (Reader r = new InputStreamReader(CfgUtil.class.getResourceAsStream("/cfg.properties"), StandardCharsets.UTF_8)) {
			CFG.load(r);
		} catch (IOException e) {
			throw new IllegalStateException("cfg.properties 读取失败", e);
		}
	}

	public static String get(String section, String key) {
		return CFG.getProperty(section + "." + key);
	}
}
