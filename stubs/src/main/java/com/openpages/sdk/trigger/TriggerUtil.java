// Stand-in for the platform's TriggerUtil (skeleton: members to be written from the callers).
package com.openpages.sdk.trigger;

public class TriggerUtil {
}
