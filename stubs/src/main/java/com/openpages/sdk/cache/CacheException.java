// Stand-in for the platform's CacheException: a cache could not be set up or read.
package com.openpages.sdk.cache;

import com.openpages.sdk.common.OpenpagesException;

public class CacheException extends OpenpagesException {

    public CacheException(String message, Throwable cause) {
        super(null, new com.openpages.sdk.common.ErrorMessage(null, message), null, cause);
    }
}
