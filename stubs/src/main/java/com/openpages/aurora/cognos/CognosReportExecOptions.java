// Stand-in for the platform's CognosReportExecOptions (skeleton: members to be written from the callers).
package com.openpages.aurora.cognos;

public class CognosReportExecOptions {
}
