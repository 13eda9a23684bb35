// Stand-in for the platform's profile field: a field of an object type with its display type and its flags in a profile.
package com.openpages.sdk.admin.objectprofile;

import com.openpages.sdk.admin.displaytype.IDisplayType;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.metadata.BundleTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.io.Serializable;

public class PropertyTypeField implements IProfileObjectField, Serializable {

    private final ProfileFieldId fieldId = new ProfileFieldId(ObjectId.next());
    private final PropertyTypeId propertyTypeId;
    private final BundleTypeId bundleTypeId;
    private final String bundleName;
    private final String name;
    private final IDisplayType displayType;
    private final boolean readOnly;
    private final boolean required;

    public PropertyTypeField(PropertyTypeId propertyTypeId, BundleTypeId bundleTypeId, String bundleName, String name,
            IDisplayType displayType, boolean readOnly, boolean required) {
        this.propertyTypeId = propertyTypeId;
        this.bundleTypeId = bundleTypeId;
        this.bundleName = bundleName;
        this.name = name;
        this.displayType = displayType;
        this.readOnly = readOnly;
        this.required = required;
    }

    public ProfileFieldId getFieldId() {
        return fieldId;
    }

    public PropertyTypeId getPropertyTypeId() {
        return propertyTypeId;
    }

    public BundleTypeId getBundleTypeId() {
        return bundleTypeId;
    }

    public String getBundleName() {
        return bundleName;
    }

    public String getName() {
        return name;
    }

    public IDisplayType getDisplayType() {
        return displayType;
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    public boolean getRequired() {
        return required;
    }
}
