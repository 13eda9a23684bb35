package com.ibm.openpages.api.service.local.process;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.application.EmailOptions;
import com.ibm.openpages.api.application.EmailUtil;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.LocalServiceFactory;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.process.AbstractExternalProcess;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.security.SecurityService;
import com.openpages.sdk.security.User;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Base for external processes that keep their session alive for the whole run and can email the
 * session user on completion.
 */
public abstract class AbstractLongRunningProcess extends AbstractExternalProcess
{
    public static final String KEY_NO_EMAIL_SERVER_CONNECTION =
            "com.questionnaire.process.warn.no.email.server.connection" ; //$NON-NLS-1$

    public static final String KEY_NO_EMAIL_SERVER_CONFIGURATION =
            "com.questionnaire.process.warn.no.email.server.configuration" ; //$NON-NLS-1$

    protected OpenpagesSession session = null;
    protected boolean sendEmailOnComplete = false;
    protected boolean emailSvrIsValid = false;
    private EmailOptions emailOptions = null;

    /**
     * Constructor.
     *
     * @param processType The type of process
     * @param internalObjId The last saved state of the object. null for a new object.
     * @param isManaged True if the framework must start the process and update the process status.
     * @param sendEmailOnComplete Indicates if email should be sent upon completion. This property requires
     *        a valid email server configuration.
     * @param session The OpenPages session for the process.
     */
    public AbstractLongRunningProcess(int processType, ObjectId internalObjId, boolean isManaged, boolean sendEmailOnComplete,
            OpenpagesSession session)
    {
        super(processType, internalObjId, isManaged);
        this.sendEmailOnComplete = sendEmailOnComplete;
        this.session = session;
        // Stays on until postProcessing turns it off. The session must be non-null, or this throws
        // NullPointerException.
        this.session.setKeepAlive(true);

        try
        {
            // Failures here are logged and not rethrown, so construction still succeeds.
            // emailSvrIsValid then stays false, and no completion email is sent.
            validateEmailSvr();
        }
        catch (Exception e)
        {
            LoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public void postProcessing(int status )
    {
        if( sendEmailOnComplete && emailSvrIsValid )
        {
            try
            {
                // The default subject and body are filled in only when no options exist yet.
                // Options created earlier through getEmailOptions() are sent with whatever subject
                // and body the caller set.
                if(emailOptions == null)
                {
                    setDefaultEmailOptions();
                    emailOptions.setSubject("Process " + getName() + " Completed."); //$NON-NLS-1$ //$NON-NLS-2$
                    emailOptions.setBody("Process " + getName() + " Completed. " //$NON-NLS-1$ //$NON-NLS-2$
                            + "Process Id = " + getProcessId());   //$NON-NLS-1$
                }
                EmailUtil.sendEmail(emailOptions);
            }
            catch (Exception e) {
                LoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        // Runs whether the email was skipped, sent or failed, ending the keep-alive set in the
        // constructor.
        session.setKeepAlive(false);
    }

    /**
     * Gets the email options.
     *
     * @return The email options.
     */
    public EmailOptions getEmailOptions() {
        // Creates the defaults lazily so callers can adjust them before postProcessing sends them.
        if(emailOptions == null)
        {
            setDefaultEmailOptions();
        }
        return emailOptions;
    }

    /**
     * Gets a service factory for local services using the session associated with this class.
     *
     * @return The service factory.
     */
    protected IServiceFactory getServiceFactory()
    {
        // Each call builds a new factory bound to the same session.
        Context context = new Context();
        context.put(Context.SERVICE_SESSION, session);

        return new LocalServiceFactory(context);
    }

    private void log(int status, String messageKey, int percent, List<String> params) throws Exception 	
    {
        I18NService i18nSvc = session.getI18NService();
        // params fills the {n} placeholders of the localized text and is also passed on unchanged.
        // It must not be null.
        log(status, MessageFormat.format(getKeyValue(messageKey, i18nSvc), params.toArray()), percent, getKeyId(messageKey, i18nSvc), params);
    }


	private void validateEmailSvr() throws Exception 
    {
        int retry = 0;
        boolean reconnect = true;

        // try up to three times before logging a warning (status 9)
        while(reconnect)
        {
            try
            {
                retry++;
                // Blank options are used, so this only checks that the configured server accepts a
                // connection.
                EmailUtil.connect(new EmailOptions());
                reconnect = false;
                emailSvrIsValid = true;
            }
            catch (Exception e)
            {
                if (retry >= 3)
                {
                    reconnect = false;
                    // An empty server name means no server is configured, so the configuration key
                    // is logged. Otherwise a server is set but three connects failed.
                    if (EmailUtil.getServer().isEmpty())
                    {
                        log(9, KEY_NO_EMAIL_SERVER_CONFIGURATION, 1,
                                Arrays.asList(EmailUtil.getServer()));
                    }
                    else
                    {
                        log(9, KEY_NO_EMAIL_SERVER_CONNECTION, 1,
                                Arrays.asList(EmailUtil.getServer()));
                    }
                }
            }
        }
    }


    private void setDefaultEmailOptions()
    {
        // Assigned before the lookups, so emailOptions is never null afterwards, even when the
        // user lookup fails and leaves the sender or recipients unset.
        emailOptions = new EmailOptions();

        try
        {
            SecurityService secSvc = this.session.getSecurityService();
            User user = secSvc.getUser(this.session.getUserName());

            emailOptions.setFromAddress(EmailUtil.getFromAddress());
            emailOptions.setFromName(EmailUtil.getFromName());
            emailOptions.setRecipients(user.getEmailAddress());

        }
        catch (Exception e)
        {
            LoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
