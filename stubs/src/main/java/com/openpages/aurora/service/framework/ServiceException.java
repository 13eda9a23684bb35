// Stand-in for the platform's ServiceException (skeleton: members to be written from the callers).
package com.openpages.aurora.service.framework;

public class ServiceException extends Exception {
}
