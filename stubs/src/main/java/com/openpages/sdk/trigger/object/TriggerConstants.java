// Stand-in for the platform's TriggerConstants (skeleton: members to be written from the callers).
package com.openpages.sdk.trigger.object;

public class TriggerConstants {
}
