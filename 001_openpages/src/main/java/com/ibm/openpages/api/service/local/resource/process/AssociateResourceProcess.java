package com.ibm.openpages.api.service.local.resource.process;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.application.EmailOptions;
import com.ibm.openpages.api.application.EmailUtil;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.service.framework.process.ProcessUtil;
import com.openpages.aurora.service.registry.AuroraRegistry;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.process.AbstractExternalProcess;
import com.openpages.sdk.admin.process.ExternalProcessException;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.application.util.ObjectNameUtil;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.common.IOpenpagesException;
import com.openpages.sdk.i18n.I18NCache;
import com.openpages.sdk.i18n.I18NContentTypeString;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.metadata.ContentTypeAssociation;
import com.openpages.sdk.metadata.ContentTypeAssociationMap;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.Acl;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.SetId;
import com.openpages.sdk.repository.SetNotFoundException;
import com.openpages.sdk.search.ContentTypeCriteria;
import com.openpages.sdk.security.ActorId;
import com.openpages.sdk.security.SecurityService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * This external process associates child resources with a parent resource in a Set.
 * 
 */
public class AssociateResourceProcess extends AbstractExternalProcess {

    private static final long serialVersionUID = -7734945633603444962L;

    private static final String QUEUE_NAME = "associateResource.queue"; //$NON-NLS-1$

    private static final int DEFAULT_CONCURRENCY = 1;
    
    private static final String REGISTRY_ASSOCIATE_RESOURCES = "/OpenPages/Platform/Processes/Associate Resources"; //$NON-NLS-1$
    private static final String REGISTRY_CONCURRENT_JOBS = REGISTRY_ASSOCIATE_RESOURCES + "/Concurrent Associate Jobs"; //$NON-NLS-1$
    private static final String REGISTRY_KEY_LOCK_ASSOC_PATH = "/OpenPages/Applications/GRCM/Locked Objects/Allowed Associations/"; //$NON-NLS-1$        

    public static final String STATUS_QUEUED = "com.resource.association.status.queued"; //$NON-NLS-1$
    public static final String WARN_AlREADY_ASSOCIATED = "com.resource.association.warn.exists"; //$NON-NLS-1$
    public static final String WARN_RESOURCE_LOCKED = "com.resource.association.warn.locked"; //$NON-NLS-1$
    public static final String ERROR_TOO_MANY_PERMISSION = "com.resource.association.too.many.errors"; //$NON-NLS-1$
    public static final String ERROR_INTERNAL = "com.resource.association.internal.error"; //$NON-NLS-1$
    public static final String INFO_PROCESSED = "com.resource.association.status.processed"; //$NON-NLS-1$
    public static final String INFO_STARTING = "com.resource.association.start"; //$NON-NLS-1$
    public static final String ERROR_ASSOCIATE_PERMISSION = "com.exception.file.access.associate"; //$NON-NLS-1$
    public static final String WARN_EMAIL_SERVER_CONNECTION = "com.questionnaire.process.warn.no.email.server.connection"; //$NON-NLS-1$
    public static final String WARN_EMAIL_SERVER_CONFIGURATION = "com.questionnaire.process.warn.no.email.server.configuration"; //$NON-NLS-1$

    /** The regex used to separate individual objects. */
    private static final String DELIMITER_LIST_COMMA = ","; //$NON-NLS-1$    

    private final OpenpagesSession _session;

    private final SetId _setId;

    /** ResourceIds of the children to associate. */
    private List<ResourceId> _childResourceIds;

    private final AssociateResourceProcessOptions _options;

    /** The percent completion reported so far. */
    private int _percentCompleted = 0;

    /** The associating resource. */
    private ResourceSummary _parentSummary;
    
    /** Whether an email server is configured and accessible. */
    private boolean _hasValidEmailSvr;

    /**
     * Constructor.
     * @param setId The set the associations are added to.
     * @param parentResourceId The associating resource.
     * @param childResourceIds The resource ids to associate.
     * @param options The process options.
     * @param session The current OpenPages session.
     */
    public AssociateResourceProcess(final SetId setId, final ResourceId parentResourceId, 
        final List<ResourceId> childResourceIds, final AssociateResourceProcessOptions options, 
        final OpenpagesSession session) {
        super(240, parentResourceId, true);
        setName("Associate Resources"); //$NON-NLS-1$
        setDescription(" "); //$NON-NLS-1$
        _session = session;
        // Keep-alive stays on from construction until postProcessing turns it off, so the session
        // outlives the wait in the queue.
        _session.setKeepAlive(true);        
        _setId = setId;
        _childResourceIds = childResourceIds;
        _options = options;
    } 
    
    public int getTransactionTimeout() {
        return ProcessUtil.getTransactionTimeout(REGISTRY_ASSOCIATE_RESOURCES); 
    }

    public void initialize() throws Exception {
    	final Map params = new HashMap();
    	params.put("access.token", getAccessToken()); //$NON-NLS-1$
    	params.put("use.local.service", new Boolean(true)); //$NON-NLS-1$
    	// The session is re-initialised with the process access token before execute runs.
    	_session.reInit(params);
    }

    /**
     * Gets the session that is associated with this running process.
     * @return OpenPages Session that is associated with this running process.
     */
    protected OpenpagesSession getSession() {
        return _session;
    }

    /**
     * Gets the parent resource that the children are associated with.
     * @return Id of the associating resource.
     */
    protected ResourceId getResourceId() {
        return (ResourceId)getInternalObjId();
    } 

    private String getLocalContentTypeName(final ContentTypeId id) throws Exception {
        final I18NService i18nSvc = _session.getI18NService();

        LocaleId localeId = _session.getLocaleId();
        if (localeId == null) {
            // Used only when the session has no locale; "en_US" applies when the registry has no
            // value either.
            final String defaultLocale = AuroraRegistry.getStringValue("/OpenPages/Platform/Globalization/Default Locale", "en_US");
            localeId = I18NCache.getLocale(defaultLocale).getLocaleId();
        }

        final I18NContentTypeString contentTypeString = (I18NContentTypeString)(Object)i18nSvc.getObjectString(id, localeId);
        // Null when no localized string exists for the content type.
        return contentTypeString == null ? null : contentTypeString.getSingularLabel();
    }

    /**
     * Utility method for logging externalized messages. The message is formatted with
     * java.text.MessageFormat using the given substitution parameters.
     * @param status The log status.
     * @param messageKey The message key value.
     * @param percent The overall percent completed.
     * @param params The substitution parameters.
     * @throws Exception
     */
    private void log(final int status, final String messageKey, final int percent,
        final List<String> params) throws Exception {

        final I18NService i18nSvc = _session.getI18NService();
        // Progress is logged as an increment and never goes negative. With 10 already reported,
        // percent 37 logs 27; a later percent 5 logs 0 and the total stays 37.
        log(status, MessageFormat.format(getKeyValue(messageKey, i18nSvc), params.toArray()), 
            Math.max(percent - _percentCompleted, 0), getKeyId(messageKey, i18nSvc), params);

        if(percent > _percentCompleted) {
            _percentCompleted = percent;
        }
    }

    /**
     * Always throws, so nothing after a call to error runs.
     */
    private void error(final String messageKey, final List<String> params,
        final Throwable cause, final ErrorMessageId errorId) throws Exception {        
        final I18NService i18nSvc = _session.getI18NService();
        final String message = MessageFormat.format(getKeyValue(messageKey, i18nSvc), params.toArray());
        throw new ExternalProcessException(
            message, getKeyId(messageKey, i18nSvc), params, cause, errorId);
    }

    private void log(final int percent) throws Exception {
        // Same increment rule as the message form of log, without a message.
        log(8, Math.max(percent - _percentCompleted, 0));
        if(percent > _percentCompleted) {
            _percentCompleted = percent;
        }
    }

    public String getQueueName() {
        return QUEUE_NAME;
    }

    public int getMaxConcurrency() {
        int max = DEFAULT_CONCURRENCY;
        try {
        	// A registry value that is not a number falls back to one concurrent job.
        	max = Registry.getIntValue(REGISTRY_CONCURRENT_JOBS, DEFAULT_CONCURRENCY);
        }
        catch (NumberFormatException e) {
            // Ignore, use the default.
        }
        return max;
    }

	public void logQueueMessage(final int status, final String msg) {
		// Only this status logs the queued message. Any failure is swallowed, so queue logging
		// never stops the process.
		if (status == 200004) {
	        try {
				final I18NService i18nSvc = _session.getI18NService();
			    log(2,
			    		getKeyValue(STATUS_QUEUED, i18nSvc), 
		        		0, getKeyId(STATUS_QUEUED, i18nSvc), null);
	        }
	        catch (Exception e) {
	            // Ignore if we can't log the queue entry
	        }
		}
	}

	public void execute() throws Exception {
        try {
        	// Runs first so that _hasValidEmailSvr is set before postProcessing reads it.
        	if (_options.isSendResultEmail()) {
        		// Get email server
        		validateEmailSvr();
        	}
            // Load the parent resource
            _parentSummary = loadSummary();

            // Needs _parentSummary, so it must follow loadSummary. The count shown is taken before
            // duplicates and denied children are removed.
            logStartMessage();

            // Runs before validateAccess so that children already associated are neither
            // ACL-checked nor counted as permission errors.
            excludeDuplicates();

            validateAccess();

            associateChildren();
        }
        catch(ExternalProcessException epe) {
            // No translation required. Propagate exception.
            throw epe;
        }
        catch(Exception e) {
            ErrorMessageId errorId = null;
            // A code of -2 gives no error id.
            if(e instanceof OpenPagesException &&
               ((OpenPagesException)e).getCode() != null &&
               ((OpenPagesException)e).getCode().getCode() != -2) {
                errorId = new ErrorMessageId(((OpenPagesException)e).getCode().getCode());
            }
            else if(e instanceof IOpenpagesException &&
                    ((IOpenpagesException)e).getErrorMessage() != null) {
                errorId = ((IOpenpagesException)e).getErrorMessage().getErrorId();
            }
            error(
                ERROR_INTERNAL,
                Collections.singletonList(e.getMessage()),
                e,
                errorId);
        }
    }

    /**
     * Log the stuff to start the show.
     * @throws Exception
     */
    private void logStartMessage() throws Exception {
        final String nameDisplay = ObjectNameUtil.getNameTitleDisplay(_parentSummary);
        final String[] params = {
            String.valueOf(_childResourceIds.size()),
            getLocalContentTypeName(_parentSummary.getContentTypeId()),
            nameDisplay
        };
        log(8, INFO_STARTING, 2, Arrays.asList(params));
    }

    /**
     * Loads the summary of the associating resource.
     * @return Summary of the associating resource.
     * @throws Exception if any problem occurs.
     */
    private ResourceSummary loadSummary() throws Exception {
        final RepositoryService rs = _session.getRepositoryService();
        return rs.getResourceSummary(getResourceId());
    }

    /**
     * Removes any children that are already associated.
     * @throws Exception
     */
    private void excludeDuplicates() throws Exception {
        final List<ResourceId> existingChildren = getChildAssociations();
        // CollectionUtils.intersection keeps repeated ids, so the warning counts each repeat.
        final List<?> intersectionChildren = new ArrayList(CollectionUtils.intersection(_childResourceIds, existingChildren));
        if(intersectionChildren.size() > 0) {
            log(9, WARN_AlREADY_ASSOCIATED, 5, Collections.singletonList(String.valueOf(intersectionChildren.size())));
            // Changes in place the list passed to the constructor, so that list must be
            // modifiable. removeAll drops every occurrence.
            _childResourceIds.removeAll(existingChildren);
        }
    }

    /**
     * Revalidate that we have access to the source objects.
     * Make sure they're not locked as something will prevent the association
     * @throws Exception
     */
    @SuppressWarnings("boxing")
    private void validateAccess() throws Exception {
        final RepositoryService rs = _session.getRepositoryService();
        final MetaDataService ms = _session.getMetaDataService();
        final SecurityService ss = _session.getSecurityService();

        final ActorId actorId = ss.getActor(_session.getInfo().getUserName())
            .getActorId();
        final String parentNameDisplay = ObjectNameUtil.getNameTitleDisplay(_parentSummary);

        // First check if we can associate the parent object.
        Acl acl = rs.getEffectiveResourceAcl(actorId, _parentSummary.getResourceId());
     	// If the parent cannot be associated, the whole process fails before any child is checked.
     	if (acl.getCanAssociate() != 1) {
    		error(ERROR_ASSOCIATE_PERMISSION, Collections.singletonList(parentNameDisplay), null, null);
    	}

        final String parentObjectType = ms.getContentTypeNameForId(_parentSummary.getContentTypeId());
        
        // Now build a list of friendly children for the set
        final List<ResourceId> newChildren = new ArrayList<ResourceId>(_childResourceIds.size());
        final List<ContentTypeId> lockReportedChildTypes = new ArrayList<ContentTypeId>();
        int permissionErrorCount = 0;

        for(final Iterator<ResourceId> it = _childResourceIds.iterator(); it.hasNext(); ) {
        	final ResourceId id = it.next();

        	final ResourceSummary childSummary = rs.getResourceSummary(id);
        	// If given parent is locked, check if the child type can be associated with it.
        	if (_parentSummary.getIsLocked()) {
	            final String childObjectType = ms.getContentTypeNameForId(childSummary.getContentTypeId());
	            // Cannot be associate - say so and skip it.
	            if (!canAssociateWithLockedObject(parentObjectType, childObjectType)) {	
	            	// The locked warning is logged once per child content type, not once per
	            	// child.
	            	if (!lockReportedChildTypes.contains(childSummary.getContentTypeId())) {	            		
	            		log(9, WARN_RESOURCE_LOCKED, 10, Arrays.asList(new String[] { parentNameDisplay, getLocalContentTypeName(childSummary.getContentTypeId()) }));
	            		lockReportedChildTypes.add(childSummary.getContentTypeId());
	            	}
	            	continue;
	            }
        	}
            
        	// Check if user can associate child object.
        	acl = rs.getEffectiveResourceAcl(actorId, id);
        	if (acl.getCanAssociate() != 1) {
        		final String childNameDisplay = ObjectNameUtil.getNameTitleDisplay(childSummary);
        		log(9, ERROR_ASSOCIATE_PERMISSION, 10, Collections.singletonList(childNameDisplay));

        		// Check if we have exceeded the permission warning threshold.
        		if(++permissionErrorCount > _options.getMaximumPermissionErrors()) {
        			error(ERROR_TOO_MANY_PERMISSION, Collections.emptyList(), null, null);
        		}
        		continue;
        	}
        	newChildren.add(id);
        }
        // Keeps the original order, minus locked-out and denied children.
        _childResourceIds = newChildren;
    }

    /**
     * Associate the children.
     * @throws Exception
     */
    private void associateChildren() throws Exception {
        final RepositoryService rs = _session.getRepositoryService();
        final int length = _childResourceIds.size();
        // Defaults for 1000 children give max(min(1000,50), 1000/20)=50. For 30 children it is 30,
        // so one report at the end. For 5000 it is 250, keeping reports near the maximum count.
        // maximumReportCount must not be zero or this divides by zero.
        final int chunkSizeForReport = Math.max(Math.min(length, _options.getMinimumReportChunkSize()), 
            length / _options.getMaximumReportCount());
        int index = 0;
        int lastReportIndex = 0;
        while(index < length) {
            // chunkSize must be positive. With 0, end equals index and the loop never advances.
            final int end = Math.min(index + _options.getChunkSize(), length);
            // Copies the subList so the repository call gets its own list of this chunk.
            final List<ResourceId> children = new ArrayList(_childResourceIds.subList(index, end));
            index = end;
            rs.addAssociationsToSet(_setId, getResourceId(), children);

            final List<String> params = new ArrayList(Collections.singletonList(String.valueOf(index)));
            // With no children the loop is skipped, so length is never zero here. Example: index
            // 20 of 200 gives 10 + 9 = 19. index * 90 fits in an int only while index is below
            // about 23.8 million.
            final int percent = 10 + (index * 90 / length);
            // With chunkSize 20 and report size 50, messages appear at 60, 120, 180 and so on.
            // Other chunks only advance the percentage.
            if(index - lastReportIndex >= chunkSizeForReport) {
                log(8, INFO_PROCESSED, percent, params);
                lastReportIndex = index;
            }
            else {
                log(percent);
            }
        }
    }

    /**
     * Gets the list of child resources of the associating resource in the Set.
     * @return List of child resources of the associating resource.
     * @throws OpenpagesSessionException
     * @throws OpenpagesServiceException
     * @throws SetNotFoundException
     * @throws AccessDeniedException
     * @throws ContentTypeNotFoundException
     * @throws ResourceNotFoundException
     */
    private List<ResourceId> getChildAssociations() throws OpenpagesSessionException, OpenpagesServiceException, 
        SetNotFoundException, AccessDeniedException, ContentTypeNotFoundException, ResourceNotFoundException {
        final MetaDataService ms = _session.getMetaDataService();
        final ContentTypeAssociationMap associations = ms.getContentTypeAssociations();
        final List<ContentTypeAssociation> childAssociations = 
            associations.getChildContentTypeRules(_parentSummary.getContentTypeId());
        // Only association rules whose getIsSupported() is 1 are searched.
        final ArrayList<ResourceId> children = new ArrayList();
        for(final ContentTypeAssociation childAssociation : childAssociations) {
            if(childAssociation.getIsSupported() == 1) {
                children.addAll(getChildAssociations(childAssociation.getChildId()));
            }
        }
        return children;
    }

    /**
     * Gets the direct children of the given type that this resource is associated with in the Set.
     * 
     * @param childTypeId Which resources?
     * @return List of resources that are associated with this resource.
     * @throws OpenpagesSessionException
     * @throws OpenpagesServiceException
     * @throws SetNotFoundException
     * @throws AccessDeniedException
     * @throws ContentTypeNotFoundException
     */
    private List<ResourceId> getChildAssociations(final ContentTypeId childTypeId)
        throws OpenpagesSessionException, OpenpagesServiceException, SetNotFoundException, 
        AccessDeniedException, ContentTypeNotFoundException {
        final RepositoryService rs = _session.getRepositoryService();

        final HierFindResourceOptions options = new HierFindResourceOptions();
        options.setScopeResourceId(getResourceId());
        options.setReturnType(childTypeId);
        options.setIncludeCustomProperties(false);
        options.setIncludeVersion(false);
        // The label id value is used as it stands.
        options.setLabelId(new LabelId(-1L));
        options.setIncludeLocks(false);
        options.setIsTopDown(true);
        options.setIsMaterializeLargeText(false);
        options.setHonorPrimaryAssociation(false);
        options.setSetId(_setId);
        // Level 1 limits the search to direct children of the parent in this Set.
        options.setLevel(1);

        final ContentTypeCriteria ctTypeCriteria = new ContentTypeCriteria(childTypeId);
        // Matches the exact content type, not its subtypes.
        ctTypeCriteria.setRecurseContentType(false);
        options.addCriteria(ctTypeCriteria);

        final List<ResourceSummary> resultSet = rs.findResources(options);
        final ArrayList<ResourceId> assessments = new ArrayList();
        for(final ResourceSummary summary : resultSet) {
            assessments.add(summary.getResourceId());
        }
        return assessments;
    }

    /**
     * Verify that a business rule allows the child resource to be associated with a locked associating resource.
     * A registry setting contains the list of child types allowed for the parent type and
     * it must be checked to determine if the association can occur.
     * @param parentObjectType Associating resource type.
     * @param childObjectType Child resource type.
     * @return True if the associations can occur.
     */
    public static boolean canAssociateWithLockedObject(final String parentObjectType, final String childObjectType) {
        // The key is the fixed path plus the parent type name. A missing key reads as "", which
        // never allows the association.
        final String lockAssociate = Registry.getStringValue(REGISTRY_KEY_LOCK_ASSOC_PATH + parentObjectType, ""); //$NON-NLS-1$
        boolean allowLockAssociation = false;

        // Only parent types that allow associations while locked have registry entries
        if (!lockAssociate.isEmpty()) {
        	final String[] objectTypes = lockAssociate.split(DELIMITER_LIST_COMMA);
        	for (int i=0, objectTypeLength=objectTypes.length; i<objectTypeLength; i++) {
        		// Entries are trimmed, so "A, B" matches "B". The comparison is case-sensitive.
        		if (childObjectType.equals(objectTypes[i].trim())) {
        			allowLockAssociation = true;
        			break;		// Stop on first match
        		}
        	}
        }
        return allowLockAssociation;
    }
    
    /**
     * Is the email server contactable. Tries up to three times; a warning is logged
     * when all attempts fail.
     * @throws Exception
     */
    private void validateEmailSvr() throws Exception {
		// Tries up to three connects with no delay between them. On final failure a warning is
		// logged and nothing is thrown, and _hasValidEmailSvr stays false.
		int retry = 0;
		boolean reconnect = true;
		while(reconnect) {
			try {
				retry++;
				final EmailOptions options = new EmailOptions();
				EmailUtil.connect(options);
	    		reconnect = false;
	    		_hasValidEmailSvr = true;
	    	}
	    	catch(Exception e) {
	    		if(retry >= 3) {
					reconnect = false;
		    		// An empty server name logs the configuration warning; any other name logs the
		    		// connection warning.
		    		if (EmailUtil.getServer().isEmpty()) {
		    			log(9, WARN_EMAIL_SERVER_CONFIGURATION, 1, Arrays.asList(new String[] {EmailUtil.getServer()}));
		    		}
		    		else {
		    			log(9, WARN_EMAIL_SERVER_CONNECTION, 1, Arrays.asList(new String[] {EmailUtil.getServer()}));	    			
		    		}
	    		}
    		}
    	}
    }
    
    public void postProcessing(int status) {
		// Email goes out only if it was requested and the server validated. Send failures are only
		// logged, so the keep-alive reset below still runs.
		if (_options.isSendResultEmail() && _hasValidEmailSvr) {
			try {
				AssociateResourceEmailUtil gen = new AssociateResourceEmailUtil(getResourceId(), getProcessId(), _session);
				EmailOptions email = gen.getEmailOptions();
				EmailUtil.sendEmail(email);
			}
			catch (Exception e) {
				LoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}
    	 _session.setKeepAlive(false);
    }
}
