// Stand-in for the platform's ResourceNotFoundException (skeleton: members to be written from the callers).
package com.openpages.aurora.service.repository.resource;

public class ResourceNotFoundException extends Exception {
}
