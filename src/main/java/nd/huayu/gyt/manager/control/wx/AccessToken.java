/*
 * Plain mutable holder with four public fields and no behaviour.
 */
package nd.huayu.gyt.manager.control.wx;

//微信请求响应内容类
public class AccessToken {
    public String access_token;
    public int expires_in;
    public int errcode;
    public String errmsg;
    }
