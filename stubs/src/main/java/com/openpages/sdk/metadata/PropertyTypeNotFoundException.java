// Stand-in for the platform's PropertyTypeNotFoundException: no field has the given id or name.
package com.openpages.sdk.metadata;

import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.common.ErrorMessage;
import com.openpages.sdk.common.OpenpagesException;

import java.util.ArrayList;
import java.util.List;

public class PropertyTypeNotFoundException extends OpenpagesException {

    public static final long DEFAULT = -1025L;

    public PropertyTypeNotFoundException() {
        this(null);
    }

    public PropertyTypeNotFoundException(Object idOrName) {
        super(DEFAULT, "No field named or numbered {0}.", params(null, idOrName), null);
    }

    public PropertyTypeNotFoundException(AuroraAccessToken token, ErrorMessage errorMessage, String errorNumber, List<?> parameters,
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
