package com.ibm.openpages.api.custom.trigger.rule;

import com.ibm.openpages.api.trigger.events.AbstractEvent;
import com.ibm.openpages.api.trigger.events.AbstractResourceEvent;
import com.ibm.openpages.api.trigger.ext.DefaultEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler of the tests' triggers (src/test/resources/platform/trigger-definitions.xml): records its "record" attribute
 * and the name of the event's object each time its trigger's rule lets an event through.
 */
public class RecordingHandler extends DefaultEventHandler {

    static final List<String> RECORDED = new ArrayList<String>();

    @Override
    public boolean handleEvent(AbstractEvent event) throws Exception {
        RECORDED.add(getAttributes().get("record") + ": " + ((AbstractResourceEvent) event).getResource().getName());
        return true;
    }
}
