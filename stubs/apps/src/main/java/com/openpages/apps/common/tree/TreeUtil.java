// Stand-in for the platform web layer's tree helpers: looks up, trims and links the nodes of a tree context.
package com.openpages.apps.common.tree;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.openpages.apps.common.util.HttpContext;

public class TreeUtil {

    public static boolean containsNode(String nodeId, TreeContext context) {
        return context != null && context.getNodes().contains(nodeId);
    }

    /** Drops the nodes below the given one, so it becomes the current node. */
    public static void popToResourceNode(String nodeId, TreeContext context) {
        List<String> nodes = context.getNodes();
        int at = nodes.indexOf(nodeId);
        if (at >= 0) {
            nodes.subList(at + 1, nodes.size()).clear();
        }
    }

    /** Each node with the address that opens it, in path order. */
    public static Map<String, String> createLinkMap(TreeContext context) {
        Map<String, String> links = new LinkedHashMap<String, String>();
        for (String node : context.getNodes()) {
            links.put(node, "app/jspview/" + node + "?start=" + context.getStart());
        }
        return links;
    }

    /** Each node of the session's tree context with its depth (the start is level 0). */
    public static Map<String, Integer> getTreeNodeLevelMap(HttpServletRequest request) {
        Map<String, Integer> levels = new LinkedHashMap<String, Integer>();
        TreeContext context = HttpContext.getTreeContext(request);
        if (context != null) {
            int level = 0;
            for (String node : context.getNodes()) {
                levels.put(node, level++);
            }
        }
        return levels;
    }
}
