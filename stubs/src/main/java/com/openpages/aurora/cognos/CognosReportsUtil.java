// Stand-in for the platform's CognosReportsUtil (skeleton: members to be written from the callers).
package com.openpages.aurora.cognos;

public class CognosReportsUtil {
}
