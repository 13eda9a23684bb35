// Stand-in for the platform's field group definition value object: name, kind and fields of a field group.
package com.openpages.aurora.common.valueobject;

import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.metadata.BundleTypeId;

import java.io.Serializable;
import java.util.ArrayList;

public class BundleDefinitionVO implements Serializable {

    private final BundleTypeId bundleDefId;
    private final String name;
    private final ObjectId type;
    private final ArrayList<PropertyDefinitionVO> propertyDefs;

    /** The type is the kind of field group by id (6 for the hidden system groups). */
    public BundleDefinitionVO(BundleTypeId bundleDefId, String name, ObjectId type, ArrayList<PropertyDefinitionVO> propertyDefs) {
        this.bundleDefId = bundleDefId;
        this.name = name;
        this.type = type;
        this.propertyDefs = propertyDefs;
    }

    public BundleTypeId getBundleDefId() {
        return bundleDefId;
    }

    public String getName() {
        return name;
    }

    public ObjectId getType() {
        return type;
    }

    public ArrayList<PropertyDefinitionVO> getPropertyDefs() {
        return propertyDefs;
    }

    /** The field of this name, or null. */
    public PropertyDefinitionVO getPropertyDef(String name) {
        for (PropertyDefinitionVO propertyDef : propertyDefs) {
            if (propertyDef.getName().equals(name)) {
                return propertyDef;
            }
        }
        return null;
    }
}
