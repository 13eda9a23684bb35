// Stand-in for the platform's reporting helpers: maps a system field to the field whose column holds it; each system field here has its own column.
package com.openpages.aurora.service.persistence.rps;

import com.openpages.sdk.metadata.PropertyTypeId;

public class RTUtil {

    public static PropertyTypeId mapSystemFieldId(PropertyTypeId propertyTypeId) {
        return propertyTypeId;
    }
}
