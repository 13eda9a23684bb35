// Stand-in for the platform's field level security access: read and update grants on one field.
package com.openpages.sdk.admin.rls;

import com.openpages.sdk.metadata.PropertyTypeId;

import java.io.Serializable;

public class FLSPropertyAccess implements Serializable {

    private PropertyTypeId property;
    private Boolean readSelected = Boolean.FALSE;
    private Boolean updateSelected = Boolean.FALSE;

    public PropertyTypeId getProperty() {
        return property;
    }

    public void setProperty(PropertyTypeId property) {
        this.property = property;
    }

    public Boolean getReadSelected() {
        return readSelected;
    }

    public void setReadSelected(Boolean readSelected) {
        this.readSelected = readSelected;
    }

    public Boolean getUpdateSelected() {
        return updateSelected;
    }

    public void setUpdateSelected(Boolean updateSelected) {
        this.updateSelected = updateSelected;
    }
}
