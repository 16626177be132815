package nd.huayu.gyt.manager.control.wx;

//微信请求响应内容类
public class AccessToken {
    }
