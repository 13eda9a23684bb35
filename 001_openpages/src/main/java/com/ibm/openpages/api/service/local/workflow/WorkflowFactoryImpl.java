/*
 * Builds workflow definition and search objects for callers of the workflow API by constructing
 * the matching implementation classes and copying the given arguments into them. Most methods pass
 * their required arguments to Check.checkNotNull before constructing anything. The find options,
 * transition options and notification objects are created empty for the caller to fill in. Only
 * createProcessDefinition reaches outside the class, using the stored service factory to resolve
 * the object type. createEvalUnit is the one method that picks a class at run time, mapping each
 * WFEvalType constant it handles to its own evaluation implementation.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.workflow.IWFAction;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFActivityInstanceFindOptions;
import com.ibm.openpages.api.workflow.IWFActivityNotificationDefinition;
import com.ibm.openpages.api.workflow.IWFActivityNotificationFindOptions;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.IWFFieldSetter;
import com.ibm.openpages.api.workflow.IWFObjectFieldEval;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.IWFProcessDefinitionFindOptions;
import com.ibm.openpages.api.workflow.IWFSearchCondition;
import com.ibm.openpages.api.workflow.IWFSearchInCondition;
import com.ibm.openpages.api.workflow.IWFStringEval;
import com.ibm.openpages.api.workflow.IWFTransition;
import com.ibm.openpages.api.workflow.IWFTransitionOptions;
import com.ibm.openpages.api.workflow.IWorkflowFactory;
import com.ibm.openpages.api.workflow.WFActionType;
import com.ibm.openpages.api.workflow.WFActivityType;
import com.ibm.openpages.api.workflow.WFConditionAttribute;
import com.ibm.openpages.api.workflow.WFEvalType;
import com.ibm.openpages.api.workflow.WFProcessDefinitionState;
import com.ibm.openpages.api.workflow.actions.IWFCustomActionDef;
import com.ibm.openpages.api.workflow.actions.IWFCustomProperty;

import java.util.Date;

/**
 * Creates WF objects by simply instantiating them.
 */
public class WorkflowFactoryImpl implements IWorkflowFactory
{
	/**
	 * Service factory supplied at construction; in this class it is read only by
	 * createProcessDefinition, to obtain the metadata service.
	 */
	private IServiceFactory serviceFactory;
	
	public WorkflowFactoryImpl(IServiceFactory serviceFactory) 
	{
		this.serviceFactory = serviceFactory;
	}

	/**
	 * Starts a new process definition in the draft state. The object type is stored as the type
	 * name, not the Id: the Id is resolved through a metadata service created on each call, and
	 * getName is called on whatever type that lookup returns.
	 */
	public IWFProcessDefinition createProcessDefinition(String name, Id objectTypeId)
	{
		Check.checkNotNull(name);
		Check.checkNotNull(objectTypeId);
		
		WFProcessDefinitionImpl def = new WFProcessDefinitionImpl();
		def.setName(name);
		def.setObjectType(serviceFactory.createMetaDataService().getType(objectTypeId).getName());
		def.setState(WFProcessDefinitionState.draft);
		
		return def;
	}

	public IWFActivity createActivity(String name, WFActivityType type)
	{
		Check.checkNotNull(name);
		Check.checkNotNull(type);
		
		return new WFActivityImpl(name, type);
	}

	/**
	 * Only the name is checked; targetActivity is handed to the transition as given, so it may be
	 * null.
	 */
	public IWFTransition createTransition(String name, String targetActivity)
	{
		Check.checkNotNull(name);
		
		return new WFTransitionImpl(name, targetActivity);
	}
	
	public IWFAction createAction(WFActionType type)
	{
		Check.checkNotNull(type);
		
		WFActionImpl action = new WFActionImpl();
		action.setType(type);
		return action;
	}
	
	public IWFCustomActionDef createCustomActionDef(String actionClass)
	{
		Check.checkNotNull(actionClass);
		
		IWFCustomActionDef actionDef = new WFCustomActionDefImpl();
		actionDef.setActionClass(actionClass);
		return actionDef;
	}
	
	/**
	 * Only the name is checked; the value may be null and is stored as given.
	 */
	public IWFCustomProperty createCustomProperty(String name, String value)
	{
		Check.checkNotNull(name);
		
		IWFCustomProperty custProperty = new WFCustomPropertyImpl();
		custProperty.setName(name);
		custProperty.setValue(value);
		return custProperty;
	}	

	public IWFFieldSetter createFieldSetter(IWFObjectFieldEval field)
	{
		Check.checkNotNull(field);
		
		WFFieldSetterImpl setter = new WFFieldSetterImpl();
		setter.setField(field);
		return setter;
	}

	public IWFProcessDefinitionFindOptions createProcessDefinitionFindOptions()
	{
		return new WFProcessDefinitionFindOptionsImpl();
	}

	public IWFActivityInstanceFindOptions createActivityInstanceFindOptions()
	{
		return new WFActivityInstanceFindOptionsImpl();
	}
	
	/**
	 * The three simple-condition overloads differ only in the type of the compared value (String,
	 * int, Date). Each builds a WFSearchSimpleConditionImpl from the attribute, the operator code
	 * and the value, in that order.
	 */
	public IWFSearchCondition createSearchSimpleCondition(
			WFConditionAttribute newAttribute, 
			int newOperator,
			String newValue) 
	{
		
		Check.checkNotNull(newAttribute);
		Check.checkNotNull(newOperator);
		Check.checkNotNull(newValue);

		return new WFSearchSimpleConditionImpl(
				newAttribute, newOperator, newValue);	
	}

	public IWFSearchCondition createSearchSimpleCondition(
			WFConditionAttribute newAttribute, 
			int newOperator,
			int newValue) 
	{
		
		Check.checkNotNull(newAttribute);
		Check.checkNotNull(newOperator);
		Check.checkNotNull(newValue);

		return new WFSearchSimpleConditionImpl(
				newAttribute, newOperator, newValue);	
	}

	public IWFSearchCondition createSearchSimpleCondition(
			WFConditionAttribute newAttribute, 
			int newOperator,
			Date newValue) 
	{
		
		Check.checkNotNull(newAttribute);
		Check.checkNotNull(newOperator);
		Check.checkNotNull(newValue);

		return new WFSearchSimpleConditionImpl(
				newAttribute, newOperator, newValue);	
	}

	/**
	 * Builds a range condition from a low and a high bound of the same type, passed in that order.
	 * The bounds are not compared with each other here, so a low value above the high value is
	 * accepted by this method.
	 */
	public IWFSearchCondition createSearchRangeCondition(WFConditionAttribute newAttribute, 
			int lowValue,
			int highValue) 
	{
		Check.checkNotNull(newAttribute);
		Check.checkNotNull(lowValue);
		Check.checkNotNull(highValue);		

		return new WFSearchRangeConditionImpl(
				newAttribute, lowValue, highValue);	
	}
	
	public IWFSearchCondition createSearchRangeCondition(WFConditionAttribute newAttribute, 
			Date lowValue,
			Date highValue) 
	{
		Check.checkNotNull(newAttribute);
		Check.checkNotNull(lowValue);
		Check.checkNotNull(highValue);		

		return new WFSearchRangeConditionImpl(
				newAttribute, lowValue, highValue);	
	}

	/**
	 * The in-condition is created with only its attribute; the values it should match are not
	 * supplied here.
	 */
	public IWFSearchInCondition createSearchInCondition(WFConditionAttribute newAttribute)
	{
		Check.checkNotNull(newAttribute);
		
		return new WFSearchInConditionImpl(newAttribute);
	}

	/**
	 * Maps an evaluation type to a new, empty evaluation unit. A null type throws
	 * NullPointerException at the switch, because switching on an enum reads its ordinal. A
	 * constant not listed in the cases leaves eval null, which is then passed to
	 * Check.checkNotNull with the invalid-type message.
	 */
	public IWFEvalUnit createEvalUnit(WFEvalType type)
	{
		IWFEvalUnit eval = null;
		switch(type) {
			case string:
				eval = new WFStringEvalImpl();
				break;
			case list:
				eval = new WFListEvalImpl();
				break;
			case currency:
				eval = new WFCurrencyEvalImpl();
				break;
			case date:
				eval = new WFDateEvalImpl();
				break;
			case conditionGroup:
				eval = new WFConditionGroupEvalImpl();
				break;
			case advancedLogicCondition:
				eval = new WFAdvancedLogicConditionEvalImpl();
				break;
			case relationalCondition:
				eval = new WFRelationalConditionEvalImpl();
				break;
			case ifElse:
				eval = new WFIfElseEvalImpl();
				break;
			case switches:
				eval = new WFSwitchesEvalImpl();
				break;
			case objectField:
				eval = new WFObjectFieldEvalImpl();
				break;
			case objectCount:
				eval = new WFObjectCountEvalImpl();
				break;
			case objects:
				eval = new WFObjectsEvalImpl();
				break;
			case calculation:
				eval = new WFCalculationEvalImpl();
				break;
			case range:
				eval = new WFRangeEvalImpl();
				break;				
			default:
				break;
		}
		Check.checkNotNull(eval, "Invalid type to create evaluation unit");
		return eval;
	}

	/**
	 * Equivalent to createEvalUnit with the string type followed by setValue; the value is not
	 * checked and may be null.
	 */
	public IWFStringEval createStringEval(String value)
	{
		IWFStringEval eval = new WFStringEvalImpl();
		eval.setValue(value);
		
		return eval;
	}
	
	/**
	 * The comment is not checked and may be null; the overload below uses the no-argument
	 * constructor instead.
	 */
	public IWFTransitionOptions createTransitionOptions(String comment)
	{
		IWFTransitionOptions options = new WFTransitionOptionsImpl(comment);
		return options;
	}

	public IWFTransitionOptions createTransitionOptions()
	{
		IWFTransitionOptions options = new WFTransitionOptionsImpl();
		return options;
	}

	public IWFActivityNotificationFindOptions createActivityNotificationFindOptions()
	{
		IWFActivityNotificationFindOptions options = new WFActivityNotificationFindOptionsImpl();
		return options;
	}

	public IWFActivityNotificationDefinition createActivityNotificationDefinition()
	{
		WFActivityNotificationDefinitionImpl notificationDefinition = new WFActivityNotificationDefinitionImpl();
		return notificationDefinition;
	}
}
