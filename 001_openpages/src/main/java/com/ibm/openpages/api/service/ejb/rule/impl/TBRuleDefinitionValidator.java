/*
 * Checks a rule or calculation definition before it is saved: its name, its condition, each of its
 * actions, and its links to automated workflows. The public validate method runs these checks in a
 * fixed order and stops at the first failure by throwing. Two more public checks compare a
 * calculation against the other definitions on its object type. One forbids chaining between
 * calculations, and the other caps how many calculations one object type may have on SaaS.
 */
package com.ibm.openpages.api.service.ejb.rule.impl;

import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.rule.ITBCalculationAction;
import com.ibm.openpages.api.rule.ITBRuleAction;
import com.ibm.openpages.api.rule.ITBRuleDefinition;
import com.ibm.openpages.api.rule.TBRuleActionType;
import com.ibm.openpages.api.rule.TBRuleDefinitionType;
import com.ibm.openpages.api.rule.TBRuleException;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFDefinitionValidator;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFEvaluationUtil;
import com.ibm.openpages.api.service.local.rule.TBCalcConstants;
import com.ibm.openpages.api.service.local.rule.TBCalcUtil;
import com.ibm.openpages.api.service.local.workflow.WFProcessDefinitionCache;
import com.ibm.openpages.api.workflow.IWFFieldSetter;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.common.NullArgumentException;
import com.openpages.sdk.common.validation.ValidationException;
import com.openpages.sdk.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TBRuleDefinitionValidator {

	public static final int MAX_NAME_LENGTH = 40;
	
	 public static void validate(ITBRuleDefinition ruleDefinition, ITypeDefinition objectType) throws Exception
	 {
		 // Validate name
		 validateName(ruleDefinition.getName());
		 
	     // Validate the rule criteria
		 WFDefinitionValidator.validateEvalUnit(ruleDefinition.getCondition(), objectType, "");	     
        
	     // Validate the rule actions
	     if (ruleDefinition.getActions() == null
	    		  || (ruleDefinition.getActions().size() == 0 
	    				  && ruleDefinition.getType() != TBRuleDefinitionType.calculation 
	    				  && ruleDefinition.getType() != TBRuleDefinitionType.manualCalculation)	    				  
	    		)
	         throw new TBRuleException(TBRuleException.INVALID_RULE_DEFINITION, null, null);
	     // On SaaS only, calculation rules are capped by a registry value that defaults to 30.
	     // With that default, a rule with 31 actions is rejected. Manual calculations are not
	     // capped here.
	     if( ruleDefinition.getType() == TBRuleDefinitionType.calculation && AuroraEnv.isSaaS() ) {
		     int maxActionsPerCalc = Registry.getIntValue( TBCalcConstants.REG_CALC_OPERATION_LIMIT, 30 );
		     int actionsCount = ruleDefinition.getActions().size();
		     if( actionsCount > maxActionsPerCalc ) {
		    	 throw new TBRuleException(TBRuleException.MAX_CALC_OPERATIONS_EXCEEDED, Arrays.asList(new Object[] {maxActionsPerCalc, ruleDefinition.getId()}), null);
		     }
	     }
	    
	     // Calculation types may have an empty action list, which passes the null and empty check
	     // above. In that case this loop does nothing.
	     validateCalcActions(ruleDefinition.getActions(), objectType);
	     // This runs after validateCalcActions, which skips variables whose value is null. A
	     // variable with no value is therefore only rejected here.
	     assertExecutableWorkflow(ruleDefinition);	     
	 }

	 /**
	  * The checks run in order: null or empty, then the character set, then length. An over-long
	  * name made of invalid characters reports the character error.
	  */
	 private static void validateName(String name) throws Exception
	 {
		 if (StringUtil.isEmpty(name))
		 {
	         throw new NullArgumentException(-105);
		 }
		 
		 // name must include only letters, numbers, dashes, underscore and space.
		 if (!name.matches("[a-zA-Z0-9-_ ]+")) {
			 throw new ValidationException(-15107, name);
		 }
		 
		 if (name.length() > MAX_NAME_LENGTH) {
	         throw new ValidationException(-117, Arrays.asList((Serializable)MAX_NAME_LENGTH, (Serializable) name));
		 }
	 }

	 
	 /**
	  * Walks the actions in list order and builds up the names defined so far. A variable value or
	  * field-setter value may only refer to names that come earlier in the list. For example, if
	  * "b" uses "a", then "a" must appear before "b".
	  */
	 private static void validateCalcActions(List<ITBRuleAction> actions, ITypeDefinition objType) throws Exception
	 {
		 List<String> variables = new ArrayList<String>();
		 for (ITBRuleAction action : actions) {
			 // Only variable and setFields actions are cast to ITBCalculationAction here. Every
			 // other action type is skipped.
			 if (TBRuleActionType.variable.equals(action.getType()) || TBRuleActionType.setFields.equals(action.getType())) {
				 ITBCalculationAction calcAction = (ITBCalculationAction)action;

				 if (!isValidVariableName(calcAction.getName())) {
					 throw new TBRuleException(TBRuleException.INVALID_VARIABLE_NAME, Arrays.asList(new Object[] {calcAction.getName()}), null);
				 } 

				 if (TBRuleActionType.variable.equals(action.getType())) {
					 // A second variable action with an already used name is rejected. setFields
					 // names are also added to the list, so a variable may not reuse a setFields
					 // name either.
					 if (!variables.isEmpty() && variables.contains(calcAction.getName())) {
						 throw new TBRuleException(TBRuleException.INVALID_VARIABLE_NAME, Arrays.asList(new Object[] {calcAction.getName()}), null);
					 }
					 
					 if (calcAction.getVariableValue() != null) {
						 WFDefinitionValidator.validateEvalUnit(calcAction.getVariableValue(), objType, calcAction.getName());
						 
						 String invalidVar = TBCalcUtil.checkVariableReferences(calcAction.getVariableValue(), variables, calcAction.getName());
						 if(invalidVar != null) {
							 throw new TBRuleException(TBRuleException.INVALID_VARIABLE_REFERENCE, Arrays.asList(new Object[] {invalidVar, calcAction.getName()}), null);
						 }
					 }
				 } else if (TBRuleActionType.setFields.equals(action.getType()) && calcAction.getFieldSetters() != null) {
					 for (IWFFieldSetter fieldSetter : calcAction.getFieldSetters() ) {
						 WFDefinitionValidator.validateEvalUnit(fieldSetter.getField(), objType, calcAction.getName());
						 WFDefinitionValidator.validateEvalUnit(fieldSetter.getValue(), objType, calcAction.getName());
						 String invalidVar = TBCalcUtil.checkVariableReferences(fieldSetter.getValue(), variables, calcAction.getName());
						 if(invalidVar != null) {
							 throw new TBRuleException(TBRuleException.INVALID_VARIABLE_REFERENCE, Arrays.asList(new Object[] {invalidVar, calcAction.getName()}), null);
						 }
					 } 

				 } 
				 
				 // Names are added only after their own values are checked. An action therefore
				 // cannot refer to itself.
				 variables.add(calcAction.getName());
			 }
		 }
	 }

	/**
	 * Rejects empty names, reserved names, and names that start with reserved prefixes. It also
	 * rejects names starting with "op_" in any letter case. A valid name starts with a letter or
	 * underscore, and its other characters are letters, digits, underscore, hyphen or space.
	 */
	private static boolean isValidVariableName(String variableName) {
		if (!StringUtil.isGood(variableName)) {
			return false;
		}
		
		if (	variableName.equals(WFEvaluationUtil.END_USER)						||
				variableName.equals(WFEvaluationUtil.TODAY)							|| 
				variableName.equals(WFEvaluationUtil.APPLICATION_URL)					|| 
				variableName.equals(WFEvaluationUtil.COGNOS_URL) 						||
				variableName.equals(WFEvaluationUtil.WORKFLOW_ACTION_USER)				|| 
				variableName.equals(WFEvaluationUtil.TASK_VIEW_URL)					|| 
				variableName.startsWith(WFEvaluationUtil.APPLICATION_TEXT)				||
				variableName.startsWith(WFEvaluationUtil.OBJECT_TEXT)					||
				variableName.startsWith(WFEvaluationUtil.SETTING)						||
				variableName.startsWith(WFEvaluationUtil.DAYS_FROM_NOW)					) {
				return false;
	  	  }

		// also reject "op_" prefixed field names
		if( variableName.length()>=3 && variableName.substring(0,3).equalsIgnoreCase( "op_" ) )
			return false;
		
		char[] chars = variableName.toCharArray();
        // This indexing is safe because isGood has already rejected the empty name.
        if (   ((!Character.isLetter(chars[0])) && (chars[0] != '_'))
        	) {
        	return false;
        }
  	  
        for (Character ch : chars) {
        	if (!(Character.isLetter(ch) || Character.isDigit(ch) || ch.equals('_') || ch.equals('-') || ch.equals(' '))) {
        		return false;
        	}
        }
        return true;
	}

	 private static void assertExecutableWorkflow(ITBRuleDefinition ruleDefinition) throws Exception
	 {
		 List<ITBRuleAction> actions = ruleDefinition.getActions();
		 if (actions != null) {
			 for (ITBRuleAction action : actions) {
				 if (TBRuleActionType.runAutomatedWorkflow.equals(action.getType())) {
					 // The definition is looked up in the shared process definition cache. The
					 // rule is rejected unless the workflow it starts is automated.
					 IWFProcessDefinition procDef = WFProcessDefinitionCache.getCache().getProcessDefinition(action.getWFProcessDefinitionId(), false);
					 if (!procDef.isAutomated()) {
						 throw new TBRuleServiceException(TBRuleException.RULE_WORKFLOW_NOT_AUTOMATED, null, null);
					 }
				 } else if (TBRuleActionType.setFields.equals(action.getType())) {
					 // A setFields action must carry at least one field setter, and a variable
					 // action must carry a value. Other action types are not checked here.
					 if (((ITBCalculationAction)action).getFieldSetters() == null || ((ITBCalculationAction)action).getFieldSetters().size() <= 0) {
						 throw new TBRuleException(TBRuleException.INVALID_RULE_DEFINITION, null, null);
					 }
				 } else if (TBRuleActionType.variable.equals(action.getType())) {
					 if (((ITBCalculationAction)action).getVariableValue() == null) {
						 throw new TBRuleException(TBRuleException.INVALID_RULE_DEFINITION, null, null);
					 }
				 }
			 }
		 }
	 }

	 // Validate that this rule does not need to execute after another calc, or that no other calc needs to execute after this one
	 public static void validateNoChaining(ITBRuleDefinition calcDef, List<ITBRuleDefinition> existingDefs) throws Exception {

		 //check if any existing rule modifies any fields that the new rule references
		 List<String> sourceFields = TBCalcUtil.getReferencedFields(calcDef); 
		 // First direction: some existing definition sets a field that the new calculation reads.
		 for( ITBRuleDefinition existingDef : existingDefs ) {
			 List<String> setFields = getSetFields(existingDef);			 
			 for(String setField : setFields) {
				 if(sourceFields.contains(setField)) {
					 throw new TBRuleServiceException(TBRuleException.INVALID_CALCULATION_CHAINING, Arrays.asList(new Object[] {calcDef.getName(), setField, existingDef.getName()}), null);
				 }
			 }
		 }

		 //check if new rule modifies any fields that any of the existing rules reference

		 List<String> setFields = getSetFields(calcDef); 
		 // Second direction: the new calculation sets a field that some existing definition reads.
		 // Both directions report the new calculation's name, the shared field and the other
		 // definition's name.
		 for( ITBRuleDefinition existingDef : existingDefs ) {
			 sourceFields = TBCalcUtil.getReferencedFields(existingDef);		
			 for(String setField : setFields) {
				 if(sourceFields.contains(setField)) {
					 throw new TBRuleServiceException(TBRuleException.INVALID_CALCULATION_CHAINING, Arrays.asList(new Object[] {calcDef.getName(), setField, existingDef.getName()}), null);
				 }
			 }
		 }


	 }

	 /**
	  * Only applies on SaaS. If a definition with the same id is already in the list, this is an
	  * update and the count is not checked.
	  */
	 public static void validateObjectTypeCalcCount( ITBRuleDefinition calcDef, List<ITBRuleDefinition> existingDefs) throws Exception {
		 if( AuroraEnv.isSaaS() ) {
			 //ignore current calc def if it already exists
			 boolean bIsUpdate = false;
			 for(ITBRuleDefinition existingDef : existingDefs) {
				 if( existingDef.getId().equals(calcDef.getId()) ) {
					 bIsUpdate = true;
					 break;	
				 }
			 }
			 //if this is a new calculation, make sure we are not exceeding the number of allowed calcs in SaaS
			 if(!bIsUpdate) {
				int maxCalcsPerObjectType = Registry.getIntValue( TBCalcConstants.REG_CALC_DEFINITION_LIMIT, 10 );
				// With the default limit of 10 and 10 existing definitions, adding a new one gives
				// 11 > 10, so it is rejected. With 9 existing, it passes.
				if(existingDefs.size() + 1 > maxCalcsPerObjectType) {
					throw new TBRuleException(TBRuleException.MAX_CALC_DEFINITIONS_EXCEEDED, Arrays.asList(new Object[] {maxCalcsPerObjectType, calcDef.getObjectType()}), null);
				}
			}
		 }
	 }
	 
	 /**
	  * Collects the field name of every setter, from every calculation action that has setters.
	  * Duplicates are kept.
	  */
	 private static List<String> getSetFields(ITBRuleDefinition calcDef) {
		 List<String> setFields = new ArrayList<String>();

		 for (ITBRuleAction action : calcDef.getActions()) {
			 if( action instanceof ITBCalculationAction && ((ITBCalculationAction)action).getFieldSetters() != null ) {
				 List<IWFFieldSetter> fieldSetters = ((ITBCalculationAction)action).getFieldSetters();
				 for (IWFFieldSetter fieldSetter : fieldSetters) {
					 setFields.add(fieldSetter.getField().getField());
				 }
			 }
		 }
		 return setFields;
	 }

}
