/*
 * Runs a queued background job that starts one workflow process definition on many repository
 * objects and emails the submitter a summary. execute loads the definition from the cache and
 * stops early if it is disabled; otherwise it builds a bulk evaluation context and a paged query
 * (limited to the given resource ids when there are any) and walks the results. For each object
 * with no active workflow it checks the applicability condition and lock, then starts the process
 * in a wrapped transaction, counting starts and failures. The counts and failure text are stored
 * as context attributes, and postProcessing sends the notification only when execute got far
 * enough to set context. Both log overloads share _percentCompleted so that progress is reported
 * as increments.
 */
package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.workflow.WFProcessDefinitionCache;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.StartProcessesOptions;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.common.objectid.LabelId;
import com.openpages.aurora.service.repository.resource.ResourceManager;
import com.openpages.sdk.admin.process.AbstractExternalProcess;
import com.openpages.sdk.admin.process.ExternalProcessException;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.common.TransactionWrapper;
import com.openpages.sdk.i18n.I18NApplicationStringKeyCache;
import com.openpages.sdk.i18n.I18NStringKey;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.repository.FindResourceList;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.search.ConditionGroup;
import com.openpages.sdk.search.ContentTypeCriteria;
import com.openpages.sdk.search.IsEmptyCondition;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Background process whose options come from the caller; execute must run before postProcessing,
 * since the notification reads the context that execute fills.
 */
public class StartWorkflowsProcess extends AbstractExternalProcess {

    private static final long            serialVersionUID          = 6068842893061223529L;

    // log messages
    public static final String           WARN_WORKFLOW_DISABLED    = "com.wf.process.warn.disabled";

    /**
     * Message keys are resolved through the I18N string key cache in log(), and their text is
     * formatted with the given parameters.
     */
    public static final String           ERROR_WORKFLOW_FAILED_TO_START = "com.wf.process.error.failedToStart";

    public static final String           INFO_RESOURCE_COUNT       = "com.wf.process.info.resourceCount";

    public static final String           INFO_WORKFLOW_PROCESSED        = "com.wf.process.info.processed";

    public static final String           INFO_WORKFLOW_COMPLETED   = "com.wf.process.info.completed";
    
    /**
     * Caps how many failure fragments go into the email text; the failure count itself is not
     * capped.
     */
    public static int MAX_FAILURE_IN_EMAIL = 100;

    // Notification-related constants 
    public static final String           EMAIL_SUBJECT = "com.wf.email.template.bulk.start.subject";
    /**
     * Localized template keys used for the completion email; the failure part is rendered once per
     * recorded failure.
     */
    public static final String           EMAIL_BODY = "com.wf.email.template.bulk.start.body";
    public static final String           EMAIL_FAILURE_PART =  "com.wf.email.template.bulk.start.failure.part";
    /**
     * Attribute names under which execute stores the summary figures on the evaluation context
     * before the notification is sent.
     */
    public static final String           EMAIL_VAR_OBJECT_COUNT = "OBJECT_COUNT";
    public static final String           EMAIL_VAR_SUCCESSFUL_WORKFLOW_COUNT = "SUCCESSFUL_WORKFLOW_COUNT";
    public static final String           EMAIL_VAR_SKIPPED_WORKFLOW_COUNT = "SKIPPED_WORKFLOW_COUNT";
    public static final String           EMAIL_VAR_FAILED_WORKFLOW_COUNT = "FAILED_WORKFLOW_COUNT";
    /**
     * Holds "block" when there were failures and "none" otherwise.
     */
    public static final String           EMAIL_VAR_DISPLAY_FAILURE = "DISPLAY_FAILURE";
    public static final String           EMAIL_VAR_FAILURES = "FAILURES";
    
    /**
     * context stays null if execute returns early for a disabled definition, which makes
     * postProcessing skip the email.
     */
    StartProcessesOptions wfOptions;
    EvaluationContext context;
    /**
     * Highest progress percentage already reported; the log overloads send only the increase over
     * this value.
     */
    private int _percentCompleted = 0;

    public StartWorkflowsProcess(StartProcessesOptions wfOptions) {
        super( 280, null, true );
        setName( "Start workflows in bulk" );
        setDescription( " " );
        this.wfOptions = wfOptions;
    }

    public String getQueueName() {
        // For example the queue name becomes "op.queue." followed by this class's fully qualified
        // name.
        return "op.queue." + StartWorkflowsProcess.class.getName();
    }

    public int getMaxConcurrency() {
        return 1;
    }

    public int getTransactionTimeout() {
        return 0;
    }

    /**
     * Create the paged query for resources without a workflow state that match the applicability condition.
     * @param context
     * @param processDefinitionId
     * @param resourcesPerPage
     * @return query options
     * @throws WFServiceException
     */
    public static HierFindResourceOptions getFindResourceOptions( EvaluationContext context, Id processDefinitionId, Integer resourcesPerPage ) throws WFServiceException {
        // Looks up the definition (second argument false) to find the object type that the query
        // returns.
        HierFindResourceOptions options = new HierFindResourceOptions();
        IWFProcessDefinition procDef = WFProcessDefinitionCache.getCache().getProcessDefinition( processDefinitionId, false );
        ContentTypeId objectTypeId = MetadataCache.getContentType( procDef.getObjectType() ).getContentTypeId();
        ContentTypeCriteria criteria = new ContentTypeCriteria( objectTypeId );
        ConditionGroup condGroup = new ConditionGroup();
        condGroup.setAndOr( 1 );

        // add search condition on Workflow State is empty
        IsEmptyCondition cond = new IsEmptyCondition();
        // Requiring an empty Workflow State leaves out objects that already carry a workflow
        // state.
        PropertyType prop = MetadataCache.getPropertyType( "System Workflow Fields.Workflow State" );
        cond.setAttribute( prop.getPropertyTypeId() );
        condGroup.addCondition( cond );

        // add search conditions from applicability condition
        WFEvaluationUtil.applicabilityEvalToSDKCondition( context, procDef.getCondition(), condGroup );
        // The group combines the empty-state condition with the conditions that WFEvaluationUtil
        // adds from the applicability condition.
        criteria.addCondition( condGroup );
        options.addCriteria( criteria );
        options.setReturnType( objectTypeId );
        options.setIncludeTotalCount( true );
        options.setIncludeCustomProperties( true );
        options.setIncludeVersion( false );
        options.setLabelId( new LabelId( -1L ) );
        options.setIncludeLocks( true );
        options.setCheckAclFor( 1 );
        // Paging starts at page 1; the paged result object fetches the rest.
        options.setPagingOn( true );
        options.setPageNum( 1 );

        // If resourcesPerPage has value greater than 0, use it to return number of resources per page; otherwise, use registry value
        options.setResultsPerPage( resourcesPerPage != null && resourcesPerPage > 0 ? resourcesPerPage : Registry.getIntValue(
                "/OpenPages/Platform/Workflow Implementations/OpenPages/Default Results Per Page", 100 ) );
        // Page size example: 50 gives 50, while null, 0 or -5 fall back to the registry entry,
        // with 100 passed as the fallback.
        return options;
    }

    /**
     * Create a simplified query to determine the total number of resources that the workflow could process.
     * @param context
     * @param processDefinitionId
     * @return query options
     * @throws WFServiceException
     */
    public static HierFindResourceOptions getTotalCountFindResourceOptions( EvaluationContext context, Id processDefinitionId ) throws WFServiceException {
        // Count-only query over every object of the definition's type, with no workflow-state or
        // applicability conditions.
        HierFindResourceOptions options = new HierFindResourceOptions();
        IWFProcessDefinition procDef = WFProcessDefinitionCache.getCache().getProcessDefinition( processDefinitionId, false );
        ContentTypeId objectTypeId = MetadataCache.getContentType( procDef.getObjectType() ).getContentTypeId();
        ContentTypeCriteria criteria = new ContentTypeCriteria( objectTypeId );
        options.addCriteria( criteria );
        options.setReturnType( objectTypeId );
        options.setIncludeTotalCount( true );
        // Only the count is requested, so no object data or custom properties come back.
        options.setReturnOnlyCounts( true );
        options.setIncludeCustomProperties( false );
        options.setIncludeVersion( false );
        options.setLabelId( new LabelId( -1L ) );
        options.setCheckAclFor( 1 );
        return options;
    }

    @Override
    public void execute() throws Exception {
        int started = 0;
        int failed = 0;

        IWFProcessDefinition procDef = WFProcessDefinitionCache.getCache().getProcessDefinition( wfOptions.getProcessDefinitionId(), false );
        // A disabled definition logs a warning at 100 percent and returns before context is set,
        // so no email follows.
        if ( !procDef.isEnabled() ) {
            log( 17, WARN_WORKFLOW_DISABLED, 100, Arrays.asList( new String[] { procDef.getName() } ) );
            return;
        }

        // The manager is bound to this job's access token; its service factory is shared by the
        // bulk context and every per-object context.
        WFProcessManager procMgr = new WFProcessManager( getAccessToken() );
        context = new WorkflowBulkEvaluationContext( getAccessToken(), procMgr.getServiceFactory(), procDef );

        // Run query to get the resources (based on wfOptions) the workflow should process.
        IResourcesResult result = new PagedResourcesResultByIds( context, getFindResourceOptions( context, wfOptions.getProcessDefinitionId(), wfOptions
                .getResultsPerPage() ), wfOptions.getResourceIds() );

        // add stats to the context
        if ( wfOptions.getResourceIds() == null ) {
            // No resource list given, so run a count query to know the number of affected objects.
            FindResourceList totalCount = ( FindResourceList ) new ResourceManager( context.getAccessToken() ).findResources( getTotalCountFindResourceOptions(
                    context, wfOptions.getProcessDefinitionId() ) );
            // Math.max keeps a negative total result count from becoming the object count.
            context.setAttribute( EMAIL_VAR_OBJECT_COUNT, Math.max( 0, totalCount.getTotalResultCount() ) );
        }
        else {
            // With explicit ids the object count is just the number of ids, whatever the query
            // returns.
            context.setAttribute( EMAIL_VAR_OBJECT_COUNT, wfOptions.getResourceIds().size() );
        }

        // iterate through the iResourceResult, log every 10% of the records and update the percentage at most every 2 seconds
        Iterator<IResourcesResult.IWFResource> it = result.iterator();
        int total = result.getTotalResultCount();
        int currentRecord = 0;
        // Progress interval: total 50 gives 51, which the record counter does not reach, so only
        // timed updates are logged; total 250 gives 25, logging at records 25, 50 and so on.
        double updateInterval = total < 100 ? total + 1 : Math.ceil( total / 10 );
        
        StringBuilder failureMsg = new StringBuilder();

        // Reports the number of objects found without advancing progress.
        log( 8, INFO_RESOURCE_COUNT, 0, Arrays.asList( new String[] { String.valueOf( total ) } ) );
        long lastPercentUpdate = System.currentTimeMillis();
        while ( it.hasNext() ) {
            currentRecord++;
            // Each object gets its own transition context holding the resource and definition.
            final WFTransitionContext childContext = new WFTransitionContext( getAccessToken(), procMgr.getServiceFactory(), it.next().getGRCObject(), procDef );

            // Objects that already have active workflow ids are passed over and count as neither
            // started nor failed.
            if ( !( childContext.getResource().getActiveWorkflowIds() != null && childContext.getResource().getActiveWorkflowIds().size() != 0 ) ) {
                try {
                    // Evaluate if the resource should be transitioned, and exclude locked objects.
                    if ( ( procDef.getCondition() == null || WFEvaluationUtil.evaluateCondition( childContext, procDef.getCondition(), null ) )
                            && !childContext.getResource().isLocked() ) {
                        // Objects that fail the condition or are locked are skipped silently;
                        // eligible ones start the process inside a TransactionWrapper using this
                        // job's access token.
                        TransactionWrapper.execute( new TransactionWrapper.Command() {
                            @SuppressWarnings("deprecation")
							@Override
                            public void execute() throws Exception {
                                procMgr.startProcess( childContext.getProcessDefinition(), childContext.getResourceId(), null, null, null, childContext.getResource() );
                            }
                        }, getAccessToken() );
                        // Counted only when the wrapped start returns without throwing.
                        started++;
                    }
                }
                catch ( Exception e ) {
                    // An exception from condition evaluation or from the start is logged with the
                    // object name and counted as a failure.
                    log( 9, ERROR_WORKFLOW_FAILED_TO_START, 0, Arrays.asList( new String[] { childContext.getResource().getName() } ) );
                    LoggerFactory.getLogger().error( "Failed to start workflow for " + childContext.getResourceId(), e );
                    
                    // Example: with 150 failures only the first 100 add a localized fragment, yet
                    // failed reaches 150.
                    if (failed < MAX_FAILURE_IN_EMAIL) {
                        failureMsg.append( WFEvaluationUtil.replaceStringAttributes( childContext, procMgr.getServiceFactory().createConfigurationService()
                                .getLocalizedApplicationText( EMAIL_FAILURE_PART, WFEvaluationUtil.getLocale( context, context.getUser() ) ), context.getUser(),
                                true ) );
                    }
                    failed++;
                }
            }

            // The timed branch runs only on records that fall off the interval, and sends progress
            // once more than two seconds have passed since the last timed update.
            if ( currentRecord % updateInterval == 0 ) {
                log( 8, INFO_WORKFLOW_PROCESSED, getProcessPercentComplete( currentRecord, total ), Arrays.asList( new String[] { String
                        .valueOf( currentRecord ) } ) );
            }
            else if ( 2000 < ( System.currentTimeMillis() - lastPercentUpdate ) ) {
                int delta = getProcessPercentComplete( currentRecord, total );
                // A zero delta is not sent, but the timestamp is still refreshed.
                if ( delta > 0 ) {
                    log( delta );
                }
                lastPercentUpdate = System.currentTimeMillis();
            }
        }

        context.setAttribute( EMAIL_VAR_SUCCESSFUL_WORKFLOW_COUNT, started );
        context.setAttribute( EMAIL_VAR_FAILED_WORKFLOW_COUNT, failed );
        // Skipped is the object count minus started and failed: 40 objects, 30 started and 2
        // failed give 8 skipped.
        context.setAttribute( EMAIL_VAR_SKIPPED_WORKFLOW_COUNT, ( ( Integer ) context.getAttribute( EMAIL_VAR_OBJECT_COUNT ) ).intValue() - started - failed );
        context.setAttribute( EMAIL_VAR_DISPLAY_FAILURE, failed > 0 ? "block": "none" );
        context.setAttribute( EMAIL_VAR_FAILURES, failureMsg.toString() );

        // The final status depends on whether any start failed, and percent 100 reports whatever
        // progress remains.
        log(failed > 0 ? 24 : 16, INFO_WORKFLOW_COMPLETED, 100, Arrays.asList( new String[] { String.valueOf( started ), String.valueOf( failed ),
                String.valueOf( total - started - failed ) } ) );
    }
    
    @Override
    public void postProcessing( int status ) {
        if ( context != null ) {
            try {
                // The summary goes only to the user of the context; a send error is logged and not
                // rethrown, so it does not change the job's outcome.
                WFNotificationUtil.notify( context, Collections.singletonList( context.getUser().getName() ), EMAIL_SUBJECT, EMAIL_BODY );
            }
            catch ( Exception e ) {
                LoggerFactory.getSimpleLogger().error("Failed to send email to submitter of the bulk workflow start action.", e);
            }
        }
    }
   
    private int getProcessPercentComplete( int recordsProcessed, int totalRecords ) {
        // Truncates rather than rounds: 37 of 120 records gives 30.83, reported as 30.
        return new Double( 100.0 * recordsProcessed / totalRecords ).intValue();
    }

    // Logs a localized message and reports only the progress made since the last update.
    private void log( int status, String messageKey, int percent, List<String> params ) throws Exception {
        I18NStringKey key = I18NApplicationStringKeyCache.getKey( messageKey );
        // Example: with 30 already reported and percent 50, the delta sent is 20 and the stored
        // value becomes 50; a lower percent sends 0 and leaves it unchanged.
        log( status, MessageFormat.format( key.getKeyValue(), params.toArray() ), Math.max( percent - _percentCompleted, 0 ), key.getKeyId(), params );
        if ( percent > _percentCompleted ) {
            _percentCompleted = percent;
        }
    }

    private void error( String messageKey, List<String> params, Throwable cause, ErrorMessageId errorId ) throws Exception {
        I18NStringKey key = I18NApplicationStringKeyCache.getKey( messageKey );
        String message = MessageFormat.format( key.getKeyValue(), params.toArray() );
        // Builds the localized message from the key and parameters, then always throws it as an
        // ExternalProcessException carrying the cause and error id.
        throw new ExternalProcessException( message, key.getKeyId(), params, cause, errorId );
    }

    private void log( int percent ) throws Exception {
        // Progress-only update at status 8: with 40 already reported, percent 45 sends 5.
        log( 8, Math.max( percent - _percentCompleted, 0 ) );
        if ( percent > _percentCompleted ) {
            _percentCompleted = percent;
        }
    }

}
