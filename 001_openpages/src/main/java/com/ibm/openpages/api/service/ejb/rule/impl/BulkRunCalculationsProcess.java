/*
 * Runs one calculation rule over a set of objects as a background process, then emails the
 * submitter a summary. execute loads the rule and stops with a warning if the rule is disabled.
 * Otherwise it finds the target objects, either through a search built from the rule's object type
 * and applicability condition or from the ids given in the options. It queues them with
 * TBCalcManager and polls the rule's calc stats every 500 ms until the queue is empty, logging
 * progress as it goes. Counts and failure details are stored as attributes on the shared context
 * field, which postProcessing later turns into the email.
 */
package com.ibm.openpages.api.service.ejb.rule.impl;

import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.rule.BulkRunCalculationsOptions;
import com.ibm.openpages.api.rule.ITBRuleDefinition;
import com.ibm.openpages.api.rule.TBCalcCounts;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ITBRuleService;
import com.ibm.openpages.api.service.ejb.calc.impl.TBCalcManager;
import com.ibm.openpages.api.service.ejb.calc.impl.TBCalcQueueJobsManager;
import com.ibm.openpages.api.service.ejb.workflow.impl.EvaluationContext;
import com.ibm.openpages.api.service.ejb.workflow.impl.IResourcesResult;
import com.ibm.openpages.api.service.ejb.workflow.impl.PagedResourcesResult;
import com.ibm.openpages.api.service.ejb.workflow.impl.PagedResourcesResultByIds;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFEvaluationUtil;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFNotificationUtil;
import com.ibm.openpages.api.service.local.rule.TBRuleDefinitionCache;
import com.ibm.openpages.api.service.local.rule.TBRuleServiceImpl;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.common.objectid.LabelId;
import com.openpages.aurora.service.calc.TBCalcAuroraManager;
import com.openpages.aurora.service.repository.resource.ResourceManager;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.admin.process.AbstractExternalProcess;
import com.openpages.sdk.admin.process.ExternalProcessException;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.i18n.I18NApplicationStringKeyCache;
import com.openpages.sdk.i18n.I18NStringKey;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.FindResourceList;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.search.ConditionGroup;
import com.openpages.sdk.search.ContentTypeCriteria;
import com.openpages.sdk.search.InCondition;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Process that runs a bulk calculation process
 */
public class BulkRunCalculationsProcess extends AbstractExternalProcess {
	
	private static final long serialVersionUID = -5207263492922219733L;
	
	/**
	 * Property path searched in buildFailureMessage to find objects whose calculation log names
	 * this rule.
	 */
	public static final String CALC_LOG_FIELD = "System Calculation Fields.Calculations With Logs";
	/** Warning that the calculation is not enabled */
    public static final String WARN_CALCULATION_DISABLED = "com.tb.calculation.warn.disabled";
    /** Resource information message */
    public static final String INFO_RESOURCE_COUNT = "com.tb.calculation.info.resourceCount";
    /** Processed some number of calculations information message */
    public static final String INFO_CALCULATION_PROCESSED = "com.tb.calculation.info.processed";
    /** Completed some number of calculations information message */
    public static final String INFO_CALCULATION_COMPLETED = "com.tb.calculation.info.completed";
    /** Maximum number of failed objects listed in the email */
    public static int MAX_FAILURE_IN_EMAIL = 100;
    /** Notification email subject for completed bulk calculations */
    public static final String EMAIL_SUBJECT = "com.calculation.email.template.bulk.run.subject";
    /** Notification email body for completed bulk calculations */
    public static final String EMAIL_BODY = "com.calculation.email.template.bulk.run.body";
    /** Notification email part for completed bulk calculations failure */
    public static final String EMAIL_FAILURE_PART = "com.calculation.email.template.bulk.run.failure.part";
    /**
     * These keys name context attributes set by execute and buildFailureMessage, and the
     * notification in postProcessing reads them by these keys.
     */
    public static final String EMAIL_VAR_CALC_NAME = "CALC_NAME";
    public static final String EMAIL_VAR_OBJECT_COUNT = "OBJECT_COUNT";
    public static final String EMAIL_VAR_SUCCESSFUL_CALCULATION_COUNT = "SUCCESSFUL_CALCULATION_COUNT";
    public static final String EMAIL_VAR_FAILED_CALCULATION_COUNT = "FAILED_CALCULATION_COUNT";
    public static final String EMAIL_VAR_DISPLAY_FAILURE = "DISPLAY_FAILURE";
    public static final String EMAIL_VAR_FAILURES = "FAILURES";
    
    /**
     * Set in the constructor and read throughout execute.
     */
    BulkRunCalculationsOptions calcOptions;	
	/**
	 * Created in execute only after the enabled check passes. It stays null if the rule is
	 * disabled, so postProcessing then sends no email.
	 */
	EvaluationContext context;
	/**
	 * Percent completed
	 */
    private int _percentCompleted = 0;
    
	/**
	 * Constructor for BulkRunCalculationsProcess
	 * @param calcOptions options for the bulk run calculation process
	 */
	public BulkRunCalculationsProcess(BulkRunCalculationsOptions calcOptions) {
		super(320 , null, true);
		setName("Bulk run calculations");
		setDescription("Run a calculation on a given set of resources");
		this.calcOptions = calcOptions;
	}
	public int getTransactionTimeout() {
		return 0;
	}
	/**
	 * Creates find resource options to get a list the resources. It takes into account the applicability condition.
	 * @param context The context
	 * @param ruleDefinitionId The calc/control rule identifier
	 * @param resourcesPerPage is the number of resources that will be returned per page
	 * @return A populates find resource options
	 * @throws TBRuleServiceException
	 */
	public static HierFindResourceOptions getFindResourceOptions( EvaluationContext context, Id ruleDefinitionId, Integer resourcesPerPage) throws TBRuleServiceException {
		// Builds a paged search over the rule's object type, adding an AND group that holds the
		// applicability condition, so only objects the rule applies to are returned.
		HierFindResourceOptions options = new HierFindResourceOptions();
        ITBRuleDefinition ruleDef = TBRuleDefinitionCache.getCache().getRuleDefinition(ruleDefinitionId, false);
        ContentTypeId objectTypeId = MetadataCache.getContentType(ruleDef.getObjectType()).getContentTypeId();
        ContentTypeCriteria criteria = new ContentTypeCriteria(objectTypeId);
        ConditionGroup condGroup = new ConditionGroup();
        condGroup.setAndOr( 1 );
        // Translates the rule's applicability condition into SDK conditions inside condGroup.
        WFEvaluationUtil.applicabilityEvalToSDKCondition(context,ruleDef.getCondition(),condGroup);
        criteria.addCondition(condGroup);

        options.addCriteria(criteria);
        options.setReturnType(objectTypeId);
        options.setIncludeTotalCount(true);
        options.setIncludeCustomProperties(true);
        options.setIncludeVersion(false);
        options.setLabelId(new LabelId(-1L));
        options.setIncludeLocks(true);
        options.setCheckAclFor(1);
        options.setPagingOn(true);
        options.setPageNum(1);
        // Uses resourcesPerPage when it is positive. Otherwise it uses the registry default, and
        // falls back to 100 when the registry has none. For example, null or 0 gives the registry
        // value.
        options.setResultsPerPage((resourcesPerPage !=null && resourcesPerPage > 0) ? resourcesPerPage:Registry.getIntValue("/OpenPages/Platform/Workflow Implementations/OpenPages/Default Results Per Page",100));
        return options;
}
	
	/**
	 * Creates find resource options to get a total count of the resources of the rule's object type.
	 * @param context The context
	 * @param ruleDefinitionId The calc/control rule identifier
	 * @return A populated find resource options
	 * @throws TBRuleServiceException
	 */
	public static HierFindResourceOptions getTotalCountFindResourceOptions( EvaluationContext context, Id ruleDefinitionId) throws TBRuleServiceException {
		// Counts only. Unlike getFindResourceOptions, it adds no applicability condition, so the
		// count covers every object of the rule's type that passes the ACL check.
		HierFindResourceOptions options = new HierFindResourceOptions();
        ITBRuleDefinition ruleDef = TBRuleDefinitionCache.getCache().getRuleDefinition(ruleDefinitionId, false);
        ContentTypeId objectTypeId = MetadataCache.getContentType(ruleDef.getObjectType()).getContentTypeId();
        ContentTypeCriteria criteria = new ContentTypeCriteria(objectTypeId);
        options.addCriteria(criteria);
        options.setReturnType(objectTypeId);
        options.setIncludeTotalCount(true);
        options.setReturnOnlyCounts(true);
        options.setIncludeCustomProperties(false);
        options.setIncludeVersion(false);
        options.setLabelId(new LabelId(-1L));
        options.setCheckAclFor(1);
        return options;
}
	
	/**
	 * Context with no current object. It resolves the object type from the rule definition through
	 * the metadata service, so conditions can be evaluated before any object is loaded.
	 */
	static class BulkStartEvaluationContext extends EvaluationContext {

		final ITBRuleDefinition calcDef;

		BulkStartEvaluationContext(AuroraAccessToken token, IServiceFactory serviceFactory,ITBRuleDefinition calcDef) {
			super(token, serviceFactory, (Id) null, null);
			this.calcDef = calcDef;
		}
		@Override
		public ITypeDefinition getObjectType() {
			return getServiceFactory().createMetaDataService().getType(calcDef.getObjectType());

		}

		public ITBRuleDefinition getRuleDefinition() {
			return calcDef;
		}

	}

	public void execute() throws Exception {
		int started = 0, failed = 0;
		
		ITBRuleDefinition ruleDef = TBRuleDefinitionCache.getCache().
		getRuleDefinition(calcOptions.getRuleDefinitionId(), false);
		// Logs the warning at 100 percent and returns before context is created.
		if(!ruleDef.isEnabled())	{
			log(17,WARN_CALCULATION_DISABLED,100, Arrays.asList((ruleDef.getName())));
			return;
		}

		final TBCalcManager calcMgr = new TBCalcManager(getAccessToken());

		context = new BulkStartEvaluationContext( getAccessToken(), calcMgr.getServiceFactory(), ruleDef);
		context.setAttribute(BulkRunCalculationsProcess.EMAIL_VAR_CALC_NAME,ruleDef.getName());

        // Built even when explicit ids are given, because PagedResourcesResultByIds also takes the
        // options.
        HierFindResourceOptions options = getFindResourceOptions(context,calcOptions.getRuleDefinitionId(),calcOptions.getResultsPerPage());
        
        PagedResourcesResult result;
        if(calcOptions.getResourceIds() != null) {
        	result = new  PagedResourcesResultByIds(context,options,calcOptions.getResourceIds());
        }else {
        	result =  new PagedResourcesResult(context,options);
        }
        
        // The email's object count is the full type count for a search run, or the number of ids
        // supplied otherwise.
        if(calcOptions.getResourceIds() == null) {
        	// we need to get the count of objects for  resource ids
            FindResourceList totalCount = (FindResourceList)new ResourceManager(context.getAccessToken()).findResources(getTotalCountFindResourceOptions(context,calcOptions.getRuleDefinitionId()));	                
            // Math.max keeps the count from going negative if the search reports a negative total.
            context.setAttribute(EMAIL_VAR_OBJECT_COUNT, Math.max(0,totalCount.getTotalResultCount()));
        }else {
            context.setAttribute(EMAIL_VAR_OBJECT_COUNT,calcOptions.getResourceIds().size());
        }

		// total is the number that buildQueueFromObjectList reports. Both counters start there, so
		// when nothing is queued the polling loop never runs.
		int total = calcMgr.buildQueueFromObjectList(context, new TBCalcAuroraManager(context.getAccessToken()), result, ruleDef.getId());
		int currentRecord = total;
		int lastLogRecord = total;

		/* Wake up the calc job queue manager to get the service started processing immediately.*/
		TBCalcQueueJobsManager.getInstance().wakeupAll();
		
		// progress is logged roughly every tenth of the batch
		double updateInterval = total < 100 ? (total+1) : Math.ceil(total/10);

		// Used only to read the calc stats for this rule while waiting.
		ITBRuleService ruleSvc = new TBRuleServiceImpl(calcMgr.getSession(), calcMgr.getServiceFactory());
		
		
		log(8,INFO_RESOURCE_COUNT,0, Arrays.asList(new String[]{String.valueOf(total)}));
		long lastPercentUpdate = System.currentTimeMillis();

		// Progress is measured from how many objects remain in this rule's calc queue, not from
		// per-object results. Note that total/10 above is integer division, so 255 objects give an
		// interval of 25. Under 100 objects the interval is total+1, so the milestone branch never
		// fires and only the timed branch reports.
		while(currentRecord > 0) {

			Map<Id, TBCalcCounts> stats = ruleSvc.getCalcStats(Collections.singleton(ruleDef.getId()));
			
			TBCalcCounts stat = stats.get(ruleDef.getId());		
			// Objects of this rule still waiting in the calc queue. The loop ends when this
			// reaches zero.
			currentRecord = stat.getObjectsInCalcQueue();

			int processedCount = total - currentRecord;
	
			// Logs a milestone message once more than updateInterval objects have drained since
			// the last one. For example, with total 255 the milestone is logged when 26 have left
			// the queue. Otherwise it sends a percent-only update at most once every 2 seconds.
			if((lastLogRecord - currentRecord) > updateInterval){
				log(8,INFO_CALCULATION_PROCESSED,getProcessPercentComplete(processedCount, total),Arrays.asList(new String[]{String.valueOf(processedCount)}));
				lastLogRecord = currentRecord;
			}else if((2000 < (System.currentTimeMillis() - lastPercentUpdate))){
				// Despite its name, this holds the overall percent. The single-argument log turns
				// it into an increment over _percentCompleted.
				int delta = getProcessPercentComplete(processedCount, total);
				if(delta > 0){
					log(delta);
				}
				lastPercentUpdate = System.currentTimeMillis();
			}

			Thread.sleep(500l);
		}
		// Read once more after the queue is empty. Objects with calc errors count as failed and
		// the rest as successful. For example, 200 queued with 3 errors gives 197 successful and 3
		// failed.
		Map<Id, TBCalcCounts> stats = ruleSvc.getCalcStats(Collections.singleton(ruleDef.getId()));
		TBCalcCounts stat = stats.get(ruleDef.getId());		
		failed = stat.getObjectsWithCalcErrors();
		started = total - failed;

		context.setAttribute(EMAIL_VAR_SUCCESSFUL_CALCULATION_COUNT, started);
		context.setAttribute(EMAIL_VAR_FAILED_CALCULATION_COUNT, failed);
		// Stores "block" when any calculation failed and "none" otherwise, as the value of
		// DISPLAY_FAILURE.
		context.setAttribute(EMAIL_VAR_DISPLAY_FAILURE, failed > 0 ? "block" : "none");

		if (failed > 0) {
			// Lists the failed objects only when at least one failed, so FAILURES is otherwise
			// never set.
			buildFailureMessage(ruleDef, calcMgr);
		}

		// The final message uses a different status when failures exist. Its parameters are the
		// successful count, the failed count and "0".
		log(failed > 0 ? 24 : 16, INFO_CALCULATION_COMPLETED, 100, Arrays.asList(new String[]{String.valueOf(started),String.valueOf(failed),"0"}));

	} // execute
	/**
	 * Searches objects of the rule's type whose calculation log field refers to the rule's name.
	 * It logs each hit and appends the localized failure part, with attributes filled from that
	 * object. The combined text is stored as the FAILURES attribute.
	 */
	private void buildFailureMessage(ITBRuleDefinition calcDef, TBCalcManager calcMgr) throws Exception {
		StringBuffer failureMsg = new StringBuffer();
		ContentTypeId ctId = MetadataCache.getContentType(calcDef.getObjectType()).getContentTypeId();

		// build a search based on all of the failures for calc fields 
		HierFindResourceOptions options = new HierFindResourceOptions();
		ContentTypeCriteria ctc = new ContentTypeCriteria(ctId);
	  
		InCondition inCond = new InCondition();
		inCond.setAttribute(MetadataCache.getPropertyType(CALC_LOG_FIELD).getPropertyTypeId());
		inCond.setOperator(9);
		inCond.addValue(calcDef.getName());
		ctc.addCondition(inCond);

        options.addCriteria(ctc);
        options.setIncludeTotalCount(true);
        options.setIncludeCustomProperties(true);
        options.setIncludeVersion(false);
        // only care about one version
        options.setLabelId(new LabelId(-1L));

        options.setPagingOn(true);
        options.setPageNum(1);

        // Paging is on with page 1 and both limits equal MAX_FAILURE_IN_EMAIL, so at most that
        // many failures are read.
        options.setResultsPerPage(MAX_FAILURE_IN_EMAIL);
        options.setMaxResults(MAX_FAILURE_IN_EMAIL);

        options.setIncludeCalcStatus(true);

        IResourcesResult result = (IResourcesResult)(new PagedResourcesResultByIds(context,options,null)); 

        // build message with failure info
        for(Iterator<? extends IResourcesResult.IWFResource> it = result.iterator(); it.hasNext(); ){
        	IResourcesResult.IWFResource r = it.next();
			// Logs each failed object by name and resource id.
			log(9, r.getGRCObject().getName(), 0, null, Arrays.asList(new String[]{r.getResourceId().toString()}), null);
        	// A child context per object makes the attribute replacement read fields of that
        	// object. The locale comes from the parent context's user.
        	EvaluationContext childContext = new EvaluationContext(context,r.getGRCObject());
        	failureMsg.append(WFEvaluationUtil.replaceStringAttributes(
        			childContext, 
        			calcMgr.getServiceFactory().
        			createConfigurationService().
        			getLocalizedApplicationText(EMAIL_FAILURE_PART,
        					WFEvaluationUtil.getLocale(context,context.getUser())),
        					context.getUser(), true));
        }

		context.setAttribute(EMAIL_VAR_FAILURES, failureMsg.toString());
	}

    public void postProcessing( int status ) 
    {
        // Skipped when execute stopped early. A failed send is only logged, so it does not change
        // the process outcome.
        if( context != null )
        {
            try
            {
            	// Sends the email only to the user of the context.
            	WFNotificationUtil.notify(context, Collections.singletonList(context.getUser().getName()),EMAIL_SUBJECT,EMAIL_BODY);
            }
            catch( Exception e )
            {
                LoggerFactory.getSimpleLogger().error( "Failed to send email to submitter of the bulk run calculation action.", e );
            }
        }
    }
    
	private int getProcessPercentComplete(int recordsProcessed, int totalRecords) {
		// Truncates to a whole percent. For example, 37 of 200 processed gives 18.
		return (new Double(100*((double)recordsProcessed/(double)totalRecords))).intValue();		
	}
	
    /**
     * Log the resource performing the function along with the supplied message     
     */
    private void log(final int status,
                     String messageKey, int percent, List<String> params )
        throws Exception
    {
        // Looks up the localized pattern. params is converted with toArray, so it must not be
        // null.
        I18NStringKey key = I18NApplicationStringKeyCache.getKey(messageKey);      
        // Reports only the increase over the highest percent so far, never a negative one. For
        // example, with 40 logged earlier, a call with 100 passes 60.
        log( status, MessageFormat.format( key.getKeyValue(), params.toArray() ), 
              Math.max(percent-_percentCompleted,0),
              key.getKeyId(), params );
        // Raises the high-water mark only, so a lower percent later neither lowers it nor logs
        // negative progress.
        if( percent > _percentCompleted )
        {
            _percentCompleted = percent;
        }
    }


    private void error( String messageKey, List<String> params, Throwable cause, ErrorMessageId errorId )
        throws Exception
    {
        I18NStringKey key = I18NApplicationStringKeyCache.getKey(messageKey);      
        String message = MessageFormat.format( key.getKeyValue(), params.toArray() );
        
        throw new ExternalProcessException( message, key.getKeyId(),
                params, cause, errorId );
    }

	private void log(int percent )
		throws Exception {

	// Progress-only entry with status 8, using the same increment rule as the keyed log.
	log(8, Math.max(percent-_percentCompleted,0));
	if( percent > _percentCompleted )
	{
		_percentCompleted = percent;
	}
	}


}
