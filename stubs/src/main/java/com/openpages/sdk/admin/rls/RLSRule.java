// Stand-in for the platform's record level security rule: conditions and the accesses it grants.
package com.openpages.sdk.admin.rls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Logical operators with role based security: 1 restrict (and), 2 extend (or). */
public class RLSRule implements Serializable {

    private String name;
    private String description;
    private String conditions;
    private Boolean enabled = Boolean.FALSE;
    private Integer rbsLogicalOperator = 1;
    private List<RLSAccess> access = new ArrayList<RLSAccess>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Integer getRbsLogicalOperator() {
        return rbsLogicalOperator;
    }

    public void setRbsLogicalOperator(Integer rbsLogicalOperator) {
        this.rbsLogicalOperator = rbsLogicalOperator;
    }

    public List<RLSAccess> getAccess() {
        return access;
    }

    public void setAccess(List<RLSAccess> access) {
        this.access = access;
    }

    /** The access of a permission, or null. */
    public RLSAccess getAccessFor(int type) {
        for (RLSAccess a : access) {
            if (a.getType() != null && a.getType() == type) {
                return a;
            }
        }
        return null;
    }

    public boolean isAccessOn(int type) {
        RLSAccess a = getAccessFor(type);
        return a != null && Boolean.TRUE.equals(a.getSelected());
    }
}
