// Stand-in for the platform's TaskFailedException (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence;

public class TaskFailedException extends Exception {
}
