package nd.huayu.gyt.manager.control.sdp.Model;

public class PUnit {
    public String id;  // ID
    public String uc_id;  // 用户ID
    public String admin_account;  // 管理员账号
                                             // 对应平台获取用户信息接口中[nick_name]字段
    public String full_name;  // 机构名称
    public String address;    // 机构地址
    public String contact_phone;    //  联系电话
    /**
     * Stored as HTML markup, so anything displaying it must render it as HTML.
     */
    public String description;  // 备注信息，HTML格式
    public String logo;  // logo图片url
}
