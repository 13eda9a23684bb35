// Stand-in for the platform's RepositoryServiceManager (skeleton: members to be written from the callers).
package com.openpages.aurora.service.repository;

public class RepositoryServiceManager {
}
