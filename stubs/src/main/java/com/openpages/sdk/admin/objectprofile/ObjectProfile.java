// Stand-in for the platform's object profile: the object types, fields and views a user works with.
package com.openpages.sdk.admin.objectprofile;

import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.metadata.ContentTypeId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ObjectProfile implements Serializable {

    private final ObjectProfileId objectProfileId = new ObjectProfileId(ObjectId.next());
    private final String name;
    private final String description;
    private final boolean defaultSelection;
    private final boolean fallback;
    private boolean disabled;
    private final List<ProfileObjectType> objectTypes = new ArrayList<ProfileObjectType>();
    private final List<ObjectProfileResourceAssociation> resourceAssociations =
            new ArrayList<ObjectProfileResourceAssociation>();

    public ObjectProfile(String name, String description, boolean defaultSelection, boolean fallback) {
        this.name = name;
        this.description = description;
        this.defaultSelection = defaultSelection;
        this.fallback = fallback;
    }

    public ObjectProfileId getObjectProfileId() {
        return objectProfileId;
    }

    public ObjectProfileId getObjectId() {
        return objectProfileId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** The profile given to users who chose none. */
    public boolean getIsDefaultSelection() {
        return defaultSelection;
    }

    /** The profile used where a user's profile lacks an object type. */
    public boolean getIsFallback() {
        return fallback;
    }

    public boolean getIsDisabled() {
        return disabled;
    }

    void setIsDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean getIsDeleted() {
        return false;
    }

    public List<ProfileObjectType> getObjectTypes() {
        return objectTypes;
    }

    /** The object type in this profile, or null. */
    public ProfileObjectType getObjectType(ContentTypeId contentTypeId) {
        for (ProfileObjectType objectType : objectTypes) {
            if (objectType.getContentTypeId().equals(contentTypeId)) {
                return objectType;
            }
        }
        return null;
    }

    public List<ObjectProfileResourceAssociation> getResourceAssociations() {
        return resourceAssociations;
    }

    public List<ObjectProfileResourceAssociation> getResourceAssociations(int type) {
        List<ObjectProfileResourceAssociation> found = new ArrayList<ObjectProfileResourceAssociation>();
        for (ObjectProfileResourceAssociation association : resourceAssociations) {
            if (association.getType() == type) {
                found.add(association);
            }
        }
        return found;
    }
}
