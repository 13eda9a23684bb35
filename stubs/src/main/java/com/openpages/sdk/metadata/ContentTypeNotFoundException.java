// Stand-in for the platform's ContentTypeNotFoundException: no object type has the given id or name.
package com.openpages.sdk.metadata;

import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.common.ErrorMessage;
import com.openpages.sdk.common.OpenpagesException;

import java.util.ArrayList;
import java.util.List;

public class ContentTypeNotFoundException extends OpenpagesException {

    public static final long DEFAULT = -1024L;

    public ContentTypeNotFoundException() {
        this(null);
    }

    public ContentTypeNotFoundException(Object idOrName) {
        super(DEFAULT, "No object type named or numbered {0}.", params(null, idOrName), null);
    }

    public ContentTypeNotFoundException(AuroraAccessToken token, ErrorMessage errorMessage, String errorNumber, List<?> parameters,
            Object idOrName) {
        super(token, errorMessage, errorNumber, params(parameters, idOrName), null);
    }

    private static List<Object> params(List<?> parameters, Object idOrName) {
        List<Object> all = parameters == null ? new ArrayList<Object>() : new ArrayList<Object>(parameters);
        if (parameters == null) {
            all.add(idOrName);
        }
        return all;
    }
}
