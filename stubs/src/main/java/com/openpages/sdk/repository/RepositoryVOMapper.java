// Stand-in for the platform's RepositoryVOMapper: turns the store's property value objects into repository properties and back (a currency's parts as a nested bundle).
package com.openpages.sdk.repository;

import com.openpages.aurora.common.valueobject.PropertyDefinitionVO;
import com.openpages.aurora.common.valueobject.ResourceBundleVO;
import com.openpages.aurora.common.valueobject.ResourcePropertyVO;
import com.openpages.aurora.service.common.ResourceBundleHelper;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;

import java.util.ArrayList;

public class RepositoryVOMapper {

    public static Property getProperty(ResourcePropertyVO propertyVO) {
        PropertyDefinitionVO definition = propertyVO.getDefinition();
        PropertyType type = definition == null || definition.getPropertyDefId() == null ? null
                : MetadataCache.getPropertyType(definition.getPropertyDefId());
        Object value = propertyVO.getValue();
        if (value instanceof ResourceBundleVO) {
            ArrayList<Property> parts = new ArrayList<Property>();
            for (ResourcePropertyVO part : ((ResourceBundleVO) value).getProperties()) {
                parts.add(getProperty(part));
            }
            value = new Bundle(parts, null);
        }
        Property property = type != null && type.getDataType() == 5 ? new CurrencyProperty() : new Property();
        property.setName(propertyVO.getName());
        property.setValue(value);
        return type == null ? property : typed(property, type);
    }

    private static Property typed(Property property, PropertyType type) {
        Property typedProperty = property instanceof CurrencyProperty ? new CurrencyProperty(type) : new Property(null, type);
        typedProperty.setName(property.getName());
        typedProperty.setValue(property.getValue());
        return typedProperty;
    }

    public static ResourcePropertyVO getResourcePropertyVO(Property property) {
        PropertyType type = property.getPropertyType();
        PropertyDefinitionVO definition = type == null ? null
                : new PropertyDefinitionVO(type.getPropertyTypeId(), type.getName(), type.getDataType(), type.getIsMultiValued(), null, null);
        Object value = property.getValue();
        if (value instanceof Bundle) {
            ArrayList<ResourcePropertyVO> parts = new ArrayList<ResourcePropertyVO>();
            for (Property part : ((Bundle) value).getProperties()) {
                parts.add(getResourcePropertyVO(part));
            }
            value = new ResourceBundleVO(((Bundle) value).getBundleId(), null, null, property.getName(), parts, null, null, null);
        }
        return ResourceBundleHelper.createPropertyVO(null, null, null, property.getName(), value, null, definition);
    }
}
