// Stand-in for the platform's ErrorMessageId (skeleton: members to be written from the callers).
package com.openpages.sdk.common;

public class ErrorMessageId {
}
