// Stand-in for the platform's ResourceExistsException: the repository's error for a name already taken in a folder.
package com.openpages.sdk.repository;

import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.common.ErrorMessage;
import com.openpages.sdk.common.ErrorMessageId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceExistsException extends OpenpagesServiceException {

    public static final long DEFAULT = -3214L;

    public ResourceExistsException(AuroraAccessToken token, ErrorMessage errorMessage, String errorNumber,
            List<?> parameters, String resourceName) {
        super(token, errorMessage, errorNumber, withName(parameters, resourceName), null);
    }

    /** The name at the path is taken: the parameters are the folder, the path and the name. */
    ResourceExistsException(String path) {
        super(null, new ErrorMessage(new ErrorMessageId(DEFAULT), "An object named {2} already exists in {0}."), null,
            Arrays.<Object>asList(path.substring(0, path.lastIndexOf('/')), path, path.substring(path.lastIndexOf('/') + 1)), null);
    }

    private static List<Object> withName(List<?> parameters, String resourceName) {
        List<Object> all = parameters == null ? new ArrayList<Object>() : new ArrayList<Object>(parameters);
        if (parameters == null && resourceName != null) {
            all.add(resourceName);
        }
        return all;
    }
}
