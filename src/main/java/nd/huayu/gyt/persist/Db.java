/*
 * Thin JdbcTemplate wrapper shared by the services. insert and update build SQL from map keys or
 * from an object's JSON property names. list maps each result row to a class through fastjson by
 * column name, and page and one build on list. Ids are 32-character hex strings and now() counts
 * seconds.
 */
package nd.huayu.gyt.persist;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import nd.huayu.leaf.dao.express.Pager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 各服务共用的表读写，经由 DataBaseConfig 的 JdbcTemplate
 */
@Component
public class Db {

	@Autowired
	public JdbcTemplate jt;

	/** 32 位 id，与上传文件名的做法一致 */
	public static String newId() {
		// A random UUID has 36 characters including 4 hyphens; removing them leaves 32 hex
		// characters.
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	public static int now() {
		// Seconds rather than milliseconds, to fit the int time fields.
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** 插入一行：row 为 Map 或公有字段与列同名的 P* 对象 */
	public void insert(String table, Object row) {
		Map<String, Object> cols = row instanceof Map ? (Map<String, Object>) row : (JSONObject) JSON.toJSON(row);
		// Column names and values come from the same map, so they stay in step: {name:a, tel:b}
		// gives INSERT INTO t(name,tel) VALUES(?,?) with arguments a, b.
		jt.update("INSERT INTO " + table + "(" + String.join(",", cols.keySet()) + ") VALUES("
				+ String.join(",", Collections.nCopies(cols.size(), "?")) + ")", cols.values().toArray());
	}

	/** 按主键修改 cols 中的列 */
	public int update(String table, String key, Object id, Map<String, Object> cols) {
		List<Object> args = new ArrayList<>(cols.values());
		args.add(id);
		// With cols {name, addr} and key member_id the statement is UPDATE t SET name=?,addr=?
		// WHERE member_id=?, with id appended as the last argument.
		return jt.update("UPDATE " + table + " SET " + String.join("=?,", cols.keySet()) + "=? WHERE " + key + "=?",
				args.toArray());
	}

	/** 查询结果按列名填入 cls 的公有字段 */
	public <T> List<T> list(Class<T> cls, String sql, Object... args) {
		List<T> rows = new ArrayList<>();
		for (Map<String, Object> m : jt.queryForList(sql, args)) {
			// Each row map is bound to cls by name, so columns with no matching field are dropped.
			rows.add(new JSONObject(m).toJavaObject(cls));
		}
		return rows;
	}

	/** a page of rows by sql; the pager's total is counted by countSql when it asks */
	public <T> List<T> page(Pager p, Class<T> cls, String countSql, String sql, Object... args) {
		if (p.counttotal) {
			// The count query gets the same arguments as the page query, so countSql must have the
			// same placeholders.
			p.total = jt.queryForObject(countSql, Integer.class, args);
		}
		// pageindex counts from 0: pageindex 2 with pagesize 10 gives LIMIT 20,10, which is rows
		// 21 to 30.
		return list(cls, sql + " LIMIT " + p.pageindex * p.pagesize + "," + p.pagesize, args);
	}

	public <T> T one(Class<T> cls, String sql, Object... args) {
		List<T> rows = list(cls, sql, args);
		// All matching rows are read, and only the first is kept; null when there are none.
		return rows.isEmpty() ? null : rows.get(0);
	}
}
