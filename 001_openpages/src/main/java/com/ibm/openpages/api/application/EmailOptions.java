package com.ibm.openpages.api.application;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.ServiceFactory;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Specifies an email to be sent by {@link EmailUtil}: sender, recipients, subject and body, and
 * optionally the mail server settings to use instead of the configured ones.
 * <p>
 * The subject and body are given either as text, or as application text keys with their
 * parameters, resolved in the given locale through the given context.
 */
public class EmailOptions {

    private String fromAddress;
    private String fromName;
    private String recipients;
    private String subject;
    private String body;
    private String subjectTextKey;
    private Object[] subjectParams;
    private String bodyTextKey;
    private Object[] bodyParams;
    private StringBuffer linkBuffer;
    private Context context;
    private Locale locale;
    private boolean ignoreError = false;
    /**
     * The server settings stay null unless set, so the configured ones are used.
     */
    private String smtpServer;
    private String secureType;
    private String username;
    private String password;
    private String port;
    /**
     * Timeout in seconds; 0 means the default.
     */
    private int timeout = 0;
    /**
     * Number of attempts to send; less than 1 means one attempt.
     */
    private int retryTimes = 0;

    /**
     * Creates an EmailOptions instance with the defaults.
     */
    public EmailOptions() {
    }

    /**
     * Resolves the subject and body text keys, where set, into the subject and body: the
     * localized application text of each key is formatted with its parameters. The link, where
     * set, follows the body resolved from its key.
     */
    public void getSubjectAndBody() {
        if (subjectTextKey != null) {
            subject = format(getApplicationText(subjectTextKey), subjectParams);
        }
        if (bodyTextKey != null) {
            body = format(getApplicationText(bodyTextKey), bodyParams);
            if (linkBuffer != null && linkBuffer.length() > 0) {
                body = body + "<br>" + linkBuffer.toString();
            }
        }
    }

    private String getApplicationText(String key) {
        IConfigurationService configService = ServiceFactory.getServiceFactory(context).createConfigurationService();
        if (locale == null) {
            return configService.getLocalizedApplicationText(key);
        }
        return configService.getLocalizedApplicationText(key, locale);
    }

    private static String format(String text, Object[] params) {
        // A single quote is a quoting character for MessageFormat, so it is doubled first.
        return MessageFormat.format(text.replace("'", "''"), params);
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    /**
     * Sets the sender address, like {@link #setFromAddress(String)}.
     *
     * @param from the sender address
     */
    public void setFrom(String from) {
        this.fromAddress = from;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    /**
     * Returns the recipients, a comma separated list of addresses.
     *
     * @return the recipients
     */
    public String getRecipients() {
        return recipients;
    }

    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Returns the body, in HTML.
     *
     * @return the body
     */
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSubjectTextKey(String subjectTextKey) {
        this.subjectTextKey = subjectTextKey;
    }

    public void setSubjectParams(Object[] subjectParams) {
        this.subjectParams = subjectParams;
    }

    public void setBodyTextKey(String bodyTextKey) {
        this.bodyTextKey = bodyTextKey;
    }

    public void setBodyParams(Object[] bodyParams) {
        this.bodyParams = bodyParams;
    }

    public void setLinkBuffer(StringBuffer linkBuffer) {
        this.linkBuffer = linkBuffer;
    }

    /**
     * Sets the context used to resolve the text keys.
     *
     * @param context the API context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Sets the locale the text keys are resolved in; without one, the locale of the session.
     *
     * @param locale the locale
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Returns whether a failure to send is only logged.
     *
     * @return true if a failure to send is only logged
     */
    public boolean getIgnoreError() {
        return ignoreError;
    }

    public void setIgnoreError(boolean ignoreError) {
        this.ignoreError = ignoreError;
    }

    public String getSmtpServer() {
        return smtpServer;
    }

    public void setSmtpServer(String smtpServer) {
        this.smtpServer = smtpServer;
    }

    /**
     * Returns the security type of the mail server: plain, SSL or TLS.
     *
     * @return the security type
     */
    public String getSecureType() {
        return secureType;
    }

    public void setSecureType(String secureType) {
        this.secureType = secureType;
    }

    /**
     * Returns the encrypted user name for the mail server.
     *
     * @return the user name
     */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns the encrypted password for the mail server.
     *
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }
}
