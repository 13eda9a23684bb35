// Stand-in for the platform web layer's tree context: the navigation path (start node and the nodes below it) kept in the session.
package com.openpages.apps.common.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TreeContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String start;
    private String targetType;
    private final List<String> nodes = new ArrayList<String>();

    public TreeContext(String start) {
        this(start, null, null);
    }

    public TreeContext(String start, String targetType, String parentNode) {
        this.start = start;
        this.targetType = targetType;
        if (parentNode != null) {
            nodes.add(parentNode);
        }
        if (start != null) {
            nodes.add(start);
        }
    }

    /** A copy, so changes to it leave the original alone. */
    public TreeContext(TreeContext other) {
        this.start = other.start;
        this.targetType = other.targetType;
        this.nodes.addAll(other.nodes);
    }

    public String getStart() {
        return start;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    /** The node ids from the start down to the current node. */
    public List<String> getNodes() {
        return nodes;
    }
}
