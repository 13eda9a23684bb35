// Stand-in for the platform's ResourceSet: a named set of associations (the default set "SOX.ProjectDefault" has id 1).
package com.openpages.sdk.repository;

import java.io.Serializable;

public class ResourceSet implements Serializable {

    private final SetId setId;
    private final String name;

    ResourceSet(SetId setId, String name) {
        this.setId = setId;
        this.name = name;
    }

    public SetId getSetId() {
        return setId;
    }

    public String getName() {
        return name;
    }
}
