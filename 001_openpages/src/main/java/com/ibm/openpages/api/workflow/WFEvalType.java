/*
 * Names the kinds of evaluation unit passed to the factory's createEvalUnit.
 */
package com.ibm.openpages.api.workflow;

public enum WFEvalType
{
    string,
    list,
    currency,
    date,
    objectField,
    objectCount,
    objects,
    switches,
    ifElse,
    conditionGroup,
    advancedLogicCondition,
    relationalCondition,
    calculation,
    range;
}
