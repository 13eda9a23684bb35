// Stand-in for the platform's AbstractSubResource: a part kept inside a resource (an assessment's response to a template question or section).
package com.openpages.sdk.repository.subresource;

import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.repository.ResourceId;

import java.io.Serializable;
import java.util.UUID;

public abstract class AbstractSubResource implements Serializable {

    private final SubResourceType type;
    private final ResourceId templateResourceId;
    private final UUID uuid;
    private final ObjectId objectId = new ObjectId(ObjectId.next());

    protected AbstractSubResource(SubResourceType type, ResourceId templateResourceId, UUID uuid) {
        this.type = type;
        this.templateResourceId = templateResourceId;
        this.uuid = uuid;
    }

    public SubResourceType getType() {
        return type;
    }

    public ResourceId getTemplateResourceId() {
        return templateResourceId;
    }

    public UUID getUuid() {
        return uuid;
    }

    public ObjectId getObjectId() {
        return objectId;
    }
}
