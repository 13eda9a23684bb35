// Stand-in for the cloud event-notification service's notification body: its attributes, built by a builder.
package com.ibm.cloud.eventnotifications.event_notifications.v1.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class NotificationCreate {

    /**
     * The stub keeps every attribute in one ordered, read-only map read through get(name), where
     * the SDK class holds them as typed fields with their own accessors.
     */
    private final Map<String, Object> attributes;

    private NotificationCreate(Map<String, Object> attributes) {
        this.attributes = Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Object get(String name) {
        return attributes.get(name);
    }

    public static class Builder {
        private final Map<String, Object> attributes = new LinkedHashMap<>();

        public Builder specversion(String value) { return add("specversion", value); }
        public Builder id(String value) { return add("id", value); }
        public Builder source(String value) { return add("source", value); }
        public Builder type(String value) { return add("type", value); }
        public Builder ibmensourceid(String value) { return add("ibmensourceid", value); }
        public Builder ibmendefaultshort(String value) { return add("ibmendefaultshort", value); }
        public Builder ibmendefaultlong(String value) { return add("ibmendefaultlong", value); }

        public Builder add(String name, Object value) {
            attributes.put(name, value);
            return this;
        }

        public NotificationCreate build() {
            return new NotificationCreate(attributes);
        }
    }
}
