/*
 * Member persistence on top of Db. add stores a new row under a generated id, and update and
 * updateunit write their changes; all three then read the row back. getExt joins member_ext, whose
 * id equals member_id, and drop removes the app, ext and member rows for one id. Each write
 * returns the row as read from the database rather than the object passed in.
 */
package nd.huayu.gyt.member;

import java.util.List;
import java.util.Map;

import nd.huayu.gyt.persist.Db;
import nd.huayu.gyt.persist.PMember;
import nd.huayu.gyt.persist.PMemberExt;
import nd.huayu.leaf.dao.express.Pager;
import nd.huayu.leaf.util.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MemberService {

	/**
	 * The LEFT JOIN keeps members with no member_ext row; for them org_desc and app_desc come back
	 * null.
	 */
	static final String EXT_SELECT = "SELECT m.*, e.org_desc, e.app_desc FROM member m"
			+ " LEFT JOIN member_ext e ON e.member_ext_id=m.member_id";

	@Autowired
	Db db;

	public BMember add(PMember data) {
		// The id is written onto the caller's object, so any id set beforehand is replaced.
		data.member_id = Db.newId();
		db.insert("member", data);
		// Read back with the plain select, so the returned member has no ext fields.
		return get(data.member_id);
	}

	public void add(PMemberExt ext) {
		db.insert("member_ext", ext);
	}

	/**
	 * Rows that reference the member are deleted before the member row itself.
	 */
	public void drop(String memberid) {
		db.jt.update("DELETE FROM member_app WHERE member_id=?", memberid);
		db.jt.update("DELETE FROM member_ext WHERE member_ext_id=?", memberid);
		db.jt.update("DELETE FROM member WHERE member_id=?", memberid);
	}

	BMember get(String memberid) {
		return db.one(BMember.class, "SELECT * FROM member WHERE member_id=?", memberid);
	}

	public BMember update(String memberid, Map<String, Object> data) {
		// Keys of data are used directly as column names of table member.
		db.update("member", "member_id", memberid, data);
		return get(memberid);
	}

	public void mdf(String memberextid, Map<String, Object> data) {
		db.update("member_ext", "member_ext_id", memberextid, data);
	}

	public BMember getExt(String memberid) {
		return db.one(BMember.class, EXT_SELECT + " WHERE m.member_id=?", memberid);
	}

	public BMember getExt(String unit_code, String account) {
		return db.one(BMember.class, EXT_SELECT + " WHERE m.unit_code=? AND m.account=?", unit_code, account);
	}

	public BMember updateunit(String memberid, String name, String addr) {
		db.jt.update("UPDATE member SET name=?, addr=? WHERE member_id=?", name, addr, memberid);
		return get(memberid);
	}

	/** 按登记时间倒序分页，name 不为空时按名称模糊查询 */
	public List<BMember> list(Pager p, String name) {
		// A blank name lists all members; " abc " is trimmed and matched as LIKE '%abc%'.
		String where = StringUtil.isBlank(name) ? "" : " WHERE name LIKE ?";
		Object[] args = StringUtil.isBlank(name) ? new Object[0] : new Object[] { "%" + name.trim() + "%" };
		return db.page(p, BMember.class, "SELECT COUNT(*) FROM member" + where,
				"SELECT * FROM member" + where + " ORDER BY reg_time DESC", args);
	}

	public BMemberApp memberApp(String memberid) {
		return db.one(BMemberApp.class, "SELECT * FROM member_app WHERE member_id=?", memberid);
	}

	public void saveApp(String memberid, String code) {
		// REPLACE INTO overwrites an existing row with the same key, otherwise it inserts.
		db.jt.update("REPLACE INTO member_app(member_id, code) VALUES(?,?)", memberid, code);
	}

	public BMember getMember(String account) {
		return db.one(BMember.class, "SELECT * FROM member WHERE account=?", account);
	}
}
