// Stand-in for the platform's RepositoryVOMapper: turns the store's property value objects into repository properties and back.
package com.openpages.sdk.repository;

import com.openpages.aurora.common.valueobject.ResourcePropertyVO;
import com.openpages.aurora.service.common.ResourceBundleHelper;

public class RepositoryVOMapper {

    public static Property getProperty(ResourcePropertyVO propertyVO) {
        Property property = new Property();
        property.setName(propertyVO.getName());
        property.setValue(propertyVO.getValue());
        return property;
    }

    public static ResourcePropertyVO getResourcePropertyVO(Property property) throws Exception {
        return ResourceBundleHelper.createPropertyVO(null, null, null, property.getName(), property.getValue(), null, null);
    }
}
