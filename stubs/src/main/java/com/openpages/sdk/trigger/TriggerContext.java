// Stand-in for the platform's TriggerContext (skeleton: members to be written from the callers).
package com.openpages.sdk.trigger;

public class TriggerContext {
}
