// Stand-in for the platform's OPTransactionException (skeleton: members to be written from the callers).
package com.openpages.sdk.common;

public class OPTransactionException extends Exception {
}
