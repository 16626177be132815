/*
 * Public fields named like the member columns, so Db.insert and Db.list can map them by name.
 */
package nd.huayu.gyt.persist;

/**
 * 单位（表 member）
 */
public class PMember {
	public String member_id;
	public String name;
	public String contact;
	public String tel;
	public int status;
	public String email;
	public String org_name;
	public String reg_no;
	public String org_no;
	public String corporate;
	public String domain;
	public String business;
	public String unit_code;
	public String addr;
	public int since_time;
	public int reg_time;
	public String account;
	public String pic_path;
}
