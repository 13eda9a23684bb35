// Stand-in for the platform's IRepositoryServiceHandler (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public interface IRepositoryServiceHandler {
}
