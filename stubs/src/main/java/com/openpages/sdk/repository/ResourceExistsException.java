// Stand-in for the platform's ResourceExistsException (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class ResourceExistsException extends Exception {
}
