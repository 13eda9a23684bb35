/*
 * Static helpers for the workflow service. They read and write process definitions, activities,
 * actions, conditions and diagram layouts as JSON through one shared Jackson mapper, and they
 * write workflow-supplied values into GRC object fields. They also build and collect i18n keys,
 * check actor and group permissions, and turn find options into persistence filters. The central
 * field writer, setFieldValue, first tries the four system fields, then drops nulls and duplicates
 * from collections and unwraps single values, then converts the value by the field's DataType and
 * hands it to typed setters that write only when a difference is found. Search filters pass their
 * conditions through generateCriteria to per-kind condition builders, and membership checks walk
 * UserGroupCache recursively through explodeGroup and isMemberOf.
 */
package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.openpages.api.configuration.ICurrency;
import com.ibm.openpages.api.configuration.ISOCurrencyCode;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IBooleanField;
import com.ibm.openpages.api.resource.ICurrencyField;
import com.ibm.openpages.api.resource.IDateField;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IFloatField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IIntegerField;
import com.ibm.openpages.api.resource.IMultiEnumField;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.resource.ResourceImpl;
import com.ibm.openpages.api.service.local.rule.TBCalcConstants;
import com.ibm.openpages.api.service.local.workflow.AbstractWFConditionEval;
import com.ibm.openpages.api.service.local.workflow.IWFObjectBase;
import com.ibm.openpages.api.service.local.workflow.WFActionImpl;
import com.ibm.openpages.api.service.local.workflow.WFActivityImpl;
import com.ibm.openpages.api.service.local.workflow.WFProcessDefinitionImpl;
import com.ibm.openpages.api.service.local.workflow.WFProcessImpl;
import com.ibm.openpages.api.service.local.workflow.WFSearchInConditionImpl;
import com.ibm.openpages.api.service.local.workflow.WFSearchRangeConditionImpl;
import com.ibm.openpages.api.service.local.workflow.WFSearchSimpleConditionImpl;
import com.ibm.openpages.api.service.local.workflow.WFTransitionImpl;
import com.ibm.openpages.api.workflow.IWFAction;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFActivityInstanceFindOptions;
import com.ibm.openpages.api.workflow.IWFActivityNotificationFindOptions;
import com.ibm.openpages.api.workflow.IWFBaseFindOptions;
import com.ibm.openpages.api.workflow.IWFConditionEval;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.IWFProcessDefinitionFindOptions;
import com.ibm.openpages.api.workflow.IWFSearchCondition;
import com.ibm.openpages.api.workflow.IWFTransition;
import com.ibm.openpages.api.workflow.WFConditionAttribute;
import com.ibm.openpages.api.workflow.WFException;
import com.ibm.openpages.api.workflow.WFProcessEventType;
import com.ibm.openpages.api.workflow.WFSearchConditionType;
import com.openpages.aurora.cache.UserGroupCache;
import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.objectid.WFProcessDefinitionId;
import com.openpages.aurora.common.valueobject.ActorVO;
import com.openpages.aurora.common.valueobject.GroupVO;
import com.openpages.aurora.service.common.sdkhelper.Sdk2PersistenceHelperUtil;
import com.openpages.aurora.service.persistence.Condition;
import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistenceUtil;
import com.openpages.aurora.service.persistence.filter.WFActivityNotificationFilter;
import com.openpages.aurora.service.persistence.filter.WFSearchFilter;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.aurora.service.security.SecurityServiceException;
import com.openpages.aurora.service.security.SecurityServiceManager;
import com.openpages.aurora.service.security.SecurityUtil;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.admin.currency.CurrencyCache;
import com.openpages.sdk.admin.displaytype.IDisplayType;
import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.common.NumberUtil;
import com.openpages.sdk.i18n.I18NApplicationStringKeyCache;
import com.openpages.sdk.i18n.I18NStringKey;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.search.Value;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class WFUtil {

    /**
     * One Jackson mapper shared by every parse and write method here; nothing in this class
     * configures it, so all JSON uses its default settings.
     */
    private static ObjectMapper mapper = new ObjectMapper();
    /**
     * Permission path that checkWorkflowPermission checks for the token's actor.
     */
    private static final String WORKFLOW_PERMISSION = "All/SOX/Administration/Workflow";

    /**
     * Start of every key built by generateI18NKey, followed directly by the process definition id.
     */
    public static final String I18N_PREFIX = "com.wf.";

    /**
     * Filled once in the static initializer and only read afterwards; an event type without an
     * entry there maps to null.
     */
    private static final Map<WFProcessEventType, I18NStringKey> eventI18NKeyCodes = new HashMap<>();

    static {

        eventI18NKeyCodes.put(WFProcessEventType.createProcess, I18NApplicationStringKeyCache.getKey("com.wf.process.created"));
        eventI18NKeyCodes.put(WFProcessEventType.completeProcess, I18NApplicationStringKeyCache.getKey("com.wf.process.completed"));
        eventI18NKeyCodes.put(WFProcessEventType.terminateProcess, I18NApplicationStringKeyCache.getKey("com.wf.process.terminated"));
        eventI18NKeyCodes.put(WFProcessEventType.createActivity, I18NApplicationStringKeyCache.getKey("com.wf.activity.started"));
        eventI18NKeyCodes.put(WFProcessEventType.completeActivity, I18NApplicationStringKeyCache.getKey("com.wf.activity.completed"));
        eventI18NKeyCodes.put(WFProcessEventType.assigneeAdded, I18NApplicationStringKeyCache.getKey("com.wf.assignee.added"));
        eventI18NKeyCodes.put(WFProcessEventType.assigneeRemoved, I18NApplicationStringKeyCache.getKey("com.wf.assignee.removed"));
        eventI18NKeyCodes.put(WFProcessEventType.subscriberAdded, I18NApplicationStringKeyCache.getKey("com.wf.subscriber.added"));
        eventI18NKeyCodes.put(WFProcessEventType.subscriberRemoved, I18NApplicationStringKeyCache.getKey("com.wf.subscriber.removed"));
        eventI18NKeyCodes.put(WFProcessEventType.otherActorsAdded, I18NApplicationStringKeyCache.getKey("com.wf.other.actors.added"));
        eventI18NKeyCodes.put(WFProcessEventType.otherActorsRemoved, I18NApplicationStringKeyCache.getKey("com.wf.other.actors.removed"));
        eventI18NKeyCodes.put(WFProcessEventType.processOwnerAdded, I18NApplicationStringKeyCache.getKey("com.wf.process.owner.added"));
        eventI18NKeyCodes.put(WFProcessEventType.processOwnerRemoved, I18NApplicationStringKeyCache.getKey("com.wf.process.owner.removed"));
        eventI18NKeyCodes.put(WFProcessEventType.failedTransition, I18NApplicationStringKeyCache.getKey("com.wf.process.transition.error"));
        eventI18NKeyCodes.put(WFProcessEventType.routedByGateway, I18NApplicationStringKeyCache.getKey("com.wf.process.gateway.routing"));
        eventI18NKeyCodes.put(WFProcessEventType.synchronizedFields, I18NApplicationStringKeyCache.getKey("com.wf.process.fields.synchronized"));
        eventI18NKeyCodes.put(WFProcessEventType.failedNotification, I18NApplicationStringKeyCache.getKey("com.wf.process.notification.error"));
        eventI18NKeyCodes.put(WFProcessEventType.launchNewProcessActionCompleted, I18NApplicationStringKeyCache.getKey("com.wf.action.launch.new.process"));
    }

    /**
     * Plain lookup in the initializer's table; it returns null for any WFProcessEventType that has
     * no entry, so callers must handle a missing key.
     */
    public static I18NStringKey getProcessEventKeyCode(WFProcessEventType type) {
        return eventI18NKeyCodes.get(type);
    }

    /**
     * Any Jackson failure, including null or malformed input, is rethrown as a WFServiceException
     * with INVALID_PROCESS_DEFINITION and the original exception as cause.
     */
    public static IWFProcessDefinition parseWFProcessDefinition(String json) throws WFServiceException {
        try {
            return mapper.readValue(json, WFProcessDefinitionImpl.class);
        } catch (Exception e) {
            throw new WFServiceException(WFException.INVALID_PROCESS_DEFINITION, e);
        }
    }

    /**
     * Null input yields null rather than an error; a malformed string raises INVALID_CONDITIONS
     * and passes the offending JSON as the message argument.
     */
    public static IWFConditionEval parseWFCondition(String json) throws WFServiceException {
        if (json == null) {
            return null;
        }
        try {
            return mapper.readValue(json, AbstractWFConditionEval.class);
        } catch (Exception e) {
            throw new WFServiceException(WFException.INVALID_CONDITIONS, Arrays.asList(new Object[]{json}), e);
        }
    }

    /**
     * After reading, the activity's app properties are cleared with clearLabels false before it is
     * returned; any failure becomes INVALID_ACTIVITY.
     */
    public static WFActivityImpl parseWFActivity(String json) throws WFServiceException {
        try {
            WFActivityImpl activity = mapper.readValue(json, WFActivityImpl.class);
            activity.clearAppProperties(false);
            return activity;
        } catch (Exception e) {
            throw new WFServiceException(WFException.INVALID_ACTIVITY, e);
        }
    }

    /**
     * Unlike the other parsers, Jackson exceptions propagate unwrapped, and null input returns
     * null. The TypeReference makes Jackson build a HashMap whose values are untyped, so nested
     * JSON objects and arrays arrive as maps and lists.
     */
    public static Map<String, Object> parseAttributeMap(String json) throws Exception {
        if (json == null) {
            return null;
        }
        TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {};
        
        return mapper.readValue(json, typeRef);
    }

    /**
     * Reads the layout as an untyped tree of maps and lists; parse errors reuse the
     * INVALID_PROCESS_DEFINITION code.
     */
    public static Object parseWFDiagramLayout(String json) throws WFServiceException {
        if (json == null) {
            return null;
        }

        try {
            return mapper.readValue(json, Object.class);
        } catch (Exception e) {
            throw new WFServiceException(WFException.INVALID_PROCESS_DEFINITION, e);
        }
    }

    public static String writeAsJSON(Map<String, Object> map) throws Exception {
        return mapper.writeValueAsString(map);
    }

    /**
     * Clears the process's app properties in place (labels too when clearLabels is true) before
     * serializing, so the caller's object changes as a side effect.
     */
    public static String writeAsJSON(WFProcessDefinitionImpl process, boolean clearLabels, boolean pretty) throws Exception {
        clearAppProperties(process, clearLabels);

        if (pretty) {
            return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(process);
        } else {
            return mapper.writeValueAsString(process);
        } 
    }

    /**
     * Calls clearEmptyLists on the activity first, which changes it; the cast means only
     * WFActivityImpl instances can be passed.
     */
    public static String writeAsJSON(IWFActivity activity) throws Exception {
        ((WFActivityImpl)activity).clearEmptyLists();
        return mapper.writeValueAsString(activity);
    }

    /**
     * Serializes only a fixed set of activity properties, each copied into the map only when
     * non-null. Absent properties are left out of the JSON instead of being written as null, and
     * properties not listed here are never written. The activity itself is changed first by
     * clearAppProperties(true).
     */
    public static String writeAsJSON(IWFActivity activity, boolean pretty) throws Exception {
        // A HashMap keeps no key order, so the order of keys in the resulting JSON is not fixed.
        Map<String, Object> activityToSerialize = new HashMap<>();

        ((WFActivityImpl)activity).clearAppProperties(true);
        if(activity.getPreActions()!=null) {
            activityToSerialize.put("preActions", activity.getPreActions());
        }
        if(activity.getPostActions()!=null) {
            activityToSerialize.put("postActions", activity.getPostActions());
        }
        if(activity.getTransitions()!=null) {
            activityToSerialize.put("transitions", activity.getTransitions());
        }
        if(activity.getViewName()!=null) {
            activityToSerialize.put("viewName", activity.getViewName());
        }
        if(activity.getGuidanceOverride()!=null) {
            activityToSerialize.put("guidanceOverride", activity.getGuidanceOverride());
        }
        if(activity.getSectionOverrides()!=null) {
            activityToSerialize.put("sectionOverrides", activity.getSectionOverrides());
        }
        if(activity.getObjectFieldOverrides()!=null) {
            activityToSerialize.put("objectFieldOverrides", activity.getObjectFieldOverrides());
        }
        if(activity.getAccessType()!=null) {
            activityToSerialize.put("accessType", activity.getAccessType());
        }
        if(activity.getNotification()!=null) {
            activityToSerialize.put("notification", activity.getNotification());
        }
        if(activity.isBulkEnabled()!=null) {
            activityToSerialize.put("bulkEnabled", activity.isBulkEnabled());
        }
        if(activity.getBulkGridViewName()!=null) {
            activityToSerialize.put("bulkGridViewName", activity.getBulkGridViewName());
        }
        if (activity.getSubjectKeyToNotifyWorkflowCompleted() != null) {
            activityToSerialize.put("subjectKeyToNotifyWorkflowCompleted", activity.getSubjectKeyToNotifyWorkflowCompleted());
        }
        if (activity.getBodyKeyToNotifyWorkflowCompleted() != null) {
            activityToSerialize.put("bodyKeyToNotifyWorkflowCompleted", activity.getBodyKeyToNotifyWorkflowCompleted());
        }

        if (pretty) {
            return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(activityToSerialize);
        } else {
            return mapper.writeValueAsString(activityToSerialize);
        }
    }

    /**
     * Clears the action's app properties (and labels when asked) in place, then serializes the
     * whole action.
     */
    public static String writeAsJSON(IWFAction action, boolean clearLabels) throws Exception {
        clearAppProperties(action, clearLabels);

        return mapper.writeValueAsString(action);
    }

    /**
     * Overload for any other object, such as the layout returned by parseWFDiagramLayout; overload
     * resolution picks the most specific type, so maps, activities and actions go to their own
     * overloads instead.
     */
    public static String writeAsJSON(Object diagramContent) throws Exception {
        return mapper.writeValueAsString(diagramContent);
    }

    /**
     * A null list is ignored; each element goes to clearAppProperties, which skips anything that
     * is not an IWFObjectBase.
     */
    public static void clearAppPropertiesList(List<?> objects, boolean clearLabels) {
        if (objects != null) {
            for (Object object : objects) {
                clearAppProperties(object, clearLabels);
            }
        }
    }

    /**
     * Objects that are not IWFObjectBase, null included, are left untouched.
     */
    public static void clearAppProperties(Object object, boolean clearLabels) {
        if (object instanceof IWFObjectBase) {
            ((IWFObjectBase)object).clearAppProperties(clearLabels);
        }
    }

    /**
     * Limits a double to the allowed number of decimals, then to roughly 16 digits, rounding half
     * up through Math.round. Null passes through unchanged.
     */
    private static Double normalizeDoubleForPropertyVal(Double val, boolean isCurrency) {
        if (val != null) {
            String strVal = NumberUtil.numberToString(val);
            int decIdx = strVal.indexOf(".");
            
            // Currency fields use the base currency's fraction digits whatever the field's local
            // currency is; other numbers use the data type utility's maximum.
            int decimalPlace = isCurrency ? CurrencyCache.getBaseCurrency().getFractionDigits() : PersistenceUtil.getDataTypeUtil().getMaxDecimalPlaces();
            
            // Round away excess trailing decimals if necessary.
            if ((decIdx > -1) && (strVal.substring(decIdx + 1).length() > decimalPlace)) {
                // Worked example: with a limit of 2 decimals, 1.23456 gives roundVar 100 and
                // Math.round(123.456) = 123, so the value becomes 1.23.
                double roundVar = Math.pow(10, Integer.valueOf(decimalPlace));
                val = ((Long)Math.round(val * roundVar)).doubleValue() / roundVar;
                strVal = NumberUtil.numberToString(val);
            }
    
            // Round the number if necessary to avoid loss of precision.
            int maxChars = 16;
            // Account for the decimal place as a character.
            if(decIdx > -1)
                maxChars++;
            // Account for a possible '-' character.
            if(strVal.charAt(0) == '-')
                maxChars++;
    
            // Second pass: the budget is 16 characters, plus one for the '.' and one for a leading
            // '-'. For "12345.6789012345678", the length is 19, decIdx is 5 and maxChars is 17;
            // because 19 > 17, roundVar is 10^(17-1-5) = 10^11, which keeps 11 decimals. The
            // decIdx < maxChars-1 test skips numbers whose integer part alone fills the budget.
            // decIdx still refers to the string as it was before the first pass.
            if (strVal.length() > maxChars && (0 <= decIdx && decIdx < (maxChars-1))) {
                double roundVar = Math.pow(10, Integer.valueOf(maxChars-1-decIdx));
                val = ((Long)Math.round(val * roundVar)).doubleValue() / roundVar;
            }
        }
        return val;
    }

    /**
     * The value first passes through WFEvaluationUtil.normalizeForEquate; only a null or Double
     * result is accepted, and any other result raises INVALID_FIELD_VALUE with the object id,
     * field name, value and operation name.
     */
    private static Double convertToDouble(IGRCObject resource, String fieldName, Object value, String operationName) throws WFServiceException {
        value = WFEvaluationUtil.normalizeForEquate(value);
        if ((value == null) || (value instanceof Double)) {
            return (Double)value;
        }

        throw new WFServiceException(WFException.INVALID_FIELD_VALUE, Arrays.asList(resource.getId(), fieldName, value, operationName), null);
    }

    /**
     * Matches by numeric display type id; every id accepted by isMultiActorDType also counts. dt
     * must not be null.
     */
    static boolean isActorDType(IDisplayType dt) {
        int dtId = (int)dt.getDisplayTypeId().getId();
        // multi-actor or single-actor display types
        return isMultiActorDType(dt) || 
            (20 == dtId) ||
            (24 == dtId) ||
            (16 == dtId) ||
            (28 == dtId)
            ;
    }
    
    /**
     * Matches by display type id; setFieldValue uses this test to decide when a string field holds
     * a "$;"-delimited list of actors.
     */
    static boolean isMultiActorDType(IDisplayType dt) {
        int dtId = (int)dt.getDisplayTypeId().getId();
        return (84 == dtId) ||
            (88 == dtId) ||
            (80 == dtId);
    }
    
    /**
     * Helper splits fieldName into bundle and property, and when no bundle comes back the field is
     * reported as single-valued. Otherwise the property type's own multi-valued flag decides. A
     * property without that flag still counts as multi-valued when the object type's profile shows
     * it with a multi-actor display type.
     */
    public static boolean isMultiValuedField(String objectType, String fieldName){
        boolean multiValued = false;
        String bundle = Helper.getBundleName(fieldName);
        String property = Helper.getPropertyName(fieldName);
        if(bundle == null)
            return multiValued;
        
        PropertyType pType = MetadataCache.getPropertyType(bundle + "." + property);
        if(pType.getIsMultiValued()) {
            multiValued = true;
        } else {
            IDisplayType dt = ObjectProfileCache.getDisplayType(
                    MetadataCache.getContentType(objectType).getContentTypeId(), 
                    pType.getPropertyTypeId());
            multiValued = (dt != null && isMultiActorDType(dt));
        }        
        return multiValued;
    }
    
    /**
     * Handles the four "System Fields:" names and returns false for any other name, so the caller
     * goes on to regular field handling. In append mode, Title and Description concatenate and
     * read a null current value or null input as ""; for example, title "Q1" plus "-final" gives
     * "Q1-final". Name and Comment are written only when StringUtil.isGood accepts the string, and
     * are left unchanged otherwise.
     */
    private static boolean setSystemFieldValue(IGRCObject resource, String fieldName, Object value, boolean isAppend) throws Exception {
        boolean isProcessed = true;
        switch (fieldName) {
        case "System Fields:Description":
            if(isAppend) {
                resource.setDescription((resource.getDescription() != null ? resource.getDescription() : "") + (value != null ? value.toString() : ""));
            } else {
                resource.setDescription(value != null ? value.toString() : null);
            }
            break;
        case "System Fields:Title":
            if(isAppend) {
                resource.setTitle((resource.getTitle() != null ? resource.getTitle() : "") + (value != null ? value.toString() : ""));
            } else {
                resource.setTitle(value != null ? value.toString() : null);
            }
            break;
        case "System Fields:Name":
            if (StringUtil.isGood(value != null ? value.toString() : null)) {
                resource.setName(value.toString());
            }
            break;
        case "System Fields:Comment":
            // The comment is written in two places: the object's Comment field and the latest
            // version's comment on the underlying resource. The second write requires resource to
            // be a ResourceImpl.
            if (StringUtil.isGood(value != null ? value.toString() : null)) {
                ((IStringField)resource.getField("Comment")).setValue(value.toString());
                ((ResourceImpl)resource).getResource().getLatestVersion().setComment(value.toString());
            }
            break;
        default:
            isProcessed = false;
            break;
        }
        return isProcessed;
    }
    
    /**
     * Maps "" to null, so the string setter treats empty and null as the same value.
     */
    private static String normalize(String value) {
        return (value != null && value.isEmpty() ? null : value);
    }
    
    /**
     * Writes only when the two values differ after normalize. For example, a current "" and a new
     * null compare equal and nothing is written, while replacing "" with "x" is written. The typed
     * overloads below follow the same write-only-on-change rule.
     */
    private static void setFieldValue(IStringField field,  String value) {
        if (!Objects.equals(normalize(field.getValue()), normalize(value))) {
            field.setValue(value);
        }
    }
    
    private static void setFieldValue(IIntegerField field, Integer value) {
        if (!Objects.equals(field.getValue(), value)) {
            field.setValue(value);
        }
    }
    
    private static void setFieldValue(IFloatField field, Double value) {
        if (!Objects.equals(field.getValue(), value)) {
            field.setValue(value);
        }
    }
    
    /**
     * Goes through java.sql.Date, which uses the JVM default time zone, to drop the time of day.
     */
    private static LocalDate toLocalDate(Date value) {
        return (value != null ? new java.sql.Date(value.getTime()).toLocalDate() : null);
    }

    /**
     * Compares calendar days only, so replacing 10:00 with 15:00 on the same day writes nothing.
     */
    private static void setFieldValue(IDateField field,  Date value) {
        if (!Objects.equals(toLocalDate(field.getValue()), toLocalDate(value))) {
            field.setValue(value);
        }
    }
    
    private static void setFieldValue(IBooleanField field, Boolean value) {
        if (!Objects.equals(field.getValue(), value)) {
            field.setValue(value);
        }
    }
    
    private static void setFieldValue(IEnumField field, IEnumValue value) {
        if (!Objects.equals(field.getEnumValue(), value)) {
            field.setEnumValue(value);
        }
    }
    
    /**
     * Turns a null enum list into an empty one, so null and an empty list count as equal.
     */
    private static List<IEnumValue> normalize(List<IEnumValue> value) {
        return (value == null ? Collections.emptyList() : value);
    }
    
    /**
     * List equality depends on order, so the same values in a different order still cause a write.
     */
    private static void setFieldValue(IMultiEnumField field, List<IEnumValue> value) {
        if (!Objects.equals(normalize(field.getEnumValues()), normalize(value))) {
            field.setEnumValues(value);
        }
    }
    
    /**
     * Sets only the local amount; the write is skipped when both values are null or both hold the
     * same Double.
     */
    private static void setFieldValue(ICurrencyField field, Double value) {
        if (!Objects.equals(field.getLocalAmount(), value)) {
            field.setLocalAmount(value);
        }
    }
    
    /**
     * When exactly one side is null, the currency is written (possibly as null). When both are set
     * they are compared by currency code, so two different ICurrency objects with the same code
     * cause no write.
     */
    private static void setFieldValue(ICurrencyField field, ICurrency value) {
        if ((field.getLocalCurrency() == null) || (value == null)) {
            if (!((field.getLocalCurrency() == null) && (value == null))) {
                field.setLocalCurrency(value);
            }
        } else if (!Objects.equals(field.getLocalCurrency().getCurrencyCode(), value.getCurrencyCode())) {
            field.setLocalCurrency(value);
        }
    }

    /**
     * Same change-only write for the exchange rate; it is used only when the incoming currency map
     * has an exchangeRate entry.
     */
    private static void setExchangeRate(ICurrencyField field, Double value) {
        if (!Objects.equals(field.getExchangeRate(), value)) {
            field.setExchangeRate(value);
        }
    }

    /**
     * Wraps a currency map so that sets compare it only by its localAmount, localCurrency,
     * exchangeRate, baseAmount and baseCurrency entries; other keys in the map play no part in
     * equality.
     */
    static public class CurrencyWrapper {
        /**
         * The wrapped map is held by reference and handed back as is by getCurrencyMap.
         */
        Map<String,Object> currencyMap;

        CurrencyWrapper(Map<String,Object> currencyMap) { 
            this.currencyMap = currencyMap;
        }

        public Map<String,Object> getCurrencyMap() {
            return currencyMap;
        }

        /**
         * Weighted sum of the five entries' hashes with weights 1, 2, 3, 7 and 11, where a null
         * entry adds 0. It reads the same keys as equals, so equal wrappers always hash alike.
         */
        @Override
        public int hashCode() {
            return
                (currencyMap.get("localAmount") != null ? currencyMap.get("localAmount").hashCode() : 0)
                + (currencyMap.get("localCurrency") != null ? currencyMap.get("localCurrency").hashCode() : 0) * 2
                + (currencyMap.get("exchangeRate") != null ? currencyMap.get("exchangeRate").hashCode() : 0) * 3
                + (currencyMap.get("baseAmount") != null ? currencyMap.get("baseAmount").hashCode() : 0) * 7
                + (currencyMap.get("baseCurrency") != null ? currencyMap.get("baseCurrency").hashCode() : 0) * 11;
        }

        @Override
        public boolean equals(Object obj) {
            // Anything that is not a CurrencyWrapper, null included, is unequal.
            if (obj instanceof CurrencyWrapper) {
                CurrencyWrapper other = (CurrencyWrapper) obj;
                return 
                    Objects.equals(currencyMap.get("localAmount"), other.currencyMap.get("localAmount"))
                    && Objects.equals(currencyMap.get("localCurrency"), other.currencyMap.get("localCurrency"))
                    && Objects.equals(currencyMap.get("exchangeRate"), other.currencyMap.get("exchangeRate"))
                    && Objects.equals(currencyMap.get("baseAmount"), other.currencyMap.get("baseAmount"))
                    && Objects.equals(currencyMap.get("baseCurrency"), other.currencyMap.get("baseCurrency"));
            }
            else {
                return false;
            }
        }
    } // class CurrencyWrapper

    /**
     * Wraps each Map element, lets a set merge wrappers that are equal on the five currency keys,
     * then unwraps them back to maps. Two maps with the same amounts, currencies and rate but
     * different extra keys collapse into one, and which of them survives is not fixed. Non-map
     * elements pass through and are deduplicated by their own equals.
     */
    private static Set<Object> uniquifyWCurrency(Collection<?> values) {
        // Manually defend Currency maps from being falsely uniquely added due to object identity comparison rules of
        // Maps by using a custom wrapper.

        values = values.stream()
                            .map(item -> {
                                if (item instanceof Map) {
                                    return new CurrencyWrapper((Map)item);
                                }
                                return item;
                            })
                            .collect(Collectors.toSet());

        return values.stream()
                            .map(item -> {
                                if (item instanceof CurrencyWrapper) {
                                    return ((CurrencyWrapper)item).getCurrencyMap();
                                }
                                return item;
                            })
                            .collect(Collectors.toSet());
    }
    
    /**
     * Sets the value of a field on the given object, handling system fields separately.
     * @param sf a IServiceFactory instance
     * @param resource a IGRCObject to set the value on.
     * @param fieldName The field to be set.
     * @param value The value to set the field to.
     * @param operationName The name of the operation invoking this method.
     * @param isAppend Whether the value is appended to the current value.
     * @throws Exception If something goes wrong - in particular a WFServiceException of type -8520 if the field can't be set to the given value.
     */
    public static void setFieldValue(IServiceFactory sf, IGRCObject resource, String fieldName, Object value, String operationName, boolean isAppend) throws Exception {
        // System field names are tried first; when one matches, the value is applied there and
        // none of the type conversion below runs.
        if (setSystemFieldValue(resource, fieldName, value, isAppend) == true) {
            return;
        }

        // An unknown field name raises INVALID_FIELD_REFERENCE with the object id and field name.
        IField field = resource.getField(fieldName);
        if (field == null) {
            throw new WFServiceException(WFException.INVALID_FIELD_REFERENCE, Arrays.asList(new Object[]{resource.getId(), fieldName}), null);
        }
        
        // The value as passed is kept because string fields outside isActorDType store the
        // caller's original value, collection included.
        Object valueOrig = value;
        if (value instanceof Collection) {  // must eliminate null and duplicate values.
            // Example: ["a", null, "a"] becomes the set {"a"}, which is then unwrapped to the
            // single value "a". An all-null list becomes null. Two or more distinct values stay a
            // Set, which the integer, date, currency, boolean and single-enum branches reject.
            value = ((Collection<?>)value).stream().filter(item -> item != null).collect(Collectors.toSet());
            // Currency maps are deduplicated by their currency entries, so the same amount passed
            // as separate map objects collapses to a single map.
            if (field.getDataType().equals(DataType.CURRENCY_TYPE)) {
                value = uniquifyWCurrency((Collection<?>)value);
            }
            if (((Collection<?>)value).isEmpty()) {
                value = null;
            } else if (((Collection<?>)value).size() == 1) {
                value = ((Collection<?>)value).iterator().next();
            }
        }

        switch (field.getDataType()) {
        // Integers pass through, Doubles are truncated toward zero by intValue (3.9 becomes 3,
        // -3.9 becomes -3), strings must parse as a decimal int, and null clears the field; any
        // other type is INVALID_FIELD_VALUE.
        case INTEGER_TYPE: {
            Integer intValue = null;
            if (value instanceof Integer) {
                intValue = (Integer)value;
            } else if (value instanceof Double) {
                intValue = ((Double)value).intValue();
            } else if (value instanceof String) {
                try {
                    intValue = Integer.parseInt((String)value);
                } catch (NumberFormatException nfe) {
                    throw new WFServiceException(WFException.INVALID_FIELD_VALUE, Arrays.asList(resource.getId(), fieldName, value, operationName), null);
                }
            } else if (value != null) {
                throw new WFServiceException(WFException.INVALID_FIELD_VALUE, Arrays.asList(resource.getId(), fieldName, value, operationName), null);
            }

            setFieldValue((IIntegerField)field, intValue);
            break;
        }
        // The value must normalize to a Double or null and is then rounded by
        // normalizeDoubleForPropertyVal with the non-currency decimal limit.
        case FLOAT_TYPE: {
            setFieldValue((IFloatField)field, normalizeDoubleForPropertyVal(convertToDouble(resource, fieldName, value, operationName), false));
            break;
        }
        case STRING_TYPE:
        case MEDIUM_STRING_TYPE:
        case LARGE_STRING_TYPE:
        case UNLIMITED_STRING_TYPE: {
            IStringField stringField = (IStringField)field;
            // The display type comes from the object type's profile for this field and chooses
            // between multi-actor, single-actor and plain string handling.
            IDisplayType dt = ObjectProfileCache.getDisplayType(
                    Helper.convert(ContentTypeId.class, resource.getType().getId()), Helper.convert(PropertyTypeId.class, field.getId()));
            // only multi-valued actor picker is translated into a "$;"-delimited String
            if(value != null && isMultiActorDType(dt)){
                // Nested collections are flattened to strings, and each name is then looked up in
                // UserGroupCache; names with no actor are logged at debug level and dropped.
                Set<String> actors = flatSet(value);
                // skip non-existing users/groups
                actors = actors.stream().filter(actor->{
                    ActorVO a = UserGroupCache.getActor(actor);
                    if(a == null) {
                        WFLogUtil.logDebugMessage(WFUtil.class,
                                "setFieldValue", "Skipped setting a user or a group who does not exist : " + actor);
                    }
                    return a != null;
                }).collect(Collectors.toSet());
                // In append mode, existing actors are kept by splitting the stored string on "$;".
                // A stored "$;alice$;" splits into ["", "alice"] (length 2), the empty token is
                // filtered out, and alice joins the new set without being checked against the
                // cache again. A stored value with no delimiter splits to length 1 and is not
                // carried over.
                if(isAppend && stringField.getValue() != null) {
                    String[] actorNames = stringField.getValue().split("\\$;");
                    if(actorNames.length > 1) {
                        actors.addAll(Arrays.asList(actorNames).stream().filter(e->StringUtil.isGood(e)).collect(Collectors.toList()));
                    }
                }
                // The stored form starts and ends with the delimiter: {alice, bob} gives
                // "$;alice$;bob$;" in set iteration order, and an empty set gives "$;$;".
                setFieldValue(stringField, "$;" + String.join("$;", actors) + "$;");
            } else {
                // For display types outside isActorDType, the original value is restored, so a
                // collection is written through its toString rather than in deduplicated form;
                // actor fields keep the normalized value.
                if(!isActorDType(dt)) {
                    value = valueOrig;
                }
                // Appending adds the value's string form to the current value, with null on either
                // side read as ""; no actor lookup happens in this mode.
                if(isAppend) {
                    String base = stringField.getValue() != null ? stringField.getValue() : "";
                    setFieldValue(stringField, base + (value != null ? value.toString() : ""));
                } else {
                    // A single-actor field accepts exactly one name. A remaining collection (two
                    // or more distinct values) is INVALID_FIELD_VALUE, while an unknown name sets
                    // the field to null instead of failing.
                    if(value != null && isActorDType(dt)) {
                        if(value instanceof Collection) {
                            throw new WFServiceException(WFException.INVALID_FIELD_VALUE, Arrays.asList(new Object[]{resource.getId(), fieldName, value.toString(), operationName}), null);
                        }
                        ActorVO a = UserGroupCache.getActor(value.toString());
                        if(a == null) {
                            WFLogUtil.logDebugMessage(WFUtil.class,
                                    "setFieldValue", "Skipped setting a user or a group who does not exist : " + value);
                            value = null;
                        }
                    }
                    setFieldValue(stringField, value != null ? value.toString() : null);
                }
            }

            break;
        }
        // Accepts a LocalDate, a Date, a String, a Long taken as epoch milliseconds, or null; any
        // other type raises INVALID_FIELD_VALUE.
        case DATE_TYPE: {
            Date dateValue = null;
            if (value instanceof LocalDate) {
                dateValue = java.sql.Date.valueOf((LocalDate)value);
            } else if (value instanceof Date) {
                dateValue = (Date)value;
            } else if (value instanceof String) {
                try {
                    String dateStr = value.toString();
                    // Support for dates with either '-' or '/' separators.
                    dateStr = dateStr.replace('/', '-');
                    // The length of the first '-'-separated token chooses the format: "2017/01/01"
                    // becomes "2017-01-01", whose first token has four characters, so it is read
                    // as yyyy-MM-dd, while "01/31/2017" is read with the registry format. Parse
                    // errors are wrapped together with the original value. SimpleDateFormat is
                    // lenient by default, so an out-of-range part such as month 13 rolls over
                    // instead of failing.
                    if(((String)StringUtil.split(dateStr, "-").get(0)).length() == 4) {
                        // We are most likely parsing "2017-01-01"
                        dateValue = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
                    } else {
                        // Use the format configured in the registry, defaulting to "MM-dd-yyyy".
                        String format = Registry.getStringValue(TBCalcConstants.REG_DEFAULT_DATE_PARSE_FORMAT, "MM-dd-yyyy");
                        // In case configured format is different from input format.
                        format = format.replace('/', '-');
                        // Both the input and the configured format have '/' turned into '-', so a
                        // registry format of "MM/dd/yyyy" still matches "01-31-2017".
                        dateValue = new SimpleDateFormat(format).parse(dateStr);
                    }
                } catch (ParseException e) {
                    throw new WFServiceException(WFException.INVALID_FIELD_VALUE, Arrays.asList(resource.getId(), fieldName, value, operationName), e);
                }
            } else if (value instanceof Long) {
                dateValue = new Date(((Long)value).longValue());
            } else if (value != null) {
                throw new WFServiceException(WFException.INVALID_FIELD_VALUE, Arrays.asList(resource.getId(), fieldName, value, operationName), null);
            }
            
            setFieldValue((IDateField)field, dateValue);
            break;
        }
        case CURRENCY_TYPE: {
            // The value must be a single map. The local amount is always written, so a map without
            // "localAmount" clears it, and it is rounded with the base currency's fraction digits.
            // exchangeRate and localCurrency are written only when present.
            if (value instanceof Map) {
                ICurrencyField cField = (ICurrencyField)field;
                setFieldValue(cField, normalizeDoubleForPropertyVal(convertToDouble(resource, fieldName, ((Map)value).get("localAmount"), operationName), true));

                if (((Map)value).get("exchangeRate") != null) {
                    setExchangeRate(cField, normalizeDoubleForPropertyVal(convertToDouble(resource, fieldName, ((Map)value).get("exchangeRate"), operationName), false));
                }
                if (((Map)value).get("localCurrency") != null) {
                    try {
                        // The code must exactly match an ISOCurrencyCode constant name; an unknown
                        // code, or any failure from the configuration service, is wrapped as
                        // INVALID_FIELD_VALUE.
                        ISOCurrencyCode code = ISOCurrencyCode.valueOf(((Map)value).get("localCurrency").toString());
                        setFieldValue(cField, sf.createConfigurationService().getCurrency(code));
                    } catch (Exception e) {
                        throw new WFServiceException(WFException.INVALID_FIELD_VALUE, Arrays.asList(resource.getId(), fieldName, value, operationName), e);
                    }
                }
            } else if (value != null) {
                throw new WFServiceException(WFException.INVALID_FIELD_VALUE, Arrays.asList(resource.getId(), fieldName, value, operationName), null);
            } else {
                // A null value clears both the amount and the currency; the casts select the
                // matching overloads.
                setFieldValue((ICurrencyField)field, (Double)null);
                setFieldValue((ICurrencyField)field, (ICurrency)null);
            }
            break;
        }
        // Strings go through Boolean.valueOf, so only "true" in any letter case gives true, and
        // any other text such as "yes" gives false rather than an error.
        case BOOLEAN_TYPE: {
            Boolean booleanValue = null;
            if (value instanceof Boolean) {
                booleanValue = (Boolean)value;
            } else if (value instanceof String) {
                booleanValue = Boolean.valueOf((String)value);
            } else if (value != null) {
                throw new WFServiceException(WFException.INVALID_FIELD_VALUE, Arrays.asList(resource.getId(), fieldName, value, operationName), null);
            }

            setFieldValue((IBooleanField)field, booleanValue);
            break;
        }
        case ENUM_TYPE: {
            // Single enums are looked up by value name on the field definition. An unknown name,
            // or a value that is not a String, raises INVALID_FIELD_VALUE, and null clears the
            // selection.
            if (value instanceof String) {
                IEnumField enumField = (IEnumField)field;
                IEnumValue enumVal = enumField.getFieldDefinition().getEnumValue((String)value);
                if (enumVal == null) {
                    throw new WFServiceException(WFException.INVALID_FIELD_VALUE, Arrays.asList(resource.getId(), fieldName, value, operationName), null);
                }

                setFieldValue(enumField, enumVal);
            } else if (value != null) {
                throw new WFServiceException(WFException.INVALID_FIELD_VALUE, Arrays.asList(resource.getId(), fieldName, value, operationName), null);
            } else {
                setFieldValue((IEnumField)field, null);
            }
            break;
        }
        case MULTI_VALUE_ENUM: {
            // Nested collections and scalars are flattened to a set of names, so input order and
            // duplicates are lost. One unknown name fails the whole write, and an empty result
            // stores null.
            Set<String> values = flatSet(value);
            IMultiEnumField multiEnumField = (IMultiEnumField)field;
            List<IEnumValue> enums = new ArrayList<IEnumValue>();
            IEnumValue enumVal = null;
            for (String val : values) {
                enumVal = multiEnumField.getFieldDefinition().getEnumValue(val);
                if (enumVal == null) {
                    throw new WFServiceException(WFException.INVALID_FIELD_VALUE, Arrays.asList(resource.getId(), fieldName, value, operationName), null);
                }
                enums.add(enumVal);
            }
            setFieldValue(multiEnumField, enums.size() > 0 ? enums : null);
            break;
        }
        default:
            // Data types not handled by the cases above raise INVALID_FIELD_VALUE.
            throw new WFServiceException(WFException.INVALID_FIELD_VALUE, Arrays.asList(resource.getId(), fieldName, value, operationName), null);
        }
    }

    /**
     * Names with no matching actor in UserGroupCache are dropped silently, so the result can be
     * shorter than the input; the remaining ids keep the input order.
     */
    public static List<ActorId> convertActorNamesToIds(List<String> actorNames) throws Exception {

        return actorNames.stream()
                .map(assignee -> {
                    ActorVO actor = UserGroupCache.getActor(assignee);
                    ActorId actorId = (actor == null ? null : actor.getActorId());
                    return actorId;
                })
                .filter(e -> e != null)
                .collect(Collectors.toList());
    }

    /**
     * Builds a readable location for an action or transition. It gives "[P]/[A]/[T]/[Act]" for a
     * named action on transition T, "[P]/[A]/[T]" for the transition itself, and "[P]/[A]/[pre:2]"
     * for an unnamed action outside a transition with prefix "pre" and index 2. MessageFormat
     * prints null arguments as "null".
     */
    public static String getActionPath(IWFProcessDefinition pDef, IWFActivity activity, IWFAction action, IWFTransition transition,
            String prefix, int index) {
        String identifier = null;

        String pdefName = (pDef != null ? pDef.getName() : null);
        String activityName = (activity != null ? activity.getName() : null);
        String transitionName = (transition != null ? transition.getName() : null);
        // The index is turned into a String here so that MessageFormat inserts it as is, rather
        // than formatting it as a number with locale grouping such as "1,000".
        String actionName = (action != null && StringUtil.isGood(action.getName()) ? action.getName() : String.valueOf(index));

        if (transition != null) {
            if (action != null)
                identifier = MessageFormat.format("[{0}]/[{1}]/[{2}]/[{3}]", pdefName, activityName, transitionName, actionName);
            else
                identifier = MessageFormat.format("[{0}]/[{1}]/[{2}]", pdefName, activityName, transitionName);
        } else
            identifier = MessageFormat.format("[{0}]/[{1}]/[{2}:{3}]", pdefName, activityName, prefix, actionName);

        return identifier;
    }


    /**
     * Example: activity "Review  Step", transition "Send Back" and status "In Progress" give
     * I18N_PREFIX + processId + ".review.step..send.back...in.progress". Each part is lower-cased
     * and each run of spaces becomes one dot. Only whether textOverride is null matters; when it
     * is set, "....transition.text.override" goes between the transition and the status.
     */
    public static String generateI18NKey(WFProcessDefinitionId processId, String activityName, String transition, String textOverride, String status) {
        StringBuilder builder = new StringBuilder();

        builder.append(WFUtil.I18N_PREFIX).append(processId);

        if(activityName!=null)
            builder.append('.').append(activityName.toLowerCase().replaceAll(" +", "."));

        if(transition!=null)
            builder.append("..").append(transition.toLowerCase().replaceAll(" +", "."));

        //mark the key as a transition text override
        if (textOverride != null)
            builder.append("....transition.text.override");

        //add process status to the key but leave some space between it and the transition
        if (status != null)
            builder.append("...").append(status.toLowerCase().replaceAll(" +", "."));

        return builder.toString();
    }


    /**
     * Converts the API Id to a WFProcessDefinitionId and builds a key without a text override.
     */
    public static String generateI18NKey(Id processId, String activityName, String transition, String status) {
        return generateI18NKey(Helper.convert(WFProcessDefinitionId.class, processId), activityName, transition, null, status);
    }


    /**
     * Gathers the process key, each activity's key, the name and text-override label keys stored
     * on transitions, and, through the list overload, the keys of pre-actions, post-actions and
     * transition actions. The casts require the Impl classes, and the set removes repeated keys.
     */
    public static Set<String> getKeyCodes(IWFProcessDefinition processDefinition) {
        Set<String> keys = new HashSet<String>();

        keys.add(generateI18NKey(processDefinition.getId(), null, null, null));

        for(IWFActivity activity : processDefinition.getActivities()) {
            keys.addAll(getKeyCodes(activity.getPreActions()));
            keys.addAll(getKeyCodes(activity.getPostActions()));

            keys.add(generateI18NKey(processDefinition.getId(), activity.getName(), null, null));

            if (activity.getTransitions() != null) {
                for (IWFTransition transition : activity.getTransitions()) {
                    String key = ((WFTransitionImpl) transition).getNameLabelKey();
                    if (key!=null)
                        keys.add(key);

                    //in case of transition override text add I18 key to collected keys list;
                    String otKey = ((WFTransitionImpl) transition).getTextOverrideLabelKey();
                    if (otKey!=null)
                        keys.add(otKey);

                    keys.addAll(getKeyCodes(transition.getActions()));
                }
            }
        }

        return keys;
    }


    /**
     * For each action, adds its process-status and validation-message label keys with every
     * apostrophe replaced by '-', so "it's" becomes "it-s"; null keys and a null list are skipped.
     */
    public static Set<String> getKeyCodes(List<IWFAction> actions) {
        Set<String> keys = new HashSet<String>();

        if(actions!=null) {
            for(IWFAction action : actions) {
                String key = ((WFActionImpl)action).getProcessStatusLabelKey();
                if(key!=null)
                    keys.add(key.replaceAll("'", "-"));

                String vemKey = ((WFActionImpl)action).getValidationErrorMessageLabelKey();
                if(vemKey!=null)
                    keys.add(vemKey.replaceAll("'", "-"));
            }
        }

        return keys;
    }

    /**
     * Delegates to SecurityUtil with the token's actor and WORKFLOW_PERMISSION.
     */
    public static boolean checkWorkflowPermission(AuroraAccessToken token) throws WFServiceException {

        return  SecurityUtil.hasPermission(token.getActorId(), WORKFLOW_PERMISSION);
    }

    /**
     * True for a super user, or for a user whose name appears among the members found by
     * recursively expanding the OPAdministrators group.
     */
    public static boolean checkAdminUser(AuroraAccessToken token) throws SecurityServiceException {

        ActorVO actor = UserGroupCache.getActor(token.getActorId());
        SecurityServiceManager ssMgr = new SecurityServiceManager(token);
        if (ssMgr.isSuperUser(token, token.getActorId())) {
            return true;
        } else {
            //see if user is in OPAdministrators group
            GroupVO adminGroup = UserGroupCache.getGroup("OPAdministrators");
            Set<String> opAdminExploded = explodeGroup(adminGroup);

            if (opAdminExploded.contains(actor.getName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * True when the token actor's name is listed directly among the owners. It is also true when
     * the name is found by expanding an owner entry that UserGroupCache resolves to a group of
     * type 2; other owner entries are matched by name only. Null owners gives false.
     */
    public static boolean checkUserIsProcessOwner(WFProcessImpl wfProcess, AuroraAccessToken token) throws SecurityServiceException {

        ActorVO actor = UserGroupCache.getActor(token.getActorId());
        if (wfProcess.getOwners() != null) {

            if (wfProcess.getOwners().contains(actor.getName())) {
                return true;
            }

            for (String procOwnerGroup : wfProcess.getOwners()) {

                GroupVO group = UserGroupCache.getGroup(procOwnerGroup);
                if (group != null && group.getType().intValue() == 2) {
                    Set<String> explodedGroups = explodeGroup(group);

                    if (explodedGroups.contains(actor.getName())) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * Walks up depth-first from actor through its parent groups and returns true as soon as a name
     * in groups is reached. tested records parents already explored without success so they are
     * not walked again; passing null starts a fresh set, which is then shared through the
     * recursion. Unknown names are logged and yield false.
     */
    public static boolean isMemberOf(String actor, Set<String> tested, Set<String> groups) {
            if(groups.contains(actor))
                return true;
            if(tested == null)
                tested = new HashSet<>();
            ActorVO actorVO = UserGroupCache.getActor(actor);
            if(actorVO != null){
                ArrayList<GroupVO> parents = actorVO.getGroups();
                for(GroupVO parent : parents) {
                    if(tested.contains(parent.getName())) continue;
                    if(isMemberOf(parent.getName(), tested, groups))
                        return true;
                    else
                        tested.add(parent.getName());
                }
            } else {
                WFLogUtil.logDebugMessage(WFUtil.class, "isMemberOf", actor + " is not a valid user or group name.");
            }

        return false;
    }

    /**
     * Expands entries of type 2 into user names through explodeGroup and keeps every other entry
     * as given, including names UserGroupCache does not know. Null input gives an empty set.
     */
    public  static Set<String>  getAllUsersFromActorList(List<String> actors) {
        Set<String> allUsers = new HashSet<>();

        if (actors != null) {
            for (String actor : actors) {

                ActorVO actorVO = UserGroupCache.getActor(actor);
                if (actorVO != null && actorVO.getType().intValue() == 2) {

                    allUsers.addAll(explodeGroup((GroupVO) actorVO));

                } else {
                    allUsers.add(actor);
                }
            }
        }
        return allUsers;
    }




    /**
     * Turns common find options into a WFSearchFilter. An andOr value of 2 switches the criteria
     * to OR and any other value keeps the default. Conditions are added by generateCriteria, and
     * paging and row bounds are copied across.
     */
    public static WFSearchFilter createWFSearchFilter(IWFBaseFindOptions wfOptions) {

        WFSearchFilter filter = new WFSearchFilter();

        Criteria wfCriteria = new Criteria();
        if (wfOptions.getAndOr() == 2)
            wfCriteria.setAndOrFlag("or");

        generateCriteria(wfOptions.getConditions(), wfCriteria);
        filter.setFilter(wfCriteria);

        if(wfOptions.getIsPagingOn()) {
            filter.setIsPagingEnabled(true);
        }

        filter.setStartRow(wfOptions.getReturnStartRow());
        filter.setLastRow(wfOptions.getReturnLastRow());

        // Integer.MAX_VALUE means no limit, so setMaxRows is skipped and the filter keeps its own
        // default.
        boolean returnMaxResults = wfOptions.getMaxResults() != Integer.MAX_VALUE;
        if (returnMaxResults)
            filter.setMaxRows(wfOptions.getMaxResults());

        if (wfOptions.getReturnOnlyCounts())
            filter.setRetrieveCount(true);


        // Without an explicit sort field, process-definition searches sort by name and every other
        // search by process instance id, so a sort column is always set.
        Criteria sortOrder = new Criteria();

        if (wfOptions.getSortFieldName() != null) {
            sortOrder.setOrderBy(wfOptions.getSortFieldName(), wfOptions.getSortDirection().toString());
        } else {
            sortOrder.setOrderBy(wfOptions instanceof IWFProcessDefinitionFindOptions ? WFConditionAttribute.name.toString() : WFConditionAttribute.processInstanceId.toString());
        }
        filter.setSortOrder(sortOrder);

        //apply due date counts
        if (wfOptions instanceof IWFActivityInstanceFindOptions) {

            // Due-date counts apply only to activity-instance searches that ask for them, and
            // grouping by a field is optional.
            IWFActivityInstanceFindOptions aiOptions = (IWFActivityInstanceFindOptions) wfOptions;

            if (aiOptions.isIncludeDueDateCounts()) {
                filter.setDueDateCountOnProcess(aiOptions.isDueDateCountsOnProcess());
                filter.setDateScope(aiOptions.getDueDateCountsScope().toString());

                if (aiOptions.getDueDateCountsGroupByField() != null) {
                    filter.setGroupByColumn(aiOptions.getDueDateCountsGroupByField().toString());
                }

            }
        }

        return filter;

    }

    /**
     * Every result must have a due date, and a given getDueDate adds an exact-match condition. A
     * negative start row falls back to 0 and a negative last row to the max results; duplicates
     * are allowed in the result.
     */
    public static WFActivityNotificationFilter createActivityNotificationFilter(IWFActivityNotificationFindOptions findOptions) {

        WFActivityNotificationFilter filter = null;

        // use a dedicated filter when only today's notifications are requested
        if (findOptions.isForToday()) {

            filter = new WFActivityNotificationFilter("findActivityNotificationsForToday");
        } else {
            filter = new WFActivityNotificationFilter("findActivityNotifications");
        }

        Criteria criteria = new Criteria();

        //making sure that due date set
        criteria.addCondition("dueDate", "is", "not null");

        if (findOptions.getDueDate() != null) {
            criteria.addCondition("dueDate", "=", PersistenceUtil.getDataTypeUtil().objectToWhereClauseValue(findOptions.getDueDate()));
        }
        filter.setFilter(criteria);

        if(findOptions.getIsPagingOn()) {
            filter.setIsPagingEnabled(true);
        }

        if (findOptions.getReturnStartRow() > -1)
            filter.setStartRow(findOptions.getReturnStartRow());
        else
            filter.setStartRow(0);

        if (findOptions.getReturnLastRow() > -1)
            filter.setLastRow(findOptions.getReturnLastRow());
        else
            filter.setLastRow(findOptions.getMaxResults());

        boolean returnMaxResults = findOptions.getMaxResults() != Integer.MAX_VALUE;
        if (returnMaxResults)
            filter.setMaxRows(findOptions.getMaxResults());


        // Unlike createWFSearchFilter, no default sort is set when no field is given.
        Criteria sortOrder = new Criteria();
        if (findOptions.getSortFieldName() != null) {
            sortOrder.setOrderBy(findOptions.getSortFieldName(), findOptions.getSortDirection().toString());
            filter.setSortOrder(sortOrder);
        }

        filter.setAllowDuplicates(true);

        return filter;

    }


    /**
     * Sends each condition to the builder for its type and adds the result. A builder returns null
     * when it has no usable value, and that condition is skipped, as are unrecognised types. It
     * appends to the given Criteria and returns that same object.
     */
    private static Criteria generateCriteria(List<IWFSearchCondition> wfConditions, Criteria wfCriteria) {
        for (int i = 0; i < wfConditions.size(); i++) {
            IWFSearchCondition wfCondition = wfConditions.get(i);

            Condition condition = null;
            if (wfCondition.getType().equals(WFSearchConditionType.SimpleCondition)) {
                condition = generateSimpleCondition(((WFSearchSimpleConditionImpl) wfCondition));
                if (condition != null) {
                    wfCriteria.addCondition(condition);
                }
            } else if (wfCondition.getType().equals(WFSearchConditionType.RangeCondition)) {
                condition = generateRangeCondition(((WFSearchRangeConditionImpl) wfCondition));
                if (condition != null) {
                    wfCriteria.addCondition(condition);
                }
            } else if (wfCondition.getType().equals(WFSearchConditionType.InCondition)) {
                condition = generateInCondition(((WFSearchInConditionImpl) wfCondition));
                if (condition != null) {
                    wfCriteria.addCondition(condition);
                }
            }
        }

        return wfCriteria;

    }

    /**
     * A simple condition carries one value, and a null value produces no condition. The
     * case-insensitive flag is read only when a value is present.
     */
    private static Condition generateSimpleCondition(WFSearchSimpleConditionImpl cond) {

        String poAttrName = cond.getAttribute().toString();
        boolean compareCaseInsensitive = false;

        List<Object> values = new ArrayList<>();

        Object val = cond.getValue().getObjectValue();
        if(val != null) {
            compareCaseInsensitive = cond.getCompareAsCaseInsensitive();
            values.add(val);
        }

        if(values.size() == 0) {
            return null;
        }

        // Sdk2PersistenceHelperUtil maps the API operator code to the persistence operator.
        String operator = Sdk2PersistenceHelperUtil.mapToPersistenceObjectOperator(cond.getOperator());

        StringBuilder value = new StringBuilder();
        for(Object v : values) {
            if(value.length() > 0) {
                value.append(", ");
            }
            // The data type utility renders each value for a where clause; with a single value,
            // the loop produces just that rendering.
            value.append(PersistenceUtil.getDataTypeUtil().objectToWhereClauseValue(v));
        }

        // wrap the value list in parentheses for list operators
        if(cond.getOperator() == 9) {
            value.insert(0, "(");
            value.append(")");
        }

        Condition condition = new Condition(poAttrName, operator, value.toString(), compareCaseInsensitive);

        return condition;
    }

    /**
     * Null values are dropped first, so values 1, null, 3 become two renderings joined by ", ",
     * and when all values are null no condition is returned. The case-insensitive flag is always
     * false here.
     */
    private static Condition generateInCondition(WFSearchInConditionImpl cond) {

        String poAttrName = cond.getAttribute().toString();
        boolean compareCaseInsensitive = false;

        List<Object> values = new ArrayList<>();
        for(Value value : cond.getValues()) {
            Object val = value.getObjectValue();

            if(val != null) {
                values.add(val);
            }
        }

        if(values.size() == 0) {
            return null;
        }

        String operator = Sdk2PersistenceHelperUtil.mapToPersistenceObjectOperator(cond.getOperator());

        StringBuilder value = new StringBuilder();
        for(Object v : values) {
            if(value.length() > 0) {
                value.append(", ");
            }
            value.append(PersistenceUtil.getDataTypeUtil().objectToWhereClauseValue(v));
        }

        // wrap the value list in parentheses for list operators
        if(cond.getOperator() == 9) {
            value.insert(0, "(");
            value.append(")");
        }

        Condition condition = new Condition(poAttrName, operator, value.toString(), compareCaseInsensitive);

        return condition;
    }

    /**
     * Both bounds are required, and if either is null the range is dropped. The value is rendered
     * as "low and high" and paired with the mapped operator.
     */
    private static Condition generateRangeCondition(WFSearchRangeConditionImpl cond) {

        String poAttrName = cond.getAttribute().toString();
        boolean compareCaseInsensitive = false;

        Object lowVal = cond.getLowValue().getObjectValue();
        Object highVal = cond.getHighValue().getObjectValue();

        if(lowVal != null && highVal != null) {

            String operator = Sdk2PersistenceHelperUtil.mapToPersistenceObjectOperator(cond.getOperator());

            StringBuilder value = new StringBuilder();
            value.append(PersistenceUtil.getDataTypeUtil().objectToWhereClauseValue(lowVal));
            value.append(" and ");
            value.append(PersistenceUtil.getDataTypeUtil().objectToWhereClauseValue(highVal));

            Condition condition = new Condition(poAttrName, operator, value.toString(), compareCaseInsensitive);

            return condition;
        }

        return null;
    }


    /**
     * Collects the user names of all members recursively; only non-group members add names, so a
     * group whose members are all empty groups yields an empty set.
     */
    private static Set<String> explodeGroup(GroupVO group) {

        Set<String> exploded = new HashSet<>();

        List<ActorVO> members = group.getMembers();

        for (ActorVO member : members) {


            if (member instanceof GroupVO) {
                // The member is replaced by the cache's copy found by actor id, which must itself
                // be a GroupVO for the recursive call.
                member = UserGroupCache.getActor(member.getActorId());

                //OK, this is a group and need to go deeper
                exploded.addAll(explodeGroup((GroupVO) member));

            } else {
                exploded.add(member.getName());
            }

        }

        return exploded;
    }

    /**
     * Flattens nested collections into their string forms and drops nulls, so [["a","b"], null,
     * "c", "a"] gives {"a","b","c"}. A scalar gives a one-element set and null gives an empty set.
     */
    static Set<String> flatSet(final Object evalValue){
        Set<String> ret = new HashSet<String>();
        if(evalValue instanceof Collection<?>){
            for(Object child : (Collection<?>)evalValue){
                ret.addAll(flatSet(child));
            }
        } else if(evalValue != null) {
            ret.add(evalValue.toString());
        }
        return ret;
    }
    
    /**
     * Returns the named enum value followed by its parents up to the root: "Child", whose parent
     * is "Parent", whose parent is null, gives ["Child", "Parent"]. Each name on the chain must
     * resolve in fieldDef.
     */
    static List<String> getEnumAncestorsByChildName(String name, IFieldDefinition fieldDef) {
        List<String> ancestorsAndSelf = new ArrayList<String>();
        String currentName = name;
        while(currentName != null) {
            IEnumValue val = fieldDef.getEnumValue(currentName);
            ancestorsAndSelf.add(val.getName());
            currentName = val.getParentName();
        }
        return ancestorsAndSelf;
    }
}
