// Stand-in for the platform's ITransactionManager (skeleton: members to be written from the callers).
package com.openpages.aurora.service.framework;

public interface ITransactionManager {
}
