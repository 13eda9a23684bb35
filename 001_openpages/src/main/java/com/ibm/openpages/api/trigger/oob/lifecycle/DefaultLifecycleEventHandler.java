/*
 * Drives a configurable lifecycle on GRC objects from create and update trigger events. At PRE
 * create it picks an initial stage, assignee and field values; at PRE update it applies the
 * transition chosen in the object's transition field; at POST of either it passes control to
 * LifecycleUtil to send notification email. Transition settings come from transitionsAttributes, a
 * map from transition name (or createtransition for creation) to attributes such as nextstage and
 * setstatus plus per-type assignee field names, while conditions and field setters are looked up
 * in LifecycleConfigurationHelper by object type and transition. Before a non-create transition
 * changes anything, its condition tree is evaluated and all failures become one
 * GRCTriggerException thrown by processErrors. Each entry point reloads logger and fieldGroup
 * first, because the field-name getters read fieldGroup and the condition helpers read service and
 * error-group fields set earlier in the same call.
 */
package com.ibm.openpages.api.trigger.oob.lifecycle;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.FieldDependencyType;
import com.ibm.openpages.api.metadata.IControllerFieldMap;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.IFieldDependency;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.GRCObjectFilter;
import com.ibm.openpages.api.resource.IAssociationNode;
import com.ibm.openpages.api.resource.IBooleanField;
import com.ibm.openpages.api.resource.IDateField;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IFloatField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IIntegerField;
import com.ibm.openpages.api.resource.IMultiEnumField;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.resource.IncludeAssociations;
import com.ibm.openpages.api.resource.util.ResourceUtil;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.application.LifecycleUtil;
import com.ibm.openpages.api.service.local.trigger.GRCTriggerManager;
import com.ibm.openpages.api.trigger.GRCTriggerException;
import com.ibm.openpages.api.trigger.TriggerPositionType;
import com.ibm.openpages.api.trigger.events.CreateResourceEvent;
import com.ibm.openpages.api.trigger.events.UpdateResourceEvent;
import com.ibm.openpages.api.trigger.ext.DefaultEventHandler;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.common.ErrorMessage;
import com.openpages.sdk.metadata.EnumVal;
import com.openpages.sdk.trigger.TriggerUtil;
import com.openpages.sdk.trigger.grc.BaseFieldSetter;
import com.openpages.sdk.trigger.grc.FieldCondition;
import com.openpages.sdk.trigger.grc.FieldConditionGroup;
import com.openpages.sdk.trigger.grc.IConditionType;
import com.openpages.sdk.trigger.grc.LifecycleConfigurationHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Instance state is reused across calls: processTransition and processSendEmail both reset
 * fieldGroup and logger before use, and the condition helpers depend on cs, ms, rs, errorGroupKey
 * and errorGroupParams having been set earlier in the same processTransition call.
 */
public class DefaultLifecycleEventHandler extends DefaultEventHandler {
	// attributes for transitionsAttributes map
	protected static final String NEXTSTAGE_ATTR = "nextstage";
	protected static final String STATUS_ATTR = "setstatus";
	protected static final String ASSIGNEEFIELD_ATTR= "assigneefield";
	protected static final String OBJECT_TYPE_NAME_ATTR = "objecttype";

	/**
	 * FIELD_GROUP_ATTR is the key read from getAttributes() to find the configured field group;
	 * XML_TRANSITION_CREATENAME is both the map key for creation settings and the fallback
	 * transition when the object has no transition selected.
	 */
	protected static final String FIELD_GROUP_ATTR = "lifecyclegroup";
	protected static final String XML_TRANSITION_CREATENAME = "createtransition";
	protected static final String ATTR_FROM_ADDRESS = "from.address";
	protected static final String ATTR_FROM_NAME = "from.name";
	protected static final String ATTR_MAIL_TIMEOUT = "mail.timeout";
	protected static final String ATTR_MAIL_RETRY_TIMES = "mail.retry.times";
	
	/**
	 * Field-name suffixes; FIELD_TRANSITION is combined with fieldGroup through
	 * Helper.makeSystemName in getLifecycleTransitionFieldName.
	 */
	protected static final String FIELD_NAME = "LCName";
	protected static final String FIELD_ASSIGNEE = "LCAssignee";
	protected static final String FIELD_STAGE = "LCStage";
	protected static final String FIELD_TRANSITION = "LCTransition";
	protected static final String FIELD_STATUS = "LCStatus";

	/**
	 * Outer key is a transition name (the transition field's enum name, or createtransition); the
	 * inner map holds that transition's attributes such as nextstage, setstatus, hasassigneefield,
	 * read-only, review-mode and send-email flags, and object type names mapped to the string
	 * field that supplies the assignee.
	 */
	protected HashMap<String, HashMap<String, String>> transitionsAttributes =  new HashMap<String, HashMap<String, String>>();
	/**
	 * Configured field group name, refreshed from getAttributes() at the start of each processing
	 * path; the stage, status, name and transition field names are derived from it, so those
	 * getters give stale or null-based names if called before the refresh.
	 */
	protected String fieldGroup = "";
	/**
	 * Reassigned from LoggerFactory at each entry point; helpers such as isUpdateAssignee,
	 * getTransitionAttribute and throwLifecycleException log through it and assume it has been
	 * set.
	 */
	protected Log logger;
	/**
	 * Filled from ErrorMessageCache with the trigger error code the first time
	 * throwLifecycleException runs, or earlier by setErrorMessage.
	 */
	protected ErrorMessage errorMessage = null;
	/**
	 * Sentinel compared in isValidId; an id equal to it is treated as absent, like a null or empty
	 * id.
	 */
	protected Id invalidId = new Id("-1");
	/**
	 * Message for CONDITIONS_ERROR, loaded on first use in processErrors and wrapped around every
	 * condition failure thrown.
	 */
	protected ErrorMessage conditionsMessage = null;
	/**
	 * Message key and comma-separated field names taken from the first condition group that
	 * defines a key; processConditions clears the key before each evaluation and processErrors
	 * reads both afterwards.
	 */
	protected String errorGroupKey = null;
	protected String errorGroupParams = null;
	/**
	 * Error codes passed to the configuration service for localized text;
	 * ConditionError.getErrorText decides from the code which placeholders the text receives.
	 */
	public static final int CONDITIONS_ERROR = -8001;
	public static final int CONDITIONS_EQUAL_ERROR = -8002;
	public static final int CONDITIONS_NOT_EQUAL_ERROR = -8003;
	public static final int PROPERTY_REQUIRED = -3382;
	public static final int INVALID_VALUE = -3372;
	public static final int INVALID_VALUE_DATE = -3385;
	public static final int SHOULDBE_LESS_THAN_ERROR = -3379;
	public static final int SHOULDBE_GREATER_THAN_ERROR = -3378;
	public static final int LESS_THAN_ERROR = -3388;
	public static final int GREATER_THAN_ERROR = -3389;
	public static final int KEY_NOT_FOUND_ERROR = -18116;
	
	/**
	 * Services created in processTransition only when a full transition runs; getObjectField and
	 * processErrors use them, so condition evaluation must come after their creation.
	 */
	IConfigurationService cs;
	IMetaDataService ms;
	IResourceService rs;
	
	//error information class
	private class ConditionError
	{
		/**
		 * One failed condition: the code chooses the localized template, fieldLabel fills
		 * placeholder 0, and placeholder 1 comes from the value field's label when one was set,
		 * otherwise from conditionValue.
		 */
		int errorCode;
		String fieldLabel;
		String conditionValue;
		
		/**
		 * Set by processCondition after evaluation when the comparison value came from another
		 * field, so the message names that field instead of printing its value.
		 */
		private String valueFieldLabel = null;
		
		public ConditionError(int errorCode, String fieldLabel, String conditionValue)
		{
			this.errorCode = errorCode;
			this.fieldLabel = fieldLabel;
			this.conditionValue = conditionValue;
		}
		
		public void setValueFieldLabel(String valueFieldLabel)
		{
			this.valueFieldLabel = valueFieldLabel;
		}
		
		public String getErrorText(IConfigurationService configService)
		{
			String errorText = configService.getLocalizedErrorText(errorCode);
			String retValue = "";
			// Comparison codes get two arguments, PROPERTY_REQUIRED and INVALID_VALUE get one; any
			// other code, such as INVALID_VALUE_DATE or KEY_NOT_FOUND_ERROR, matches no case and
			// yields the empty string, so that message shows as blank in processErrors.
			switch(errorCode)
			{
				case CONDITIONS_NOT_EQUAL_ERROR:
					case CONDITIONS_EQUAL_ERROR:
				case GREATER_THAN_ERROR:
				case LESS_THAN_ERROR:
				case SHOULDBE_GREATER_THAN_ERROR:
				case SHOULDBE_LESS_THAN_ERROR:
					// Example: with label Due Date and a value field labelled Review Date, the two
					// placeholders receive those labels; without a value field the raw condition
					// value, such as 10, fills the second one.
					retValue = MessageFormat.format(errorText, new Object [] {fieldLabel, valueFieldLabel != null ? valueFieldLabel : conditionValue});
					break;
				case PROPERTY_REQUIRED:
				case INVALID_VALUE:
					retValue = MessageFormat.format(errorText, new Object [] {fieldLabel});
					break;
			}
			return retValue;
		}
	}

	/**
	 * @return the transitionsAttributes
	 */
	public HashMap<String, HashMap<String, String>> getTransitionsAttributes() {
		// Returns the same map object that is stored, so changes made by a caller affect later
		// events.
		return transitionsAttributes;
	}

	/**
	 * @param transitionsAttributes the transitionsAttributes to set
	 */
	public void setTransitionsAttributes(
			HashMap<String, HashMap<String, String>> transitionsAttributes) {
		// Must not be null when a create event arrives, because processInitialStage reads it
		// directly; processTransition turns a null map into a lifecycle exception.
		this.transitionsAttributes = transitionsAttributes;
	}

	/*
	 * handle a create event at either the PRE or POST position
	 */	
	public boolean handleEvent(CreateResourceEvent event)
	{
		// The PRE branch edits the object before it is saved; the POST branch passes the created
		// resource rather than the event resource to the email logic. Any other position does
		// nothing, and the method returns true in every case.
		IGRCObject object = (IGRCObject) event.getResource();
		
		if(event.getPosition() == TriggerPositionType.PRE)
		{
			processInitialStage(object,  event.getContext());
		}
		else if(event.getPosition() == TriggerPositionType.POST)
		{
			processSendEmail((IGRCObject) event.getCreatedResource(), event.getContext(), true);
		}
		return true;
	}
	
	/*
	 * For PRE create events, process initial lifecycle logic, including default assignee setting
	 */
	private void processInitialStage(IGRCObject object, Context context)
	{
		// Logger and fieldGroup must be set first because every lifecycle field-name getter used
		// below depends on fieldGroup.
		logger = LoggerFactory.getLogger();
		fieldGroup = getFieldGroup();

		// Create settings shared by all lifecycles; lifecycle-specific create settings fetched
		// below take precedence for next stage and for the assignee field mapping.
		HashMap<String, String> transitionAttributes = transitionsAttributes.get(XML_TRANSITION_CREATENAME);
		
		// get assignee
		String lifecycleFieldName = getLifecycleNameFieldName();
		// A missing or non-enum lifecycle name field yields null; assignee and setters still run
		// below before stage handling is abandoned.
		IEnumField lifecycleField = getEnumField(object, lifecycleFieldName);
		HashMap<String, String> transitionLifecycleAttributes = null;
		String lifecycleValue = "";
		String lifecycleStageValue = "";

		if(lifecycleField != null)
		{
			IEnumValue lifecycleEnumValue = getEnumFieldValue(object, lifecycleFieldName);
			// An unset lifecycle value becomes the empty string, which is also the lifecycle name
			// passed to the configuration lookups.
			lifecycleValue = lifecycleEnumValue == null ? "" : lifecycleEnumValue.getName();
			transitionLifecycleAttributes = LifecycleConfigurationHelper.getTransitionLifecycleAttributes(object.getType().getName(), XML_TRANSITION_CREATENAME, lifecycleValue);
			if(transitionLifecycleAttributes != null)
				lifecycleStageValue = transitionLifecycleAttributes.get(NEXTSTAGE_ATTR);
		}
		// Assignee and field setters run even when no lifecycle is chosen, so a new object still
		// gets them; passing the lifecycle name lets the helper return setters configured for that
		// lifecycle.
		String assigneeValue = getAssigneeValue(object, transitionAttributes, transitionLifecycleAttributes, context);
		setAssignee(object, assigneeValue);
		
		processFieldSetters(object, XML_TRANSITION_CREATENAME, lifecycleValue);

		// Past this point a lifecycle field with a non-empty value is required; otherwise stage,
		// read-only and review settings are left as they are.
		if(lifecycleField == null)
		{
			logger.error("Lifecycle field not available");
			return;
		}
		
		if(lifecycleValue.isEmpty())
		{
			return;
		}

		// get stage for create - always available for create
		IEnumField stageField = getEnumField(object, getLifecycleStageFieldName());
		List<IEnumValue> availableStages = null;

		// use the stage configured for the lifecycle or the create transition, if any
		IEnumValue defaultStageEnumVal = null;
		// Stage precedence is the lifecycle-specific nextstage, then the create transition's
		// nextstage, then the stage field's own data below. Example: lifecycle attributes with an
		// empty nextstage and create attributes with nextstage Draft give Draft, if Draft is an
		// enum value of the stage field; an unknown name leaves defaultStageEnumVal null.
		if(lifecycleStageValue == null || lifecycleStageValue.isEmpty())
			lifecycleStageValue = transitionAttributes.get(NEXTSTAGE_ATTR);
		if(lifecycleStageValue != null && !lifecycleStageValue.isEmpty())
			defaultStageEnumVal = stageField.getFieldDefinition().getEnumValue(lifecycleStageValue);
		// With no configured stage, a stage field driven by picklist dependencies is narrowed to
		// the values the lifecycle field allows for the chosen lifecycle; if several controllers
		// match the lifecycle field, the last one's list is kept.
		if(defaultStageEnumVal == null)
		{
			// need to obtain the first stage from available stages
			List<IFieldDependency> dependencies = stageField.getFieldDefinition().getDependencies();
				
			if(!dependencies.isEmpty())
			{
				for(IFieldDependency dependency : dependencies)
				{
					if(FieldDependencyType.PICKLIST.equals(dependency.getDependencyType()))
					{
						for(IControllerFieldMap controller : dependency.getControllers())
						{
							if(lifecycleField.getId().equals(controller.getControllerField().getId()))
								availableStages = controller.getDependentValues(lifecycleValue);								
						}
					}
				}
			}
			else
			{
				// Without dependencies, the field definition's default is read as a list whose
				// first element is an SDK EnumVal, then mapped back to an IEnumValue by name.
				availableStages = stageField.getFieldDefinition().getEnumValues();
				ArrayList<Object> defaultStageEnum = (ArrayList<Object>)stageField.getFieldDefinition().getDefaultValue();
				
				if(defaultStageEnum != null && defaultStageEnum.get(0) != null)
				{
					EnumVal sdkEnumVal = (EnumVal)defaultStageEnum.get(0);
					defaultStageEnumVal = stageField.getFieldDefinition().getEnumValue(sdkEnumVal.getName());
				}
				else
					stageField.setEnumValue(stageField.getFieldDefinition().getEnumValues().get(0));
			}
		}
		
		// set stage to the default value or the first available stage
		if(defaultStageEnumVal != null || (availableStages != null && availableStages.size() > 0))
		{
			// A configured or default stage wins; otherwise the first available stage is used. If
			// neither exists, the stage field keeps whatever it already holds.
			IEnumValue stageEnumVal = defaultStageEnumVal == null ? availableStages.get(0) : defaultStageEnumVal;
		    stageField.setEnumValue(stageEnumVal);;
		}
		
		// set read only if value set
		String value = transitionAttributes.get(LifecycleUtil.READONLY_ATTR);
		// Flags are applied only when the create transition defines them; Boolean.valueOf makes
		// any text other than true, in any letter case, mean false.
		if(value != null)
		{
			IField readOnlyField = object.getField(getReadOnlyFieldName());
	        ResourceUtil.setFieldValue(readOnlyField, Boolean.valueOf(value));
		}

		// set review mode if value set
		value = transitionAttributes.get(LifecycleUtil.REVIEWMODE_ATTR);
		if(value != null)
		{
			IField field = object.getField(getInReviewFieldName());
	        ResourceUtil.setFieldValue(field, Boolean.valueOf(value));
		}
	}
		
	/*
	 * handle an update event at either the PRE or POST position
	 */	
	public boolean handleEvent(UpdateResourceEvent event)
	{
		// Unlike the create handler, the POST branch passes the event resource itself. Returns
		// true for every position.
		IGRCObject object = (IGRCObject) event.getResource();
		
		if(event.getPosition() == TriggerPositionType.PRE)
		{
			processTransition(object, event.getContext());
		}
		else if(event.getPosition() == TriggerPositionType.POST)
		{
			processSendEmail(object, event.getContext(), false);
		}
		return true;
	}

	/*
	 *  If a non-blank field group / lifecycle instance has been configured, return its name 
	 */
	public String getFieldGroup() {
		// Returns null when the attribute is absent; the name getters pass that on, and
		// getLifecycleTransitionFieldName then returns null.
		HashMap<String, String> attributes = getAttributes();
		return attributes.get(FIELD_GROUP_ATTR);
	}

	/*
	 *  return the name of the assignee field of the standard lifecycle field group 
	 */
	public String getLifecycleAssigneeFieldName() {
		// Assignee, update-assignee, read-only and in-review names come from the standard group
		// constant, not from fieldGroup, so they stay the same whichever group is configured.
		return LifecycleUtil.getLifecycleAssigneeFieldName(LifecycleUtil.FIELD_GROUP_LC_STD);
	}
	
	/*
	 *  return the name of the update assignee field of the standard lifecycle field group 
	 */
	public String getLifecycleUpdateAssigneeFieldName() {
		
		return LifecycleUtil.getLifecycleUpdateAssigneeFieldName(LifecycleUtil.FIELD_GROUP_LC_STD);
	}

	/*
	 *  return the name of the stage field of the configured field group
	 */
	public String getLifecycleStageFieldName() {
		return LifecycleUtil.getLifecycleStageFieldName(fieldGroup);
	}

	/*
	 *  If a field group / lifecycle instance has been configured, return its name with FIELD_TRANSITION appended
	 */
	public String getLifecycleTransitionFieldName() {
		// A null group gives a null name, which getEnumField turns into a null field, so the
		// transition then reads as unset.
		if(fieldGroup == null)
			return null;
		return Helper.makeSystemName(fieldGroup,FIELD_TRANSITION);
	}

	/*
	 *  return the name of the status field of the configured field group
	 */
	public String getLifecycleStatusFieldName() {
		return LifecycleUtil.getLifecycleStatusFieldName(fieldGroup);
	}

	/*
	 *  return the name of the lifecycle name field of the configured field group
	 */
	public String getLifecycleNameFieldName() {
		return LifecycleUtil.getLifecycleNameFieldName(fieldGroup);
	  }

	/*
	 * retrieve and validate the field group field exists and is the correct type
	 */
	private IEnumField getStageField(IGRCObject object) 
	{
		String fieldName = getLifecycleStageFieldName();
		return getEnumField(object, fieldName);
	}

	/*
	 * retrieve and validate the field group field exists and is the correct type
	 */
	private IEnumField getStatusField(IGRCObject object) 
	{
		String fieldName = getLifecycleStatusFieldName();
		return getEnumField(object, fieldName);
	}

	/*
	 * retrieve and validate field of the correct type
	 */
	private IEnumField getEnumField(IGRCObject object, String fieldName)
	{
		// Returns null for a blank name, a missing field or a field of another type, so callers
		// treat all three as no enum field; instanceof is false for null.
		IField field = null;
		if(fieldName == null || fieldName.isEmpty())
			return null;
		
		field = object.getField(fieldName);
		if(!(field instanceof IEnumField))
		{
			return null;
		}

		return (IEnumField)field;
	}

	/*
	 * retrieve and validate field value
	 */
	private IEnumValue getEnumFieldValue(IGRCObject object, String fieldName)
	{
		// Null when the field is unusable or when its value is unset.
		IEnumField field = getEnumField(object, fieldName);
		if(!(field instanceof IEnumField))
		{
			return null;
		}
		return field.getEnumValue();
	}

	/*
	 * check whether the update assignee field is set to "Yes"
	 */
	private boolean isUpdateAssignee(IGRCObject object)
	{
		
		// Only the exact name Yes counts; for a multi-value enum only its first value is examined.
		// A blank field name, a missing field or a wrong type all give false with a warning
		// logged.
		String fieldName = getLifecycleUpdateAssigneeFieldName();
		
		boolean bUpdateSet = false;
		if(fieldName == null || fieldName.isEmpty())
		{
			logger.warn("\tInvalid Lifecycle update assignee field name");
			return bUpdateSet;
		}
		
		IField field = object.getField(fieldName);
		if(field instanceof IEnumField)
		{
			IEnumField updateAssigneeFld = (IEnumField)field;
			IEnumValue updateAssigneeVal = updateAssigneeFld.getEnumValue();
			
			if(updateAssigneeVal != null) {
				if(updateAssigneeVal.getName().equals("Yes"))
					bUpdateSet = true;
			}

			return bUpdateSet;
		}
		else if(field instanceof IMultiEnumField)
		{
			IMultiEnumField updateAssigneeFld = (IMultiEnumField) field;
			List<IEnumValue> enumValues = updateAssigneeFld.getEnumValues();
			
			if(!enumValues.isEmpty()) {
				IEnumValue updateAssigneeVal = enumValues.get(0);
			
				if(updateAssigneeVal != null && updateAssigneeVal.getName().equals("Yes")) {
					bUpdateSet = true;
				}
				else {
					logger.warn("\tInvalid Lifecycle update assignee multi-enum field value.");
				}
			}

		}
		else
		{
			logger.warn("\tInvalid Lifecycle update assignee field type. Should be an enum field type");
		}
		return bUpdateSet;
	}
	
	/*
	 * clear update assignee field
	 */
	private void clearUpdateAssignee(IGRCObject object)
	{
		/*----Clears the field value for the lifecycle update assignee field*/
		
		String fieldName = getLifecycleUpdateAssigneeFieldName();
		// Clearing the flag stops the next update from being read as another assignee-only change
		// by isUpdateAssignee; a field of any other type is left alone.
		IField field = object.getField(fieldName);
		
		if(field instanceof IEnumField)
		{
			IEnumField updateAssigneeFld = (IEnumField)field;
			updateAssigneeFld.setEnumValue(null);
		}
		else if(field instanceof IMultiEnumField)
		{
			IMultiEnumField updateAssigneeFld = (IMultiEnumField) field;
			updateAssigneeFld.setEnumValues(null);
		}

	}

	/*
	 * processTransition - apply the stage, status, setters and assignee of the selected transition 
	 */
	private void processTransition(IGRCObject object, Context context)
	{
		// Entry point for PRE update: either fills an empty stage and stops, or applies the
		// transition chosen in the transition field in this order: conditions, stage, status,
		// flags, setters, then assignee.
		logger = LoggerFactory.getLogger();
		logger.info("\tIn DefaultLifecycleEventHandler:processTransition");
		
		// throwLifecycleException always throws, so each check of this kind ends the update with a
		// GRCTriggerException.
		if(transitionsAttributes == null)
		{
			throwLifecycleException("No lifecycle transitions attributes.");
		}
		
		fieldGroup = getFieldGroup();

		IEnumField stageField = getStageField(object);
	
		if(stageField == null)
		{
			throwLifecycleException("Stage field is null. Expected Enum field type. Check lifecycle configuration.");
		}
	
		// An object with no stage yet gets the field's default stage or else its first value; no
		// transition, condition, setter or assignee work is done on this path.
		if(stageField.getEnumValue() == null)
		{
	        // set the default stage or the first stage in the stage list if stage field value is null
			List<IEnumValue> availableStages = stageField.getFieldDefinition().getEnumValues();

			IEnumValue defaultStageEnumVal = null;
			ArrayList<Object> defaultStageEnum = (ArrayList<Object>)stageField.getFieldDefinition().getDefaultValue();
			
			if(defaultStageEnum != null && defaultStageEnum.get(0) != null)
			{
				EnumVal sdkEnumVal = (EnumVal)defaultStageEnum.get(0);
				defaultStageEnumVal = stageField.getFieldDefinition().getEnumValue(sdkEnumVal.getName());
			}

			if(availableStages != null && availableStages.size() > 0)
			{
				IEnumValue stageEnumVal = defaultStageEnumVal == null ? availableStages.get(0) : defaultStageEnumVal;
				IEnumValue nextStageVal = stageField.getFieldDefinition().getEnumValue(stageEnumVal.getName());
				stageField.setEnumValue(nextStageVal);
			}
		}
		else
		{
			// get property for current value
			IEnumValue enumVal =  getEnumFieldValue(object, getLifecycleTransitionFieldName());
			String newValue = enumVal == null ? "" : enumVal.getName();
			HashMap<String, String> transitionAttributes = null;
			boolean bSetAssigneeOnly = false;
			// Whether only a reassignment was asked for; this decides the two assignee-only paths
			// below and the field is cleared at the end.
			boolean bUpdateFieldSet = isUpdateAssignee(object);
			
			// No transition chosen is allowed only as an assignee-only update, using the create
			// transition's settings for the assignee lookup.
			if(newValue.isEmpty())
			{
				// handle case where only assignee should be updated.
				if(!bUpdateFieldSet)
				{
					throwLifecycleException("Invalid transition or update assignee value.");
				}
				else
				{
					transitionAttributes = transitionsAttributes.get(XML_TRANSITION_CREATENAME);
					bSetAssigneeOnly = true;
				}
			}
			else
			{	
				transitionAttributes = transitionsAttributes.get(newValue);

				// check if the transition value is also the stored original transition value
				// this check is valid for all transitions
				if(bUpdateFieldSet) {
					// Re-saving with the update flag set and the transition unchanged from its
					// stored value is treated as assignee-only, so the transition is not applied
					// again. Example: stored Submit and current Submit with flag Yes give
					// assignee-only; current Approve gives a full transition. A failure reading
					// the stored value is logged and the full transition runs.
					try {
						IEnumValue originalTransitionValue = (IEnumValue) ResourceUtil.getOriginalValueForField(getLifecycleTransitionFieldName(), object);
						if(originalTransitionValue != null && originalTransitionValue.getName().equals(newValue))
						{
							bSetAssigneeOnly = true;
						}
					}catch (Exception e) {
						logger.trace("\tLifecycle: error getting original transition value");
					}
				}
			}
			
			logger.trace("\ttransitionsAttributes are: "+transitionsAttributes);
			logger.info("\tProcessTransition; newValue = " + (newValue != null ? newValue : "No valid transition current value"));

			// A transition with no configured attributes is rejected, even for an assignee-only
			// update.
			if(transitionAttributes == null || transitionAttributes.isEmpty())
			{
				throwLifecycleException("No transition information for value = " + newValue + ".");
			}
			else
			{
				// Full transition path. The services are created before processConditions because
				// getObjectField and processErrors read cs, ms and rs.
				if(!bSetAssigneeOnly) {
					cs = ServiceFactory.getServiceFactory(context).createConfigurationService();
					ms = ServiceFactory.getServiceFactory(context).createMetaDataService(); 
					rs = ServiceFactory.getServiceFactory(context).createResourceService();
					
					//check any field conditions that need to be met for the transition to occur
					Map<IConditionType, List<ConditionError>> conditionErrors = processConditions(object, newValue);
					// processErrors always throws, so failing conditions stop the update before
					// stage, status or any field is changed here.
					if(conditionErrors != null && !conditionErrors.isEmpty())
					{
						processErrors(object, conditionErrors);
					}
	
					// set stage
					String setVal = transitionAttributes.get(NEXTSTAGE_ATTR);
					// The nextstage and setstatus names must match enum values of the stage and
					// status fields; a name that is not found throws a lifecycle exception.
					IEnumValue nextStageVal = stageField.getFieldDefinition().getEnumValue(setVal);
					if(nextStageVal == null)
					{
						throwLifecycleException("Enum value for stage field not found; looking for - "+ setVal + ".");
					}
					stageField.setEnumValue(nextStageVal);
		        
					// set status
					IEnumField statusField = getStatusField(object);
					if(statusField == null)
					{
						throwLifecycleException("Status field is null. Check trigger configuration.");
					}
					String setStatusVal = transitionAttributes.get(STATUS_ATTR);
					IEnumValue statusVal = statusField.getFieldDefinition().getEnumValue(setStatusVal);
					if(statusVal == null)
					{
						throwLifecycleException("Enum value for Status field is invalid.");
					}
					statusField.setEnumValue(statusVal);
					
					// set read only if value set
					String value = transitionAttributes.get(LifecycleUtil.READONLY_ATTR);
					// Same optional flag handling as on create, driven by this transition's
					// attributes.
					if(value != null)
					{
						IField readOnlyField = object.getField(getReadOnlyFieldName());
				        ResourceUtil.setFieldValue(readOnlyField, Boolean.valueOf(value));
					}
	
					// set review mode if value set
					value = transitionAttributes.get(LifecycleUtil.REVIEWMODE_ATTR);
					if(value != null)
					{
						IField readOnlyField = object.getField(getInReviewFieldName());
				        ResourceUtil.setFieldValue(readOnlyField, Boolean.valueOf(value));
					}
					
					// Setters are looked up by transition name with a null lifecycle name, unlike
					// the create path, which passes the chosen lifecycle.
					processFieldSetters(object, newValue, null);
				}
				
				// process assignee
				String assigneeValue = getAssigneeValue(object, transitionAttributes, null, context);
				// The assignee is computed for both full and assignee-only updates from this
				// transition's attributes alone; lifecycle-specific attributes are not consulted
				// on updates.
				setAssignee(object, assigneeValue);
				
				// clear the lifecycle update assignee field, if set
				if(bUpdateFieldSet) {
					clearUpdateAssignee(object);
				}
			}
		}
	}

	/**
	 * Builds one display string from the failures and always throws a GRCTriggerException for
	 * CONDITIONS_ERROR carrying it as the only parameter. A group error key, when present,
	 * replaces the individual messages entirely.
	 */
	private void processErrors(IGRCObject object, Map<IConditionType, List<ConditionError>> conditionErrors) {

		if(conditionsMessage == null)
		{
			conditionsMessage = ErrorMessageCache.getMessage(CONDITIONS_ERROR);
		}
		ArrayList<Object > params = new ArrayList<Object>(); 
		String displayStr = "";
		
		if(errorGroupKey != null)
		{
			//get error message text based on error message key defined
			String groupErr = cs.getLocalizedApplicationText(errorGroupKey);
			// A null or empty localized text is treated as a missing key and reported with the
			// KEY_NOT_FOUND_ERROR text naming the key.
			if(isInvalidValue(groupErr))
			{
				logger.error("invalid value for group error key: "+errorGroupKey);
				//use message for invalid key
				String keyErr = cs.getLocalizedErrorText(KEY_NOT_FOUND_ERROR);
				displayStr = MessageFormat.format(keyErr, errorGroupKey);
			}
			else
			{
				// errorGroupParams is a comma-separated list of field names whose values on this
				// object fill the template's placeholders in order. Example: Name,Owner gives {0}
				// the Name value and {1} the Owner value.
				if(!isInvalidValue(errorGroupParams))
				{
					//get list of params
					List<String> fieldValues = LifecycleUtil.getParametersFromFields(object, errorGroupParams.split(","), "");
					
					//add params to message
					String[] fieldsArray = fieldValues.toArray(new String[fieldValues.size()]);
					groupErr = MessageFormat.format(groupErr, (Object[])fieldsArray);
				}
			
				displayStr = groupErr;
			}
		}
		else
		{
			//display left conditions text on error screen.
			int errorsProcessed = 0;
			// Entries are visited in HashMap order, so which failures appear is not tied to
			// condition order. At most NUMBER_ERRORS_TO_DISPLAY messages are joined, each preceded
			// by <BR/>; once the count is reached every later inner loop breaks at once.
			for (Map.Entry<IConditionType, List<ConditionError>> entry : conditionErrors.entrySet()) {

				List<ConditionError> errors = entry.getValue();

				for(ConditionError error : errors)
				{
					if(errorsProcessed == NUMBER_ERRORS_TO_DISPLAY)
						break;
					String errMsg = error.getErrorText(cs);
					displayStr = displayStr + "<BR/>" + errMsg;
					errorsProcessed++;
				}
			}
		}
		// The log copy replaces the <BR/> markers with spaces; the thrown copy keeps them for
		// display.
		logger.error(displayStr.replaceAll("<BR/>"," "));
		params.add(displayStr);
		throw new GRCTriggerException(conditionsMessage, params, (new Exception(displayStr)));
	}

	/*
	 * get the transition condition field group settings and process the conditions.
	 * Returns a map containing failed conditions and specific error settings.
	 */
	private Map<IConditionType, List<ConditionError>> processConditions(IGRCObject object,
			String transitionName) {
		
		// Only a top-level condition group (type 1) is evaluated; no configuration, or a single
		// condition at the top, returns null, which processTransition treats as passing.
		IConditionType conditionsGroup = LifecycleConfigurationHelper.getTransitionConditions(object.getType().getName(), transitionName);
		
		//reset 
		errorGroupKey = null;
		// condition type 1 is a condition group
		if(conditionsGroup != null && conditionsGroup.getConditionType() == 1)
		{
			return processConditionsGroup((FieldConditionGroup)conditionsGroup, object);
		}
		
		return null;
	}
	
	/**
	 * Returns null when an OR group has a passing member; otherwise a map from each failed direct
	 * condition, or each leaf failure inside a failed nested group, to its single error. An empty
	 * map means all members passed, and any operation other than OR acts as AND. Example: OR of A
	 * failing then B passing returns null on reaching B; AND of the same returns a map holding A.
	 */
	private Map<IConditionType, List<ConditionError>> processConditionsGroup(FieldConditionGroup conditionsGroup,
			IGRCObject object) {
		
		// for each condition in a group, evaluate field condition or conditions group recursively
		List<IConditionType> conditions = conditionsGroup.getConditions();
		Map<IConditionType, List<ConditionError>> conditionErrors = new HashMap<IConditionType, List<ConditionError>>();

		//get error message key so it can be used when returning.
		if(conditionsGroup.getErrorMessageKey() != null && errorGroupKey == null)
		{
			// The first group visited that defines a key keeps it; later or nested groups cannot
			// replace it, even when the group that set it later passes.
			errorGroupKey = conditionsGroup.getErrorMessageKey();
			errorGroupParams = conditionsGroup.getErrorMessageParams();

		}

		for(IConditionType condition : conditions)
		{
			// recursively evaluate nested condition groups
			ConditionError error = null;
			Map<IConditionType, List<ConditionError>> conditionGroupErrors = null;
			// A nested group returning null (an OR that passed) or an empty map counts as a pass
			// for this member.
			if(condition.getConditionType() == 1)
			{
				conditionGroupErrors = processConditionsGroup((FieldConditionGroup)condition, object);
			}
			else
			{
				error = processCondition((FieldCondition)condition, object);
			}
			if(error == null && (conditionGroupErrors == null || conditionGroupErrors.isEmpty()))
			{
				if(conditionsGroup.getOperation().equalsIgnoreCase("OR"))
					return null;
			}
			else
			{
				if(error != null)
				{
					conditionErrors.put(condition, Collections.singletonList(error));
				}
				else
				{
					conditionErrors.putAll(conditionGroupErrors);
				}
			}
		}
		
		return conditionErrors;
	}

	/*
	 * process condition
	 * 
	 * 1. get condition source object field
	 * 2. get condition value (static value or dynamic value)
	 * 3. check property (should not be blank)
	 * 4. compare with condition value
	 * 5. return null or the type of comparison error if the condition is not met
	 */
	private ConditionError processCondition(FieldCondition condition,
			IGRCObject object) {
		
		// The comparison value is either the value of another field on this object, read through
		// ResourceUtil.getOriginalValueForField, or the configured literal, converted per data
		// type below.
		BaseFieldSetter conditionFieldInfo = condition.getFieldInfo();
		ConditionError error = null;		
		//get field value and data type
		IField conditionField = null;
		if(isInvalidValue(condition.getObjectName()))
		{
			//no object specified, get property from this object
			conditionField = object.getField(conditionFieldInfo.getField());			
		}
		else
		{
			//get property from a related object
			conditionField = getObjectField(condition, object);
			
			// No single related object found: a default condition passes, any other fails with
			// INVALID_VALUE carrying the configured field name rather than a label.
			if(conditionField == null)
			{
				//if it's a default condition, simply return success.
				if(condition.isDefaultCondition())
					return null;
				return new ConditionError(INVALID_VALUE, conditionFieldInfo.getField(), "");
			}
		}
		
		DataType dType = conditionField.getDataType();
		
		//get value for comparison - will be field name or explicit value
		String conditionVal = null;
		Object valueFieldVal = null;
		FieldCondition.ConditionOperator operator = condition.getOperator();
		IField valueField  = null;
		if(conditionFieldInfo.isValueAFieldName())
		{
			String valueFieldName = conditionFieldInfo.getValueFieldName();
			valueField = object.getField(valueFieldName);		
			//get field value
			try {
				valueFieldVal = ResourceUtil.getOriginalValueForField(valueFieldName, object);;
			} catch (Exception e) {
				String errorStr = MessageFormat.format("Error getting value for field {0}",valueField.getName());
				throwLifecycleException(errorStr);
			}
		}
		else
		{
			// An empty check returns straight away; it fails only when the field is null and the
			// operator is not EQUAL_TO.
			if(conditionFieldInfo.emptyCheck())
			{
				//Empty value check
				error = isFieldValueEmpty(conditionField, operator);
				return error;				
			}
			else
				conditionVal = conditionFieldInfo.getValue();
		}
		
		
		//evaluate comparison based on data type 
		int errCode = 0;
		// Each type converts the literal only when no value field supplied a value. EQUAL_TO
		// requires a match; for boolean, string, enum and multi-enum any other operator requires a
		// mismatch.
		switch(dType)
		{
			case BOOLEAN_TYPE:
				if(valueFieldVal == null)
					valueFieldVal = Boolean.parseBoolean(conditionVal);

				//get extract value
				Boolean conditionFieldVal = ( (IBooleanField)conditionField ).getValue();

				error = checkNullValues( conditionField, conditionFieldVal, valueField, valueFieldVal);
				if(error != null)
					return error;
				
				//compare
				int compare = Boolean.compare(( (Boolean)valueFieldVal ), conditionFieldVal);
			
				if(operator.equals(FieldCondition.ConditionOperator.OPERATOR_EQUAL_TO))
				{
					if(compare != 0)
						errCode = CONDITIONS_NOT_EQUAL_ERROR;
				}
				// if should be False check if they are equal
				else
				{
					if(compare == 0)
						errCode = CONDITIONS_EQUAL_ERROR;
				}

				//set error if there is one
				if(errCode != 0)
				{
					// The message shows the expected boolean as the text true or false.
					error =  new ConditionError(errCode, conditionField.getFieldDefinition().getLocalizedLabel(),Boolean.toString( ((Boolean)valueFieldVal).booleanValue()));
				}
				break;
			// A literal that cannot be parsed as a date, or any failure during the comparison,
			// becomes INVALID_VALUE_DATE, which getErrorText renders as an empty string.
			case DATE_TYPE:
				try
				{
					if(valueFieldVal == null)
						valueFieldVal = TriggerUtil.getSetterFieldDate(conditionVal);
					error = compareNumbersAndDates(conditionField, ( (IDateField)conditionField ).getValue(), operator, valueField, ((Date)valueFieldVal));
				}
				catch(Exception e)
				{
					//invalid date
					error = new ConditionError(INVALID_VALUE_DATE, conditionField.getName(), conditionVal);				
				}
				break;
			// Compared by enum name, case-sensitively, against the literal; an unset field fails
			// with INVALID_VALUE whatever the operator.
			case ENUM_TYPE:
				valueFieldVal = conditionVal;
				IEnumValue enumVal = ( (IEnumField)conditionField ).getEnumValue();
				if(enumVal != null)
				{
					//compare user friendly names
					String enulValStr = enumVal.getName();
					
					if(enulValStr.equals(conditionVal))
					{
						if(!operator.equals(FieldCondition.ConditionOperator.OPERATOR_EQUAL_TO))
							errCode = CONDITIONS_EQUAL_ERROR;
					}
					else
					{
						if(operator.equals(FieldCondition.ConditionOperator.OPERATOR_EQUAL_TO))
							errCode = CONDITIONS_NOT_EQUAL_ERROR;
					}
				}
				else
					errCode = INVALID_VALUE;

				//set error if there is one
				if(errCode != 0)
				{
					error = new ConditionError(errCode, conditionField.getFieldDefinition().getLocalizedLabel(), (String)valueFieldVal);
				}
				break;
			// An unset or empty selection fails with INVALID_VALUE; otherwise
			// compareMultiEnumValues requires the selection to match the comma-separated literal
			// as a set.
			case MULTI_VALUE_ENUM:
				valueFieldVal = conditionVal;
				List<IEnumValue> enumVals = ((IMultiEnumField)conditionField).getEnumValues();
				if(enumVals != null && !enumVals.isEmpty())
				{
					// compare values
					boolean matched = compareMultiEnumValues(enumVals, conditionVal);
										
					if(matched)
					{
						if(!operator.equals(FieldCondition.ConditionOperator.OPERATOR_EQUAL_TO))
							errCode = CONDITIONS_EQUAL_ERROR;
					}
					else
					{
						if(operator.equals(FieldCondition.ConditionOperator.OPERATOR_EQUAL_TO))
							errCode = CONDITIONS_NOT_EQUAL_ERROR;
					}

				}
				else
					errCode = INVALID_VALUE;
				
				//set error if there is one
				if(errCode != 0)
				{
					error = new ConditionError(errCode, conditionField.getFieldDefinition().getLocalizedLabel(), (String)valueFieldVal);
				}
				
				break;
			case FLOAT_TYPE:
				if(valueFieldVal == null)
					valueFieldVal = conditionFieldInfo.getDoubleValue();
				// Float and integer literals come from the setter's own typed getters rather than
				// from conditionVal.
				error = compareNumbersAndDates(conditionField, ( (IFloatField)conditionField ).getValue(), condition.getOperator(),valueField, valueFieldVal);
				break;
			case INTEGER_TYPE:
				if(valueFieldVal == null)
					valueFieldVal = conditionFieldInfo.getIntValue();
				error = compareNumbersAndDates(conditionField, ( (IIntegerField)conditionField ).getValue(), condition.getOperator(),valueField, valueFieldVal);
				break;
			// Case-insensitive comparison; checkNullValues has already rejected a null field value
			// or a null comparison value.
			case STRING_TYPE:
				if(valueFieldVal == null)
					valueFieldVal = conditionVal;
				String conditionFieldStr = ( (IStringField)conditionField ).getValue();

				error = checkNullValues( conditionField, conditionFieldStr, valueField, valueFieldVal); 
				if(error != null)
					return error;

				//compare
				boolean isEqual = conditionFieldStr.equalsIgnoreCase( (String)valueFieldVal );

				if(operator.equals(FieldCondition.ConditionOperator.OPERATOR_EQUAL_TO))
				{
					if(!isEqual)
						errCode = CONDITIONS_NOT_EQUAL_ERROR;
				}
				// if should be False check if they are equal
				else
				{
					if(isEqual)
						errCode = CONDITIONS_EQUAL_ERROR;
				}
				
				//set error if there is one
				if(errCode != 0)
				{
					error = new ConditionError(errCode, conditionField.getFieldDefinition().getLocalizedLabel(), (String)valueFieldVal);
				}
				break;
			default:
				logger.error("Unsupported lifecycle condition field type for field :" + conditionFieldInfo.getField());
				throwLifecycleException("Invalid type of field.");
				break;
		}
		
		// Lets getErrorText name the value field instead of printing its raw value.
		if(error != null && valueField != null)
			error.setValueFieldLabel(valueField.getFieldDefinition().getLocalizedLabel());

		//return null if there wasn't an error otherwise return the error
		return error;
	}

	/**
	 * Splits the literal on commas without trimming, so a space after a comma becomes part of a
	 * name. Equal sizes plus containment means the same set when neither side repeats a name.
	 * Example: A,B matches the selection {B, A}; A, B with a space does not match {A, B}.
	 */
	private boolean compareMultiEnumValues(List<IEnumValue> enumVals, String conditionValue) {
		List<String> conditionValues = Arrays.asList(conditionValue.split(","));
		List<String> fieldEnumValues = new ArrayList<String>();
		for(IEnumValue enumValue: enumVals)
		{
			fieldEnumValues.add(enumValue.getName());
		}
		
		// check if value sizes are the same first
		if(conditionValues.size() != fieldEnumValues.size())
			return false;

		
		if(conditionValues.containsAll(fieldEnumValues))
			return true;
		else
			return false;
	}

	/**
	 * Loads the object with only parent or only child associations of the named type, as of the
	 * current reporting period, and returns the named field of the related object only when
	 * exactly one exists; zero or several give null.
	 */
	private IField getObjectField(FieldCondition condition, IGRCObject object) {
		IField field = null;
				
		String objName = condition.getObjectName();
		//get filter, must set asOfRepPeriodId or no association returned
		GRCObjectFilter filter = new GRCObjectFilter(cs.getCurrentReportingPeriod());
		filter.getAssociationFilter().setTypeFilters(ms.getType(objName));
		if(condition.isParent())
			filter.getAssociationFilter().setIncludeAssociations(IncludeAssociations.PARENT);
		else
			filter.getAssociationFilter().setIncludeAssociations(IncludeAssociations.CHILD);
		
		IGRCObject filterObject = rs.getGRCObject(object.getId(), filter);
		
		List<IAssociationNode> objects = condition.isParent() ? filterObject.getParents() : filterObject.getChildren();
		//get property from a related object
		if(objects.size() == 1)
		{
			// The related object is loaded again by its id so its fields can be read.
			IGRCObject filteredObject = rs.getGRCObject(objects.get(0).getId(), filter);		
			field = filteredObject.getField(condition.getFieldInfo().getField());
		}
		return field;
	}

	/**
	 * A null field passes only for EQUAL_TO and otherwise fails with PROPERTY_REQUIRED; a field
	 * holding any value passes for every operator.
	 */
	private ConditionError isFieldValueEmpty(IField conditionField,
			FieldCondition.ConditionOperator operator) {
		if(conditionField.isNull())
		{
			if(operator == FieldCondition.ConditionOperator.OPERATOR_EQUAL_TO)
				return null;

			return new ConditionError(PROPERTY_REQUIRED, conditionField.getFieldDefinition().getLocalizedLabel(), "");
		}
			
		return null;
	}

	/**
	 * Maps the sign of the comparison plus the operator to a pass or a specific code. Example:
	 * field 5, value 3 and LESS_THAN give a positive sign and GREATER_THAN_ERROR; EQUAL_TO with
	 * those numbers gives CONDITIONS_NOT_EQUAL_ERROR; NOT_EQUAL_TO with 3 and 3 gives
	 * CONDITIONS_EQUAL_ERROR.
	 */
	private ConditionError compareNumbersAndDates(IField conditionField, Object conditionFieldValue, FieldCondition.ConditionOperator operator, IField compareField, Object compareValue) {
		ConditionError error = null;
				
		// A missing side fails as INVALID_VALUE, labelled with the value field when it is that
		// field's value that is missing.
		if(conditionFieldValue == null || compareValue == null)
		{
			String label = conditionField.getFieldDefinition().getLocalizedLabel();
			if(compareValue == null && compareField != null)
			{
				label = compareField.getFieldDefinition().getLocalizedLabel();
			}
			error = new ConditionError(INVALID_VALUE, label, "");
			return error;
		}
	
		int compareVal;

		// Integers and doubles are taken from the casts; any other type is treated as Date, so
		// callers must pass values of the field's type.
		if(conditionField.getDataType() == DataType.INTEGER_TYPE)
			compareVal = Integer.compare(((Integer)conditionFieldValue).intValue(),  (Integer)compareValue);
		else if(conditionField.getDataType() == DataType.FLOAT_TYPE)
			compareVal = Double.compare((Double)conditionFieldValue, (Double)compareValue);
		else
			compareVal = ((Date)conditionFieldValue).compareTo((Date)compareValue);
		
		//check comparison value
		int errorCode = 0;
		if(compareVal == 0)
		{
			//if ok then return null.
			if(operator == FieldCondition.ConditionOperator.OPERATOR_EQUAL_TO || operator == FieldCondition.ConditionOperator.OPERATOR_LESS_THAN_EQUAL_TO || operator == FieldCondition.ConditionOperator.OPERATOR_GREATER_THAN_EQUAL_TO)
				return null;
			
			errorCode = CONDITIONS_EQUAL_ERROR; 			
			if(operator == FieldCondition.ConditionOperator.OPERATOR_GREATER_THAN)
				errorCode = SHOULDBE_GREATER_THAN_ERROR;
			else if(operator == FieldCondition.ConditionOperator.OPERATOR_LESS_THAN)
				errorCode = SHOULDBE_LESS_THAN_ERROR;

			error = new ConditionError(errorCode, conditionField.getFieldDefinition().getLocalizedLabel(), compareValue.toString());
		}
		else if(compareVal > 0)
		{
			//if false then return error
			if(operator == FieldCondition.ConditionOperator.OPERATOR_GREATER_THAN || operator == FieldCondition.ConditionOperator.OPERATOR_GREATER_THAN_EQUAL_TO || operator == FieldCondition.ConditionOperator.OPERATOR_NOT_EQUAL_TO)
				return null;

			if(operator == FieldCondition.ConditionOperator.OPERATOR_EQUAL_TO)
				errorCode = CONDITIONS_NOT_EQUAL_ERROR;
			else
				errorCode = GREATER_THAN_ERROR;

			error = new ConditionError(errorCode, conditionField.getFieldDefinition().getLocalizedLabel(), compareValue.toString());
		}
		else if(compareVal < 0)
		{
			//if ok then return null.
			if(operator == FieldCondition.ConditionOperator.OPERATOR_LESS_THAN || operator == FieldCondition.ConditionOperator.OPERATOR_LESS_THAN_EQUAL_TO || operator == FieldCondition.ConditionOperator.OPERATOR_NOT_EQUAL_TO)
				return null;

			if(operator == FieldCondition.ConditionOperator.OPERATOR_EQUAL_TO)
				errorCode = CONDITIONS_NOT_EQUAL_ERROR;
			else
				errorCode = LESS_THAN_ERROR;

			error = new ConditionError(errorCode, conditionField.getFieldDefinition().getLocalizedLabel(), compareValue.toString());
		}
		
		return error;
		
	}

	/**
	 * Same null rule as compareNumbersAndDates, for the boolean and string branches that compare
	 * the values themselves.
	 */
	private ConditionError checkNullValues(IField conditionField, Object conditionFieldValue, IField compareField, Object compareValue) {
		ConditionError error = null;
		if(conditionFieldValue == null || compareValue == null)
		{
			String label = conditionField.getFieldDefinition().getLocalizedLabel();
			if(compareValue == null && compareField != null)
			{
				label = compareField.getFieldDefinition().getLocalizedLabel();
			}
			error = new ConditionError(INVALID_VALUE, label, "");
		}	
		return error;
	}
	
	/**
	 * Applies each configured setter in order, throwing a lifecycle exception for a missing field,
	 * a value field of another data type or a literal that cannot be converted. A value field
	 * supplies its value directly; otherwise the literal is converted by the target's data type.
	 */
	private void processFieldSetters(IGRCObject object, String transitionName, String lifecycleName) {

		// The lifecycle name is the chosen lifecycle on create and null on transitions.
		List<BaseFieldSetter> setters = LifecycleConfigurationHelper.getTransitionSetters(object.getType().getName(), transitionName, lifecycleName);
		
		if(setters == null)
			return;
		
		for(BaseFieldSetter setter : setters)
		{
			IField setterField = object.getField(setter.getField());
			if(setterField == null)
			{
				String error = MessageFormat.format("Setter field {0} is invalid.", setter.getField());
				throwLifecycleException(error);
			}

			// handle data types individually
			DataType dType = setterField.getDataType();
			String setterFieldVal =  null;
			Object fieldVal = null;
			if(setter.isValueAFieldName())
			{
				IField valueField = object.getField(setter.getValueFieldName());
				
				if(valueField == null)
				{
					String error = MessageFormat.format("Setter value field {0} is invalid.", setter.getValueFieldName());
					throwLifecycleException(error);
				}
				// Copying from another field requires the same data type, so its value is set
				// without conversion.
				if(valueField.getDataType() != dType)
				{
					String error = MessageFormat.format("Setter field data types are not the same for fields {0} and {1}", setterField.getName(), valueField.getName());
					throwLifecycleException(error);
				}
				
				try {
					fieldVal = ResourceUtil.getOriginalValueForField(setter.getValueFieldName(), object);
				} catch (Exception e) {
					String error = MessageFormat.format("Error getting value for field {0}",valueField.getName());
					throwLifecycleException(error);
				}
			}
			else
				setterFieldVal = setter.getValue();
			
			// Conversion runs only for a literal; a null or empty literal leaves fieldVal null, so
			// null is passed to the field unless appending fills it.
			if(fieldVal == null && !isInvalidValue(setterFieldVal))
			{
				switch(dType)
				{
					case BOOLEAN_TYPE:
						fieldVal = Boolean.valueOf(setterFieldVal);
						break;
					case DATE_TYPE:
						try {
							fieldVal = setter.getSetterFieldDate();
						} catch (Exception e) {
							String error = MessageFormat.format("Setter error for date field {0}", setterField.getName());
							throwLifecycleException(error);
						}
						break;
					// Enum setters pass the name, and multi-enum setters pass the setter's own
					// value list, to ResourceUtil.setFieldValue.
					case ENUM_TYPE:
						fieldVal = setterFieldVal;
						break;
					case MULTI_VALUE_ENUM:
						fieldVal = setter.getEnumValues();
						break;
					case FLOAT_TYPE:
					case INTEGER_TYPE:
						try {
							if(dType == DataType.FLOAT_TYPE)
								fieldVal = Double.parseDouble(setterFieldVal);
							else
								fieldVal = Integer.parseInt(setterFieldVal);
						}
						catch(NumberFormatException e)
						{
							String error = MessageFormat.format("Setter error for field {0}, value = {1}", setterField.getName(), setterFieldVal);
							throwLifecycleException(error);
						}
						break;
					case STRING_TYPE:
						fieldVal = setter.getValue();
						break;
					default:
						logger.error("Unsupported lifecycle setter field type for field :" + setter.getField());
						throwLifecycleException("Invalid type of field.");
						break;
						
				}
			}
			
			// append the value to the existing string or multivalue enum
			if(setter.isAppend())
			{
				// Multi-enum append puts the new names first, then current names not already
				// listed. Example: new {B} with current {A, B} gives {B, A}. Any failure here,
				// including a value that is not a String array, is rethrown as a lifecycle
				// exception.
				if(dType.equals(DataType.MULTI_VALUE_ENUM))
				{
					try
					{
						IMultiEnumField mvField = (IMultiEnumField) setterField;
						List<String> setEnumValues = new ArrayList<String>();
						
						//check the current value
						if(fieldVal != null)
						{
							String [] newVals = (String[]) fieldVal;
							for(String newVal : newVals)
								setEnumValues.add(newVal);
						}
						List<IEnumValue> enumValues = mvField.getEnumValues();
		
						//add the existing values that are not already in the list
						if(enumValues != null)
						{
							for(IEnumValue enumVal : enumValues)
							{
								if(!setEnumValues.contains(enumVal.getName()))
									setEnumValues.add(enumVal.getName());
							}
						}
						
						fieldVal = setEnumValues.toArray(new String[0]);
					} catch (Exception e) {
						logger.error("Error getting values for field :" + setter.getField());
						throwLifecycleException("Error getting values for field : "+ setterField.getName());						
					}
				}
				else if(dType.equals(DataType.STRING_TYPE))
				{
					// String append starts from the field's current value, or from the object
					// description when the setter targets description, and lets the setter combine
					// it with its own value.
					String initialValue = ((IStringField) setterField).getValue();
					if(setter.getField().equalsIgnoreCase("description"))
						initialValue = object.getDescription(); 						
					fieldVal = setter.getValue(initialValue, -1);
				}
			}
			
			logger.trace("Lifecycle field setter. Field name is: " + setterField.getName() + "; value to set is= " + fieldVal);
			// A target named description, in any letter case, is written through setDescription
			// rather than as a field.
			if(setter.getField().equalsIgnoreCase("description"))
			{
				String desc = (String)fieldVal;
				object.setDescription(desc);
			}
			else
				ResourceUtil.setFieldValue(setterField, fieldVal);
		}
	}

	/*
	 * setAssignee - set the lifecycle assignee field if it is a string field 
	 */
	public void setAssignee(IGRCObject object, String assigneeValue)
	{
		// Writes only when the assignee field is a string field; a missing field or another type
		// leaves the object unchanged, while a null or empty assignee is still written.
		IField lcAssigneeField = getLifecycleAssigneeField(object);
		if(lcAssigneeField instanceof IStringField) {
			((IStringField) lcAssigneeField).setValue(assigneeValue);
		}
	}
	
	
	/*
	 * getAssigneeValue - get the assignee from the configured field of this object or of its parents 
	 */
	private String getAssigneeValue(IGRCObject object, HashMap<String, String> transitionAttributes, HashMap<String, String> transitionLifecycleAttributes, Context context)
	{
		// Search order: this object's type, then its primary parent's type, then each parent
		// association's type in turn; the first mapped string field found supplies the value,
		// which may itself be null. Returns the empty string when nothing matches or a parent
		// cannot be loaded.
		String retVal = "";
		
		// if the transition has no assignee field, return an empty assignee
		String getVal = transitionAttributes.get("hasassigneefield");
		// Only the text false, in any letter case, turns the lookup off; any other value or none
		// lets it proceed.
		if(getVal != null && getVal.equalsIgnoreCase("false"))
		{
			return retVal;
		}
		
		//get field name from this object based on type
		String fieldName = "";
		// For the same type name, the lifecycle-specific mapping wins over the transition's
		// mapping.
		if(transitionLifecycleAttributes != null)
			fieldName = transitionLifecycleAttributes.get(object.getType().getName());
		if(fieldName == null || fieldName.isEmpty())
			fieldName = transitionAttributes.get(object.getType().getName());

		// Once a field name is mapped for this object's type, parents are not consulted, even if
		// that field is missing or not a string.
		if(fieldName != null &&  !fieldName.isEmpty())
		{
			IField field = object.getField(fieldName);
			if(field instanceof IStringField) {
				retVal =((IStringField) field).getValue();
			}
		}
		else
		{
			// check for the primary parent that had been set in an initial screen and created.
			IResourceService resourceSvc = ServiceFactory.getServiceFactory(context).createResourceService();
			Id primaryParent = object.getPrimaryParent();
			IGRCObject parentObject = null;
			// The primary parent is used only when its id is valid and it loads; a load failure
			// ends the search with the empty string, and a mapped string field on it returns at
			// once.
			if(isValidId(primaryParent))
			{
				try {
					parentObject = resourceSvc.getGRCObject(primaryParent);
				} catch (Exception e) {
					logger.error("Lifecycle:  Could not access primary parent", e);
					return retVal; 		
				}
				
				// get the field name based on the primary parent type
				if(transitionLifecycleAttributes != null)
					fieldName = transitionLifecycleAttributes.get(parentObject.getType().getName());
				if(fieldName == null || fieldName.isEmpty())
					fieldName = transitionAttributes.get(parentObject.getType().getName());

				if(fieldName != null && !fieldName.isEmpty())
				{
					IField field = parentObject.getField(fieldName);
					if(field instanceof IStringField) {
						retVal =((IStringField) field).getValue();
		
						//return the assignee value
						return retVal;
					}
				}
			}
			
			// check the parent type and set based on id
			if(!isValidId(object.getId()))
				return retVal;

			// Reached only when the object has a valid id; otherwise the search ends after the
			// primary parent. This local cs shadows the field, so the field is left untouched.
			IConfigurationService cs = ServiceFactory.getServiceFactory(context).createConfigurationService();
	
			//get filter, must set asOfRepPeriodId or no association returned
			GRCObjectFilter filter = new GRCObjectFilter(cs.getCurrentReportingPeriod());
			filter.getAssociationFilter().setIncludeAssociations(IncludeAssociations.PARENT);

			// Reloads this object with its parent associations, as of the current reporting
			// period, to list its parents.
			parentObject = resourceSvc.getGRCObject(object.getId(), filter);

			
			List<IAssociationNode> parents = parentObject.getParents();
			Id parentId = null;
			
			// Only transitionAttributes is consulted for these parents, and a parent that fails to
			// load stops the whole search with the empty string.
			for(int i = 0; i < parents.size(); i++)
			{
				IAssociationNode parent = parents.get(i);
				parentId = parent.getId();
				
				try {
					parentObject = resourceSvc.getGRCObject(parentId);
				} catch (Exception e) {
					logger.error("Lifecycle:  Could not access parent", e);
					return retVal; 		
				}
	
				// get the field name based on the parent type
				fieldName = transitionAttributes.get(parentObject.getType().getName());
				if(fieldName != null && !fieldName.isEmpty())
				{
					IField field = parentObject.getField(fieldName);
					if(field instanceof IStringField) {
						retVal =((IStringField) field).getValue();
		
						//return the assignee value
						return retVal;
					}
				}
			}
		}
		
		return retVal;
	}
	
	/*
	 * returns the actual assignee field type for the assignee. Only supports string type.
 	 */
	public IField getLifecycleAssigneeField(IGRCObject object) {
		// A blank configured name gives null, which setAssignee treats as no field.
		String LCAssigneeFieldName = getLifecycleAssigneeFieldName();
		if(isInvalidValue(LCAssigneeFieldName))
			return null;
		return object.getField(LCAssigneeFieldName);
	}
		
	/*
	 * getTransitionAttribute - get an attribute of the transition currently set on the object 
	 */
	public String getTransitionAttribute(IGRCObject object, String attrKey)
	{
		return getTransitionAttribute(object, attrKey, false);
	}

	public String getTransitionAttribute(IGRCObject object, String attrKey, boolean useDefault)
	{

		// With useDefault an unset transition falls back to createtransition; without it an unset
		// transition throws. Returns null when that transition has no attributes or lacks the key.
		IEnumValue enumVal = getEnumFieldValue(object, getLifecycleTransitionFieldName());
		String newValue = enumVal == null ? "" : enumVal.getName();
		
		if(newValue.isEmpty())
		{
			if(useDefault)
				newValue = XML_TRANSITION_CREATENAME;
			else
				throwLifecycleException("Invalid transition value");
		}

		logger.info("\tProcessTransition; usingTransition = " + newValue);

		HashMap<String, String> transitionAttributes = transitionsAttributes.get(newValue);

		if(transitionAttributes == null || transitionAttributes.isEmpty())
		{
			return null;
		}

		return transitionAttributes.get(attrKey);
	}
	
	/*
	 * isInvalidValue
	 */
	public boolean isInvalidValue(String value)
	{
		// Blank means null or zero-length; text of only spaces counts as a value.
		if(value == null || value.isEmpty())
			return true;

		return false;
	}
	
	/*
	 * set the standard errorMessage
	 */
	public void setErrorMessage()
	{
		// Loads the message that throwLifecycleException would otherwise load on first use.
		errorMessage = ErrorMessageCache.getMessage(GRCTriggerManager.TRIGGER_ERROR_CODE);		
	}
	
	/*
	 * throwLifecycleException
	 */
	public void throwLifecycleException(String error) throws GRCTriggerException
	{
		// Always throws; the detail text goes to the log and to the wrapped cause, while the
		// message parameter is the fixed text Lifecycle error.
		if(errorMessage == null)
			errorMessage = ErrorMessageCache.getMessage(GRCTriggerManager.TRIGGER_ERROR_CODE);
		ArrayList<Object > params = new ArrayList<Object>(); 
		params.add("Lifecycle error.");
		logger.error(error);
		throw new GRCTriggerException(errorMessage, params, (new Exception(error)));
	}
	
	/**
	 * Process send email.
	 * @param object
	 * @param context
	 * @param isCreate
	 */
	protected void processSendEmail(IGRCObject object, Context context, boolean isCreate) 
	{	
		// On create, the create transition's send-email attribute decides; on update, the selected
		// transition's, falling back to the create transition when none is selected. A missing
		// attribute means send, and any non-null value other than true, in any letter case,
		// suppresses it.
		logger = LoggerFactory.getLogger();
		try
		{
			fieldGroup = getFieldGroup();
	
			HashMap<String, String> attributes = getAttributes();
			String value = null;
			if(isCreate)
			{
				//use the send email setting of the create transition
				if(this.transitionsAttributes.get(XML_TRANSITION_CREATENAME) != null)
					value = this.transitionsAttributes.get(XML_TRANSITION_CREATENAME).get(LifecycleUtil.SENDEMAIL_ATTR);
			}
			else
			{
			// use the create transition if no transition is set; a missing attribute means send
				value = getTransitionAttribute (object, LifecycleUtil.SENDEMAIL_ATTR, true);
			}
			if(value != null && !(Boolean.valueOf(value)))
			{
				return;
			}

  	        // don't send emails for a new questionnaire assessment
	        if(isCreate && object.getType().getName().equals(LifecycleUtil.TYPE_QUESTIONNAIREASSESSMENT))
	        	return;
	        
			// The attributes and the refreshed fieldGroup are handed to LifecycleUtil for the
			// sending itself.
			LifecycleUtil.processSendEmail(object, context, attributes, fieldGroup);
		}
		catch(Exception e)
		{
			// Any exception from the lookups or the mail call is logged and not rethrown, so the
			// event still returns normally.
			logger.error("Failed to send email from LifecycleUtil.", e);
		}		
	}
	
	/*
	 *  return the name of the read only field of the standard lifecycle field group
	 */
	protected String getReadOnlyFieldName() {
		return Helper.makeSystemName(LifecycleUtil.FIELD_GROUP_LC_STD,LifecycleUtil.FIELD_READONLY);
	}

	/*
	 *  return the name of the in review field of the standard lifecycle field group
	 */
	protected String getInReviewFieldName() {
		return Helper.makeSystemName(LifecycleUtil.FIELD_GROUP_LC_STD,LifecycleUtil.FIELD_INREVIEW);
	}
	
	/**
	 * Rejects null, an id whose text is empty, and an id equal to invalidId.
	 */
	private boolean isValidId(Id id) {
		if(id == null || id.toString().isEmpty())
			return false;
		
		if(id.equals(invalidId))
			return false;
		
		return true;
	
	}
	
	/**
	 * Cap on individual condition messages joined by processErrors when no group error key is set.
	 */
	private static final int NUMBER_ERRORS_TO_DISPLAY = 4;
}
