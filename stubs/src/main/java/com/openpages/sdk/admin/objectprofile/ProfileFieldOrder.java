// Stand-in for the platform's field of a view: its place, section and flags.
package com.openpages.sdk.admin.objectprofile;

import com.openpages.sdk.metadata.PropertyTypeId;

import java.io.Serializable;

public class ProfileFieldOrder implements Serializable {

    private final ProfileFieldId fieldId;
    private final PropertyTypeId propertyTypeId;
    private final ProfileSectionId profileSectionId;
    private final int objectOrder;
    private final boolean readOnly;
    private final boolean visible;
    private final boolean compactMode;
    private final Integer columnWidth;

    public ProfileFieldOrder(ProfileFieldId fieldId, PropertyTypeId propertyTypeId, ProfileSectionId profileSectionId,
            int objectOrder, boolean readOnly, boolean visible, boolean compactMode, Integer columnWidth) {
        this.fieldId = fieldId;
        this.propertyTypeId = propertyTypeId;
        this.profileSectionId = profileSectionId;
        this.objectOrder = objectOrder;
        this.readOnly = readOnly;
        this.visible = visible;
        this.compactMode = compactMode;
        this.columnWidth = columnWidth;
    }

    public ProfileFieldId getFieldId() {
        return fieldId;
    }

    public PropertyTypeId getPropertyTypeId() {
        return propertyTypeId;
    }

    public ProfileSectionId getProfileSectionId() {
        return profileSectionId;
    }

    public int getObjectOrder() {
        return objectOrder;
    }

    public boolean getIsReadOnly() {
        return readOnly;
    }

    public boolean getIsVisible() {
        return visible;
    }

    public boolean getIsCompactMode() {
        return compactMode;
    }

    /** Null where the view sets no width. */
    public Integer getColumnWidth() {
        return columnWidth;
    }
}
