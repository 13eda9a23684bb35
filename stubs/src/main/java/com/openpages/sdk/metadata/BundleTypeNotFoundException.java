// Stand-in for the platform's BundleTypeNotFoundException: no field group has the given id or name.
package com.openpages.sdk.metadata;

import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.common.ErrorMessage;
import com.openpages.sdk.common.OpenpagesException;

import java.util.ArrayList;
import java.util.List;

public class BundleTypeNotFoundException extends OpenpagesException {

    public static final long DEFAULT = -1026L;

    public BundleTypeNotFoundException() {
        this(null);
    }

    public BundleTypeNotFoundException(Object idOrName) {
        super(DEFAULT, "No field group named or numbered {0}.", params(null, idOrName), null);
    }

    public BundleTypeNotFoundException(AuroraAccessToken token, ErrorMessage errorMessage, String errorNumber, List<?> parameters,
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
