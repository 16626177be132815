/*
 * Row of table member_app, read by MemberService.memberApp.
 */
package nd.huayu.gyt.member;

/**
 * 单位已审核的应用，code 以逗号分隔
 */
public class BMemberApp {
	public String member_id;
	public String code;

	public String getCode() {
		return code;
	}
}
