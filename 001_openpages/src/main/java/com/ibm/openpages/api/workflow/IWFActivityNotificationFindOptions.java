/*
 * Search options for activity notifications, filtering either to today or to a given due date.
 */
package com.ibm.openpages.api.workflow;

import com.ibm.openpages.api.rule.IBaseFindOptions;

import java.util.Date;

public interface IWFActivityNotificationFindOptions extends IBaseFindOptions {
    void setForToday(boolean forToday);

    boolean isForToday();

    void setDueDate(Date dueDate);

    Date getDueDate();
}
