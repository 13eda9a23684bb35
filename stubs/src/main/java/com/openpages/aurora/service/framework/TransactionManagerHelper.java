// Stand-in for the platform's TransactionManagerHelper (skeleton: members to be written from the callers).
package com.openpages.aurora.service.framework;

public class TransactionManagerHelper {
}
