// Stand-in for the platform's AccessDeniedException (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class AccessDeniedException extends Exception {
}
