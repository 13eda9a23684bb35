// Stand-in for the platform's classifier helpers: the fields a classifier fills, the suggestions chosen in a classifier field, labels of the classes found, and the associations of suggested objects (the classifier itself is a cloud service, not rebuilt).
package com.openpages.apps.common.classifier;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.aurora.classifier.ClassifierResult;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.EnumVal;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.repository.ClassifierProperty;
import com.openpages.sdk.repository.NodeListOptions;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNode;
import com.openpages.sdk.repository.SetId;
import com.openpages.sdk.repository.classifier.ClassifierResponseDef;
import com.openpages.sdk.repository.computation.ClassifierComputationOptions;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import javax.servlet.http.HttpServletRequest;

/**
 * A classifier field holds the JSON of a ClassifierResponseDef; each of its classes is a class name, or an object with
 * "name" and "selected". The fields a classifier fills are maps with "name" ("Field Group:Field").
 */
public class ClassifierUtil {

    static final String ASSOCIATION = "Association";

    static final long DEFAULT_SET = 1L;

    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** The fields the classifier fills; names that are no field are left out. */
    public static List<PropertyType> convertClassifierFieldsToPropertyTypes(List<Map<String, String>> fields) {
        List<PropertyType> types = new ArrayList<PropertyType>();
        for (Map<String, String> field : fields) {
            String name = field.get("name");
            int colon = name == null ? -1 : name.indexOf(':');
            BundleType group = colon < 0 ? null : MetadataCache.getBundleType(name.substring(0, colon).trim());
            PropertyType type = group == null ? null : group.getPropertyType(name.substring(colon + 1).trim());
            if (type != null) {
                types.add(type);
            }
        }
        return types;
    }

    /** The options that classify the text with the classifier, as of the user's reporting period. */
    public static ClassifierComputationOptions createComputationOptions(HttpServletRequest request, String input, ClassifierConfig config) {
        ClassifierComputationOptions options = new ClassifierComputationOptions(input, config.getName(), config.getClassifierType());
        options.setLabelId(RequestUtil.getLabelId(request));
        return options;
    }

    /** The classifier the field uses (its computation's "Classifier Name") with that classifier's kind and description. */
    public ClassifierAttributesBean getClassifierFieldBean(PropertyType propertyType, ContentTypeId contentTypeId, HttpServletRequest request) throws Exception {
        ClassifierAttributesBean bean = new ClassifierAttributesBean();
        String name = propertyType.getComputationHandlerAttributeValue("Classifier Name");
        bean.setClassifierName(name);
        ClassifierConfig config = name == null ? null : new ClassifierConfigService().getConfig(name, request);
        if (config != null) {
            bean.setClassifierType(config.getClassifierType());
            bean.setDescription(config.getDescription());
        }
        return bean;
    }

    /** The classes chosen in the field's value; none for an empty value. */
    @SuppressWarnings("unchecked")
    public static List<String> getSelectedSuggestions(String value) {
        List<String> selected = new ArrayList<String>();
        ClassifierResponseDef response = read(value);
        if (response == null) {
            return selected;
        }
        for (Object one : response.getClasses()) {
            if (one instanceof String) {
                selected.add((String) one);
            }
            else if (one instanceof Map && Boolean.TRUE.equals(((Map<String, Object>) one).get("selected"))) {
                selected.add(String.valueOf(((Map<String, Object>) one).get("name")));
            }
        }
        return selected;
    }

    private static ClassifierResponseDef read(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return MAPPER.readValue(value, ClassifierResponseDef.class);
        }
        catch (IOException e) {
            throw new IllegalArgumentException("Not a classifier value: " + value, e);
        }
    }

    /** For each field, the chosen classes that are values (by name or label) of its enumeration. */
    public static ListMultimap<PropertyType, String> mapPropertyTypeToValues(List<PropertyType> propertyTypes, List<String> values) {
        ListMultimap<PropertyType, String> mapped = ArrayListMultimap.create();
        for (PropertyType type : propertyTypes) {
            if (type.getEnumType() == null) {
                continue;
            }
            for (String value : values) {
                for (EnumVal enumVal : type.getEnumType().getValues()) {
                    if (value.equals(enumVal.getName()) || value.equals(enumVal.getLocalizedLabel())) {
                        mapped.put(type, enumVal.getName());
                    }
                }
            }
        }
        return mapped;
    }

    /** The result with the label of each class it found (the class name when no enumeration value names it). */
    public static ClassifierResult populateLabels(HttpServletRequest request, ClassifierResult result) {
        List<String> labels = new ArrayList<String>();
        if (result.getMappedResult() instanceof List) {
            for (Object one : (List<?>) result.getMappedResult()) {
                labels.add(labelOf(String.valueOf(one)));
            }
        }
        return new ClassifierResult(result.getMessage(), result.getInput(), result.getMappedResult(), result.getAssociations(), labels);
    }

    private static String labelOf(String className) {
        for (com.openpages.sdk.metadata.ContentTypeSummary type : MetadataCache.getContentTypes()) {
            for (BundleType group : ((com.openpages.sdk.metadata.ContentType) type).getBundleTypes()) {
                for (PropertyType field : group.getPropertyTypes()) {
                    EnumVal value = field.getEnumType() == null ? null : field.getEnumType().getValueByName(className);
                    if (value != null) {
                        return value.getLocalizedLabel();
                    }
                }
            }
        }
        return className;
    }

    /** For an association classifier, the result with each suggested object's id and whether it is associated with the object already. */
    public static ClassifierResult synchronizeAssociations(ClassifierComputationOptions options, Long resourceId, ClassifierResult result, HttpServletRequest request) {
        if (!ASSOCIATION.equals(options.getClassifierType()) || result.getAssociations() == null) {
            return result;
        }
        List<Long> ids = new ArrayList<Long>();
        for (Object one : result.getAssociations()) {
            ids.add(Long.valueOf(String.valueOf(one)));
        }
        List<Map<String, Object>> associations = new ArrayList<Map<String, Object>>();
        for (Map.Entry<Long, Boolean> entry : synchronizeAssociations(options, resourceId, ids, request).entrySet()) {
            Map<String, Object> association = new LinkedHashMap<String, Object>();
            association.put("id", entry.getKey());
            association.put("associated", entry.getValue());
            associations.add(association);
        }
        return new ClassifierResult(result.getMessage(), result.getInput(), result.getMappedResult(), associations, result.getLabels());
    }

    /** Each object id with whether it is a parent or a child of the object. */
    public static Map<Long, Boolean> synchronizeAssociations(ClassifierComputationOptions options, Long resourceId, List<Long> associatedIds, HttpServletRequest request) {
        RepositoryService repository = HttpContext.getRepositoryService(request);
        Set<Long> linked = new HashSet<Long>();
        for (boolean down : new boolean[] { true, false }) {
            NodeListOptions nodeOptions = new NodeListOptions();
            if (down) {
                nodeOptions.setTopDown();
            }
            else {
                nodeOptions.setBottomUp();
            }
            for (ResourceNode node : repository.getNodes(new SetId(DEFAULT_SET), new ResourceId(resourceId.longValue()), 1, nodeOptions).getAssociations()) {
                linked.add(node.getResourceId().getId());
            }
        }
        Map<Long, Boolean> result = new LinkedHashMap<Long, Boolean>();
        for (Long id : associatedIds) {
            result.put(id, Boolean.valueOf(linked.contains(id)));
        }
        return result;
    }

    /** Stamps the field's value with the time it was classified (UTC, ISO 8601), keeping the classified text. */
    public static ClassifierProperty updateInputStringAndTimeStamp(ClassifierProperty property, Object value) throws Exception {
        ClassifierResponseDef response = read(value == null ? null : value.toString());
        if (response == null) {
            return property;
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        response.setTimestamp(iso.format(new Date()));
        property.setValue(MAPPER.writeValueAsString(response));
        return property;
    }

    /** The field's value as the form reads it: the classified text, when and the classes; null for no value. */
    public static Object prepareClassifierFieldValue(String value, PropertyType propertyType, boolean forDisplay, String input, HttpServletRequest request) {
        ClassifierResponseDef response = read(value);
        if (response != null && input != null) {
            response.setInput(input);
        }
        return response;
    }
}
