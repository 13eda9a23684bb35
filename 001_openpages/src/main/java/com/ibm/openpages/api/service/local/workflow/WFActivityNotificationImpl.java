package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.workflow.IWFActivityNotification;

import java.io.Serializable;
import java.util.Date;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, 
	getterVisibility = JsonAutoDetect.Visibility.NONE, 
	setterVisibility = JsonAutoDetect.Visibility.NONE, 
	isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class WFActivityNotificationImpl extends WFObjectBaseImpl implements IWFActivityNotification, Serializable {

	/**
	 * Changing this value makes previously serialized instances fail Java deserialization.
	 */
	private static final long serialVersionUID = -2727459046173407901L;

	/**
	 * Due date notification type.
	 */
	public enum NotificationDue {
		/**
		 * Notification is due for an activity that is overdue.
		 */
		Overdue,
		/**
		 * Notification is due for an activity that is due today.
		 */
		DueToday,
		/**
		 * Notification is due for an activity that is due in the future.
		 */
		Upcoming
	}

	/**
	 * Ids are kept out of JSON; they reach this object only through the setters.
	 */
	@JsonIgnore
	private Id id;
	@JsonIgnore
	private Id activityInstanceId;
	@JsonIgnore
	private Id resourceId;
	/**
	 * Primitives: when absent from JSON they stay false or 0, and NON_NULL never omits them on
	 * output.
	 */
	private boolean isEnabled;
	/**
	 * These are counts of calendar days, per the accessor docs. For example, firstNotification 3
	 * with a due date on the 10th puts the first notice on the 7th. With notificationFrequency 2,
	 * later notices follow every 2 days.
	 */
	private int firstNotification;
	private int notificationFrequency;
	private boolean notifyOnDueDate;
	private int overdueNotificationFrequency;
	private boolean notifyAssignees;
	private boolean notifySubscribers;
	@JsonIgnore
	private Date createdOn;
	@JsonIgnore
	private Date lastModifiedOn;
	@JsonIgnore
	private Date lastNotificationSent;
	@JsonIgnore
	private Date dueDate;
	@JsonIgnore
	private Id assigneeId;
	@JsonIgnore
	private Id subscriberId;
	/**
	 * isOverdue and isDueToday are set independently, so both may be true. getNotificationDue
	 * gives Overdue precedence.
	 */
	@JsonIgnore
	private boolean isOverdue;
	@JsonIgnore
	private boolean isDueToday;
	@JsonIgnore
	private String processName;
	@JsonIgnore
	private String processLabel;
	@JsonIgnore
	private String activityName;
	@JsonIgnore
	private String activityLabel;
	/**
	 * These creator and modifier fields hold Ids, not the Strings used by WFActivityInstanceImpl.
	 */
	@JsonIgnore
	private Id createdBy;
	@JsonIgnore
	private Id modifiedBy;

	/**
	 * Returns the ID.
	 * @return The ID.
	 */
	@Override
	public Id getId() {
		return id;
	}

	/**
	 * Sets the ID.
	 * @param id The ID.
	 */
	public void setId(Id id) {
		this.id = id;
	}

	/**
	 * Sets the activity instance ID.
	 * @param activityInstanceId The activity instance ID.
	 */
	public void setActivityInstanceId(Id activityInstanceId) {
		this.activityInstanceId = activityInstanceId;
	}

	/**
	 * Returns the activity instance ID.
	 *
	 * @return The activity instance ID.
	 */
	@Override
	public Id getActivityInstanceId() {
		return activityInstanceId;
	}

	/**
	 * Returns the resourceId.
	 * @return The resourceId.
	 */
	@Override
	public Id getResourceId() {
		return resourceId;
	}

	/**
	 * Sets the resourceId.
	 * @param resourceId The resourceId.
	 */
	public void setResourceId(Id resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Returns true if this notification is enabled.
	 * @return true if this notification is enabled.
	 */
	@Override
	public boolean isEnabled() {
		return isEnabled;
	}

	/**
	 * Sets whether this notification is enabled.
	 * @param enabled true when this notification is enabled.
	 */
	public void setEnabled(boolean enabled) {
		this.isEnabled = enabled;
	}

	/**
	 * Returns the number of calendar days before the dueDate to first send a notification.
	 * @return The number of calendar days before the dueDate to first send a notification.
	 */
	@Override
	public int getFirstNotification() {
		return firstNotification;
	}

	/**
	 * Sets the number of calendar days before the dueDate to first send a notification.
	 * @param daysBeforeDueDate The number of calendar days before the dueDate to first send a notification.
	 */
	public void setFirstNotification(int daysBeforeDueDate) {
		this.firstNotification = daysBeforeDueDate;
	}

	/**
	 * Returns the number of calendar days between successive notifications.
	 * @return The number of calendar days between successive notifications.
	 */
	@Override
	public int getNotificationFrequency() {
		return notificationFrequency;
	}

	/**
	 * Sets the number of calendar days between successive notifications.
	 * @param notificationFrequency The number of calendar days between successive notifications.
	 */
	public void setNotificationFrequency(int notificationFrequency) {
		this.notificationFrequency = notificationFrequency;
	}

	/**
	 * Indicates if the initial notification should be sent on the due date.
	 * @return Returns true if the initial notification should be sent on the due date.
	 */
	@Override
	public boolean isNotifyOnDueDate() {
		return notifyOnDueDate;
	}

	/**
	 * Sets an indicator as to whether the initial notification should be sent on the due date.
	 * @param notifyOnDueDate Whether the initial notification should be sent on the due date.
	 */
	public void setNotifyOnDueDate(boolean notifyOnDueDate) {
		this.notifyOnDueDate = notifyOnDueDate;
	}

	/**
	 * Sets the number of calendar days between successive notifications for overdue activities.
	 * @param overdueNotificationFrequency The number of calendar days between successive notifications for overdue activities.
	 */
	public void setOverdueNotificationFrequency(int overdueNotificationFrequency) {
		this.overdueNotificationFrequency = overdueNotificationFrequency;
	}

	/**
	 * Returns the number of calendar days between successive notifications for overdue activities.
	 * @return The number of calendar days between successive notifications for overdue activities.
	 */
	@Override
	public int getOverdueNotificationFrequency() {
		return overdueNotificationFrequency;
	}

	/**
	 * Sets the indicator as to whether assignees should be notified by this notification definition.
	 * @param notifyAssignees The indicator as to whether assignees should be notified by this notification definition.
	 */
	public void setNotifyAssignees(boolean notifyAssignees) {
		this.notifyAssignees = notifyAssignees;
	}

	/**
	 * Returns true when the activity assignees should be notified by this notification definition.
	 * @return true when the activity assignees should be notified by this notification definition.
	 */
	@Override
	public boolean isNotifyAssignees() {
		return notifyAssignees;
	}

	/**
	 * Sets the indicator as to whether activity subscribers should be notified by this notification definition.
	 * @param notifySubscribers The indicator as to whether activity subscribers should be notified by this notification definition.
	 */
	public void setNotifySubscribers(boolean notifySubscribers) {
		this.notifySubscribers = notifySubscribers;
	}

	/**
	 * Returns true when the activity subscribers should be notified by this notification definition.
	 * @return true when the activity subscribers should be notified by this notification definition.
	 */
	@Override
	public boolean isNotifySubscribers() {
		return notifySubscribers;
	}

	/**
	 * Returns the date the notification was last sent.
	 * @return The date the notification was last sent.
	 */
	@Override
	public Date getLastNotificationSent() {
		return lastNotificationSent;
	}

	/**
	 * Sets the date the notification was last sent.
	 * @param lastNotificationSent The date the notification was last sent.
	 */
	public void setLastNotificationSent(Date lastNotificationSent) {
		this.lastNotificationSent = lastNotificationSent;
	}

	/**
	 * Returns the activity due date.
	 * @return The activity due date.
	 */
	@Override
	public Date getDueDate() {
		return dueDate;
	}

	/**
	 * Sets the activity due date.
	 * @param dueDate The activity due date.
	 */
	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	/**
	 * Returns the assigneeId.
	 * @return The assigneeId.
	 */
	@Override
	public Id getAssigneeId() {
		return assigneeId;
	}

	/**
	 * Sets the assigneeId.
	 * @param assigneeId The assigneeId.
	 */
	public void setAssigneeId(Id assigneeId) {
		this.assigneeId = assigneeId;
	}

	/**
	 * Returns the subscriberId.
	 * @return The subscriberId.
	 */
	@Override
	public Id getSubscriberId() {
		return subscriberId;
	}

	/**
	 * Sets the subscriberId.
	 * @param subscriberId The subscriberId.
	 */
	public void setSubscriberId(Id subscriberId) {
		this.subscriberId = subscriberId;
	}

	/**
	 * Returns true if the activity is overdue.
	 * @return true if the activity is overdue.
	 */
	@Override
	public boolean isOverdue() {
		return isOverdue;
	}

	/**
	 * Sets the indicator as to whether the activity is overdue.
	 * @param isOverdue Indicates if the activity is overdue.
	 */
	public void setOverdue(boolean isOverdue) {
		// Setting this does not clear isDueToday.
		this.isOverdue = isOverdue;
	}

	/**
	 * Returns true if the activity is due today.
	 * @return true if the activity is due today.
	 */
	@Override
	public boolean isDueToday() {
		return isDueToday;
	}

	/**
	 * Sets the indicator as to whether the activity is due today.
	 * @param isDueToday Indicates if the activity is due today.
	 */
	public void setDueToday(boolean isDueToday) {
		this.isDueToday = isDueToday;
	}

	/**
	 * Returns the name of the associated process type definition.
	 * @return The name of the associated process type definition.
	 */
	@Override
	public String getProcessName() {
		return processName;
	}

	/**
	 * Sets the name of the associated process type definition.
	 * @param processName The name of the associated process type definition.
	 */
	public void setProcessName(String processName) {
		this.processName = processName;
	}

	/**
	 * Returns the label of the associated process type definition.
	 * @return The label of the associated process type definition.
	 */
	@Override
	public String getProcessLabel() {
		return processLabel;
	}

	/**
	 * Sets the label of the associated process type definition.
	 * @param processLabel The label of the associated process type definition.
	 */
	public void setProcessLabel(String processLabel) {
		this.processLabel = processLabel;
	}

	/**
	 * Returns the name of the associated activity type definition.
	 * @return The name of the associated activity type definition.
	 */
	@Override
	public String getActivityName() {
		return activityName;
	}

	/**
	 * Sets the name of the associated activity type definition.
	 * @param activityName The name of the associated activity type definition.
	 */
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	/**
	 * Returns the label of the associated activity type definition.
	 * @return The label of the associated activity type definition.
	 */
	@Override
	public String getActivityLabel() {
		return activityLabel;
	}

	/**
	 * Sets the label of the associated activity type definition.
	 * @param activityLabel The label of the associated activity type definition.
	 */
	public void setActivityLabel(String activityLabel) {
		this.activityLabel = activityLabel;
	}

	/**
	 * Returns the creation date.
	 * @return The creation date.
	 */
	public Date getCreatedOn() {
		return createdOn;
	}

	/**
	 * Sets the creation date.
	 * @param createdOn The creation date.
	 */
	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	/**
	 * Returns the creator.
	 * @return The creator.
	 */
	public Id getCreatedBy() {
		return createdBy;
	}

	/**
	 * Sets the creator.
	 * @param createdBy The creator.
	 */
	public void setCreatedBy(Id createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * Returns the last modification date.
	 * @return The last modification date.
	 */
	public Date getLastModifiedOn() {
		return lastModifiedOn;
	}

	/**
	 * Sets the last modification date.
	 * @param lastModifiedOn The last modification date.
	 */
	public void setLastModifiedOn(Date lastModifiedOn) {
		this.lastModifiedOn = lastModifiedOn;
	}

	/**
	 * Sets the last modifier.
	 * @param modifiedBy The last modifier.
	 */
	public void setLastModifiedBy(Id modifiedBy) {
		// The setter is named setLastModifiedBy, but the getter is getModifiedBy; both act on
		// modifiedBy.
		this.modifiedBy = modifiedBy;
	}

	/**
	 * Returns the last modifier.
	 * @return The last modifier.
	 */
	public Id getModifiedBy() {
		return modifiedBy;
	}

	/**
	 * Returns the due date notification type.
	 * @return The due date notification type.
	 */
	public NotificationDue getNotificationDue() {
		// Checked in order: Overdue first, then DueToday, else Upcoming. If both flags are true,
		// the result is Overdue. If neither is set, including when no due date was given, the
		// result is Upcoming.
		if (isOverdue == true) {
			return NotificationDue.Overdue;
		} else if (isDueToday == true) {
			return NotificationDue.DueToday;
		} else {
			return NotificationDue.Upcoming;
		}
	}

}
