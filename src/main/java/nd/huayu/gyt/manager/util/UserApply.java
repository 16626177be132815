/*
 * Queries the enterprise-info endpoint on the configured app_factory host for an admin account
 * with a GET through HttpClient. getApply returns the raw response text, or an empty string if
 * IOException is thrown.
 */
package nd.huayu.gyt.manager.util;

import java.io.IOException;

/**
 *  验证 个人是否已经申请 企业应用
 */
public class UserApply{

    /**
     * Built once, when the class is initialised, from configuration.
     */
    private final static String AppHost = CfgUtil.get("app_factory", "host") + "/v0.1/enterprises/info";
    private final static String CONTENT_TYPE = "application/json";
    //获取个人账号申请情况
    public static String getApply(String adminAccount) {
        String reqType = "get";
        // The account is appended to the URL without encoding.
        String url = AppHost+"?adminAccount="+adminAccount;
        String retData = "";
        try {
            retData = HttpClient.request(url, "", CONTENT_TYPE, "", reqType);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return retData;
    }

    /**
     * Sends one request with a fixed account and prints the result.
     */
    public static void main(String[] args) {
        String reqType = "get";
        String url = AppHost + "?adminAccount=10000000000";
        try {
            System.out.println(HttpClient.request(url, "", CONTENT_TYPE, "", reqType));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
