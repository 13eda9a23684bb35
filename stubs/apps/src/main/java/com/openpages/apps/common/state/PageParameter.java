// Stand-in for the platform web layer's page parameter: one object (type name and id) a page is about.
package com.openpages.apps.common.state;

import java.io.Serializable;

public class PageParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String typeName;

    private final long objectId;

    public PageParameter(String typeName, long objectId) { this.typeName = typeName; this.objectId = objectId; }

    public String getTypeName() { return typeName; }

    public long getObjectId() { return objectId; }
}
