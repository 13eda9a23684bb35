/*
 * Lists the first and last days of month, quarter and year as date operations.
 */
package com.ibm.openpages.api.workflow;

public enum WFDateAlterOperation
{
    firstDayOfMonth,
    lastDayOfMonth,
    firstDayOfQuarter,
    lastDayOfQuarter,
    firstDayOfYear,
    lastDayOfYear
}
