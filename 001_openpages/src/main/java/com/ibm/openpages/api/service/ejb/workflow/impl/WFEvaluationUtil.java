/*
 * Evaluates workflow expressions and conditions against an evaluation context. evaluate turns an
 * eval unit into a value: attribute text, calculations, lists, currency maps, dates, if/else and
 * switch choices, and field values, counts or sets of related objects. evaluateCondition combines
 * groups and compares relational operands through evaluateRelCondition, recording per-object
 * outcomes and localized messages in a WFConditionReport. The two call each other recursively, and
 * attribute text is resolved through internalResolveAttribute and getFieldValue, whose format flag
 * chooses display text over raw values. Other entry points build SDK search conditions from
 * conditions and collect the object types an action references.
 */
package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.configuration.ICurrency;
import com.ibm.openpages.api.configuration.ISOCurrencyCode;
import com.ibm.openpages.api.configuration.SortField;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ILabel;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.metadata.LogicalOperatorType;
import com.ibm.openpages.api.resource.IBooleanField;
import com.ibm.openpages.api.resource.ICurrencyField;
import com.ibm.openpages.api.resource.IDateField;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IFloatField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IIdField;
import com.ibm.openpages.api.resource.IIntegerField;
import com.ibm.openpages.api.resource.IMultiEnumField;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.security.IUser;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.ISecurityService;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.resource.GRCObjectImpl;
import com.ibm.openpages.api.service.local.resource.ResourceImpl;
import com.ibm.openpages.api.service.local.workflow.WFObjectFieldEvalImpl;
import com.ibm.openpages.api.service.local.workflow.WFObjectsEvalImpl;
import com.ibm.openpages.api.service.local.workflow.WFRelationalConditionEvalImpl;
import com.ibm.openpages.api.service.local.workflow.WFStringEvalImpl;
import com.ibm.openpages.api.service.local.workflow.WFTransitionCommentImpl;
import com.ibm.openpages.api.workflow.IEvaluationContext;
import com.ibm.openpages.api.workflow.IWFAction;
import com.ibm.openpages.api.workflow.IWFActivityInstance;
import com.ibm.openpages.api.workflow.IWFAdvancedLogicConditionEval;
import com.ibm.openpages.api.workflow.IWFCalculationEval;
import com.ibm.openpages.api.workflow.IWFConditionEval;
import com.ibm.openpages.api.workflow.IWFConditionGroupEval;
import com.ibm.openpages.api.workflow.IWFCurrencyEval;
import com.ibm.openpages.api.workflow.IWFDateEval;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.IWFFieldSetter;
import com.ibm.openpages.api.workflow.IWFIfElseEval;
import com.ibm.openpages.api.workflow.IWFListEval;
import com.ibm.openpages.api.workflow.IWFObjectCountEval;
import com.ibm.openpages.api.workflow.IWFObjectFieldEval;
import com.ibm.openpages.api.workflow.IWFObjectsEval;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.IWFRangeEval;
import com.ibm.openpages.api.workflow.IWFRelationalConditionEval;
import com.ibm.openpages.api.workflow.IWFStringEval;
import com.ibm.openpages.api.workflow.IWFSwitchesEval;
import com.ibm.openpages.api.workflow.IWFTransition;
import com.ibm.openpages.api.workflow.IWFTransitionComment;
import com.ibm.openpages.api.workflow.WFConditionReport;
import com.ibm.openpages.api.workflow.WFEvalResult;
import com.ibm.openpages.api.workflow.WFEvalType;
import com.ibm.openpages.api.workflow.WFException;
import com.ibm.openpages.api.workflow.WFObjectReferenceType;
import com.ibm.openpages.api.workflow.WFRelationalOperatorType;
import com.ibm.openpages.api.workflow.actions.IWFCustomActionDef;
import com.ibm.openpages.api.workflow.actions.IWFCustomProperty;
import com.ibm.openpages.api.workflow.actions.IWFOperationContext;
import com.ibm.openpages.api.workflow.actions.WFAdvancedEvalResult;
import com.openpages.aurora.cache.UserGroupCache;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.aurora.service.admin.i18n.I18NManager;
import com.openpages.aurora.service.persistence.PersistenceUtil;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.admin.displaytype.IDisplayType;
import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.application.util.ObjectNameUtil;
import com.openpages.sdk.i18n.I18NCache;
import com.openpages.sdk.i18n.I18NLocaleCache;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.search.ActorInGroupCondition;
import com.openpages.sdk.search.Condition;
import com.openpages.sdk.search.ConditionGroup;
import com.openpages.sdk.search.ContentTypeCriteria;
import com.openpages.sdk.search.InCondition;
import com.openpages.sdk.search.IsEmptyCondition;
import com.openpages.sdk.search.MultiValueCondition;
import com.openpages.sdk.search.SimpleCondition;
import com.openpages.sdk.trigger.TriggerUtil;

import java.sql.Date;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;

/**
 * Evaluates condition and value using given user/resource/transition context.
 */
public class WFEvaluationUtil
{
	/**
	 * Outcome of one comparison. invalid is returned when an operand the operator needs is missing
	 * or the operator is unsupported, so callers can tell a failed match from a comparison that
	 * could not be made.
	 */
	enum RelEvalResult
	{
		pass,fail,invalid
	};

    /**
     * Attribute names matched exactly in internalResolveAttribute. END_USER yields the name of the
     * user the text is resolved for, which can differ from the context user.
     */
    public static final String END_USER = "END_USER";

    /**
     * TODAY yields the creation day of the current activity instance when there is one, else the
     * context's today. Attributes that start with #TODAY go to TriggerUtil instead.
     */
    public static final String TODAY = "TODAY";

    public static final String APPLICATION_URL = "APPLICATION_URL";

    public static final String COGNOS_URL = "COGNOS_URL";

    /**
     * RESOURCE_ID yields the context's resource id. TASK_VIEW_URL joins the application URL
     * property, a task-view path and that id.
     */
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final String TASK_VIEW_URL = "TASK_VIEW_URL";

    /**
     * Prefixes written as Name/rest. ApplicationText/ looks up a localized text key and expands
     * attributes inside the result. ObjectText/ returns a field label when the rest contains a
     * colon and a type label otherwise.
     */
    public static final String APPLICATION_TEXT = "ApplicationText";

    public static final String OBJECT_TEXT = "ObjectText";

    /**
     * Setting/ reads a configuration property. DaysFromNow/ resolves the rest as an attribute and
     * returns the days from the current date to it.
     */
    public static final String SETTING = "Setting";
    
    public static final String DAYS_FROM_NOW = "DaysFromNow";

    /**
     * Property names that follow "System Fields:" in getFieldValue; their values are computed
     * there rather than read from an object field.
     */
    public static final String TASK_VIEW_URL_PROP = "Task View URL";

    public static final String OBJ_TYPE_LABEL = "Object Type Label";

    /**
     * Resolves to the context user's name even when text is resolved for another user.
     */
    public static final String WORKFLOW_ACTION_USER = "WORKFLOW_ACTION_USER";

    /**
     * Application property key whose value is the base of APPLICATION_URL and of the task view
     * links.
     */
    public static final String AURORA_PROP_APP_URL = "application.url.path";

    /**
     * Prefixes of the variable part of an exprVar/field/sort attribute, read by
     * exprVar2ObjectsEval. Any text after a colon in the variable names the object type.
     */
    public static final String VAR_PRIMARY_PARENT = "PrimaryParent";

    public static final String VAR_TYPED_PARENT = "Parent:";

    public static final String VAR_TYPED_CHILD = "Child:";

    public static final String VAR_PREFERENCE = "Preference";

    /**
     * Sort segments after the field: AscBy:F sorts ascending on F and DescBy:F descending; other
     * segments are ignored.
     */
    public static final String ASC_ORDER_PREFIX = "AscBy:";

    public static final String DESC_ORDER_PREFIX = "DescBy:";

    /**
     * Captures the text between [$ and $] without the markers. [^$]+ keeps each match inside one
     * pair, so "a [$X$] b [$Y|trim(2,.)$]" yields X and Y|trim(2,.).
     */
    static final Pattern attributePattern = Pattern.compile("(?<=\\[\\$)[^\\$]+(?=\\$\\])");

/**
 * Splits an attribute from an optional function suffix: in X|trim(3,~) the attribute is X and the
 * function trim(3,~). Only the first suffix is used.
 */
private static final String ATTRIBUTE_FUNCTION_SEPARATOR = "\\|";
/**
 * Accepts a letter-only function name followed by parenthesised arguments; group 1 is the name
 * that picks the function.
 */
private static final Pattern functionPattern = Pattern.compile("([a-zA-Z]+)\\s*(\\(\\s*)(.*)(\\s*\\))");
/**
 * Parses trim arguments. Group 3 is the digits-only length and group 5 everything after the comma
 * up to the closing parenthesis, so trim(3,~) gives 3 and ~.
 */
private static final Pattern trimFunctionPattern = Pattern.compile("([a-zA-Z]+)\\s*(\\(\\s*)([0-9]+)(,)\\s*(.*)\\s*(\\))");
private static final String FUNCTION_TRIM = "trim";

    /**
     * Shapes object-based values. singleValue demands exactly one object and unwraps one-element
     * results. preserveList keeps lists even of one element. A null type unwraps like singleValue
     * but does not demand exactly one object.
     */
    public enum ExpectedType
    {
		singleValue,
		preserveList;
	};

    /**
     * Validation message codes keyed by the operator's string form plus whether the positive form
     * failed. evaluateCondition looks up relOp + !invertMatch, so a failed plain equals finds
     * equals+true and a failed inverted equals finds equals+false.
     */
    private static final Map<String, Integer> FIELD_ERRORS = new HashMap<String, Integer>();
    static
    {
    	FIELD_ERRORS.put(WFRelationalOperatorType.empty+String.valueOf(true), WFException.VALIDATION_ERROR_FIELD_EMPTY);
    	FIELD_ERRORS.put(WFRelationalOperatorType.empty+String.valueOf(false), WFException.VALIDATION_ERROR_FIELD_NOT_EMPTY);

    	FIELD_ERRORS.put(WFRelationalOperatorType.equals+String.valueOf(true), WFException.VALIDATION_ERROR_FIELD_EQUAL);
    	FIELD_ERRORS.put(WFRelationalOperatorType.equals+String.valueOf(false), WFException.VALIDATION_ERROR_FIELD_NOT_EQUAL);

    	FIELD_ERRORS.put(WFRelationalOperatorType.regex+String.valueOf(true), WFException.VALIDATION_ERROR_FIELD_LIKE);
    	FIELD_ERRORS.put(WFRelationalOperatorType.regex+String.valueOf(false), WFException.VALIDATION_ERROR_FIELD_NOT_LIKE);

    	FIELD_ERRORS.put(WFRelationalOperatorType.contains+String.valueOf(true), WFException.VALIDATION_ERROR_FIELD_LIKE);
    	FIELD_ERRORS.put(WFRelationalOperatorType.contains+String.valueOf(false), WFException.VALIDATION_ERROR_FIELD_NOT_LIKE);

    	// startsWith, endsWith and the ordering operators below have only positive entries. Their
    	// inverted forms miss the table and get the generic match codes.
    	FIELD_ERRORS.put(WFRelationalOperatorType.startsWith+String.valueOf(true), WFException.VALIDATION_ERROR_FIELD_LIKE);
    	FIELD_ERRORS.put(WFRelationalOperatorType.endsWith+String.valueOf(true), WFException.VALIDATION_ERROR_FIELD_LIKE);

    	FIELD_ERRORS.put(WFRelationalOperatorType.in+String.valueOf(true), WFException.VALIDATION_ERROR_FIELD_IN);
    	FIELD_ERRORS.put(WFRelationalOperatorType.in+String.valueOf(false), WFException.VALIDATION_ERROR_FIELD_NOT_IN);

    	FIELD_ERRORS.put(WFRelationalOperatorType.inHierarchy+String.valueOf(true), WFException.VALIDATION_ERROR_FIELD_HIERARCHY_IN);
    	FIELD_ERRORS.put(WFRelationalOperatorType.inHierarchy+String.valueOf(false), WFException.VALIDATION_ERROR_FIELD_HIERARCHY_NOT_IN);

    	FIELD_ERRORS.put(WFRelationalOperatorType.matchesAny+String.valueOf(true), WFException.VALIDATION_ERROR_FIELD_MATCHES_ANY);
    	FIELD_ERRORS.put(WFRelationalOperatorType.matchesAny+String.valueOf(false), WFException.VALIDATION_ERROR_FIELD_MATCHES_NONE);

    	FIELD_ERRORS.put(WFRelationalOperatorType.actorInGroup+String.valueOf(true), WFException.VALIDATION_ERROR_FIELD_IN_GROUP);
    	FIELD_ERRORS.put(WFRelationalOperatorType.actorInGroup+String.valueOf(false), WFException.VALIDATION_ERROR_FIELD_NOT_IN_GROUP);

    	FIELD_ERRORS.put(WFRelationalOperatorType.greaterThan+String.valueOf(true), WFException.VALIDATION_ERROR_FIELD_GREATER);

    	FIELD_ERRORS.put(WFRelationalOperatorType.greaterThanOrEqualTo+String.valueOf(true), WFException.VALIDATION_ERROR_FIELD_GREATER_EQUAL);

    	FIELD_ERRORS.put(WFRelationalOperatorType.lessThan+String.valueOf(true), WFException.VALIDATION_ERROR_FIELD_LESS);

    	FIELD_ERRORS.put(WFRelationalOperatorType.lessThanOrEqualTo+String.valueOf(true), WFException.VALIDATION_ERROR_FIELD_LESS_EQUAL);
    }

    /**
     * Formats value for display.
     */
	@SuppressWarnings("unchecked")
	static String formatValue(IEvaluationContext context, IWFObjectFieldEval field, Object resolvedValue, IWFObjectFieldEval nameField)
	{
		String name = null;
		// Starts from toString, so values of unlisted types, and values whose field lookup fails,
		// display as raw text; null shows as empty.
		String val = resolvedValue!=null?resolvedValue.toString():"";
		
    	// The locale comes from the context user, not from any user passed for resolution.
    	Locale locale = getLocale(context, context.getUser());
    	NumberFormat nf = NumberFormat.getInstance(locale);
    	// Typed values are formatted directly. Only other values, typically strings, go through
    	// the field-definition lookup below, which parses them to a typed value and recurses.
    	if(resolvedValue instanceof LocalDate)
    	{
    		val = formatLocalDate((LocalDate)resolvedValue, locale );
		}
		else if(resolvedValue instanceof Boolean)
		{
            val = context.getServiceFactory().createConfigurationService()
                    .getLocalizedApplicationText(((Boolean) resolvedValue) ? "com.label.boolean.true" : "com.label.boolean.false", locale);
		}
		else if(resolvedValue instanceof Integer)
		{
			val = nf.format(((Integer)resolvedValue).longValue());
		}
		else if(resolvedValue instanceof Long)
		{
			val = nf.format(((Long)resolvedValue).longValue());
		}
		else if(resolvedValue instanceof Double)
		{
			val = nf.format(((Double) resolvedValue).doubleValue());
		}
        else if(resolvedValue instanceof Collection)
        {
            StringBuilder sb = new StringBuilder();
            // Each item is formatted without a name field and joined with commas; for example
            // [1000, 2500] in an en_US locale gives "1,000, 2,500".
            for(Object item:(Collection<Object>) resolvedValue)
            {
                if (sb.length() > 0)
                {
                    sb.append(", ");
                }
                sb.append(formatValue(context, field, item, null));
            }
            val = sb.toString();
        }
		else if (resolvedValue instanceof Map)
		{
			// Maps are treated as currency maps like those from currField2Map or the currency
			// eval.
			val = formatCurrency(context, (Map<String, Object>)resolvedValue, context.getUser());
		}
		else if (field!=null)
		{
			IMetaDataService ms = context.getServiceFactory().createMetaDataService();
			ITypeDefinition typeDef = null;
            IFieldDefinition fieldDef = null;
			// The type comes from the field's explicit object type, else the context type for self
			// references or the preference type. For other references typeDef stays null. Any
			// failure in lookup or parsing is swallowed and the raw text kept.
			try 
			{
				if (field.getObjectType()!=null)
				{
					typeDef = ms.getType(field.getObjectType());
				}
				else if (WFObjectReferenceType.self.equals(field.getReferenceType()))
				{
					typeDef = context.getObjectType();
				}
				else if (WFObjectReferenceType.preference.equals(field.getReferenceType()))
				{
					typeDef = ms.getType(EvaluationContext.TYPE_PREFS);
				}
                fieldDef = ms.getField(normalizeFieldName(field.getField()));
                IDisplayType dType = ObjectProfileCache.getDisplayType(Helper.convert(ContentTypeId.class, typeDef.getId()),
                        Helper.convert(PropertyTypeId.class, fieldDef.getId()));
                // The raw text is parsed to the field's Java type and fed back through
                // formatValue. For example "12.5" on a float field becomes 12.5 formatted in the
                // user's locale.
                switch(fieldDef.getDataType())
                {
                    case DATE_TYPE:
                        val = formatValue(context, field, LocalDate.parse(val), null);
                        break;

                    case BOOLEAN_TYPE:
                        val = formatValue(context, field, Boolean.valueOf(val), null);
                        break;

                    case INTEGER_TYPE:
                        val = formatValue(context, field, Long.valueOf(val), null);
                        break;

                    case FLOAT_TYPE:
                    case CURRENCY_TYPE:
                        val = formatValue(context, field, Double.valueOf(val), null);
                        break;

                    case ENUM_TYPE:
                    case MULTI_VALUE_ENUM:
                        // Enum text is taken as the value name and replaced by its label in the
                        // user's locale.
                        val = fieldDef.getEnumValue(val).getLocalizedLabels().get(locale);
                        break;

                    case STRING_TYPE:
                        // Only string fields whose display type marks them as actors are turned
                        // into user display names.
                        if(WFUtil.isActorDType(dType))
                        {
                            val = formatActors(context.getServiceFactory().createSecurityService(), val, locale);
                        }
                        break;

                    default:
                        break;
                }
			}
			catch(Exception e)
			{
			}
		}
		
		// With a name field the result reads [field label]:[value], the label coming from
		// formatObjectField.
		if (nameField!=null){
			name = formatObjectField(context, nameField);
			val = "["+name+"]:["+val+"]";
		}
		return val;
	}
	
	/**
	 * Formats the Object field structure for dispaly.
	 */
	private static String formatObjectField(IEvaluationContext context, IWFObjectFieldEval field)
	{
		String key = null;
		String objectType = field.getObjectType();
		// type of source object
		switch(field.getReferenceType())
		{
		// Picks a localized pattern by reference type. Parent and child references share the
		// related pattern.
		case self:
			key = "com.wf.object.field.format";
			break;
		case parent:
		case child:
			key = "com.wf.related.field.format";
			break;
		// A direct parent uses the parent pattern only when honorPrimary is set; otherwise it
		// falls through into directChild.
		case directParent:
			// special case
			if ((field.getHonorPrimary()!=null && field.getHonorPrimary()))
			{
				key = "com.wf.parent.field.format";
				break;
			}
		case directChild:
			key = "com.wf.related.field.format";
			break;
		case preference:
			key = "com.wf.preference.field.format";
			// Preference fields without an explicit type are labelled with the preferences type.
			if (objectType==null)
			{
				objectType = EvaluationContext.TYPE_PREFS;
			}
			break;
		}

		IMetaDataService ms = context.getServiceFactory().createMetaDataService();
		// When no case set a key, format is null and the method returns null.
		String format = key!=null?context.getServiceFactory().createConfigurationService()
				.getLocalizedApplicationText(key, getLocale(context, context.getUser())):null;
		String objectTypeLabel = objectType;
		String fieldLabel = field.getField();
		// Labels default to the raw type and field names if the metadata lookup fails.
		try
		{
			if (objectType!=null)
			{
				objectTypeLabel = ms.getType(objectType).getLocalizedPluralLabel();
			}
			fieldLabel = ms.getField(normalizeFieldName(field.getField())).getLocalizedLabel();
		}
		catch(Exception e)
		{
			
		}
		// Pattern argument 0 is the field label and argument 1 the plural type label.
		return format!=null?MessageFormat.format(format, fieldLabel, objectTypeLabel):null;
	}
	
	/**
	 * Normalizes the value for equality comparison.
	 */
	static Object normalizeForEquate(Object obj)
	{
		// Numbers of any listed width and numeric text become Double, so equals compares them by
		// value: Integer 5, Long 5 and "5.0" all become 5.0 and print the same.
		if (obj instanceof Map)
		{
			// A currency map compares by its base amount. Maps from the currency eval hold no
			// baseAmount and so become null.
			obj = ((Map<String, Object>)obj).get("baseAmount");
		}
        else if(obj instanceof Float)
        {
            obj = ((Float) obj).doubleValue();
        }
		else if(obj instanceof Double)
		{
			// no change
		}
		else if(obj instanceof Long)
		{
			obj = ((Long) obj).doubleValue();
		}
		else if(obj instanceof Integer)
		{
			obj = ((Integer) obj).doubleValue();
		}
		else if (obj!=null)
		{
			try
			{
				// Non-numeric text stays a String and is compared as text.
				obj = Double.valueOf(obj.toString()); 
			}
			catch(NumberFormatException nfe)
			{
				// not a number
			}
		}
		return obj;
	}

    /**
     * Evaluates numeric condition.
     */
	public static boolean evaluateNumericCondition(Double left, Double right, WFRelationalOperatorType relOp){
		// Passes no field definition and no inversion. Both an invalid and a failed comparison
		// return false.
		RelEvalResult result = evaluateRelCondition(null, left, right, relOp, false);
		return result.equals(RelEvalResult.pass);
	}
	
    /**
     * Evaluates the relational condition using field definition and given relational operation.
     */
	@SuppressWarnings("unchecked")
	static RelEvalResult evaluateRelCondition(IFieldDefinition fieldDef, Object left, Object right, WFRelationalOperatorType relOp, Boolean invertMatch)
    {
    	// equals is default
		if (relOp==null)
		{
			// A missing operator means equals.
			relOp = WFRelationalOperatorType.equals;
		}
    	// result holds the match and valid whether the operator could be applied. Only cases that
    	// cannot compare set valid to false.
    	boolean result = true;
    	boolean valid = true;

        // unwrap single-element collections (right side is kept as a collection for 'in')
        if(left instanceof Collection && ((Collection) left).size() == 1)
        {
        	// A one-element left collection becomes its element, so a single-valued field read as
        	// a list compares like a scalar.
        	left = ((Collection<Object>) left).iterator().next();
        }
        // For in, the right side stays a collection so a single allowed value is still checked
        // with contains. Every other operator unwraps it too.
        if(right instanceof Collection && ((Collection) right).size() == 1 && !WFRelationalOperatorType.in.equals(relOp))
        {
			right = ((Collection<Object>) right).iterator().next();
        }

        switch(relOp)
        {
            case equals:
                // Two collections compare as multisets after normalization, so [1, "2"] equals
                // [2.0, 1.0] in any order.
                if(left instanceof Collection && right instanceof Collection)
                {
					left = ((Collection<Object>) left).stream()
                            .map(WFEvaluationUtil::normalizeForEquate).collect(Collectors.toList());
					right = ((Collection<Object>) right).stream()
                            .map(WFEvaluationUtil::normalizeForEquate).collect(Collectors.toList());
					result = CollectionUtils.isEqualCollection((Collection<Object>) left, (Collection<Object>) right);
                }
                else
                {
                    // Otherwise both sides are normalized and compared through toString. null
                    // equals only null, and a collection compares by its printed form.
                    left = normalizeForEquate(left);
                    right = normalizeForEquate(right);
                    result = Objects
                            .equal(left != null ? left.toString() : null, right != null ? right.toString() : null);
                }
				break;

			case lessThan:
			case lessThanOrEqualTo:
			case greaterThan:
			case greaterThanOrEqualTo:
				// Currency maps are compared by base amount.
				if (left instanceof Map)
				{
					left = ((Map<String,Object>)left).get("baseAmount");
				}
				if (right instanceof Map)
				{
					right = ((Map<String,Object>)right).get("baseAmount");
				}
				// A null operand makes the comparison invalid rather than failed.
				if(left != null && right != null)
				{
                    int compare = 0;
                    // Dates compare chronologically only when both sides are LocalDate. Anything
                    // else is parsed from its text as a double; for example "10" against 9 gives
                    // compare > 0.
                    if(left instanceof LocalDate && right instanceof LocalDate)
                    {
                        compare = ((LocalDate) left).compareTo((LocalDate) right);
                    }
                    else
                    {
						compare = Double.compare(Double.valueOf(left.toString()), Double.valueOf(right.toString()));
                    }
                    // The sign of compare selects which operators pass. Equality passes only the
                    // OrEqualTo forms: 5 against 5 passes lessThanOrEqualTo but fails lessThan.
                    if(compare < 0)
                    {
                        result = WFRelationalOperatorType.lessThan.equals(relOp)
                                || WFRelationalOperatorType.lessThanOrEqualTo.equals(relOp);
                    }
                    else
                    {
						if(compare > 0)
                        {
							result = WFRelationalOperatorType.greaterThan.equals(relOp)
                                    || WFRelationalOperatorType.greaterThanOrEqualTo.equals(relOp);
                        }
						else 
						{
							// equal
							result = WFRelationalOperatorType.lessThanOrEqualTo.equals(relOp)
									|| WFRelationalOperatorType.greaterThanOrEqualTo.equals(relOp);	
						}
                    }
				}
				else
				{
					valid = false;
				}
				break;

			case in:
                if (left != null && right != null)
                {
                    // A scalar right side is wrapped so contains works. Membership uses equals
                    // without normalization, so 5 and "5" do not match.
                    if (!(right instanceof Collection))
                    {
                        right = Arrays.asList(right);
                    }
                    // A list on the left passes only if it is non-empty and every item is allowed:
                    // [A, B] in [A, B, C] passes, [A, D] fails and [] fails.
                    if (left instanceof List)
                    {
                        result = ((List<Object>) left).size() > 0;
                        for (Object leftItem : (List<Object>) left)
                        {
                            result &= ((Collection<Object>) right).contains(leftItem);
                        }
                    }
                    else
                    {
						result = ((Collection<Object>) right).contains(left);
                    }
                }
                else {
					valid = false;
				}

				break;

			case inHierarchy:
                // A missing right side is invalid, while a blank left value simply fails.
                if(right == null)
                {
                    valid = false;
				}
                else if(java.util.Objects.toString(left, "").isEmpty())
                {
                    result = false;
                }
                else
                {
						Collection<?> rightCollection = (right instanceof Collection) 
	                                                ? (Collection<?>) right : Collections.singleton(right);
	
	                    // The hierarchy check needs the enum field definition, so a call without
	                    // one is invalid.
	                    if(fieldDef == null)
	                    {
	                        valid = false;
	                    }
	                    else
	                    {
	                    	if (left instanceof List)
	                        {
	                            result = ((List<Object>)left).size()>0;
	                            for(Object leftItem : (List<Object>)left) {
	                            	// Each left enum name passes when any right value is among the
	                            	// names getEnumAncestorsByChildName returns for it. With a
	                            	// list on the left, every item must pass.
	                            	List<String> ancestorsAndSelf = WFUtil.getEnumAncestorsByChildName(leftItem.toString(),fieldDef);
	                                result &= rightCollection.stream().anyMatch(ancestorsAndSelf::contains);
	                            }	
	                        }
	                    	else
	                        {
		                        List<String> ancestorsAndSelf = WFUtil.getEnumAncestorsByChildName(left.toString(),fieldDef);
		                        result = rightCollection.stream().anyMatch(ancestorsAndSelf::contains);
	                        }
	                    }
                	
				}
				break;

			case matchesAny:
                if (left != null && right != null)
                {
                    // Scalars are wrapped, so the check is whether the sides share an element: [A,
                    // B] against C fails, and against [B, C] it passes.
                    left = left instanceof Collection ? left : Collections.singletonList(left);
                    right = right instanceof Collection ? right : Collections.singletonList(right);
                    result = CollectionUtils.containsAny((Collection<Object>) left, (Collection<Object>) right);
                }
                else
                {
                    valid = false;
                }
                break;

            // The text operators work on the toString of both sides and are case-sensitive.
            case contains:
				if(left != null && right != null)
				{
					result = left.toString().contains(right.toString());
				}
                else
                {
					valid = false;
				}
                break;

			case startsWith:
				if(left != null && right != null)
				{
					result = left.toString().startsWith(right.toString());
				}
                else
                {
					valid = false;
				}
                break;

			case endsWith:
				if(left != null && right != null)
				{
					result = left.toString().endsWith(right.toString());
				}
                else
                {
					valid = false;
				}
                break;

			case regex:
				if(left != null && right != null)
				{
					// String.matches needs the whole left text to match, so the pattern ab fails
					// on abc while ab.* passes.
					result = left.toString().matches(right.toString());
				}
                else
                {
					valid = false;
				}
                break;

			case empty:
				// empty never yields invalid: null, empty text and empty collections pass.
				result = left == null || left.toString().isEmpty() || (left instanceof Collection && ((Collection<?>) left).isEmpty());
                break;

            case actorInGroup:
                // A missing right side is invalid; a blank or empty left fails.
                if(right == null)
                {
                    valid = false;
                }
                else
                {
                    if(left == null || left.toString().isEmpty()
                            || (left instanceof Collection && ((Collection<?>) left).isEmpty()))
                    {
                        result = false;
                    }
                    else
                    {
                        // need to check recursively
                        Set<String> users = WFUtil.flatSet(left);
                        // Right names that UserGroupCache does not know as groups are dropped and
                        // logged. The condition passes only if WFUtil.isMemberOf accepts every
                        // left name against the remaining groups.
                        Set<String> groups = WFUtil.flatSet(right).stream().filter(g -> {
                            boolean isGroup = UserGroupCache.getGroup(g) != null;
                            if(!isGroup)
                            {
                                WFLogUtil.logDebugMessage(WFEvaluationUtil.class, "evaluateRelCondition", g + " is not a valid group name.");
                            }
                            return isGroup;
                        }).collect(Collectors.toSet());

                        // nonMembers is one set shared by all the isMemberOf calls of this
                        // evaluation.
                        Set<String> nonMembers = new HashSet<String>();
                        result = users.stream().allMatch(u -> WFUtil.isMemberOf(u, nonMembers, groups));
                    }
                }
				break;

			default:
				// no support for other operand
				valid = false;
				// Operators without a case here, such as like, are invalid.
				result = false;
				break;
		}

		// revert the matching
		if (invertMatch!=null && invertMatch)
		{
			// Inversion applies before validity is folded in, so an invalid comparison stays
			// invalid whatever the inversion.
			result = !result;
		}

		result = result && valid;
        // For example, contains with a null left is invalid, and inverted it is still invalid,
        // never pass.
        return !valid ? RelEvalResult.invalid : result ? RelEvalResult.pass : RelEvalResult.fail;
    }

    /**
     * Evaluates the workflow condition.
     */
	public static boolean evaluateCondition(IEvaluationContext context, IWFConditionEval condition, WFConditionReport conditionReport)
	{
		// Delegates with no advanced-eval id, so results added to the report carry none.
		return evaluateCondition(context, condition, conditionReport, null);
	}

	/**
	 * Evaluates the workflow condition.
	 */
	public static boolean evaluateCondition(IEvaluationContext context, IWFConditionEval condition, WFConditionReport conditionReport, Integer advancedEvalId)
    {
		// An empty AND group passes and an empty OR group fails, because result starts true and
		// the OR branch resets it to false.
		boolean result = true;
		long starttime = WFLogUtil.logEnterAndReturnTimeTrace(WFEvaluationUtil.class, "evaluateCondition");
		try
		{
			switch(condition.getEvalType())
			{
				case conditionGroup:
					IWFConditionGroupEval grp = (IWFConditionGroupEval) condition;
					if(LogicalOperatorType.OR.equals(grp.getLogicalOperator()))
					{
						// handle OR
						result = false;
						// Every child is evaluated even after the group's outcome is known, so
						// each child still adds its results to the report.
						for(IWFConditionEval child : grp.getConditions())
						{
							boolean evalresult = evaluateCondition(context, child,conditionReport);
							result = result || evalresult;
						}
					}
                    else
                    {
						// handle AND
						for(IWFConditionEval child : grp.getConditions())
						{
							boolean evalresult = evaluateCondition(context, child,conditionReport);
							result = result && evalresult;
						}
					}
					break;

                case advancedLogicCondition:
                    IWFAdvancedLogicConditionEval advancedCondition = (IWFAdvancedLogicConditionEval) condition;
                    // Advanced logic is delegated. On failure, with a report present, its result
                    // gets a message built from the logical operators.
                    WFAdvancedEvalResult advancedEvalResult = WFAdvancedLogicEvaluationUtil
                            .evaluateAdvancedLogic(context, advancedCondition, conditionReport);
                    result = advancedEvalResult.getResult();
					if(!result && conditionReport != null)
					{
						int errorCode = WFException.VALIDATION_ERROR_ADVANCED_LOGIC;
						List<Object> params = Collections.singletonList(advancedCondition.getLogicalOperators());
						WFServiceException exception = new WFServiceException(errorCode, params, null);
						advancedEvalResult.setErrorMessageId(errorCode);
						advancedEvalResult.setErrorMessageParameters(params);
						advancedEvalResult.setErrorMessage(exception.getLocalizedMessage());
					}
                    break;

                case relationalCondition:
                    @SuppressWarnings("unchecked")
                    IWFRelationalConditionEval relCondition = (IWFRelationalConditionEval) condition;
                    // The left side is read as a list with validation wrapping, so an object field
                    // yields one WFEvalResult per object with its value, object id and field id.
                    // The right side uses default shaping.
                    Object left = evaluate(context, relCondition.getLeftValue(), ExpectedType.preserveList,true);
					List<Object> leftVals = new ArrayList<Object>();
                    Object right = evaluate(context, relCondition.getRightValue(), null);
                    WFRelationalOperatorType relOp = relCondition.getRelationalOperator();
                    RelEvalResult res =RelEvalResult.pass;
					List<WFEvalResult> evaluationResults = new ArrayList<WFEvalResult>();

                    // Each object's value is compared on its own with that field's definition and
                    // marked pass or fail. res keeps the last non-passing outcome, so one failing
                    // object fails the whole condition.
                    if(relCondition.getLeftValue() != null
                            && WFEvalType.objectField.equals(relCondition.getLeftValue().getEvalType())
                            && left instanceof List)
                    {
						if(((List<WFEvalResult>) left).size() > 0)
                        {
							List<WFEvalResult> leftItems = (List<WFEvalResult>) left;
							for(WFEvalResult leftItem : leftItems)
	                        {
								leftVals.add(leftItem.getFieldVal());
								IFieldDefinition fieldDef = context.getServiceFactory().createMetaDataService().getField(leftItem.getFieldId());
								RelEvalResult resItem = evaluateRelCondition(fieldDef, leftItem.getFieldVal(), right, relOp,
										relCondition.getInvertMatch());
								leftItem.setResult(RelEvalResult.pass.equals(resItem));
								evaluationResults.add(leftItem);
								if(!RelEvalResult.pass.equals(resItem))
								{
									res = resItem;
								}
							}
						}
                        else {
							// No related objects yields a failure entry holding the empty list.
							res = RelEvalResult.fail;
							WFEvalResult evaluationResult = new WFEvalResult(relCondition.getLeftValue(), left, null, null);
							evaluationResult.setResult(RelEvalResult.pass.equals(res));
							evaluationResults.add(evaluationResult);
						}
                    }
					else if(WFEvalType.objectCount.equals(relCondition.getLeftValue().getEvalType()))
                    {
						// An object count arrives as a WFEvalResult wrapping the count, since
						// validation wrapping was requested.
						leftVals.add(((WFEvalResult) left).getFieldVal());
						res = evaluateRelCondition(null, ((WFEvalResult) left).getFieldVal(),
								right, relOp, relCondition.getInvertMatch());
						((WFEvalResult) left).setResult(RelEvalResult.pass.equals(res));
						evaluationResults.add(((WFEvalResult) left));

					}
                    else
                    {
						// Other left values are compared without a field definition, so
						// inHierarchy on a non-blank value is invalid here.
						res = evaluateRelCondition(null, left, right, relOp, relCondition.getInvertMatch());
						WFEvalResult evaluationResult = new WFEvalResult(relCondition.getLeftValue(), left, null, null);
						evaluationResult.setResult(RelEvalResult.pass.equals(res));
						evaluationResults.add(evaluationResult);
					}
					result = RelEvalResult.pass.equals(res);
                    boolean valid = !RelEvalResult.invalid.equals(res);

                    // Messages are built only when the condition failed and a report is wanted. A
                    // custom validation label wins and has its own attributes expanded for
                    // display.
                    if(!result && conditionReport != null)
                    {
                        int errorCode = -1;
                        List<Object> params = null;
                        String validationMsg = relCondition.getValidationMessageLabel();
	                        if (StringUtil.isGood(validationMsg))
	                        {
	                             errorCode = WFException.VALIDATION_ERROR_CUSTOM_MESSAGE;
	                             params = Arrays.asList(new Object[]{replaceStringAttributes(context,validationMsg, null, true)});
	                        }
	                        else
	                        {
	                            // User did not provide error message, make up from the relational evaluation
	                            boolean inv = relCondition.getInvertMatch()!=null && relCondition.getInvertMatch();
	                            // An invalid comparison reports both operands formatted, with
	                            // leftVals, the per-object values, preferred over the raw left.
	                            if( !valid )
	                            {
	                                IWFObjectFieldEval leftField = null;
	                                IWFObjectFieldEval rightField = null;
	                                if( relCondition.getLeftValue() != null && WFEvalType.objectField.equals(relCondition.getLeftValue().getEvalType()))
	                                {
	                                    leftField =(IWFObjectFieldEval) relCondition.getLeftValue();
	                                }
	                                if( relCondition.getRightValue() != null && WFEvalType.objectField.equals(relCondition.getRightValue().getEvalType()))
	                                {
	                                    rightField = (IWFObjectFieldEval) relCondition.getRightValue();
	                                }
	                                errorCode = WFException.VALIDATION_ERROR_INVALID_COMPARISON;
	                                params = Arrays.asList(new Object[]{formatValue(context,null,leftVals.size()>0?leftVals:left,leftField),formatValue(context,null,right,rightField),relOp});
	                            }
	                            else if( relCondition.getLeftValue() != null && WFEvalType.objectField.equals(relCondition.getLeftValue().getEvalType()))
	                            {
	                                IWFObjectFieldEval fieldEval =(IWFObjectFieldEval)  relCondition.getLeftValue();
	
	
	                                // For example, a failed plain equals looks up equals+true and
	                                // reports field-equal with the bracketed field label and the
	                                // quoted right value.
	                                Integer fieldValidationCode = FIELD_ERRORS.get(relOp + String.valueOf(!inv));
	
	                                if (fieldValidationCode !=null)
	                                {
	                                    errorCode = fieldValidationCode;
	                                    params = Arrays.asList(new Object[]{"["+formatObjectField(context, fieldEval)+"]","\""+formatValue(context, fieldEval, right, null)+"\""});
	                                }
	                                else
	                                {
	                                    // Operators without a table entry use the generic field
	                                    // match codes, chosen by inversion.
	                                    errorCode = inv?WFException.VALIDATION_ERROR_FIELD_MATCH:WFException.VALIDATION_ERROR_FIELD_UNMATCH;
	                                    params = Arrays.asList(new Object[]{formatObjectField(context, fieldEval),formatValue(context,fieldEval,right,null),relOp});
	                                }
	                            }
	                            else if( relCondition.getLeftValue()!= null && WFEvalType.objectCount.equals(relCondition.getLeftValue().getEvalType()))
	                            {
	                                errorCode = inv?WFException.VALIDATION_ERROR_COUNT_MATCH:WFException.VALIDATION_ERROR_COUNT_UNMATCH;
	                                params = Arrays.asList(new Object[]{((IWFObjectCountEval) relCondition.getLeftValue()).getObjectType(),right,relOp});
	                            }
	                            else
	                            {
	                                IWFObjectFieldEval leftField = null;
	                                IWFObjectFieldEval rightField = null;
	                                if( relCondition.getLeftValue() != null && WFEvalType.objectField.equals(relCondition.getLeftValue().getEvalType()))
	                                {
	                                    leftField =(IWFObjectFieldEval) relCondition.getLeftValue();
	                                }
	                                if( relCondition.getRightValue() != null && WFEvalType.objectField.equals(relCondition.getRightValue().getEvalType()))
	                                {
	                                    rightField = (IWFObjectFieldEval) relCondition.getRightValue();
	                                }
	                                errorCode = inv?WFException.VALIDATION_ERROR_MATCH:WFException.VALIDATION_ERROR_UNMATCH;
	                                params = Arrays.asList(new Object[]{formatValue(context,null,leftVals.size()>0?leftVals:left,leftField),formatValue(context,null,right,rightField),relOp});
	                            }
	                        }
	                        // The message is localized once and copied onto every failed entry.
	                        // Passing entries are added to the report unchanged.
	                        WFServiceException exception = new WFServiceException(errorCode, params, null);
							for(WFEvalResult evaluationResult : evaluationResults)
							{
								if(!evaluationResult.getResult())
								{
									evaluationResult.setErrorMessageId(errorCode);
									evaluationResult.setErrorMessageParameters(params);
									evaluationResult.setErrorMessage(exception.getLocalizedMessage());
								}
								addEvaluationResult(evaluationResult, conditionReport, advancedEvalId);
							}
						}
					else
					{
						// On success the entries are still recorded, so the report lists every
						// evaluated object.
						if(result && conditionReport != null)
						{
							for(WFEvalResult evaluationResult : evaluationResults)
							{
								addEvaluationResult(evaluationResult, conditionReport, advancedEvalId);
							}
						}
					}
					break;

                default:
                    break;
            }
		}
		finally
		{
			// Trace logging only. The result is returned even when converting the condition to
			// JSON fails.
			if(WFLogUtil._logger.isTraceEnabled())
			{
				Map<String, Object> params = new LinkedHashMap<String, Object>();
				params.put("context", context);
				try
				{
					params.put("condition", WFUtil.writeAsJSON(condition));
				}
				catch(Exception e)
				{
					params.put("condition", "cannot convert to json");
				}
				params.put("conditionReport", conditionReport);
				WFLogUtil.logExit(WFEvaluationUtil.class, "evaluateCondition", starttime, result, params);
			}
		}
        return result;
    }

	private static void addEvaluationResult(WFEvalResult evalResult, WFConditionReport conditionReport, Integer advancedEvalId)
	{
		// Results for the same field and message code are merged: the new object's id is appended
		// to an existing entry that lacks it, and the new entry is then not added. For example,
		// objects A and B failing one field check end as one entry with ids [A, B] and errored id
		// A.
		boolean duplicate = false;
		if(evalResult.getFieldId() != null && evalResult.getObjectIds() != null)
		{
			for(WFEvalResult result : conditionReport.getEvaluationResults())
			{
				if(result.getObjectIds() != null && evalResult.getFieldId().equals(result.getFieldId())
						&& evalResult.getErrorMessageId() == result.getErrorMessageId()
						&& !result.getObjectIds().contains(evalResult.getObjectIds().get(0)))
				{
					result.addObjectId(evalResult.getObjectIds().get(0));
					if(result.getErroredObjectId() == null && !evalResult.getResult() && evalResult.getObjectIds().get(0) != null)
					{
						result.setErroredObjectId(evalResult.getObjectIds().get(0).toString());
					}
					duplicate = true;
				}
			}
		}

		// Results under an advanced-logic id are always added, even when merged, tagged with that
		// id.
		if(!duplicate || advancedEvalId != null)
		{
			evalResult.setAdvancedEvalId(advancedEvalId);

			// When none is set, the first object id marks which object failed.
			if(evalResult.getErroredObjectId() == null && !evalResult.getResult() && evalResult.getObjectIds().get(0) != null)
			{
				evalResult.setErroredObjectId(evalResult.getObjectIds().get(0).toString());
			}
			conditionReport.addEvaluationResult(evalResult);
		}
	}

    /**
     * Evaluates the workflow evaluation unit and returns the value.
     */
	public static Object evaluate(IEvaluationContext context, IWFEvalUnit eval, ExpectedType expectedType)
	{
		// Delegates without validation wrapping, so object fields yield plain values.
		return evaluate(context, eval,expectedType, false);
	}

	public static Object evaluate(IEvaluationContext context, IWFEvalUnit eval,ExpectedType expectedType,boolean isValidationFlag)
	{
        if(eval == null)
        {
            // A missing eval unit evaluates to null without logging.
            return null;
        }

		long starttime = WFLogUtil.logEnterAndReturnTimeTrace(WFEvaluationUtil.class, "evaluate");
		Object result = null;
		try
		{
			switch(eval.getEvalType())
			{
				case conditionGroup:
				case advancedLogicCondition:
				case relationalCondition:
					// Conditions evaluate to a Boolean without a report.
					result = evaluateCondition(context, (IWFConditionEval) eval, null);
					break;

				case string:
					IWFStringEval stringEval = (IWFStringEval) eval;

					if(StringUtil.isGood(stringEval.getValue()))
                    {
                        // Attributes are resolved raw, not formatted. Text in ISO yyyy-MM-dd form
                        // then becomes a LocalDate so it can be compared and shifted as a date; a
                        // LocalDate result survives the round trip.
                        result = replaceAttributes(context, stringEval.getValue(), null, false);

                        if(result != null)
                        {
                            try
                            {
                                result = LocalDate.parse(result.toString());
                            }
                            catch(DateTimeParseException e)
                            { // do nothing
                            }
                        }
					}
                    break;

                case calculation:
                    IWFCalculationEval calcEval = (IWFCalculationEval) eval;
                    if(StringUtil.isGood(calcEval.getExpression()))
                    {
                        // A blank expression leaves the result null.
                        result = WFCalcEvaluationUtil.evaluate(context, calcEval.getExpression());
                    }
                    break;

				case list:
					@SuppressWarnings("unchecked")
					IWFListEval arrayEval = (IWFListEval)eval;

					if (arrayEval.getEvals()!= null)
					{
						// Each element is evaluated with default shaping. The result is a list
						// even for one element.
						result = arrayEval.getEvals().stream().map(e -> { return evaluate(context, e,null); }).collect(Collectors.toList());
					}
					break;

				case currency:
					IWFCurrencyEval currencyEval = (IWFCurrencyEval)eval;
					Object lc = evaluate(context, currencyEval.getLocalCurrency(),ExpectedType.singleValue);
					Object la = evaluate(context, currencyEval.getLocalAmount(),ExpectedType.singleValue);
					Object ex = evaluate(context, currencyEval.getExchangeRate(),ExpectedType.singleValue);
					// Without a local amount there is no currency value. The map holds
					// localAmount, localCurrency and optionally exchangeRate, but no base amount.
					if (la != null)
					{
						Map<String, Object> currency = new HashMap<String, Object>();
						currency.put("localAmount", la);
						currency.put("localCurrency", lc);
						if (ex != null)
						{
							currency.put("exchangeRate", ex);
						}
						result = currency;
					}
					break;

				case date:
					IWFDateEval dateEval = (IWFDateEval)eval;
                    Object baseDate = evaluate(context, dateEval.getBaseDate(), ExpectedType.singleValue);
                    Object daysAddition = evaluate(context, dateEval.getDaysAddition(), ExpectedType.singleValue);
                    // A base that is not a LocalDate, including null, yields null. Days are added
                    // first, then the alteration applies to the shifted date.
                    if (baseDate instanceof LocalDate)
                    {
                        LocalDate dateVal = ((LocalDate) baseDate);
						if(daysAddition != null)
                        {
							// The addition's text must parse as a long, for example 3 or "-2".
							dateVal = dateVal.plusDays(Long.valueOf(daysAddition.toString()));
	                    }
                        if (dateEval.getDateAlterOperation()!=null)
                        {
                            switch(dateEval.getDateAlterOperation()){
                            case firstDayOfMonth:
                                dateVal = dateVal.withDayOfMonth(1);
								break;
                            case lastDayOfMonth:
                                dateVal = dateVal.withDayOfMonth(dateVal.lengthOfMonth());
								break;
                            case firstDayOfQuarter:
                                dateVal = dateVal.withDayOfMonth(1);
                                // The quarter's start month is ((m-1)/3)*3+1: month 8 gives 7.
                                dateVal = dateVal.withMonth(((dateVal.getMonthValue()-1)/3)*3+1);
								break;
                            case lastDayOfQuarter:
                                // The month is moved first so lengthOfMonth is that of the
                                // quarter's last month. From day 31 of month 5, withMonth(6)
                                // clamps to day 30, and day 30 is then set again as that month's
                                // length.
                                dateVal = dateVal.withMonth(((dateVal.getMonthValue()-1)/3)*3+3);
                                dateVal = dateVal.withDayOfMonth(dateVal.lengthOfMonth());
								break;
                            case firstDayOfYear:
                                dateVal = dateVal.withDayOfYear(1);
								break;
                            case lastDayOfYear:
                                dateVal = dateVal.withDayOfYear(dateVal.lengthOfYear());
								break;
                            }
                                
                        }
                        result = dateVal;
                    }
					break;

				case ifElse:
					IWFIfElseEval ifElseEval = (IWFIfElseEval)eval;
                    // Only the chosen branch is evaluated, with the caller's expected type.
                    result = evaluate(context,
                            evaluateCondition(context, ifElseEval.getCondition(), null) ? ifElseEval.getPass() : ifElseEval.getFail(), expectedType);
					break;

				// A range is a switch whose keys are thresholds. With caseIncrease the first key
				// the value is below wins; otherwise the first key it is above wins.
				case range:
					/* no break; */
				case switches:
					IWFSwitchesEval switchesEval = (IWFSwitchesEval)eval;
					Object expr = evaluate(context, switchesEval.getExpr(),ExpectedType.singleValue);
					// A field definition is available only when the expression came back as a
					// WFEvalResult; otherwise comparisons run without one.
					IFieldDefinition fieldDef = expr instanceof WFEvalResult ? context.getServiceFactory().createMetaDataService().getField(((WFEvalResult) expr).getFieldId()):null;
					WFRelationalOperatorType op = WFRelationalOperatorType.equals;
					if(WFEvalType.range.equals(eval.getEvalType()))
                    {
                        op = ((IWFRangeEval) eval).isCaseIncrease() ? WFRelationalOperatorType.lessThan : WFRelationalOperatorType.greaterThan;
                    }

                    for(IWFSwitchesEval.IWFSwitchCase aCase : switchesEval.getCases())
                    {
                        // Cases are tried in order and the first pass wins. An increasing range
                        // with keys 5, 10, 20 and value 7 fails 7<5 and picks the case for 10.
                        if(RelEvalResult.pass.equals(evaluateRelCondition(fieldDef, expr, evaluate(context, aCase.getKey(), ExpectedType.singleValue), op, false)))
                        {
							result = evaluate(context,aCase.getValue(), expectedType);
							break;
						}
					}

                    // A matching case whose value evaluates to null also falls through to the
                    // default.
                    if(result == null)
                    {
                        result = evaluate(context, switchesEval.getDefaultValue(), expectedType);
					}
					break;

				case objectField:
					IWFObjectFieldEval objectFieldEval = (IWFObjectFieldEval) eval;
					try
					{
						// The context must be an EvaluationContext, which finds the objects the
						// reference points to.
						IResourcesResult resources = ((EvaluationContext)context).getResourcesBy(objectFieldEval);
						if(ExpectedType.singleValue.equals(expectedType))
	                    {
	                        // A single value needs exactly one object. A missing primary parent
	                        // gets its own error; other empty or multiple matches get an
	                        // invalid-reference error carrying the eval as JSON.
	                        if(resources == null || resources.getTotalResultCount() == 0)
	                        {
	                        	WFObjectReferenceType refT = objectFieldEval.getReferenceType();
	                        	
	                        	if (WFObjectReferenceType.directParent.equals(refT) &&
	                        			(objectFieldEval.getHonorPrimary()!=null && objectFieldEval.getHonorPrimary())
	                        		)
	                        	{
									throw new WFServiceException(WFException.RESOURCE_HAS_NO_PARENT_OBJECT, Arrays.asList(new Object[] { context.getResourceId() }), null);
								}
	                        	else
                        		{
									throw new WFServiceException(WFException.INVALID_OBJECT_REFERENCE, Arrays.asList(new Object[] { context.getResourceId(), WFUtil.writeAsJSON(objectFieldEval) }), null);
								}
	                        }
	                        if (resources.getTotalResultCount() > 1)
	                        {
								throw new WFServiceException(WFException.INVALID_OBJECT_REFERENCE, Arrays.asList(new Object[] { context.getResourceId(), WFUtil.writeAsJSON(objectFieldEval) }), null);
							}
	                    }
						
						// evaluate field value only if field in objects has been set
						if (StringUtil.isGood(objectFieldEval.getField()))
						{
							// Without a field name the result stays null. Otherwise one value is
							// read per object, wrapped with object and field ids when validating.
							List<Object> fieldVals = new ArrayList<Object>();							
							Iterator<IResourcesResult.IWFResource> resourceIt = resources.iterator();
							while(resourceIt.hasNext())
							{
								IResourcesResult.IWFResource wfRes = resourceIt.next();
								IGRCObject grcObj = wfRes.getGRCObject();
						        if (isValidationFlag)
						        {
						        	IFieldDefinition objFieldDef = context.getServiceFactory().createMetaDataService().getField(normalizeFieldName(objectFieldEval.getField()));
									 fieldVals.add(new WFEvalResult(eval, getFieldValue(context, wfRes, grcObj.getType(), objectFieldEval.getField(), null,false),grcObj.getId(), objFieldDef != null ? objFieldDef.getId() : null));
						        }
						        else
						        {
						        fieldVals.add(getFieldValue(context, wfRes, grcObj.getType(), objectFieldEval.getField(), null,false));
								}
	                        }
							// One value is unwrapped unless a list was requested, none becomes
							// null, and several stay a list.
							if (fieldVals.size()==1 && !ExpectedType.preserveList.equals(expectedType))
	                        {
								result = fieldVals.get(0);
							}
	                        else if (fieldVals.size()==0)
	                        {
								result = null;
							}
	                        else
	                        {
								result = fieldVals;
							}
						}
					}
	                catch (RuntimeException re)
	                {
						throw re;
					}
	                catch (Exception e)
	                {
						// Checked exceptions, including the WFServiceException thrown above, are
						// wrapped in RuntimeException; runtime ones pass through unchanged.
						throw new RuntimeException(e);
					}
					break;

                case objectCount:
                    IWFObjectCountEval objectCountEval = (IWFObjectCountEval) eval;
                    try
                    {
                        IResourcesResult resources = (
                                (EvaluationContext) context).getResourcesBy(objectCountEval);
                        // Negative totals are reported as zero. With validation the count is
                        // wrapped so the caller can record it.
                        result = Math.max(resources.getTotalResultCount(), 0);
                        if(isValidationFlag)
                        {
                            result = new WFEvalResult(eval, result, null, null);
                        }
                    }
                    catch (Exception e)
                    {
						throw new RuntimeException(e);
					}
                    break;
				case objects:
					IWFObjectsEval objectsEval = (IWFObjectsEval) eval;
					try
					{
						IResourcesResult resources = ((EvaluationContext)context).getResourcesBy(objectsEval);
						
						if (ExpectedType.singleValue.equals(expectedType))
	                    {
	                        if(resources == null || resources.getTotalResultCount() == 0)
	                        {
	                        	WFObjectReferenceType refT = objectsEval.getReferenceType();
	                        	
	                        	if (WFObjectReferenceType.directParent.equals(refT) &&
	                        			(objectsEval.getHonorPrimary()!=null && objectsEval.getHonorPrimary())
	                        		)
	                        	{
									throw new WFServiceException(WFException.RESOURCE_HAS_NO_PARENT_OBJECT, Arrays.asList(new Object[] { context.getResourceId() }), null);
								}
	                        	else
                        		{
									throw new WFServiceException(WFException.INVALID_OBJECT_REFERENCE, Arrays.asList(new Object[] { context.getResourceId(), WFUtil.writeAsJSON(objectsEval) }), null);
								}
	                        }
	                        if (resources.getTotalResultCount() > 1)
	                        {
								throw new WFServiceException(WFException.INVALID_OBJECT_REFERENCE, Arrays.asList(new Object[] { context.getResourceId(), WFUtil.writeAsJSON(objectsEval) }), null);
							}
	                    }
						
						// A single object is returned as the resource itself unless a list was
						// requested; several come back as the IResourcesResult and none as null.
						if (resources !=null && resources.getTotalResultCount()==1 && !ExpectedType.preserveList.equals(expectedType))
						{
							// return the resource itself, not the resources wrapper as value
							result = resources.iterator().next();
                        }
						else if (resources!=null && resources.getTotalResultCount() != 0)
						{
							result = resources;
						}
						else
						{
							result = null;
						}
					}
	                catch (RuntimeException re)
	                {
						throw re;
					}
	                catch (Exception e)
	                {
						throw new RuntimeException(e);
					}
					break;

				default:
					break;
			}
		}
		finally
		{
			// Trace logging only.
			if(WFLogUtil._logger.isTraceEnabled())
			{
				Map<String, Object> params = new LinkedHashMap<String, Object>();
				params.put("context", context);
				try
				{
					params.put("eval", WFUtil.writeAsJSON(eval));
				}
				catch(Exception e)
				{
					params.put("eval", "cannot convert to json");
				}
				params.put("expectedType", expectedType);
				WFLogUtil.logExit(WFEvaluationUtil.class, "evaluate", starttime, result!=null?result:null, params);
			}
		}
		return result;
	}

    /**
     * Helper method for targeted evaluations.
     */
    static void conditionEvalToContentTypeCriteria(IEvaluationContext context, IWFConditionEval eval, ConditionGroup parentGroup,
            ContentTypeCriteria criteria)
	{
		// Builds search conditions that mirror the condition tree. Each node is attached to
		// parentGroup, or to the criteria itself at the top level.
		if (eval == null)
			return;
		switch(eval.getEvalType())
		{
			case conditionGroup:
                IWFConditionGroupEval groupEval = (IWFConditionGroupEval) eval;
                ConditionGroup group = new ConditionGroup();
                // OR groups get and/or code 2 and all others 1.
                group.setAndOr(LogicalOperatorType.OR.equals(groupEval.getLogicalOperator()) ? 2 : 1);
                if(parentGroup != null)
                    parentGroup.addCondition(group);
                else
                    criteria.addCondition(group);
                // Children keep their order and nest inside this group.
                groupEval.getConditions().stream().forEachOrdered(e -> {
                    conditionEvalToContentTypeCriteria(context, e, group, criteria);
                });
                break;

			case advancedLogicCondition:
                IWFAdvancedLogicConditionEval advancedEval = (IWFAdvancedLogicConditionEval) eval;
                ConditionGroup adGroup = WFAdvancedLogicEvaluationUtil.advancedLogicToContentTypeCriteria(context, advancedEval, criteria);
                if(parentGroup != null)
                    parentGroup.addCondition(adGroup);
                else
                    criteria.addCondition(adGroup);
                break;

			case relationalCondition:
                IWFRelationalConditionEval relEval = (IWFRelationalConditionEval) eval;
                // Each relational condition becomes one SDK condition. Exceptions from unsupported
                // fields propagate to the caller.
                Condition cond = relConditionEvalToSDKCondition(context, relEval);
                if(parentGroup != null)
                    parentGroup.addCondition(cond);
                else
                    criteria.addCondition(cond);
                break;

			default:
				break;
		}
	}

	private static boolean isFieldDefEnumType(IFieldDefinition fieldDef)
    {
        // True for single and multi-value enum fields; a null definition or data type gives false.
        if(fieldDef == null || fieldDef.getDataType() == null)
        {
            return false;
        }
        return DataType.ENUM_TYPE.equals(fieldDef.getDataType()) || DataType.MULTI_VALUE_ENUM.equals(fieldDef.getDataType());
    }

    private static boolean isFieldDefWorkflowUserField(IFieldDefinition fieldDef)
    {
        if(fieldDef == null || fieldDef.getDataType() == null)
        {
            return false;
        }

        // Matches the workflow actor fields of the System Workflow Fields bundle by property name.
        if(Helper.getBundleName(fieldDef.getName()).equals("System Workflow Fields"))
        {
            String fieldName = Helper.getPropertyName(fieldDef.getName());
            if(fieldName.equals("Assignees") || fieldName.equals("Overseers")
                    || fieldName.equals("Subscribers") || fieldName.equals("Action Comment Owner")
                    || fieldName.equals("Workflow Start User") || fieldName.equals("Last Action User"))
            {
                return true;
            }
        }
        return false;
    }

	/**
     * Helper method to convert rel condition eval to SDK Condition.
     */
	@SuppressWarnings("fallthrough")
	static Condition relConditionEvalToSDKCondition(IEvaluationContext context, IWFRelationalConditionEval relEval)
	{
		if (relEval == null)
			return null;
		// Picks the SDK operator code from the operator and the inversion. Inverting swaps to the
		// code of the opposite comparison; inverted lessThan uses 6, the code of plain
		// greaterThanOrEqualTo.
		WFRelationalOperatorType relType = MoreObjects.firstNonNull(relEval.getRelationalOperator(), WFRelationalOperatorType.equals);
		Condition cond = null;
		int op;
        switch(relType)
        {
            case equals:
                op = BooleanUtils.isTrue(relEval.getInvertMatch()) ? 2 : 1;
                break;

            case lessThan:
                op = BooleanUtils.isTrue(relEval.getInvertMatch()) ? 6 : 3;
                break;

            case lessThanOrEqualTo:
                op = BooleanUtils.isTrue(relEval.getInvertMatch()) ? 5 : 4;
                break;

            case greaterThan:
                op = BooleanUtils.isTrue(relEval.getInvertMatch()) ? 4 : 5;
                break;

            case greaterThanOrEqualTo:
                op = BooleanUtils.isTrue(relEval.getInvertMatch()) ? 3 : 6;
                break;

            case contains:
                op = BooleanUtils.isTrue(relEval.getInvertMatch()) ? 11 : 7;
                break;

            case like:
                op = BooleanUtils.isTrue(relEval.getInvertMatch()) ? 11 : 7;
                break;

            // startsWith and endsWith reuse the contains code. The wildcards added to the value
            // later tell them apart.
            case startsWith:
                // not support invert
                op = 7;
                break;

            case endsWith:
                // not support invert
				op = 7;
				break;

            default:
                // Operators handled by their own condition classes below leave op at 0.
                op = 0;
                break;
        }
        // The left side must evaluate to a field name, as produced by
        // evaluateApplicabilityRelEvaltoSDKCondition. A plain field name passes through attribute
        // replacement unchanged.
        Object leftVal = evaluate(context, relEval.getLeftValue(), ExpectedType.singleValue);
        IMetaDataService metadataSvc = context.getServiceFactory().createMetaDataService();
        IFieldDefinition fieldDef = metadataSvc.getField(leftVal.toString());
        Object rightVal;

		switch(relType)
		{
            case in:
            case matchesAny:
                // in and matchesAny both become an InCondition and are allowed only on enum, id or
                // workflow actor fields.
                MultiValueCondition inCond = new InCondition();
                inCond.setNot(BooleanUtils.isTrue(relEval.getInvertMatch()));
                // get enum value indexes or resource ids
                if(!(isFieldDefEnumType(fieldDef) || DataType.ID_TYPE.equals(fieldDef.getDataType()) || isFieldDefWorkflowUserField(fieldDef)))
                {
                    throw new RuntimeException(new WFServiceException(WFException.INVALID_FIELD_REFERENCE, Arrays.asList(context.getResourceId(), leftVal), null));
                }
				Set<String> rightVals = WFUtil.flatSet(evaluate(context, relEval.getRightValue(), null));
				// Enum names become enum indexes, actor names are added as text, and id values
				// become ResourceIds parsed from their text.
				if(isFieldDefEnumType(fieldDef))
                {
                    List<IEnumValue> rightEnumVals = rightVals.stream().map(fieldDef::getEnumValue).collect(Collectors.toList());
                    rightEnumVals.stream().filter(java.util.Objects::isNull).findAny().ifPresent(e -> {
                        throw new RuntimeException(
                                new WFServiceException(WFException.INVALID_FIELD_REFERENCE, Arrays.asList(context.getResourceId(), leftVal + "#" + e), null));
                    });
                    rightEnumVals.forEach(enumVal -> inCond.addValue(Integer.valueOf(enumVal.getIndex())));
                }
                else if(isFieldDefWorkflowUserField(fieldDef))
                {
                    rightVals.forEach(e -> inCond.addValue(e));
                }
                else
                {
					rightVals.forEach(e -> inCond.addValue(new ResourceId(Long.valueOf(e.toString()).longValue())));
                }
                cond = inCond;
				break;

			case inHierarchy:
				MultiValueCondition inHierarchyCond = new InCondition();
				// inHierarchy also becomes an InCondition, with child values included, and needs
				// an enum field.
				inHierarchyCond.setIncludeChildValues(true);
				inHierarchyCond.setNot(BooleanUtils.isTrue(relEval.getInvertMatch()));
				if (!isFieldDefEnumType(fieldDef))
				{
					throw new RuntimeException(new WFServiceException(WFException.INVALID_FIELD_REFERENCE, Arrays.asList(context.getResourceId(), leftVal), null));
				}
				rightVals = WFUtil.flatSet(evaluate(context, relEval.getRightValue(), null));
				List<IEnumValue> rightEnumVals = rightVals.stream().map(fieldDef::getEnumValue).collect(Collectors.toList());
				rightEnumVals.stream().filter(java.util.Objects::isNull).findAny().ifPresent(e -> {
					throw new RuntimeException(
							new WFServiceException(WFException.INVALID_FIELD_REFERENCE, Arrays.asList(context.getResourceId(), leftVal + "#" + e), null));
				});
				rightEnumVals.forEach(enumVal -> inHierarchyCond.addValue(Integer.valueOf(enumVal.getIndex())));
				cond = inHierarchyCond;
				break;

			case empty:
				// empty needs no value; inversion sets the condition's not flag.
				cond = new IsEmptyCondition();
                if(relEval.getInvertMatch() != null && relEval.getInvertMatch())
                    cond.setNot(true);
                break;

            case actorInGroup:
                ActorInGroupCondition actorCond = new ActorInGroupCondition();
                // filter out unknown users and groups
                rightVals = WFUtil.flatSet(evaluate(context, relEval.getRightValue(), null)).stream().filter(e -> {
                    boolean validActor = UserGroupCache.getActor(e) != null;
                    if(!validActor)
                    {
                        WFLogUtil.logDebugMessage(WFEvaluationUtil.class, "relConditionEvalToSDKCondition",
                                e + " is not a valid user or group name.");
                    }
                    return validActor;
                }).collect(Collectors.toSet());
                if(BooleanUtils.isTrue(relEval.getInvertMatch()))
                    actorCond.setNot(true);
                // Several actors are joined as $;a$;b$; in set order, a single one is passed bare,
                // and none gives an empty value.
                if(rightVals.size() > 1)
                {
                    StringBuilder val = new StringBuilder("$;");
                    rightVals.stream().forEach(e -> {val.append(e).append("$;");});
                    actorCond.setValue(val.toString());
                }
                else if(rightVals.size() == 1)
                    actorCond.setValue(rightVals.iterator().next());
                else
                    actorCond.setValue("");
                cond = actorCond;
                break;

            default:
                cond = new SimpleCondition();
                // The remaining operators compare one right value converted to the field's stored
                // form: dates to java.sql.Date, numbers parsed from text, enum names to indexes
                // and references to longs.
                rightVal = evaluate(context, relEval.getRightValue(), ExpectedType.singleValue);
                switch(fieldDef.getDataType())
                {
                    case DATE_TYPE:
                        // A date field needs a LocalDate right side, for example from a string
                        // eval in ISO form.
                        if(!(rightVal instanceof LocalDate))
                        {
                            throw new RuntimeException(
                                    new WFServiceException(WFException.INVALID_FIELD_REFERENCE, Arrays.asList(context.getResourceId(), leftVal + "#" + rightVal.toString()), null));
                        }
                        rightVal = Date.valueOf((LocalDate) rightVal);
                        break;

                    case BOOLEAN_TYPE:
                        rightVal = Boolean.valueOf(rightVal.toString());
                        break;

                    case INTEGER_TYPE:
                        rightVal = Integer.valueOf(rightVal.toString());
                        break;

                    case FLOAT_TYPE:
                    case CURRENCY_TYPE:
                        rightVal = Double.valueOf(rightVal.toString());
                        break;

                    case ENUM_TYPE:
                    case MULTI_VALUE_ENUM:
						// A one-element collection is unwrapped before the enum name lookup.
						if (rightVal instanceof Collection && ((Collection<?>)rightVal).size()==1) {
							rightVal = ((Collection<?>)rightVal).iterator().next();
						}
						IEnumValue enumVal = fieldDef.getEnumValue(rightVal.toString());

                        if(enumVal == null)
                        {
                            throw new RuntimeException(
                                    new WFServiceException(WFException.INVALID_FIELD_REFERENCE, Arrays.asList(context.getResourceId(), leftVal + "#" + rightVal), null));
                        }
                        rightVal = enumVal.getIndex();
                        break;

                    case ID_TYPE:
                    case REFERENCE_TYPE:
                        rightVal = Long.valueOf(rightVal.toString());
                        break;

                    default:
                        // Other field types, such as strings, get the text escaped by the
                        // persistence layer and wildcarded. For abc, contains gives %abc%,
                        // startsWith gives abc% and endsWith gives %abc.
                        if(rightVal instanceof String)
                        {
                            rightVal = PersistenceUtil.getDataTypeUtil().getEscapedString(rightVal.toString());
                            switch(relType)
                            {
                                case contains:
                                    rightVal = "%" + rightVal + "%";
                                    break;

                                case startsWith:
                                    rightVal = rightVal + "%";
                                    break;

                                case endsWith:
                                    rightVal = "%" + rightVal;
                                    break;

                                default:
                                    break;
                            }
                        }
                        break;
                }

				// op is applied only to SimpleCondition. The other condition kinds carry their
				// meaning in their class and not flag.
				cond.setOperator(op);
                ((SimpleCondition) cond).setValue(rightVal);
                break;
        }

		if(cond != null)
        {
            // handle nested struct
            PropertyTypeId propId = Helper.convert(PropertyTypeId.class, fieldDef.getId());

            if(DataType.CURRENCY_TYPE.equals(fieldDef.getDataType()))
            {
                propId = MetadataCache.getPropertyType(propId).getNestedPropertyType("Currency Attributes.BA")
                        .getPropertyTypeId();
            }

            cond.setAttribute(propId);
        }
        return cond;
	}

    /**
     * Evaluates the workflow relational condition eval and add non-evaluable in SDK conditions to applicability group.
     */
    @SuppressWarnings("unchecked")
	public static void applicabilityEvalToSDKCondition(IEvaluationContext context, IWFConditionEval eval, ConditionGroup parentGroup)
    {
        // Null input adds nothing.
        if(eval == null)
            return;

        switch(eval.getEvalType())
        {
            case conditionGroup:
                // OR groups add nothing at all. AND groups collect the children that translate and
                // are added only when at least one did.
                IWFConditionGroupEval groupEval = (IWFConditionGroupEval) eval;
                // skip ORs
                if(LogicalOperatorType.OR.equals(groupEval.getLogicalOperator()))
                    return;
                ConditionGroup group = new ConditionGroup();
                group.setAndOr(1);
                groupEval.getConditions().stream().forEachOrdered(e1 -> {
                	applicabilityEvalToSDKCondition(context, e1, group);
                });
                if (group.getConditions()!=null && group.getConditions().size()>0)
                {
                	parentGroup.addCondition(group);
                }
                break;
            case advancedLogicCondition:
                IWFAdvancedLogicConditionEval advancedEval = (IWFAdvancedLogicConditionEval) eval;
                WFAdvancedLogicEvaluationUtil.advancedLogicToSDKCondition(context, advancedEval, parentGroup);
                break;

            case relationalCondition:
                // Only conditions on the object's own fields are rewritten with a field-name left
                // side. Others become null, which relConditionEvalToSDKCondition turns into no
                // condition.
                IWFRelationalConditionEval relEval = (IWFRelationalConditionEval) eval;

                // only conditions on fields of the object itself can be turned into an SDK condition
                relEval = evaluateApplicabilityRelEvaltoSDKCondition(relEval);
                Condition cond;
            	// Any failure to translate, such as a field of an unsupported type, just leaves
            	// the condition out.
            	try
            	{
	                cond = relConditionEvalToSDKCondition(context, relEval);
	                if(cond != null)
	                {
	                	parentGroup.addCondition(cond);
	                }
            	}
            	catch (Exception e)
            	{
            		// no-op if not supported in applicability
            	}
                break;

            default:
                // no-op
                break;
        }

    }

    protected static IWFRelationalConditionEval evaluateApplicabilityRelEvaltoSDKCondition(IWFRelationalConditionEval relEval)
    {
    	// handle regex case
        if(WFRelationalOperatorType.regex.equals(relEval.getRelationalOperator()))
        {
            // Regex comparisons cannot be translated and give null, as does any left side that is
            // not a field of the object itself.
            return null;
        }
    	IWFEvalUnit leftEval = relEval.getLeftValue();
        if(WFEvalType.objectField.equals(leftEval.getEvalType())
                && ((IWFObjectFieldEval) leftEval).getReferenceType().equals(WFObjectReferenceType.self))
        {
        	// clone the eval and substitute the leftEval
        	relEval = ((WFRelationalConditionEvalImpl)relEval).clone();
        	// The left value is replaced on the copy returned by clone, not on the caller's
        	// relEval. The condition must be a WFRelationalConditionEvalImpl.
        	IWFStringEval leftEvalForFindResource = new WFStringEvalImpl() ;
        	leftEvalForFindResource.setValue(((IWFObjectFieldEval) leftEval).getField());
        	relEval.setLeftValue(leftEvalForFindResource);
        	return relEval;
        }
    	return null;
    }

    /**
     * Returns the attribute collections from a value string.
     * 
     * @param value
     */
	public static List<String> extractAttributes(String value)
    {
        // Returns matches in text order, duplicates included; text without markers gives an empty
        // list.
        Matcher matcher = attributePattern.matcher(value);
        List<String> matches = new ArrayList<String>();

        while(matcher.find())
        {
            matches.add(matcher.group());
        }
        return matches;
    }

    /**
     * Replaces attributes with appropriate values.
     * 
     * @param context
     *            - workflow context
     * @param value
     *            - string to be evaluated
     * @param user
     *            - user
     * @param format
     *            - indicate if format with labels
     * @return Object
     */
	public static Object replaceAttributes(IEvaluationContext context, String value, IUser user, boolean format)
    {
        Object newValue = null;
        String updatedValue = value;
        List<String> attributes = extractAttributes(value);

        // A value that is exactly one [$...$] token returns the resolved object itself, keeping
        // types such as LocalDate or lists. With format false, "[$TODAY$]" yields a LocalDate
        // while "Due [$TODAY$]" yields a String.
        if(attributes.size() == 1 && value.substring(2, value.length() - 2).equals(attributes.get(0)))
        {
            newValue = resolveAttribute(context, attributes.get(0), user, format, null);
        }
        else
        {
            for(String attribute : attributes)
            {
                // Embedded attributes must be single-valued whenever the context has an object.
                Object replacement = resolveAttribute(context, attribute, user, format,
                        context.getResource() == null ? null : ExpectedType.singleValue);
                attribute = attribute.split(ATTRIBUTE_FUNCTION_SEPARATOR)[0];
                // Tokens are matched by base name with any function suffixes, so every [$X$] and
                // [$X|f(...)$] in the text gets this iteration's replacement. quoteReplacement
                // keeps $ and backslashes literal, and null becomes empty text.
                updatedValue = updatedValue.replaceAll("\\[\\$"+Pattern.quote(attribute)+"(\\|[a-zA-Z]+\\([^\\$]*\\))*\\$\\]",replacement==null?"":Matcher.quoteReplacement(replacement.toString()));
            }
            newValue = updatedValue;
        }
        return newValue;
    }

	/**
	 * Replaces attributes with values for strings.
	 */
   	public static String replaceStringAttributes(IEvaluationContext context, String value)
	{
   		return replaceStringAttributes(context, value, null, false);
	}

    /**
     * Replaces attributes with values.
     */
	@SuppressWarnings("unchecked")
	public static String replaceStringAttributes(IEvaluationContext context, String value, IUser user, boolean format)
    {
        Object newValue = replaceAttributes(context, value, user, format);
        // Non-string results, such as dates or lists, come back as their toString.
        return newValue != null ? newValue.toString() : null;
    }

    /**
     * Normalizes system field name.
     */
	static String normalizeFieldName(String fieldName)
	{
        // Strips the bundle prefix and colon: "System Fields:Name" becomes "Name", and other
        // prefixes are kept.
        if(fieldName.startsWith("System Fields:"))
        {
            fieldName = fieldName.substring("System Fields".length() + 1);
        }
        else if(fieldName.startsWith("Core Attributes:"))
        {
            fieldName = fieldName.substring("Core Attributes".length() + 1);
        }
		return fieldName;
	}

    /**
     * Returns the locale for the user.
     */
    public static Locale getLocale(IEvaluationContext context, IUser user)
	{
        // get locale for the user
		Locale loc = user.getLocale();
		// worst case use the default locale
        if(loc == null)
        {
            // Falls back to the default locale for the current user token, and to en_US if that
            // lookup fails for any reason. A context that is not an EvaluationContext therefore
            // ends up with en_US.
            try
            {
				LocaleId localeId = new I18NManager(((EvaluationContext)context).getCurrentUserToken()).getDefaultLocaleId();
				loc = I18NCache.getLocale(localeId).getJavaLocale();
            }
            catch(Exception e)
            {
				loc = new Locale("en","US");
			}
		}
		return loc;
	}

    /**
     * Helper method to format date to local formated text.
     */
	private static String formatLocalDate(LocalDate localDate, Locale locale)
	{
        // Uses the locale's long date style.
        return localDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)
               .withLocale(locale));
	}

	private static String getLabel(List<ILabel> labels, Locale locale, String defaultLabel)
    {
        if(labels != null)
        {
            // Takes the first label whose locale equals the given one exactly. A language-only
            // label does not match a locale with a country, so the default is used.
            return labels.stream().filter(label -> label.getLocale().equals(locale)).findFirst().map(ILabel::getValue).orElse(defaultLabel);
        }
        return defaultLabel;
    }

	/**
	 * Helper method to format the actors for display.
     * @param ss - security service to lookup user info
     * @param actors - user/group names or collections of such
     * @param locale - locale used for display format
     */
	private static String formatActors(ISecurityService ss, Object actors, Locale locale)
	{
		StringBuilder builder = new StringBuilder();
		if (locale==null)
		{
			locale = I18NLocaleCache.getLocale("en_US").getJavaLocale();
		}
		// Each name from the flattened actors becomes its display name in the locale, or stays as
		// given when getUser finds no such user; names are joined by commas.
		for(String actorName : WFUtil.flatSet(actors))
		{
			if(builder.length() > 0)
			{
                builder.append(", ");
			}
			try
			{
                builder.append(ss.getUser(actorName).getDisplayName(locale));
			}
			catch (ObjectNotFoundException  e)
			{
				builder.append(actorName);
			}
		}
		return builder.toString();
	}

    private static Map<String, Object> currField2Map(IEvaluationContext context, ICurrencyField cField)
	{
		Map<String,Object> currency = new HashMap<String,Object>();
        currency.put("localAmount", cField.getLocalAmount());
        currency.put("localCurrency", cField.getLocalCurrency().getCurrencyCode().toString());
        // Without a stored base amount, it is computed as local amount times rate, with a missing
        // rate counting as 1: 100 at rate 1.5 gives 150.0.
        currency.put("baseAmount", (cField.getBaseAmount()!=null?cField.getBaseAmount().doubleValue(): cField.getLocalAmount().doubleValue() * (cField.getExchangeRate()!=null?cField.getExchangeRate().doubleValue():1.0)));
        // The base currency falls back to the configured one.
        currency.put("baseCurrency", ((cField.getBaseCurrency()!=null?cField.getBaseCurrency():
                context.getServiceFactory().createConfigurationService().getBaseCurrency()).getCurrencyCode()).toString());
		if (cField.getExchangeRate()!=null)
		{
			currency.put("exchangeRate", cField.getExchangeRate());
		}
		return currency;
	}

    /**
     * Helper method to format currency map to local formatted text.
     */
	private static String formatCurrency(IEvaluationContext context, Map<String,Object> currMap,IUser user)
	{
		IConfigurationService cs = context.getServiceFactory().createConfigurationService();
        ICurrency lc = currMap.get("localCurrency") != null ? cs.getCurrency(
                ISOCurrencyCode.valueOf(currMap.get("localCurrency").toString())) : null;
        ICurrency bc = currMap.get("baseCurrency") != null ? cs.getCurrency(
                ISOCurrencyCode.valueOf(currMap.get("baseCurrency").toString())) : cs.getBaseCurrency();
	// The short pattern is used when local and base currencies match and the long one otherwise.
	// The placeholders %lc, %ls, %la, %er, %bc, %bs and %ba are filled in turn.
	String key = lc.getCurrencyCode().equals(bc.getCurrencyCode())? "com.currency.short.format": "com.currency.long.format";
		Locale locale = getLocale(context, user);
		String currFormat = context.getServiceFactory().createConfigurationService().getLocalizedApplicationText(key, locale);
	currFormat = currFormat.replace("%lc", lc.getCurrencyCode().toString());
	currFormat = currFormat.replace("%ls",lc.getSymbol() );
	NumberFormat curNf = NumberFormat.getInstance(locale);
	// Amounts use each currency's precision for both minimum and maximum decimals, so 5 in a
	// two-decimal currency prints as 5.00. The rate uses the locale's default format.
	curNf.setMaximumFractionDigits(lc.getPrecision());
		curNf.setMinimumFractionDigits(lc.getPrecision());
		// The amount values must be Double for these casts.
		currFormat=currFormat.replace("%la", curNf.format((Double) currMap.get("localAmount")));

		curNf = NumberFormat.getInstance(locale);
		currFormat=currFormat.replace("%er", currMap.get("exchangeRate") != null ? curNf.format((Double) currMap.get("exchangeRate")) : "");

		currFormat=currFormat.replace("%bc", bc.getCurrencyCode().toString());
		currFormat=currFormat.replace("%bs", bc.getSymbol());
		curNf = NumberFormat.getInstance(locale);
		curNf.setMaximumFractionDigits(bc.getPrecision());
		curNf.setMinimumFractionDigits(bc.getPrecision());

		currFormat=currFormat.replace("%ba", currMap.get("baseAmount") != null ? curNf.format((Double) currMap.get("baseAmount")) : "");
		return currFormat;
	}

	/**
	 * @param format
	 *            -when true return formatted value, else the naked value, mostly
	 *            for calculation
     */
	static Object resolveAttribute(IEvaluationContext context, String attribute, IUser user, boolean format, ExpectedType expectedType)
    {
        try
        {
            // Only runtime exceptions are handled here; internalResolveAttribute wraps checked
            // failures into them.
            return internalResolveAttribute(context, attribute, user, format, expectedType);
        }
        catch(RuntimeException e)
        {
            // when format = true, stop exception and return empty value to display
            if(format)
            {
                WFLogUtil.logError(WFEvaluationUtil.class, "resolveAttribute",
                        new Object[] { attribute, user != null ? user.getId() : null, format }, e);
                return "";
            }
            // when format = false, MUST have to throw exception, or some how
            // it's impossible to tell when we come across a "wrong" attribute
            else
            {
                throw e;
            }
        }
    }

    /**
     * Other dates are converted in the JVM's default zone, so the day depends on that zone.
     */
    private static LocalDate date2LocalDate(java.util.Date date)
    {
        // java.sql.Date converts directly
        return date instanceof Date ? ((Date) date).toLocalDate()
                : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Object internalResolveAttribute(IEvaluationContext context, String attribute, IUser user, boolean format,
            ExpectedType expectedType)
    {
		Object value = null;
		IMetaDataService ms = context.getServiceFactory().createMetaDataService();
		ISecurityService ss = context.getServiceFactory().createSecurityService();
		IConfigurationService cs = context.getServiceFactory().createConfigurationService();
		// A null user means the context user, who then decides the locale and END_USER.
		if (user==null)
		{
			user = context.getUser();
		}
        // hijack workflow transition operation context to obtain
        // process/transition/actInst/comment
        String commentString = context instanceof IWFOperationContext ? ((IWFOperationContext) context).getTransitionComment() : null;
        IWFProcessDefinition procDef = context instanceof IWFOperationContext ? ((IWFOperationContext) context).getProcessDefinition() : null;
        IWFProcess process = context instanceof IWFOperationContext ? ((IWFOperationContext) context).getProcess() : null;
        IWFTransition transition = context instanceof IWFOperationContext ? ((IWFOperationContext) context).getTransition() : null;
        IWFActivityInstance actInst = context instanceof IWFOperationContext ? ((IWFOperationContext) context).getActivityInstance() : null;
		IWFActivityInstance act = null;
        // With exactly one activity instance that one is used, otherwise the current one.
        if(process != null)
        {
            if(process.getActivityInstances() != null && process.getActivityInstances().size() == 1)
            {
				act = process.getActivityInstances().get(0);
            }
            else
            {
				act = process.getCurrentActivityInstance();
			}
		}
		IWFTransitionComment comment = null;
        // Outside a transition the process's last comment is used. During a transition a comment
        // is built from the pending comment text, dated with the activity instance's creation and
        // owned by the acting user; with no text it stays null.
        if(transition == null && process != null)
        {
            comment = process.getLastTransitionComment();
        }
        else
        {
			if (commentString!=null)
		    {
		    	comment = new WFTransitionCommentImpl(actInst.getCreatedDate(), context.getUser().getName(), commentString);
		    }
        }
		// The action is the one in progress, else the process's last one.
		IWFTransition lastTransition = transition != null ? transition : process != null ? process.getLastTransition() : null;
		Locale locale = getLocale(context, user);
		// "Name|trim(3,~)" gives attribute Name and function trim(3,~); the function is applied to
		// the final value.
		String[] attributeAndFunction = attribute.split(ATTRIBUTE_FUNCTION_SEPARATOR);
		attribute = attributeAndFunction[0];
		String function = null;
		if (attributeAndFunction.length > 1){
				function = attributeAndFunction[1];
		}

		if(attribute.equals(END_USER))
        {
            value = format ? formatActors(ss, user.getName(), locale) : user.getName();
        }
        else
        {
			if(attribute.equals(TODAY))
            {
                // TODAY is pinned to the activity instance's creation when known, so text resolved
                // during a stage uses that stage's start day.
                LocalDate today = actInst != null && actInst.getCreatedDate() != null ? date2LocalDate(actInst.getCreatedDate())
                                                                                      : context.getToday();
                value = format ? formatLocalDate(today, locale) : today;
            }
            else if(attribute.startsWith("#" + TODAY))
			{
				try
                {
                    LocalDate localDate = date2LocalDate(TriggerUtil.getSetterFieldDate(attribute));
                    value = format ? formatLocalDate(localDate, locale) : localDate;
				}
                catch(Exception e)
				{
					throw new RuntimeException(e);
				}
			}
            else if(attribute.equals(APPLICATION_URL))
            {
                value = AuroraEnv.getProperty(AURORA_PROP_APP_URL);
            }
            else if(attribute.equals(COGNOS_URL))
            {
                value = AuroraEnv.getCognosServerUrl();
            }
            else if(attribute.equals(TASK_VIEW_URL))
            {
				// The link ends with the context's resource id.
				value = AuroraEnv.getProperty(AURORA_PROP_APP_URL) + "/app/jspview/react/grc/task-view/" + context.getResourceId();
	        }
            else if(attribute.equals(RESOURCE_ID))
       		{
       			value = context.getResourceId();
       		}
       		else if(attribute.equals(WORKFLOW_ACTION_USER))
       		{
       			value = context.getUser().getName();
       	    }
            else if(attribute.startsWith("System Workflow Fields:"))
            {
                // Drops the "System Workflow Fields:" prefix; unknown names resolve to null.
                String fieldName = attribute.substring("System Workflow Fields".length() + 1);

                switch(fieldName)
                {
                    case "Workflow System Name":
                        value = procDef != null ? procDef.getName() : null;
                        break;
                    
                    case "Workflow Name":
                        value = procDef != null ? getLabel(procDef.getNameLabels(), locale, procDef.getName()) : null;
                        break;
                    
                    case "Stage System Name":
                        // Stage values need both the activity instance and the process definition.
                        value = act!=null && procDef!=null?procDef.getActivity(act.getActivityId()).getName():null;
                        break;
					
                    case "Stage Name":
                        value = act != null && procDef != null
                                ? getLabel(procDef.getActivity(act.getActivityId()).getNameLabels(), locale,
                                        procDef.getActivity(act.getActivityId()).getName())
                                : null;
                        break;
                    
                    case "Workflow Instance ID":
                        value = process != null ? process.getId().toString() : null;
                        break;

                    case "Workflow State":
                        value = process != null ? process.getState().toString() : null;
                        // When formatting, the state name is replaced by the localized label of
                        // the matching enum value of the System Workflow Fields field.
                        if(format && value != null)
                        {
                            value = ms.getField(Helper.makeSystemName("System Workflow Fields", "Workflow State"))
                                .getEnumValue(value.toString()).getLocalizedLabels().get(locale);
                        }
                        break;

                    case "Workflow Criticality":
                        value = process != null ? process.getCriticality().toString() : null;
                        if(format && value != null)
                        {
                            value = ms.getField(
                                    Helper.makeSystemName("System Workflow Fields", "Workflow Criticality"))
                                    .getEnumValue(value.toString()).getLocalizedLabels().get(locale);
                        }
                        break;

                    case "Workflow Start Date":
                        java.util.Date date = process != null ? process.getCreatedDate() : null;
                        if(date != null)
                        {
                            LocalDate localDate = date2LocalDate(date);
                            value = format ? formatLocalDate(localDate, locale) : localDate;
                        }
                        break;

                    case "Workflow Due Date":
                        date = process != null ? process.getDueDate() : null;
                        if(date != null)
                        {
                            LocalDate localDate = date2LocalDate(date);
                            value = format ? formatLocalDate(localDate, locale) : localDate;
                        }
                        break;

                    case "Workflow Status System Name":
                        value = process != null ? process.getStatusMessage() : null;
                        break;

					case "Workflow Status":
						value = process != null ? getLabel(process.getStatusMessageLabels(), locale , process.getStatusMessage()) : null;
						break;

                    case "Stage Instance ID":
                        value = act != null ? act.getId().toString() : null;
                        break;

                    case "Stage Instance State":
                        value = act != null ? act.getState().toString() : null;
                        if(format && value != null)
                        {
                            value = ms
                                    .getField(Helper.makeSystemName("System Workflow Fields", "Stage Instance State"))
                                    .getEnumValue(value.toString()).getLocalizedLabels().get(locale);
                        }
                        break;

                    case "Stage Start Date":
                        date = act != null ? act.getCreatedDate() : null;
                        if(date != null)
                        {
                            LocalDate localDate = date2LocalDate(date);
                            value = format ? formatLocalDate(localDate, locale) : localDate;
                        }
                        break;

                    case "Stage Due Date":
                        date = act != null ? act.getDueDate() : null;
                        if(date != null)
                        {
                            LocalDate localDate = date2LocalDate(date);
                            value = format ? formatLocalDate(localDate, locale) : localDate;
                        }
                        break;

                    case "Performed Action":
                        value = act != null ? act.getAction() : null;
                        break;
					
                    case "Assignees":
                        value = act != null ? act.getAssignees() : null;
                        if(value != null && format)
                            value = formatActors(ss, value, locale);
                        break;

                    case "Subscribers":
                        value = act != null ? act.getSubscribers() : null;
                        if(value != null && format)
                            value = formatActors(ss, value, locale);
                        break;

                    case "Overseers":
                        value = process != null ? process.getOwners() : null;
                        if(value != null && format)
                            value = formatActors(ss, value, locale);
                        break;

					case "Action System Name":
						value = lastTransition != null ? lastTransition.getName() : null;
						break;
					
                    case "Action Name":
						value = lastTransition != null ? getLabel(lastTransition.getNameLabels(), locale, lastTransition.getName()) : null;
						break;

                    case "Action Comment":
                        if(comment != null)
                        {
                            value = comment.getCommentValue();
                        }
                        break;

                    case "Action Comment Owner":
                        if(comment != null)
                        {
                            value = comment.getCommentOwner();
                        }
                        break;

                    case "Action Comment Date":
                        date = comment != null ? comment.getCommentDate() : null;
                        if(date != null)
                        {
                            LocalDate localDate = date2LocalDate(date);
                            value = format ? formatLocalDate(localDate, locale) : localDate;
                        }
                        break;

                    case "Workflow Start User":
						value = process != null ? process.getCreatedBy() : null;
						break;

					case "Last Action User":
						// During a transition the acting user counts as the last action user.
						value = transition != null ? context.getUser().getName() : process != null ? process.getLastTransitionBy() : null;
						break;
                    default:
                        break;
                }
            }
            else if(attribute.startsWith(APPLICATION_TEXT + "/"))
            {
                // The localized text may itself contain attributes, which are resolved with the
                // same user and format.
                String appText = cs.getLocalizedApplicationText(attribute.substring(APPLICATION_TEXT.length() + 1), locale);
                value = replaceStringAttributes(context, appText, user, format);
            }
            else if(attribute.startsWith(OBJECT_TEXT + "/"))
            {
                String objectText = attribute.substring(OBJECT_TEXT.length() + 1);
                // A colon marks a field name such as Type:Field; otherwise the text is a type
                // name.
                if(objectText.contains(":"))
                {
                    value = ms.getField(normalizeFieldName(objectText)).getLocalizedLabels().get(locale);
                }
                else
                {
					value = ms.getType(objectText).getLocalizedLabels().get(locale);
				}
			}
            else if(attribute.startsWith(SETTING + "/"))
			{
				value = cs.getConfigProperties().getProperty(attribute.substring(SETTING.length()));
            }
            else if(attribute.startsWith(DAYS_FROM_NOW + "/"))
            {
                // The inner attribute is resolved raw, and only a LocalDate result gives a value.
                // Future dates are positive: a date three days ahead yields 3. The count uses the
                // system's current date, not the context's today.
                Object date = internalResolveAttribute(context, attribute.substring(DAYS_FROM_NOW.length() + 1), user, false, expectedType);
                if(date instanceof LocalDate)
                {
					long days = ChronoUnit.DAYS.between(LocalDate.now(), (LocalDate)date);
					if (format)
					{
						NumberFormat nf = NumberFormat.getInstance(locale);
						value = nf.format(days);
					}
					else
					{
						value = days;
					}
				}
            }
            else if(attribute.contains(":"))
			{
                // Any other attribute with a colon is a field path. Var/Field[/sort...] reads the
                // field from the objects the variable names, and a bare Field reads it from the
                // context object.
                String fieldName = null;
                IResourcesResult wfResources = null;
                ITypeDefinition typeDef = null;
                try
                {
                    String[] parts = attribute.split("/");
                    if(parts.length >= 2)
                    {

                        // getResourceBy may return null when no related objects exist.
                        wfResources = getResourceBy(context, attribute);
						// null may be returned when there are not related/ref objects
						fieldName = parts[1];
                    }
					else if(parts.length == 1)
					{
					
						if(context.getResource() != null)
						{
							// The context object must be a GRCObjectImpl so it can be wrapped as a
							// result set.
							wfResources = new ResourcesResult(context.getServiceFactory(),((GRCObjectImpl)context.getResource()).getResource());
						}
						typeDef = context.getObjectType();
						fieldName = parts[0];
					}
                    else
                    {
                        throw new WFServiceException(WFException.INVALID_OBJECT_REFERENCE, Arrays.asList(context.getResourceId(), attribute), null);
                    }

					// The type of the first found object, if any, overrides the context type for
					// label lookups.
					typeDef = wfResources!=null && wfResources.getTotalResultCount()>0?wfResources.iterator().next().getGRCObject().getType():typeDef;

					// Single-value use requires exactly one object.
					if(ExpectedType.singleValue.equals(expectedType))
					{
                        if(wfResources == null || wfResources.getTotalResultCount() == 0)
                        {
                        	
                            throw new WFServiceException(WFException.INVALID_OBJECT_REFERENCE, Arrays.asList(context.getResourceId(), attribute), null);
                        }
                        if (wfResources.getTotalResultCount() > 1)
                        {
                        	throw new WFServiceException(WFException.INVALID_OBJECT_REFERENCE, Arrays.asList(context.getResourceId(), attribute), null);
                        }
					}
						
					List<Object> fieldVals = new ArrayList<Object>();						
					if (wfResources!=null)
					{
						Iterator<IResourcesResult.IWFResource> it = wfResources.iterator();
						while(it.hasNext())
						{
							fieldVals.add(getFieldValue(context, it.next(), typeDef, fieldName, user, format));
	                    }
					}
					else
					{
						// With no objects, one read without a resource is made, which yields a
						// value only for the object type label.
						fieldVals.add(getFieldValue(context, null, typeDef, fieldName, user, format));
                    }
					if (fieldVals.size() == 1 && !ExpectedType.preserveList.equals(expectedType))
					{
						value = fieldVals.get(0);
	                }
	                else if (fieldVals.size() == 0)
	                {
						value = null;
	                }
	                else
	                {
						value = fieldVals;
					}

				}
                catch(Exception e)
                {
					// Checked and runtime failures alike leave as RuntimeException.
					throw new RuntimeException(e);
				}
			}
            else
            {
				// Any remaining name is read from the context's attributes.
				value = context.getAttribute(attribute);
			}
		}
		try
		{
			// Functions apply to the value from every branch. A WFServiceException becomes a
			// RuntimeException, which resolveAttribute swallows only when formatting.
			value = applyFunction(value, function, attribute);
		}
		catch(WFServiceException e)
		{
			throw new RuntimeException(e);
		}
		return value;
	}

	private static Object applyFunction(Object value, String function, String attribute) throws WFServiceException	{
		if (function == null ){
			return value;
		}
		// Functions must look like name(args); anything else is an invalid-definition error.
		Matcher matcher = functionPattern.matcher(function);
		if (!matcher.find())
		{
			throw new WFServiceException(WFException.INVALID_FUNCTION_DEFFINITION, Arrays.asList(new Object[] { function,attribute }), null);
		}
		
		String functionNameStr = matcher.group(1);
		/* Currently supported function: 
		 * 		trim(maxLen, trailingChars), 
		 * 		E.g. 	trim(5, ...) for "Abcdefg" -- "Abcde..."
		 * 				trim(50, -) for "Abcdefg" -- "Abcdefg" */
		switch (functionNameStr.toLowerCase()){
		// trim works only on String values. Numbers, dates, lists and other values get an
		// invalid-for-type error.
		case (FUNCTION_TRIM):
			if(value instanceof String)
			{
				try
				{
					Matcher trimMatcher = trimFunctionPattern.matcher(function);
					// Arguments that do not fit digits, comma, text make the group access throw,
					// which is reported as invalid arguments.
					trimMatcher.find();
					int toLength = Integer.valueOf(trimMatcher.group(3));
					String replacementStr = trimMatcher.group(5);
					// A value no longer than the limit is kept without the suffix.
					if(toLength >= value.toString().length())
					{
						return value;
					}
					// Longer text is cut to toLength characters and the suffix appended: trim(3,~)
					// on "Abcdef" gives "Abc~".
					return ((String) value).substring(0, toLength) + replacementStr;
				}
				catch(Exception e)
				{
					throw new WFServiceException(WFException.INVALID_FUNCTION_ARGUMENTS, Arrays.asList(new Object[] { function,attribute }), null);
				}
			}
			else
			{
				throw new WFServiceException(WFException.INVALID_FUNCTION_FOR_TYPE, Arrays.asList(new Object[] { function,attribute }), null);
			}
		default:
			// Any name other than trim, in any letter case, is undefined.
			throw new WFServiceException(WFException.UNDEFINED_FUNCTION, Arrays.asList(new Object[] { function }), null);
		}
	}
	
	/**
	 * Returns the set of resources (objects modeled as loose resources) for use as operands (source and target) of
	 * workflow evaluation unit. Source of resources is based on the exprVar in the attribute (expression variable).
     */
    static IResourcesResult getResourceBy(IEvaluationContext context, String attribute) throws Exception
    {
        // preserveList makes the objects eval return the IResourcesResult wrapper even for one
        // object, matching the cast; no objects gives null.
        return (IResourcesResult) evaluate(context, exprVar2ObjectsEval(attribute, false), ExpectedType.preserveList);
	}

    /**
     * Helper method to break up 'exprVar/fieldName/sortField'.
     */
	public static IWFObjectsEval exprVar2ObjectsEval(String attribute, boolean includeField)
    {
        String variable = null;
        String field = null;
        String[] sortFields = null;

        // "Parent:TypeA/Field1/DescBy:Field2" gives variable Parent:TypeA, field Field1 and one
        // descending sort on Field2. A single part is a field on the object itself.
        String[] parts = attribute.split("/");
        if(parts.length >= 2)
        {
            variable = parts[0];
            field = parts[1];
            sortFields = IntStream.range(2, parts.length).mapToObj(i -> parts[i]).toArray(String[]::new);
        }
        else
        {
            if(parts.length == 1)
            {
                // allow ref objects to be resolved by using fully qualified field name
                field = parts[0];
            }
            else
            {
                // An attribute that splits into nothing, like "/", is rejected.
                throw new RuntimeException(new WFServiceException(WFException.INVALID_OBJECT_REFERENCE, Arrays.asList(new Object[] { "", attribute }), null));
            }
        }

		WFObjectsEvalImpl eval = null;

        // With includeField the field is kept in an object-field eval; otherwise only the object
        // set is described.
        if(includeField && field != null)
        {
            eval = new WFObjectFieldEvalImpl();
            ((WFObjectFieldEvalImpl) eval).setField(field);
        }
        else
        {
			eval = new WFObjectsEvalImpl();
        }

        if(variable == null)
        {
            // default is self
            eval.setReferenceType(WFObjectReferenceType.self);
        }
        else
        {
			// see if there is object type specified
            int index = variable.indexOf(":");
            // Text after the first colon names the object type. An empty type, as in "Child:", is
            // left unset.
            if(0 <= index)
            {
                String type = variable.substring(index + 1);
                if(StringUtil.isGood(type))
                {
                    eval.setObjectType(type);
                }
			}
			// PrimaryParent means the direct parent with honorPrimary. A variable that matches no
			// prefix leaves the reference type unset.
			if (variable.startsWith(VAR_PRIMARY_PARENT))
			{
				eval.setReferenceType(WFObjectReferenceType.directParent);
				eval.setHonorPrimary(true);                                  		
			}
            else if(variable.startsWith(VAR_TYPED_PARENT))
            {
                // this handle typed parent case also
                eval.setReferenceType(WFObjectReferenceType.directParent);
            }
            else if(variable.startsWith(VAR_TYPED_CHILD))
			{
                eval.setReferenceType(WFObjectReferenceType.directChild);
            }
            else if(variable.startsWith(VAR_PREFERENCE))
            {
				eval.setReferenceType(WFObjectReferenceType.preference);
			}
		}

        if(sortFields != null)
        {
            List<SortField> fields = new ArrayList<>();
            for(String sortFieldStr : sortFields)
            {
                if(sortFieldStr.startsWith(ASC_ORDER_PREFIX))
                {
                    fields.add(new SortField(sortFieldStr.substring(ASC_ORDER_PREFIX.length()), SortField.SortDirection.Asc));
                }
                else if(sortFieldStr.startsWith(DESC_ORDER_PREFIX))
                {
                    fields.add(new SortField(sortFieldStr.substring(DESC_ORDER_PREFIX.length()), SortField.SortDirection.Desc));
                }
            }
            // Sort fields are set only when at least one segment had a known prefix.
            if(fields.size() > 0)
            {
                eval.setSortFields(fields);
            }
        }
        return eval;
    }

    /**
     * Evaluates the field value for workflow resource using the type and field information.
     */
    public static Object getFieldValue(IEvaluationContext context, IResourcesResult.IWFResource wfResource, ITypeDefinition typeDef,
            String fieldName, IUser user, boolean format) throws Exception
    {
		ISecurityService ss = context.getServiceFactory().createSecurityService();
		if (user==null)
		{
			user = context.getUser();
		}
		Object value = null;
		IGRCObject resource = wfResource != null ? wfResource.getGRCObject() : null;
		Locale locale = getLocale(context, user);

		// The type label comes from typeDef and works even without a resource.
		if(fieldName.equals("System Fields:" + OBJ_TYPE_LABEL))
        {
            return typeDef.getLocalizedLabels().get(locale);
        }

		// Without a resource, every other field yields null.
		if (resource!=null)
        {
            if(fieldName.startsWith("System Workflow Fields:"))
            {
                // Workflow fields of another object are resolved in a context built for that
                // object and reused through the evaluation context's related-object store.
                if(!context.getResourceId().equals(resource.getId()))
                {
                    IEvaluationContext relatedObjectsContext = ((EvaluationContext) context).getRelatedObjectsContext(resource.getId());

                    if(relatedObjectsContext == null)
					{
						IWFProcess process = wfResource.getProcess();

                        if(process != null)
                        {
							// An object with a process gets a transition context, which requires
							// the current context to be a WFTransitionContext.
							relatedObjectsContext = new WFTransitionContext((WFTransitionContext) context, process, resource);
                        }
                        else
                        {
							relatedObjectsContext = new EvaluationContext(context, resource);
                        }

						((EvaluationContext) context).addRelatedObjectsContext(relatedObjectsContext);
                    }

					// Resolution for that object is single-valued, with the same user and format.
					return resolveAttribute(relatedObjectsContext, fieldName, user, format, ExpectedType.singleValue);
                }
                else
                {
					return resolveAttribute(context, fieldName, user, format, ExpectedType.singleValue);
				}
            }
            if(fieldName.equals("System Fields:" + TASK_VIEW_URL_PROP))
            {
                return AuroraEnv.getProperty(AURORA_PROP_APP_URL) + "/app/jspview/react/grc/task-view/" + resource.getId();
            }
            if(fieldName.equals("System Fields:Name"))
            {
                // Formatted names use the name-and-title display form.
                return format ? ObjectNameUtil.getNameTitleDisplay(((ResourceImpl) resource).getResource()) : resource.getName();
            }
           	if(fieldName.equals("System Fields:Created By"))
           	{
            value = format ? formatActors(ss, resource.getCreator().getName(), locale) : resource.getCreator().getName();
           	}
            else if(fieldName.equals("System Fields:Last Modified By"))
            {
				value = format ? formatActors(ss, resource.getLastModifiedBy().getName(), locale) : resource.getLastModifiedBy().getName();
			}
            else
            {
				// Other fields are read from the object by normalized name; an unknown name is an
				// invalid field reference.
				IField field = resource.getField(normalizeFieldName(fieldName));
				if(field == null)
                {
                    throw new WFServiceException(WFException.INVALID_FIELD_REFERENCE, Arrays.asList(new Object[] { resource.getId(), fieldName }), null);
                }
				NumberFormat nf = NumberFormat.getInstance(locale);
				switch(field.getDataType())
                {
	                case DATE_TYPE:
                        java.util.Date date = ((IDateField) field).getValue();
                        if(date != null)
                        {
                            LocalDate localDate = date2LocalDate(date);
                            value = format ? formatLocalDate(localDate, locale) : localDate;
                        }
	                	break;
	                case BOOLEAN_TYPE:
	                	value = ((IBooleanField) field).getValue(); 
						if (value!=null && format)
						{
                            value = context.getServiceFactory().createConfigurationService()
                                    .getLocalizedApplicationText(
                                            ((Boolean) value) ? "com.label.boolean.true" : "com.label.boolean.false", locale);
                        }
	                	break;
	                case INTEGER_TYPE:
	                	value = ((IIntegerField) field).getValue();
                        if(format && value != null)
                        {
							value = nf.format(((Integer) value).longValue());
                        }
	                	break;
	                case FLOAT_TYPE:
	                	value = ((IFloatField) field).getValue();
                        if(format && value != null)
                        {
							value = nf.format(((Double) value).doubleValue());
                        }
	                	break;
	                case CURRENCY_TYPE:
                        ICurrencyField cField = (ICurrencyField) field;
                        if(cField.getLocalAmount() != null)
                        {
							if (format)
							{
	                        	value = formatCurrency(context,currField2Map(context, cField), user);
							}
	                        else
	                        {
								value = currField2Map(context, cField);
							}
                        }
						else
						{ 
	                        value = null;
	                    }
						break;
	                case ENUM_TYPE:
                        IEnumValue enumVal = ((IEnumField) field).getEnumValue();
                        // An enum yields its value name raw or its localized label when
                        // formatting; no value gives null.
                        value = enumVal != null ? (format ? enumVal.getLocalizedLabels().get(locale) : enumVal.getName()) : null;
                        break;

                    case MULTI_VALUE_ENUM:
                        if(format)
                        {
                            StringBuilder builder = new StringBuilder();
                            for(IEnumValue val : ((IMultiEnumField) field).getEnumValues())
                            {
                                if(builder.length() > 0)
                                {
                                    builder.append(", ");
                                }
                                builder.append(val.getLocalizedLabels().get(locale));
                            }
                            value = builder.toString();
                        }
                        else
                        {
							// Raw multi-enums are a list of value names; formatted ones are
							// comma-joined labels.
							value = ((IMultiEnumField)field).getEnumValues().stream().map(e -> e.getName()).collect(Collectors.toList());
                        }
                        break;

	                case STRING_TYPE:
	                case MEDIUM_STRING_TYPE:
	                case LARGE_STRING_TYPE:
	                case UNLIMITED_STRING_TYPE:
                        value = ((IStringField) field).getValue();
                        IDisplayType dt = ObjectProfileCache.getDisplayType(Helper.convert(ContentTypeId.class, resource.getType().getId()),
                            Helper.convert(PropertyTypeId.class, field.getId()));

                        // an actor field holding "[]" counts as empty
						if(value != null && value.toString().trim().equals("[]") && WFUtil.isActorDType(dt))
						{
							value = null;
						}
						// for multi-actor field, split value into a list of actors and drop empty names
						if (value != null && WFUtil.isMultiActorDType(dt)){
							// Stored multi-actor text is split on $; and blank pieces are dropped,
							// so "$;u1$;u2$;" yields [u1, u2]. Text without a separator stays a
							// String.
							String[] actorNames = ((String) value).split("\\$;");
							if (actorNames.length > 1){
								value = Arrays.asList(actorNames).stream().filter(StringUtil::isGood).collect(Collectors.toList());
							}
						}
						if (format && value!=null && WFUtil.isActorDType(dt))
						{
							value = formatActors(ss, value, locale);
                        }
	                	break;
	                case ID_TYPE:
	                	// Id fields are returned as text.
	                	value = ((IIdField) field).getValue().toString();
	                	break;
					default:
						break;
				}
			}
		}
		return value;
	}
	
    /**
     * For given action find all its related objects.
     */
	public static List<String> getRelatedObjects(IWFAction action)
	{
		// Collects object type names from every part of the action that can reference objects. The
		// list keeps discovery order and may hold duplicates.
		List<String> relatedContentTypes = new ArrayList<String>();
		
		if (action.getCondition()!=null)
		{
			checkConditionForRelatedObjects(action.getCondition(), relatedContentTypes);
		}

		if (action.getValidator()!=null)
		{
			checkConditionForRelatedObjects(action.getValidator(), relatedContentTypes);
		}
		if (action.getAssignees()!=null)
		{
			checkEvalUnitForRelatedObjects(action.getAssignees(), relatedContentTypes);
		}
		if (action.getProcessCriticality()!=null)
		{
			checkEvalUnitForRelatedObjects(action.getProcessCriticality(), relatedContentTypes);
		}
		if (action.getProcessOwners()!=null)
		{
			checkEvalUnitForRelatedObjects(action.getProcessOwners(), relatedContentTypes);
		}
		if (action.getDueDate()!=null)
		{
			checkEvalUnitForRelatedObjects(action.getDueDate(), relatedContentTypes);
		}
		if (action.getSubscribers()!=null)
		{
			checkEvalUnitForRelatedObjects(action.getSubscribers(), relatedContentTypes);
		}
		if (action.getFieldSetters()!=null)
		{
			List<IWFFieldSetter> setters = action.getFieldSetters();
			for(IWFFieldSetter setter:setters)
			{
				if (setter.getField()!=null)
					checkEvalUnitForRelatedObjects(setter.getValue(), relatedContentTypes);
				if (setter.getValue()!=null)
					checkEvalUnitForRelatedObjects(setter.getValue(), relatedContentTypes);
			}
		}
		
		if (action.getTargetObjects()!=null)
		{
			checkEvalUnitForRelatedObjects(action.getTargetObjects(), relatedContentTypes);
		}
		
		// Custom action properties and their field setters are scanned as well.
		if (action.getCustomAction()!=null)
		{
			IWFCustomActionDef customAction = action.getCustomAction();
			if (customAction.getProperties()!=null && !customAction.getProperties().isEmpty())
			{
				for(IWFCustomProperty prop:customAction.getProperties())
				{
					checkEvalUnitForRelatedObjects(prop.getValue(), relatedContentTypes);
					if (prop.getFields()!=null && !prop.getFields().isEmpty())
					{
						for(IWFFieldSetter field:prop.getFields())
						{
							if (field.getField()!=null)
								checkEvalUnitForRelatedObjects(field.getValue(), relatedContentTypes);
							if (field.getValue()!=null)
								checkEvalUnitForRelatedObjects(field.getValue(), relatedContentTypes);
						}
					}
				}
			}
		}
		return relatedContentTypes;
	}
	
	/**
	 * Find all related objects from a condition.
	 */
	public static List<String> checkConditionForRelatedObjects(IWFConditionEval condition, List<String> objects)
	{
		// Adds to and returns the given list. Groups and advanced conditions recurse into their
		// children, and relational conditions scan both operands.
		if (condition==null)
			return objects;

		if(condition.getEvalType().equals(WFEvalType.conditionGroup))
		{
			IWFConditionGroupEval grp = (IWFConditionGroupEval) condition;
			for(IWFConditionEval subCondition : grp.getConditions())
			{
				checkConditionForRelatedObjects(subCondition, objects);
			}
		}
		if(condition.getEvalType().equals(WFEvalType.advancedLogicCondition))
		{
            IWFAdvancedLogicConditionEval adCondition = (IWFAdvancedLogicConditionEval) condition;
			for(IWFConditionEval subCondition : adCondition.getConditions())
			{
				checkConditionForRelatedObjects(subCondition, objects);
			}
		}

		if(condition.getEvalType().equals(WFEvalType.relationalCondition))
		{
            IWFRelationalConditionEval relCondition = (IWFRelationalConditionEval) condition;
            checkEvalUnitForRelatedObjects(relCondition.getRightValue(), objects);
            checkEvalUnitForRelatedObjects(relCondition.getLeftValue(), objects);
		}
		return objects;
	}
	
	/**
	 * Find all related objects from an eval unit.
	 */
	private static List<String> checkEvalUnitForRelatedObjects(IWFEvalUnit evalUnit, List<String> objects)
	{
		if (evalUnit==null)
			return objects;

		// Each composite eval type recurses into its parts. Other eval types, such as strings and
		// calculations, add nothing.
		if(evalUnit.getEvalType().equals(WFEvalType.conditionGroup))
		{
			checkConditionForRelatedObjects((IWFConditionGroupEval) evalUnit, objects);
		}
	
		if(evalUnit.getEvalType().equals(WFEvalType.advancedLogicCondition))
		{
			checkConditionForRelatedObjects((IWFAdvancedLogicConditionEval) evalUnit, objects);
		}

        if(evalUnit.getEvalType().equals(WFEvalType.relationalCondition))
        {
			checkConditionForRelatedObjects((IWFRelationalConditionEval) evalUnit, objects);
		}
		if(evalUnit.getEvalType().equals(WFEvalType.list))
		{
			IWFListEval listEval = (IWFListEval)evalUnit;
			if (listEval.getEvals()!=null)
			{
				for(IWFEvalUnit eval:listEval.getEvals())
				{
					checkEvalUnitForRelatedObjects(eval, objects);
				}
			}
		}
		if(evalUnit.getEvalType().equals(WFEvalType.switches))
		{
			IWFSwitchesEval switchEval = (IWFSwitchesEval)evalUnit;
			checkEvalUnitForRelatedObjects(switchEval.getDefaultValue(), objects);
			checkEvalUnitForRelatedObjects(switchEval.getExpr(), objects);
			if (switchEval.getCases()!=null)
			{
				for(IWFSwitchesEval.IWFSwitchCase switchCase:switchEval.getCases())
				{
					checkEvalUnitForRelatedObjects(switchCase.getKey(), objects);
					checkEvalUnitForRelatedObjects(switchCase.getValue(), objects);					
				}
			}
		}
		if(evalUnit.getEvalType().equals(WFEvalType.ifElse))
		{
			IWFIfElseEval ifElseEval = (IWFIfElseEval)evalUnit;
			checkConditionForRelatedObjects(ifElseEval.getCondition(),objects);
			checkEvalUnitForRelatedObjects(ifElseEval.getFail(), objects);
			checkEvalUnitForRelatedObjects(ifElseEval.getPass(), objects);
		}
		if(evalUnit.getEvalType().equals(WFEvalType.currency))
		{
			IWFCurrencyEval currencyEval = (IWFCurrencyEval)evalUnit;
			checkEvalUnitForRelatedObjects(currencyEval.getExchangeRate(), objects);
			checkEvalUnitForRelatedObjects(currencyEval.getLocalAmount(), objects);
			checkEvalUnitForRelatedObjects(currencyEval.getLocalCurrency(), objects);
		}
		if(evalUnit.getEvalType().equals(WFEvalType.date))
		{
			IWFDateEval dateEval = (IWFDateEval)evalUnit;
			checkEvalUnitForRelatedObjects(dateEval.getBaseDate(), objects);
			checkEvalUnitForRelatedObjects(dateEval.getDaysAddition(), objects);
		}

        // Object-based evals add their object type when set, and also scan their filter condition.
        if(evalUnit.getEvalType().equals(WFEvalType.objectField) || evalUnit.getEvalType().equals(WFEvalType.objectCount)
                || evalUnit.getEvalType().equals(WFEvalType.objects))
		{
			IWFObjectsEval objectsEval = (IWFObjectsEval)evalUnit;
			checkConditionForRelatedObjects(objectsEval.getCondition(), objects);
			if (objectsEval.getObjectType()!=null)
				objects.add(objectsEval.getObjectType());
		}

		return objects;
	}

}
