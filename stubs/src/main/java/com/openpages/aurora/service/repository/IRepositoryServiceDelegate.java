// Stand-in for the platform's IRepositoryServiceDelegate (skeleton: members to be written from the callers).
package com.openpages.aurora.service.repository;

public interface IRepositoryServiceDelegate {
}
