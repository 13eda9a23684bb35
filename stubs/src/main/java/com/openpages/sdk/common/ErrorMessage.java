// Stand-in for the platform's ErrorMessage (skeleton: members to be written from the callers).
package com.openpages.sdk.common;

public class ErrorMessage {
}
