// Stand-in for the platform's AdminServiceException (skeleton: members to be written from the callers).
package com.openpages.aurora.service.admin;

public class AdminServiceException extends Exception {
}
