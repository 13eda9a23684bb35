// Stand-in for the platform's PropertyLog: one change of a field value: the field, old and new value, who and when.
package com.openpages.sdk.repository;

import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.security.ActorId;

import java.util.Date;

public class PropertyLog extends AuditEntry {

    private final PropertyTypeId propertyTypeId;
    private final String name;
    private final Object oldValue;
    private final Object value;

    PropertyLog(PropertyTypeId propertyTypeId, String name, Object oldValue, Object value, ActorId modifiedBy, Date modifiedDate) {
        super(modifiedBy, modifiedDate);
        this.propertyTypeId = propertyTypeId;
        this.name = name;
        this.oldValue = oldValue;
        this.value = value;
    }

    public PropertyTypeId getPropertyTypeId() {
        return propertyTypeId;
    }

    public String getName() {
        return name;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getValue() {
        return value;
    }
}
