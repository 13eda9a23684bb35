// Stand-in for the platform's ICognosReportOutputReader (skeleton: members to be written from the callers).
package com.openpages.aurora.cognos;

public interface ICognosReportOutputReader {
}
