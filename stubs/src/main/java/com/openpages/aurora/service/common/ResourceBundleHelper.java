// Stand-in for the platform's ResourceBundleHelper: makes the value object of one field value.
package com.openpages.aurora.service.common;

import com.openpages.aurora.common.valueobject.PropertyDefinitionVO;
import com.openpages.aurora.common.valueobject.ResourcePropertyVO;
import com.openpages.sdk.common.ObjectId;

public class ResourceBundleHelper {

    public static ResourcePropertyVO createPropertyVO(ObjectId propertyId, ObjectId bundleId, ObjectId resourceId,
            String name, Object value, ObjectId markerId, PropertyDefinitionVO definition) {
        return new ResourcePropertyVO(propertyId, bundleId, resourceId, name, value, markerId, definition);
    }
}
