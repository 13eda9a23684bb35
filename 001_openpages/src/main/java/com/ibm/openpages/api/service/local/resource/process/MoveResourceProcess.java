package com.ibm.openpages.api.service.local.resource.process;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.application.EmailOptions;
import com.ibm.openpages.api.application.EmailUtil;
import com.ibm.openpages.api.service.local.application.ApplicationUtils;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.service.framework.process.ProcessUtil;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.process.AbstractExternalProcess;
import com.openpages.sdk.admin.process.ExternalProcessException;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.application.util.ApplicationUtil;
import com.openpages.sdk.application.util.ObjectTypeUtil;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.common.IOpenpagesException;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeSummary;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.MoveException;
import com.openpages.sdk.repository.MoveOptions;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceUtil;
import com.openpages.sdk.repository.SetId;
import com.openpages.sdk.security.Group;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Process responsible for moving a (set of) object instance(s) from one location to another. <br/>
 * A single instance of MoveResourceProcess is used to move all object instance(s) included in the SetId argument.
 * <br/>
 * The number of resources moved between status messages is determined by the configuration properties defined in the options instance<br/>
 * by {@link CopyMoveResourceProcessOptions#getMinimumReportChunkSize()} and {@link CopyMoveResourceProcessOptions#getMaximumReportCount()}.
 */

public class MoveResourceProcess extends AbstractExternalProcess {

    private static final long serialVersionUID = -8893576013911716789L;
    
    private static final String QUEUE_NAME = "moveResource.queue";
    private static final int DEFAULT_CONCURRENCY = 1;
    private static final String REGISTRY_MOVE_RESOURCES = "/OpenPages/Platform/Processes/Move Resources";
    private static final String REGISTRY_CONCURRENT_JOBS = REGISTRY_MOVE_RESOURCES + "/Concurrent Move Jobs";
    
    public static final String REGISTRY_HIERARCHICAL_MOVE = "/OpenPages/Applications/GRCM/Object Move/Allow Hierarchical Moves";
    public static final String STATUS_QUEUED = "com.resource.move.status.queued";
    public static final String ERROR_INTERNAL = "com.resource.move.internal.error";
    public static final String INFO_PROCESSED = "com.resource.move.status.processed";
    public static final String INFO_STARTING = "com.resource.move.start";
    public static final String ERROR_ASSOCIATE_PERMISSION = "com.exception.file.access.associate";
    public static final String WARN_EMAIL_SERVER_CONNECTION = "com.questionnaire.process.warn.no.email.server.connection";
    public static final String WARN_EMAIL_SERVER_CONFIGURATION = "com.questionnaire.process.warn.no.email.server.configuration";

    /** Session opened on the process's creator's behalf. */
    @SuppressWarnings("compatibility:-3042895048301305968")
	private final OpenpagesSession _session; 
    /** SetId representing the set of resources to be moved from a source location to a target resource. */
    private final SetId _setId; 
    /** List of the Ids of the source resources to be moved to the target resource. */
    private List<ResourceId> _sourceResourceIds; 
    /** ContentTypeId of the source resources. */
    @SuppressWarnings("compatibility:3437139707103659426")
	private final ContentTypeId _sourceContentTypeId; 
    /** MoveOptions passed to the repository when moving associated resources. */
    private final MoveOptions _options; 
    /** CopyMoveResourceProcessOptions used to configure execution of this move process. */
    private final CopyMoveResourceProcessOptions _processOptions; 
    /**
     * Highest progress percentage reported so far. The log methods pass only the increase over
     * this value, so reported progress never goes backwards.
     */
    private int _percentCompleted = 0; 
    /** Resource to which source resources are to be moved. */
    private Resource _targetResource; 
    
	/**
	 * True only after a successful connection in validateEmailSvr. It stays false when result
	 * emails are disabled, which blocks sending in postProcessing.
	 */
	private boolean _hasValidEmailSvr; 

    public MoveResourceProcess(SetId setId, List<ResourceId> sourceResourceIds, ResourceId destinationResourceId, ContentTypeId sourceContentTypeId, MoveOptions options, CopyMoveResourceProcessOptions processOptions, OpenpagesSession session) {
        super(255, destinationResourceId, true);
        setName("Move Resources");
        setDescription("Move Resources");

        _session = session;
        // The session is kept alive until postProcessing switches this off, so the result email
        // can still use it after execute ends.
        _session.setKeepAlive(true);

        _setId = setId;
        _sourceContentTypeId = sourceContentTypeId;
        _sourceResourceIds = sourceResourceIds;
        _options = options;
        _processOptions = processOptions;
    }

    @Override
    public int getTransactionTimeout() {
        return ProcessUtil.getTransactionTimeout(REGISTRY_MOVE_RESOURCES);
    }

    @Override
    public void initialize() throws Exception {
        // The session is re-initialised with the process access token before execute runs.
        Map params = new HashMap();
        params.put("access.token", getAccessToken());
        params.put("use.local.service", new Boolean(true));
        _session.reInit(params);
    }

   protected OpenpagesSession getSession() {
        return _session;
    }

    /**
     * This id is used as the move target, and loadResource loads it as the target resource.
     */
    protected ResourceId getResourceId() {
        return (ResourceId) getInternalObjId();
    }

    /**
     * Logs a translated status message and records the progress.
     * @param percent Portion of work completed: 0 ... 100
     */
    private void log(int status, String messageKey, int percent, List<String> params) throws Exception {
        I18NService i18nSvc = _session.getI18NService();
        // For example, with 40 already recorded, percent 55 reports 15 and stores 55. Percent 30
        // reports 0 and leaves 40. The params list must not be null here.
        log( status, MessageFormat.format(getKeyValue(messageKey, i18nSvc), params.toArray()), Math.max(percent - _percentCompleted, 0), getKeyId(messageKey, i18nSvc), params );
        if (percent > _percentCompleted) {
            _percentCompleted = percent;
        }
    }

    /**
     * Throws an ExternalProcessException carrying the translated error message.
     */
    private void error( String messageKey, List<String> params, Throwable cause, ErrorMessageId errorId ) throws Exception {
        I18NService i18nSvc = _session.getI18NService();
        // The message text comes from errorId, not messageKey. The key only supplies the message
        // key id.
        String translatedString = _session.getI18NService().getErrorString(errorId, _session.getLocaleId()).getTranslatedString();
        String message = MessageFormat.format(translatedString, params.toArray());
        // This always throws, so a call to error never returns normally.
        throw new ExternalProcessException( message, getKeyId(messageKey, i18nSvc), Collections.singletonList(message), cause, errorId );
    }

    /**
     * Records the progress without a message.
     * @param percent Portion of work completed: 0 ... 100
     */
    private void log(int percent) throws Exception {
        this.log( 8, Math.max(percent - _percentCompleted, 0) );
        if (percent > _percentCompleted) {
            _percentCompleted = percent;
        }
    }

    @Override
    public String getQueueName() {
        return QUEUE_NAME;
    }

    /**
     * Returns number of concurrent move resource process jobs permitted.
     */
    @Override
    public int getMaxConcurrency() {
        int max = DEFAULT_CONCURRENCY;
        try {
            // An unparsable registry value falls back to the default of one concurrent job.
            max = Registry.getIntValue(REGISTRY_CONCURRENT_JOBS, DEFAULT_CONCURRENCY);
        } catch (NumberFormatException nfe) {
            // default to DEFAULT_CONCURRENCY,  this block could be reached here if invalid registry setting
        }
        return max;
    }

    /**
     * Queues log message.
     */
    @Override
    public void logQueueMessage(int status, String msg) {
        // Only this status logs the queued message. Any failure while logging is swallowed so
        // queueing is never interrupted.
        if (status == 200004) {
            try {
                I18NService i18nSvc = _session.getI18NService();
                log(2, getKeyValue(STATUS_QUEUED, i18nSvc), 0, getKeyId(STATUS_QUEUED, i18nSvc), null);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void execute() throws Exception {
        try {
        	// The email server is checked before any move. Failure only logs a warning and does
        	// not stop the move.
        	if( _processOptions.isSendResultEmail() ) {
        		validateEmailSvr();
        	}
            _targetResource = loadResource();

            // Log starting message.
            logStartMessage();
            
            // Move the resource to the target location
            ContentType contentType = MetadataCache.getContentType(_sourceContentTypeId);
            
            // These types can be moved only through the associated-resource path, and only when
            // the hierarchical-move registry flag is true. Otherwise the move fails with the type
            // name as the message parameter.
            if( ObjectTypeUtil.isMaster(contentType.getContentTypeId())
            	|| ObjectTypeUtil.isSelfContained(contentType.getName())
            	|| ApplicationUtil.isMilestone(contentType.getName())
            	) {
            	// master, self-contained and milestone objects can only be moved hierarchically
            	
            	if ( !Registry.getBooleanValue(REGISTRY_HIERARCHICAL_MOVE, false) ) {
                    // Move is not allowed.
                    throw new MoveException( -3218, Collections.singletonList(contentType.getName()));
                }
                else {
                	// Hierarchical move is allowed.
                	// Move associated resources and associate them with the target context.
                	moveAssociatedResource();
                }
            }
            else {
            	// All other types take the plain move path.
            	moveResource();
            }

        } catch (ExternalProcessException epe) {
            // rethrow: error already reported
            throw epe;
        } catch (Exception e) {
            ErrorMessageId errorId = null;
            IOpenpagesException oe = null;
            List<String> parameters = Collections.singletonList(e.getMessage());
            // A code of -2 is not used as an error id, and the exception then falls through to the
            // next check.
            if (e instanceof OpenPagesException && ((OpenPagesException) e).getCode() != null && ((OpenPagesException) e).getCode().getCode() != -2) {
                // the API carries the error id in the code
                errorId = new ErrorMessageId(((OpenPagesException) e).getCode().getCode());
                oe = (IOpenpagesException) e;
            } else if (e instanceof IOpenpagesException && ((IOpenpagesException) e).getErrorMessage() != null) {
                errorId = ((IOpenpagesException) e).getErrorMessage().getErrorId();
                oe = (IOpenpagesException) e;
            }
            if (oe != null && oe.getParameters() != null) {
            	// The error arguments replace the bare exception message, each converted to a
            	// string. Null arguments stay null.
            	parameters=(List) ResourceUtil.determineErrorArguments(e, _session).stream()
            	.map(object -> Objects.toString(object, null))
            	.collect(Collectors.toList());
            }
            error(ERROR_INTERNAL, parameters, e, errorId);
        }
    }

    /**
     * Logs start of process and identifies destination resource.
     */
    private void logStartMessage() throws Exception {
        // Parameters are the number of resources, the target's parent path and the target name.
        // For example, full path "/A/B/C" gives "/A/B". The full path must contain "/" or
        // substring throws.
        String[] params = {
            String.valueOf(_sourceResourceIds.size()),
            _targetResource.getFullPath().substring(0, _targetResource.getFullPath().lastIndexOf("/")),
            _targetResource.getName(false)
        };
        // The start message records 2% progress.
        log(8, INFO_STARTING, 2, Arrays.asList(params));
    }

    /**
     * Retrieves the resource from the repository.
     * @return Resource instance for ResourceId
     */
    private Resource loadResource() throws Exception {
        RepositoryService rs = _session.getRepositoryService();
        return rs.getResource(getResourceId());
    }
    
    /**
     * Move the associated resources of the source object to the target 
     * context.</br>
     * @see 
     * 	<li>{@link RepositoryService#validateMoveAssociatedResources(SetId, List, ResourceId)}</li>
     *  <li>{@link RepositoryService#moveAssociatedResource(SetId, ResourceId, ResourceId, MoveOptions)}</li>
     */
    private void moveAssociatedResource() throws Exception {
    	RepositoryService rs = _session.getRepositoryService();

    	int length = _sourceResourceIds.size();
        // For example, with 1000 resources, a minimum chunk of 50 and a maximum of 10 reports,
        // max(min(1000,50), 100) = 100, so a message is logged every 100. With 30 resources the
        // value is max(30, 3) = 30, so only the end is reported. The maximum report count must not
        // be zero.
        int chunkSizeForReport = Math.max(Math.min(length, _processOptions.getMinimumReportChunkSize()), length/ _processOptions.getMaximumReportCount());
        int index = 0;
        int lastReportIndex = 0;

        while (index < length) {
            // The chunk size must be positive, or index never advances and the loop never ends.
            int end = Math.min((index + _processOptions.getChunkSize()), length);
            // The sublist is copied so the chunk does not depend on the source list.
            ArrayList<ResourceId> source = new ArrayList<ResourceId>(_sourceResourceIds.subList(index, end));
            index = end; // advance index to next respective

            // Validation covers one chunk at a time. Chunks already moved stay moved if a later
            // chunk fails validation.
            rs.validateMoveAssociatedResources(_setId, source, getResourceId());
            
            for (ResourceId sourceResourceId : source) {
            	Resource sourceResource = _session.getRepositoryService().getResource(sourceResourceId);
            	ContentTypeSummary objectType = _session.getMetaDataService().getContentTypeSummary(sourceResource.getContentTypeId());
            	boolean isEntity = ApplicationUtils.isBusinessEntity(objectType.getName());
            	ResourceId oldParentEntityId = null ;
            	if( isEntity == true ) {
            		// The entity's group name is its name without extension, then "^", then its
            		// resource id.
            		StringBuilder entityGroupName = new StringBuilder(StringUtil.removeExtension(sourceResource.getName())); 
                	entityGroupName.append("^").append(sourceResource.getResourceId().getId());
                	Group entityGroup = _session.getSecurityService().getGroupWithoutMembers(entityGroupName.toString());
                	List groups = entityGroup.getGroups();
                	// The old parent is read from the first parent group before the move, since it
                	// cannot be recovered once the entity has moved.
                	Group parentGroup = (Group)groups.get(0);
                	oldParentEntityId = (ResourceId)parentGroup.getContextResourceId();   
            	}
            	rs.moveAssociatedResource(_setId, sourceResourceId, getResourceId(), _options); 
            	if( isEntity )
            	{
            		// Cached actors are refreshed for both the new and the old parent context
            		// after an entity moves.
            		_session.getSecurityService().refreshCachedActorsWithContext(getResourceId());
            		_session.getSecurityService().refreshCachedActorsWithContext(oldParentEntityId);
            	}
            }

            List<String> params = new ArrayList<String>( Collections.singletonList(String.valueOf(index)) );
            // The first 10% covers start-up and the remaining 90% is spread over the resources.
            // For example, with 200 resources and 50 done, 10 + 4500/200 = 32.
            int percent = 10 + ((index * 90) / length); // 10% completed for validation + index current record processed / total records

            // A message is logged only once enough resources have been moved since the last one.
            // Otherwise only the percentage is recorded, so the final chunk may produce no
            // message.
            if (index - lastReportIndex >= chunkSizeForReport) {
                // only emit log message when check point reached
                log(8, INFO_PROCESSED, percent, params);
                lastReportIndex = index;
            } else {
                // record last completed percentage
                this.log(percent);
            }
        }

    }

    /**
     * Move the source resources one at a time to the target context.<br/>
     * @see 
     * 	<li>{@link RepositoryService#validateMoveResources(List,ResourceId)} </li>
     * <li>{@link RepositoryService#moveResource(ResourceId,ResourceId)} </li>
     */
    private void moveResource() throws Exception {
    	RepositoryService rs = _session.getRepositoryService();

        int length = _sourceResourceIds.size();
        int chunkSizeForReport = Math.max(Math.min(length, _processOptions.getMinimumReportChunkSize()), length / _processOptions.getMaximumReportCount());
        int index = 0;
        int lastReportIndex = 0;

        while (index < length) {
            int end = Math.min((index + _processOptions.getChunkSize()), length);
            ArrayList<ResourceId> source = new ArrayList<ResourceId>(_sourceResourceIds.subList(index, end));
            index = end; // advance index to next respective

            // The whole chunk is validated before any resource in it is moved, then resources are
            // moved one by one.
            rs.validateMoveResources(source, getResourceId());
            for (ResourceId sourceResourceId : source) 
            {
            	rs.moveResource(sourceResourceId, getResourceId());    
            }

            List<String> params = new ArrayList<String>( Collections.singletonList(String.valueOf(index)) );
            int percent = 10 + ((index * 90) / length); // 10% completed for validation + index current record processed / total records

            if (index - lastReportIndex >= chunkSizeForReport) {
                // only emit log message when check point reached
                log(8, INFO_PROCESSED, percent, params);
                lastReportIndex = index;
            } else {
                // record last completed percentage
                this.log(percent);
            }
        }

    }

    /**
     * Checks that the email server can be reached.
     */
    private void validateEmailSvr() throws Exception {
    	
        // First we call EmailUtil#connect() up to 3 times. 
        // If we do not succeed in 3 tries we proceed to the next step:
        // 	* get the email server address by EmailUtil#getServer().
        // 	* from the email server address we will deduce if its value is empty.
        //		* if this is the case, then the email server is not configured
        //		  and we log a warning to communicate that.
        //    * otherwise, the email server has been configured but cannot be accessed:
        //		  here we log a warning to communicate that we were not able to connect to the email server.
    	boolean isReconnectionRequired = true; 
    	// There are at most three attempts, with no delay between them. Warnings are logged only
    	// after the third failure, at 1% progress.
    	int retryCount = 0;
    	do {
    		try {
                retryCount++;
                EmailUtil.connect( new EmailOptions() );
                isReconnectionRequired = false; // thus ending the while loop
                _hasValidEmailSvr = true;
            }
            catch (Exception e) {
                if ( retryCount >= 3 )
                {
                    isReconnectionRequired = false;
                    if ( EmailUtil.getServer().isEmpty() )
                    {
                         log(9, WARN_EMAIL_SERVER_CONFIGURATION, 1, Arrays.asList(EmailUtil.getServer()));
                    }
                    else
                    {
                    	log(9, WARN_EMAIL_SERVER_CONNECTION, 1, Arrays.asList(EmailUtil.getServer()));
                    }
                }
            }
    	}while( isReconnectionRequired );        
    }

    
    /**
     * Will send an email to the user that started the process
     * if sending the result email is enabled in the process options
     * and the email server could be reached.<br/>
     */
    @Override
    public void postProcessing(int status) {
    	// if we need to generate email and the email-server is correctly configured.
    	if( _processOptions.isSendResultEmail() && _hasValidEmailSvr ) { 
	        try {
	               
	        	// Any failure here is only logged, so a failed email never changes the process
	        	// outcome.
	        	MoveResourceEmailUtil gen = new MoveResourceEmailUtil(getResourceId(), getProcessId(), _session);
	        	
	            // The ids must be set before the email options are built, because the subject and
	            // content need them.
	            gen.setMovedResourcesIds(_sourceResourceIds);
	        	
	            // generate the email options
	        	final EmailOptions email = gen.getEmailOptions();
	            
	        	// send the email!
	            EmailUtil.sendEmail(email);
	        }
	        catch (Exception e) {
	        	LoggerFactory.getLogger().error( e.getMessage(), e );
	    	}
    	}
    	
        // Keep-alive is turned off on every path, whether or not an email was sent.
        _session.setKeepAlive(false);
    }
}
