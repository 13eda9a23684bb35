/*
 * Sends notification emails along one of two paths, chosen by the same test each time. In a SaaS
 * environment with event-notification integration enabled, an EventNotificationQueueJob is queued.
 * Otherwise a JavaMail session is built from the options, a MIME message is created and an
 * EmailQueueJob is queued to send it. The public sendEmail variants all fill an EmailOptions and
 * funnel into sendEmail(EmailOptions), which calls doSendEmail; sender address and name come from
 * registry settings. connect and validateEmailSvr check reachability along the same two paths
 * without sending anything.
 */
package com.ibm.openpages.api.application;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.logging.LoggerFactory;
import com.ibm.openpages.api.service.local.application.EmailInternalUtil;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.util.queue.QueueJob;
import com.openpages.sdk.util.queue.Queues;

import java.util.Locale;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Utility class used to manage the sending of emails.
 */
public class EmailUtil {

    // Event notifications integration is enabled unless the ENABLE_EVENT_NOTIFICATIONS_INTEGRATION environment variable turns it off.
    private static final boolean ENABLE_EVENT_NOTIFICATIONS_INTEGRATION = StringUtil.stringToBoolean(System.getenv("ENABLE_EVENT_NOTIFICATIONS_INTEGRATION"), true);

    public static void connect(EmailOptions options) throws Exception {
        // On the event-notification path, reachability is checked by fetching the cached entry
        // under the iam-token key. Otherwise an SMTP transport is opened and closed right away, so
        // any failure to connect surfaces as an exception.
        if (AuroraEnv.isSaaS() && ENABLE_EVENT_NOTIFICATIONS_INTEGRATION) {
            EventNotificationQueueJob.TOKEN_CACHE.get("iam-token");
        }
        else {
            Session session = getEmailSession(options);
            Transport transport = session.getTransport("smtp");
            transport.connect();
            transport.close();
        }
    }

    public static String getServer() {
        return Registry.getStringValue("/OpenPages/Applications/Common/Email/Mail Server", "");
    }

    public static String getFromAddress() {
        // An empty registry value is replaced by the same fallback used when the key is absent, so
        // an empty string is never returned.
        String fromAddress = Registry.getStringValue("/OpenPages/Applications/Common/Email/Mail From Address", "no-reply@sender.example");
        return ("".equals(fromAddress))? "no-reply@sender.example": fromAddress;
    }

    public static String getFromName() {
        return Registry.getStringValue("/OpenPages/Applications/Common/Email/Mail From Name", "OpenPages");
    }

    public static void sendEmail(EmailOptions options) throws Exception {
        // The returned value is not used. Because this call runs before doSendEmail, any exception
        // it throws propagates regardless of ignoreError.
        options.getSubjectAndBody();

        Session session = null;
        // A session is only needed for the SMTP path; on the event-notification path null is
        // passed and doSendEmail never reads it. Exceptions while building the session also
        // propagate regardless of ignoreError.
        if (!AuroraEnv.isSaaS() || !ENABLE_EVENT_NOTIFICATIONS_INTEGRATION) {
            session = EmailUtil.getEmailSession(options);
        }
        EmailUtil.doSendEmail(session, options);
    }

    /**
     * Copies each argument into a fresh EmailOptions; port, security type and credentials are not
     * set.
     */
    public static void sendEmail(String from, String recipients, String subjectTextKey, Object[] subjectParams, String bodyKey, Object[] bodyParams, boolean ignoreError, Context context, StringBuffer linkBuffer, Locale locale) throws Exception {
        EmailOptions options = new EmailOptions();
        options.setFromAddress(from);
        options.setRecipients(recipients);
        options.setSubjectTextKey(subjectTextKey);
        options.setSubjectParams(subjectParams);
        options.setBodyTextKey(bodyKey);
        options.setBodyParams(bodyParams);
        options.setLinkBuffer(linkBuffer);
        options.setContext(context);
        options.setLocale(locale);
        options.setIgnoreError(ignoreError);
        sendEmail(options);
    }

    /**
     * Same as the plain overload, but also sets secure type, username, password and port, which
     * getEmailSession passes to EmailInternalUtil when building the session.
     */
    public static void sendEmailBySecuredServer(String from, String recipients, String subjectTextKey, Object[] subjectParams, String bodyKey, Object[] bodyParams, boolean ignoreError, Context context, String secureType, String username, String password, String port, StringBuffer linkBuffer, Locale locale) throws Exception {
        EmailOptions options = new EmailOptions();
        options.setFromAddress(from);
        options.setRecipients(recipients);
        options.setSubjectTextKey(subjectTextKey);
        options.setSubjectParams(subjectParams);
        options.setBodyTextKey(bodyKey);
        options.setBodyParams(bodyParams);
        options.setLinkBuffer(linkBuffer);
        options.setContext(context);
        options.setLocale(locale);
        options.setIgnoreError(ignoreError);
        options.setSecureType(secureType);
        options.setUsername(username);
        options.setPassword(password);
        options.setPort(port);
        sendEmail(options);
    }

    private static String formatAddress(String contactAddress, String contactName) {
        // With name N and address A this yields N <A>, a named address that InternetAddress.parse
        // accepts; when isGood rejects the name, the bare address is used.
        return StringUtil.isGood(contactName)? contactName + " <" + contactAddress + ">": contactAddress;
    }

    public static void defaultSendEmail(String fromAddress, String fromName, String recipients,
                                        String subject, String body, boolean ignoreError) throws Exception {
        EmailOptions options = new EmailOptions();
        options.setFromAddress(fromAddress);
        options.setFromName(fromName);
        options.setRecipients(recipients);
        options.setSubject(subject);
        options.setBody(body);
        options.setIgnoreError(ignoreError);
        sendEmail(options);
    }

    public static void defaultSendEmail(String fromAddress, String recipients, String subject,
                                        String body, boolean ignoreError) throws Exception {
        // Delegates with a null sender name, leaving the display name to formatAddress's fallback.
        EmailUtil.defaultSendEmail(fromAddress, null, recipients, subject, body, ignoreError);
    }

    public static void secureSendEmail(String from, String recipients, String subject, String body, boolean ignoreError, String secureType, String encryptedUsername, String encryptedPassword, String port) throws Exception {
        EmailOptions options = new EmailOptions();
        options.setFromAddress(from);
        options.setRecipients(recipients);
        options.setSubject(subject);
        options.setBody(body);
        options.setIgnoreError(ignoreError);
        options.setSecureType(secureType);
        // The encrypted values are stored as given, through the same setters used for plain
        // credentials.
        options.setUsername(encryptedUsername);
        options.setPassword(encryptedPassword);
        options.setPort(port);
        sendEmail(options);
    }

    private static Session getEmailSession(EmailOptions options) throws Exception {
        Session session = null;
        Authenticator auth = EmailInternalUtil.getServerAuthenticator(options);
        // An authenticator is attached only when EmailInternalUtil returns one; otherwise the
        // session is built from the properties alone.
        if (auth != null) {
            session = Session.getInstance(EmailInternalUtil.getServerProperties(options), auth);
        } else {
            session = Session.getInstance(EmailInternalUtil.getServerProperties(options));
        }

        return session;
    }

    public static MimeMessage createMimeMessage(Session session, String fromAddress, String fromName, String recipients, String subject, String body) throws MessagingException {
        MimeMessage msg = new MimeMessage(session);
        InternetAddress[] from = InternetAddress.parse(formatAddress(fromAddress, fromName));
        InternetAddress [] toAddresses = InternetAddress.parse(recipients);
        // Only the first parsed sender address is used, while every parsed recipient becomes a TO
        // address, so recipients may hold several comma-separated addresses.
        msg.setFrom(from[0]);
        msg.setRecipients(Message.RecipientType.TO, toAddresses);
        msg.setSubject(subject, "UTF-8");
        // The body is always sent as UTF-8 HTML, so plain-text bodies are rendered as HTML.
        msg.setContent(body, "text/html;charset=utf-8");
        return msg;
    }

    private static void doSendEmail(Session session, EmailOptions options) throws Exception {
        MimeMessage msg = null;
        try {
            LoggerFactory.getLoggerFactory().getLogger().debug("Sending email from " + options.getFromAddress() + " to " + options.getRecipients());

            // When the sender or the recipients are null, nothing is queued and no error is
            // raised, even with ignoreError false.
            if ((options.getFromAddress() != null) && options.getRecipients() != null) {
                if (AuroraEnv.isSaaS() && ENABLE_EVENT_NOTIFICATIONS_INTEGRATION) {
                    EventNotificationQueueJob job = new EventNotificationQueueJob(options);
                    String jobId = job.getJobId();
                    // Both paths register the job under its own id in the queue named by the job
                    // class, then start it.
                    QueueJob queueJob = new QueueJob(job, true);
                    Queues.addQueue(EventNotificationQueueJob.QUEUE_NAME, jobId, queueJob);
                    queueJob.start();
                }
                else {
                    msg = EmailUtil.createMimeMessage(session, options.getFromAddress(), options.getFromName(), options.getRecipients(), options.getSubject(), options.getBody());

                    EmailQueueJob job = new EmailQueueJob(msg, options);
                    String jobId = job.getJobId();
                    QueueJob queuedJob = new QueueJob(job, true);
                    Queues.addQueue(EmailQueueJob.QUEUE_NAME, jobId, queuedJob);
                    queuedJob.start();
                }
            }
        } catch (Exception e) {
            // Errors from building the message or queuing it are logged and swallowed when
            // ignoreError is set; otherwise they are rethrown unchanged.
            if (options.getIgnoreError()) { // log
                LoggerFactory.getLoggerFactory().getLogger().error("Failed to send email!", e);
            } else {
                throw e;
            }

        } finally {
            msg = null;
            session = null;
        }
    }

    /**
     * Verify if a connection can be established with the mail server configured.
     *
     */
    public static void validateEmailSvr() throws Exception {
        // Calls connect with default EmailOptions up to three times, with no delay between tries.
        // The first success ends the loop, and the exception from the third failure is rethrown.
        boolean reconnect = true;
        int retry = 0;
        while (reconnect) {
            try {
                retry = retry + 1;
                connect(new EmailOptions());
                reconnect = false;
            } catch (Exception e) {
                if (retry >= 3) {
                    reconnect = false;
                    throw e;
                }
            }
        }
    }

}
