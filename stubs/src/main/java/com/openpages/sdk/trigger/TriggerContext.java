// Stand-in for the platform's TriggerContext: the thread's state of the operation in progress that triggers read (method, operation, object type, attributes, returned object, exclusive locks).
package com.openpages.sdk.trigger;

import com.openpages.aurora.common.SynchronizationMonitor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TriggerContext {

    private static final ThreadLocal<TriggerContext> CURRENT = new ThreadLocal<TriggerContext>();

    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private final List<String> exclusiveOperationKeys = new ArrayList<String>();
    private Method method;
    private String operation;
    private String objectType;
    private Object returnedObject;
    private boolean disableAllTriggers;

    /** Opens a context on this thread if it has none; true when this call opened it (and so must clear it). */
    public static boolean set() {
        if (CURRENT.get() != null) {
            return false;
        }
        CURRENT.set(new TriggerContext());
        return true;
    }

    /** The thread's context, opened here if the thread has none yet. */
    public static TriggerContext get() {
        set();
        return CURRENT.get();
    }

    /** Ends the thread's context and lets go of the exclusive operations it holds. */
    public static void clear() {
        TriggerContext context = CURRENT.get();
        CURRENT.remove();
        if (context != null) {
            context.releaseExclusiveOperations(0);
        }
    }

    /** How many exclusive operations the context holds. */
    public int getExclusiveOperationCount() {
        return exclusiveOperationKeys.size();
    }

    /** Lets go of the exclusive operations taken after the first ones given (those of an operation that has ended). */
    public void releaseExclusiveOperations(int keep) {
        while (exclusiveOperationKeys.size() > keep) {
            SynchronizationMonitor.getInstance(exclusiveOperationKeys.remove(exclusiveOperationKeys.size() - 1)).unlock();
        }
    }

    public Object getContextAttribute(String name) {
        return attributes.get(name);
    }

    public void addContextAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public void addExclusiveOperationKey(String key) {
        exclusiveOperationKeys.add(key);
    }

    public boolean isAnyExclusiveOperationLockAcquired() {
        return !exclusiveOperationKeys.isEmpty();
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }

    public String getMethodName() {
        return method == null ? null : method.getName();
    }

    public void removeMethod() {
        method = null;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void removeObjectType() {
        objectType = null;
    }

    public void addReturnedObject(Object returnedObject) {
        this.returnedObject = returnedObject;
    }

    public Object getReturnedObject() {
        return returnedObject;
    }

    public void removeReturnedObject() {
        returnedObject = null;
    }

    public boolean getDisableAllTriggers() {
        return disableAllTriggers;
    }

    public void setDisableAllTriggers(boolean disableAllTriggers) {
        this.disableAllTriggers = disableAllTriggers;
    }
}
