// Stand-in for the platform's parent/child type association: which child type an object of the parent type may hold.
package com.openpages.sdk.metadata;

import com.openpages.sdk.common.ObjectId;

import java.io.Serializable;

/** Association types: 1 parent and child, 3 a reference that is not part of the hierarchy. */
public class ContentTypeAssociation implements Serializable {

    private final ObjectId associationId;
    private final ContentTypeId parentId;
    private final ContentTypeId childId;
    private final int type;
    private final int isSupported;
    private final int minParents;
    private final int maxParents;
    private final int minChildren;
    private final int maxChildren;

    public ContentTypeAssociation(ContentTypeId parentId, ContentTypeId childId, int type, int isSupported,
            int minParents, int maxParents, int minChildren, int maxChildren) {
        this.associationId = new ObjectId(ObjectId.next());
        this.parentId = parentId;
        this.childId = childId;
        this.type = type;
        this.isSupported = isSupported;
        this.minParents = minParents;
        this.maxParents = maxParents;
        this.minChildren = minChildren;
        this.maxChildren = maxChildren;
    }

    public ObjectId getAssociationId() {
        return associationId;
    }

    public ContentTypeId getParentId() {
        return parentId;
    }

    public ContentTypeId getChildId() {
        return childId;
    }

    public int getType() {
        return type;
    }

    /** 1 where the association is enabled. */
    public int getIsSupported() {
        return isSupported;
    }

    public int getMinParents() {
        return minParents;
    }

    public int getMaxParents() {
        return maxParents;
    }

    public int getMinChildren() {
        return minChildren;
    }

    public int getMaxChildren() {
        return maxChildren;
    }
}
