package com.ibm.openpages.api.workflow;

import java.util.Date;

/**
 * The calendar parts are Integer, not int, so callers should allow for null.
 */
public interface IWFResultDateCount extends IWFResultCount {
    Integer getYear();

    Integer getMonth();

    Integer getWeek();

    Integer getDay();

    /* Returns a java.util.Date for one of yyyy, yyyyMM, yyyyMMdd, yyyyMMddhhmmss.
     * Note calendar fields have a leading zero e.g "05".
     */
    Date getDate();
}
