// Stand-in for the platform's activity reminder query: reminders of open activity instances, one row per recipient, or those to send today.
package com.openpages.aurora.service.persistence.filter;

import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WFActivityNotificationFilter extends PersistentObjectFilter {

    private static final String FOR_TODAY = "findActivityNotificationsForToday";
    /** The state of an open activity instance. */
    private static final int OPEN = 1;
    /** Actor roles as the workflow code numbers them. */
    private static final int ROLE_ASSIGNEE = 1;
    private static final int ROLE_SUBSCRIBER = 3;

    private boolean allowDuplicates;

    public WFActivityNotificationFilter(String filterName) {
        super(filterName);
    }

    /** One row per recipient (assignee or subscriber) rather than one per reminder. */
    public void setAllowDuplicates(boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
    }

    @Override
    public List<PersistentObject> source(String table) {
        List<PersistentObject> rows = new ArrayList<>();
        for (PersistentObject notification : super.source(table)) {
            List<PersistentObject> recipients = new ArrayList<>();
            if (allowDuplicates) {
                for (PersistentObject actor : PersistenceManager.storedWhere("WFActivityActor_", "wfActivityInstanceId", notification.getAttribute("wfActivityInstanceId"))) {
                    int role = ((Number) actor.getAttribute("role")).intValue();
                    String attribute = role == ROLE_ASSIGNEE && isTrue(notification, "notifyAssignees") ? "assigneeId"
                            : (role == ROLE_SUBSCRIBER && isTrue(notification, "notifySubscribers") ? "subscriberId" : null);
                    if (attribute != null) {
                        PersistentObject row = PersistenceManager.storedCopy(table, notification.getObjectId());
                        row.setAttribute(attribute, actor.getAttribute("actorId"));
                        recipients.add(row);
                    }
                }
            }
            rows.addAll(recipients.isEmpty() ? java.util.Collections.singletonList(notification) : recipients);
        }
        return rows;
    }

    @Override
    public boolean accept(PersistentObject row) {
        Object state = row.getAttribute("activityState");
        if (!isTrue(row, "isEnabled") || state == null || ((Number) state).intValue() != OPEN || !super.accept(row)) {
            return false;
        }
        return !FOR_TODAY.equals(getFilterName()) || dueToday(row);
    }

    /**
     * A reminder goes out today on the due day (when asked for), from the first reminder day
     * before it at its frequency, and after it at the overdue frequency; at most once a day.
     */
    private static boolean dueToday(PersistentObject row) {
        LocalDate today = LocalDate.now();
        LocalDate due = day((Date) row.getAttribute("dueDate"));
        LocalDate last = day((Date) row.getAttribute("lastNotificationSent"));
        if (due == null || today.equals(last)) {
            return false;
        }
        if (due.equals(today)) {
            return isTrue(row, "notifyOnDueDate");
        }
        if (due.isBefore(today)) {
            return last == null || every(row.getAttribute("overdueNotificationFrequency"), last, today);
        }
        Object first = row.getAttribute("firstNotification");
        if (first == null || ChronoUnit.DAYS.between(today, due) > ((Number) first).longValue()) {
            return false;
        }
        return last == null || every(row.getAttribute("notificationFrequency"), last, today);
    }

    private static boolean every(Object frequency, LocalDate last, LocalDate today) {
        return frequency != null && ((Number) frequency).intValue() > 0 && ChronoUnit.DAYS.between(last, today) >= ((Number) frequency).intValue();
    }

    private static LocalDate day(Date date) {
        return date == null ? null : Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
