// Stand-in for the platform's ATrigger (skeleton: members to be written from the callers).
package com.openpages.sdk.trigger;

public @interface ATrigger {
}
