/*
 * Walks workflow evaluation trees and reports what they read to an AbstractWFEvalVisitor.
 * traverseEvalForProcessSync chooses which evaluations to walk for a process: the value
 * evaluations of six action types on the start activity and the current activities, plus the
 * conditions of automatic transitions. traverseEval recurses by evaluation type. It calls
 * visitAttrs for each attribute name found in string and relational expressions and visit for
 * object evaluations. When an object evaluation refers to objects other than self, a private
 * FilterByFieldCollector walks its condition again so that attributes become field evaluations
 * bound to that reference, and these are then handed to the caller's visitor.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFCalcEvaluationUtil;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFEvaluationUtil;
import com.ibm.openpages.api.service.local.resource.actions.StringUtil;
import com.ibm.openpages.api.workflow.IWFAction;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFAdvancedLogicConditionEval;
import com.ibm.openpages.api.workflow.IWFCalculationEval;
import com.ibm.openpages.api.workflow.IWFConditionEval;
import com.ibm.openpages.api.workflow.IWFConditionGroupEval;
import com.ibm.openpages.api.workflow.IWFCurrencyEval;
import com.ibm.openpages.api.workflow.IWFDateEval;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.IWFIfElseEval;
import com.ibm.openpages.api.workflow.IWFListEval;
import com.ibm.openpages.api.workflow.IWFObjectFieldEval;
import com.ibm.openpages.api.workflow.IWFObjectsEval;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.IWFRelationalConditionEval;
import com.ibm.openpages.api.workflow.IWFStringEval;
import com.ibm.openpages.api.workflow.IWFSwitchesEval;
import com.ibm.openpages.api.workflow.IWFTransition;
import com.ibm.openpages.api.workflow.WFActionType;
import com.ibm.openpages.api.workflow.WFObjectReferenceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class WFTraverseUtil {
    /**
     * Traverses all start activity actions ( as they were pre and post actions on start )
     * then all actions from the current activities ids ( as they were pre actions )
     */
    public static void traverseEvalForProcessSync(AbstractWFEvalVisitor visitor, IWFProcessDefinition procDef, Set<Id> currActivityIds) throws Exception {
        // The start activity is walked with both pre and post actions, current activities with pre
        // actions only. getActivity's result is used without a null check, so each id must resolve
        // to an activity. An empty id set walks the start activity alone.
        traverseEvalForProcessSync(visitor, procDef.getStartActivity(), true, true);
        for (Id currActivityId : currActivityIds) {
            traverseEvalForProcessSync(visitor, procDef.getActivity(currActivityId), true, false);
        }
    }

    /**
     * Note: Does not check activity status.
     * Traverses the selected pre/post actions of the supported types and the conditions
     * of automatic transitions.
     */
    public static void traverseEvalForProcessSync(AbstractWFEvalVisitor visitor, IWFActivity activity, boolean preActions, boolean postActions) throws Exception {
        // Actions of any other type are dropped by the filter below. This is why the switch needs
        // no default branch.
        final List<WFActionType> actionTypes = Arrays.asList(
                WFActionType.setActivityDueDate,
                WFActionType.setAssignees,
                WFActionType.setCriticality,
                WFActionType.setProcessDueDate,
                WFActionType.setProcessOwners,
                WFActionType.setSubscribers);
        List<IWFAction> actions = new ArrayList<>();
        // Either action list may be null, and a null list contributes nothing.
        if (preActions && activity.getPreActions() != null) {
            actions.addAll(activity.getPreActions());
        }
        if (postActions && activity.getPostActions() != null) {
            actions.addAll(activity.getPostActions());
        }
        actions = actions.stream().filter(action -> actionTypes.contains(action.getType())).collect(Collectors.toList());
        for (IWFAction action : actions) {
            switch (action.getType()) {
                case setActivityDueDate:
                case setProcessDueDate:
                    traverseEval(visitor, action.getDueDate());
                    break;
                case setAssignees:
                    traverseEval(visitor, action.getAssignees());
                    break;
                case setSubscribers:
                    traverseEval(visitor, action.getSubscribers());
                    break;
                case setCriticality:
                    traverseEval(visitor, action.getProcessCriticality());
                    break;
                case setProcessOwners:
                    traverseEval(visitor, action.getProcessOwners());
                    break;
            }
        }
        // Only automatic transitions have their conditions walked. Conditions on manual
        // transitions are never visited.
        if (activity.hasAutomaticTransitions()) {
            for (IWFTransition transition : activity.getTransitions()) {
                if (transition.isAutomatic()) {
                    traverseEval(visitor, transition.getCondition());
                }
            }
        }
    }

    /**
     * A null evaluation is ignored, so callers can pass optional children such as a missing
     * default value without checking first. Evaluation types not listed fall through to default
     * and are skipped.
     */
    public static void traverseEval(AbstractWFEvalVisitor visitor, IWFEvalUnit evalToTest) {
        if (evalToTest != null) {
            switch (evalToTest.getEvalType()) {
                case string:
                    IWFStringEval strEval = (IWFStringEval) evalToTest;
                    if (StringUtil.isGood(strEval.getValue())) {
                        // Each attribute pulled from the expression is reported. Those containing
                        // a colon are also converted into an objects evaluation and walked, so the
                        // visitor receives visit calls for those objects as well.
                        List<String> attributes = WFEvaluationUtil.extractAttributes(strEval.getValue());
                        for (String attribute : attributes) {
                            visitor.visitAttrs(attribute);
                            if (attribute.contains(":")) {
                                IWFObjectsEval objectsEval = WFEvaluationUtil.exprVar2ObjectsEval(attribute, true);
                                traverseEval(visitor, objectsEval);
                            }
                        }
                    }
                    break;
                case list:
                    IWFListEval listEval = (IWFListEval) evalToTest;
                    // A list with null children is skipped. In the condition groups and advanced
                    // logic conditions below, getConditions is iterated directly and must not be
                    // null.
                    if (listEval.getEvals() != null) {
                        for (IWFEvalUnit child : listEval.getEvals()) {
                            traverseEval(visitor, child);
                        }
                    }
                    break;
                case currency:
                    IWFCurrencyEval currEval = (IWFCurrencyEval) evalToTest;
                    traverseEval(visitor, currEval.getLocalAmount());
                    traverseEval(visitor, currEval.getLocalCurrency());
                    traverseEval(visitor, currEval.getExchangeRate());
                    break;
                case date:
                    IWFDateEval dateEval = (IWFDateEval) evalToTest;
                    traverseEval(visitor, dateEval.getBaseDate());
                    traverseEval(visitor, dateEval.getDaysAddition());
                    break;
                case objectField:
                case objectCount:
                case objects:
                    // All three object-based types share the IWFObjectsEval interface and are
                    // handled the same way.
                    IWFObjectsEval objectsEval = (IWFObjectsEval) evalToTest;
                    // A condition on objects reached through a non-self reference names fields of
                    // those objects, not of the current one. A fresh collector therefore turns
                    // each attribute into a field evaluation carrying the reference type, paths
                    // and object type, and the visitor gets those evaluations instead of bare
                    // attribute names.
                    if (objectsEval.getCondition() != null
                            && objectsEval.getReferenceType() != null
                            && !objectsEval.getReferenceType().equals(WFObjectReferenceType.self)) {
                        // Actually we need to revisit condition in this case
                        FilterByFieldCollector collector = new FilterByFieldCollector(objectsEval.getReferenceType(),
                                objectsEval.getReferencePaths(),
                                objectsEval.getObjectType());
                        traverseEval(collector, objectsEval.getCondition());
                        for (IWFObjectFieldEval field : collector.getFilterByFields()) {
                            visitor.visit(field);
                        }
                    } else {
                        // Covers self references and evaluations without a condition. Any
                        // condition is walked with the caller's own visitor.
                        traverseEval(visitor, objectsEval.getCondition());
                    }
                    // The objects evaluation itself is visited only after its condition's fields.
                    visitor.visit(objectsEval);
                    break;
                case switches:
                case range:
                    // Switches and ranges share IWFSwitchesEval. Every case key and value is
                    // walked first, then the switch expression, then the default value.
                    IWFSwitchesEval switchEval = (IWFSwitchesEval) evalToTest;
                    if (switchEval.getCases() != null) {
                        for (IWFSwitchesEval.IWFSwitchCase aCase : switchEval.getCases()) {
                            traverseEval(visitor, aCase.getKey());
                            traverseEval(visitor, aCase.getValue());
                        }
                    }
                    traverseEval(visitor, switchEval.getExpr());
                    traverseEval(visitor, switchEval.getDefaultValue());
                    break;
                case ifElse:
                    IWFIfElseEval ifElseEval = (IWFIfElseEval) evalToTest;
                    traverseEval(visitor, ifElseEval.getCondition());
                    traverseEval(visitor, ifElseEval.getPass());
                    traverseEval(visitor, ifElseEval.getFail());
                    break;
                case conditionGroup:
                    IWFConditionGroupEval groupEval = (IWFConditionGroupEval) evalToTest;
                    for (IWFConditionEval cond : groupEval.getConditions()) {
                        traverseEval(visitor, cond);
                    }
                    break;
                case relationalCondition:
                    IWFRelationalConditionEval condEval = (IWFRelationalConditionEval) evalToTest;
                    // While collecting, a string left operand is taken as a plain field name. For
                    // example, a left value "Status" yields one field evaluation for "Status"
                    // instead of being parsed for embedded attributes as the ordinary visitor path
                    // would do.
                    if (visitor instanceof FilterByFieldCollector && condEval.getLeftValue() instanceof IWFStringEval) {
                        visitor.visitAttrs(((IWFStringEval) condEval.getLeftValue()).getValue());
                    } else {
                        traverseEval(visitor, condEval.getLeftValue());
                    }
                    traverseEval(visitor, condEval.getRightValue());
                    break;
                case advancedLogicCondition:
                    IWFAdvancedLogicConditionEval advCondEval = (IWFAdvancedLogicConditionEval) evalToTest;
                    for (IWFConditionEval cond : advCondEval.getConditions()) {
                        traverseEval(visitor, cond);
                    }
                    break;
                case calculation:
                    IWFCalculationEval calcEval = (IWFCalculationEval) evalToTest;
                    if (StringUtil.isGood(calcEval.getExpression())) {
                        // Calculation expressions are parsed and walked by WFCalcEvaluationUtil
                        // with the same visitor. A calculation without a usable expression is
                        // skipped.
                        WFCalcEvaluationUtil.traverseEval(visitor, calcEval.getExpression(), null);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Collects fields which are directly related to the object type
     */
    private static class FilterByFieldCollector extends AbstractWFEvalVisitor {
        /**
         * Receives one field evaluation per visitAttrs call, in visit order and with duplicates
         * kept. A new collector is created for each objects evaluation, so fields from different
         * references never mix.
         */
        List<IWFObjectFieldEval> filterByFields = new ArrayList<>();
        WFObjectReferenceType refType;
        List<String> refPaths;
        String objectType;

        /**
         * Stores the reference context that visitAttrs copies onto every field evaluation it
         * creates.
         */
        protected FilterByFieldCollector(WFObjectReferenceType refType, List<String> refPaths, String objectType) {
            this.refType = refType;
            this.refPaths = refPaths;
            this.objectType = objectType;
        }

        protected List<IWFObjectFieldEval> getFilterByFields() {
            // Returns a read-only view of the collected fields.
            return Collections.unmodifiableList(filterByFields);
        }

        @Override
        public void visitAttrs(String fieldName) {
            // Builds a new WFObjectFieldEvalImpl for each name. Every field evaluation made by
            // this collector is given the same refPaths list, which is not copied.
            IWFObjectFieldEval field = new WFObjectFieldEvalImpl();
            field.setField(fieldName);
            field.setObjectType(objectType);
            field.setReferenceType(refType);
            field.setReferencePaths(refPaths);
            filterByFields.add(field);
        }
    }
}
