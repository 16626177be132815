/*
 * Serves the single /wx/index endpoint for WeChat server callbacks. A request carrying echostr is
 * a verification handshake and is answered by CheckLinkController; any other request must pass the
 * signature check or gets an empty body. For signed pushes it fetches an access token from the
 * configured appid and appsecret, reads the XML body, and dispatches on MsgType. Text messages are
 * stored through msgService and answered with reply XML. Images are downloaded through
 * MediaServiceImpl using the token. Other known types get an empty reply, and unknown types throw.
 * On local port 8080 the XML comes from request parameter "0", and the text reply is returned as
 * the body instead of being written to the stream.
 */
package nd.huayu.gyt.manager.control.wx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nd.huayu.gyt.manager.control.WithoutAuthorization;
import nd.huayu.gyt.manager.util.CfgUtil;
import nd.huayu.gyt.util.Xml;
import nd.huayu.gyt.wx.BTextMsg;
import nd.huayu.gyt.wx.MsgService;
import nd.huayu.gyt.wx.WxCfgService;
import nd.huayu.gyt.wx.impl.MediaServiceImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 微信控制类
 */
@RestController
@RequestMapping("/wx")
public class WxController {

    /**
     * Supplies the access token, which only the image branch uses.
     */
    @Autowired
    WxCfgService wxCfgService;

    /**
     * Stores incoming text messages and builds the reply XML.
     */
    @Autowired
    MsgService msgService;


    /**
     * 负责接收 微信服务器接口验证以及微信消息推送的接口方法。
     */
    @RequestMapping(value="/index",produces="application/json;charset=UTF-8")
    @WithoutAuthorization
    String index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Encoding must be set before any getParameter or body read, or UTF-8 content is decoded
        // with the container default.
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");
        response.setContentType("text/html;charset=utf-8");
        //echostr 存在，则说明是微信服务器发过来的检测消息
        String echostr = request.getParameter("echostr") ;
        // The handshake returns checkLink's result directly and skips body parsing.
        if(echostr != null){
            return   CheckLinkController.checkLink(request);
        }
        //消息推送同样须带有正确的签名
        if (!CheckLinkController.checkSignature(request)) {
            return "";
        }

        //读取配置并获取 access_token
        String APPID = CfgUtil.get("wx_cfg", "appid");
        String APPSECRET = CfgUtil.get("wx_cfg", "appsecret");
        String accessToken = wxCfgService.getAccessToken(APPID,APPSECRET);

        // readLine drops line terminators, so the joined string has no newlines; text spanning
        // several lines is run together.
        InputStream inputStream = request.getInputStream();
        StringBuilder sb = new StringBuilder();
        InputStreamReader isr = new InputStreamReader(inputStream,"UTF-8");
        BufferedReader br = new BufferedReader(isr);
        String str = "";
        while ((str = br.readLine()) != null) {
            sb.append(str);
        }
        String paramXmlStr = sb.toString();
        // On port 8080 the body is ignored and the XML is taken from parameter "0". If that
        // parameter is absent, the null check below returns an empty reply.
        if (8080 == request.getLocalPort()) {
            paramXmlStr = request.getParameter("0");
        }
        if (paramXmlStr == null) {
            return "";
        }
        System.out.println("-========================-----");
        System.out.println(paramXmlStr);
        System.out.println("-========================-----");
        // This first parse pulls only MsgType to pick a branch. Each branch re-parses the same
        // string with its own key list.
        String[] items = { "MsgType" };
        Map<String, String> map = Xml.xmlStr2Map(paramXmlStr, items);
        String msgType = map.get("MsgType");
        // A missing or empty MsgType raises an exception rather than returning an empty reply.
        if (msgType == null || "".equals(msgType)) {
            throw new Exception("msgType参数未设置");
        } else {
            switch (msgType) {
                case "text":
                    String[] textItems = {"ToUserName",
                            "FromUserName",
                            "CreateTime",
                            "MsgType",
                            "Content",
                            "MsgId"};
                    Map<String, String> textMap = Xml.xmlStr2Map(paramXmlStr, textItems);
                    // The message is persisted first, and its stored answer becomes the content of
                    // the reply XML.
                    BTextMsg msg = msgService.addTextMsg(textMap);
                    String returnXml = msgService.msgReturnText(textMap,msg.getAnswer());
                    System.out.println(returnXml);
                    // On port 8080 the reply is returned as the body instead of being written to
                    // the stream.
                    if (8080 == request.getLocalPort()) {
                        return returnXml;
                    }
                    // Otherwise the bytes are written straight to the response stream, which is
                    // then closed, and the method returns null.
                    try {
                        OutputStream os = response.getOutputStream();
                        os.write(returnXml.getBytes("UTF-8"));
                        os.flush();
                        os.close();
                    } catch (IOException e) {
                        // A write failure is only logged; the method still returns null.
                        e.printStackTrace();
                    }
                    return null;
                // Unsupported but known types are acknowledged with an empty string.
                case "voice":
                    return "";
                case "video":
                    return "";
                case "shortvideo":
                    return "";
                case "location":
                    return "";
                case "image":
                    // Only image falls out of the switch, to the download code after it.
                    break;
                case "link":
                    return "";
                default:
                    // Any MsgType not listed here throws.
                    throw new Exception("msgType参数类型错误");
            }
        }
        String[] imgItems = {"ToUserName",
                "FromUserName",
                "CreateTime",
                "MsgType",
                "PicUrl",
                "MediaId",
                "MsgId"};

        Map<String, String> imgMap = Xml.xmlStr2Map(paramXmlStr, imgItems);
        // A new MediaServiceImpl is built per message with the token and the media id; the
        // download is keyed by the sender's FromUserName.
        MediaServiceImpl mediaServiceImpl  = new MediaServiceImpl(accessToken,imgMap.get("MediaId"));
        mediaServiceImpl.downloadMedia(imgMap.get("FromUserName"));
         return "";
    }

}
