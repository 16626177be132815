/*
 * Downloads one media file for the token and media id given at construction and writes it under
 * upload.root/wx/<fromUser>. A JSON or text response is taken as an error and thrown with its body
 * as the message.
 */
package nd.huayu.gyt.wx.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import nd.huayu.gyt.manager.util.CfgUtil;

/**
 * 从微信素材接口下载媒体文件，存于上传目录下该用户的文件夹
 */
public class MediaServiceImpl {

	private final String accessToken;
	private final String mediaId;

	public MediaServiceImpl(String accessToken, String mediaId) {
		this.accessToken = accessToken;
		this.mediaId = mediaId;
	}

	/** 返回保存的文件；接口答以 json 时为错误 */
	public File downloadMedia(String fromUser) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(CfgUtil.get("wx_cfg", "api")
				+ "/cgi-bin/media/get?access_token=" + accessToken + "&media_id=" + mediaId).openConnection();
		try (InputStream in = conn.getInputStream()) {
			String type = String.valueOf(conn.getContentType());
			// A missing content type becomes "null", which matches neither test, so it is treated
			// as media.
			if (type.contains("json") || type.contains("text")) {
				throw new IOException("下载媒体文件失败:" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			String disposition = conn.getHeaderField("Content-Disposition");
			String name = disposition != null && disposition.contains("filename=")
					? disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "") : mediaId;
			File dir = new File(CfgUtil.get("upload", "root") + "/wx/" + fromUser);
			// The return value is ignored, so an existing folder does not stop the download.
			dir.mkdirs();
			// Only the last path segment of the header's name is kept.
			File file = new File(dir, new File(name).getName());
			// A file of the same name in the folder is overwritten.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return file;
		}
	}
}
