/*
 * Issues and checks admin login tokens. login matches the account and hashed password, then stores
 * a new random token with an expiry time in user_token. auth finds the user for an unexpired
 * token, and logout deletes the token.
 */
package nd.huayu.gyt.user;

import nd.huayu.gyt.persist.Db;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 平台管理员登录：令牌存于表 user_token，到期或退出后失效
 */
@Service
public class UserService {

	/** 普通登录令牌有效一天，记住登录有效三十天 */
	static final int TTL = 24 * 3600;
	/**
	 * 30 × 86400 = 2592000 seconds.
	 */
	static final int REMEMBER_TTL = 30 * TTL;

	@Autowired
	Db db;

	/** 账号与 md5 密码相符时发放新令牌，否则为 null */
	public String login(String account, String md5Password, boolean remember) {
		BUser u = db.one(BUser.class, "SELECT user_id, account, name FROM user WHERE account=? AND password=?", account,
				md5Password);
		if (u == null) {
			return null;
		}
		String token = Db.newId();
		db.jt.update("INSERT INTO user_token(token, user_id, expire_time) VALUES(?,?,?)", token, u.user_id,
				Db.now() + (remember ? REMEMBER_TTL : TTL));
		return token;
	}

	/** 令牌有效时为其用户，否则为 null */
	public BUser auth(String token) {
		return db.one(BUser.class, "SELECT u.user_id, u.account, u.name FROM user_token t JOIN user u ON u.user_id=t.user_id"
				+ " WHERE t.token=? AND t.expire_time>?", token, Db.now());
	}

	public boolean logout(String token) {
		// False for a null token or for one that was not stored.
		return token != null && db.jt.update("DELETE FROM user_token WHERE token=?", token) > 0;
	}
}
