/*
 * Exposes two POST endpoints under /sdp, both driven by the application list in the /apply.json
 * config, which is parsed as a list of string maps keyed by fields such as code. One finds the
 * entry for a given code and returns a signed login URL built by SdpService. The other returns the
 * entries whose codes are enabled for the member with account admin.
 */
package nd.huayu.gyt.manager.control.sdp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nd.huayu.gyt.manager.control.Grid;
import nd.huayu.gyt.manager.control.Result;
import nd.huayu.gyt.manager.control.WithoutAuthorization;
import nd.huayu.gyt.manager.util.FileUtil;
import nd.huayu.gyt.member.BMember;
import nd.huayu.gyt.member.BMemberApp;
import nd.huayu.gyt.member.MemberService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sdp")
public class SdpController {

	@Autowired
	MemberService memberService;

	@RequestMapping(value = "/{type}", method = RequestMethod.POST)
	@Transactional
	Result redirect(@PathVariable("type") String type, HttpServletRequest req, HttpServletResponse resp) {
		
		// The config is read and parsed again on every request; nothing is cached between calls.
		List<Map<String, String>> configMap = JSON.parseObject(FileUtil.readConfig("/apply.json"),
				new TypeReference<List<Map<String, String>>>() {
				});
		Map<String, String> appMap = new HashMap<>();
		// The loop never breaks, so if several entries share the code, the last one wins.
		for (int i = 0; i < configMap.size(); i++) {
			if (configMap.get(i).get("code").equals(type)) {
				appMap = configMap.get(i);
			}
		}
		
		String encodeHost = appMap.get("encodeHost");
		String realHost = appMap.get("realHost");
		String requestUrl = appMap.get("requestUrl");
		
		
		// The five-argument overload signs with hmac-sha-256 and GET, and the URL is returned as
		// {requestUrl: url}.
		String urlString = SdpService.createAppSdpUrl(encodeHost, realHost, requestUrl,
				"YOUR_SDP_APP_TOKEN", "YOUR_SDP_APP_MAC_KEY");
		Map<String, String> resultMap = new HashMap<>();
		resultMap.put("requestUrl", urlString);
		return new Result(resultMap);
	}

	@RequestMapping(value = "apps", method = RequestMethod.POST)
	@Transactional
	@WithoutAuthorization
	Result appList(HttpServletRequest request) {
		List<Map<String, String>> appList = new ArrayList<>();
		// The member is always the fixed account admin, whatever the request carries.
		String account = "admin";
		BMember bMember = memberService.getMember(account);
		BMemberApp bMemberApp = memberService.memberApp(bMember.getMemberId());
		List<Map<String, String>> configMap = JSON.parseObject(FileUtil.readConfig("/apply.json"),
				new TypeReference<List<Map<String, String>>>() {
				});
		// Codes are stored comma-separated and not trimmed, so "a, b" splits into "a" and " b".
		String[] codes = bMemberApp.getCode().split(",");
		for (int i = 0; i < configMap.size(); i++) {
			// Matches keep the config file's order, not the order of the member's codes.
			if (SdpUtil.isInArray(codes, configMap.get(i).get("code"))) {
				appList.add(configMap.get(i));
			}
		}
		Grid<Map<String, String>> grid = Grid.of(appList, appList.size(), 0);
		return new Result(grid);
	}
}
