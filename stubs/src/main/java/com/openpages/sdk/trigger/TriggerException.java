// Stand-in for the platform's TriggerException (skeleton: members to be written from the callers).
package com.openpages.sdk.trigger;

public class TriggerException extends Exception {
}
