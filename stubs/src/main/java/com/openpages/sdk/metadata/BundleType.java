// Stand-in for the platform's field group (e.g. "System Fields", "Core Attributes"): a named list of field definitions.
package com.openpages.sdk.metadata;

import com.openpages.sdk.common.ObjectId;

import java.io.Serializable;
import java.util.ArrayList;

public class BundleType implements Serializable {

    private final BundleTypeId bundleTypeId;
    private String name;
    private String description;
    private boolean suppliedByVendor;
    private int type;
    private ArrayList<PropertyType> propertyTypes = new ArrayList<PropertyType>();

    public BundleType() {
        this.bundleTypeId = new BundleTypeId(ObjectId.next());
    }

    public BundleTypeId getBundleTypeId() {
        return bundleTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getIsSuppliedByVendor() {
        return suppliedByVendor;
    }

    public void setIsSuppliedByVendor(boolean suppliedByVendor) {
        this.suppliedByVendor = suppliedByVendor;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<PropertyType> getPropertyTypes() {
        return propertyTypes;
    }

    public void setPropertyTypes(ArrayList<PropertyType> propertyTypes) {
        this.propertyTypes = propertyTypes;
    }

    /** The field of that name in this group, or null. */
    public PropertyType getPropertyType(String name) {
        for (PropertyType propertyType : propertyTypes) {
            if (propertyType.getName().equals(name)) {
                return propertyType;
            }
        }
        return null;
    }
}
