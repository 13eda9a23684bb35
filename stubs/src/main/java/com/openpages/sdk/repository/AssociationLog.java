// Stand-in for the platform's AssociationLog: one association made (1) or removed (-1), primary made (3) or removed (-3), with the other resource.
package com.openpages.sdk.repository;

import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.security.ActorId;

import java.util.Date;

public class AssociationLog extends AuditEntry {

    private final ResourceId resourceId;
    private final String name;
    private final ContentTypeId contentTypeId;
    private final int operation;

    AssociationLog(ResourceId resourceId, String name, ContentTypeId contentTypeId, int operation, ActorId modifiedBy, Date modifiedDate) {
        super(modifiedBy, modifiedDate);
        this.resourceId = resourceId;
        this.name = name;
        this.contentTypeId = contentTypeId;
        this.operation = operation;
    }

    public ResourceId getResourceId() {
        return resourceId;
    }

    public String getName() {
        return name;
    }

    public ContentTypeId getContentTypeId() {
        return contentTypeId;
    }

    public int getOperation() {
        return operation;
    }
}
