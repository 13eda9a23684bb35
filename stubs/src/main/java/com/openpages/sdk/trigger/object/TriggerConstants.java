// Stand-in for the platform's TriggerConstants: the names of the trigger context attributes an operation leaves for its triggers.
package com.openpages.sdk.trigger.object;

public interface TriggerConstants {

    interface ResourceTriggerConstants {

        /** The primary parent of an object being created. */
        String CONTEXT_ATTR_PRIMARY_PARENT = "resource.primary.parent";

        /** Prefix of an object by its id (the id follows). */
        String CONTEXT_ATTR_RESOURCE_BY_ID = "resource.by.id.";
    }
}
