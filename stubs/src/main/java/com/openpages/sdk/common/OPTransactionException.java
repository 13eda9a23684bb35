// Stand-in for the platform's OPTransactionException: a transaction used out of turn.
package com.openpages.sdk.common;

public class OPTransactionException extends OpenpagesRuntimeException {

    public OPTransactionException(String text) {
        super(null, new ErrorMessage(new ErrorMessageId(-2L), text), null, null, null);
    }
}
