/*
 * Carries a node's new name and extra key-value pairs for an edit.
 */
package nd.huayu.gyt.manager.control.sdp.Model;

import java.util.Map;

/**
 * 编辑节点
 */
public class POrgNodeMdf {
    public String node_name;  // 节点名称
    public Map<String,String> node_exinfo;    // 扩展信息
}
