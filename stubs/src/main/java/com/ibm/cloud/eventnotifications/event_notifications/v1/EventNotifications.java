// Stand-in for the cloud event-notification service client (the service is not rebuilt): keeps sent notifications in memory.
package com.ibm.cloud.eventnotifications.event_notifications.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.ibm.cloud.eventnotifications.event_notifications.v1.model.NotificationResponse;
import com.ibm.cloud.eventnotifications.event_notifications.v1.model.SendNotificationsOptions;
import com.ibm.cloud.sdk.core.http.Response;
import com.ibm.cloud.sdk.core.http.ServiceCall;
import com.ibm.cloud.sdk.core.security.BearerTokenAuthenticator;

public class EventNotifications {

    private static final List<SendNotificationsOptions> SENT = Collections.synchronizedList(new ArrayList<>());

    private final String serviceName;
    private final BearerTokenAuthenticator authenticator;
    private String serviceUrl;

    public EventNotifications(String serviceName, BearerTokenAuthenticator authenticator) {
        this.serviceName = serviceName;
        this.authenticator = authenticator;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    /** Accepts the notification into the in-memory outbox and answers 202 with a new notification id. */
    public ServiceCall<NotificationResponse> sendNotifications(SendNotificationsOptions options) {
        // Unlike the SDK client, which posts the notification to the service over HTTP, this stub
        // sends nothing. It adds the options to a static in-memory list shared by every instance
        // and makes up its own response.
        return new ServiceCall<>(() -> {
            if (serviceUrl == null || authenticator == null) {
                // A missing service URL or authenticator gives a response with status 401 here,
                // whereas the SDK's execute() throws an UnauthorizedException for a 401 rather
                // than returning it.
                return new Response<>(401, null);
            }
            SENT.add(options);
            return new Response<>(202, new NotificationResponse(UUID.randomUUID().toString()));
        });
    }
}
