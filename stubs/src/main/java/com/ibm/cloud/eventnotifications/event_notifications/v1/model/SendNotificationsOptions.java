// Stand-in for the cloud event-notification service's send options: instance id and notification body.
package com.ibm.cloud.eventnotifications.event_notifications.v1.model;

/**
 * Immutable send options made through Builder; build() rejects only a null instance id, so a
 * missing body still passes.
 */
public class SendNotificationsOptions {

    private final String instanceId;
    private final NotificationCreate body;

    private SendNotificationsOptions(String instanceId, NotificationCreate body) {
        this.instanceId = instanceId;
        this.body = body;
    }

    public String instanceId() {
        return instanceId;
    }

    public NotificationCreate body() {
        return body;
    }

    public static class Builder {
        private String instanceId;
        private NotificationCreate body;

        public Builder instanceId(String instanceId) {
            this.instanceId = instanceId;
            return this;
        }

        public Builder body(NotificationCreate body) {
            this.body = body;
            return this;
        }

        public SendNotificationsOptions build() {
            if (instanceId == null) {
                throw new IllegalArgumentException("instanceId cannot be null");
            }
            return new SendNotificationsOptions(instanceId, body);
        }
    }
}
