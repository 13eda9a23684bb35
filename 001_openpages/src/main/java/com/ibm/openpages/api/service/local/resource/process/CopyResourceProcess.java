/*
 * Runs as a queued external process that copies each resource in a supplied id list under one
 * parent resource, logging progress and optionally emailing a result. execute checks the email
 * server first when a result email is wanted, then loads the parent, logs a start message and
 * copies the ids in chunks. postProcessing later sends the email only if that check succeeded, and
 * it turns off the session keep-alive that the constructor turned on. The log helpers share
 * _percentCompleted, so each entry carries only the increase since the last one. Failures other
 * than ExternalProcessException are rethrown as one, with an error id taken from the cause when it
 * has one.
 */
package com.ibm.openpages.api.service.local.resource.process;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.application.EmailOptions;
import com.ibm.openpages.api.application.EmailUtil;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.service.framework.process.ProcessUtil;
import com.openpages.aurora.service.registry.AuroraRegistry;
import com.openpages.aurora.util.ArgumentList;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.admin.process.AbstractExternalProcess;
import com.openpages.sdk.admin.process.ExternalProcessException;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.application.util.ObjectNameUtil;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.common.IOpenpagesException;
import com.openpages.sdk.common.InvalidArgumentException;
import com.openpages.sdk.i18n.I18NCache;
import com.openpages.sdk.i18n.I18NContentTypeString;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.repository.CopyOptions;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.LevelOptions;
import com.openpages.sdk.repository.NodeListOptions;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceExistsException;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNode;
import com.openpages.sdk.repository.SetId;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Copies a set of Resources from an Object List to a specified Resource.
 */
public class CopyResourceProcess extends AbstractExternalProcess
{
	private static final long serialVersionUID = -7734945633603444962L;

	private static final String QUEUE_NAME = "copyResource.queue";
	private static final int DEFAULT_CONCURRENCY = 1;
	/**
	 * Both the transaction timeout and the concurrent job limit are read from the registry under
	 * this path.
	 */
	private static final String REGISTRY_COPY_RESOURCES = "/OpenPages/Platform/Processes/Copy Resources";
	private static final String REGISTRY_CONCURRENT_JOBS = REGISTRY_COPY_RESOURCES + "/Concurrent Copy Jobs";

    public static final String STATUS_QUEUED                    = "com.resource.copy.status.queued";
    public static final String ERROR_INTERNAL                   = "com.resource.copy.internal.error";
    public static final String INFO_PROCESSED                   = "com.resource.copy.status.processed";
    public static final String INFO_STARTING                    = "com.resource.copy.start";
    public static final String ERROR_ASSOCIATE_PERMISSION       = "com.exception.file.access.associate";
    public static final String WARN_EMAIL_SERVER_CONNECTION     = "com.questionnaire.process.warn.no.email.server.connection";
    public static final String WARN_EMAIL_SERVER_CONFIGURATION  = "com.questionnaire.process.warn.no.email.server.configuration";
    /**
     * assembleNewObjectName appends this suffix to the copy names built in copyResource.
     */
    public static final String RESOURCE_NAME_EXTENSION			= ".txt";
    
    private final OpenpagesSession _session;
    private final SetId _setId;
    private List<ResourceId> _copyResourceIds;
    private LabelId _reportingPeriodId;
    private String _copyObjectName;
    /**
     * Must be non-null, because copyResource unboxes it once for every id it copies.
     */
    private Boolean _isEntityCopy;
    private final CopyOptions _options;
    
    private final CopyMoveResourceProcessOptions _processOptions;

    /**
     * Highest percent logged so far; the log helpers report only the amount above it and never
     * lower it.
     */
    private int _percentCompleted = 0;
    /**
     * Set by execute before logStartMessage and copyResource run; both of them, and
     * parentContainsChildWithName, read it, so they depend on that order.
     */
    private Resource _parentResource;
    
    /**
     * Becomes true only when validateEmailSvr connects; postProcessing reads it to decide whether
     * to send the result email.
     */
    private boolean _hasValidEmailSvr;
    
    /**
     * Constructs a copy resource process.
     * @param setId                 Set id.
     * @param copyResourceIds       Object list of resources to be copied.
     * @param parentResourceId      Resource id of the new parent resource.
     * @param reportingPeriodId     Resource id of a reporting period.
     * @param copyObjectName		Object name.
     * @param isEntityCopy			Is Entity copy
     * @param options               Resource copy options.
     * @param processOptions        Process options.
     * @param session               Open Pages session.
     */
	public CopyResourceProcess(
			SetId setId, 
			List<ResourceId> copyResourceIds,
			ResourceId parentResourceId,
			LabelId reportingPeriodId,
			String copyObjectName,
			Boolean isEntityCopy,
			CopyOptions options, 
			CopyMoveResourceProcessOptions processOptions,
			OpenpagesSession session)
	{
		// The parent id is stored as the process's internal object id, and getResourceId casts it
		// back to a ResourceId.
		super(250, parentResourceId, true);

		setName("Copy Resources");
		setDescription(" ");
		
		_session = session;
		// Keep-alive stays on for the whole run; postProcessing turns it off at the end.
		_session.setKeepAlive(true);
		_setId = setId;
		_copyResourceIds = copyResourceIds;
		_reportingPeriodId = reportingPeriodId;
		_copyObjectName = copyObjectName;
		_isEntityCopy = isEntityCopy;
		_options = options;
		_processOptions = processOptions;
	}

	/**
	 * @see com.openpages.sdk.admin.process.AbstractExternalProcess#getTransactionTimeout()
	 */
	public int getTransactionTimeout()
	{
		return ProcessUtil.getTransactionTimeout(REGISTRY_COPY_RESOURCES);
	}

	/**
	 * @see com.openpages.sdk.admin.process.AbstractProcess#initialize()
	 */
	public void initialize()
	throws Exception
	{
		// Re-initialises the shared session with this process's access token and the local-service
		// flag, so the repository and i18n calls made later in execute go through it.
		Map params = new HashMap();
		params.put("access.token", getAccessToken());
		params.put("use.local.service", new Boolean(true));
		_session.reInit(params);
	}
	
	protected OpenpagesSession getSession()
	{
		return _session;
	}
	
	protected ResourceId getResourceId()
	{
		return (ResourceId) getInternalObjId();
	}

	private String getLocalContentTypeName(ContentTypeId id) 
	throws Exception
	{
		I18NService i18nSvc = _session.getI18NService();
		LocaleId localeId = _session.getLocaleId();

		// With no session locale, the registry default locale is used, or en_US if the registry
		// has none.
		if (localeId == null)
		{
			String defaultLocale = AuroraRegistry.getStringValue(
					"/OpenPages/Platform/Globalization/Default Locale", "en_US");
			localeId = I18NCache.getLocale(defaultLocale).getLocaleId();
		}

		I18NContentTypeString contentTypeString = (I18NContentTypeString) (Object) i18nSvc
				.getObjectString(id, localeId);

		// Returns null when no localized string exists for the content type.
		return (contentTypeString == null ? null : contentTypeString.getSingularLabel());
	}

	/**
	 * Formats the localized message with params and logs the gain over _percentCompleted. For
	 * example, with 40 already logged, percent 55 logs 15 and stores 55, while percent 30 logs 0
	 * and leaves 40.
	 */
	private void log(int status, String messageKey, int percent, List<String> params) 
	throws Exception 
	{
		I18NService i18nSvc = _session.getI18NService();
		log(status, MessageFormat.format(getKeyValue(messageKey, i18nSvc), params
				.toArray()), Math.max(percent - _percentCompleted, 0),
				getKeyId(messageKey, i18nSvc), params);
		if (percent > _percentCompleted) 
		{
			_percentCompleted = percent;
		}
	}

	/**
	 * Never returns normally: it always throws an ExternalProcessException that carries the
	 * formatted message, the params, the cause and the error id.
	 */
	private void error(String messageKey, List<String> params, Throwable cause, ErrorMessageId errorId) 
	throws Exception 
	{
		I18NService i18nSvc = _session.getI18NService();
		String message = MessageFormat.format(getKeyValue(messageKey, i18nSvc), params.toArray());
		throw new ExternalProcessException(message, getKeyId(messageKey, i18nSvc), params, cause, errorId);
	}

	/**
	 * Progress-only entry with status 8 that follows the same increment rule as the message form
	 * of log.
	 */
	private void log(int percent) 
	throws Exception 
	{
		log(8, Math.max(percent - _percentCompleted,  0));
		if (percent > _percentCompleted) 
		{
			_percentCompleted = percent;
		}
	}

	/**
	 * @see com.openpages.sdk.admin.process.AbstractExternalProcess#getQueueName()
	 */
	public String getQueueName() 
	{
		return QUEUE_NAME;
	}
	
	/**
	 * Gets the concurrency level from the registry.
	 */
	public int getMaxConcurrency()
	{
		// A registry value that cannot be parsed as a number is ignored, and the limit stays at 1.
		int max = DEFAULT_CONCURRENCY;
		
		try
		{
			max = Registry.getIntValue(REGISTRY_CONCURRENT_JOBS, DEFAULT_CONCURRENCY);
		}
		catch (NumberFormatException nbe)
		{
			// Value could not be read, just return the default values, exception is
			// purposefully ignored.
		}
		
		return max;
	}

	/**
	 * @see com.openpages.sdk.admin.process.AbstractExternalProcess#logQueueMessage(int, String)
	 */
	public void logQueueMessage(int status, String msg)
	{
		// Only status 200004 writes the queued message; any failure while logging it is swallowed
		// so queueing still goes ahead.
		if (status == 200004)
		{
			try
			{
				I18NService i18nSvc = _session.getI18NService();
				log(2,
						getKeyValue(STATUS_QUEUED, i18nSvc),
						0, 
						getKeyId(STATUS_QUEUED, i18nSvc),
						null);
			}
			catch (Exception e)
			{
				// Queued message is not that important. Purposefully ignore exception.
			}
		}
	}
	
	public void execute()
    throws Exception 
    {
		try
		{
			if (_processOptions.isSendResultEmail())
			{
				// The email check runs before any copying, so its warnings appear in the log ahead
				// of the start message.
				validateEmailSvr();
			}
			_parentResource = loadResource();
	    	logStartMessage();
	    	copyResource();
		}
		catch (ExternalProcessException epe)
		{
			// Rethrown as is, so that errors already raised through error() are not wrapped a
			// second time.
			throw epe;
		}
		catch (Exception e)
		{
			ErrorMessageId errorId=null;
			// A code of -2 is not used, so errorId stays null unless the IOpenpagesException
			// branch supplies one.
			if (e instanceof OpenPagesException && ((OpenPagesException) e).getCode() != null && ((OpenPagesException) e).getCode().getCode() != -2L  )
			{
				errorId = new ErrorMessageId(((OpenPagesException) e).getCode().getCode()); 
			}
			else if (e instanceof IOpenpagesException && ((IOpenpagesException) e).getErrorMessage() != null)
			{
				errorId = ((IOpenpagesException) e).getErrorMessage().getErrorId();
			}
			// error() always throws, so execute ends here with the original exception as the
			// cause.
			error(ERROR_INTERNAL, Collections.singletonList(e.getMessage()), e, errorId);
		} 
    }

	private void logStartMessage() 
	throws Exception 
	{
		// The start message receives the number of ids, the parent's localized type name and the
		// parent's name, and it is logged at 2 percent.
		String []params = { String.valueOf(_copyResourceIds.size()), getLocalContentTypeName(_parentResource.getContentTypeId()), _parentResource.getName(false) };
		log(8, INFO_STARTING, 2, Arrays.asList(params));
	}

	private Resource loadResource()
	throws Exception
	{
		RepositoryService rs = _session.getRepositoryService();
		return rs.getResource(getResourceId());
	}
	
	private void copyResource() 
	throws Exception 
	{
        RepositoryService rs = _session.getRepositoryService();

		int length = _copyResourceIds.size();
		// Sets how many copied ids must pass between full progress messages. For example, with
		// 1000 ids, a minimum chunk of 50 and a maximum of 10 reports, the result is max(min(1000,
		// 50), 1000 / 10) = 100.
		int chunkSizeForReport = Math.max(
				Math.min(length, _processOptions.getMinimumReportChunkSize()),
				length / _processOptions.getMaximumReportCount());

		int index = 0;
		int lastReportIndex = 0;

		while (index < length) 
		{
			int end = Math.min(index + _processOptions.getChunkSize(), length);

			// Copies the sublist into a new list, so the loop does not work directly on a view of
			// _copyResourceIds.
			ArrayList<ResourceId> children = new ArrayList<ResourceId>(_copyResourceIds.subList(index, end));

			index = end;

			// Copy this chunk of resources to the new parent object
			for( ResourceId copyResourceId:children)
			{
				if(_isEntityCopy)
				{
					// In entity mode every copy is named _copyObjectName plus the suffix, and a
					// parent child that already has that exact name stops the whole run with
					// ResourceExistsException.
					String newCopyObjectName = assembleNewObjectName(_copyObjectName);
					if( parentContainsChildWithName( newCopyObjectName ) )
					{
						throw new ResourceExistsException(
								null, ErrorMessageCache.getMessage(-3213), null, null,
								newCopyObjectName );
					}
					rs.copyAssociatedResource(_setId, copyResourceId , getResourceId() , newCopyObjectName, _options );
				}
				else
				{
					// In the other mode the name comes from generateAutoName for the parent; the
					// suffix is added only when StringUtil.isGood accepts that name, and no
					// duplicate check is made.
					String newCopyObjectName = ObjectNameUtil.generateAutoName(_copyObjectName, _parentResource , 2, _session );
					if( StringUtil.isGood( newCopyObjectName ) ) 
					{
						newCopyObjectName = assembleNewObjectName(newCopyObjectName);
					}
					rs.copyAssociatedResource(_setId, copyResourceId , getResourceId() , newCopyObjectName, _options );
                    
				}
			}

			List<String> params = new ArrayList<String>(Collections.singletonList(String.valueOf(index)));

			// Add 10% to the processing progress since we've already done the preparation work by now
			int percent = 10 + ((index * 90) / (length));

			// A full processed message is logged only once chunkSizeForReport ids have passed
			// since the last one; the other chunks log progress only.
			if ( index - lastReportIndex >= chunkSizeForReport ) 
			{
				this.log(8, INFO_PROCESSED, percent, params);
				lastReportIndex = index;
			} 
			else 
			{
				this.log(percent);
			}
		}
	}

	/**
	 * @param newCopyObjectName
	 * @return true if parent already has a child with provided name
	 * @throws Exception 
	 */
	private boolean parentContainsChildWithName(String newCopyObjectName)
	throws Exception
	{
		// Fetches the parent's associations one level deep, filtered to the parent's own content
		// type and to the reporting period when one is set, and then compares each child's name
		// exactly with String.equals.
		if (_setId == null)
			throw new InvalidArgumentException(-100, new ArgumentList("setId"));
			
		if (getResourceId() == null)
			throw new InvalidArgumentException(-100, new ArgumentList("parentId"));
		
		List<ContentTypeId> contentTypeIdList = new ArrayList<ContentTypeId>();
		
		if(_parentResource.getContentTypeId() != null) 
		{
			contentTypeIdList.add(_parentResource.getContentTypeId());
		}
		
		NodeListOptions options = new NodeListOptions();
		options.setShowLocks(true);
		if ((contentTypeIdList != null) && (contentTypeIdList.size() > 0))
		{
			options.includeContentTypes((ArrayList)contentTypeIdList);
		}
		if(_reportingPeriodId != null)
		{
			options.setLabelId(_reportingPeriodId);
		}
		
		options.setDefaultLevelOptions(new LevelOptions());
		
		// A depth of 1 means only direct children are checked for a matching name.
		ResourceNode parentNode = _session.getRepositoryService().getNodes(_setId, getResourceId(), 1, options);
		
		List<ResourceNode> children = new ArrayList<ResourceNode>();
		
		// When getNodes returns null the list stays empty, so the method returns false.
		if (parentNode != null) {
			children = parentNode.getAssociations();
		}
				
		Iterator<ResourceNode> itr = children.iterator();
		
		while(itr.hasNext()){
			ResourceNode child = itr.next();
			if (newCopyObjectName.equals(child.getResource().getName())){
				return true;
			}
		}
		
		return false;
	}
	
	private String assembleNewObjectName(String newName) 
	throws Exception
	{		
		return newName + RESOURCE_NAME_EXTENSION;
	}
	
	/**
	 * Validate Email Server, trying up to three times. If the email server is not accessible,
	 * log a warning to the process log.
	 * @throws Exception 
	 */
	private void validateEmailSvr()
	throws Exception
	{
		// Tries to connect up to three times in a row, with no pause between attempts. After the
		// third failure it logs a warning with status 9 at 1 percent and lets the run continue
		// with _hasValidEmailSvr still false.
		boolean reconnect = true;
		int retry = 0;

		while (reconnect) 
		{
			try 
			{
				retry++;
				EmailUtil.connect(new EmailOptions());

				reconnect = false;
				_hasValidEmailSvr = true;
			}
			catch (Exception e) 
			{
				if (retry >= 3) 
				{
					reconnect = false;
					
					// An empty server name gives the configuration warning; any other name gives
					// the connection warning.
					if( EmailUtil.getServer().isEmpty() )
					{
						this.log(9, WARN_EMAIL_SERVER_CONFIGURATION, 1, Arrays.asList(new String[] { EmailUtil.getServer() }));
					}
					else
					{
						this.log(9, WARN_EMAIL_SERVER_CONNECTION, 1, Arrays.asList(new String[] { EmailUtil.getServer() }));
					}
				}
			}
		}
	}
	
	/**
	 * Perform the post-processing steps necessary to finish this process.  If result
	 * emails are requested and the email server is valid, send the result email.
	 * Finally, turn off the session keep-alive.
	 * @param status  Status of the process.
	 */
	public void postProcessing(int status)
	{
		// The email is sent only when it was requested and the earlier check succeeded, and any
		// error while sending is logged rather than thrown.
		if (_processOptions.isSendResultEmail() && _hasValidEmailSvr)
		{
			try 
			{
				CopyResourceEmailUtil gen = new CopyResourceEmailUtil(getResourceId(), getProcessId(), _session);
				EmailOptions email = gen.getEmailOptions();
				EmailUtil.sendEmail(email);
			} 
			catch (Exception e) 
			{
				LoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}
		
		// Runs whether or not the email was sent, releasing the keep-alive set in the constructor.
		_session.setKeepAlive(false);
	}
}
