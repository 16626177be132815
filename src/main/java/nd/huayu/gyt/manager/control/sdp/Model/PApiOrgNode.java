/*
 * Holds a list of organisation nodes together with an update time string.
 */
package nd.huayu.gyt.manager.control.sdp.Model;

import java.util.List;

public class PApiOrgNode {
    public List<POrgNode> items;
    public String update_time;  
}
