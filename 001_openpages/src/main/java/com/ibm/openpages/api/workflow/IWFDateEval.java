package com.ibm.openpages.api.workflow;

/**
 * Both inputs are eval units, so the base date and the day count can each come from a field or a
 * calculation.
 */
public interface IWFDateEval extends IWFEvalUnit {
    /**
     * Base date in days
     */
    IWFEvalUnit getBaseDate();

    void setBaseDate(IWFEvalUnit baseDate);

    /**
     * Number of days added to Base date
     */
    IWFEvalUnit getDaysAddition();

    void setDaysAddition(IWFEvalUnit daysAddition);

    /**
     * baseDate is modified according to the operation
     */
    WFDateAlterOperation getDateAlterOperation();

    void setDateAlterOperation(WFDateAlterOperation dateAlterOperation);
}
