// Stand-in for the platform's ComputationHandlerUtil: computes report and classifier fields; the report server and cloud classifier are not rebuilt, so a report field gives its stored value and a classifier gives no classes.
package com.openpages.sdk.repository.computation;

import com.openpages.aurora.classifier.ClassifierResult;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNotFoundException;

import java.util.List;

public class ComputationHandlerUtil {

    public static ComputedResults compute(OpenpagesSession session, List<ResourceId> resourceIds, List<PropertyType> propertyTypes,
            ComputationOptions options) {
        ComputedResults results = new ComputedResults();
        RepositoryService repository = session.getRepositoryService();
        for (ResourceId resourceId : resourceIds) {
            Resource resource = null;
            if (!(options instanceof ClassifierComputationOptions)) {
                try {
                    resource = resourceId == null ? null : repository.getResource(resourceId);
                }
                catch (ResourceNotFoundException e) {
                    resource = null;
                }
            }
            for (PropertyType propertyType : propertyTypes) {
                if (options instanceof ClassifierComputationOptions) {
                    String input = ((ClassifierComputationOptions) options).getInput();
                    results.put(resourceId, propertyType.getPropertyTypeId(),
                            new ClassifierResult("No classifier service is available.", input, null, null, null));
                }
                else {
                    results.put(resourceId, propertyType.getPropertyTypeId(), storedValue(resource, propertyType));
                }
            }
        }
        return results;
    }

    private static Object storedValue(Resource resource, PropertyType propertyType) {
        if (resource == null || resource.getLatestVersion() == null) {
            return null;
        }
        for (Bundle bundle : resource.getLatestVersion().getBundles()) {
            Property property = bundle.getProperty(propertyType.getPropertyTypeId());
            if (property != null) {
                return property.getValue();
            }
        }
        return null;
    }
}
