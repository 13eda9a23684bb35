package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.workflow.IEvaluationContext;
import com.ibm.openpages.api.workflow.IWFAdvancedLogicConditionEval;
import com.ibm.openpages.api.workflow.IWFRelationalConditionEval;
import com.ibm.openpages.api.workflow.WFConditionReport;
import com.ibm.openpages.api.workflow.WFException;
import com.ibm.openpages.api.workflow.actions.WFAdvancedEvalResult;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.search.Condition;
import com.openpages.sdk.search.ConditionGroup;
import com.openpages.sdk.search.ContentTypeCriteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Utility class for evaluation of advanced logical expressions
 */
public class WFAdvancedLogicEvaluationUtil extends WFEvaluationUtil {

	
	/*START Utilities to convert representation of advanced logic to another equivalent representation*/
	
	/**
	 * Converts the logical expression string on a WFAdvancedLogicConditionEval to 
	 * a tree of SDK condition groups
	 * 
	 * @param  context    the evaluation context
	 * @param condition the AdvancedLogicCondition expression to be converted
	 * @param criteria  the target ContentTypeCriteria (not used)
	 * 
	 * @return ConditionGroup the highest level {@link ConditionGroup} of the generated conditions
	 */
	public static ConditionGroup advancedLogicToContentTypeCriteria(	
			IEvaluationContext context,
	        IWFAdvancedLogicConditionEval condition ,
	        ContentTypeCriteria criteria) {
		
		// Returns null rather than an empty group when there are no conditions, so callers must
		// handle null.
		if (condition.getConditions() == null || condition.getConditions().isEmpty())
			return null;
		
		// convert the conditions into a map where the key is the
		// corresponding value in the logical operators string.
		// this will simplify token evaluation
		
		Map<Integer, Condition> conditionMap = new HashMap<Integer, Condition>();
		
		for (int i = 0; i < condition.getConditions().size(); i++) {
			
			IWFRelationalConditionEval relCon = condition.getConditions().get(i);
			
			// generate a SDK type condition based on the information in the relation eval condition	
			Condition critCon = relConditionEvalToSDKCondition(context, relCon);
			
			// Keys are 1-based to match the numbers in the logic string, so the third condition in
			// the list is referenced as "3".
			conditionMap.put(i + 1, critCon);
		}
		
		// create a top level OR group
		ConditionGroup topGroup = new ConditionGroup();
		topGroup.setAndOr(2);
		
		// A blank logic string yields an AND of all conditions, for example "1 AND 2 AND 3" for
		// three conditions.
		String[] stringTokens = parseLogic(condition.getLogicalOperators(), condition.getConditions().size());
		
		// inverseOp holds a pending NOT. Each further NOT toggles it, so "NOT NOT" cancels, and
		// the next "(" or number consumes it.
		boolean inverseOp = false;
		int openParensCount = 0;
		Stack<ConditionGroup> groups = new Stack<ConditionGroup>();
		Condition active = null;
		
		groups.push(topGroup);
		
		for (String token : stringTokens) {
			
			if (StringUtil.isGood(token)) {
				
				if (token.equalsIgnoreCase("NOT")) {
					inverseOp = !inverseOp;
				}
				else if(token.equals("(")) {
					ConditionGroup group = new ConditionGroup();
					group.setNot(inverseOp);
					inverseOp = false;
					group.setAndOr(2);
					
					groups.push(group);
					openParensCount++;
				}
				else if(token.equals(")")) {
					// The pending operand joins the innermost group. If that is an AND group
					// opened inside the parentheses, it is popped first, so the second pop removes
					// the parenthesized group, which then becomes the next operand.
					ConditionGroup current = groups.peek();
					current.addCondition(active);
					
					if (current.getAndOr() == 1)
						groups.pop();
					
					active = groups.pop();
					
					openParensCount--;
				}
				else if(token.equalsIgnoreCase("AND")) {
					// When the innermost group is not an AND group, a new child group is added
					// under it and pushed, and the operand before AND goes into that child.
					ConditionGroup group = groups.peek();
					
					if (group.getAndOr() != 1) {
						// need to create a new group
						ConditionGroup andGroup = new ConditionGroup();
						group.addCondition(andGroup);
						
						group = andGroup;
						groups.push(group);
					}
					
					group.addCondition(active);
					active = null;
				}
				else if(token.equalsIgnoreCase("OR")) {
					// An OR ends a nested non-OR group. The operand joins it and the stack returns
					// to the enclosing group.
					ConditionGroup group = groups.peek();
					
					if (group.getAndOr() != 2) {
						group.addCondition(active);
						groups.pop();
					}
					else
						group.addCondition(active);			
					
					active = null;
				}
				else {
					// it is a number
					int key = Integer.parseInt(token);
					
					Condition con = conditionMap.get(key);
					
					// NOT on a number flips that Condition's own not flag in place.
					if (inverseOp && con != null)		
						con.setNot(!con.getNot());
					inverseOp = false;
					
					active = con;				
				}
			}	
		}
		
		// A trailing operand joins the innermost group still on the stack.
		if (active != null){
			
			ConditionGroup current = groups.peek();
			current.addCondition(active);
		}
		
		return topGroup;
	}
	
	/**
	 * Adds a workflow specific advanced logic condition to a parent condition group
	 * 
	 * @param context the evaluation context
	 * @param condition the IWFAdvancedLogicConditionEval condition to be converted
	 * @param parentGroup the parent group under which the new conditions are to be added
	 */
	public static void advancedLogicToSDKCondition(
			IEvaluationContext context,
			IWFAdvancedLogicConditionEval condition,
			ConditionGroup parentGroup) {
		
		if (condition.getConditions() == null || condition.getConditions().isEmpty())
			return;
		
		// convert the conditions into a map where the key is the
		// corresponding value in the logical operators string.
		// this will simplify token evaluation
		
		Map<Integer, Condition> conditionMap = new HashMap<Integer, Condition>();
		
		for (int i = 0; i < condition.getConditions().size(); i++) {
			
			IWFRelationalConditionEval relCon = condition.getConditions().get(i);
			
			relCon = evaluateApplicabilityRelEvaltoSDKCondition(relCon);	
			
			// generate a SDK type condition based on the information in the relation eval condition	
			Condition critCon = relConditionEvalToSDKCondition(context, relCon);
			
			conditionMap.put(i + 1, critCon);
		}
		
		// create a top level OR group
		ConditionGroup topGroup = new ConditionGroup();
		topGroup.setAndOr(2);
		
		String[] stringTokens = parseLogic(condition.getLogicalOperators(), condition.getConditions().size());
		
		boolean inverseOp = false;
		// hasNotOr records any NOT or OR, and hasEmptyCondition records a number whose condition
		// converted to null. When both are set, nothing is added to parentGroup.
		boolean hasNotOr = false;
		boolean hasEmptyCondition = false;
		
		int openParensCount = 0;
		Stack<ConditionGroup> groups = new Stack<ConditionGroup>();
		Condition active = null;
		
		groups.push(topGroup);
		
		for (String token : stringTokens) {
			
			if (StringUtil.isGood(token)) {
				
				if (token.equalsIgnoreCase("NOT")) {
					inverseOp = !inverseOp;
					
					hasNotOr = true;
				}
				else if(token.equals("(")) {
					ConditionGroup group = new ConditionGroup();
					group.setNot(inverseOp);
					inverseOp = false;
					group.setAndOr(2);
					
					groups.push(group);
					openParensCount++;
				}
				else if(token.equals(")")) {
					ConditionGroup current = groups.peek();
					
					// Null operands are skipped here and at AND and OR, so a condition that
					// converted to null drops out of its group.
					if (active != null)
						current.addCondition(active);				
					
					// AND groups opened inside the parentheses are closed first. A one-member OR
					// group is marked AND so that excludeOrGroups keeps it instead of discarding
					// it.
					if (current.getAndOr() == 1)
						groups.pop();			
					
					else if (current.getAndOr() == 2 &&
							current.getConditions().size() == 1)
						
						// an OR group with a single condition is turned into an AND group
						current.setAndOr(1);
					
					active = groups.pop();
					
					openParensCount--;
				}
				else if(token.equalsIgnoreCase("AND")) {
					ConditionGroup group = groups.peek();
					
					if (group.getAndOr() != 1) {
						// need to create a new group
						ConditionGroup andGroup = new ConditionGroup();
						group.addCondition(andGroup);
						
						group = andGroup;
						groups.push(group);
					}
					
					if (active != null)
						group.addCondition(active);
					
					active = null;
				}
				else if(token.equalsIgnoreCase("OR")) {
					ConditionGroup group = groups.peek();
					
					if (group.getAndOr() != 2) {
						
						if (active != null)
							group.addCondition(active);
						
						groups.pop();
					}
					else if (active != null)
						group.addCondition(active);			
					
					hasNotOr = true;
					
					active = null;
				}
				else {
					// it is a number
					int key = Integer.parseInt(token);
					
					Condition con = conditionMap.get(key);
					
					if (con == null)
						hasEmptyCondition = true;
					
					if (inverseOp && con != null){
						
						con.setNot(!con.getNot());
					}
					inverseOp = false;
					
					active = con;			
				}
			}	
		}
		
		// Output is produced unless the expression uses NOT or OR and some condition also
		// converted to null.
		if (!hasNotOr || !hasEmptyCondition){
			
			if (active != null)
				groups.peek().addCondition(active);
			
			// A top group with several members stays OR and is dropped whole by excludeOrGroups,
			// so "1 OR 2" adds nothing to parentGroup.
			if (topGroup.getConditions().size() == 1) {
				// there is only one condition. ensure the and/or operator is set to AND
				topGroup.setAndOr(1);
			}
			
			excludeOrGroups(topGroup, parentGroup);
		}
	}


    /**
     * Copies the condition tree into the parent group, leaving out OR groups
     */
    private static void excludeOrGroups(Condition condition, ConditionGroup parent){

        if (!(condition instanceof ConditionGroup)) {
            parent.addCondition(condition);
            return;
        }

        ConditionGroup conditions = (ConditionGroup) condition;

        // An OR group is discarded with its whole subtree, including any AND groups nested inside
        // it.
        if (conditions.getAndOr() == 2) {

            return ;
        }

        // Other groups are rebuilt as AND groups holding their filtered children, and a group left
        // empty is not added.
        ConditionGroup group = new ConditionGroup();
        group.setAndOr(1);


        conditions.getConditions().stream().forEachOrdered(e -> excludeOrGroups(e, group));

        if (group.getConditions() != null && group.getConditions().size() > 0) {
            parent.addCondition(group);
        }
    }
	/*END Utilities to convert representation of advanced logic to another equivalent representation*/
	
	
	/**
	 * Evaluates the logic of the advanced logic representation
	 * 
	 * @param context the evaluation context
	 * @param condition the condition to be evaluated
     * @param conditionReport An optional WFConditionReport into which evaluation details can be recorded.
	 * 
	 * @return the evaluation result of the expression
	 */
	public static WFAdvancedEvalResult evaluateAdvancedLogic(
			IEvaluationContext context,
	        IWFAdvancedLogicConditionEval condition, WFConditionReport conditionReport) {

        // The id is the number of results already in the report, which is this result's index once
        // it is added below. Without a report the id is null.
        WFAdvancedEvalResult advancedEvalResult = new WFAdvancedEvalResult(
            conditionReport != null
                ? conditionReport.getAdvancedEvaluationResults().size()
                : null,
            condition.getLogicalOperators());

		// An expression with no conditions evaluates to false.
		if (condition.getConditions() == null || condition.getConditions().isEmpty()) {
			advancedEvalResult.setResult(false);
			return advancedEvalResult;
        }

		// convert the conditions into a map where the key is the
		// corresponding value in the logical operators string.
		// this will simplify token evaluation
		
		Map<Integer, Boolean> conditionMap = new HashMap<Integer, Boolean>();

        // Added before the conditions are evaluated. Each evaluation below receives this result's
        // id.
        if (conditionReport != null) {
            conditionReport.addAdvancedEvaluationResult(advancedEvalResult);
        }
		
		for (int i = 0; i < condition.getConditions().size(); i++) {
			IWFRelationalConditionEval relCon = condition.getConditions().get(i);

            Boolean result = evaluateCondition(context, relCon, conditionReport, advancedEvalResult.getId());
			
			// Keys are 1-based, matching the numbers in the logic string.
			conditionMap.put(i + 1, result);
		}
		
		String[] stringTokens = parseLogic(condition.getLogicalOperators(), condition.getConditions().size());
		advancedEvalResult.setResult(evaluateAdvancedLogic(conditionMap, stringTokens));

        return advancedEvalResult;
	}
	
	/**
	 * Inner helper class for recursive evaluation of nested logical expression
	 */
	private static class AdvancedEvalHelper {
		
		/**
		 * Stays null until the first operand arrives. The first operand is taken as is, and later
		 * ones are combined using groupOp.
		 */
		Boolean value;
		String groupOp = "";
		boolean invert = false;
		
		/**
		 * Holds one nested AND group, which assembleAdvancedLogic folds in. A second addSubgroup
		 * call folds in the first before replacing it.
		 */
		AdvancedEvalHelper subgroup;
		
		public AdvancedEvalHelper(){
			
		}
		
		public AdvancedEvalHelper(String groupOp, boolean invert) {
			
			this.groupOp = groupOp;
			this.invert = invert;
		}
		
		public void addValue(boolean newValue) {
			
			if (value == null)
				value = newValue;
			else {
				
				// Any groupOp other than AND or OR keeps only the first operand.
				if (groupOp.equals("AND"))
					value = value && newValue;
				else if (groupOp.equalsIgnoreCase("OR"))
					value = value || newValue;
			}
		}
		
		public void addSubgroup(AdvancedEvalHelper subgroup) {
			if (this.subgroup != null)
				addValue(assembleAdvancedLogic(this.subgroup));
			this.subgroup = subgroup;
		}
	}
	
	/**
	 * Evaluates an advanced logic expression against the given condition results
	 * 
	 * @param contentTypeCriteria the condition results keyed by their number in the expression
	 * @param logicParts the logical expression for the conditions
	 * 
	 * @return true if the expression evaluates to true
	 */
	public static boolean evaluateAdvancedLogic(Map<Integer, Boolean> contentTypeCriteria, String[] logicParts) {
		
		boolean inverseOp = false;
		int openParensCount = 0;
		Stack<AdvancedEvalHelper> groups = new Stack<AdvancedEvalHelper>();
		Boolean active = null;
		
		// The root is an OR group, and ANDed runs open nested groups, so AND binds tighter than
		// OR. With 1=true, 2=false and 3=false, "1 OR 2 AND 3" gives true, as 1 OR (2 AND 3).
		groups.push(new AdvancedEvalHelper("OR", false));
		
		for (String token : logicParts) {
			
			if (StringUtil.isGood(token)) {
				
				if (token.equalsIgnoreCase("NOT")) {
					inverseOp = !inverseOp;
				}
				else if(token.equals("(")) {
					// The group consumes a pending NOT and applies it when the group is closed.
					AdvancedEvalHelper group = new AdvancedEvalHelper("OR", inverseOp);
					inverseOp = false;
					active = null;
					
					groups.push(group);
					openParensCount++;
				}
				else if(token.equals(")")) {				
					AdvancedEvalHelper current = groups.peek();
					// addValue takes a primitive, so an operand must be set before ")".
					current.addValue(active);
					
					if (current.groupOp.equalsIgnoreCase("AND"))
						groups.pop();
					
					// The closed group's value, with its NOT applied, becomes the next operand.
					active = assembleAdvancedLogic(groups.pop());
					
					openParensCount--;
				}
				else if(token.equalsIgnoreCase("AND")) {
					AdvancedEvalHelper current = groups.peek();
					
					if (current.groupOp.equalsIgnoreCase("OR")) {
						// need to create a new group
						AdvancedEvalHelper andGroup = new AdvancedEvalHelper("AND", inverseOp);
						current.addSubgroup(andGroup);
						
						current = andGroup;
						groups.push(current);
					}
					
					current.addValue(active);
					active = null;
				}
				else if(token.equalsIgnoreCase("OR")) {
					AdvancedEvalHelper current = groups.peek();
					
					// OR closes a nested AND group and returns to the enclosing OR group.
					if (current.groupOp.equalsIgnoreCase("AND")) {			
						current.addValue(active);			
						groups.pop();
					}
					else
						current.addValue(active);			
					
					active = null;
				}
				else {
					// it is a number
					int key = Integer.parseInt(token);
					
					// A NOT on a number applies to that number only and is then reset. With NOT,
					// the key must be present, because a null result cannot be negated.
					Boolean con = contentTypeCriteria.get(key);
					
					if (inverseOp){
						
						con = !con;
						inverseOp = false;
					}
					
					active = con;			
				}
			}	
		}
		
		if (active != null){
			
			AdvancedEvalHelper current = groups.peek();
			current.addValue(active);
		}
		
		// Each open group is assembled and folded into the one below it, and the root's value is
		// returned. For example, "1 AND (2 OR 3)" with 1=true, 2=false and 3=true gives true.
		while (!groups.isEmpty()){
			
			AdvancedEvalHelper current = groups.pop();			
			active = assembleAdvancedLogic(current);
			
			if (!groups.isEmpty()) {
				
				current = groups.peek();
				current.addValue(active);
			}
		}
		
		return active;
	}
	
	/**
	 * Helper method for {@link #evaluateAdvancedLogic(Map, String[])}	
	 */
	private static boolean assembleAdvancedLogic(AdvancedEvalHelper current) {
		
		if (current.subgroup != null)
			current.addValue(assembleAdvancedLogic(current.subgroup));
		
		// The subgroup is folded in before invert, so a NOT covers the whole group.
		return current.invert ? !current.value : current.value;
	}
	
	/**
	 * Validates that an advanced logic condition is well formed and valid on the object type on which it operates
	 * 
	 * @param condition condition to be validated
	 * @param objType the object type for which the advanced logic condition is to be validated
	 * @param operationName the name of the operation for which the condition is to be evaluated
	 * 
	 * @throws WFServiceException if the condition is invalid
	 */
    public static void validateAdvancedLogicCondition(IWFAdvancedLogicConditionEval condition, ITypeDefinition objType,
                                                      String operationName) throws WFServiceException {

		if (condition.getConditions() == null || condition.getConditions().isEmpty())
			return;
		
		List<Object> conditionMap = new ArrayList<Object>();
		
		for (int i = 0; i < condition.getConditions().size(); i++) {
			
			IWFRelationalConditionEval relCon = condition.getConditions().get(i);
			
			// need to validate the relation evaluation too
			WFDefinitionValidator.validateEvalUnit(relCon, objType, operationName);
			
	    	conditionMap.add(relCon);
			
		}
		
		validateAdvancedLogicString(conditionMap, condition.getLogicalOperators());
	}
	
	/**
	 * Ensures that the advanced logic expression is well formed for the conditions provided
	 * 
	 * @param conditions the conditions
	 * @param logicalOperators the logic expression
	 * 
	 * @throws WFServiceException if validation fails
	 */
	public static void validateAdvancedLogicString(List<Object> conditions, String logicalOperators) throws WFServiceException {
		
		int conditionCount = conditions.size();
		
		// convert the conditions into a map where the key is the
		// corresponding value in the logical operators string.
		// this will simplify token evaluation
		
		Map<Integer, Object> conditionMap = new HashMap<Integer, Object>();
		
		for (int i = 0; i < conditionCount; i++) {
			// Each number may appear only once. It is removed when used, so a repeated or unknown
			// number fails.
			conditionMap.put(i + 1, conditions.get(i));
		}
		
		// validateAdvancedLogicCondition returns early on an empty list, so on that path the token
		// array has at least one entry. A blank expression yields the default AND chain, which
		// passes every check.
		String[] stringTokens = parseLogic(logicalOperators, conditionCount);
		
		// Now separate it into it's components and verify it as we go along
		
		int lastIdx = stringTokens.length - 1;
		
		// the expression can't start or end with an AND or an OR
		if (stringTokens[0].equals("AND") || stringTokens[0].equals("OR") ||
				stringTokens[lastIdx].equals("AND") || stringTokens[lastIdx].equals("OR")) {
			// Every failure raises -8589 with the expression as its only parameter.
			throw new WFServiceException(WFException.INVALID_ADVANCED_CONDITION, Collections.singletonList(logicalOperators), null);
		}
		
		// create a top level group
		// start with it and keep track of the current group
		// Stack is to keep track of nested groups
		ConditionGroup topGroup = new ConditionGroup();
		topGroup.setAndOr(2);
		
		boolean inverseOp = false;
		
		int openParensCount = 0;
		Stack<ConditionGroup> groups = new Stack<ConditionGroup>();
		Condition active = null;
		
		// lastToken tracks only AND, OR and numbers, and NOT and parentheses leave it unchanged.
		// So "1 AND (NOT 2)" passes, but "(1) 2" fails because 2 follows the number 1.
		String lastToken = "";
		groups.push(topGroup);
		
		for (String token : stringTokens) {
			
			if (StringUtil.isGood(token)) {
				
				if (token.equalsIgnoreCase("NOT")) {
					
					// The NOT can only come at the beginning or after an OR/AND
					if (lastToken.length() <= 0 || 
							lastToken.equals("AND") || lastToken.equals("OR")){
						// either at beginning OR following AND/OR
					}
					else
						// cannot be anywhere else
						throw new WFServiceException(WFException.INVALID_ADVANCED_CONDITION, Collections.singletonList(logicalOperators), null);

					inverseOp = !inverseOp;
				}
				else if(token.equals("(")) {
					ConditionGroup group = new ConditionGroup();
					group.setNot(inverseOp);
					inverseOp = false;
					group.setAndOr(2);
					
					groups.push(group);
					openParensCount++;
				}
				else if(token.equals(")")) {
					// check that at least one condition is found in this group
					// and that a group is open
					if (active == null || openParensCount <= 0){
						throw new WFServiceException(WFException.INVALID_ADVANCED_CONDITION, Collections.singletonList(logicalOperators), null);
					}
					
					ConditionGroup current = groups.peek();
					current.addCondition(active);
					
					if (current.getAndOr() == 1)
						groups.pop();
					
					active = groups.pop();
					
					openParensCount--;
				}
				else if(token.equalsIgnoreCase("AND")) {
					// must be preceded by an operand
					if (active == null)
						throw new WFServiceException(WFException.INVALID_ADVANCED_CONDITION, Collections.singletonList(logicalOperators), null);
					
					ConditionGroup group = groups.peek();
					
					if (group.getAndOr() != 1) {
						// need to create a new group
						ConditionGroup andGroup = new ConditionGroup();
						group.addCondition(andGroup);
						
						group = andGroup;
						groups.push(group);
					}
					
					group.addCondition(active);
					active = null;
					lastToken = token;
				}
				else if(token.equalsIgnoreCase("OR")) {
					// must be preceded by an operand
					ConditionGroup group = groups.peek();
					
					if (active == null)
						throw new WFServiceException(WFException.INVALID_ADVANCED_CONDITION, Collections.singletonList(logicalOperators), null);

					if (group.getAndOr() != 2) {
						group.addCondition(active);
						groups.pop();
					}
					else
						group.addCondition(active);			
					
					active = null;
					lastToken = token;
				}
				else {
					// it is a number
					try {
						int key = Integer.parseInt(token);
						
						// previous token must be AND, OR or nothing
						if (lastToken.length() <= 0 || 
								lastToken.equals("AND") || lastToken.equals("OR")){
							// all is good
						}
						else
							throw new WFServiceException(WFException.INVALID_ADVANCED_CONDITION, Collections.singletonList(logicalOperators), null);
							
			    		Object obj = conditionMap.remove(key);
			    		
			    		if (obj == null) {
			    			// the condition is not defined or already used
			    			active = null;
							throw new WFServiceException(WFException.INVALID_ADVANCED_CONDITION, Collections.singletonList(logicalOperators), null);
			    		}
			    		
			    		// A placeholder value, since only whether active is null matters to the
			    		// checks.
			    		active = new ConditionGroup();	
			    		lastToken = token;
					
					} catch (NumberFormatException e) {
						// not a token we recognize
						throw new WFServiceException(WFException.INVALID_ADVANCED_CONDITION, Collections.singletonList(logicalOperators), null);
					}
				}
			}	
		}
		
		if (active != null)
			groups.peek().addCondition(active);
		
		// An unclosed "(" fails here.
		if (openParensCount > 0)
			throw new WFServiceException(WFException.INVALID_ADVANCED_CONDITION, Collections.singletonList(logicalOperators), null);
		
		// Every condition in the list must be referenced by the expression.
		if (conditionMap.size() > 0) {
			// if there is anything left it means that there was at least one condition
			// in the list but not in the logic string
			throw new WFServiceException(WFException.INVALID_ADVANCED_CONDITION, Collections.singletonList(logicalOperators), null);
		}
	}
	
	/**
	 * Helper method to break a logic string into its individual tokens. 
	 * The logic string does not follow any specific format. Spaces in the string are not required
	 * for validity
	 * 
	 * @param logicString the string to be broken
	 * @param size the number of conditions to be considered
	 * 
	 * @return an array of tokens
	 */
	public static String[] parseLogic(String logicString, int size) {
		
		List<String> tokens = new ArrayList<String>();
		
		if (!StringUtil.isGood(logicString)){
			// generate the logic string for a simple AND on the conditions
			for (int i = 1; i <= size; i++) {
				// For size 3 this gives "1", "AND", "2", "AND", "3", and size 0 gives an empty
				// array.
				tokens.add(Integer.toString(i));
				
				if (i < size)
					tokens.add("AND");
			}
		}
		else {
		
			// Uppercasing accepts "and", "or" and "not", since later checks compare against
			// upper-case literals.
			logicString = logicString.toUpperCase();
			
			String token = "";
			
			// Only spaces and parentheses split tokens, so "(1 AND 2)" gives "(", "1", "AND", "2",
			// ")", while "1AND2" stays a single token.
			for (char ch : logicString.toCharArray()) {
				
				switch (ch) {
				
				case ' ':
					if (StringUtil.isGood(token)){
						tokens.add(token);
						token = "";
					}
					
					break;	
					
				case '(':
				case ')':
					
					// process the token
					if (StringUtil.isGood(token)){
						tokens.add(token);
						token = "";
					}
					
					tokens.add(Character.toString(ch));
					break;
					
				default:
					token += ch;
					break;			
				}
			}
			
			if (StringUtil.isGood(token))
				tokens.add(token);
		}
		
		return tokens.toArray(new String[tokens.size()]);
	}

}
