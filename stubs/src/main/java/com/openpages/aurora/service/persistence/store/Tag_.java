// Stand-in for the platform's Tag_ store row: a tag; joined with an association it also carries the tagged resource and label.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.TagId;
import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.sdk.repository.ResourceId;

import java.util.Date;

public class Tag_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "tagId";
    }

    @Override
    protected Class<TagId> getIdClass() {
        return TagId.class;
    }

    public TagId getTagId() {
        return getId("tagId", TagId.class);
    }

    public String getName() {
        return getString("name");
    }

    public String getNormalizedName() {
        return getString("normalizedName");
    }

    public String getDescription() {
        return getString("description");
    }

    public String getColor() {
        return getString("color");
    }

    public boolean isEnabled() {
        return getBoolean("isEnabled");
    }

    public ResourceId getResourceId() {
        return getId("resourceId", ResourceId.class);
    }

    public ActorId getCreatedBy() {
        return getId("createdBy", ActorId.class);
    }

    public Date getCreatedDate() {
        return getDate("createdDate");
    }

    public ActorId getModifiedBy() {
        return getId("modifiedBy", ActorId.class);
    }

    public Date getModifiedDate() {
        return getDate("modifiedDate");
    }

    /** The name is kept as given and looked up without regard to case. */
    @Override
    public Object getAttribute(String name) {
        if ("normalizedName".equals(name)) {
            String tagName = getString("name");
            return tagName == null ? null : tagName.toUpperCase();
        }
        return super.getAttribute(name);
    }

    /** A tag is looked up by name without regard to case. */
    @Override
    protected Object getKey(String name) {
        return "name".equals(name) ? getAttribute("normalizedName") : super.getKey(name);
    }
}
