// Stand-in for the platform's AbstractTriggerAction: the base of an action named in a trigger configuration, run on the call's arguments.
package com.openpages.sdk.trigger;

import com.openpages.sdk.OpenpagesSession;

import java.util.Map;

public abstract class AbstractTriggerAction {

    private final OpenpagesSession session;
    private final Map<String, Object> actionAttributes;

    public AbstractTriggerAction(OpenpagesSession session, Map<String, Object> actionAttributes) {
        this.session = session;
        this.actionAttributes = actionAttributes;
    }

    protected abstract Object process(Object[] args) throws Exception;
}
