// Stand-in for the platform's GRCTriggerDefinition (skeleton: members to be written from the callers).
package com.openpages.sdk.trigger.grc;

public class GRCTriggerDefinition {
}
