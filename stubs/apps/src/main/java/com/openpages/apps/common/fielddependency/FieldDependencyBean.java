// Stand-in for the platform's field dependency as the form reads it: the behaviour a field takes, how its controlling fields combine, and which controlling values (to which of its own values) set it off.
package com.openpages.apps.common.fielddependency;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FieldDependencyBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String behavior;

    private String logicalOperator;

    private final Map<String, Map<String, List<String>>> controllers = new LinkedHashMap<String, Map<String, List<String>>>();

    /** "picklist", "visible", "editable" or "required". */
    public String getBehavior() { return behavior; }

    public void setBehavior(String behavior) { this.behavior = behavior; }

    /** "AND" or "OR": how the controlling fields combine. */
    public String getLogicalOperator() { return logicalOperator; }

    public void setLogicalOperator(String logicalOperator) { this.logicalOperator = logicalOperator; }

    /** By controlling field id: each controlling value id with the field's value ids it allows (picklists). */
    public Map<String, Map<String, List<String>>> getControllers() { return controllers; }
}
