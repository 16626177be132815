/*
 * Wraps calls to a remote SDP service as static helpers that sign each request with an
 * HMAC-SHA-256 MAC and then call endpoints for organisation nodes, an admin and unit info. Each
 * API method follows the same order: it fetches a host and a path template from SdpUtil by key,
 * substitutes the {..} placeholders, signs the final path together with the HTTP method, and sends
 * the request with the Authorization header. Caught IOExceptions are rethrown as SdpException.
 * createAppSdpUrl instead puts the signature into a login URL.
 */
package nd.huayu.gyt.manager.control.sdp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nd.huayu.gyt.manager.control.sdp.Model.PAdmin;
import nd.huayu.gyt.manager.control.sdp.Model.PApiOrgNode;
import nd.huayu.gyt.manager.control.sdp.Model.POrgNode;
import nd.huayu.gyt.manager.control.sdp.Model.POrgNodeMdf;
import nd.huayu.gyt.manager.control.sdp.Model.PUnit;
import nd.huayu.gyt.manager.util.HttpClient;
import nd.huayu.gyt.manager.util.HttpsClient;
import nd.huayu.leaf.util.StringUtil;

public class SdpService {

	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * Builds the value MAC id="token",nonce="n",mac="m". The signed text is four
	 * newline-terminated lines: nonce, method, path, host. For nonce n, GET, path /p and host h it
	 * is "n\nGET\n/p\nh\n", so the path and host must be exactly the ones sent.
	 */
	private static String createOrgSdpAuthHeader(String host, String requestUrl, String token, String macKey,
			String httpMethod, String cryptName) {
		StringBuilder authBuilder = new StringBuilder("MAC ");
		StringBuilder macBuilder = new StringBuilder("");
		String nonceString = SdpUtil.createNonce();
		macBuilder.append(nonceString).append("\n");
		macBuilder.append(httpMethod).append("\n");
		macBuilder.append(requestUrl).append("\n");
		macBuilder.append(host).append("\n");
		System.out.println(macBuilder.toString());
		// Only hmac-sha-256 is accepted; any other name leaves cryptRealName empty and throws
		// SdpException before anything is signed.
		String cryptRealName = "";
		if (cryptName.equals("hmac-sha-256")) {
			cryptRealName = "HMACSHA256";
		}
		if (StringUtil.isBlank(cryptRealName)) {
			throw new SdpException("hmac加密的类型参数错误");
		}
		String macString = SdpUtil.createAuthMacToken(macKey, cryptRealName, macBuilder.toString());
		authBuilder.append("id=\"").append(token).append("\",");
		authBuilder.append("nonce=\"").append(nonceString).append("\",");
		// The MAC is trimmed before it is quoted into the header.
		authBuilder.append("mac=\"").append(macString.trim()).append("\"");
		return authBuilder.toString();
	}
	
	/**
	 * Shortcut for a GET request signed with hmac-sha-256.
	 */
	private static String createOrgSdpAuthHeader(String host, String requestUrl, String token, String macKey) {
		return createOrgSdpAuthHeader(host, requestUrl, token, macKey, "GET", "hmac-sha-256");
	}
	
	/**
	 * Builds a login URL instead of a header. The signed text is nonce, GET, requestUrl with the
	 * token appended directly, and encodeHost, each followed by a newline, so requestUrl /r and
	 * token t give the line /rt. encodeHost is what gets signed, while realHost is what goes into
	 * the URL.
	 */
	public static String createAppSdpUrl(String encodeHost, String realHost, String requestUrl, String token, String macKey,
			String cryptName, String httpMethod) {
		StringBuilder urlBuilder = new StringBuilder("http://");
		StringBuilder macBuilder = new StringBuilder("");
		String nonceString = SdpUtil.createNonce();
		macBuilder.append(nonceString).append("\n");
		macBuilder.append("GET").append("\n");
		macBuilder.append(requestUrl).append(token).append("\n");
		macBuilder.append(encodeHost).append("\n");
		String cryptRealName = "";
		if (cryptName.equals("hmac-sha-256")) {
			cryptRealName = "HMACSHA256";
		}
		if (StringUtil.isBlank(cryptRealName)) {
			throw new SdpException("hmac加密的类型参数错误");
		}
		String macString = SdpUtil.createAuthMacToken(macKey, cryptRealName, macBuilder.toString());
		// Nonce and MAC are URL-encoded only after signing, so the signature covers their raw
		// values. UTF-8 is a standard charset, so the catch is not expected to run.
		try {
			nonceString = URLEncoder.encode(nonceString, SdpService.DEFAULT_CHARSET);
			macString = URLEncoder.encode(macString.trim(), SdpService.DEFAULT_CHARSET);
		} catch (UnsupportedEncodingException e1) {
			throw new SdpException("参数编码失败");
		}
		urlBuilder.append(realHost).append("/#/login!");
		urlBuilder.append(token).append("/").append(nonceString).append("/").append(macString);
		return urlBuilder.toString();
	}
	
	/**
	 * Defaults to hmac-sha-256 and GET.
	 */
	public static String createAppSdpUrl(String encodeHost, String realHost, String requestUrl, String token, String macKey) {
		return createAppSdpUrl(encodeHost, realHost, requestUrl, token, macKey, "hmac-sha-256", "GET");
	}

	/**
	 * Requests the first page of at most 1000 nodes (offset 0, limit 1000) and returns the items
	 * list of the parsed response.
	 */
	public static List<POrgNode> getOrgList(String token, String macKey, String orgId) {
		String host = SdpUtil.getSdpHost("host1");
		String api = SdpUtil.getSdpApi("orgList");
		api = api.replace("{orgId}", orgId);
		api = api.replace("{offset}", "0");
		api = api.replace("{limit}", "1000");
		// Signing must come after all placeholder substitution, because the MAC covers the exact
		// path that is sent.
		String authHeaderString = createOrgSdpAuthHeader(host, api, token, macKey);
		Map<String, String> headerMap = new HashMap<>();
		headerMap.put("Authorization", authHeaderString);
		try {
			String respString = HttpsClient.request(host + api, "", "GET", headerMap);
			PApiOrgNode pApiOrgNode = JSON.parseObject(respString, PApiOrgNode.class);
			List<POrgNode> pOrgNodes = pApiOrgNode.items;
			System.out.println(pOrgNodes);
			return pOrgNodes;
		} catch (IOException e) {
			throw new SdpException("获取组织节点失败");
		}
	}

	/**
	 * Deletes a node with a signed DELETE. A null response counts as failure and any non-null
	 * response returns true, so the method never returns false; every failure throws SdpException.
	 */
	public static boolean delOrgNode(String token, String macKey, String orgId, String nodeId) {
		String host = SdpUtil.getSdpHost("host1");
		String api = SdpUtil.getSdpApi("delOrgNode");
		api = api.replace("{orgId}", orgId);
		api = api.replace("{nodeId}", nodeId);
		String authHeaderString = createOrgSdpAuthHeader(host, api, token, macKey, "DELETE", "hmac-sha-256");
		Map<String, String> headerMap = new HashMap<>();
		headerMap.put("Authorization", authHeaderString);
		try {
			String respString = HttpsClient.request(host + api, "", "DELETE", headerMap);
			System.out.println(respString);
			if (null == respString) {
				throw new SdpException("删除组织节点失败");
			}
			return true;
		} catch (IOException e) {
			throw new SdpException("删除组织节点失败");
		}
	}

	/**
	 * Creates a node under parentId with a signed POST and returns the created node parsed from
	 * the response body.
	 */
	public static POrgNode addOrgNode(String token, String macKey, String orgId, String parentId, String nodeName) {
		String host = SdpUtil.getSdpHost("host1");
		String api = SdpUtil.getSdpApi("addOrgNode");
		api = api.replace("{orgId}", orgId);
		String authHeaderString = createOrgSdpAuthHeader(host, api, token, macKey, "POST", "hmac-sha-256");
		Map<String, String> headerMap = new HashMap<>();
		headerMap.put("Authorization", authHeaderString);
		StringBuilder paraBuilder = new StringBuilder();
		// JSON.toJSONString quotes and escapes each value, so a"b becomes "a\"b". String.valueOf
		// turns null into the text null, so a null nodeName sends "node_name":"null".
		paraBuilder.append("{\"node_name\":").append(JSON.toJSONString(String.valueOf(nodeName)))
				.append(",\"parent_id\":").append(JSON.toJSONString(String.valueOf(parentId)))
				.append("}");
		try {
			String respString = HttpsClient.request(host + api, paraBuilder.toString(), "POST", headerMap,
					"application/json");
			if (null == respString) {
				throw new SdpException("新增组织节点失败");
			}
			return JSON.parseObject(respString, POrgNode.class);
		} catch (IOException e) {
			throw new SdpException("新增组织节点失败");
		}
	}

	/**
	 * Renames a node by sending a signed PATCH of {"node_name": nodeName} through
	 * SdpUtil.doHttpsPatch, then parses the reply as POrgNodeMdf.
	 */
	public static POrgNodeMdf mdfOrgNode(String token, String macKey, String orgId, String nodeId, String nodeName) {
		String host = SdpUtil.getSdpHost("host1");
		String api = SdpUtil.getSdpApi("mdfOrgNode");
		api = api.replace("{orgId}", orgId);
		api = api.replace("{nodeId}", nodeId);
		String authHeaderString = createOrgSdpAuthHeader(host, api, token, macKey, "PATCH", "hmac-sha-256");
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("node_name", nodeName);
		String resultString = SdpUtil.doHttpsPatch(host, api, jsonObject, authHeaderString);
		return JSON.parseObject(resultString, POrgNodeMdf.class);
	}

	/**
	 * Sends {src_node_id, dest_node_id} to the moveOrgNode path as a signed PATCH.
	 */
	public static void moveOrgNode(String token, String macKey, String orgId, String srcId, String destId) {
		String host = SdpUtil.getSdpHost("host1");
		String api = SdpUtil.getSdpApi("moveOrgNode");
		api = api.replace("{orgId}", orgId);
		String authHeaderString = createOrgSdpAuthHeader(host, api, token, macKey, "PATCH", "hmac-sha-256");
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("src_node_id", srcId);
		jsonObject.put("dest_node_id", destId);
		String resultString = SdpUtil.doHttpsPatch(host, api, jsonObject, authHeaderString);
		System.out.println(resultString);
		// Only an exact {} body counts as success; a null reply, extra whitespace or an error body
		// throws SdpException.
		if (!"{}".equals(resultString)) {
			throw new SdpException("移动组织节点失败");
		}
	}

	/**
	 * Fetches the admin record for userId with a signed GET and parses it as PAdmin.
	 */
	public static PAdmin getAdminInfo(String token, String macKey, String userId) {
		String host = SdpUtil.getSdpHost("host1");
		String api = SdpUtil.getSdpApi("adminInfo");
		api = api.replace("{userId}", userId);
		String authHeaderString = createOrgSdpAuthHeader(host, api, token, macKey);
		Map<String, String> headerMap = new HashMap<>();
		headerMap.put("Authorization", authHeaderString);
		try {
			String respString = HttpsClient.request(host + api, "", "GET", headerMap);
			return JSON.parseObject(respString, PAdmin.class);
		} catch (IOException e) {
			throw new SdpException("获取管理员信息失败");
		}
	}

	public static List<PUnit> getUnitInfo(String token, String macKey) {
		String host = SdpUtil.getSdpHost("host2");
		String api = SdpUtil.getSdpApi("getUnitInfo");
		String authHeaderString = createOrgSdpAuthHeader(host, api, token, macKey);
		try {
			String respString = HttpClient.request("http://" + host + api, "", "application/json", authHeaderString, "GET");
			List<PUnit> pUnit = JSON.parseObject(respString, new TypeReference<List<PUnit>>() {});
			System.out.println(pUnit);
			return pUnit;
		} catch (IOException e) {
			System.out.println(e.getMessage());
			throw new SdpException("获取单位管理员信息失败");
		}
	}
	
	/**
	 * Updates unit id with a signed PUT whose JSON body carries name, description, address and
	 * admin_account, each escaped as in addOrgNode. The response is discarded, so only an
	 * IOException signals failure.
	 */
	public static void mdfUnitInfo(String account, String token, String macKey, String id, String name, String description, String address) {
		String host = SdpUtil.getSdpHost("host2");
		String api = SdpUtil.getSdpApi("mdfUnitInfo");
		api = api.replace("{id}", id);
		String authHeaderString = createOrgSdpAuthHeader(host, api, token, macKey, "PUT", "hmac-sha-256");
		try {
			HttpClient.request("http://" + host + api,
					"{\"name\":" + JSON.toJSONString(String.valueOf(name)) + ", \"description\":"
							+ JSON.toJSONString(String.valueOf(description)) + ", \"address\":"
							+ JSON.toJSONString(String.valueOf(address)) + ", \"admin_account\":"
							+ JSON.toJSONString(String.valueOf(account)) + "}",
					"application/json", authHeaderString, "PUT");
		} catch (IOException e) {
			throw new SdpException("更新单位管理员信息失败");
		}
	}

	/**
	 * Runs moveOrgNode once with fixed credentials and node ids; it prints the raw reply and
	 * throws SdpException unless the reply is {}.
	 */
	public static void main(String[] args) {
		moveOrgNode(
				"YOUR_SDP_ORG_TOKEN",
				"YOUR_SDP_ORG_MAC_KEY", "481036635528", "485331673676", "485331656896");
	}
}
