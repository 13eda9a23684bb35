package com.ibm.openpages.api;

import com.openpages.sdk.trigger.TriggerContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The context class is used to set extra contextual information which can be used in different operations.
 * <br><br>
 *
 * The context is a map of key/value pairs. This class provides constants for each key, all prefix with "SERVICE_".
 *
 */
public class Context {

    /**
     * These keys are a convention only. put and get accept any string key.
     */
    public static final String SERVICE_HOST_NAME    = "com.ibm.openpages.sdk.service.hostname";
    public static final String SERVICE_USER_NAME    = "com.ibm.openpages.sdk.service.username";
    public static final String SERVICE_USER_PASSWORD= "com.ibm.openpages.sdk.service.password";
    public static final String SERVICE_PORT         = "com.ibm.openpages.sdk.service.port";
    public static final String SERVICE_SESSION	    = "com.ibm.openpages.sdk.service.session";
    public static final String SERVICE_APPID        = "com.ibm.openpages.sdk.service.appid";

    public static final String SERVICE_REMOTE_HOST    = "com.ibm.openpages.sdk.service.remote.host";
    public static final String SERVICE_REMOTE_ADDRESS = "com.ibm.openpages.sdk.service.remote.address";

    /**
     * Specifies whether the service will forcefully make local call instead of calling web services.
     */
    public static final String SERVICE_LOCAL        = "com.ibm.openpages.api.service.local";

    /**
     * Specifies the desired protocol used when locating the service to which to connect.
     */
    public static final String SERVICE_PROTOCOL	    = "com.ibm.openpages.api.service.protocol";

    /**
     * Each Context owns its own map. Values stored under these keys are kept as given, including
     * credentials under SERVICE_USER_PASSWORD.
     */
    private Map<String, Object> context = new HashMap<String, Object>();

    /**
     * Context constructor
     */
    public Context() {
    }

    /**
     * Context constructor to create a copy.
     * @param context Object with information used by the API when performing operations.
     */
    public Context(Context context) {
        // The copy gets a separate HashMap, so later puts or clears on either instance do not
        // affect the other. The values themselves are shared. A null argument throws
        // NullPointerException.
        this.context = new HashMap<String, Object> (context.context);
    }

    /**
     * Get the object assigned to the key in the context.
     * @param key String key that identifies the object assigned.
     * @return Object - Returned object
     */
    public Object get(String key) {
        // Returns null both for a missing key and for a key mapped to null.
        return this.context.get(key);
    }


    /**
     * Sets a key-value pair within the context. Returns any previous value associated with the key.
     * @param key String key to be utilized
     * @param value Object to be added
     * @return Object
     */
    public Object put(String key, Object value) {
        return this.context.put(key, value);
    }

    /**
     * Clears the objects from the context.
     */
    public void clear() {
        this.context.clear();
    }

    /**
     * Returns TRUE if all trigger executions are disabled.
     * @return Returns TRUE if all trigger executions are disabled.
     */
    public boolean getDisableAllTriggers() {
        // Trigger settings are not kept in this map. They go through TriggerContext.get(), so they
        // do not travel with copies or get reset by clear().
        return TriggerContext.get().getDisableAllTriggers();
    }
  
    /**
     * Sets whether to disable all trigger executions.
     * @param value Disable all trigger executions
     */
    public void setDisableAllTriggers(boolean value) {
        TriggerContext.get().setDisableAllTriggers(value);
    }
}
