// Stand-in for the platform's ResourceExistsException: the repository's error for a name already taken in a folder.
package com.openpages.sdk.repository;

import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.common.ErrorMessage;
import com.openpages.sdk.common.OpenpagesException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceExistsException extends OpenpagesException {

    public static final long DEFAULT = -3200L;

    private final String resourceName;

    public ResourceExistsException(AuroraAccessToken token, ErrorMessage errorMessage, String errorNumber,
            List<?> parameters, String resourceName) {
        super(token, errorMessage, errorNumber, withName(parameters, resourceName), null);
        this.resourceName = resourceName;
    }

    ResourceExistsException(String resourceName) {
        super(DEFAULT, "A resource named {0} already exists.", Arrays.asList(resourceName), null);
        this.resourceName = resourceName;
    }

    private static List<Object> withName(List<?> parameters, String resourceName) {
        List<Object> all = parameters == null ? new ArrayList<Object>() : new ArrayList<Object>(parameters);
        if (parameters == null && resourceName != null) {
            all.add(resourceName);
        }
        return all;
    }
}
