// Stand-in for the platform's GRCTriggerRuleDefinition: a trigger's rule class and its attributes; each getInstance() makes the rule afresh.
package com.openpages.sdk.trigger.grc;

import java.util.HashMap;

public class GRCTriggerRuleDefinition {

    private final String ruleClass;
    private final HashMap<String, String> attributes;

    GRCTriggerRuleDefinition(String ruleClass, HashMap<String, String> attributes) {
        this.ruleClass = ruleClass;
        this.attributes = attributes;
    }

    public String getRuleClass() {
        return ruleClass;
    }

    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    /** A new rule of the rule class, given (a copy of) the attributes through its setAttributes(HashMap). */
    public Object getInstance() throws Exception {
        Object rule = Class.forName(ruleClass).getConstructor().newInstance();
        rule.getClass().getMethod("setAttributes", HashMap.class).invoke(rule, new HashMap<String, String>(attributes));
        return rule;
    }
}
