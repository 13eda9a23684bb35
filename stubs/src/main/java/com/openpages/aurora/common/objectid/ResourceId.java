// Stand-in for the platform's ResourceId: the id of a Resource, a long value equal by value.
package com.openpages.aurora.common.objectid;

public class ResourceId extends com.openpages.sdk.repository.ResourceId {

    public ResourceId(long id) {
        super(id);
    }
}
