/*
 * Builds the localized notification email for a background process that ran against a repository
 * resource. The constructor loads and caches the session user's display name and email address,
 * plus the resource's display name and singular type label. getEmailOptions then looks up the
 * process by id, and the process status picks the subject and body string keys through the
 * subclass methods getSubjectStringKey and getContentStringKkey. The translated templates are
 * filled with the cached values, the formatted modify date and two links built from the
 * application.url.path property. Every translation and date format goes through getLocaleId.
 */
package com.ibm.openpages.api.service.local.resource.process;

import com.ibm.openpages.api.application.EmailOptions;
import com.ibm.openpages.api.application.EmailUtil;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.aurora.service.registry.AuroraRegistry;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.process.ProcessId;
import com.openpages.sdk.admin.process.ProcessOptions;
import com.openpages.sdk.application.util.ObjectNameUtil;
import com.openpages.sdk.cache.CacheException;
import com.openpages.sdk.common.InvalidArgumentException;
import com.openpages.sdk.i18n.I18NApplicationString;
import com.openpages.sdk.i18n.I18NCache;
import com.openpages.sdk.i18n.I18NContentTypeString;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.i18n.util.I18NDateFormatter;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.security.ActorNotFoundException;
import com.openpages.sdk.security.SecurityService;
import com.openpages.sdk.security.User;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

public  abstract class AbstractResourceEmailUtil implements IResourceEmailUtil {

    static final String APPLICATION_URL      = "application.url.path";
    /**
     * The resource id fills {0} to form the path of the resource's task view.
     */
    static final String VIEW_RESOURCE_EMAIL  = "/app/jspview/react/grc/task-view/{0}";
    /**
     * The process id fills {0} at the end of this query string, which MessageFormat appends to the
     * application URL.
     */
    static final String VIEW_REPORT_EMAIL    = "/report.tree.post.do?submitAction=preview&reportPath=%2F_cw_channels%2FReporting%2FHidden%20Reports%2FProcess%20History.pagespec&forwardNonInteractive=true&processId={0}";

    private ResourceId _resourceId;
    private ProcessId  _processId;
    private String     _objectTypeLabel;
    private String     _objectName;
    /**
     * Holds "First Last" when both name parts are non-empty, otherwise the login name, and stays
     * empty when no user is found.
     */
    protected String _userName;
    protected String     _emailAddress;
    protected OpenpagesSession _session;


    /**
     * Runs the user lookup before the summary load, so a missing actor or a denied resource throws
     * before any field that depends on the summary is set.
     */
    public AbstractResourceEmailUtil(ResourceId resourceId, ProcessId processId , OpenpagesSession session) throws OpenpagesSessionException, OpenpagesServiceException, ActorNotFoundException, AccessDeniedException, ResourceNotFoundException, CacheException, ContentTypeNotFoundException {
        _resourceId = resourceId;
        _processId = processId;
        _session = session;
        SecurityService ss = session.getSecurityService();
        User user = ss.getUser(session.getInfo().getUserName());
        _userName = "";
        if(user != null) {
            if(user.getFirstName() != null && !user.getFirstName().isEmpty()
                    && user.getLastName() != null && !user.getLastName().isEmpty()) {
                _userName = user.getFirstName() + " " + user.getLastName();
            } else {
                _userName = user.getName();
            }

            _emailAddress = user.getEmailAddress();
        }
        ResourceSummary summary = loadSummary();
        _objectName = ObjectNameUtil.getNameTitleDisplay(summary);
        I18NService i18nSvc = _session.getI18NService();
        // folders are labelled with the business entity content type
        ContentTypeId cid = summary.getIsFolder() ? session.getMetaDataService().getContentType("SOXBusEntity")
                                          .getContentTypeId() : summary.getContentTypeId();

        // The singular label fills the {1} placeholder of the subject and the {1} and {6}
        // placeholders of the body.
        I18NContentTypeString contentTypeString = (I18NContentTypeString) i18nSvc.getObjectString(cid, getLocaleId());
        _objectTypeLabel = contentTypeString.getSingularLabel();
    }

    /**
     * Uses the session locale when it is set; otherwise it reads the platform default locale from
     * the registry, falling back to "en_US" when that key is absent.
     */
    protected LocaleId getLocaleId() {
        LocaleId localeId = _session.getLocaleId();
        if (localeId == null)
        {
            String defaultLocale = AuroraRegistry.getStringValue("/OpenPages/Platform/Globalization/Default Locale", "en_US");
            localeId = I18NCache.getLocale(defaultLocale).getLocaleId();
        }

        return localeId;
    }

    private ResourceSummary loadSummary() throws OpenpagesSessionException, OpenpagesServiceException, AccessDeniedException, ResourceNotFoundException {
        RepositoryService rs = _session.getRepositoryService();
        return rs.getResourceSummary(_resourceId);
    }

    /**
     * Formats the date with the session's resolved locale, so the body shows the completion time
     * in the recipient's language conventions.
     */
    protected String getFormattedCompletionDate(Date date) throws InvalidArgumentException, LocaleNotFoundException,
            OpenpagesSessionException, OpenpagesServiceException
    {
        String formattedDate = I18NDateFormatter.getInstance(_session.getI18NService()
        .getLocale(getLocaleId()), 1, 1).format(date);
        return formattedDate;
    }

    protected String getReportURL(){
        String applicationUrl = AuroraEnv.getProperty(APPLICATION_URL);
        return applicationUrl + MessageFormat.format(VIEW_REPORT_EMAIL, _processId);
    }

    private String getObjectURL(){
        String applicationUrl = AuroraEnv.getProperty(APPLICATION_URL);
        return applicationUrl + MessageFormat.format(VIEW_RESOURCE_EMAIL, _resourceId);
    }

    /**
     * The template gets {0} = type label and {1} = object name, so a translation such as "{0} {1}
     * updated" would become, for example, "Risk R-01 updated".
     */
    protected String getSubject(int processStatus) throws OpenpagesSessionException, OpenpagesServiceException {
        I18NApplicationString subject = _session.getI18NService().getApplicationString(getSubjectStringKey(processStatus), getLocaleId());
        return MessageFormat.format(subject.getTranslatedString(), _objectTypeLabel, _objectName);
    }

    /**
     * Fills the body template by position: {0} user name, {1} type label, {2} object name, {3}
     * formatted date, {4} process report URL, {5} resource URL, {6} type label, {7} object name.
     * MessageFormat treats single quotes in the translated text as quoting, so a literal
     * apostrophe must be written as two quotes.
     */
    protected String getContent(int processStatus, Date completionDate) throws OpenpagesSessionException, OpenpagesServiceException, InvalidArgumentException, LocaleNotFoundException {
        I18NApplicationString subject = _session.getI18NService().getApplicationString(getContentStringKkey(processStatus), getLocaleId());
        return MessageFormat.format(subject.getTranslatedString(),
                _userName,
                _objectTypeLabel,
                _objectName,
                getFormattedCompletionDate(completionDate),
                getReportURL(),
                getObjectURL(),
                _objectTypeLabel,
                _objectName
        );
    }

    /**
     * Filters the process list by this process id and reads the first entry; its status drives
     * both subject and body keys, and its modify date is used as the completion date.
     */
    public EmailOptions getEmailOptions() throws OpenpagesSessionException, OpenpagesServiceException, InvalidArgumentException, LocaleNotFoundException {
        ProcessOptions options = new ProcessOptions();
        options.setProcessId(_processId);
        List<?> processes = _session.getAdminService().getProcessList(options);
        com.openpages.sdk.admin.process.Process process = (com.openpages.sdk.admin.process.Process) processes.get(0);
        String fromAddress = EmailUtil.getFromAddress();
        EmailOptions emailOptions = new EmailOptions();
        emailOptions.setFromAddress(fromAddress);
        // The recipient is the session user captured in the constructor, so the email goes to
        // whoever owns the session.
        emailOptions.setRecipients(_emailAddress);
        emailOptions.setSubject(getSubject(process.getStatus()));
        emailOptions.setBody(getContent(process.getStatus(), process.getModifyDate()));

        return emailOptions;
    }
}
