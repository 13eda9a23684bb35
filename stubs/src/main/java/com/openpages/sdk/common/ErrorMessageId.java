// Stand-in for the platform's ErrorMessageId: the id of a message text, by its (negative) error code.
package com.openpages.sdk.common;

public class ErrorMessageId extends ObjectId {

    public ErrorMessageId(long id) {
        super(id);
    }
}
