// Stand-in for the platform's GRCTriggerRuleDefinition (skeleton: members to be written from the callers).
package com.openpages.sdk.trigger.grc;

public class GRCTriggerRuleDefinition {
}
