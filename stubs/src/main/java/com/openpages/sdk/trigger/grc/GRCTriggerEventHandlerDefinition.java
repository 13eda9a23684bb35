// Stand-in for the platform's GRCTriggerEventHandlerDefinition: a trigger's handler class, its attributes and transitions; each getInstance() makes the handler afresh.
package com.openpages.sdk.trigger.grc;

import java.lang.reflect.Method;
import java.util.HashMap;

public class GRCTriggerEventHandlerDefinition {

    private final String handlerClass;
    private final String exclusiveOperationBy;
    private final HashMap<String, String> attributes;
    private final HashMap<String, HashMap<String, String>> transitions;

    GRCTriggerEventHandlerDefinition(String handlerClass, String exclusiveOperationBy, HashMap<String, String> attributes,
            HashMap<String, HashMap<String, String>> transitions) {
        this.handlerClass = handlerClass;
        this.exclusiveOperationBy = exclusiveOperationBy;
        this.attributes = attributes;
        this.transitions = transitions;
    }

    public String getExclusiveOperationBy() {
        return exclusiveOperationBy;
    }

    /** A new handler given (copies of) the attributes, and the transitions where the handler takes them. */
    public Object getInstance() throws Exception {
        Object handler = Class.forName(handlerClass).getConstructor().newInstance();
        handler.getClass().getMethod("setAttributes", HashMap.class).invoke(handler, new HashMap<String, String>(attributes));
        if (!transitions.isEmpty()) {
            Method setTransitions = handler.getClass().getMethod("setTransitionsAttributes", HashMap.class);
            HashMap<String, HashMap<String, String>> copy = new HashMap<String, HashMap<String, String>>();
            for (String transition : transitions.keySet()) {
                copy.put(transition, new HashMap<String, String>(transitions.get(transition)));
            }
            setTransitions.invoke(handler, copy);
        }
        return handler;
    }
}
