// Stand-in for the platform's Bundle: the values of one field group (bundle type) of a resource version.
package com.openpages.sdk.repository;

import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.BundleTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Bundle implements Serializable {

    private ObjectId bundleId;
    private BundleType bundleType;
    private ArrayList<Property> properties = new ArrayList<Property>();

    public Bundle() {
    }

    public Bundle(ArrayList<Property> properties, BundleType bundleType) {
        this.properties = properties == null ? new ArrayList<Property>() : properties;
        this.bundleType = bundleType;
    }

    /** The id the store gave this bundle; null until it is saved. */
    public ObjectId getBundleId() {
        return bundleId;
    }

    void setBundleId(ObjectId bundleId) {
        this.bundleId = bundleId;
    }

    public BundleType getBundleType() {
        return bundleType;
    }

    public BundleTypeId getBundleTypeId() {
        return bundleType == null ? null : bundleType.getBundleTypeId();
    }

    public ArrayList<Property> getProperties() {
        return properties;
    }

    public void setProperties(ArrayList<Property> properties) {
        this.properties = properties == null ? new ArrayList<Property>() : properties;
    }

    public Property getProperty(PropertyTypeId propertyTypeId) {
        for (Property property : properties) {
            if (property.getPropertyType() != null && property.getPropertyType().getPropertyTypeId().equals(propertyTypeId)) {
                return property;
            }
        }
        return null;
    }

    public Property getProperty(String name) {
        for (Property property : properties) {
            if (name != null && name.equals(property.getName())) {
                return property;
            }
        }
        return null;
    }

    public boolean isModified() {
        for (Property property : properties) {
            if (property.isModified()) {
                return true;
            }
        }
        return false;
    }

    Bundle copy() {
        Bundle b = new Bundle();
        b.bundleId = bundleId;
        b.bundleType = bundleType;
        for (Property property : properties) {
            b.properties.add(property.copy());
        }
        return b;
    }
}
