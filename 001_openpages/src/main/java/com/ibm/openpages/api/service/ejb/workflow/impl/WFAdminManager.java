package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.google.common.collect.Sets;
import com.ibm.openpages.api.metadata.ILabel;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.respview.IRespViewGuidance;
import com.ibm.openpages.api.scheduler.ISchedJobConfiguration;
import com.ibm.openpages.api.scheduler.ISchedJobDetail;
import com.ibm.openpages.api.scheduler.JobDetailCategory;
import com.ibm.openpages.api.scheduler.JobDetailType;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.ISchedulerService;
import com.ibm.openpages.api.service.ejb.common.AbstractManager;
import com.ibm.openpages.api.service.ejb.rule.impl.TBRuleAdminManager;
import com.ibm.openpages.api.service.ejb.scheduler.impl.SchedulerManager;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.metadata.LabelImpl;
import com.ibm.openpages.api.service.local.resource.ResourceServiceUtil;
import com.ibm.openpages.api.service.local.resource.actions.StringUtil;
import com.ibm.openpages.api.service.local.scheduler.SchedJobConfigurationImpl;
import com.ibm.openpages.api.service.local.scheduler.SchedJobDetailImpl;
import com.ibm.openpages.api.service.local.scheduler.jobs.WorkflowAutoStartJob;
import com.ibm.openpages.api.service.local.workflow.WFActionImpl;
import com.ibm.openpages.api.service.local.workflow.WFActivityImpl;
import com.ibm.openpages.api.service.local.workflow.WFJobConstants;
import com.ibm.openpages.api.service.local.workflow.WFProcessDefinitionCache;
import com.ibm.openpages.api.service.local.workflow.WFProcessDefinitionImpl;
import com.ibm.openpages.api.service.local.workflow.WFTransitionImpl;
import com.ibm.openpages.api.workflow.IWFAction;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFConditionEval;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.IWFProcessDefinitionFindOptions;
import com.ibm.openpages.api.workflow.IWFTransition;
import com.ibm.openpages.api.workflow.WFActionType;
import com.ibm.openpages.api.workflow.WFException;
import com.ibm.openpages.api.workflow.WFProcessDefinitionList;
import com.ibm.openpages.api.workflow.WFProcessDefinitionState;
import com.ibm.openpages.api.workflow.WFProcessDefinitionType;
import com.ibm.openpages.api.workflow.WFProcessState;
import com.openpages.aurora.common.objectid.SchdOPJobDetailId;
import com.openpages.aurora.common.objectid.WFActivityId;
import com.openpages.aurora.common.objectid.WFProcessDefinitionId;
import com.openpages.aurora.common.objectid.WFProcessDefinitionVerId;
import com.openpages.aurora.service.admin.AdminServiceException;
import com.openpages.aurora.service.admin.i18n.I18NManager;
import com.openpages.aurora.service.common.sdkhelper.I18NStringTranslator;
import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistentObjectNotFoundException;
import com.openpages.aurora.service.persistence.filter.PersistentObjectTask;
import com.openpages.aurora.service.persistence.filter.WFActiveActivitiesFilter;
import com.openpages.aurora.service.persistence.filter.WFSearchFilter;
import com.openpages.aurora.service.persistence.store.I18NExternalString_;
import com.openpages.aurora.service.persistence.store.TBRuleDefinitionAction_;
import com.openpages.aurora.service.persistence.store.WFActivity_;
import com.openpages.aurora.service.persistence.store.WFProcessDefinitionVer_;
import com.openpages.aurora.service.persistence.store.WFProcessDefinition_;
import com.openpages.aurora.service.persistence.store.WFProcessInstance_;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.i18n.I18NApplicationString;
import com.openpages.sdk.i18n.I18NApplicationStringKeyCache;
import com.openpages.sdk.i18n.I18NCache;
import com.openpages.sdk.i18n.I18NLocaleCache;
import com.openpages.sdk.i18n.I18NOptions;
import com.openpages.sdk.i18n.I18NStringKey;
import com.openpages.sdk.i18n.KeyCategoryId;
import com.openpages.sdk.i18n.KeyId;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.i18n.OpenpagesLocale;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * These are admin operations on workflow process definitions. Every method that changes data calls
 * checkPermission first and refreshes WFProcessDefinitionCache after persisting. Version lists are
 * read ordered by state, with the draft, when present, at index 0.
 */
public class WFAdminManager extends AbstractManager {

	/**
	 * This is resolved on first construction and shared by every instance for all workflow key
	 * lookups.
	 */
	private static KeyCategoryId workflowKeyCatId = null;
	
	public WFAdminManager(AuroraAccessToken token) throws Exception {
		super(token);
		if (workflowKeyCatId == null) {
			workflowKeyCatId = I18NApplicationStringKeyCache.getCategory("Workflow").getKeyCategoryId();
		}
		
	}

	public List<IWFProcessDefinition> getProcessDefinitions(Id processDefinitionId) throws Exception {
		
		Criteria c = new Criteria();
		c.addCondition("wfProcessDefinitionId", "=", processDefinitionId.toString());
		// Only states up to published are read, ordered by state ascending.
		c.addCondition("state", "<=", Integer.toString(WFProcessDefinitionState.published.getId()));
		c.setOrderBy("state", "asc");

		List<WFProcessDefinitionVer_> versions = (List<WFProcessDefinitionVer_>)pm.query(WFProcessDefinitionVer_.class.getSimpleName(), c);

		List<IWFProcessDefinition> processDefs = new ArrayList<IWFProcessDefinition>();
		for (WFProcessDefinitionVer_ version : versions) {
			processDefs.add(getProcessDefinition(version));
		}
		return processDefs;
	}

	public WFProcessDefinitionList getProcessDefinitions(IWFProcessDefinitionFindOptions wfOptions) throws Exception {
		WFSearchFilter filter = WFUtil.createWFSearchFilter(wfOptions);
		
		filter.setFilterName("findProcessDefinitions");
		List<WFProcessDefinition_> poProcessDefs = null;
		// The value stays -1 when only counts were requested and the count query returns no rows.
		int totalCount = -1;

		// In a paged query, every row carries the total filtered count, so the first row alone is
		// read.
		if (!wfOptions.getReturnOnlyCounts()) {
			// count = total number of rows in the database, count doesn't depend on paging
			totalCount = 0;
			poProcessDefs = (List<WFProcessDefinition_>)pm.queryFiltered(WFProcessDefinition_.class.getSimpleName(), filter);
			if (poProcessDefs != null && poProcessDefs.size() > 0) {
				WFProcessDefinition_ poPrcessDef = poProcessDefs.get(0);
				totalCount = poPrcessDef.getCount();
			}
		}
		// If paging option is enabled, or if returnOnlyCounts from options is enabled, query with filter 
		// as false, that it doesn't do the paging, the query will return a list of workflow but only [0] will retreive the count
		// [0] count = total number of rows in the database after filtering, filtering doesn't do paging
		if (wfOptions.getReturnOnlyCounts() ||
				(totalCount == 0 && (wfOptions.getReturnStartRow() > 0 || wfOptions.getPageNum() > 1))) {
			// This count query runs when only counts are requested, or when the requested page is
			// past the end. It is unpaged and limited to rows 0 to 1, and the getCount value of its
			// first row is read. Its rows replace poProcessDefs and are what is converted below.
			filter.setIsPagingEnabled(false);
			filter.setStartRow(0);
			filter.setLastRow(1); 
			poProcessDefs = (List<WFProcessDefinition_>)pm.queryFiltered(WFProcessDefinition_.class.getSimpleName(), filter);
			if (poProcessDefs != null && poProcessDefs.size() > 0) {
				totalCount = poProcessDefs.get(0).getCount();
			}
		}
		
		if (poProcessDefs != null && poProcessDefs.size() != 0) {
			List<IWFProcessDefinition> processDefs = new ArrayList<IWFProcessDefinition>();

			// if retrieving versions is enabled, get the version data of each process definition
			if (wfOptions.isRetrieveVersions()) {
				for (WFProcessDefinition_ poProcessDef: poProcessDefs) {
					// Check if we need to return the published or draft version of the workflow definition
					IWFProcessDefinition processDef = getProcessDefinition(poProcessDef, 
							wfOptions.getProcessDefinitionState().equals(WFProcessDefinitionState.draft));
					// A definition without a version in the requested state comes back null and is
					// left out. totalCount is not reduced for it.
					if(processDef != null) {
						processDefs.add(processDef);
					}
				}
				
			} else { // don't retrieve version, so process definition with last version latest version values will be the return values
				for (WFProcessDefinition_ poProcessDef: poProcessDefs) {
					// Without version data, the draft flag is taken from the latest version's
					// state.
					WFStrings labels = getI18NStrings(poProcessDef.getWFProcessDefinitionId());
					// Get the latest version data.
					processDefs.add(WFObjectMapper.convertToApi(poProcessDef, labels, poProcessDef.getLatestVersionState() == WFProcessDefinitionState.draft.getId()));
				}
			}
			return new WFProcessDefinitionList(totalCount, processDefs); 
		} else {
			return new WFProcessDefinitionList(totalCount, new ArrayList<IWFProcessDefinition>());
		}
	}
	
	/**
	 * Method to get the draft or published version of the process definition specified by name and type.
	 *
	 * @param processName
	 * @param cTypeId
	 * @param draft
	 * @return
	 * @throws Exception
	 */
	public IWFProcessDefinition getProcessDefinition(String processName, Id cTypeId, boolean draft) throws Exception {
		// to get the process definition object make sure that it is not deleted
		WFProcessDefinition_ poProc = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("name", processName);
			params.put("contentTypeId", (ContentTypeId)Helper.convert(ContentTypeId.class, cTypeId));
			poProc = (WFProcessDefinition_)pm.getObject(WFProcessDefinition_.class.getSimpleName(), params);
		} catch (PersistentObjectNotFoundException e) {
			// A missing name and type pair gives -8523. Any other lookup failure returns null. The
			// deleted check is made by the overload called below.
			throw new WFServiceException(WFException.PROCESS_DEFINITION_DOESNT_EXIST, Arrays.asList(new Object[] { processName }), null);
		} catch (Exception e) {
			return null;
		}

		return getProcessDefinition(poProc.getWFProcessDefinitionId(), draft);
	}

	/**
	 * Method to get the draft or published version of the process definition.
	 *
	 * @param processDefId
	 * @param draft
	 * @return
	 * @throws Exception
	 */
	public IWFProcessDefinition getProcessDefinition(Id processDefId, boolean draft) throws Exception {
		WFProcessDefinitionId wfProcessDefId = (WFProcessDefinitionId)Helper.convert(WFProcessDefinitionId.class, processDefId);
		return getProcessDefinition(wfProcessDefId, draft);
	}
		
	/**
	 * Method to get the draft or published version of the process definition.
	 *
	 * @param processDefId
	 * @param draft
	 * @return
	 * @throws Exception
	 */
	private IWFProcessDefinition getProcessDefinition(WFProcessDefinitionId processDefId, boolean draft) throws Exception {
		// to get the process definition make sure that the definition is not deleted
		WFProcessDefinition_ poProc = null;
		WFProcessDefinitionVer_ poProcVer = null;
		try {
			poProc = (WFProcessDefinition_)pm.getObject(WFProcessDefinition_.class.getSimpleName(), processDefId);
			// A deleted definition is reported the same way as a missing one.
			if (poProc.isDeleted()) {
				throw new PersistentObjectNotFoundException();
			}
			// Get the process definition version based on the param
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("wfProcessDefinitionId", processDefId);
			if (draft) {
				params.put("isDraft", true);	
			} else {
				params.put("isPublished", true);	
			}
			poProcVer = (WFProcessDefinitionVer_)pm.getObject(WFProcessDefinitionVer_.class.getSimpleName(), params);
			
		} catch (PersistentObjectNotFoundException e) {
			// This handler covers both lookups. A missing or deleted definition, or a missing
			// version of the requested kind reported through PersistentObjectNotFoundException,
			// gives -8523. Any other failure returns null.
			throw new WFServiceException(WFException.PROCESS_DEFINITION_DOESNT_EXIST, Arrays.asList(new Object[] { processDefId.toString() }), null);
		} catch (Exception e) {
			return null;
		}

		return buildProcessDefinition(poProc, poProcVer);
	}

	/**
	 * Method to get the draft or published version of the process definition.
	 * 
	 * @param poProc
	 * @param draft
	 * @return
	 * @throws Exception
	 */
	private IWFProcessDefinition getProcessDefinition(WFProcessDefinition_ poProc, boolean draft) throws Exception {
		WFProcessDefinitionVer_ poProcVer = null;
		try {
			// Get the process definition version based on the param
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("wfProcessDefinitionId", poProc.getWFProcessDefinitionId());
			if (draft) {
				params.put("isDraft", true);	
			} else {
				params.put("isPublished", true);	
			}
			poProcVer = (WFProcessDefinitionVer_)pm.getObject(WFProcessDefinitionVer_.class.getSimpleName(), params);
		} catch (Exception e) {
			// Any failure, including no version of the requested kind, returns null. This overload
			// does not check the deleted flag.
			return null;
		}

		return buildProcessDefinition(poProc, poProcVer);
	}

	public IWFProcessDefinition getProcessDefinitionByVersionId(Id versionId) throws Exception {
		WFProcessDefinitionVer_ poProcVer = null;
		try {
			WFProcessDefinitionVerId wfProcDefId = (WFProcessDefinitionVerId)Helper.convert(WFProcessDefinitionVerId.class, versionId);
			poProcVer = (WFProcessDefinitionVer_)pm.getObject(WFProcessDefinitionVer_.class.getSimpleName(), wfProcDefId);
		} catch (Exception e) {
			// An unconvertible id or a missing version returns null. The definition's deleted flag
			// is not checked on this path.
			return null;
		}

		return getProcessDefinition(poProcVer);
	}
	
	/**
	 * Method to build the process definition for the given process definition version.
	 * 
	 * @param processVersion
	 * @return
	 * @throws Exception
	 */
	private IWFProcessDefinition getProcessDefinition(WFProcessDefinitionVer_ processVersion) throws Exception {
		WFProcessDefinition_ poProc = null;
		try {
			poProc = (WFProcessDefinition_)pm.getObject(WFProcessDefinition_.class.getSimpleName(), processVersion.getWFProcessDefinitionId());
		} catch (Exception e) {
			return null;
		}
		return buildProcessDefinition(poProc, processVersion);
	}

	/**
	 * Get the unique enabled/published process definition for creation process
	 *
	 * @param contentTypeId Represents the GRC object type to process definition will be applied to.
	 * @param resourceId Represents the GRC object id to process definition will be applied to, if exists.
	 * @return
	 * @throws Exception
	 */
	public IWFProcessDefinition getCreationProcessDefinition(Id contentTypeId, Id resourceId) throws Exception {
		List<IWFProcessDefinition> defs = getAvailableProcessDefinition(contentTypeId, resourceId, null, 
				WFProcessDefinitionType.create, Optional.empty());

		// A creation workflow must be unique for the object. Several matches fail with -8552,
		// listing names and ids in the same order, separated by commas.
		if (defs.size() > 1) {
			StringBuilder procNames = new StringBuilder();
			StringBuilder procIds = new StringBuilder();
			for (IWFProcessDefinition def : defs) {
				if (procNames.length() > 0) {
					procNames.append(", ");
					procIds.append(", ");
				}
				procNames.append(def.getNameLabel());
				procIds.append(def.getId());
			}
			throw new WFServiceException(WFException.CONFLICTING_CONDITIONS_ON_CREATION, Arrays.asList(new Object[] { procNames.toString(), procIds.toString() }), null);
		} else if (defs.size() == 0) {
			// When no creation workflow applies, null is returned rather than an exception.
			return null;
		} else {
			return defs.get(0);
		}

	}
	
	
	/**
	 * Get all enabled/published process definitions available for the requested GRC object
	 * 
	 * Get the enabled process definitions that match the requested object type and process type
	 * Execute the condition of each, and keep those that pass the condition
	 *
	 * @param contentTypeId Represents the GRC object type to process definition will be applied to
	 * @param resourceId Represents the GRC object id to process definition will be applied to, if exists.  For creation process definitions this will be null
	 * @param resource The GRC object, loaded from resourceId if null and a condition must be evaluated
	 * @param type WFProcessDefinitionType 
	 * @param isAutomated If True, only retrieve automatic process definitions. if False, only retrieve process definitions with activities 
	 * @return List of process definitions available
	 * @throws Exception
	 */
	private List<IWFProcessDefinition> getAvailableProcessDefinition(Id contentTypeId, Id resourceId, IGRCObject resource, 
			WFProcessDefinitionType type, Optional<Boolean> isAutomated) throws Exception {
		
		ArrayList<IWFProcessDefinition> creationProcDefs = new ArrayList<IWFProcessDefinition>();
		
		Criteria c = new Criteria();
		// A null content type or null process type leaves that filter off, so any value matches.
		if (contentTypeId != null) {
			c.addCondition("contentTypeId", "=", contentTypeId.toString());
		}
		if (type != null) {
			c.addCondition("type", "=", Integer.toString(type.getId()));
		}
		/*
		 * if we need only automated definitions, we should set isautomated = 'Y' and return only those
		 * if we need only definitions with activities, we should set isautomated = 'N' and return only those
		 */
		if (isAutomated.isPresent()) {
			// Flag values are passed with their own quotes, as in the isDisabled condition below.
			c.addCondition("isAutomated", "=", isAutomated.get() ? "'Y'" : "'N'");
		}		
		c.addCondition("isDisabled", "=", "'N'");
		// get the list of candidate processes, does not check state, start dates, etc
		List<WFProcessDefinition_> processDefs = (List<WFProcessDefinition_>)pm.query(WFProcessDefinition_.class.getSimpleName(), c);
		
		if (processDefs != null && processDefs.size() > 0) {
			for (WFProcessDefinition_ processDef : processDefs) {
				// A definition whose only version is the first draft has never been published, so
				// it is never offered.
				if (processDef.getLatestVersionState() == WFProcessDefinitionState.draft.getId() &&
						processDef.getLatestVersion() == 1) {
					continue;
				}
				
				// Each definition is read from the cache as its published version, so draft edits
				// have no effect here.
				IWFProcessDefinition creationProcDef = WFProcessDefinitionCache.getCache().getProcessDefinition(new Id(processDef.getWFProcessDefinitionId().toString()), false);
				if (creationProcDef != null) {
					IWFConditionEval condition = creationProcDef.getCondition();
					if (condition == null) {
						creationProcDefs.add(creationProcDef);
					} else {
						// The resource is loaded at most once, and only when some definition has a
						// condition. It is then reused for the rest of the loop.
						if (resource == null) {
							resource = getServiceFactory().createResourceService().getGRCObject(resourceId);
						}
						WFTransitionContext context = new WFTransitionContext(token, getServiceFactory(), resource, creationProcDef);
						if (WFEvaluationUtil.evaluateCondition(context, condition, null)) {
							creationProcDefs.add(creationProcDef);
						}
					}
				}
			}
		}
		return creationProcDefs;
	}
	
	/**
	 * Helper method to build the process definition object.
	 * 
	 * @param poProcess
	 * @param poProcessVer
	 * @return
	 * @throws Exception
	 */
	private IWFProcessDefinition buildProcessDefinition(WFProcessDefinition_ poProcess, WFProcessDefinitionVer_ poProcessVer) throws Exception {
		// Labels are loaded for the whole definition once and shared by all of its activities.
		WFStrings labels = getI18NStrings(poProcess.getWFProcessDefinitionId());
		IWFProcessDefinition procDef = WFObjectMapper.convertToApi(poProcess, poProcessVer, labels);
		// Get activities for current version of the wf definition from db
		procDef.setActivities(getActivities(poProcessVer.getWFProcessDefinitionVerId(), labels, poProcessVer.isDraft()));
		
		// The job detail is attached only when the definition references a scheduled job.
		if (poProcess.getScheduledJobId() != null) {
			SchedulerManager manager= new SchedulerManager(this.token);
			ISchedJobDetail jobDetail = manager.getJob(Helper.convert(poProcess.getScheduledJobId()));
			procDef.setSchedJobDetail((SchedJobDetailImpl)jobDetail);
		}

		return procDef;
	}

	/**
	 * Get the activities for the specified process version with their i18n labels applied.
	 * 
	 * @param processVerId
	 * @param labels
	 * @param isDraft
	 * @return
	 * @throws Exception
	 */
	private List<IWFActivity> getActivities(WFProcessDefinitionVerId processVerId, WFStrings labels, boolean isDraft) throws Exception {
		
		List<IWFActivity> activities = new ArrayList<IWFActivity>();
		
		Criteria c = new Criteria();
		c.addCondition("wfProcessDefinitionVerId", "=", processVerId.toString());
		List<WFActivity_> poActivitys = (List<WFActivity_>)pm.query(WFActivity_.class.getSimpleName(), c);
		for (WFActivity_ poActivity : poActivitys) {
			
			IWFActivity activity = WFObjectMapper.convertToApi(poActivity, labels, isDraft);
			activities.add(activity);
		}
		
		return activities;
	}
	
	/**
	 * Method to get the activity specified by id.
	 * 
	 * @param activityId
	 * @param procDefId
	 * @return
	 * @throws Exception
	 */
	public IWFActivity getActivity(Id activityId, Id procDefId) throws Exception {

		IWFActivity activity = null;
		try {
            WFActivityId id = (WFActivityId)Helper.convert(WFActivityId.class, activityId);
			WFActivity_ poActivity = (WFActivity_)pm.getObject(WFActivity_.class.getSimpleName(), id);
			WFStrings strings = getI18NStrings((WFProcessDefinitionId)Helper.convert(WFProcessDefinitionId.class, procDefId));
			// The activity is always mapped as non-draft. Any failure, including a bad procDefId,
			// returns null.
			activity = WFObjectMapper.convertToApi(poActivity, strings, false);
		} catch (Exception e) {
			// Activity with specified id does not exists, return null
			return null;
		}
		return activity;
	}
	
	public IWFProcessDefinition updateProcessDefinition(IWFProcessDefinition processDef) throws Exception {
		checkPermission();

		validate(processDef, WFProcessDefinitionState.draft);
		
		// Get the process, if the given id doesnt exists, create process
		WFProcessDefinition_ poProcDef = null;
		WFProcessDefinitionId procDefId = (WFProcessDefinitionId)Helper.convert(WFProcessDefinitionId.class, processDef.getId());
		try {
			poProcDef = (WFProcessDefinition_)pm.getObject(WFProcessDefinition_.class.getSimpleName(), procDefId);
			if (poProcDef.isDeleted()) {
				// This exception is not a PersistentObjectNotFoundException, so it propagates
				// rather than falling into the create path.
				throw new WFServiceException(WFException.PROCESS_DEFINITION_DOESNT_EXIST, Arrays.asList(new Object[] { procDefId.toString() }), null);
			}
		} catch (PersistentObjectNotFoundException e) {
			// An unknown id turns the update into a create, so this method works as an upsert.
			return createProcessDefinition(processDef);
		}
		
		// The caller's copy must carry a modified date no earlier than the stored one. Otherwise
		// it was read before someone else's save, and the update fails with -8570 instead of
		// overwriting that save.
		if (processDef.getModifiedDate().before(poProcDef.getModifiedDate())) {
			throw new WFServiceException(WFException.PROCESS_DEFINITION_CONCURRENT_MODIFICATION, null, null);
		}
		
		WFStrings strings = getI18NStrings(procDefId);
		
		// Get the content type
		ContentType cType = MetadataCache.getContentType(processDef.getObjectType());
		if (cType == null) {
			throw new ContentTypeNotFoundException(token, ErrorMessageCache.getMessage(-1024), null, null, processDef.getObjectType());
		}

		// If the poProcDef's content Type is different from the given processDef's content Type
		// then create a new process definition.
		if (!poProcDef.getContentTypeId().equals(cType.getContentTypeId())) {
			// A changed object type is not applied to the existing record. A new definition is
			// created instead, which runs the duplicate name and type check, and the old one stays
			// as it was.
			return createProcessDefinition(processDef);
		}

		// Update process definition object
		
		// Update labels
		boolean labelUpdated = updateLabels(poProcDef.getNameI18NKeyId(), processDef.getNameLabels(), strings, false);
		// updateJob may set or clear the scheduled job id on poProcDef. That change is saved by
		// the updateObject call below. The id it returns names a job to delete only after the
		// definition no longer references it.
		Id jobIdToDelete = updateJob(processDef, poProcDef);
		
		// Update the artifact
		poProcDef.setContentTypeId(cType.getContentTypeId());
		poProcDef.setType(processDef.getType().getId());
		poProcDef.setModifiedBy(token.getActorId());
		poProcDef.setModifiedDate(new Date());
		poProcDef.setName(processDef.getName());
		poProcDef.setDisabled(!processDef.isEnabled());
		poProcDef = (WFProcessDefinition_)pm.updateObject(poProcDef);
		if (jobIdToDelete != null) {
			// the job is deleted once the process definition no longer references it
			ISchedulerService schedulerService = getServiceFactory().createSchedulerService();
			schedulerService.deleteJobs(Sets.newHashSet(jobIdToDelete));
		}

		Criteria c = new Criteria();
		c.addCondition("wfProcessDefinitionId", "=", poProcDef.getWFProcessDefinitionId().toString());
		c.addCondition("state", "in", "(" + WFProcessDefinitionState.draft.getId() + 
				"," + WFProcessDefinitionState.published.getId() + ")");
		c.setOrderBy("state", "asc");

		List<WFProcessDefinitionVer_> versions = (List<WFProcessDefinitionVer_>)pm.query(WFProcessDefinitionVer_.class.getSimpleName(), c);
		WFProcessDefinitionVer_ poProcVer = null;
		// Versions are ordered by state ascending, and index 0 is taken as the draft. When only a
		// published version exists, poProcVer stays null, so a new draft is created below and the
		// published version is left untouched.
		if (versions.size() > 1) {
			// We have draft and published version, always draft version will be first
			poProcVer = versions.get(0);
		} else if (versions.size() == 1 && versions.get(0).isDraft()) {
			// We have only draft version, use it
			poProcVer = versions.get(0);
		}
		
		// Update processDefVersion/activities if any modification
		// If no state and no modification in labels.
		if (versions.isEmpty() || labelUpdated || isVersionContentChanged(processDef, versions.get(0), strings)) {
			// Create a new process definition version and set to draft, leave the existing one to published if any 
			if (poProcVer == null) {
				// This path runs when there is no draft yet, either because no version exists or
				// only a published one does. A new draft version gets a fresh set of activity
				// rows; the published version keeps its own.
				poProcVer = createProcessDefinitionVerPO(poProcDef.getWFProcessDefinitionId(), processDef, false);
				createActivityPOs(poProcDef.getWFProcessDefinitionId(), poProcVer.getWFProcessDefinitionVerId(), processDef.getActivities(), strings);
			} else {
				// An existing draft is edited in place. Its row is rewritten only when its content
				// differs, and activities are matched by id.
				poProcVer = updateProcessDefinitionVerPO(poProcVer, processDef);
				updateActivities(poProcVer.getWFProcessDefinitionId(), poProcVer.getWFProcessDefinitionVerId(), processDef.getActivities(), strings);
			}
		}  else {
			// no modification, use the existing draft/published version
			poProcVer = versions.get(0);
		}

		IWFProcessDefinition apiProcessDef = getProcessDefinition(poProcVer);
		WFProcessDefinitionCache.getCache().doUpdate(apiProcessDef.getId(), true); 
		
		return apiProcessDef;
	}
	
	private ISchedJobDetail createJob(IWFProcessDefinition process) throws Exception {
		if (process.getSchedJobDetail() == null) {
			return null;
		}
		ISchedulerService schedulerService = getServiceFactory().createSchedulerService();
		ISchedJobDetail jobDetail = process.getSchedJobDetail();
		// The job name is derived from the definition. For example, name "Review" with object type
		// "Risk" gives "Review:Risk - Scheduled Start".
		jobDetail.setName(process.getName() + ":" + process.getObjectType() + " - Scheduled Start");
		// A new job is enabled only for an enabled, published definition. publishProcessDefinition
		// enables it later.
		boolean jobEnabled = process.isEnabled() && process.getState() == WFProcessDefinitionState.published;
		jobDetail.setEnabled(jobEnabled);
		((SchedJobDetailImpl)jobDetail).setSuppliedByVendor(true);
		
		ISchedJobConfiguration jobConfiguration = new SchedJobConfigurationImpl();
		jobConfiguration.addConfigurationItem(process.getId(), 
				WFJobConstants.WF_JOB_CONF_FIELD_NAME, WFJobConstants.WF_JOB_CONF_FIELD_NAME_TYPE, process.getName(), false);
		jobConfiguration.addConfigurationItem(process.getId(), 
				WFJobConstants.WF_JOB_CONF_FIELD_ASSETTYPE, WFJobConstants.WF_JOB_CONF_FIELD_ASSETTYPE_TYPE, process.getObjectType(), false);
		jobDetail.setJobConfiguration(jobConfiguration);
		jobDetail.setConfigurable(true);
		jobDetail.setJobClass(WorkflowAutoStartJob.class.getName());
		jobDetail.setType(JobDetailType.standard);
		jobDetail.setCategory(JobDetailCategory.workflowStart);
		jobDetail.setScheduleList(process.getSchedJobDetail().getScheduleList());

		// jobDetail and process.getSchedJobDetail() are the same object, so the settings above are
		// part of what is created.
		jobDetail = schedulerService.createJob(process.getSchedJobDetail());
		return jobDetail;

	}

	private Id updateJob(IWFProcessDefinition processDefIn, WFProcessDefinition_ poProcDefToUpdate) throws Exception {
		ISchedulerService schedulerService = getServiceFactory().createSchedulerService();
		
		// A null poProcDefToUpdate means the call comes from createProcessDefinition with a job
		// that already has an id.
		if (processDefIn.getSchedJobDetail() != null && poProcDefToUpdate == null) {
			// user created process def with an existing job
			schedulerService.updateJob(processDefIn.getSchedJobDetail());
		} else if (processDefIn.getSchedJobDetail() != null && poProcDefToUpdate.getScheduledJobId() != null) {
			// user updated an existing job
			if (processDefIn.getSchedJobDetail().getId()== null ||
					!processDefIn.getSchedJobDetail().getId().equals(Helper.convert(poProcDefToUpdate.getScheduledJobId()))) {
					// the given job is not the one referenced by the process definition
					throw new WFServiceException(WFException.INVALID_JOB_CONFIGURATION,  new IllegalArgumentException());
			}
			// The supplied job must be the one this definition references, or the update fails
			// with -8596 above.
			schedulerService.updateJob(processDefIn.getSchedJobDetail());			
		} else if (processDefIn.getSchedJobDetail() != null && poProcDefToUpdate.getScheduledJobId() == null) {
			// user updated an existing process def that doesnt have a scheduled job with a new
			// job or updated an existing job, as we dont have the id of the job lets try to get the job with the name  
			ISchedJobDetail jobDetail = getJob(processDefIn);
			// Without a stored reference, the job is looked up by name. A found job is updated and
			// a new one is created otherwise, and either way its id is stored on the definition.
			if (jobDetail != null && StringUtils.isNotBlank(processDefIn.getSchedJobDetail().getName())) {
				// job already exists, just update the job
				schedulerService.updateJob(processDefIn.getSchedJobDetail());
			} else {
				jobDetail = createJob(processDefIn);
			}
			poProcDefToUpdate.setScheduledJobId((SchdOPJobDetailId)Helper.convert(SchdOPJobDetailId.class, jobDetail.getId()));
		} else if (processDefIn.getSchedJobDetail() == null && poProcDefToUpdate.getScheduledJobId() != null) {
			// user deleted the job from an existing process def
			Id jobId =  (Id)Helper.convert(poProcDefToUpdate.getScheduledJobId());
			// Only the reference is cleared here. The caller deletes the job after saving the
			// definition.
			poProcDefToUpdate.setScheduledJobId(null);
			return jobId;
		}
		// Null means no job needs deleting, including when neither side has a job.
		return null;
	}

	private ISchedJobDetail getJob(IWFProcessDefinition processDefIn) throws Exception {
		ISchedulerService schedulerService = getServiceFactory().createSchedulerService();
		return schedulerService.getJob(processDefIn.getSchedJobDetail().getName());
	}
	
	/**
	 * Method to check the modification.
	 * 
	 * @param processDef
	 * @param poProcVer
	 * @param strings
	 * @return
	 * @throws Exception
	 */
	private boolean isVersionContentChanged(IWFProcessDefinition processDef, WFProcessDefinitionVer_ poProcVer, WFStrings strings) throws Exception {
		
		boolean changed = false;
		// This method has side effects. It clears app properties on the caller's condition and on
		// every activity before serializing, so the input is modified even when nothing changed.
		String attributes = WFUtil.writeAsJSON(processDef.getAttributes());
		// Ignore app mode, lock status, parent activity, snapshot while comparing
		WFUtil.clearAppProperties(processDef.getCondition(), true);
		String conditions = WFUtil.writeAsJSON(processDef.getCondition());
		String diagramContent = WFUtil.writeAsJSON(((WFProcessDefinitionImpl)processDef).getDiagramLayout());

		// Content is compared as serialized JSON strings, so any difference in field order or
		// formatting counts as a change.
		changed = !Objects.equals(poProcVer.getAttributes(), attributes) || 
				!Objects.equals(poProcVer.getConditions(), conditions) ||
				!Objects.equals(poProcVer.getDiagramContent(), diagramContent) || 
				!Objects.equals(poProcVer.getExecuteAsSystem(), processDef.isExecuteAsSystem());

	// Activity rows are read only when the version-level fields all match.
	if (!changed) {
		Criteria c = new Criteria();
		c.addCondition("wfProcessDefinitionVerId", "=", poProcVer.getWFProcessDefinitionVerId().toString());
		List<WFActivity_> poActivities = (List<WFActivity_>)pm.query(WFActivity_.class.getSimpleName(), c);
		
		if (processDef.getActivities().size() != poActivities.size()) {
			changed = true;
		} else {
			Map<String, IWFActivity> persistedActivities = new HashMap<String, IWFActivity>();
			for (WFActivity_ poActivity : poActivities) {
				// Persisted activities are keyed by name. If two share a name, the later one wins,
				// and an input activity whose name has no match counts as a change.
				persistedActivities.put(poActivity.getName(), WFObjectMapper.convertToApi(poActivity, strings, poProcVer.isDraft()));
			}
			
			for (IWFActivity activity : processDef.getActivities() ) {
				IWFActivity persistedActivity = persistedActivities.get(activity.getName());
				// Ignore app properties while comparing the content
				((WFActivityImpl)activity).clearAppProperties(false);
				// Both sides are serialized the same way after app properties are cleared, so lock
				// or mode state alone does not count as a change.
				if (persistedActivity == null || !Objects.equals(WFUtil.writeAsJSON(persistedActivity), WFUtil.writeAsJSON(activity))) {
					changed = true;
					break;
				}
			}
		}
	}
		
		return changed;
	}

	public void deleteProcessDefinitions(Set<Id> processDefinitionIds) throws Exception {
		checkPermission();

		Id processDefinitionId = null;
		Set<Id> jobSchedulesToDelete = new HashSet<Id>(processDefinitionIds.size());
		try {
			// A reference from any rule action stops the delete with -8582 before any definition
			// is soft-deleted.
			for (Id id : processDefinitionIds) {
				processDefinitionId = id;
				checkForRuleReferences(processDefinitionId);
			}
			for (Id id : processDefinitionIds) {
				processDefinitionId = id;
				WFProcessDefinitionId processDefId = (WFProcessDefinitionId) Helper.convert(WFProcessDefinitionId.class,
						processDefinitionId);
				WFProcessDefinition_ procDefPO = (WFProcessDefinition_) pm.getObject(WFProcessDefinition_.class.getSimpleName(),
						processDefId);
				if (procDefPO.getScheduledJobId() != null) {
					jobSchedulesToDelete.add(Helper.convert(procDefPO.getScheduledJobId()));
				}
				procDefPO.setScheduledJobId(null);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("wfProcessDefinitionId", processDefId);
				PersistentObjectTask task = new PersistentObjectTask("softDelete", token,
						WFProcessDefinition_.class.getSimpleName(), params);
				pm.executeTask(WFProcessDefinition_.class.getSimpleName(), task, false);
			}
			// Jobs are deleted in one batch, only after every id in the set has been processed.
			if (!jobSchedulesToDelete.isEmpty()) {
				ISchedulerService schedulerService = getServiceFactory().createSchedulerService();
				schedulerService.deleteJobs(jobSchedulesToDelete);
			}
			WFProcessDefinitionCache.getCache().doRemove(processDefinitionIds, true);
		} catch (WFServiceException wfe) {
			// This is rethrown first so codes such as -8582 keep their code. Otherwise the generic
			// handler below would wrap them.
			throw wfe;
		} catch (PersistentObjectNotFoundException pc) {
			// processDefinitionId holds the id being processed when the lookup failed.
			throw new WFServiceException(WFException.PROCESS_DEFINITION_DOESNT_EXIST, Arrays.asList(new Object[] { processDefinitionId.toString() }), null);
		} catch (Exception e) {
			throw new WFServiceException(e);
		}
	}

	public void hardDeleteProcessDefinitions(Set<Id> processDefinitionIds) throws Exception {
		checkPermission();

		Set<Id> jobSchedulesToDelete = new HashSet<Id>(processDefinitionIds.size());
		Id processDefinitionId = null;
		try {
						
			for (Id id : processDefinitionIds) {
				processDefinitionId = id;
				WFProcessDefinitionId processDefId = (WFProcessDefinitionId) Helper.convert(WFProcessDefinitionId.class,
						processDefinitionId);
				WFProcessDefinition_ processDefinitionPO = (WFProcessDefinition_) pm.getObject(WFProcessDefinition_.class.getSimpleName(),
						processDefId);
				// All rule reference checks happen in this first loop, before any definition row
				// is deleted.
				checkForRuleReferences(processDefinitionId);
				if (processDefinitionPO.getScheduledJobId() != null) {
					jobSchedulesToDelete.add(Helper.convert(processDefinitionPO.getScheduledJobId()));
					// The reference is cleared and saved before the job is hard-deleted.
					processDefinitionPO.setScheduledJobId(null);
					pm.updateObject(processDefinitionPO);
				}
			}
			// Scheduled job must be deleted through schedulerService
			if (!jobSchedulesToDelete.isEmpty()) {
				ISchedulerService schedulerService = getServiceFactory().createSchedulerService();
				schedulerService.hardDeleteJobs(jobSchedulesToDelete);
			}
			// Definition rows are deleted only after every check has passed and the jobs are gone.
			for (Id id : processDefinitionIds) {
				pm.deleteObject(WFProcessDefinition_.class.getSimpleName(), (WFProcessDefinitionId) Helper.convert(WFProcessDefinitionId.class, id));
			}
			WFProcessDefinitionCache.getCache().doRemove(processDefinitionIds, true);
		} catch (WFServiceException wfe) {
			throw wfe;
		} catch (PersistentObjectNotFoundException pc) {
			throw new WFServiceException(WFException.PROCESS_DEFINITION_DOESNT_EXIST, Arrays.asList(new Object[] { processDefinitionId.toString() }), null);
		} catch (Exception e) {
			throw new WFServiceException(e);
		}
		
	}
	
	public IWFProcessDefinition publishProcessDefinition(Id processDefinitionId) throws Exception {
		checkPermission();

		Criteria c = new Criteria();
		c.addCondition("wfProcessDefinitionId", "=", processDefinitionId.toString());
		c.addCondition("state", "in", "(" + WFProcessDefinitionState.draft.getId() + 
				"," + WFProcessDefinitionState.published.getId() + ")");
		c.setOrderBy("state", "asc");
		List<WFProcessDefinitionVer_> versions = (List<WFProcessDefinitionVer_>)pm.query(WFProcessDefinitionVer_.class.getSimpleName(), c);
		
		// Publishing needs at least a draft or published version, or it fails with -8500.
		if (versions == null || versions.isEmpty()) {
			throw new WFServiceException(WFException.INVALID_PROCESS_DEFINITION, Arrays.asList(new Object[] { processDefinitionId }), null);
		}

		WFProcessDefinitionVer_ poProcVer = versions.get(0);
		// If the first version is already published, there is no draft and nothing changes. The
		// current published version is returned.
		if (poProcVer.isDraft()) {
			// validate the definition
			IWFProcessDefinition processDef = getProcessDefinition(poProcVer);
			// A draft is checked against the published rules before anything is changed.
			validate(processDef, WFProcessDefinitionState.published);
			WFDefinitionValidator.validateOnPublish(processDef);

			// Mark the published version as unpublished, for backward compatibility, this might have 
			// two versions one published and second one is draft.
			if (versions.size() > 1) {
				// The previous published version is unpublished first, so only one stays
				// published.
				versions.get(1).setPublished(false);
				versions.get(1).setModifiedBy(token.getActorId());
				versions.get(1).setModifiedDate(new Date());
				pm.updateObject(versions.get(1));
			}
			// Mark the version as published
			poProcVer.setPublished(true);
			poProcVer.setModifiedBy(token.getActorId());
			poProcVer.setModifiedDate(new Date());
			// Update labels to the latest values, copy alternative values to translated values
			publishLabels(processDef);
			poProcVer = (WFProcessDefinitionVer_)pm.updateObject(poProcVer);

			// Enable the scheduled job of the published definition
			if (processDef.isEnabled() && processDef.getSchedJobDetail() != null && !processDef.getSchedJobDetail().isEnabled() ) {
				// Jobs are created disabled until their definition is published, so they are
				// turned on here when the definition is enabled.
				ISchedulerService schedulerService = getServiceFactory().createSchedulerService();
				schedulerService.enableJobs(Sets.newHashSet(processDef.getSchedJobDetail().getId()));
			}
		}
		
		IWFProcessDefinition apiProcessDef = getProcessDefinition(poProcVer);
		WFProcessDefinitionCache.getCache().doUpdate(apiProcessDef.getId(), true); 
		
		return apiProcessDef;
	}

	public IWFProcessDefinition discardDraftDefinition(Id processDefinitionId) throws Exception {
		checkPermission();

		Criteria c = new Criteria();
		c.addCondition("wfProcessDefinitionId", "=", processDefinitionId.toString());
		c.addCondition("state", "in", "(" + WFProcessDefinitionState.draft.getId() + 
				"," + WFProcessDefinitionState.published.getId() + ")");
		c.setOrderBy("state", "asc");
		List<WFProcessDefinitionVer_> versions = (List<WFProcessDefinitionVer_>)pm.query(WFProcessDefinitionVer_.class.getSimpleName(), c);

		if (versions == null || versions.isEmpty()) {
			throw new WFServiceException(WFException.INVALID_PROCESS_DEFINITION, Arrays.asList(new Object[] { processDefinitionId }), null);
		}

		WFProcessDefinitionVer_ poProcVer = versions.get(0);
		if (poProcVer.isDraft()) {
			// A draft can be discarded only when a published version remains to fall back on. A
			// lone draft fails with -8500.
			if (versions.size() > 1) {
				// Delete activities first
				Criteria criteria = new Criteria("wfProcessDefinitionVerId", "=", poProcVer.getWFProcessDefinitionVerId().toString());
				// Activity rows are deleted before the version row they belong to.
				pm.deleteObjects(WFActivity_.class.getSimpleName(), criteria);
				// delete process version
				pm.deleteObject(WFProcessDefinitionVer_.class.getSimpleName(), poProcVer.getWFProcessDefinitionVerId());

				poProcVer = versions.get(1);
			} else {
				throw new WFServiceException(WFException.INVALID_PROCESS_DEFINITION, Arrays.asList(new Object[] { processDefinitionId }), null);
			}
		}

		// Without a draft, the published version is returned unchanged.
		IWFProcessDefinition apiProcessDef = getProcessDefinition(poProcVer);
		WFProcessDefinitionCache.getCache().doUpdate(apiProcessDef.getId(), true); 

		return apiProcessDef;
	}

	/**
	 * Method to enable or disable the process definitions
	 *
	 * @param processDefinitionIds
	 * @param enabled
	 */
	public void enableProcessDefinitions(Set<Id> processDefinitionIds, boolean enabled) throws Exception {
		checkPermission();
		Set<Id> jobIds = new HashSet<Id>(processDefinitionIds.size());
		
		for (Id processDef : processDefinitionIds) {
			WFProcessDefinition_ poProcDef = null;
			// Get the process, if the given id doesnt exists, throw exception
			try {
				WFProcessDefinitionId procDefId = (WFProcessDefinitionId)Helper.convert(WFProcessDefinitionId.class, processDef);
				poProcDef = (WFProcessDefinition_)pm.getObject(WFProcessDefinition_.class.getSimpleName(), procDefId);
				// Deleted definitions are reported with -8500 here, not -8523.
				if (poProcDef.isDeleted()) {
					throw new PersistentObjectNotFoundException();
				}
			} catch (PersistentObjectNotFoundException e) {
				throw new WFServiceException(WFException.INVALID_PROCESS_DEFINITION, Arrays.asList(new Object[] { processDef }), null);
			}
			
			// set the isDisabled value
			if (enabled == poProcDef.isDisabled()) {
				// make sure the current value is different.
				poProcDef.setDisabled(!enabled);
				// The record is written only when its state differs from the requested one.
				// Definitions already in that state leave their job untouched.
				poProcDef.setModifiedBy(token.getActorId());
				poProcDef.setModifiedDate(new Date());
				poProcDef = (WFProcessDefinition_)pm.updateObject(poProcDef);
				
				// collect the job to enable or disable, if found
				if (poProcDef.getScheduledJobId() != null) {
					jobIds.add(Helper.convert(poProcDef.getScheduledJobId()));
				}
			}
			// The cache is refreshed for every id, changed or not.
			WFProcessDefinitionCache.getCache().doUpdate(processDef, true);
		}
		// Jobs are enabled or disabled together, after every definition is updated.
		if (jobIds.size() > 0) {
			ISchedulerService schedulerService = getServiceFactory().createSchedulerService();
			if (enabled) {
				schedulerService.enableJobs(jobIds);	
			} else {
				schedulerService.disableJobs(jobIds);	
			}
			
		}
	}
	
	/**
	 * Get all published Process Definitions available to initiate for a given resource
	 * 
	 * @param resource
	 * @return All process definitions that meet their conditions, or an empty list if the resource
	 * already has an open process.
	 * @throws Exception
	 */
	public List<IWFProcessDefinition> getProcessDefinitionsToStartOn(Resource resource) throws Exception
	{
		IGRCObject grcObject = ResourceServiceUtil.createGRCObjectForResource(getServiceFactory(), resource);
		
		// query if there is any process under this resource Id with state as open
		Criteria c = new Criteria();
		// Any open process on the resource blocks starting another one.
		c.addCondition("resourceId", "=", grcObject.getId().toString());
		c.addCondition("state", "=",Integer.toString(WFProcessState.open.getId()));
		List<WFProcessInstance_> poProcs =  (List<WFProcessInstance_>) pm.query(WFProcessInstance_.class.getSimpleName(), c);
		
		// if an open process is found, return empty list
		if (poProcs != null && !poProcs.isEmpty()) {
			// This empty list is immutable. The other path returns a mutable list.
			return Collections.emptyList();
		}
		
		// this will validate the workflow condition if not null, returns workflows with activities
		return getAvailableProcessDefinition(grcObject.getType().getId(), grcObject.getId(), grcObject, null, Optional.of(Boolean.FALSE));
	}
	
	/**
	 * Fails if the process definition is referenced by rule actions.
	 * 
	 * @param processDefinitionId
	 * @throws Exception
	 */
	private void checkForRuleReferences(Id processDefinitionId) throws Exception {
		Criteria c = new Criteria();
		c.addCondition("wfProcessDefinitionId", "=", processDefinitionId.toString());
		List<TBRuleDefinitionAction_> actions = (List<TBRuleDefinitionAction_>)pm.query(TBRuleDefinitionAction_.class.getSimpleName(), c);
		
		if (CollectionUtils.isNotEmpty(actions)) {
			TBRuleAdminManager ruleMgr = new TBRuleAdminManager(token);
			// Distinct is applied to rule version ids, so two versions of one rule list its name
			// twice.
			String tbRuleNames = actions.stream()
					.map(action -> new Id(action.getRuleDefinitionVerId().toString()))
					.distinct()
					.map(ruleVerId -> {
						try {
							return ruleMgr.getRuleDefinitionByVersionId(ruleVerId).getName();
						} catch (Exception e) {
							// The lambda cannot throw checked exceptions, so lookup failures are
							// wrapped and propagate as unchecked.
							throw new RuntimeException(e);
						}
					})
					.collect(Collectors.joining(", "));
			throw new WFServiceException(WFException.REFERENCED_BY_RULE_ACTION, Arrays.asList(new Object[] { tbRuleNames }), null);
		}
	}
	
	/**
	 * Method to update the activities of a process definition version: existing activities are updated,
	 * new ones are created and the ones no longer present are deleted.
	 * 
	 * @param processId
	 * @param processVerId
	 * @param activities
	 * @param strings
	 * @throws Exception
	 */
	private void updateActivities(WFProcessDefinitionId processId, WFProcessDefinitionVerId processVerId, 
			List<IWFActivity> activities, WFStrings strings) throws Exception {
		Criteria c = new Criteria();
		c.addCondition("wfProcessDefinitionVerId", "=", processVerId.toString());
		List<WFActivity_> poActivities = (List<WFActivity_>)pm.query(WFActivity_.class.getSimpleName(), c);
		
		Map<String, WFActivity_> poActivityMap = new HashMap<String, WFActivity_>();
		for (WFActivity_ poActivity : poActivities) {
			poActivityMap.put(poActivity.getWFActivityId().toString(), poActivity);
		}
		
		for (IWFActivity activity : activities) {
			// Activities are matched by id. One with no id or an unknown id is created as new, and
			// a repeated id is created again because the first match was removed.
			if (activity.getId() != null && poActivityMap.get(activity.getId().toString()) != null) {
				// existing activity, update the labels and the content if modified
				WFActivity_ poActivity = poActivityMap.get(activity.getId().toString());
				updateLabels(poActivity.getNameI18NKeyId(), activity.getNameLabels(), strings, false);
				createNestedApplicationTextKeys(processId, activity, strings);
				// The row is saved only when compareAndUpdate reports a change. Labels and nested
				// keys are updated either way.
				if (WFObjectMapper.compareAndUpdate(poActivity, activity)) {
					poActivity.setModifiedBy(token.getActorId());
					poActivity.setModifiedDate(new Date());
					pm.updateObject(poActivity);
				}
				poActivityMap.remove(activity.getId().toString());
			} else {
				createActivityPO(processId, processVerId, activity, strings);
			}
		}
		
		// delete the activities no longer present in the definition
		for (WFActivity_ delActivity : poActivityMap.values()) {
			// Rows whose ids were not matched above are no longer in the definition and are
			// deleted.
			pm.deleteObject(WFActivity_.class.getSimpleName(), delActivity.getWFActivityId());
		}
	}
	
	public IWFProcessDefinition createProcessDefinition(IWFProcessDefinition process) throws Exception {
		checkPermission();

		validate(process, WFProcessDefinitionState.draft);
		// The duplicate check is by name and object type. It also fails with
		// ContentTypeNotFoundException for an unknown type.
		assertDuplicateProcessDefinition(process);
		
		// The job is created or updated first, because createProcessDefinitionPO stores the job's
		// id.
		if (process.getSchedJobDetail() != null) {
			if (process.getSchedJobDetail().getId() == null) {
				ISchedJobDetail jobDetail = createJob(process);
				process.setSchedJobDetail(jobDetail);
			} else {
				updateJob(process, null);
			}
		}
		
		WFStrings strings = new WFStrings();
		WFProcessDefinitionId procId = createProcessDefinitionPO(process, strings);
		// New definitions always start with a single draft version.
		WFProcessDefinitionVer_ poProcVer = createProcessDefinitionVerPO(procId, process, false);
		createActivityPOs(procId, poProcVer.getWFProcessDefinitionVerId(), process.getActivities(), strings);
		
		// The result is reloaded from storage, so the cache receives the stored form.
		process = getProcessDefinition(poProcVer);
		WFProcessDefinitionCache.getCache().doAdd(process, true);
		
		return process;
	}
	
	public Map<Id, Set<Id>> getActiveActivities() throws Exception {
		List<WFActivity_> activities = (List<WFActivity_>)pm.queryFiltered(WFActivity_.class.getSimpleName(), new WFActiveActivitiesFilter());
		// This maps each version id to the set of its active activity ids.
		return activities.stream().collect(Collectors.groupingBy(act -> (Id)Helper.convert(act.getWFProcessDefinitionVerId()),
				Collectors.mapping(act -> (Id)Helper.convert(act.getWFActivityId()), Collectors.toSet())));
	}
	
	private void assertDuplicateProcessDefinition(IWFProcessDefinition process) throws Exception {
		// Get the content type
		ContentType cType = MetadataCache.getContentType(process.getObjectType());
		if (cType == null) {
			throw new ContentTypeNotFoundException(token, ErrorMessageCache.getMessage(-1024), null, null, process.getObjectType());
		}

		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("name", process.getName());
			params.put("contentTypeId", cType.getContentTypeId());
			pm.getObject(WFProcessDefinition_.class.getSimpleName(), params);
			// getObject returning normally means a match exists. Only
			// PersistentObjectNotFoundException counts as free.
			throw new WFServiceException(WFException.PROCESS_DEFINITION_ALREADY_EXISTS, Arrays.asList(new Object[] { process.getName(), process.getObjectType() }), null);
		} catch (PersistentObjectNotFoundException e) {
			// No process definition with the same name and type exists
		}
	}
	
	private WFProcessDefinitionId createProcessDefinitionPO(IWFProcessDefinition process, WFStrings strings) throws Exception {
        
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("createdBy", token.getActorId());
		params.put("createdDate", new Date());
		params.put("modifiedBy", token.getActorId());
		params.put("modifiedDate", new Date());
		
		params.put("name", process.getName());
        // The id is taken before the row exists so the name key code can be derived from it.
        WFProcessDefinitionId processId = (WFProcessDefinitionId)pm.getNewId(WFProcessDefinition_.class.getSimpleName());
        params.put("wfProcessDefinitionId", processId);
        
		String keyCode = WFUtil.generateI18NKey(processId, null, null, null, null);
		I18NStringKey i18nKey = createApplicationTextKey(keyCode, process.getName(), process.getNameLabels(), strings, false);

		params.put("nameI18NKeyId", i18nKey.getKeyId());
		
		params.put("isAutomated", process.isAutomated());
		params.put("isDeleted", false);
		params.put("isDisabled", !process.isEnabled());
		params.put("isSuppliedByVendor", false);
		
		// Get the content type
		ContentType cType = MetadataCache.getContentType(process.getObjectType());
		// No null check is needed here, because the only caller runs
		// assertDuplicateProcessDefinition first, which rejects unknown types.
		params.put("contentTypeId", cType.getContentTypeId());
		params.put("type", process.getType().getId());
		params.put("scheduledJobId", process.getSchedJobDetail() == null? null : (SchdOPJobDetailId)Helper.convert(SchdOPJobDetailId.class, process.getSchedJobDetail().getId()));
		
		pm.createObject(WFProcessDefinition_.class.getSimpleName(), params, false);
		
		return processId;
	}
	
	/**
	 * @param processId
	 * @param process
	 * @param published
	 * @return
	 * @throws Exception
	 */
	private WFProcessDefinitionVer_ createProcessDefinitionVerPO(WFProcessDefinitionId processId, 
			IWFProcessDefinition process, boolean published) throws Exception {
        
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("createdBy", token.getActorId());
		params.put("createdDate", new Date());
		params.put("modifiedBy", token.getActorId());
		params.put("modifiedDate", new Date());

		params.put("attributes", WFUtil.writeAsJSON(process.getAttributes()));
		// Ignore app mode, lock status, parent activity while persisting
		WFUtil.clearAppProperties(process.getCondition(), true);
		String conditions = WFUtil.writeAsJSON(process.getCondition());
		// The limit applies to the serialized conditions after app properties are cleared.
		// Exceeding 4000 characters fails with -8606.
		if (conditions.length() > 4000) {
			throw new WFException(WFException.CONDITION_TOO_COMPLEX, Arrays.asList(new Object[] { conditions }), null);
		}
		params.put("conditions", conditions);
		params.put("diagramContent", WFUtil.writeAsJSON(((WFProcessDefinitionImpl)process).getDiagramLayout()));
		params.put("execAsSystem", process.isExecuteAsSystem());
        params.put("wfProcessDefinitionId", processId);
		
        // Exactly one of draft and published is set.
        params.put("isDraft", !published);
        params.put("isPublished", published);
		
		return (WFProcessDefinitionVer_)pm.createObject(WFProcessDefinitionVer_.class.getSimpleName(), params);
	}
	
	/**
	 * @param poProcVer
	 * @param process
	 * @return
	 * @throws Exception
	 */
	private WFProcessDefinitionVer_ updateProcessDefinitionVerPO(WFProcessDefinitionVer_ poProcVer, IWFProcessDefinition process) throws Exception {
		
		String attributes = WFUtil.writeAsJSON(process.getAttributes());
		// Ignore app mode, lock status, parent activity while persisting
		WFUtil.clearAppProperties(process.getCondition(), true);
		String conditions = WFUtil.writeAsJSON(process.getCondition());
		if (conditions.length() > 4000) {
			throw new WFException(WFException.CONDITION_TOO_COMPLEX, Arrays.asList(new Object[] { conditions }), null);
		}
		String diagramContent = WFUtil.writeAsJSON(((WFProcessDefinitionImpl)process).getDiagramLayout());

		// The row is rewritten only when a stored field differs. The same 4000 character limit
		// applies.
		if (!Objects.equals(poProcVer.getAttributes(), attributes) || 
				!Objects.equals(poProcVer.getConditions(), conditions) ||
				!Objects.equals(poProcVer.getDiagramContent(), diagramContent) || 
				poProcVer.getExecuteAsSystem() != process.isExecuteAsSystem()) {
			poProcVer.setAttributes(attributes);
			poProcVer.setConditions(conditions);
			poProcVer.setDiagramContent(diagramContent);
			poProcVer.setExecuteAsSystem(process.isExecuteAsSystem());
			poProcVer = (WFProcessDefinitionVer_)pm.updateObject(poProcVer);
		}
		return poProcVer;
	}
	
	/**
	 * @param processId
	 * @param procVerId
	 * @param activity
	 * @param strings
	 * @return
	 * @throws Exception
	 */
	private WFActivity_ createActivityPO(WFProcessDefinitionId processId, WFProcessDefinitionVerId procVerId, IWFActivity activity, WFStrings strings) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("createdBy", token.getActorId());
		params.put("createdDate", new Date());
		params.put("modifiedBy", token.getActorId());
		params.put("modifiedDate", new Date());
        
		params.put("name", activity.getName());
		
		// The key code comes from the process id and activity name, so renaming an activity yields
		// a new key.
		String keyCode = WFUtil.generateI18NKey(processId, activity.getName(), null, null, null); 
		I18NStringKey i18nKey = createApplicationTextKey(keyCode, activity.getName(), activity.getNameLabels(), strings, false);
		
		// Create additional i18n keys for transitions, preactions, and postactions
		createNestedApplicationTextKeys(processId, activity, strings);
		
		// Nested keys are created before the activity row, so codes they store on transitions and
		// actions are written into activityContent.
		params.put("nameI18NKeyId", i18nKey.getKeyId());
		
		params.put("wfProcessDefinitionVerId", procVerId);
		params.put("type", activity.getType().getId());
		// Ignore app mode, lock status, parent activity while persisting
		params.put("activityContent", WFUtil.writeAsJSON(activity, false));
		
		return (WFActivity_)pm.createObject(WFActivity_.class.getSimpleName(), params);
	}

	/**
	 * Method to create activities.
	 * 
	 * @param processId
	 * @param procVerId
	 * @param activities
	 * @param strings
	 * @return
	 * @throws Exception
	 */
	private List<WFActivity_> createActivityPOs(WFProcessDefinitionId processId, WFProcessDefinitionVerId procVerId, List<IWFActivity> activities, WFStrings strings) throws Exception {
		List<WFActivity_> poActivities = new ArrayList<WFActivity_>();
		
		if (activities != null) {
			for (IWFActivity activity : activities) {
				WFActivity_ wftdef = createActivityPO(processId, procVerId, activity, strings);
				poActivities.add(wftdef);
			}
		}
		return poActivities;
	}
	
	/**
	 * Method to create the application text key and update its labels
	 * 
	 * @param key
	 * @param systemName
	 * @param labels
	 * @param strings
	 * @param optional
	 * @throws Exception
	 */
	private I18NStringKey createApplicationTextKey(String key, String systemName, List<ILabel> labels, WFStrings strings, boolean optional) throws Exception {
		I18NManager i18nMgr = new I18NManager(token);
		I18NStringKey stringKey = null;
		
		// reuse the key if it already exists, otherwise create it
		try {
			// An existing key is reused, so saving again under the same key code updates labels
			// instead of duplicating keys.
			stringKey = i18nMgr.getKey(workflowKeyCatId, key);
		} catch (PersistentObjectNotFoundException e) {
			stringKey = new I18NStringKey(key, workflowKeyCatId, "", systemName, true);
			i18nMgr.putKeys(Arrays.asList(stringKey));
			// The key is read back after putKeys to obtain its generated key id.
			stringKey = i18nMgr.getKey(workflowKeyCatId, key);
			// The new key's strings are added into the same WFStrings object the caller holds.
			// This lets updateLabels below find an entry for each locale of the new key.
			strings = getI18NStrings(stringKey.getKeyId(), strings);
		}
		updateLabels(stringKey.getKeyId(), labels, strings, optional);
		return stringKey;
	}
	
	private void  createNestedApplicationTextKeys(WFProcessDefinitionId processId, IWFActivity activity, WFStrings strings) throws Exception {
		// preactions in activity level
		createNestedApplicationTextKeys(processId, activity, null, activity.getPreActions(), strings);

		// postactions in activity level
		createNestedApplicationTextKeys(processId, activity, null, activity.getPostActions(), strings);
		
		// transitions
		if (activity.getTransitions() != null) {
			for (IWFTransition transition : activity.getTransitions()) {
				// A key is created only when labels are supplied. Transition names are required
				// labels, while text overrides at 1259 are optional.
				if (transition.getNameLabels() != null && transition.getNameLabels().size() > 0) {
					String keyCode = ((WFTransitionImpl)transition).getNameLabelKey();
					// The generated key code is stored on the transition, so later saves reuse the
					// same key even if it would now be generated differently.
					if (keyCode == null) {
						keyCode = WFUtil.generateI18NKey(processId, activity.getName(), transition.getName(), null, null);
						((WFTransitionImpl)transition).setNameLabelKey(keyCode);
					}
					createApplicationTextKey(keyCode, transition.getName(), transition.getNameLabels(), strings, false);
				}
				
				if (transition.getTextOverrideLabels() != null && transition.getTextOverrideLabels().size() > 0) {
					String keyCode = ((WFTransitionImpl)transition).getTextOverrideLabelKey();
					if (keyCode == null) {
						keyCode = WFUtil.generateI18NKey(processId, activity.getName(), transition.getName(), transition.getTextOverride(), null);
						((WFTransitionImpl)transition).setTextOverrideLabelKey(keyCode);
					}
					createApplicationTextKey(keyCode, transition.getTextOverride(), transition.getTextOverrideLabels(), strings, true);
				}
				
				createNestedApplicationTextKeys(processId, activity, transition, transition.getActions(), strings);
			}
		}
		
		if (activity.getGuidanceOverride() != null) {
			IRespViewGuidance guidance = activity.getGuidanceOverride();
			// Guidance labels get no i18n key. They are only padded to one label per locale.
			if (guidance.getHelpTextLabels() != null && guidance.getHelpText() != null) {
				guidance.setHelpTextLabels(populateTranslations(guidance.getHelpText(), guidance.getHelpTextLabels()));
			}
			if (guidance.getHelpTopicLabels() != null && guidance.getHelpTopic() != null) {
				guidance.setHelpTopicLabels(populateTranslations(guidance.getHelpTopic(), guidance.getHelpTopicLabels()));
			}
		}

	}

	/** in some case user might clear a field on UI, then we can get partial translation 
	 * return translation for all locales
	 * 
	 * @throws AdminServiceException */
	private List<com.ibm.openpages.api.respview.ILabel> populateTranslations(String name, 
			List<com.ibm.openpages.api.respview.ILabel> list) throws AdminServiceException {
		List<OpenpagesLocale> locales = I18NCache.getLocales();
		// A list whose size already matches the locale count is returned as is, without checking
		// which locales it covers.
		if (locales.size() == list.size()) {
			return list;
		}
		
		List<com.ibm.openpages.api.respview.ILabel> updatedLabels = new ArrayList<com.ibm.openpages.api.respview.ILabel>();
		// Collectors.toMap throws IllegalStateException if two labels share a locale.
		Map<Locale, ILabel> labelMap = list.stream().collect(Collectors.toMap(ILabel::getLocale, item -> item));
		// The output follows the system locale list. For example, with three locales and labels
		// for two of them, three labels come back, and the missing one uses name. Labels for
		// locales outside the list are dropped.
		for (OpenpagesLocale locale: locales) {
			Locale jLocale = locale.getJavaLocale();
			
			if (labelMap.containsKey(jLocale)) {
				updatedLabels.add((com.ibm.openpages.api.respview.ILabel)labelMap.get(jLocale));
			} else {
				// use the given name for locales without a translation
				updatedLabels.add(new LabelImpl(jLocale, name));
			}			
		}
		
		return updatedLabels;
	}

	
	private void  createNestedApplicationTextKeys(WFProcessDefinitionId processId, IWFActivity activity, 
			IWFTransition transition, List<IWFAction> actions, WFStrings strings) throws Exception {
		
		if (actions != null) {
			for (IWFAction action : actions) {
				// Only setProcessStatus and validate actions carry translatable text. Other action
				// types get no keys.
				if (action.getType() == WFActionType.setProcessStatus) { 
					if (action.getProcessStatusLabels() != null && action.getProcessStatusLabels().size() > 0) {
						String keyCode = ((WFActionImpl)action).getProcessStatusLabelKey();
						// The key code is generated once and then kept on the action. For
						// activity-level pre and post actions the transition is null, so the
						// generated key has no transition part.
						if (keyCode == null) {
							keyCode = WFUtil.generateI18NKey(processId, activity.getName(), 
									transition == null? null: transition.getName(), null, action.getProcessStatus());
							((WFActionImpl)action).setProcessStatusLabelKey(keyCode);
						}
						
						createApplicationTextKey(keyCode, action.getProcessStatus(), action.getProcessStatusLabels(), strings, true);
					}
				} else if (action.getType() == WFActionType.validate) {
					if (action.getValidationErrorMessageLabels() != null && action.getValidationErrorMessageLabels().size() > 0) {
						String keyCode = ((WFActionImpl)action).getValidationErrorMessageLabelKey();
						if (keyCode == null) {
							keyCode = WFUtil.generateI18NKey(processId, activity.getName(), 
									transition == null? null: transition.getName(), null, action.getValidationErrorMessageName());
							((WFActionImpl)action).setValidationErrorMessageLabelKey(keyCode);
						}
						
						createApplicationTextKey(keyCode, action.getValidationErrorMessageName(), action.getValidationErrorMessageLabels(), strings, true);
					}
				}
			}
		}
	}
	
	/**
	 * Copies the alternative values of the definition's labels to the translated values.
	 * 
	 * @param processDef
	 * @throws Exception
	 */
	private void publishLabels(IWFProcessDefinition processDef) throws Exception {
		final String methodName = "publishLabels";
		long starttime = WFLogUtil.logEnterAndReturnTime(WFAdminManager.class, methodName);
		try {
			
			Set<String> keys = WFUtil.getKeyCodes(processDef);
			I18NOptions options = new I18NOptions();
			options.setNameFilters(keys);
			
			I18NManager i18nMgr = new I18NManager(token);
			List<I18NApplicationString> appStrings = i18nMgr.getExtStrings(options);
			List<I18NApplicationString> updateList = new ArrayList<I18NApplicationString>();
			for (I18NApplicationString appString: appStrings) {
				// Only strings with a pending alternative value are rewritten. For each one, the
				// alternative becomes the translated value and the alternative is cleared.
				if (StringUtil.isGood(appString.getTranslatedStringAlt())) {
					// The clone is edited so the instance returned by getExtStrings is left as
					// read.
					appString = (I18NApplicationString)appString.clone();
					appString.setTranslatedString(appString.getTranslatedStringAlt());
					appString.setTranslatedStringAlt(null);
					updateList.add(appString);
				}
			}
			
			if (updateList.size() > 0) {
				i18nMgr.updateStrings(updateList);
			}
		} finally {
			WFLogUtil.logExit(WFAdminManager.class, methodName, starttime, null, new Object[] { processDef.getId(), processDef.getName() });
		}
	}
	
	/**
	 * Stores the changed label values as alternative values.
	 * 
	 * @param key
	 * @param labels
	 * @param strings
	 * @param optional
	 * @throws Exception
	 */
	private boolean updateLabels(KeyId key, List<ILabel> labels, WFStrings strings, boolean optional) throws Exception {
		boolean updated = false;
		// A null list means the labels were not supplied, so nothing is changed and false is
		// returned.
		if (labels == null) {
			return updated;
		}
		I18NManager i18nMgr = new I18NManager(token);
		List<I18NApplicationString> i18nAppStrList = new ArrayList<I18NApplicationString>();
		for (ILabel label : labels) {
			// Labels without a locale cannot be matched to a stored string and are ignored.
			if (label.getLocale() == null) {
				continue;
			}
			
			// For required labels, a blank value is ignored and the stored text is kept. Optional
			// labels accept blank values.
			if (optional || StringUtil.isGood(label.getValue())) {
				LocaleId localeId = I18NLocaleCache.getLocale(label.getLocale().toString()).getLocaleId();
				I18NApplicationString appString = strings.getString(key, localeId);
				// The effective current value is the alternative value when that is non-blank, and
				// the translated value otherwise. A label equal to it is skipped. For example,
				// with translated "Review" and no alternative, "Review" is unchanged, while
				// "Approve" is stored as the alternative and marks the label updated.
				if (!(StringUtil.isGood(appString.getTranslatedStringAlt()) && 
						appString.getTranslatedStringAlt().equals(label.getValue())) &&
					!(!StringUtil.isGood(appString.getTranslatedStringAlt()) &&
							appString.getTranslatedString().equals(label.getValue()))) {
					updated = true;
					// The translated value is not touched here. publishLabels promotes the
					// alternative value when the definition is published.
					appString.setTranslatedStringAlt(label.getValue());
					appString.setIsOverridenByUser(true);
					i18nAppStrList.add(appString);
				}
			}
		}
		
		if (i18nAppStrList.size() > 0) {
			i18nMgr.updateStrings(i18nAppStrList);
		}
		return updated;
	}

	WFStrings getI18NStrings(WFProcessDefinitionId processDefId) throws Exception
	{
		final String methodName = "getI18NStrings(processDefId)";
		long starttime = WFLogUtil.logEnterAndReturnTime(WFAdminManager.class, methodName);
		WFStrings wfStrings = new WFStrings();
		try {
			Criteria c = new Criteria();
			// This is a prefix match on the key, com.wf. followed by the definition id. It loads
			// every string of the definition and its activities in one query.
			c.addCondition("key", "like", "'com.wf." + processDefId.toString() + "%'");
			List<I18NExternalString_> strings = (List<I18NExternalString_>)pm.query(I18NExternalString_.class.getSimpleName(), c);
			
			addAppStrings(strings, wfStrings);
		} finally {
			WFLogUtil.logExit(WFAdminManager.class, methodName, starttime, null, new Object[] { processDefId });
		}
		
		return wfStrings;
	}
	
	WFStrings getI18NStrings(KeyId keyId, WFStrings wfStrings) throws Exception
	{
		// A null key id leaves wfStrings unchanged. Otherwise strings are added into it and the
		// same object is returned.
		if (keyId != null) {
			Criteria c = new Criteria();
			c.addCondition("keyId", "=", keyId.toString());
			List<I18NExternalString_> strings = (List<I18NExternalString_>)pm.query(I18NExternalString_.class.getSimpleName(), c);
			
			addAppStrings(strings, wfStrings);
		}
		
		return wfStrings;
	}

	private WFStrings addAppStrings(List<I18NExternalString_> strings, WFStrings wfStrings) {
		I18NStringTranslator stringTranslator = new I18NStringTranslator();
		for (I18NExternalString_ string : strings) {
			// The cast goes through Object because translate2SDK's declared type is not
			// I18NApplicationString.
			I18NApplicationString appString = (I18NApplicationString)(Object)stringTranslator.translate2SDK(string, false);
			wfStrings.addString(string.getKeyId(), appString);
		}
		return wfStrings;
	}
	
	private void checkPermission() throws WFServiceException {
		// Callers without workflow permission get -8553.
		if (!WFUtil.checkWorkflowPermission(token)) {
			throw new WFServiceException(WFException.ILLEGAL_WORKFLOW_OPERATION, null);
		}
	}

	protected void validate(IWFProcessDefinition process, WFProcessDefinitionState state)  throws Exception {
		IMetaDataService mSvc = getServiceFactory().createMetaDataService();
		WFDefinitionValidator.validate(process, mSvc.getType(process.getObjectType()), state);
	}
	
}
