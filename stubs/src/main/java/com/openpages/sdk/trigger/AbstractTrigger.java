// Stand-in for the platform's AbstractTrigger: the base of a trigger named in a trigger configuration, with its attributes.
package com.openpages.sdk.trigger;

import com.openpages.sdk.OpenpagesSession;

import java.util.Map;

public abstract class AbstractTrigger {

    private final Map<String, Object> triggerAttributes;

    public AbstractTrigger(Map<String, Object> triggerAttributes) throws TriggerException {
        this.triggerAttributes = triggerAttributes;
    }

    public abstract boolean isApplicable(OpenpagesSession session, Object[] args);
}
