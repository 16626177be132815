/*
 * Fetches a WeChat access_token with a GET to the configured API base, passing the app id and
 * secret. The JSON reply is parsed into AccessToken, and an IOException carrying errmsg is thrown
 * when no token comes back.
 */
package nd.huayu.gyt.wx;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import nd.huayu.gyt.manager.control.wx.AccessToken;
import nd.huayu.gyt.manager.util.CfgUtil;
import nd.huayu.gyt.manager.util.HttpClient;

import org.springframework.stereotype.Service;

@Service
public class WxCfgService {

	/** 向微信接口换取 access_token */
	public String getAccessToken(String appid, String appsecret) throws IOException {
		String url = CfgUtil.get("wx_cfg", "api") + "/cgi-bin/token?grant_type=client_credential&appid=" + appid
				+ "&secret=" + appsecret;
		// The empty body and empty auth string mean no request body and no Authorization header.
		AccessToken token = JSON.parseObject(HttpClient.request(url, "", null, "", "GET"), AccessToken.class);
		if (token.access_token == null) {
			throw new IOException("获取access_token失败:" + token.errmsg);
		}
		return token.access_token;
	}
}
