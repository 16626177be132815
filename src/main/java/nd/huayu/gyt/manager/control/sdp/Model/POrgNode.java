/*
 * Plain data holder for one organisation node, made up of public string fields.
 */
package nd.huayu.gyt.manager.control.sdp.Model;

/**
 * 机构节点
 */
public class POrgNode {
    public String org_id;           // 归属机构ID
    public String node_id;
    public String node_name_short;
    public String node_name_full;
    public String node_name;
    public String parent_id;
}
