// Stand-in for the platform's field definition value object: name, data type id, flags, enum type and nested bundle of a field.
package com.openpages.aurora.common.valueobject;

import com.openpages.aurora.common.objectid.BundleDefId;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.io.Serializable;

/**
 * Carries one field definition, settable after the no-argument constructor except the nested
 * bundle id, which only the full constructor sets; getDataTypeString names ids 1 to 8 and 10 to
 * 12, and any other id, such as 9, comes back as its digits, "9".
 */
public class PropertyDefinitionVO implements Serializable {

    private PropertyTypeId propertyDefId;
    private String name;
    private int dataTypeId;
    private boolean isMultiValued;
    private EnumTypeVO enumType;
    private BundleDefId nestedBundleDefId;

    public PropertyDefinitionVO() {
    }

    public PropertyDefinitionVO(PropertyTypeId propertyDefId, String name, int dataTypeId, boolean isMultiValued,
            EnumTypeVO enumType, BundleDefId nestedBundleDefId) {
        this.propertyDefId = propertyDefId;
        this.name = name;
        this.dataTypeId = dataTypeId;
        this.isMultiValued = isMultiValued;
        this.enumType = enumType;
        this.nestedBundleDefId = nestedBundleDefId;
    }

    public PropertyTypeId getPropertyDefId() {
        return propertyDefId;
    }

    public void setPropertyDefId(PropertyTypeId propertyDefId) {
        this.propertyDefId = propertyDefId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** 1 integer, 2 float, 3 text, 4 date, 5 currency, 6 boolean, 7 enum, 8 id, 10 report, 11 long text, 12 classifier. */
    public int getDataTypeId() {
        return dataTypeId;
    }

    public void setDataTypeId(int dataTypeId) {
        this.dataTypeId = dataTypeId;
    }

    public String getDataTypeString() {
        switch (dataTypeId) {
        case 1:
            return "INTEGER_TYPE";
        case 2:
            return "FLOAT_TYPE";
        case 3:
            return "STRING_TYPE";
        case 4:
            return "DATE_TYPE";
        case 5:
            return "CURRENCY_TYPE";
        case 6:
            return "BOOLEAN_TYPE";
        case 7:
            return "ENUM_TYPE";
        case 8:
            return "ID_TYPE";
        case 10:
            return "REPORT_TYPE";
        case 11:
            return "LONG_STRING_TYPE";
        case 12:
            return "CLASSIFIER_TYPE";
        default:
            return String.valueOf(dataTypeId);
        }
    }

    public boolean getIsMultiValued() {
        return isMultiValued;
    }

    public void setIsMultiValued(boolean isMultiValued) {
        this.isMultiValued = isMultiValued;
    }

    public EnumTypeVO getEnumType() {
        return enumType;
    }

    public void setEnumType(EnumTypeVO enumType) {
        this.enumType = enumType;
    }

    public BundleDefId getNestedBundleDefId() {
        return nestedBundleDefId;
    }
}
