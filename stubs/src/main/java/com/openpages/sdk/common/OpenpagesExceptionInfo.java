// Stand-in for the platform's OpenpagesExceptionInfo (skeleton: members to be written from the callers).
package com.openpages.sdk.common;

public class OpenpagesExceptionInfo {
}
