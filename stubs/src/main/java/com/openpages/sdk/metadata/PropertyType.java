// Stand-in for the platform's field definition: name, data type and the rules of one field of a field group.
package com.openpages.sdk.metadata;

import com.openpages.sdk.common.ObjectId;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Data types: 1 integer (or id), 2 float, 3 string, 4 date, 5 currency, 6 boolean, 7 enumeration,
 * 8 reference, 10 report, 11 long string (length qualifier 1 medium, 2 large, 3 unlimited),
 * 12 classifier.
 */
public class PropertyType implements Serializable, Cloneable {

    private PropertyTypeId propertyTypeId;
    private BundleTypeId bundleTypeId;
    private String name;
    private String label;
    private String description;
    private Integer dataType = 3;
    private boolean required;
    private boolean multiValued;
    private boolean computed;
    private boolean encrypted;
    private boolean hierarchical;
    private int lengthQualifier;
    private Object defaultValue;
    private Object minValue;
    private Object maxValue;
    private String lookupTable;
    private String lookupColumn;
    private String dtAttrContent;
    private EnumType enumType;
    private BundleType nestedBundleType;
    private String displayTypeName;
    private Map<String, String> computationHandlerAttributes = new HashMap<String, String>();

    public PropertyType() {
        this.propertyTypeId = new PropertyTypeId(ObjectId.next());
    }

    public PropertyTypeId getPropertyTypeId() {
        return propertyTypeId;
    }

    /** The same id as getPropertyTypeId. */
    public ObjectId getObjectId() {
        return propertyTypeId;
    }

    public BundleTypeId getBundleTypeId() {
        return bundleTypeId;
    }

    void setBundleTypeId(BundleTypeId bundleTypeId) {
        this.bundleTypeId = bundleTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The label of the field; its name where the seed gives none. */
    public String getLabel() {
        return label != null ? label : name;
    }

    void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public boolean getIsRequired() {
        return required;
    }

    void setIsRequired(boolean required) {
        this.required = required;
    }

    public boolean getIsMultiValued() {
        return multiValued;
    }

    public void setIsMultiValued(boolean multiValued) {
        this.multiValued = multiValued;
    }

    public boolean getIsComputed() {
        return computed;
    }

    void setIsComputed(boolean computed) {
        this.computed = computed;
    }

    public boolean getIsEncrypted() {
        return encrypted;
    }

    void setIsEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean getIsHierarchical() {
        return hierarchical;
    }

    public void setIsHierarchical(boolean hierarchical) {
        this.hierarchical = hierarchical;
    }

    /** A field holding a group of fields of its own (a currency field). */
    public boolean getIsComplexProperty() {
        return nestedBundleType != null;
    }

    public int getLengthQualifier() {
        return lengthQualifier;
    }

    void setLengthQualifier(int lengthQualifier) {
        this.lengthQualifier = lengthQualifier;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Object getMinValue() {
        return minValue;
    }

    void setMinValue(Object minValue) {
        this.minValue = minValue;
    }

    public Object getMaxValue() {
        return maxValue;
    }

    void setMaxValue(Object maxValue) {
        this.maxValue = maxValue;
    }

    public String getLookupTable() {
        return lookupTable;
    }

    public String getLookupColumn() {
        return lookupColumn;
    }

    void setLookup(String lookupTable, String lookupColumn) {
        this.lookupTable = lookupTable;
        this.lookupColumn = lookupColumn;
    }

    public String getDtAttrContent() {
        return dtAttrContent;
    }

    public void setDtAttrContent(String dtAttrContent) {
        this.dtAttrContent = dtAttrContent;
    }

    public EnumType getEnumType() {
        return enumType;
    }

    public void setEnumType(EnumType enumType) {
        this.enumType = enumType;
    }

    public BundleType getNestedBundleType() {
        return nestedBundleType;
    }

    void setNestedBundleType(BundleType nestedBundleType) {
        this.nestedBundleType = nestedBundleType;
    }

    /** A field of the nested group, by "Group.Field" or by the field name alone; null if none. */
    public PropertyType getNestedPropertyType(String name) {
        if (nestedBundleType == null) {
            return null;
        }
        String field = name;
        if (name.startsWith(nestedBundleType.getName() + ".")) {
            field = name.substring(nestedBundleType.getName().length() + 1);
        }
        for (PropertyType nested : nestedBundleType.getPropertyTypes()) {
            if (nested.getName().equals(field)) {
                return nested;
            }
        }
        return null;
    }

    /** The display type the profiles give the field (a name of the display type catalogue); null for the default of its data type. */
    public String getDisplayTypeName() {
        return displayTypeName;
    }

    void setDisplayTypeName(String displayTypeName) {
        this.displayTypeName = displayTypeName;
    }

    public String getComputationHandlerAttributeValue(String attribute) {
        return computationHandlerAttributes.get(attribute);
    }

    void setComputationHandlerAttribute(String attribute, String value) {
        computationHandlerAttributes.put(attribute, value);
    }

    @Override
    public Object clone() {
        try {
            PropertyType copy = (PropertyType) super.clone();
            copy.computationHandlerAttributes = new HashMap<String, String>(computationHandlerAttributes);
            return copy;
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
