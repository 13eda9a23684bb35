// Stand-in for the platform's ProfileUtil: the computed parts of a field value; a currency value's base amount is its local amount times its exchange rate.
package com.openpages.aurora.service.repository.profile;

import com.openpages.aurora.common.valueobject.PropertyDefinitionVO;
import com.openpages.aurora.common.valueobject.ResourceBundleVO;
import com.openpages.aurora.common.valueobject.ResourcePropertyVO;

import java.util.List;

public class ProfileUtil {

    /** Sets the base amount ("BA") of a currency value from its local amount ("LA") and exchange rate ("ER") when both are there. */
    public static void performCalculations(PropertyDefinitionVO definition, Object value) throws InvalidPropertyValueException {
        if (!(value instanceof ResourceBundleVO)) {
            return;
        }
        List<ResourcePropertyVO> properties = ((ResourceBundleVO) value).getProperties();
        Number localAmount = number(properties, "LA");
        Number exchangeRate = number(properties, "ER");
        for (int i = 0; i < properties.size(); i++) {
            ResourcePropertyVO property = properties.get(i);
            if ("BA".equals(property.getName()) && localAmount != null && exchangeRate != null) {
                properties.set(i, new ResourcePropertyVO(property.getPropertyId(), property.getBundleId(),
                    property.getResourceId(), property.getName(),
                    Double.valueOf(localAmount.doubleValue() * exchangeRate.doubleValue()), property.getMarkerId(),
                    property.getDefinition()));
            }
        }
    }

    private static Number number(List<ResourcePropertyVO> properties, String name) throws InvalidPropertyValueException {
        for (ResourcePropertyVO property : properties) {
            if (name.equals(property.getName()) && property.getValue() != null) {
                if (!(property.getValue() instanceof Number)) {
                    throw new InvalidPropertyValueException(-3622, java.util.Arrays.<Object>asList(name, property.getValue()));
                }
                return (Number) property.getValue();
            }
        }
        return null;
    }
}
