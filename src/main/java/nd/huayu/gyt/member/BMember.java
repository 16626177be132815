/*
 * Member row plus org_desc and app_desc, which stay null unless loaded through
 * MemberService.getExt.
 */
package nd.huayu.gyt.member;

import nd.huayu.gyt.persist.PMember;

/**
 * 单位，由 getExt 取得时带有扩展信息 org_desc、app_desc
 */
public class BMember extends PMember {
	public String org_desc;
	public String app_desc;

	public String getMemberId() {
		return member_id;
	}
}
