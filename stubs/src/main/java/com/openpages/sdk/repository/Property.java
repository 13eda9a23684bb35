// Stand-in for the platform's Property: one field value of a resource, typed by its property type, with its original value kept to tell a change.
package com.openpages.sdk.repository;

import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Property implements Serializable {

    private PropertyType propertyType;
    private String name;
    private Object value;
    private Object originalValue;
    private boolean modified;
    private boolean materialized = true;
    private boolean canRead = true;
    private boolean canWrite = true;
    private boolean encrypted;
    private Boolean hasCalcInQueue;
    private List<TBCalcLog> calcLogs;

    public Property() {
    }

    public Property(Object value, PropertyType propertyType) {
        this.propertyType = propertyType;
        this.name = propertyType == null ? null : propertyType.getName();
        this.value = value;
        this.originalValue = value;
    }

    public PropertyType getPropertyType() {
        return propertyType;
    }

    public PropertyTypeId getPropertyId() {
        return propertyType == null ? null : propertyType.getPropertyTypeId();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDataType() {
        return propertyType == null ? 0 : propertyType.getDataType();
    }

    public Object getValue() {
        return value;
    }

    /** Sets the value; a property once set counts as modified, also when set to the value it was read with. */
    public void setValue(Object value) {
        this.value = value;
        this.modified = true;
    }

    public Object getOriginalValue() {
        return originalValue;
    }

    /** The value the field shows: for a currency field its base amount, else the value itself. */
    public Object getDerivedValue() {
        return value instanceof java.math.BigDecimal ? (Object) ((java.math.BigDecimal) value).doubleValue() : value;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isMaterialized() {
        return materialized;
    }

    public void setMaterialized(boolean materialized) {
        this.materialized = materialized;
    }

    public boolean getCanRead() {
        return canRead;
    }

    public boolean getCanWrite() {
        return canWrite;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean gethasPersistentValue() {
        return originalValue != null;
    }

    public Boolean getHasCalcInQueue() {
        return hasCalcInQueue;
    }

    public void setHasCalcInQueue(Boolean hasCalcInQueue) {
        this.hasCalcInQueue = hasCalcInQueue;
    }

    public List<TBCalcLog> getCalcLogs() {
        return calcLogs;
    }

    public void setCalcLogs(List<TBCalcLog> calcLogs) {
        this.calcLogs = calcLogs;
    }

    /** Checks the value against the field's data type; a value that cannot be stored fails. */
    public void validate(boolean persisted) {
        if (propertyType == null || value == null) {
            return;
        }
        int dataType = propertyType.getDataType();
        boolean fits = true;
        if (dataType == 2) {
            fits = value instanceof Number;
        }
        else if (dataType == 4) {
            fits = value instanceof java.util.Date;
        }
        else if (dataType == 6) {
            fits = value instanceof Boolean;
        }
        if (!fits) {
            throw new InvalidPropertyException(name, value);
        }
    }

    /** A copy whose current value is also its original value: the state of a stored property. */
    Property copy() {
        Property p = copyKeepingChanges();
        p.originalValue = p.value;
        p.modified = false;
        return p;
    }

    Property copyKeepingChanges() {
        Property p = newInstance();
        p.propertyType = propertyType;
        p.name = name;
        p.value = copyValue(value);
        p.originalValue = copyValue(originalValue);
        p.modified = modified;
        p.materialized = materialized;
        p.canRead = canRead;
        p.canWrite = canWrite;
        p.encrypted = encrypted;
        p.hasCalcInQueue = hasCalcInQueue;
        p.calcLogs = calcLogs == null ? null : new ArrayList<TBCalcLog>(calcLogs);
        return p;
    }

    Property newInstance() {
        return new Property();
    }

    void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    }

    @SuppressWarnings("unchecked")
    static Object copyValue(Object value) {
        if (value instanceof Bundle) {
            return ((Bundle) value).copy();
        }
        if (value instanceof List) {
            return new ArrayList<Object>((List<Object>) value);
        }
        return value;
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Bundle || b instanceof Bundle) {
            return a == b;
        }
        return a == null ? b == null : a.equals(b);
    }
}
