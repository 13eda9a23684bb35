// Stand-in for the platform's report output reader: reads a report's output row by row.
package com.openpages.aurora.cognos;

public interface ICognosReportOutputReader {

    void init() throws Exception;

    /** The next data row, or null after the last. */
    String getNextRow() throws Exception;

    void close() throws Exception;
}
