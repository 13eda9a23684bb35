// Stand-in for the platform's cache setup parameters: the services a cache may use, by name.
package com.openpages.sdk.cache;

import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.aurora.service.security.SecurityUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SetupParams {

    private static final String DEFAULT_TOKEN = AuroraAccessToken.class.getName();

    private final Map<String, Object> services = new ConcurrentHashMap<String, Object>();

    public Object getService(String name) {
        Object service = services.get(name);
        if (service == null && DEFAULT_TOKEN.equals(name)) {
            // the platform's own token, fetched only when a cache asks for it
            service = SecurityUtil.systemLogin();
            services.put(name, service);
        }
        return service;
    }

    public void setService(String name, Object service) {
        if (service == null) {
            services.remove(name);
        }
        else {
            services.put(name, service);
        }
    }
}
