/*
 * Paging request holder: size and zero-based index are fixed at construction. Db.page writes total
 * only when counttotal is true; otherwise it stays 0.
 */
package nd.huayu.leaf.dao.express;

/**
 * 分页参数，pageindex 从 0 开始；counttotal 为 true 时由查询方填入 total
 */
public class Pager {

	public final int pagesize;
	public final int pageindex;
	public final boolean counttotal;
	public int total;

	public Pager(int pagesize, int pageindex, boolean counttotal) {
		this.pagesize = pagesize;
		this.pageindex = pageindex;
		this.counttotal = counttotal;
	}

	public int total() {
		return total;
	}
}
