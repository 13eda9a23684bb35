// Stand-in for the platform's NLUApiUtil (skeleton: members to be written from the callers).
package com.openpages.aurora.classifier;

public class NLUApiUtil {
}
