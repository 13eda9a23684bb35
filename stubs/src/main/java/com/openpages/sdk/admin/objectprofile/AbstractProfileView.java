// Part of the platform stand-in: what field views and hierarchy views share.
package com.openpages.sdk.admin.objectprofile;

import com.openpages.sdk.common.ObjectId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

abstract class AbstractProfileView implements IProfileView, Serializable {

    private final ProfileViewId viewId = new ProfileViewId(ObjectId.next());
    private final ProfileObjectTypeId objectTypeId;
    private final String name;
    private final String description;
    private final int viewTypeId;
    private final String viewTypeName;
    private final boolean isDefault;
    private boolean disabled;
    private final List<ProfileViewId> childViewIds = new ArrayList<ProfileViewId>();
    private final Map<AttributeType, String> attributes = new EnumMap<AttributeType, String>(AttributeType.class);

    AbstractProfileView(ProfileObjectTypeId objectTypeId, String name, String description, int viewTypeId,
            String viewTypeName, boolean isDefault) {
        this.objectTypeId = objectTypeId;
        this.name = name;
        this.description = description;
        this.viewTypeId = viewTypeId;
        this.viewTypeName = viewTypeName;
        this.isDefault = isDefault;
    }

    public ProfileViewId getViewId() {
        return viewId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public boolean getIsDisabled() {
        return disabled;
    }

    public boolean getShowDescription() {
        return description != null;
    }

    public ProfileObjectTypeId getObjectTypeId() {
        return objectTypeId;
    }

    public int getViewTypeId() {
        return viewTypeId;
    }

    public String getViewTypeName() {
        return viewTypeName;
    }

    public List<ProfileViewId> getChildViewIds() {
        return childViewIds;
    }

    public String getExtendedAttribute(AttributeType attributeType) {
        return attributes.get(attributeType);
    }

    public int compareTo(IProfileView other) {
        return String.valueOf(getName()).compareToIgnoreCase(String.valueOf(other.getName()));
    }

    void setExtendedAttribute(AttributeType attributeType, String value) {
        attributes.put(attributeType, value);
    }
}
