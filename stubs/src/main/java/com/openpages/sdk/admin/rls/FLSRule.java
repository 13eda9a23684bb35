// Stand-in for the platform's field level security rule: conditions and the field accesses it grants.
package com.openpages.sdk.admin.rls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FLSRule implements Serializable {

    private String name;
    private String description;
    private String conditions;
    private Boolean enabled = Boolean.FALSE;
    private List<FLSPropertyAccess> access = new ArrayList<FLSPropertyAccess>();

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

    public List<FLSPropertyAccess> getAccess() {
        return access;
    }

    public void setAccess(List<FLSPropertyAccess> access) {
        this.access = access;
    }
}
