// Stand-in for the platform's TagAssociation_ store row: a tag put on a resource under an association type, for a reporting period label.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.LabelId;
import com.openpages.aurora.common.objectid.TagAssociationTypeId;
import com.openpages.aurora.common.objectid.TagId;
import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.repository.ResourceId;

public class TagAssociation_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "tagAssociationId";
    }

    @Override
    protected Class<ObjectId> getIdClass() {
        return ObjectId.class;
    }

    public TagId getTagId() {
        return getId("tagId", TagId.class);
    }

    public ResourceId getResourceId() {
        return getId("resourceId", ResourceId.class);
    }

    public LabelId getLabelId() {
        return getId("labelId", LabelId.class);
    }
}
