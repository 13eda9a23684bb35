// Stand-in for the platform's record level security access: one permission (1 read, 2 write, 3 manage, 4 delete,
// 5 associate, 7 create, 99999 folder based) and whether a rule grants it.
package com.openpages.sdk.admin.rls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RLSAccess implements Serializable {

    private static final int[] TYPES = { 1, 2, 3, 4, 5, 7, 99999 };

    private Integer type;
    private Boolean selected = Boolean.FALSE;

    public RLSAccess(Integer type) {
        this.type = type;
    }

    /** One access of each permission, none selected. */
    public static List<RLSAccess> getSet() {
        List<RLSAccess> set = new ArrayList<RLSAccess>();
        for (int type : TYPES) {
            set.add(new RLSAccess(type));
        }
        return set;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
