/*
 * Builds the localized subject and HTML body of the result email for a resource move. The status
 * code selects the message keys, and the translated templates are filled with MessageFormat. The
 * body gets the user name, a plural type label, the completion date, a report URL and one escaped
 * link per moved resource. setMovedResourcesIds must be called with a non-empty list before
 * getSubject or getContent runs. Otherwise the label and link builders throw a RuntimeException.
 */
package com.ibm.openpages.api.service.local.resource.process;

import com.openpages.aurora.common.AuroraEnv;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.application.util.ObjectNameUtil;
import com.openpages.sdk.cache.CacheException;
import com.openpages.sdk.common.InvalidArgumentException;
import com.openpages.sdk.i18n.I18NApplicationString;
import com.openpages.sdk.i18n.I18NContentTypeString;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.security.ActorNotFoundException;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

/**
 * This class overrides 2 functions in order to provide specific information to the email:
 * <li> {@link #getContent(int, Date)} </li>
 * <li> {@link #getSubject(int)} </li>
 */
public class MoveResourceEmailUtil extends AbstractResourceEmailUtil {

	//move
	public static final String SUBJECT_SUCCESS = "com.resource.move.email.subject.success";
    public static final String SUBJECT_WARNING = "com.resource.move.email.subject.warning";
    public static final String SUBJECT_ERROR   = "com.resource.move.email.subject.error";

    public static final String CONTENT_SUCCESS = "com.resource.move.email.content.success";
    public static final String CONTENT_WARNING = "com.resource.move.email.content.warning";
    public static final String CONTENT_ERROR   = "com.resource.move.email.content.error";    
    
	
    /**
     * Holds the caller's list by reference, so later changes to that list show up in the email. It
     * stays null until the setter is called, and null or empty makes building the subject or
     * content fail.
     */
    private List<ResourceId> _movedResourcesIds = null;
    
    
    public void setMovedResourcesIds(List<ResourceId> lIds) 
    { _movedResourcesIds = lIds; }
    
	public MoveResourceEmailUtil(ResourceId resourceId, ProcessId processId, OpenpagesSession session) 
			throws		OpenpagesSessionException, OpenpagesServiceException, 
						ActorNotFoundException, AccessDeniedException, 
						ResourceNotFoundException, CacheException, ContentTypeNotFoundException
	{
		super(resourceId, processId, session);
	}

	@Override
	public String getSubjectStringKey(int processStatus) 
	{
		String appStringKey ;
		// Status 16 picks the success key and 17 the warning key. Any other value, for example 0
		// or 18, falls through to the error subject.
		switch(processStatus) {
		case 16:   appStringKey = SUBJECT_SUCCESS; break;
		case 17:   appStringKey = SUBJECT_WARNING; break;
		default:   appStringKey = SUBJECT_ERROR;   break;
		}				
		return appStringKey;
	}

	@Override
	public String getContentStringKkey(int processStatus) 
	{	
		String appStringKey ;
		// Uses the same status mapping as the subject, but returns the body keys.
		switch(processStatus) {
		case 16:   appStringKey = CONTENT_SUCCESS; break;
		case 17:   appStringKey = CONTENT_WARNING; break;
		default:   appStringKey = CONTENT_ERROR;   break;
		}				
		return appStringKey;
	}     
	
	@Override
	protected String getContent(int processStatus, Date completionDate) throws 	OpenpagesSessionException, OpenpagesServiceException, 
																				InvalidArgumentException, LocaleNotFoundException 
	{
				
		// The argument order fixes the template placeholders: {0} user name, {1} plural label, {2}
		// formatted date, {3} report URL and {4} the concatenated link lines.
		I18NApplicationString content = _session.getI18NService().getApplicationString(getContentStringKkey(processStatus), getLocaleId());
		return MessageFormat.format(content.getTranslatedString(), 
				_userName,
				getTheNecessaryPluralLabel(),
				getFormattedCompletionDate(completionDate),
				getReportURL(),
				assembleListOfURLs());
	}

	@Override
	protected String getSubject(int processStatus) throws OpenpagesSessionException, OpenpagesServiceException 
	{
		// The subject template gets only one argument, the plural label, as {0}.
		I18NApplicationString subject = _session.getI18NService().getApplicationString(getSubjectStringKey(processStatus), getLocaleId());
		return MessageFormat.format(subject.getTranslatedString(), getTheNecessaryPluralLabel());
	}
	
	
	/**
	 * Takes {0} as the object URL and {1} as the escaped display name. Each line starts with a
	 * line break, so the list begins below the preceding text.
	 */
	private static String ONE_URL_LINE   
		= "<BR/><a target=\"_blank\" href=\"{0}\">{1}</a>";
	
	
	private String assembleListOfURLs() throws OpenpagesSessionException, OpenpagesServiceException
	{
		// Fails fast rather than returning an empty list when no ids were set.
		if(_movedResourcesIds==null || _movedResourcesIds.size()==0) {
			throw new RuntimeException("Bad logic!");
		}		
		String sRet = "";		
		
		final RepositoryService repSvc = _session.getRepositoryService();
		// An id whose summary is not found or not accessible is logged and skipped. The result can
		// therefore be an empty string even when the list is non-empty.
		for(ResourceId rid : _movedResourcesIds) {
			try {
				String objectDisplayName = ObjectNameUtil.getNameTitleDisplay( repSvc.getResourceSummary(rid) );
				// The display name is HTML-escaped before it goes into the anchor text.
				sRet += MessageFormat.format(ONE_URL_LINE, getObjectURL(rid), escapeHtml(objectDisplayName));
			} catch (ResourceNotFoundException e) {
				LoggerFactory.getLogger().error(e.getMessage(),e);
			} catch (AccessDeniedException e) {
				LoggerFactory.getLogger().error(e.getMessage(),e);
			}
		}

		return sRet;
	}
	
	
	
	/**
	 * Returns null for null input; any other string is escaped character by character.
	 */
	private static String escapeHtml(String text)
	{
		if (text == null) {
			return null;
		}
		// Characters are replaced one at a time, so an existing "&amp;" becomes "&amp;amp;" and is
		// never left as an entity. For example, "A&B <x>" gives "A&amp;B &lt;x&gt;".
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&':  sb.append("&amp;");  break;
			case '<':  sb.append("&lt;");   break;
			case '>':  sb.append("&gt;");   break;
			case '"':  sb.append("&quot;"); break;
			case '\'': sb.append("&#39;");  break;
			default:   sb.append(c);        break;
			}
		}
		return sb.toString();
	}

	private String getObjectURL(ResourceId rid)
	{
		String applicationUrl = AuroraEnv.getProperty(APPLICATION_URL);		
		// Appends the task-view path with the id's string form to the configured application URL
		// property.
		return applicationUrl+ MessageFormat.format("/app/jspview/react/grc/task-view/{0}", rid);
	}

	private String getTheNecessaryPluralLabel() throws OpenpagesSessionException, OpenpagesServiceException {
		if(_movedResourcesIds==null || _movedResourcesIds.size()==0) {
			throw new RuntimeException("Bad logic!");
		}
		// We use only the first element in the list.
		ResourceSummary rs = null;
		try {
			rs = _session.getRepositoryService().getResourceSummary( _movedResourcesIds.get(0) );
		} catch (ResourceNotFoundException e) {
			LoggerFactory.getLogger().error(e.getMessage(), e);
		} catch (AccessDeniedException e) {
			LoggerFactory.getLogger().error(e.getMessage(), e);
		}
		// Returns an empty label when the first summary lookup failed, so the email can still be
		// built.
		if (rs == null) {
			return "";
		}

		ContentType ct = null;
		try {
			ct = _session.getMetaDataService().getContentType(rs.getContentTypeId());
		} catch (ContentTypeNotFoundException e) {
			LoggerFactory.getLogger().error(e.getMessage(), e);
		}
		// Returns an empty label when the content type is unknown, for the same reason.
		if (ct == null) {
			return "";
		}
		// Casts the object string for the content type to I18NContentTypeString to read its plural
		// label in the recipient locale.
		return ((I18NContentTypeString)_session.getI18NService().getObjectString(ct.getObjectId(), getLocaleId())).getPluralLabel();
	}	
}
