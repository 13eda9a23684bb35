/*
 * Helpers for trigger-based rule definitions. They walk a definition's condition and calculation
 * actions with a visitor, collect the object fields those expressions read, check calculation
 * expressions for undeclared variables, and refresh base-currency amounts on a stored object.
 * traverseEval can drive any AbstractWFEvalVisitor. SourceFieldCollector is one such visitor and
 * files its findings through addToSourceMap. getReferencedFields combines the two to list the
 * fields a rule reads on its own object.
 */
package com.ibm.openpages.api.service.local.rule;

import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.rule.ITBCalculationAction;
import com.ibm.openpages.api.rule.ITBRuleAction;
import com.ibm.openpages.api.rule.ITBRuleDefinition;
import com.ibm.openpages.api.rule.TBRuleActionType;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFCalcEvaluationUtil;
import com.ibm.openpages.api.service.local.resource.GRCObjectImpl;
import com.ibm.openpages.api.service.local.workflow.AbstractWFEvalVisitor;
import com.ibm.openpages.api.service.local.workflow.WFTraverseUtil;
import com.ibm.openpages.api.workflow.IWFCalculationEval;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.IWFFieldSetter;
import com.ibm.openpages.api.workflow.IWFObjectFieldEval;
import com.ibm.openpages.api.workflow.IWFObjectsEval;
import com.ibm.openpages.api.workflow.WFEvalType;
import com.ibm.openpages.api.workflow.WFObjectReferenceType;
import com.openpages.aurora.common.valueobject.ResourceBundleVO;
import com.openpages.aurora.common.valueobject.ResourcePropertyVO;
import com.openpages.aurora.service.repository.profile.InvalidPropertyValueException;
import com.openpages.aurora.service.repository.profile.ProfileUtil;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.RepositoryVOMapper;
import com.openpages.sdk.repository.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class TBCalcUtil {

	public static final String SELF_OBJ = "self";

	// Convert "System Fields:X" or "Core Attributes:X" to "X"
	public static String normalizeFieldName(String fieldName) {
		// Only one prefix is removed, and adding one to its length also drops the colon. For
		// example, "Core Attributes:Name" gives "Name", while "Name" or "Other:Name" come back
		// unchanged. A null name throws NullPointerException.
		if (fieldName.startsWith("System Fields:"))
			fieldName = fieldName.substring("System Fields".length()+1);
		else if (fieldName.startsWith("Core Attributes:"))
			fieldName = fieldName.substring("Core Attributes".length()+1);
		return fieldName;
	}

	public static boolean isFieldAssignment(ITBRuleAction action) {
		return TBRuleActionType.setFields.equals(action.getType());
	}

	public static boolean isVariable(ITBRuleAction action) {
		return TBRuleActionType.variable.equals(action.getType());
	}
	
	/**
	 * Recomputes currency properties on the object's latest version and writes the derived amounts
	 * back into the resource. Each nested property whose name ends in "BA" takes the value of the
	 * calculated nested value with the same name. Returns true when at least one such nested
	 * property was written, and false when there are no currency properties.
	 */
	public static boolean populateBaseCurrencyAmount(IGRCObject grcObj) throws InvalidPropertyValueException {
		boolean isBAFound = false;
		// The cast means this works only for GRCObjectImpl instances; any other IGRCObject throws
		// ClassCastException.
		Resource res = ((GRCObjectImpl) grcObj).getResource();
		for (Bundle bundle : res.getLatestVersion().getBundles()) {
			for (Property property : bundle.getProperties()) {
				// data type 5 is a currency field
				if (property.getPropertyType().getDataType() == 5) {
					ResourcePropertyVO currPropVO = RepositoryVOMapper.getResourcePropertyVO(property);
					// The calculation runs on the value object, so it must come before the nested
					// values are read from it below.
					ProfileUtil.performCalculations(currPropVO.getDefinition(), currPropVO.getValue());
					List<ResourcePropertyVO> nestedPropVOs = ((ResourceBundleVO) currPropVO.getValue()).getProperties();
					// Indexes the calculated nested values by name. Collectors.toMap throws
					// IllegalStateException if two of them share a name.
					Map<String, ResourcePropertyVO> propVOs = nestedPropVOs.stream()
							.collect(Collectors.toMap(ResourcePropertyVO::getName, Function.identity()));

					for (Property nestedProp : ((Bundle) property.getValue()).getProperties()) {
						if (nestedProp.getName().endsWith("BA")) {
							nestedProp.setValue(propVOs.get(nestedProp.getName()).getValue());
							isBAFound = true;
						}
					}

				}
			}

		}
		return isBAFound;
	}

	/**
	 * Visits the rule's condition first. Then, for each action that is an ITBCalculationAction, it
	 * visits that action's condition, its variable value and each field setter's value, in that
	 * order. Other action types are skipped, and null action or setter lists are treated as empty.
	 */
	public static void traverseEval(AbstractWFEvalVisitor visitor, ITBRuleDefinition calcDef) {
		WFTraverseUtil.traverseEval(visitor, calcDef.getCondition());
		if (calcDef.getActions()!=null) {
			for (ITBRuleAction op: calcDef.getActions()) {
				if (op instanceof ITBCalculationAction) {
					ITBCalculationAction calcAction = (ITBCalculationAction) op;
					WFTraverseUtil.traverseEval(visitor, calcAction.getCondition());
					WFTraverseUtil.traverseEval(visitor, calcAction.getVariableValue());
					if (calcAction.getFieldSetters()!=null)
						for (IWFFieldSetter fieldSetter: calcAction.getFieldSetters())
							WFTraverseUtil.traverseEval(visitor, fieldSetter.getValue());
				}
			}
		}
	}

	/**
	 * Visitor that records each object-field expression that has a field, filed under its
	 * reference type and object type; other evaluation types are ignored. Results accumulate
	 * across visits, so one instance reflects every traversal it is used for.
	 */
	public static class SourceFieldCollector extends AbstractWFEvalVisitor {
		Map<WFObjectReferenceType, Map<String, List<String>>> sourceFields = new HashMap<>();

		public Map<WFObjectReferenceType, Map<String, List<String>>> getSourceFields() {
			// Only the outer map is wrapped. The nested maps and lists are still the collector's
			// own and keep changing with later visits.
			return Collections.unmodifiableMap(sourceFields);
		}

		@Override
		public void visit(IWFObjectsEval objectsEval) {
			if (WFEvalType.objectField.equals(objectsEval.getEvalType())) {
				IWFObjectFieldEval fieldEval = (IWFObjectFieldEval) objectsEval;
				if (fieldEval.getField() != null)
					addToSourceMap(sourceFields, fieldEval.getReferenceType(), fieldEval.getObjectType(),
							fieldEval.getField());
			}
		}
	}

	/**
	 * Adds fieldName once under refType and objectType, creating the nested map and list on first
	 * use. A null reference type counts as self. A null object type becomes "Preference" for
	 * preference references and SELF_OBJ otherwise, so a field with neither ends up under self and
	 * "self".
	 */
	private static void addToSourceMap(Map<WFObjectReferenceType, Map<String, List<String>>> sources,
			WFObjectReferenceType refType, String objectType, String fieldName) {
		// The Task View URL field is not collected as a source field
		if ("System Fields:Task View URL".equals(fieldName))
			return;

		if (refType == null)
			refType = WFObjectReferenceType.self;
		if (!sources.containsKey(refType))
			sources.put(refType, new HashMap<>());
		Map<String, List<String>> sourceFields = sources.get(refType);
		if (objectType == null) {
			if (WFObjectReferenceType.preference.equals(refType))
				objectType = "Preference";
			else
				objectType = SELF_OBJ;
		}
		if (!sourceFields.containsKey(objectType))
			sourceFields.put(objectType, new ArrayList<>());
		// The list lookup keeps entries unique and in first-seen order, so a field visited twice
		// is stored once.
		if (!sourceFields.get(objectType).contains(fieldName))
			sourceFields.get(objectType).add(fieldName);
	} // addToSourceMap


	/**
	 * Lists the fields a rule reads on its own object: first the self references filed under the
	 * rule's object type, then those filed under SELF_OBJ because they had no object type. A field
	 * present in both groups appears twice. Returns an empty list when there are no self
	 * references.
	 */
	public static List<String> getReferencedFields(ITBRuleDefinition calcDef) throws Exception {
		SourceFieldCollector collector = new SourceFieldCollector();
		TBCalcUtil.traverseEval(collector, calcDef);
		List<String> referencedFields = new ArrayList<String>();
		Map<String, List<String>> selfRefs = collector.getSourceFields().get(WFObjectReferenceType.self);
		if (selfRefs != null) {
			if (selfRefs.get(calcDef.getObjectType()) != null) {
				referencedFields.addAll(selfRefs.get(calcDef.getObjectType()));
			}
			if (selfRefs.get(SELF_OBJ) != null) {
				referencedFields.addAll(selfRefs.get(SELF_OBJ));
			}
		}
		return referencedFields;
	}
	
	/**
	 * Returns the first variable in a calculation expression that is neither in declaredVariables
	 * nor one of the built-in names. Returns null when every name is known or the value is not a
	 * calculation.
	 */
	public static String checkVariableReferences(IWFEvalUnit value, List<String> declaredVariables,
			String operationName) throws Exception {
		if (value instanceof IWFCalculationEval) {
			List<String> attributes = WFCalcEvaluationUtil
					.extractVariables(((IWFCalculationEval) value).getExpression(), operationName);
			if (!attributes.isEmpty()) {
				// The built-in names are appended to the caller's list on every check of a
				// non-empty expression. The list must therefore be modifiable, and it grows with
				// repeated calls.
				declaredVariables.addAll(Arrays.asList("END_USER", "TODAY", "APPLICATION_URL", "COGNOS_URL", "TASK_VIEW_URL"));
				for (String attribute : attributes) {
					if (!declaredVariables.contains(attribute)) {
						return attribute;
					}
				}

			}
		}
		return null;
	}

} // TBCalcUtil
