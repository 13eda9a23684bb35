// Stand-in for the platform's EventNotifications (skeleton: members to be written from the callers).
package com.ibm.cloud.eventnotifications.event_notifications.v1;

public class EventNotifications {
}
