// Stand-in for the platform's ExternalProcessException (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.process;

public class ExternalProcessException extends Exception {
}
