// Stand-in for the platform's field view: a view listing fields of an object type in sections.
package com.openpages.sdk.admin.objectprofile;

import com.openpages.sdk.metadata.PropertyTypeId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FieldView extends AbstractProfileView {

    private final List<ProfileFieldOrder> fields = new ArrayList<ProfileFieldOrder>();
    private final List<ProfileSection> sections = new ArrayList<ProfileSection>();
    private ProfileViewId parentId;
    private ProfileViewId rootId;
    private final Date modifyDate = new Date();

    /** An empty view. */
    public FieldView() {
        this(null, null, null, 0, null, false);
    }

    public FieldView(ProfileObjectTypeId objectTypeId, String name, String description, int viewTypeId,
            String viewTypeName, boolean isDefault) {
        super(objectTypeId, name, description, viewTypeId, viewTypeName, isDefault);
    }

    public List<ProfileFieldOrder> getFields() {
        return fields;
    }

    /** The place of a field in the view, or null. */
    public ProfileFieldOrder getProfileFieldOrder(PropertyTypeId propertyTypeId) {
        for (ProfileFieldOrder field : fields) {
            if (field.getPropertyTypeId().equals(propertyTypeId)) {
                return field;
            }
        }
        return null;
    }

    public List<ProfileSection> getSections() {
        return sections;
    }

    public ProfileViewId getParentId() {
        return parentId;
    }

    void setParentId(ProfileViewId parentId) {
        this.parentId = parentId;
    }

    public ProfileViewId getRootId() {
        return rootId;
    }

    public Date getModifyDate() {
        return modifyDate;
    }
}
