// Stand-in for the platform's GetObjectFailedException (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence;

public class GetObjectFailedException extends Exception {
}
