// Stand-in for the platform's WorkflowDelegator: starts the workflows set to start when an object is created, through the named workflow delegatee class.
package com.openpages.sdk.workflow;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.repository.Resource;

public class WorkflowDelegator {

    private final String delegateeClassName;

    public WorkflowDelegator(String delegateeClassName) {
        this.delegateeClassName = delegateeClassName;
    }

    /** Calls the delegatee's startCreationProcess(contentTypeId, resourceId) for the new object. */
    public Object processWorkflowAction(OpenpagesSession session, Resource resource) throws Exception {
        Class<?> type = Class.forName(delegateeClassName);
        Object delegatee = type.getConstructor(OpenpagesSession.class).newInstance(session);
        try {
            return type.getMethod("startCreationProcess", String.class, String.class).invoke(delegatee,
                    String.valueOf(resource.getContentTypeId()), String.valueOf(resource.getResourceId()));
        }
        catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            throw cause instanceof Exception ? (Exception) cause : e;
        }
    }
}
