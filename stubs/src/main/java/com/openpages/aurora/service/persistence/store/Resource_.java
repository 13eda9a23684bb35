// Stand-in for the platform's Resource_ store row: a repository object as the reporting writer last saved it, with its search score when found by a search.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.AssetTypeId;
import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.sdk.repository.ResourceId;

import java.util.Date;

public class Resource_ extends PersistentObject {

    /** The attribute holding the resource id. */
    public static final String RESOURCE_ID = "resourceId";

    @Override
    protected String getIdAttribute() {
        return RESOURCE_ID;
    }

    @Override
    protected Class<ResourceId> getIdClass() {
        return ResourceId.class;
    }

    public ResourceId getResourceId() {
        return getId(RESOURCE_ID, ResourceId.class);
    }

    public AssetTypeId getAssetTypeId() {
        return getId("assetTypeId", AssetTypeId.class);
    }

    /** 1 for a folder, 2 for an object. */
    public int getResourceType() {
        return getInt("resourceType");
    }

    public String getName() {
        return getString("name");
    }

    public String getTitle() {
        return getString("title");
    }

    public String getDescription() {
        return getString("description");
    }

    public String getFullPath() {
        return getString("fullPath");
    }

    public ActorId getCreator() {
        return getId("creator", ActorId.class);
    }

    public Date getCreationDate() {
        return getDate("creationDate");
    }

    public ActorId getCheckedInBy() {
        return getId("checkedInBy", ActorId.class);
    }

    public Date getCheckedInDate() {
        return getDate("checkedInDate");
    }

    public Integer getScore() {
        return getInteger("score");
    }
}
