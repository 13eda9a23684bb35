// Stand-in for the platform's ErrorMessageCache (skeleton: members to be written from the callers).
package com.openpages.sdk.admin;

public class ErrorMessageCache {
}
