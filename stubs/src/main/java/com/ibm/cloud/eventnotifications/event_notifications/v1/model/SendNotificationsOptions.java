// Stand-in for the platform's SendNotificationsOptions (skeleton: members to be written from the callers).
package com.ibm.cloud.eventnotifications.event_notifications.v1.model;

public class SendNotificationsOptions {
}
