// Stand-in for the platform's IConditionType: a lifecycle transition condition, either a group (1) or a field condition (2).
package com.openpages.sdk.trigger.grc;

public interface IConditionType {

    int getConditionType();
}
