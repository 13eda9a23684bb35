package com.ibm.openpages.api.process;

/**
 *
 * A <code>ProcessLogQueryOptions</code> object stores the range of rows to return from the
 * log of a process.
 *
 */

public class ProcessLogQueryOptions {

    // Fields
    /**
     * Rows are counted from 1. A value of 0 leaves that end of the range open.
     */
    private int startRow = 0;
    private int endRow = 0;

    /**
     * Returns the first row to return.
     *
     * @return  the first row, 0 for the first row of the log
     */
    public int getStartRow(){
        return startRow;
    }

    /**
     * Sets the first row to return.
     *
     * @param startRow
     */
    public void setStartRow(int startRow){
        this.startRow = startRow;
    }

    /**
     * Returns the last row to return.
     *
     * @return  the last row, 0 for the last row of the log
     */
    public int getEndRow(){
        return endRow;
    }

    /**
     * Sets the last row to return.
     *
     * @param endRow
     */
    public void setEndRow(int endRow){
        this.endRow = endRow;
    }
}
