// Stand-in for the platform's ObjectPropertyUtil: finds field groups and fields in a version's bundles; tells enumeration fields.
package com.openpages.sdk.application.util;

import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.Property;

import java.util.List;

public class ObjectPropertyUtil {

    public static boolean isEnumMetadataType(PropertyType propertyType) {
        return propertyType != null && propertyType.getDataType() == 7;
    }

    public static Bundle findBundle(String bundleName, List<Bundle> bundles) {
        if (bundles != null) {
            for (Bundle bundle : bundles) {
                if (bundle.getBundleType() != null && bundle.getBundleType().getName().equals(bundleName)) {
                    return bundle;
                }
            }
        }
        return null;
    }

    public static Bundle findBundle(List<Bundle> bundles, com.openpages.sdk.metadata.BundleType bundleType) {
        return bundleType == null ? null : findBundle(bundleType.getName(), bundles);
    }

    public static Property findProperty(String bundleName, String propertyName, List<Bundle> bundles) {
        Bundle bundle = findBundle(bundleName, bundles);
        return bundle == null ? null : bundle.getProperty(propertyName);
    }
}
