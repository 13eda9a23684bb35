// Stand-in for the platform's field group value object: the values of one field group on a resource, with its definition.
package com.openpages.aurora.common.valueobject;

import com.openpages.sdk.common.ObjectId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds one field group's values on a resource exactly as passed to its constructor, with no
 * setters; getProperties returns that same list, so changes made to it show in this object.
 */
public class ResourceBundleVO implements Serializable {

    private final ObjectId bundleId;
    private final Date creationDate;
    private final Date modifiedDate;
    private final String name;
    private final ArrayList<ResourcePropertyVO> properties;
    private final ObjectId resourceId;
    private final ObjectId versionId;
    private final BundleDefinitionVO definition;

    public ResourceBundleVO(ObjectId bundleId, Date creationDate, Date modifiedDate, String name,
            ArrayList<ResourcePropertyVO> properties, ObjectId resourceId, ObjectId versionId, BundleDefinitionVO definition) {
        this.bundleId = bundleId;
        this.creationDate = creationDate;
        this.modifiedDate = modifiedDate;
        this.name = name;
        this.properties = properties;
        this.resourceId = resourceId;
        this.versionId = versionId;
        this.definition = definition;
    }

    public ObjectId getBundleId() {
        return bundleId;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public String getName() {
        return name;
    }

    public ArrayList<ResourcePropertyVO> getProperties() {
        return properties;
    }

    public ObjectId getResourceId() {
        return resourceId;
    }

    public ObjectId getVersionId() {
        return versionId;
    }

    public BundleDefinitionVO getDefinition() {
        return definition;
    }
}
