/*
 * Reads a classpath resource as UTF-8 text, giving null both when the resource is absent and when
 * reading fails.
 */
package nd.huayu.gyt.manager.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

	/** classpath 上配置文件的文本，没有该文件时为 null */
	public static String readConfig(String path) {
		try (InputStream in = FileUtil.class.getResourceAsStream(path)) {
			return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}
}
