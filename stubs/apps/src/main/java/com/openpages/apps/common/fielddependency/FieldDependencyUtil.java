// Stand-in for the platform's field dependency helpers: the dependencies of a field as the form reads them, the controlling values of an object, and the required-when checks before a save.
package com.openpages.apps.common.fielddependency;

import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.util.ApplicationException;
import com.openpages.apps.common.util.BundlePropertyUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.RequestUtil;
import com.openpages.apps.common.ui.WidgetUtil;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.EnumType;
import com.openpages.sdk.metadata.EnumVal;
import com.openpages.sdk.metadata.EnumValId;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.metadata.dependency.Controller;
import com.openpages.sdk.metadata.dependency.Dependency;
import com.openpages.sdk.metadata.dependency.DependencyAssociation;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.Resource;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;

public class FieldDependencyUtil {

    /** Dependency behaviours: 4 picklist, 8 visibility, 12 editability, 16 requiredness. */
    static final int PICKLIST = 4;
    static final int VISIBILITY = 8;
    static final int EDITABILITY = 12;
    static final int REQUIREDNESS = 16;

    /** The error of a required field without a value. */
    static final int REQUIRED = -3382;

    private static String behaviorName(int behavior) {
        switch (behavior) {
        case PICKLIST:
            return "picklist";
        case VISIBILITY:
            return "visible";
        case EDITABILITY:
            return "editable";
        default:
            return "required";
        }
    }

    /**
     * For each field of the object with dependencies (those given, or all), by its widget id: the controlling fields'
     * current value ids, by the controlling field's widget id.
     */
    public static Map<String, Map<String, String[]>> getControllerValuesForResource(Resource resource, Set<PropertyTypeId> propertyTypeIds, HttpServletRequest request) {
        MetaDataService metaDataService = HttpContext.getMetadataService(request);
        ContentTypeId typeId = resource.getContentTypeId();
        Map<String, Map<String, String[]>> values = new LinkedHashMap<String, Map<String, String[]>>();
        List<Bundle> bundles = resource.getLatestVersion() == null ? Collections.<Bundle>emptyList() : resource.getLatestVersion().getBundles();
        for (Bundle bundle : bundles) {
            for (Property property : bundle.getProperties()) {
                PropertyTypeId fieldId = property.getPropertyId();
                if (fieldId == null || (propertyTypeIds != null && !propertyTypeIds.contains(fieldId))) {
                    continue;
                }
                Map<String, String[]> controllers = new LinkedHashMap<String, String[]>();
                for (Dependency dependency : metaDataService.getDependencies(typeId, fieldId)) {
                    for (Controller controller : dependency.getControllers()) {
                        List<String> ids = new ArrayList<String>();
                        for (EnumValId id : currentValueIds(bundles, controller.getPropertyTypeId())) {
                            ids.add(id.toString());
                        }
                        controllers.put(WidgetUtil.buildFieldId(controller.getPropertyTypeId(), typeId), ids.toArray(new String[0]));
                    }
                }
                if (!controllers.isEmpty()) {
                    values.put(WidgetUtil.buildFieldId(fieldId, typeId), controllers);
                }
            }
        }
        return values;
    }

    /** The ids of the enumeration values an enumeration field holds in the field groups. */
    private static List<EnumValId> currentValueIds(List<Bundle> bundles, PropertyTypeId fieldId) {
        List<EnumValId> ids = new ArrayList<EnumValId>();
        PropertyType field = MetadataCache.getPropertyType(fieldId);
        EnumType enumType = field == null ? null : field.getEnumType();
        for (Bundle bundle : bundles) {
            Property property = bundle.getProperty(fieldId);
            Object value = property == null ? null : property.getValue();
            if (value == null || enumType == null) {
                continue;
            }
            for (Object one : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value)) {
                EnumVal enumVal = one instanceof Number ? enumType.getValueByValue(((Number) one).intValue()) : null;
                if (enumVal != null) {
                    ids.add(enumVal.getEnumValId());
                }
            }
        }
        return ids;
    }

    /** Checks the fields to save: a field another field's value makes required must have a value. */
    public static void validateFieldDependencies(List<Bundle> bundles, ContentTypeId contentTypeId, HttpServletRequest request) {
        MetaDataService metaDataService = HttpContext.getMetadataService(request);
        for (Bundle bundle : bundles) {
            for (Property property : bundle.getProperties()) {
                if (property.getPropertyId() == null || !isEmpty(property.getValue())) {
                    continue;
                }
                for (Dependency dependency : metaDataService.getDependencies(contentTypeId, property.getPropertyId())) {
                    if (!dependency.getIsDisabled() && dependency.getBehavior() == REQUIREDNESS && applies(dependency, bundles)) {
                        List<String> label = new ArrayList<String>();
                        label.add(BundlePropertyUtil.getPropertyTypeLabel(property.getPropertyId(), request));
                        throw new ApplicationException(REQUIRED, label);
                    }
                }
            }
        }
    }

    public static void validateFieldDependencies(Resource resource, HttpServletRequest request) {
        validateFieldDependencies(resource.getLatestVersion().getBundles(), resource.getContentTypeId(), request);
    }

    private static boolean isEmpty(Object value) {
        return value == null || (value instanceof String && ((String) value).trim().isEmpty())
                || (value instanceof Collection && ((Collection<?>) value).isEmpty());
    }

    /** Whether the controlling fields hold values that set the dependency off (all of them, or one, by its operator). */
    private static boolean applies(Dependency dependency, List<Bundle> bundles) {
        boolean or = dependency.getLogicalOperator() == 2;
        for (Controller controller : dependency.getControllers()) {
            List<EnumValId> current = currentValueIds(bundles, controller.getPropertyTypeId());
            boolean met = false;
            for (DependencyAssociation association : controller.getAssociations()) {
                met |= current.contains(association.getControllerValueId());
            }
            if (or && met) {
                return true;
            }
            if (!or && !met) {
                return false;
            }
        }
        return !or;
    }

    /** The enabled dependencies of the field, and (if asked) a guidance text for each; null when the field has none. */
    public static FieldDependenciesBean getFieldDependenciesBean(ContentTypeId contentTypeId, PropertyTypeId propertyTypeId, boolean includeGuidance, HttpServletRequest request) {
        List<Dependency> dependencies = HttpContext.getMetadataService(request).getDependencies(contentTypeId, propertyTypeId);
        FieldDependenciesBean bean = new FieldDependenciesBean();
        for (Dependency dependency : dependencies) {
            if (dependency.getIsDisabled()) {
                continue;
            }
            FieldDependencyBean one = new FieldDependencyBean();
            one.setBehavior(behaviorName(dependency.getBehavior()));
            one.setLogicalOperator(dependency.getLogicalOperator() == 2 ? "OR" : "AND");
            List<String> controllerLabels = new ArrayList<String>();
            List<String> valueLabels = new ArrayList<String>();
            for (Controller controller : dependency.getControllers()) {
                PropertyType controllerField = MetadataCache.getPropertyType(controller.getPropertyTypeId());
                Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
                for (DependencyAssociation association : controller.getAssociations()) {
                    List<String> allowed = values.computeIfAbsent(association.getControllerValueId().toString(), k -> new ArrayList<String>());
                    if (association.getDependentValueId() != null) {
                        allowed.add(association.getDependentValueId().toString());
                    }
                    EnumVal controllerValue = controllerField.getEnumType() == null ? null
                            : valueById(controllerField.getEnumType(), association.getControllerValueId());
                    if (controllerValue != null && !valueLabels.contains(controllerValue.getLocalizedLabel())) {
                        valueLabels.add(controllerValue.getLocalizedLabel());
                    }
                }
                one.getControllers().put(WidgetUtil.buildFieldId(controller.getPropertyTypeId(), contentTypeId), values);
                controllerLabels.add(I18NClient.getPropertyTypeSingularLabel(controllerField, request));
            }
            bean.getDependencies().add(one);
            if (includeGuidance) {
                bean.getGuidance().add(RequestUtil.getMessage(request, "com.field.dependency.guidance." + one.getBehavior(),
                        new Object[] { String.join(", ", controllerLabels), String.join(", ", valueLabels) }));
            }
        }
        return bean.getDependencies().isEmpty() ? null : bean;
    }

    private static EnumVal valueById(EnumType enumType, EnumValId id) {
        for (EnumVal value : enumType.getValues()) {
            if (value.getEnumValId().equals(id)) {
                return value;
            }
        }
        return null;
    }
}
