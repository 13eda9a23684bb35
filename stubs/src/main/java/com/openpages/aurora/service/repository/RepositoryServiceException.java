// Stand-in for the platform's RepositoryServiceException (skeleton: members to be written from the callers).
package com.openpages.aurora.service.repository;

public class RepositoryServiceException extends Exception {
}
