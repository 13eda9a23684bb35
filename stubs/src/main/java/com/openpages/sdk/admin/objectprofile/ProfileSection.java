// Stand-in for the platform's section of a view: a named group of fields.
package com.openpages.sdk.admin.objectprofile;

import com.openpages.sdk.metadata.PropertyTypeId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfileSection implements Serializable {

    private final ProfileSectionId profileSectionId;
    private final String name;
    private final List<PropertyTypeId> propertyTypeIds = new ArrayList<PropertyTypeId>();

    public ProfileSection(ProfileSectionId profileSectionId, String name) {
        this.profileSectionId = profileSectionId;
        this.name = name;
    }

    public ProfileSectionId getProfileSectionId() {
        return profileSectionId;
    }

    public String getName() {
        return name;
    }

    public List<PropertyTypeId> getPropertyTypeIds() {
        return propertyTypeIds;
    }
}
