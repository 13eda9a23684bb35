/*
 * Runs as a scheduled process that emails each user one digest of today's workflow activity
 * notifications and then reports the notifications that everyone has received. execute checks the
 * email server and pages through today's notifications sorted by due date. For each page,
 * addToMailerList expands individual and group assignees and subscribers into mailerList, one
 * notification set per actor, and records every expected recipient as unsent in
 * notificationCompletionMap. Only after all pages are collected does the job build shared email
 * pieces and send one email per actor, split into assignee and subscriber sections and grouped as
 * overdue, due today and upcoming. A successful send marks that actor as sent for each included
 * notification, and a notification is reported as sent once all its recorded recipients are
 * marked.
 */
package com.ibm.openpages.api.service.local.scheduler.jobs;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.application.EmailUtil;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.SortDirection;
import com.ibm.openpages.api.scheduler.AbstractScheduledProcess;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.application.EmailContentBuilder;
import com.ibm.openpages.api.service.local.resource.GRCObjectImpl;
import com.ibm.openpages.api.service.local.workflow.WFActivityNotificationImpl;
import com.ibm.openpages.api.service.local.workflow.WorkflowServiceImpl;
import com.ibm.openpages.api.workflow.IWFActivityNotification;
import com.ibm.openpages.api.workflow.IWFActivityNotificationFindOptions;
import com.ibm.openpages.api.workflow.WFActivityNotificationList;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.application.util.ObjectNameUtil;
import com.openpages.sdk.i18n.I18NApplicationStringKeyCache;
import com.openpages.sdk.i18n.I18NLocaleCache;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.i18n.LocaleNotFoundException;
import com.openpages.sdk.i18n.OpenpagesLocale;
import com.openpages.sdk.i18n.util.I18NDateFormatter;
import com.openpages.sdk.security.Actor;
import com.openpages.sdk.security.ActorId;
import com.openpages.sdk.security.ActorNotFoundException;
import com.openpages.sdk.security.SecurityService;

import java.text.MessageFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scheduled job to generate and send workflow activity notification emails
 * to the assignees and subscribers of today's activity notifications.
 */
public class WorkflowActivityNotificationJob extends AbstractScheduledProcess {
    private static final long serialVersionUID = 1;

    /**
     * Instance logger used only for the debug list of recipients; job progress and failure
     * messages go through getLogger() instead.
     */
    private Logger logger = org.slf4j.LoggerFactory.getLogger(getClass());

    /**
     * Session and services are looked up at the start of execute, so every helper below depends on
     * execute having run first.
     */
    private OpenpagesSession session;
    private SecurityService securityService;
    private IConfigurationService cfgSvc;
    private I18NService i18nSvc;
    /**
     * Held as the concrete implementation because execute casts to it and later calls
     * updateActivityNotificationsSent, which the interface type is not used for.
     */
    WorkflowServiceImpl wfSvc;
    private IResourceService rscSvc;
    /**
     * Created in initializeEmailTemplates, which runs only when there is at least one actor to
     * email, before any body is built.
     */
    private EmailContentBuilder emailContentBuilder;

    /**
     * Counts actors (keys of mailerList), not notifications, because one email goes to each actor
     * whatever number of notifications it holds.
     */
    private int totalNotificationsToSend = 0;
    private int totalNotificationsSent = 0;
    /**
     * Progress runs from 10 to 100: the first 10 percent is reported when collection starts, and
     * the remaining 90 is spread over the emails sent.
     */
    private int currentPercentage = 10; // Start off as 10%
    /**
     * Percentage at the last progress log line; the gap from currentPercentage is both the
     * throttle test and the progress amount passed with each log message.
     */
    private int lastPercentageOutput = 0;

    /**
     * Keys for localized text. The three due-section titles may hold the [$NUM_TASKS$]
     * placeholder, and the job messages are filled through MessageFormat with counts or names.
     */
    private static final String KEY_EMAIL_SUBJECT = "job.workflow.task.reminder.email.subject";
    private static final String KEY_EMAIL_ASSIGNEE_TITLE_MY_TASKS = "job.workflow.task.reminder.email.section.title.mytasks";
    private static final String KEY_EMAIL_ASSIGNEE_TITLE_SUBSCRIBED_TASKS = "job.workflow.task.reminder.email.section.title.subscribedtasks";
    private static final String KEY_EMAIL_OVERDUE_TITLE = "job.workflow.task.reminder.email.due.overdue";
    private static final String KEY_EMAIL_DUE_TODAY_TITLE = "job.workflow.task.reminder.email.due.today";
    private static final String KEY_EMAIL_DUE_UPCOMING_TITLE = "job.workflow.task.reminder.email.due.upcoming";
    private static final String KEY_EMAIL_DUE_DATE = "job.workflow.task.reminder.email.due.date";
    private static final String KEY_EMAIL_DAYS_OVERDUE = "job.workflow.task.reminder.email.days.overdue";
    private static final String KEY_EXCEPTION_EMAIL_CONFIG = "com.exception.job.activity.emailserverconfig";
    private static final String KEY_MSG_COLLECTING_NOTIFICATIONS = "com.openpages.job.activity.notificationstoday";
    private static final String KEY_MSG_NO_NOTIFICATIONS = "com.openpages.job.activity.nonotificationstoday";
    private static final String KEY_MSG_TOTAL_NOTIFICATIONS_SENT = "com.openpages.job.activity.totalnotificationssent";
    private static final String KEY_EXCEPTION_EMAIL_SEND_FAILURE = "com.exception.job.activity.emailfailure";
    private static final String KEY_MSG_NOTIFICATIONS_SENT_SO_FAR = "com.openpages.job.activity.notificationssentsofar";
    private static final String KEY_EXCEPTION_ASSIGNEE_NOT_EXIST = "com.exception.job.activity.assigneenotexist";
    private static final String KEY_EXCEPTION_SUBSCRIBER_NOT_EXIST = "com.exception.job.activity.subscribernotexist";

    /**
     * Keyed by Actor, so all notifications reaching one user collect into a single set and produce
     * a single email.
     */
    private Map<Actor, Set<IWFActivityNotification>> mailerList = new HashMap();
    /**
     * Notification id string to a map of recipient actor id string to whether that recipient's
     * email has gone out. It outlives each page so a notification seen on more than one page keeps
     * one entry.
     */
    Map<String, Map<String, Boolean>> notificationCompletionMap = new HashMap();

    /**
     * Set in initializeEmailTemplates from the application URL path; each task card appends its
     * resource id to this to form the link.
     */
    String baseTaskUrl;
    private LocaleId defaultLocaleId;

    public WorkflowActivityNotificationJob() {
        super(4);
    }

    /**
     * This method is the entry point for the scheduled job to perform all
     * necessary tasks that are part of this scheduled process.
     * It fetches the activity notifications that are listed for today and runs in the below steps:
     * Fetch the records page by page, 1000 per page.
     * Adds the configured activity notifications to mailerList
     * Iterate through mailerList and send emails to assignees & subscribers
     *
     * @throws Exception
     */
    @Override
    public void execute() throws Exception {

        // All services and the session come from serviceFactory and the job context, which the
        // base class is expected to provide before execute is called.
        wfSvc = (WorkflowServiceImpl) serviceFactory.createWorkflowService();
        cfgSvc = serviceFactory.createConfigurationService();
        rscSvc = serviceFactory.createResourceService();

        session = (OpenpagesSession) serviceFactory.getContext().get(Context.SERVICE_SESSION);
        securityService = session.getSecurityService();
        i18nSvc = session.getI18NService();
        // Fallback for any recipient whose actor has no locale of its own.
        defaultLocaleId = i18nSvc.getDefaultLocale().getLocaleId();

        try {
            // If the email server check throws, the job logs a localized error and returns before
            // fetching anything, so no notification is collected or marked.
            EmailUtil.validateEmailSvr();
        } catch (Exception e) {
            String errorMsg = cfgSvc.getLocalizedApplicationText(KEY_EXCEPTION_EMAIL_CONFIG);
            getLogger().logMessage(12, errorMsg, 100, I18NApplicationStringKeyCache.getKey(KEY_EXCEPTION_EMAIL_CONFIG).getKeyId(), null);
            return;
        }

        // Get today's activity notifications, one page at a time
        IWFActivityNotificationFindOptions findOptions = wfSvc.getWorkflowFactory().createActivityNotificationFindOptions();
        // Today's notifications only, 1000 per page, ascending due date. This order is lost later
        // once notifications go into hash sets, so the section builders sort again.
        findOptions.setForToday(true);
        findOptions.setPagingOn(true);
        findOptions.setResultsPerPage(1000);
        findOptions.setSortFieldName("dueDate");
        findOptions.setSortDirection(SortDirection.Asc);
        int pageNum = 1;

        // The first call uses whatever page number the options start with; each later call sets
        // the next page number explicitly.
        WFActivityNotificationList notificationList = wfSvc.getActivityNotifications(findOptions);

        // Write a log message to indicate we are collecting notifications
        String message = cfgSvc.getLocalizedApplicationText(KEY_MSG_COLLECTING_NOTIFICATIONS);
        getLogger().logMessage(8, message, 10, I18NApplicationStringKeyCache.getKey(KEY_MSG_COLLECTING_NOTIFICATIONS).getKeyId(), null);

        // Paging stops at the first page that comes back empty. Every page is collected before any
        // email is sent, which keeps the FALSE entries written during collection from overwriting
        // a TRUE written by a send.
        while (notificationList.getActivityNotifications().size() > 0) {
            addToMailerList(notificationList.getActivityNotifications());

            pageNum++;
            findOptions.setPageNum(pageNum);
            notificationList = wfSvc.getActivityNotifications(findOptions);
        }

        // If every notification had notify flags off or unresolvable actors, mailerList stays
        // empty and the else branch logs the no-notifications message.
        totalNotificationsToSend = mailerList.size();

        if (totalNotificationsToSend > 0) {
            // Once we have the complete mailerList for the current day, we can send the emails
            initializeEmailTemplates();

            sendEmailReminders();

            logEmailsSent();

            // Final message
            message = cfgSvc.getLocalizedApplicationText(KEY_MSG_TOTAL_NOTIFICATIONS_SENT);
            // Placeholder 0 is the number of actors emailed successfully and placeholder 1 the
            // number attempted, so 18 of 20 means two sends failed.
            message = MessageFormat.format(message, totalNotificationsSent, totalNotificationsToSend);
            getLogger().logMessage(16, message, 100, I18NApplicationStringKeyCache.getKey(KEY_MSG_TOTAL_NOTIFICATIONS_SENT).getKeyId(), Arrays.asList(new String[] {String.valueOf(totalNotificationsSent), String.valueOf(totalNotificationsToSend)}));
        }
        else {
            // Message in the case where there are no notifications for today
            message = cfgSvc.getLocalizedApplicationText(KEY_MSG_NO_NOTIFICATIONS);
            getLogger().logMessage(16, message, 100, I18NApplicationStringKeyCache.getKey(KEY_MSG_NO_NOTIFICATIONS).getKeyId(), null);
        }

    }

    /**
     * Log the email addresses that were successfully sent an email, if Debug logging is turned on.
     */
    private void logEmailsSent() throws OpenpagesSessionException, ActorNotFoundException, OpenpagesServiceException {
        // The whole walk, including group member lookups, is skipped unless debug is enabled, so
        // normal runs pay no extra security-service calls.
        if (logger.isDebugEnabled()) {
            StringBuilder emailStrings = new StringBuilder();
            for (Map.Entry<Actor, Set<IWFActivityNotification>> actorEntry : mailerList.entrySet()) {
                // Every mailerList key is listed, and group keys are expanded through the security
                // service into their members' addresses. The result is one comma-separated line
                // with a trailing comma.
                if (actorEntry.getKey().isGroup()) {
                    // Expand group
                    List<Actor> groupMembers = securityService.getGroupMemberList(actorEntry.getKey().getActorId());
                    for(Actor groupMember : groupMembers) {
                        emailStrings.append(groupMember.getEmailAddress()).append(',');
                    }
                }
                else {
                    emailStrings.append(actorEntry.getKey().getEmailAddress()).append(',');
                }
            }

            logger.debug("Workflow stage notification emails were sent now to: "+emailStrings.toString());
        }
    }

    /**
     * Build any commonly used stuff outside of loops
     */
    private void initializeEmailTemplates() throws LocaleNotFoundException, OpenpagesSessionException, OpenpagesServiceException {
        // Built only after collection and only when there is something to send, so a run with no
        // notifications never reads the URL property or creates the content builder.
        baseTaskUrl = AuroraEnv.getProperty("application.url.path") + "/app/jspview/react/grc/task-view/";
        this.emailContentBuilder = new EmailContentBuilder(cfgSvc);
    }


    /**
     * Send out an email to each Actor in the mailer list
     */
    private void sendEmailReminders() {
        // Sends are attempted one actor at a time. A failure for one actor is logged inside
        // sendEmailReminder and does not stop the loop.
        for (Map.Entry<Actor, Set<IWFActivityNotification>> entry : mailerList.entrySet()) {
            sendEmailReminder(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Reclassifies the actor's notifications, because the set built in addToMailerList does not
     * record whether the actor was reached as assignee, subscriber or both. The filter matches the
     * actor's own id, or accepts the notification when the assignee is a group containing the
     * actor. A notification can land in both maps if the actor is both assignee and subscriber.
     * The distinctByKey filter keeps Collectors.toMap from throwing on two objects that share an
     * id.
     */
    private void sendEmailReminder(Actor actor, Set<IWFActivityNotification> notifications) {
        // Prepare the notifications. Separate assignee related notifications (Notify Assignee rule is TRUE)
        Map<String, IWFActivityNotification> assigneeNotifications = notifications.stream().filter(
                n -> n.getAssigneeId() != null && n.isNotifyAssignees() &&
                        (n.getAssigneeId().toString().equals(actor.getActorId().toString()) ||
                                Optional.ofNullable(getActor(n.getAssigneeId())).map(Actor::isGroup).orElse(false) &&
                                        getGroupMembershipList(n.getAssigneeId()).contains(actor))).filter(distinctByKey(n -> n.getId())).collect(Collectors.toMap(n -> n.getId().toString(), n -> n));
        // Separate subscriber related notifications (Notify subscribers rule is TRUE)
        Map<String, IWFActivityNotification> subscriberNotifications = notifications.stream().filter(
                n -> n.getSubscriberId() != null && n.isNotifySubscribers() &&
                        (n.getSubscriberId().toString().equals(actor.getActorId().toString()) ||
                                Optional.ofNullable(getActor(n.getSubscriberId())).map(Actor::isGroup).orElse(false) &&
                                        getGroupMembershipList(n.getSubscriberId()).contains(actor))).filter(distinctByKey(n -> n.getId())).collect(Collectors.toMap(n -> n.getId().toString(), n -> n));

        // Group assignee notifications by notification status (future, overdue or due today)
        Map<WFActivityNotificationImpl.NotificationDue, List<IWFActivityNotification>> groupedAssigneeNotifications =
                assigneeNotifications.values().stream().collect(Collectors.groupingBy(n ->
                                ((WFActivityNotificationImpl) n).getNotificationDue(), Collectors.toList()));

        // Group subscriber notifications by notification status (future, overdue or due today)
        Map<WFActivityNotificationImpl.NotificationDue, List<IWFActivityNotification>> groupedSubscriberNotifications =
                subscriberNotifications.values().stream().collect(Collectors.groupingBy(n ->
                                ((WFActivityNotificationImpl) n).getNotificationDue(), Collectors.toList()));

        sendEmailReminder(actor, groupedAssigneeNotifications, groupedSubscriberNotifications);
    }

    /**
     * Any lookup failure, including an unknown id, becomes null. Callers treat null as a missing
     * actor, so ActorNotFoundException never escapes from here.
     */
    private Actor getActor(Id id) {
        try {
            return securityService.getActor(Helper.convert(ActorId.class, id));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Failures give an empty list, so a group that cannot be expanded simply matches no one in
     * sendEmailReminder.
     */
    private List<com.openpages.sdk.security.Actor> getGroupMembershipList(Id id){
        try {
            return securityService.getGroupMemberList(Helper.convert(ActorId.class, id));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Returns a stateful predicate that accepts the first element for each key and rejects later
     * ones. A new map is made per call, so each stream gets its own memory. For example, ids 7, 9,
     * 7 pass as 7, 9.
     */
    private static <T> Predicate<T> distinctByKey(Function<? super T, Object> keyExtractor) {
        Map<Object, Boolean> map = new HashMap<>();
        return t -> map.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

    private void sendEmailReminder(Actor actor,
                                   Map<WFActivityNotificationImpl.NotificationDue, List<IWFActivityNotification>> groupedAssigneeNotifications,
                                   Map<WFActivityNotificationImpl.NotificationDue, List<IWFActivityNotification>> groupedSubscriberNotifications) {

        // Get the locale of the actor
        LocaleId localeId = (actor.getLocaleId() == null) ? defaultLocaleId : actor.getLocaleId();
        OpenpagesLocale locale = I18NLocaleCache.getLocale(localeId);

        String fromAddress = EmailUtil.getFromAddress();
        String fromName = EmailUtil.getFromName();
        String subject = cfgSvc.getLocalizedApplicationText(KEY_EMAIL_SUBJECT, locale.getJavaLocale());

        String emailBody = getEmailBody(locale, groupedAssigneeNotifications, groupedSubscriberNotifications);

        try {
            // The message goes only to the actor's own address. Group actors reach mailerList only
            // as expanded members, because addToMailerList never adds the group itself.
            EmailUtil.defaultSendEmail(fromAddress, fromName, actor.getEmailAddress(), subject, emailBody, false);

            // Got here is without exception, so the email must have sent successfully
            updateNotificationCompletion(actor.getActorId().toString(), groupedAssigneeNotifications, groupedSubscriberNotifications);
        } catch (Exception e) {
            // Log a failed message
            String errorMsg = cfgSvc.getLocalizedApplicationText(KEY_EXCEPTION_EMAIL_SEND_FAILURE);
            errorMsg = MessageFormat.format(errorMsg, actor.getName());
            // The failure is logged with the progress gap unchanged and the method returns early,
            // so the failed actor adds nothing to totalNotificationsSent or currentPercentage.
            getLogger().logMessage(9, errorMsg, currentPercentage-lastPercentageOutput, I18NApplicationStringKeyCache.getKey(KEY_EXCEPTION_EMAIL_SEND_FAILURE).getKeyId(), Arrays.asList(new String[] {actor.getName()}));
            // here done and continue..
            return;
        }

        // Email sent, continue to update progress status
        totalNotificationsSent++;

        // Calculate where we are in the progress of sending the notifications in percent terms (from 10% to 100%).
        currentPercentage = (int)( 10 + ( 90.0f * ((float)totalNotificationsSent / (float)totalNotificationsToSend) ) );

        // Do not add large amounts of redundant logging  - only log when percentage has grown by 10% since last time
        if (currentPercentage - lastPercentageOutput >= 10) {
            // Log the number of emails sent
            String errorMsg = cfgSvc.getLocalizedApplicationText(KEY_MSG_NOTIFICATIONS_SENT_SO_FAR);
            errorMsg = MessageFormat.format(errorMsg, totalNotificationsSent, totalNotificationsToSend);
            getLogger().logMessage(8, errorMsg, (currentPercentage - lastPercentageOutput), I18NApplicationStringKeyCache.getKey(KEY_MSG_NOTIFICATIONS_SENT_SO_FAR).getKeyId(), Arrays.asList(new String[] {String.valueOf(totalNotificationsSent), String.valueOf(totalNotificationsToSend)}));

            lastPercentageOutput = currentPercentage;
        }
    }

    /**
     * Merges the assignee and subscriber groups into one set, so a notification that reached the
     * actor in both roles is handled once.
     */
    private void updateNotificationCompletion(String actorId, Map<WFActivityNotificationImpl.NotificationDue, List<IWFActivityNotification>> groupedAssigneeNotifications, Map<WFActivityNotificationImpl.NotificationDue, List<IWFActivityNotification>> groupedSubscriberNotifications) {
        Set<IWFActivityNotification> notifications = groupedAssigneeNotifications.values().stream().flatMap(x -> x.stream()).collect(Collectors.toSet());
        notifications.addAll(groupedSubscriberNotifications.values().stream().flatMap(x -> x.stream()).collect(Collectors.toSet()));

        // Update the notification completion map with the fact we've sent an email for this particular user.
        setNotificationSentFor(notifications, actorId);

        // Determine which notifications have now been sent to all Actors that have been notified
        Set<Id> completedNotificationIds = new HashSet<>();
        // Example: notification N was recorded for users A and B. After A's email, N's map is
        // {A:TRUE, B:FALSE}, which is not complete. After B's email, both are TRUE, so N joins the
        // batch.
        for(IWFActivityNotification notification : notifications) {
            if (notificationComplete(notification.getId().toString())) {
                completedNotificationIds.add(notification.getId());
            }
        }

        // Mark the completed notifications
        if (completedNotificationIds.size() > 0) {
            // The completed ids are sent to the workflow service in one call per email, and only
            // when there is at least one.
            wfSvc.updateActivityNotificationsSent(completedNotificationIds);
        }
    }

    private String getEmailBody(OpenpagesLocale opLocale,
                                Map<WFActivityNotificationImpl.NotificationDue, List<IWFActivityNotification>> groupedAssigneeNotifications,
                                Map<WFActivityNotificationImpl.NotificationDue, List<IWFActivityNotification>> groupedSubscriberNotifications) {

        java.util.Locale locale = opLocale.getJavaLocale();

        // Sections are built in the order overdue, due today, upcoming, for assignee and
        // subscriber separately. A missing group yields an empty string.
        String assigneeOverdueHTML = getOverdueTaskHtml(opLocale, groupedAssigneeNotifications.get(WFActivityNotificationImpl.NotificationDue.Overdue));
        String subscriberOverdueHTML = getOverdueTaskHtml(opLocale, groupedSubscriberNotifications.get(WFActivityNotificationImpl.NotificationDue.Overdue));

        String assigneeDueTodayHTML = getDueTodayTasksHtml(opLocale, groupedAssigneeNotifications.get(WFActivityNotificationImpl.NotificationDue.DueToday));
        String subscriberDueTodayHTML = getDueTodayTasksHtml(opLocale, groupedSubscriberNotifications.get(WFActivityNotificationImpl.NotificationDue.DueToday));

        String assigneeDueSoonHTML = getDueSoonTasksHtml(opLocale, groupedAssigneeNotifications.get(WFActivityNotificationImpl.NotificationDue.Upcoming));
        String subscriberDueSoonHTML = getDueSoonTasksHtml(opLocale, groupedSubscriberNotifications.get(WFActivityNotificationImpl.NotificationDue.Upcoming));

        StringBuilder allMyTasks = new StringBuilder(assigneeOverdueHTML).append(assigneeDueTodayHTML).append(assigneeDueSoonHTML);
        String myTasks = "";
        // An outer section is added only when at least one inner section has content, so an actor
        // reached only as subscriber gets no empty assignee heading.
        if (allMyTasks.length() > 0) {
            String title = cfgSvc.getLocalizedApplicationText(KEY_EMAIL_ASSIGNEE_TITLE_MY_TASKS, locale);
            myTasks = emailContentBuilder.buildOuterSectionHtml(title, allMyTasks.toString());
        }

        StringBuilder allSubscribedTasks = new StringBuilder(subscriberOverdueHTML).append(subscriberDueTodayHTML).append(subscriberDueSoonHTML);
        String subscribedTasks = "";
        if (allSubscribedTasks.length() > 0) {
            String title = cfgSvc.getLocalizedApplicationText(KEY_EMAIL_ASSIGNEE_TITLE_SUBSCRIBED_TASKS, locale);
            subscribedTasks = emailContentBuilder.buildOuterSectionHtml(title, allSubscribedTasks.toString());
        }

        String title = cfgSvc.getLocalizedApplicationText(KEY_EMAIL_SUBJECT, locale);
        // The subject text is reused as the body title, and both sections go into one body with a
        // fixed maximum width style.
        String emailContent = emailContentBuilder.buildEmailBodyHtml(locale, title, myTasks+subscribedTasks, "max-width: 600px");

        return emailContent;
    }

    private String getDueSoonTasksHtml(OpenpagesLocale opLocale, List<IWFActivityNotification> notifications) {
        if (notifications == null || notifications.size() == 0) {
            return "";
        }

        // Sorts by days from today to the due date, so the soonest upcoming task comes first. For
        // example, tasks due in 1 and 3 days sort as 1, then 3.
        notifications = notifications.stream()
                .sorted(Comparator.comparingLong(n ->
                        ChronoUnit.DAYS.between(LocalDate.now(), Instant.ofEpochMilli(n.getDueDate().getTime())
                                .atZone(ZoneId.systemDefault())
                                .toLocalDate()))).collect(Collectors.toList());

        String title = cfgSvc.getLocalizedApplicationText(KEY_EMAIL_DUE_UPCOMING_TITLE, opLocale.getJavaLocale());
        // Replaces the [$NUM_TASKS$] placeholder in the localized title with the count of tasks in
        // this section.
        title = title.replace("[$NUM_TASKS$]", Integer.toString(notifications.size()));
        return emailContentBuilder.buildInnerSectionHtml(title, getTasksHtml(opLocale, notifications));
    }

    private String getDueTodayTasksHtml(OpenpagesLocale opLocale, List<IWFActivityNotification> notifications) {
        if (notifications == null || notifications.size() == 0) {
            return "";
        }

        // Not re-sorted, since every task in this group falls on the same day.
        String title = cfgSvc.getLocalizedApplicationText(KEY_EMAIL_DUE_TODAY_TITLE, opLocale.getJavaLocale());
        title = title.replace("[$NUM_TASKS$]", Integer.toString(notifications.size()));
        return emailContentBuilder.buildInnerSectionHtml(title, getTasksHtml(opLocale, notifications));
    }

    private String getOverdueTaskHtml(OpenpagesLocale opLocale, List<IWFActivityNotification> notifications) {
        if (notifications == null || notifications.size() == 0) {
            return "";
        }

        // Overdue due dates give negative day counts, so ascending order puts the most overdue
        // first. For example, tasks due 5 and 2 days ago give -5 and -2, and the 5-day one is
        // listed first.
        notifications = notifications.stream()
                .sorted(Comparator.comparingLong(n ->
                        ChronoUnit.DAYS.between(LocalDate.now(), Instant.ofEpochMilli(n.getDueDate().getTime())
                                .atZone(ZoneId.systemDefault())
                                .toLocalDate()))).collect(Collectors.toList());

        String title = cfgSvc.getLocalizedApplicationText(KEY_EMAIL_OVERDUE_TITLE, opLocale.getJavaLocale());
        title = title.replace("[$NUM_TASKS$]", Integer.toString(notifications.size()));
        return emailContentBuilder.buildInnerSectionHtml(title, getTasksHtml(opLocale, notifications));
    }


    private String getTasksHtml(OpenpagesLocale opLocale, List<IWFActivityNotification> notifications) {
        StringBuilder tasks = new StringBuilder();
        java.util.Locale locale = opLocale.getJavaLocale();
        // A single formatter for the recipient's locale is built once and reused for every card in
        // the section.
        I18NDateFormatter dateFormatter = I18NDateFormatter.getInstance(opLocale, 4, -1);
        for (IWFActivityNotification notification : notifications) {
            // TreeMap orders each card's rows by their localized label text, not by insertion
            // order.
            TreeMap<String, String> taskData = new TreeMap<>();
            // Due-today cards carry no date row. Overdue and upcoming cards show the formatted due
            // date.
            if (!notification.isDueToday()) {
                String dueDate = cfgSvc.getLocalizedApplicationText(KEY_EMAIL_DUE_DATE, locale);
                taskData.put(dueDate, dateFormatter.format(notification.getDueDate()));
            }

            if (notification.isOverdue()) {
                // The day difference is negative for past dates, so Math.abs gives the count
                // shown. A task due 3 days ago gives -3, displayed as 3.
                long elapsedDays = ChronoUnit.DAYS.between(LocalDate.now(), Instant.ofEpochMilli(notification.getDueDate().getTime())
                        .atZone(ZoneId.systemDefault())
                        .toLocalDate());

                String overdueDays = cfgSvc.getLocalizedApplicationText(KEY_EMAIL_DAYS_OVERDUE, locale);
                taskData.put(overdueDays, String.valueOf(Math.abs(elapsedDays)));
            }

            // One resource lookup per card gives the displayed name and title. The card links to
            // baseTaskUrl followed by the notification's resource id.
            GRCObjectImpl object = (GRCObjectImpl) rscSvc.getGRCObject(notification.getResourceId());
            String nameTitleDisplay = ObjectNameUtil.getNameTitleDisplay(object.getResource());
            String task = emailContentBuilder.buildCardHtml(locale, nameTitleDisplay, taskData, baseTaskUrl + notification.getResourceId());

            tasks.append(task);
        }

        return tasks.toString();
    }

    /**
     * This method will update the mailerList.
     * If assignee is an individual Actor then add the current notification to the mailerList for the particular assignee and record generated is added to a set
     * If assignee is group type of Actor, expand the group id get the list of user actors and iterate through the list and add the current notification to the same list for the particular user
     * If subscriber is an individual Actor then add the current notification to the mailerList for the particular subscriber and record generated is added to a set
     * If subscriber is group type of Actor, expand the group id get the list of user actors and iterate through the list and add the current notification to the same list for the particular user
     * Record all the collected assignees and subscribers of each notification as not yet notified in notificationCompletionMap
     *
     * @param activityNotifications
     * @throws OpenpagesServiceException
     * @throws OpenpagesSessionException
     */
    private void addToMailerList(List<IWFActivityNotification> activityNotifications) throws OpenpagesServiceException, OpenpagesSessionException {
        // These maps are local to one page. They are merged into the job-wide
        // notificationCompletionMap at the end so entries survive across pages.
        Map<String, Set<String>> assigneesPerNotification = new HashMap<>();
        Map<String, Set<String>> subscribersPerNotification = new HashMap<>();

        for (IWFActivityNotification notification : activityNotifications) {
            Id assigneeId = notification.getAssigneeId();
            Id subscriberId = notification.getSubscriberId();
            if (assigneeId != null && notification.isNotifyAssignees()) {
                Actor assignee = null;

                Set<String> notificationAssignees = assigneesPerNotification.get(notification.getId().toString());
                if (notificationAssignees == null) {
                    notificationAssignees = new HashSet<>();
                }
                // Each notification with an assignee and the notify flag gets an entry even if its
                // actor cannot be resolved. An empty set leaves an empty completion map, which
                // notificationComplete treats as complete.
                assigneesPerNotification.put(notification.getId().toString(), notificationAssignees);

                try {
                    assignee = getActor(assigneeId);
                    // getActor returns null on any lookup failure. That case is logged as a
                    // missing assignee and the notification is skipped for this role.
                    if (assignee == null) {
                        // Log a failed message
                        String errorMsg = cfgSvc.getLocalizedApplicationText(KEY_EXCEPTION_ASSIGNEE_NOT_EXIST);
                        errorMsg = MessageFormat.format(errorMsg, assigneeId.toString());
                        getLogger().logMessage(9, errorMsg, currentPercentage-lastPercentageOutput, I18NApplicationStringKeyCache.getKey(KEY_EXCEPTION_ASSIGNEE_NOT_EXIST).getKeyId(), null);
                    } else if (!assignee.isGroup()) {
                        addAssigneeToMailerList(assignee, notification);

                        // Add to notification assignee list
                        notificationAssignees.add(assigneeId.toString());
                    } else {
                        // Groups are expanded here, so mailerList and the completion map hold only
                        // the member users, each of whom must receive an email before the
                        // notification counts as complete.
                        List<Actor> actors = securityService.getGroupMemberList(assignee.getActorId());
                        for (Actor assigneeUser : actors) {
                            addAssigneeToMailerList(assigneeUser, notification);

                            // Add to notification assignee list
                            notificationAssignees.add(assigneeUser.getActorId().toString());
                        }
                    }

                } catch (ActorNotFoundException e) {
                    // Log a failed message
                    String errorMsg = cfgSvc.getLocalizedApplicationText(KEY_EXCEPTION_ASSIGNEE_NOT_EXIST);
                    errorMsg = MessageFormat.format(errorMsg, assigneeId.toString());
                    getLogger().logMessage(9, errorMsg, currentPercentage-lastPercentageOutput, I18NApplicationStringKeyCache.getKey(KEY_EXCEPTION_ASSIGNEE_NOT_EXIST).getKeyId(), null);
                }
            }
            // Handled independently of the assignee branch, so one notification can put the same
            // user in mailerList twice. Both roles still collapse into the one set for that Actor
            // key.
            if (subscriberId != null && notification.isNotifySubscribers()) {
                Actor subscriber = null;

                Set<String> notificationSubscribers = subscribersPerNotification.get(notification.getId().toString());
                if (notificationSubscribers == null) {
                    notificationSubscribers = new HashSet<>();
                }
                subscribersPerNotification.put(notification.getId().toString(), notificationSubscribers);

                try {
                    subscriber = getActor(subscriberId);
                    if (subscriber == null) {
                        // Log a failed message
                        String errorMsg = cfgSvc.getLocalizedApplicationText(KEY_EXCEPTION_SUBSCRIBER_NOT_EXIST);
                        errorMsg = MessageFormat.format(errorMsg, subscriberId.toString());
                        getLogger().logMessage(9, errorMsg, currentPercentage-lastPercentageOutput, I18NApplicationStringKeyCache.getKey(KEY_EXCEPTION_SUBSCRIBER_NOT_EXIST).getKeyId(), null);
                    } else if (!subscriber.isGroup()) {
                        addSubscriberToMailerList(subscriber, notification);

                        // Add to notification subscriber list
                        notificationSubscribers.add(subscriberId.toString());
                    } else {
                        List<Actor> actors = securityService.getGroupMemberList(subscriber.getActorId());
                        for (Actor subscriberUser : actors) {
                            addSubscriberToMailerList(subscriberUser, notification);

                            // Add to notification subscriber list
                            notificationSubscribers.add(subscriberUser.getActorId().toString());
                        }
                    }

                } catch (ActorNotFoundException e) {
                    // Log a failed message
                    String errorMsg = cfgSvc.getLocalizedApplicationText(KEY_EXCEPTION_SUBSCRIBER_NOT_EXIST);
                    errorMsg = MessageFormat.format(errorMsg, subscriberId.toString());
                    getLogger().logMessage(9, errorMsg, currentPercentage-lastPercentageOutput, I18NApplicationStringKeyCache.getKey(KEY_EXCEPTION_SUBSCRIBER_NOT_EXIST).getKeyId(), null);
                }
            }
        }

        // Initialize the notificationCompletionMap
        for (Map.Entry<String, Set<String>> entry : assigneesPerNotification.entrySet()) {
            Set<String> assignees = entry.getValue();

            Map<String, Boolean> completionMap = notificationCompletionMap.get(entry.getKey());
            if (completionMap == null) {
                completionMap = new HashMap<>(assignees.size());
                notificationCompletionMap.put(entry.getKey(), completionMap);
            }

            for(String assignee : assignees) {
                completionMap.put(assignee, Boolean.FALSE);
            }
        }

        // Subscribers go into the same per-notification map as assignees. A user who is both ends
        // up with a single entry, so one email completes both roles.
        for (Map.Entry<String, Set<String>> entry : subscribersPerNotification.entrySet()) {
            Set<String> subscribers = entry.getValue();

            Map<String, Boolean> completionMap = notificationCompletionMap.get(entry.getKey());
            if (completionMap == null) {
                completionMap = new HashMap<>(subscribers.size());
                notificationCompletionMap.put(entry.getKey(), completionMap);
            }

            for(String assignee : subscribers) {
                completionMap.put(assignee, Boolean.FALSE);
            }
        }
    }

    /**
     * Creates the actor's set on first use. Being a set, adding the same notification again for
     * the same actor has no effect.
     */
    private void addSubscriberToMailerList(Actor subscriber, IWFActivityNotification notification) {
        Set<IWFActivityNotification> notifications = mailerList.get(subscriber);
        if(notifications == null) {
            notifications = new HashSet<>();
            mailerList.put(subscriber, notifications);
        }
        notifications.add(notification);
    }

    private void addAssigneeToMailerList(Actor assignee, IWFActivityNotification notification) {
        Set<IWFActivityNotification> notifications = mailerList.get(assignee);
        if(notifications == null) {
            notifications = new HashSet<>();
            mailerList.put(assignee, notifications);
        }
        notifications.add(notification);
    }

    /**
     * Assumes every notification passed in already has a completion map, which holds for anything
     * that reached mailerList through addToMailerList.
     */
    private void setNotificationSentFor(Set<IWFActivityNotification> notifications, String userId) {
        for(IWFActivityNotification notification : notifications) {
            String notificationId = notification.getId().toString();
            Map<String, Boolean> sentMap = notificationCompletionMap.get(notificationId);
            sentMap.put(userId, Boolean.TRUE);
        }
    }

    /**
     * Complete when no recipient is still FALSE, including the case of no recorded recipients.
     * Values are only ever the Boolean.TRUE and Boolean.FALSE constants, so the identity
     * comparison matches.
     */
    private boolean notificationComplete(String notificationId) {
        Map<String, Boolean> sentMap = notificationCompletionMap.get(notificationId);
        Optional<Map.Entry<String, Boolean>> entryNotSent = sentMap.entrySet().stream().
                filter(x-> x.getValue() == Boolean.FALSE).
                findFirst();
        if(entryNotSent.isPresent()) {
            // We still have at least one Actor to send email notification to, so not complete...
            return false;
        }
        else {
            // All email notifications sent, so complete
            return true;
        }

    }
}
