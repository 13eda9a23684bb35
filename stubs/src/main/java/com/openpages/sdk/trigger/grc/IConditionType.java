// Stand-in for the platform's IConditionType (skeleton: members to be written from the callers).
package com.openpages.sdk.trigger.grc;

public interface IConditionType {
}
