/*
 * Runs one named workflow action over a list of resource ids as a queued background process, then
 * reports the outcome by email. execute pages through the resources found with
 * getFindResourceOptions. It skips locked resources and those whose first active workflow does not
 * offer the action, runs the transition on the rest, and counts starts and failures. Progress goes
 * to the process log through the log helpers, which report only the rise in percent since the last
 * report. execute then stores the counts and failure text as context attributes, which
 * postProcessing fills into the email sent to the submitter.
 */
package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IWorkflowService;
import com.ibm.openpages.api.service.local.workflow.WFProcessDefinitionCache;
import com.ibm.openpages.api.service.local.workflow.WFTransitionOptionsImpl;
import com.ibm.openpages.api.workflow.BulkWorkflowActionOptions;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.IWFTransition;
import com.ibm.openpages.api.workflow.IWFTransitionOptions;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.common.objectid.LabelId;
import com.openpages.sdk.admin.process.AbstractExternalProcess;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.i18n.I18NApplicationStringKeyCache;
import com.openpages.sdk.i18n.I18NStringKey;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.search.ContentTypeCriteria;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class BulkWorkflowActionProcess extends AbstractExternalProcess
{

	private static final long serialVersionUID = -1036002113631508833L;
	public static final String ERROR_WORKFLOW_FAILED_TO_RUN_ACTION = "com.wf.action.process.error.failedToRunAction";
	public static final String INFO_RESOURCE_COUNT = "com.wf.action.process.info.resourceCount";
	public static final String INFO_WORKFLOW_PROCESSED = "com.wf.action.process.info.processed";
	public static final String INFO_WORKFLOW_COMPLETED = "com.wf.action.process.info.completed";
	
	/**
	 * Caps how many failure fragments go into the email body; failures past this cap are still
	 * counted.
	 */
	public static int MAX_FAILURE_IN_EMAIL = 100 ;
	
	public static final String EMAIL_SUBJECT = "com.wf.email.template.bulk.workflow.action.subject";
	public static final String EMAIL_BODY = "com.wf.email.template.bulk.workflow.action.body";
	public static final String EMAIL_FAILURE_PART = "com.wf.email.template.bulk.workflow.action.failure.part";
	public static final String EMAIL_VAR_OBJECT_COUNT = "OBJECT_COUNT";
	public static final String PERFORMED_ACTION_NAME = "ACTION_NAME"; 
	public static final String EMAIL_VAR_SUCCESSFUL_WORKFLOW_ACTION_COUNT = "SUCCESSFUL_WORKFLOW_ACTION_COUNT";
	public static final String EMAIL_VAR_SKIPPED_WORKFLOW_ACTION_COUNT = "SKIPPED_WORKFLOW_ACTION_COUNT";
	public static final String EMAIL_VAR_FAILED_WORKFLOW_ACTION_COUNT = "FAILED_WORKFLOW_ACTION_COUNT";
	public static final String EMAIL_VAR_DISPLAY_FAILURE = "DISPLAY_FAILURE";
	public static final String EMAIL_VAR_FAILURES = "FAILURES";	
	
	BulkWorkflowActionOptions options;
	/**
	 * Set in execute; postProcessing sends no email while it is null.
	 */
	EvaluationContext context;
	/**
	 * Highest percent reported so far. Each log helper reports only the increase over this value,
	 * then raises it.
	 */
	private int _percentCompleted = 0;
	
	public BulkWorkflowActionProcess(BulkWorkflowActionOptions options)
	{
		super(380, null, true);
		setName("Start workflow actions in bulk");
		setDescription("");
		this.options = options;
	}
	
	@Override
	public String getQueueName()
	{
		return "op.queue." + BulkWorkflowActionProcess.class.getName();
	}
	
	@Override
	public int getMaxConcurrency()
	{
		// Reports a concurrency limit of 1 to the process framework.
		return 1;
	}
	
	public int getTransactionTimeout()
	{
		return 0;
	}
	
	/**
	 * Restricts the paged search to the process definition's object type. It includes locks and
	 * active workflows because execute reads both. Page size is resourcesPerPage when it is
	 * positive; otherwise it comes from the registry, with a default of 100. For example, 50 gives
	 * 50, while null or 0 gives the registry value.
	 */
	public static HierFindResourceOptions getFindResourceOptions(EvaluationContext context, IWFProcessDefinition procDef, Integer resourcesPerPage) throws WFServiceException
	{
		HierFindResourceOptions options = new HierFindResourceOptions();
		ContentTypeId objectTypeId = MetadataCache.getContentType(procDef.getObjectType()).getContentTypeId();
		options.addCriteria(new ContentTypeCriteria(objectTypeId));
		options.setCheckAclFor(1);
		options.setReturnType(objectTypeId);
		options.setLabelId(new LabelId(-1L));
		options.setIncludeLocks(true);
		options.setPagingOn(true);
		options.setIncludeCustomProperties(true);
		options.setIncludeActiveWorkflows(true);
		options.setResultsPerPage((resourcesPerPage != null && resourcesPerPage > 0) ? resourcesPerPage : Registry.getIntValue("/OpenPages/Platform/Workflow Implementations/OpenPages/Default Results Per Page", 100));
		return options;
	}

	public void execute() throws Exception
	{
		int started = 0;
		int failed = 0;
		IWFProcessDefinition procDef = WFProcessDefinitionCache.getCache().getProcessDefinition(options.getProcessDefinitionId(), false);
		WFProcessManager procMgr = new WFProcessManager(getAccessToken());
		IWorkflowService wfSvc = procMgr.getServiceFactory().createWorkflowService();
		IConfigurationService configSvc = procMgr.getServiceFactory().createConfigurationService();
		//build evaluation context to store the value of the results
		this.context = new WorkflowBulkEvaluationContext(getAccessToken(), procMgr.getServiceFactory(), procDef); 
		IResourcesResult result = new PagedResourcesResultByIds(context, getFindResourceOptions(this.context, procDef, options.getResultsPerPage()), options.getResourceIds());
		// OBJECT_COUNT is the number of requested ids, not the number found; the skipped count
		// below is derived from it.
		this.context.setAttribute(EMAIL_VAR_OBJECT_COUNT, options.getResourceIds().size()); 		
		Iterator<IResourcesResult.IWFResource> it = result.iterator();
		int total = result.getTotalResultCount();
		int currentRecord = 0;
		// Below 100 records the interval is total+1, so the modulo check never matches and only
		// time-based updates happen. Otherwise total / 10 is integer division, so 255 gives 25 and
		// the processed message is logged every 25 records.
		double updateInterval = total < 100 ? total + 1 : Math.ceil(total / 10);
		StringBuilder failureMsg = new StringBuilder();
		
		//logging process status
		log(8, INFO_RESOURCE_COUNT, 0, Arrays.asList(options.getBulkAction(), String.valueOf(total))); 		
		// Start of the two-second throttle for the time-based percent updates.
		long lastPercentUpdate = System.currentTimeMillis();
		while (it.hasNext())
		{
			currentRecord++;
			//get object to be transition
			IGRCObject object = it.next().getGRCObject();
			//build the transition context based on the current object
			WFTransitionContext childContext = new WFTransitionContext(getAccessToken(), procMgr.getServiceFactory(), object, procDef);
			try
			{
				// Locked resources are neither run nor counted as failed, so they end up in the
				// skipped count.
				if (!childContext.getResource().isLocked())
				{
					// Only the first active workflow is used. An empty list throws here, and the
					// catch below counts that as a failure.
					Id procId = object.getActiveWorkflowIds().get(0);
					List<IWFTransition> validTransitions = wfSvc.getTransitions(procId);
					//verify that the action is available to be run on the current resource
					if (!validTransitions.stream().anyMatch(e -> e.getName().equals(options.getBulkAction())))
					{
						// The continue also bypasses the progress update below for this record.
						LoggerFactory.getLogger().debug("Resource " + object.getName() + " (" + object.getId() + ") skipped because condition is not met.");
						continue;
					}
					
					IWFTransitionOptions wfOptions = new WFTransitionOptionsImpl(options.getComment());
					//runs the workflow action on the current record
					wfSvc.processTransition(procId, options.getBulkAction(), wfOptions);
					// Counted only after processTransition returns without throwing.
					started++;
				}
				else
				{
					LoggerFactory.getLogger().debug("Resource " + object.getName() + " (" + object.getId() + ") skipped because it is locked.");
				}
			}
			catch (Exception e)
			{
				//failed to run transition
				logError(configSvc, ERROR_WORKFLOW_FAILED_TO_RUN_ACTION, Arrays.asList(options.getBulkAction(), childContext.getResource().getName()), e);
				// Any exception from the try block lands here. It is written to the process log
				// through logError and to the server log, and counted as failed.
				LoggerFactory.getLogger().error("Failed to run workflow action " + options.getBulkAction() + " for " + childContext.getResourceId(), e);
				//limit the number of failures listed in the notification email
				if (failed < MAX_FAILURE_IN_EMAIL)
				{
					// Fills the localized failure template with this resource's context
					// attributes. This happens only for the first MAX_FAILURE_IN_EMAIL failures,
					// while failed still increments for every one.
					failureMsg.append(WFEvaluationUtil.replaceStringAttributes(childContext, procMgr.getServiceFactory().createConfigurationService().getLocalizedApplicationText(EMAIL_FAILURE_PART, WFEvaluationUtil.getLocale(context, context.getUser())), context.getUser(), true)); 
				}
				failed++;
			}
			//logging process status
			if (currentRecord % updateInterval == 0)
			{
				// On every updateInterval-th record, logs the processed message together with the
				// overall percent.
				log(8, INFO_WORKFLOW_PROCESSED, getProcessPercentComplete(currentRecord, total), Arrays.asList(String.valueOf(currentRecord)));
			}
			else if (2000 < System.currentTimeMillis() - lastPercentUpdate)
			{
				// The time-based branch runs only when the interval branch does not.
				// lastPercentUpdate is reset only here.
				int delta = getProcessPercentComplete(currentRecord, total);
				if (delta > 0)
				{
					// delta is the absolute percent; log(int) turns it into an increase. For
					// example, 30 after 20 was reported logs 10.
					log(delta); 
				}
				lastPercentUpdate = System.currentTimeMillis();
			}
		}
		this.context.setAttribute(PERFORMED_ACTION_NAME, options.getBulkAction());
		this.context.setAttribute(EMAIL_VAR_SUCCESSFUL_WORKFLOW_ACTION_COUNT, started); 
		this.context.setAttribute(EMAIL_VAR_FAILED_WORKFLOW_ACTION_COUNT, failed); 
		// Skipped equals requested ids minus started minus failed. It covers locked resources,
		// resources without the action, and ids the search did not return. For example, 10 ids
		// with 6 started and 1 failed gives 3.
		this.context.setAttribute(EMAIL_VAR_SKIPPED_WORKFLOW_ACTION_COUNT, (Integer)this.context.getAttribute(EMAIL_VAR_OBJECT_COUNT) - started - failed);
		// Display value the email template uses to show or hide the failure section.
		this.context.setAttribute(EMAIL_VAR_DISPLAY_FAILURE, failed > 0 ? "block" : "none"); 
		this.context.setAttribute(EMAIL_VAR_FAILURES, failureMsg.toString());
		//logging process status
		log(failed > 0 ? 24 : 16, INFO_WORKFLOW_COMPLETED, 100, Arrays.asList(String.valueOf(started), String.valueOf(failed), String.valueOf(total - started - failed)));
	}
	
	@Override
	public void postProcessing(int status)
	{
		// context is null if execute stopped before building it; in that case no email is sent.
		if (this.context != null)
		{
			//send an email to the current user with the result of the bulk operation
			try
			{
				// Notifies only the submitting user. A failure is logged and not rethrown.
				WFNotificationUtil.notify(this.context, 
											Collections.singletonList(context.getUser().getName()), 
											EMAIL_SUBJECT,  
											EMAIL_BODY);
			}					
			catch (Exception e)
			{
				LoggerFactory.getSimpleLogger().error("Failed to send email to submitter of the bulk workflow action process.", e);
			}		
		}
	}
	
	private int getProcessPercentComplete(int recordsProcessed, int totalRecords)
	{
		// Truncates to an int, so 7 of 30 records (23.33) gives 23.
		return new Double(100.0 * recordsProcessed / totalRecords).intValue();
	}
	
	private void log(int status, String messageKey, int percent, List<String> params) throws Exception
	{
		I18NStringKey key = I18NApplicationStringKeyCache.getKey(messageKey);
		// Logs only the rise over _percentCompleted, never a negative value. For example, 45 after
		// 30 logs 15 and stores 45; the final call with 100 logs whatever remains.
		log(status, MessageFormat.format(key.getKeyValue(), params.toArray()), Math.max(percent - _percentCompleted, 0), key.getKeyId(), params);
		if (percent > _percentCompleted)
		{
			_percentCompleted = percent;
		}
	}
	
	private void logError(IConfigurationService configSvc, String messageKey, List<String> params, Throwable cause) throws Exception
	{
		String msg = configSvc.getLocalizedApplicationText(messageKey);
		I18NStringKey key = I18NApplicationStringKeyCache.getKey(messageKey);
		List<String> errorParams = new ArrayList<String>();
		ErrorMessageId errorMsgId = null;
		OpenpagesException oe = null;
		// Unwraps at most one level of cause when looking for an OpenpagesException.
		if (cause instanceof OpenpagesException)
		{
			oe = (OpenpagesException)cause;	
		}
		//the exception may be wrapped
		else if (cause.getCause() instanceof OpenpagesException)
		{
			oe = (OpenpagesException)cause.getCause();
		}
		if (oe != null)
		{
			if (oe.getParameters() != null)
			{
				for (Object parameter : oe.getParameters())
				{
					errorParams.add(Objects.toString(parameter));
				}
			}
			if(oe.getErrorMessage() != null)
				errorMsgId = oe.getErrorMessage().getErrorId();
		}
		// The message text uses the action and resource name, while the error parameters and error
		// id come from the unwrapped exception, when there is one. Errors add no percent.
		log(9, MessageFormat.format(msg, params.toArray()), 0, key.getKeyId(), errorParams, errorMsgId);
	}
	
	private void log(int percent) throws Exception
	{
		// Same increase-only logic as the keyed log method, without a message.
		log(8, Math.max(percent - _percentCompleted, 0));
		if (percent > _percentCompleted)
		{
			_percentCompleted = percent;
		}
	}
}
