/*
 * Admin user fields filled by the UserService login and auth queries.
 */
package nd.huayu.gyt.user;

/**
 * 平台管理员
 */
public class BUser {
	public String user_id;
	public String account;
	public String name;

	public String getUser_id() {
		return user_id;
	}

	public String getName() {
		return name;
	}
}
