// Stand-in for the platform's ResourceNotFoundException (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class ResourceNotFoundException extends Exception {
}
