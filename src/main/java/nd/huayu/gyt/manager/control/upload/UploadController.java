/*
 * Stores uploaded files on disk and lets clients move or delete them. Per-kind limits come from
 * /upload.json, parsed on each call as a map from kind to allow_ext and max_size. single saves
 * under the configured root, multi under the web root's /upload. move and delete act only on paths
 * that inUploadDir accepts.
 */
package nd.huayu.gyt.manager.control.upload;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import nd.huayu.gyt.manager.control.Result;
import nd.huayu.gyt.manager.util.CfgUtil;
import nd.huayu.gyt.manager.util.FileUtil;
import nd.huayu.leaf.util.StringUtil;

import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/upload")
class UploadController {

	/**
	 * 上传单个文件
	 * @throws IOException
	 */
	@Transactional
    @RequestMapping(value = "/single", method = RequestMethod.POST, produces="text/html;charset=utf-8")
    String upload(MultipartFile file, HttpServletRequest request) throws IOException
    {
		// The Result is serialized here with fastjson, so the reply goes out as a text/html
		// string, as produces declares.
		Result r = single(file, request);
		return JSON.toJSONString(r);
    }
	
	/**
	 * 上传单个文件
	 * @param file 上传的文件
	 * @param request
	 *            	* PARAM kind 文件类型
	 * @throws IOException
	 */
	Result single(MultipartFile file, HttpServletRequest request) throws IOException
	{
		String realPath = CfgUtil.get("upload", "root");
		String fileName = file.getOriginalFilename();// 原文件名
		// The extension is the text after the last dot, so report.PDF gives PDF; a name with no
		// dot yields the whole name.
		String fileExtName = fileName.substring(fileName.lastIndexOf(".") + 1);
		long fileSize = file.getSize();
		String fileKind = request.getParameter("kind");
		if (fileKind == null)
			return new Result(false, "文件路径不正确");
		// The 32 hex characters of the dashless UUID name the saved file, and its first four pick
		// two directory levels.
		String uuid = UUID.randomUUID().toString().replaceAll("-", "");

		Map<String, Map<String, String>> allConfigMap = JSON.parseObject(FileUtil.readConfig("/upload.json"),
				new TypeReference<Map<String, Map<String, String>>>(){});
		Map<String, String> configMap = allConfigMap.get(fileKind);
		if (configMap == null)
			return new Result(false, "文件路径不正确");
		String fileExts = configMap.get("allow_ext");
		String fileMaxSize = configMap.get("max_size");
		// max_size is compared with getSize(), so it counts bytes; Integer.valueOf requires it to
		// fit in an int.
		long maxSize = Integer.valueOf(fileMaxSize);

		if (fileSize > maxSize)
			return new Result(false, "上传的文件超过了限制");

		// A blank allow_ext accepts any extension; otherwise the lowercased extension must occur
		// in the allow_ext text, so uppercase entries never match.
		if (!StringUtil.isBlank(fileExts) && !fileExts.contains(fileExtName.toLowerCase()))
			return new Result(false, "上传格式不正确");

		// For a UUID starting 3fa9 the file lands in root/upload/3f/a9 and the URL is
		// /upload/3f/a9/<uuid>.<ext>.
		String dir1 = uuid.substring(0, 2);
		String dir2 = uuid.substring(2, 4);
		String dir = realPath +"/upload/"+dir1 + "/" + dir2 ;
		String urlString = "/upload/"+dir1  + "/" + dir2+"/" ;
		File fw = new File(dir);
		if (!fw.exists())
		{
			System.out.println("文件不存在 自动创建中...");
			fw.mkdirs();
		}
		String fileSaveName = uuid + "." + fileExtName;
		InputStream in = file.getInputStream();
		FileOutputStream out = new FileOutputStream(dir + "/" + fileSaveName);
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, len);
		}
		in.close();
		out.close();
		HashMap<String,String> result = new HashMap<>();
		result.put("name", fileName);
		result.put("path",urlString+fileSaveName);
		return new Result(true, "上传成功", result);
	}
	
	
	/**
	 * 多批量上传
	 */
	@Transactional
    @RequestMapping(value = "/multi", method = RequestMethod.POST, produces="text/html;charset=utf-8")
    String upload(@RequestParam MultipartFile[] files, HttpServletRequest request) throws IOException
    {
		Result r = multi(files, request);
		return JSON.toJSONString(r);
    }
	
	Result multi(MultipartFile[] files, HttpServletRequest request) throws IOException
	{
		Map<String, Map<String, String>> allConfigMap = JSON.parseObject(FileUtil.readConfig("/upload.json"),
				new TypeReference<Map<String, Map<String, String>>>(){});
		for (MultipartFile mf : files)
		{
			if (mf.isEmpty())
			{
				System.out.println("文件未上传");
			}
			else
			{
				System.out.println("文件长度: " + mf.getSize());
				System.out.println("文件类型: " + mf.getContentType());
				System.out.println("文件名称: " + mf.getName());
				System.out.println("文件原名: " + mf.getOriginalFilename());
				System.out.println("========================================");

				// 只取原文件名中的文件名部分，扩展名与大小须符合 upload.json 中的某一类
				String fileName = new File(mf.getOriginalFilename()).getName();
				String fileExtName = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
				Map<String, String> configMap = null;
				// allow_ext is split on commas and compared exactly, untrimmed; if several kinds
				// match, the last one iterated wins.
				for (Map<String, String> kindMap : allConfigMap.values())
				{
					if (Arrays.asList(kindMap.get("allow_ext").split(",")).contains(fileExtName))
						configMap = kindMap;
				}
				// The first rejected file ends the request, and files written earlier in the loop
				// stay on disk.
				if (configMap == null)
					return new Result(false, "上传格式不正确");
				if (mf.getSize() > Long.parseLong(configMap.get("max_size")))
					return new Result(false, "上传的文件超过了限制");
				String savePath = request.getSession().getServletContext().getRealPath("/upload");
				// getName is the form field name, so files sent under one field share a hash; its
				// low two 4-bit groups give directories 0 to 15.
				int hashcode = mf.getName().hashCode();
				int dir1 = hashcode & 0x0000000f;
				int dir2 = (hashcode & 0x000000f0) >> 4;

				// 构建文件保存的目录
				String dir = savePath + "/" + dir1 + "/" + dir2;
				File file = new File(dir);
				if (!file.exists())
				{
					file.mkdirs();
				}
				// The file keeps its client name, so a repeat name in the same directory
				// overwrites the earlier file.
				try (FileOutputStream out = new FileOutputStream(new File(file, fileName))) {
					mf.getInputStream().transferTo(out);
				}
			}
		}
		return new Result();
	}
	
	@Transactional
	@RequestMapping("/move")
	Result move(String filePath, String kind, HttpServletRequest request)
	{
		String realPath = request.getSession().getServletContext().getRealPath("/");
		String uuid = UUID.randomUUID().toString().replaceAll("-", "");

		Map<String, Map<String, String>> allConfigMap = JSON.parseObject(FileUtil.readConfig("/upload.json"),
				new TypeReference<Map<String, Map<String, String>>>(){});
		Map<String, String> configMap = allConfigMap.get(kind);
		if (configMap == null)
			return new Result(false, "文件路径不正确");
		File oldFile = new File(filePath);
		if (!inUploadDir(oldFile, request))
			return new Result(false, "文件路径不正确");

		String dir1 = uuid.substring(0, 2);
		String dir2 = uuid.substring(2, 4);
		String dir = realPath +"/upload/"+dir1 + "/" + dir2 ;
		String urlString = "/upload/"+dir1  + "/" + dir2+"/" ;
		File fw = new File(dir);
		if (!fw.exists())
		{
			System.out.println("文件不存在 自动创建中...");
			fw.mkdirs();
		}
        // The file keeps its name in a fresh UUID directory; renameTo reports failure by returning
        // false.
        File newFile = new File(dir+"/"+oldFile.getName());
        if (!oldFile.renameTo(newFile))
        	return new Result(false, "移动失败");
		HashMap<String,String> result = new HashMap<>();
		result.put("path",urlString+oldFile.getName());
		return new Result(result);
	}
	
	/**
	 * 删除文件
	 * @param filePath 文件路径
	 */
	@Transactional
	@RequestMapping("/delete")
	Result delete(String filePath, HttpServletRequest request)
	{
        File file = new File(filePath);
        // A path outside the upload trees gets the same failure reply as a missing file.
        if(file.exists() && inUploadDir(file, request)){
        	file.delete();
        	return new Result(true, "删除成功");
        }
        return new Result(false, "删除失败");
	}

	/**
	 * 文件是否在上传目录（upload.root 或站点的 /upload）之内
	 */
	static boolean inUploadDir(File file, HttpServletRequest request)
	{
		// normalize folds .. segments, so root/upload/../x is tested as root/x; startsWith
		// compares whole name elements.
		Path path = file.toPath().toAbsolutePath().normalize();
		// The allowed trees are the configured root's /upload, used by single, and the web root's
		// /upload, used by multi and move.
		for (String dir : new String[] { CfgUtil.get("upload", "root") + "/upload",
				request.getSession().getServletContext().getRealPath("/") + "/upload" })
		{
			if (path.startsWith(Paths.get(dir).toAbsolutePath().normalize()))
				return true;
		}
		return false;
	}
	
}
