/*
 * Builds a rule-definition persistence filter from find options. Conditions on content type, rule
 * type, enabled state and name go into one Criteria. Criticality and assignee become
 * action-property filters. Paging bounds and the sort order are set on the filter after the
 * criteria.
 */
package com.ibm.openpages.api.service.ejb.rule.impl;

import com.ibm.openpages.api.rule.ITBRuleDefinitionFindOptions;
import com.openpages.aurora.service.persistence.Condition;
import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistenceUtil;
import com.openpages.aurora.service.persistence.filter.TBRuleFilter;
import com.openpages.sdk.util.StringUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for creating Aurora TBRules filters
 * 
 *
 */
public class TBRuleUtil {

	/**
	 * Create a TBRuleFilter instance from TBRuleDefinitionFindOptions instance
	 * 
	 * @param  tbRuleFindOptions
	 * 
	 * @return TBRuleFilter
	 */
	public static TBRuleFilter createTBRuleFilter(ITBRuleDefinitionFindOptions tbRuleFindOptions)
	{
		TBRuleFilter filter = new TBRuleFilter();
		Criteria criteria = new Criteria();
		
		if(StringUtil.isGood(tbRuleFindOptions.getContentTypeId())) {
			criteria.addCondition("contentTypeId", "=", tbRuleFindOptions.getContentTypeId());
		}
		if(tbRuleFindOptions.getRuleTypes() != null && !tbRuleFindOptions.getRuleTypes().isEmpty()) {
			List<Integer> ruleTypeIds = tbRuleFindOptions.getRuleTypes().stream().map(r -> r.getId()).collect(Collectors.toList());
			// Rule type ids are joined into a literal list for the "in" operator; for example,
			// types with ids 1 and 3 give "(1,3)".
			criteria.addCondition("type", "in", "(" + StringUtils.join(ruleTypeIds, ',') + ")");
		}
		// An isDisabled condition is added only when at least one include flag is false; with both
		// true the enabled state is not filtered, and with both false conditions for both 'Y' and
		// 'N' are added.
		if (!tbRuleFindOptions.getIncludeDisabledRules() || !tbRuleFindOptions.getIncludeEnabledRules()) {
			if (tbRuleFindOptions.getIncludeDisabledRules() && !tbRuleFindOptions.getIncludeEnabledRules()) {
				criteria.addCondition("isDisabled", "=", "'Y'");
			}
			else if (!tbRuleFindOptions.getIncludeDisabledRules() && tbRuleFindOptions.getIncludeEnabledRules()) {
				criteria.addCondition("isDisabled", "=", "'N'");
			}
			else {
				criteria.addCondition("isDisabled", "=", "'Y'");
				criteria.addCondition("isDisabled", "=", "'N'");
			}
		}
		if(StringUtil.isGood(tbRuleFindOptions.getQuickFilter())) {
			// The quick filter is upper-cased, escaped and wrapped in % wildcards, so it matches
			// the text anywhere in the name.
			criteria.addCondition(new Condition("name", "like", "'%" + PersistenceUtil.getDataTypeUtil().getEscapedString(tbRuleFindOptions.getQuickFilter().toUpperCase()) + "%'", true));
		}
		if (tbRuleFindOptions.getCriticality() != null) {
			filter.addActionPropertyFilter("RULE_CRITICALITY", tbRuleFindOptions.getCriticality());
		}
		if (tbRuleFindOptions.getAssignee() != null) {
			filter.addActionPropertyFilter("RULE_ASSIGNEES", tbRuleFindOptions.getAssignee());
		}
		filter.setFilter(criteria);
		
		if(tbRuleFindOptions.getIsPagingOn()) {
			filter.setIsPagingEnabled(true);
		}
		// A negative start row falls back to 0.
		if (tbRuleFindOptions.getReturnStartRow() > -1){
			filter.setStartRow(tbRuleFindOptions.getReturnStartRow());
		} else {
			filter.setStartRow(0);
		}
		// A negative last row falls back to the max result count; for example, start -1, last -1
		// and max 50 give rows 0 to 50.
		if (tbRuleFindOptions.getReturnLastRow() > -1){
			filter.setLastRow(tbRuleFindOptions.getReturnLastRow());
		} else {
			filter.setLastRow(tbRuleFindOptions.getMaxResults());
		}
		// Integer.MAX_VALUE as max results means no row cap is put on the filter.
		boolean returnMaxResults = (tbRuleFindOptions.getMaxResults() != Integer.MAX_VALUE) ? true : false;
		if(returnMaxResults){
			filter.setMaxRows(tbRuleFindOptions.getMaxResults());
		}

		Criteria sortOrder = new Criteria();
		if(tbRuleFindOptions.getSortFieldName() != null) {
			// A sort on createdBy is mapped to the createdByName column; the direction comes from
			// the options.
			sortOrder.setOrderBy(tbRuleFindOptions.getSortFieldName().equals("createdBy") ? "createdByName" : tbRuleFindOptions.getSortFieldName(),
							     tbRuleFindOptions.getSortDirection().toString());
		}
		
		// always sort by name, as secondary order when another field is sorted on
		if (tbRuleFindOptions.getSortFieldName() == null || !tbRuleFindOptions.getSortFieldName().equals("name")){
			// Name ascending is added unless name is already the primary sort field.
			sortOrder.setOrderBy("name", "asc");
		}
		filter.setSortOrder(sortOrder);
		
		return filter;
	}
}
