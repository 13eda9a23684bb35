// Stand-in for the platform's field dependency helpers: controlling values and the checks of dependent fields.
package com.openpages.apps.common.fielddependency;

import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.Resource;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;

public class FieldDependencyUtil {

    public static Map<String, Map<String, String[]>> getControllerValuesForResource(Resource resource, Set<PropertyTypeId> propertyTypeIds, HttpServletRequest request) {
        return null;
    }

    public static void validateFieldDependencies(List<Bundle> bundles, ContentTypeId contentTypeId, HttpServletRequest request) {
    }

    public static void validateFieldDependencies(Resource resource, HttpServletRequest request) {
    }

    public static FieldDependenciesBean getFieldDependenciesBean(ContentTypeId contentTypeId, PropertyTypeId propertyTypeId, boolean includeGuidance, HttpServletRequest request) {
        return null;
    }
}
