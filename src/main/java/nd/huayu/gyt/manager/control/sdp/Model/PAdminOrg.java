package nd.huayu.gyt.manager.control.sdp.Model;

/**
 * 绑定机构信息
 */
public class PAdminOrg {
    /**
     * Nested under PAdmin.org_exinfo; node_id names a node within this org.
     */
    public String org_id;         // 机构ID
    public String org_name;       // 机构名称(平台公司/甲方方名称)
    public String node_id;        // 机构节点ID
    public String node_name;      // 机构节点名称
    public String org_user_code;  // 机构用户code
    public String real_name;      // 用户真实姓名
    public String app_portal_mobile;  // 机构人员绑定的手机号
}
