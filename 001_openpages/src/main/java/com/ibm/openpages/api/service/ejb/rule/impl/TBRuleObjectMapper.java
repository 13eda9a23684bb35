/*
 * Turns persisted rule definition rows, version rows and action rows into the API implementation
 * objects. The version overload first builds the base definition, then adds version id, number,
 * state and parsed criteria. Action rows may carry JSON, which one shared Jackson mapper reads.
 */
package com.ibm.openpages.api.service.ejb.rule.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.openpages.api.rule.ITBRuleAction;
import com.ibm.openpages.api.rule.ITBRuleDefinition;
import com.ibm.openpages.api.rule.TBRuleActionType;
import com.ibm.openpages.api.rule.TBRuleDefinitionCategory;
import com.ibm.openpages.api.rule.TBRuleDefinitionState;
import com.ibm.openpages.api.rule.TBRuleDefinitionType;
import com.ibm.openpages.api.rule.TBRuleException;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFServiceException;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFUtil;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.rule.TBCalcActionImpl;
import com.ibm.openpages.api.service.local.rule.TBRuleActionImpl;
import com.ibm.openpages.api.service.local.rule.TBRuleDefinitionImpl;
import com.openpages.aurora.cache.UserGroupCache;
import com.openpages.aurora.service.persistence.store.TBRuleDefinitionAction_;
import com.openpages.aurora.service.persistence.store.TBRuleDefinitionVer_;
import com.openpages.aurora.service.persistence.store.TBRuleDefinition_;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.metadata.MetadataCache;

/**
 * Utilities to convert OpenPages persistence objects to api objects.
 * 
 */
public class TBRuleObjectMapper {

	/**
	 * One mapper instance is shared by every call and is also exposed through getMapper.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();
	
	
	/**
	 * Converts an OpenPages persistance rule definition object and one of its versions to the API form.
	 */
	public static ITBRuleDefinition convertToApi(TBRuleDefinition_ poRule, TBRuleDefinitionVer_ poRuleVer) throws Exception {
		TBRuleDefinitionImpl ruleDefinition = (TBRuleDefinitionImpl)convertToApi(poRule);

		ruleDefinition.setVersionId(Helper.convert(poRuleVer.getRuleDefinitionVerId()));
		ruleDefinition.setVersionNumber(poRuleVer.getVersion());
		
		// A version that is neither draft nor published is reported as expired. If a version is
		// flagged as both draft and published, draft wins.
		if (!poRuleVer.isDraft() && !poRuleVer.isPublished()) { 
			ruleDefinition.setState(TBRuleDefinitionState.expired);
		} else {
			ruleDefinition.setState(poRuleVer.isDraft()? TBRuleDefinitionState.draft: TBRuleDefinitionState.published);
		}
			
    	// parse criteria
    	try {
    		ruleDefinition.setCondition(WFUtil.parseWFCondition(poRuleVer.getCriteria()));
	    } catch (WFServiceException e) {
			// A criteria parse failure is rethrown as a rule exception. It keeps the workflow
			// error's parameters and replaces the new exception's empty condition report with the
			// workflow one.
			TBRuleServiceException exception = new TBRuleServiceException(
					TBRuleException.INVALID_CONDITIONS, e.getParameters(), e);
			exception.setConditionReport(e.getConditionReport());
			throw exception;
	    }
		
		return ruleDefinition;
	}

	public static ITBRuleDefinition convertToApi(TBRuleDefinition_ poRule) throws Exception {
		TBRuleDefinitionImpl ruleDefinition = new TBRuleDefinitionImpl();
		ruleDefinition.setId(Helper.convert(poRule.getRuleDefinitionId()));
		ruleDefinition.setName(poRule.getName());
		ruleDefinition.setDescription(poRule.getDescription());
		ruleDefinition.setCategory(TBRuleDefinitionCategory.getValue(poRule.getCategory()));
		
		ruleDefinition.setType(TBRuleDefinitionType.getValue(poRule.getType()));
		// The object type name, creator and modifier are resolved through the metadata and user
		// group caches, not stored as names on the row.
		ruleDefinition.setObjectType(MetadataCache.getContentType(poRule.getContentTypeId()).getName());
		ruleDefinition.setEnabled(!poRule.isDisabled());
		ruleDefinition.setLatestVersionNumber(poRule.getLatestVersion());
		ruleDefinition.setLatestVersionState(TBRuleDefinitionState.getValue(poRule.getLatestVersionState()));
		ruleDefinition.setCreatedDate(poRule.getCreatedDate());
		ruleDefinition.setModifiedDate(poRule.getModifiedDate());
		ruleDefinition.setCreatedBy(UserGroupCache.getActor(poRule.getCreatedBy()).getName());
		ruleDefinition.setModifiedBy(UserGroupCache.getActor(poRule.getModifiedBy()).getName());
		
		return ruleDefinition;
	}
	
	public static ITBRuleAction convertToApi( TBRuleDefinitionAction_ ruleDefAction ) throws Exception {
		TBRuleActionImpl ruleAction = null;
		// When the row has JSON action text, it is read as a calculation action. Otherwise a plain
		// action is built. In both cases the row's id, type, rule version and workflow id then
		// overwrite whatever the JSON set.
		if( StringUtil.isGood(ruleDefAction.getTbAction())) {
			ruleAction = (TBRuleActionImpl)mapper.readValue( ruleDefAction.getTbAction(), TBCalcActionImpl.class );
		} else {
			ruleAction = new TBRuleActionImpl();
		}
		ruleAction.setId(Helper.convert(ruleDefAction.getRuleActionId()));
		ruleAction.setType(TBRuleActionType.getValue(ruleDefAction.getType()));
		ruleAction.setRuleVersionId(Helper.convert(ruleDefAction.getRuleDefinitionVerId()));
		// The workflow process id is converted only when present, so actions without a workflow
		// keep it null.
		ruleAction.setWFProcessDefinitionId(ruleDefAction.getWFProcessDefinitionId() == null ? null : Helper.convert(ruleDefAction.getWFProcessDefinitionId()));
		return ruleAction;
	}

	public static ObjectMapper getMapper() {
		return mapper;
	}
	
}
