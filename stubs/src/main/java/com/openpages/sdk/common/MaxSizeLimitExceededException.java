// Stand-in for the platform's MaxSizeLimitExceededException (skeleton: members to be written from the callers).
package com.openpages.sdk.common;

public class MaxSizeLimitExceededException extends Exception {
}
