// Stand-in for the platform's classifier helpers: options, suggestions, labels and associations of a classifier field.
package com.openpages.apps.common.classifier;

import com.google.common.collect.ListMultimap;
import com.openpages.aurora.classifier.ClassifierResult;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.repository.ClassifierProperty;
import com.openpages.sdk.repository.computation.ClassifierComputationOptions;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

public class ClassifierUtil {

    public static List<PropertyType> convertClassifierFieldsToPropertyTypes(List<Map<String, String>> fields) {
        return null;
    }

    public static ClassifierComputationOptions createComputationOptions(HttpServletRequest request, String input, ClassifierConfig config) {
        return null;
    }

    public ClassifierAttributesBean getClassifierFieldBean(PropertyType propertyType, ContentTypeId contentTypeId, HttpServletRequest request) {
        return null;
    }

    public static List<String> getSelectedSuggestions(String value) {
        return null;
    }

    public static ListMultimap<PropertyType, String> mapPropertyTypeToValues(List<PropertyType> propertyTypes, List<String> values) {
        return null;
    }

    public static ClassifierResult populateLabels(HttpServletRequest request, ClassifierResult result) {
        return null;
    }

    public static ClassifierResult synchronizeAssociations(ClassifierComputationOptions options, Long resourceId, ClassifierResult result, HttpServletRequest request) {
        return null;
    }

    public static Map<Long, Boolean> synchronizeAssociations(ClassifierComputationOptions options, Long resourceId, List<Long> associatedIds, HttpServletRequest request) {
        return null;
    }

    public static ClassifierProperty updateInputStringAndTimeStamp(ClassifierProperty property, Object value) {
        return null;
    }

    public static Object prepareClassifierFieldValue(String value, PropertyType propertyType, boolean forDisplay, String input, HttpServletRequest request) {
        return null;
    }
}
