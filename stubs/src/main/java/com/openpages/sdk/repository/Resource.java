// Stand-in for the platform's Resource: a folder, object or file with its versions and field values, as read from or written to the store.
package com.openpages.sdk.repository;

import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.BundleTypeId;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.FileTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.subresource.AbstractSubResource;
import com.openpages.sdk.security.ActorId;

import java.util.ArrayList;
import java.util.List;

public class Resource extends ResourceSummary {

    private ArrayList<Version> versions = new ArrayList<Version>();
    private List<ResourceLock> locks = new ArrayList<ResourceLock>();
    private List<AbstractSubResource> subResources = new ArrayList<AbstractSubResource>();
    private List<TBCalcLog> calcLogs;
    private Boolean hasCalcInQueue;
    private Boolean hasCalcLogs;
    private boolean multiVersionable;

    public Resource() {
    }

    public Resource(String name, String description, ResourceTypeId resourceTypeId, SubResourceTypeId subResourceTypeId,
            ResourceId parentFolderId, boolean isSystem, String title, FileTypeId fileTypeId, ContentTypeId contentTypeId,
            ActorId owner, VisibilityTypeId visibilityTypeId, boolean multiVersionable, ArrayList<Version> versions) {
        // This stub ignores the subResourceTypeId, isSystem, owner and visibilityTypeId arguments,
        // so none of them can be read back from the built resource, unlike the platform's
        // constructor, which takes them as part of the new resource.
        setName(name);
        setDescription(description);
        setResourceTypeId(resourceTypeId);
        setParentFolderId(parentFolderId);
        setTitle(title);
        setFileTypeId(fileTypeId);
        setContentTypeId(contentTypeId);
        this.multiVersionable = multiVersionable;
        setVersions(versions);
    }

    /** Sets the value of the field in the latest version. */
    public void setPropertyValue(PropertyTypeId propertyTypeId, Object value) {
        Version latest = getLatestVersion();
        if (latest != null) {
            for (Bundle bundle : latest.getBundles()) {
                Property property = bundle.getProperty(propertyTypeId);
                if (property != null) {
                    property.setValue(value);
                    return;
                }
            }
        }
        throw new InvalidPropertyException(propertyTypeId, value);
    }

    public List<Version> getVersions() {
        return versions;
    }

    public void setVersions(ArrayList<Version> versions) {
        this.versions = versions == null ? new ArrayList<Version>() : versions;
    }

    /** The newest version (the last one), or null when the resource has none. */
    public Version getLatestVersion() {
        return versions.isEmpty() ? null : versions.get(versions.size() - 1);
    }

    public Bundle getBundle(BundleTypeId bundleTypeId) {
        Version latest = getLatestVersion();
        return latest == null ? null : latest.getBundle(bundleTypeId);
    }

    public Bundle getBundle(String bundleTypeName) {
        Version latest = getLatestVersion();
        return latest == null ? null : latest.getBundle(bundleTypeName);
    }

    /**
     * The field of the group; a field of a system group (System Fields, Core Attributes) the resource keeps no value of
     * holds the resource's own attribute (name, title, description, comment, dates, ...).
     */
    public Property getProperty(BundleTypeId bundleTypeId, PropertyTypeId propertyTypeId) {
        Bundle bundle = getBundle(bundleTypeId);
        Property property = bundle == null ? null : bundle.getProperty(propertyTypeId);
        if (property == null && (isGroup("System Fields", bundleTypeId) || isGroup("Core Attributes", bundleTypeId))) {
            PropertyType type = MetadataCache.getPropertyType(propertyTypeId);
            if (type != null && bundleTypeId.equals(type.getBundleTypeId())) {
                property = new Property(RepositoryStore.fieldValue(this, propertyTypeId), type);
            }
        }
        return property;
    }

    private static boolean isGroup(String name, BundleTypeId bundleTypeId) {
        BundleType group = MetadataCache.getBundleType(name);
        return group != null && group.getBundleTypeId().equals(bundleTypeId);
    }

    public Property getProperty(String bundleTypeName, String propertyName) {
        Bundle bundle = getBundle(bundleTypeName);
        return bundle == null ? null : bundle.getProperty(propertyName);
    }

    public List<ResourceLock> getLocks() {
        return locks;
    }

    void setLocks(List<ResourceLock> locks) {
        this.locks = locks;
    }

    public List<AbstractSubResource> getSubResources() {
        return subResources;
    }

    public void addSubResource(AbstractSubResource subResource) {
        subResources.add(subResource);
    }

    void setSubResources(List<AbstractSubResource> subResources) {
        this.subResources = subResources;
    }

    public List<TBCalcLog> getCalcLogs() {
        return calcLogs;
    }

    public void setCalcLogs(List<TBCalcLog> calcLogs) {
        this.calcLogs = calcLogs;
    }

    public Boolean getHasCalcInQueue() {
        return hasCalcInQueue;
    }

    public void setHasCalcInQueue(Boolean hasCalcInQueue) {
        this.hasCalcInQueue = hasCalcInQueue;
    }

    public Boolean getHasCalcLogs() {
        return hasCalcLogs;
    }

    public void setHasCalcLogs(Boolean hasCalcLogs) {
        this.hasCalcLogs = hasCalcLogs;
    }

    public boolean getIsMultiVersionable() {
        return multiVersionable;
    }

    void setIsMultiVersionable(boolean multiVersionable) {
        this.multiVersionable = multiVersionable;
    }

    /** True when a resource-level property, the comment or a field value was changed since the resource was read. */
    public boolean isDirty() {
        return isModified() || (getLatestVersion() != null && getLatestVersion().isModified());
    }

    public List<PropertyTypeId> getChangedPropertyTypeIds() {
        List<PropertyTypeId> ids = new ArrayList<PropertyTypeId>();
        Version latest = getLatestVersion();
        if (latest != null) {
            for (Bundle bundle : latest.getBundles()) {
                for (Property property : bundle.getProperties()) {
                    if (property.isModified() && property.getPropertyId() != null) {
                        ids.add(property.getPropertyId());
                    }
                }
            }
        }
        return ids;
    }

    /** A deep copy as stored: field values and versions copied, nothing marked changed. */
    Resource copy() {
        Resource r = new Resource();
        copySummaryTo(r);
        for (Version version : versions) {
            r.versions.add(version.copy());
        }
        r.locks = new ArrayList<ResourceLock>(locks);
        r.subResources = new ArrayList<AbstractSubResource>(subResources);
        r.calcLogs = calcLogs == null ? null : new ArrayList<TBCalcLog>(calcLogs);
        r.hasCalcInQueue = hasCalcInQueue;
        r.hasCalcLogs = hasCalcLogs;
        r.multiVersionable = multiVersionable;
        return r;
    }
}
