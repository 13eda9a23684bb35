// Stand-in for the platform's SubResourceAttachment: a file (resource) attached to a question response.
package com.openpages.sdk.repository.subresource;

import com.openpages.sdk.common.ObjectId;

import java.io.Serializable;

public class SubResourceAttachment implements Serializable {

    private final ObjectId objectId;

    public SubResourceAttachment(ObjectId objectId) {
        this.objectId = objectId;
    }

    /** The id of the attached resource. */
    public ObjectId getObjectId() {
        return objectId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SubResourceAttachment && ((SubResourceAttachment) o).objectId.equals(objectId);
    }

    @Override
    public int hashCode() {
        return objectId.hashCode();
    }
}
