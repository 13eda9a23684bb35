// Stand-in for the platform's GRCTriggerDefinition: one trigger of the trigger seed (name, position, operation, object type, its rule and handlers).
package com.openpages.sdk.trigger.grc;

import java.util.List;

/**
 * Holds the values the cache read from the seed and never changes them; the object type is null
 * when the seed gives none.
 */
public class GRCTriggerDefinition {

    private final String name;
    private final String position;
    private final String operation;
    private final String objectType;
    private final GRCTriggerRuleDefinition ruleDefinition;
    private final List<GRCTriggerEventHandlerDefinition> eventHandlers;

    GRCTriggerDefinition(String name, String position, String operation, String objectType,
            GRCTriggerRuleDefinition ruleDefinition, List<GRCTriggerEventHandlerDefinition> eventHandlers) {
        this.name = name;
        this.position = position;
        this.operation = operation;
        this.objectType = objectType;
        this.ruleDefinition = ruleDefinition;
        this.eventHandlers = eventHandlers;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    String getOperation() {
        return operation;
    }

    public String getObjectType() {
        return objectType;
    }

    public GRCTriggerRuleDefinition getRuleDefinition() {
        return ruleDefinition;
    }

    public List<GRCTriggerEventHandlerDefinition> getEventHandlers() {
        return eventHandlers;
    }
}
