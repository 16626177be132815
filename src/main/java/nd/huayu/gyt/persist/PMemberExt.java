package nd.huayu.gyt.persist;

/**
 * 单位扩展信息（表 member_ext），member_ext_id 即单位的 member_id
 */
public class PMemberExt {
	public String member_ext_id;
	public String org_desc;
	public String app_desc;
}
