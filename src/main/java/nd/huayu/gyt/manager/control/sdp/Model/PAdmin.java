package nd.huayu.gyt.manager.control.sdp.Model;

/**
 * 机构用户信息
 */
public class PAdmin {
    public String user_id;		// 用户ID
    public String user_name;    // 用户类型[运营管理员,开发管理员,机构管理员]
    /**
     * PUnit.admin_account holds this value to link a unit to its admin.
     */
    public String nick_name;	// 用户名称（登录名）
    public String nick_name_full;   // 真实姓名
    public String nick_name_short;  // 用户昵称
    public PAdminOrg org_exinfo;  // 机构绑定信息
}
