// Stand-in for the platform's AbstractTrigger (skeleton: members to be written from the callers).
package com.openpages.sdk.trigger;

public class AbstractTrigger {
}
