// Stand-in for the platform's aurora CacheException: a cache that could not give what was asked of it.
package com.openpages.aurora.cache;

import com.openpages.aurora.service.common.AuroraException;

public class CacheException extends AuroraException {

    public CacheException(int errorCode, Throwable cause) {
        super(null, errorCode, cause);
    }
}
