package nd.huayu.gyt.manager;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

import nd.huayu.gyt.manager.util.CfgUtil;

import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

public class UploadControllerTest extends WebTest {

	static MockMultipartFile file(String param, String name, int size) {
		return new MockMultipartFile(param, name, "application/octet-stream", new byte[size]);
	}

	JSONObject single(MockMultipartFile f, String kind) throws Exception {
		MockMultipartHttpServletRequestBuilder r = multipart("/upload/single").file(f);
		return call(kind == null ? r : r.param("kind", kind));
	}

	@Test
	public void singleStoresUnderTheRoot() throws Exception {
		JSONObject r = single(file("file", "logo.png", 100), "image");
		assertEquals("logo.png", r.getJSONObject("o").getString("name"));
		assertEquals(100, new File(CfgUtil.get("upload", "root") + r.getJSONObject("o").getString("path")).length());
	}

	@Test
	public void singleChecksSizeExtensionAndKind() throws Exception {
		assertEquals("上传的文件超过了限制", single(file("file", "big.png", 2097153), "image").getString("m"));
		assertEquals("上传格式不正确", single(file("file", "a.exe", 10), "image").getString("m"));
		assertEquals("文件路径不正确", single(file("file", "a.png", 10), "sound").getString("m"));
		assertEquals("文件路径不正确", single(file("file", "a.png", 10), null).getString("m"));
	}

	@Test
	public void multiStoresEachFile() throws Exception {
		assertTrue(call(multipart("/upload/multi").file(file("files", "m1.txt", 3)).file(file("files", "m2.txt", 4)))
				.getBooleanValue("s"));
		int h = "files".hashCode();
		String dir = wac.getServletContext().getRealPath("/upload") + "/" + (h & 0xf) + "/" + ((h & 0xf0) >> 4);
		assertEquals(3, new File(dir, "m1.txt").length());
		assertEquals(4, new File(dir, "m2.txt").length());
		assertTrue(call(multipart("/upload/multi").file(file("files", "sub/m3.txt", 5))).getBooleanValue("s"));
		assertEquals(5, new File(dir, "m3.txt").length());
		assertEquals("上传格式不正确", call(multipart("/upload/multi").file(file("files", "page.jsp", 5))).getString("m"));
		assertFalse(new File(dir, "page.jsp").exists());
	}

	@Test
	public void moveThenDelete() throws Exception {
		String path = single(file("file", "doc.txt", 5), "file").getJSONObject("o").getString("path");
		String moved = call(get("/upload/move").param("filePath", CfgUtil.get("upload", "root") + path)
				.param("kind", "file")).getJSONObject("o").getString("path");
		String target = wac.getServletContext().getRealPath("/") + moved;
		assertEquals(5, new File(target).length());
		assertEquals("移动失败", call(get("/upload/move").param("filePath", CfgUtil.get("upload", "root") + path)
				.param("kind", "file")).getString("m"));
		assertEquals("删除成功", call(get("/upload/delete").param("filePath", target)).getString("m"));
		assertEquals("删除失败", call(get("/upload/delete").param("filePath", target)).getString("m"));
	}

	@Test
	public void moveAndDeleteKeepToTheUploadFolders() throws Exception {
		File outside = File.createTempFile("gyt", ".txt");
		assertEquals("文件路径不正确", call(get("/upload/move").param("filePath", outside.getPath()).param("kind", "file"))
				.getString("m"));
		assertEquals("删除失败", call(get("/upload/delete").param("filePath", outside.getPath())).getString("m"));
		assertTrue(outside.delete());
	}
}
