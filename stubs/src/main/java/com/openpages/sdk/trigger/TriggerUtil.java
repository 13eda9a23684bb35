// Stand-in for the platform's TriggerUtil: runs the GRC trigger definitions of an operation before and after it, and small helpers of trigger code.
package com.openpages.sdk.trigger;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.trigger.grc.GRCTriggerCache;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TriggerUtil {

    /** The project's trigger manager, which evaluates the rules and runs the handlers of the matching definitions. */
    static final String TRIGGER_MANAGER = "com.ibm.openpages.api.service.local.trigger.GRCTriggerManager";

    /** The project's toolbox manager, which runs the calculations an operation on objects calls for. */
    static final String TOOLBOX_MANAGER = "com.ibm.openpages.api.service.local.rule.GRCToolboxManager";

    /** The project's converter, which writes a trigger object's field values into the resource it wraps. */
    static final String OBJECT_CONVERTER = "com.ibm.openpages.api.service.local.trigger.GRCObjectConverter";

    /** The project's resource interface, the parameter of the converter. */
    static final String RESOURCE_INTERFACE = "com.ibm.openpages.api.resource.IResource";

    private static final String TODAY = "#TODAY";

    private static final String[] DATE_FORMATS = { "yyyy-MM-dd", "MM/dd/yyyy" };

    /** The method name in a method signature (as Method.toGenericString() gives it). */
    public static String getMethodName(String methodSig) {
        if (methodSig == null) {
            return null;
        }
        int paren = methodSig.indexOf('(');
        String name = paren < 0 ? methodSig : methodSig.substring(0, paren);
        return name.substring(name.lastIndexOf('.') + 1).trim();
    }

    public static boolean isValidString(String value) {
        return value != null && value.trim().length() > 0;
    }

    /** A setter's date: "#TODAY", "#TODAY+n" or "#TODAY-n" (days from today), else a date as yyyy-MM-dd or MM/dd/yyyy. */
    public static Date getSetterFieldDate(String value) throws ParseException {
        String text = value == null ? "" : value.trim();
        if (text.startsWith(TODAY)) {
            String offset = text.substring(TODAY.length()).trim();
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            if (offset.length() > 0) {
                try {
                    day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(offset.startsWith("+") ? offset.substring(1) : offset));
                }
                catch (NumberFormatException e) {
                    throw new ParseException(value, TODAY.length());
                }
            }
            return day.getTime();
        }
        for (String format : DATE_FORMATS) {
            SimpleDateFormat parser = new SimpleDateFormat(format);
            parser.setLenient(false);
            try {
                return parser.parse(text);
            }
            catch (ParseException e) {
                // try the next format
            }
        }
        throw new ParseException(value, 0);
    }

    /** Runs the PRE definitions of the operations named by the context's method (through the project's trigger manager). */
    public static void processPreTrigger(OpenpagesSession session, Object[] args, String methodSig, TriggerContext context)
            throws Exception {
        process(session, args, methodSig, context, false);
    }

    /** Runs the POST definitions of the operations named by the context's method; gives back the call's returned object. */
    public static Object processPostTrigger(OpenpagesSession session, Object[] args, String methodSig, Object returned,
            TriggerContext context) throws Exception {
        context.addReturnedObject(returned);
        process(session, args, methodSig, context, true);
        return context.getReturnedObject();
    }

    private static void process(OpenpagesSession session, Object[] args, String methodSig, TriggerContext context,
            boolean isPost) throws Exception {
        Method method = context.getMethod();
        ATrigger trigger = method == null ? null : method.getAnnotation(ATrigger.class);
        if (trigger == null || context.getDisableAllTriggers()) {
            return;
        }
        if (context.getObjectType() == null) {
            context.setObjectType(objectTypeOf(session, args));
        }
        for (String operation : trigger.operations()) {
            if (GRCTriggerCache.getCache().getGRCTriggerDefinition(isPost ? "post" : "pre", operation).isEmpty()) {
                continue;
            }
            Class<?> manager;
            try {
                manager = Class.forName(TRIGGER_MANAGER);
            }
            catch (ClassNotFoundException e) {
                return; // the project's API (with its rules and handlers) is not on the class path: no GRC triggers run
            }
            Method rules = manager.getMethod("processTriggerRule", OpenpagesSession.class, Object[].class, String.class,
                String.class, TriggerContext.class, boolean.class);
            Method actions = manager.getMethod("processTriggerAction", List.class, TriggerContext.class, String.class);
            Object definitions = rules.invoke(null, session, args, operation, methodSig, context, Boolean.valueOf(isPost));
            actions.invoke(null, definitions, context, methodSig);
            if (!isPost && !((List<?>) definitions).isEmpty()) {
                applyChanges(manager, context);
            }
        }
        for (String operation : trigger.operations()) {
            processToolbox(session, args, operation, methodSig, context, isPost);
        }
    }

    /**
     * The project's toolbox manager calculates the calculated fields of the object the operation saves and queues
     * those of the objects it touches; an object it saves again after the operation is the call's returned object.
     * Without the project's API on the class path there is nothing to calculate.
     */
    private static void processToolbox(OpenpagesSession session, Object[] args, String operation, String methodSig,
            TriggerContext context, boolean isPost) throws Exception {
        Class<?> manager;
        try {
            manager = Class.forName(TOOLBOX_MANAGER);
        }
        catch (ClassNotFoundException e) {
            return;
        }
        Object saved = manager.getMethod("processToolbox", Object[].class, String.class, String.class, TriggerContext.class,
            boolean.class).invoke(manager.getConstructor(OpenpagesSession.class).newInstance(session), args, operation,
            methodSig, context, Boolean.valueOf(isPost));
        if (saved != null) {
            context.addReturnedObject(saved);
        }
    }

    /**
     * After PRE handlers ran: the values they set on the event's object are written into the resource the call carries
     * (the object wraps that very resource), so the operation saves them.
     */
    private static void applyChanges(Class<?> manager, TriggerContext context) throws Exception {
        Object event = context.getContextAttribute((String) manager.getField("EVENT").get(null));
        if (event == null) {
            return;
        }
        Method getResource;
        try {
            getResource = event.getClass().getMethod("getResource");
        }
        catch (NoSuchMethodException e) {
            return; // an event without an object (a query, a search)
        }
        Object object = getResource.invoke(event);
        Class<?> resourceInterface = Class.forName(RESOURCE_INTERFACE);
        if (object != null && resourceInterface.isInstance(object)) {
            Class.forName(OBJECT_CONVERTER).getMethod("convertGRCToSDK", resourceInterface).invoke(null, object);
        }
    }

    /** The object type name of the first object among the arguments, if any. */
    private static String objectTypeOf(OpenpagesSession session, Object[] args) throws Exception {
        for (Object arg : args) {
            if (arg instanceof ResourceSummary && ((ResourceSummary) arg).getContentTypeId() != null) {
                return session.getMetaDataService().getContentTypeNameForId(((ResourceSummary) arg).getContentTypeId());
            }
        }
        return null;
    }
}
