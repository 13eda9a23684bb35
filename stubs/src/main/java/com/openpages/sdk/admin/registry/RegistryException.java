// Stand-in for the platform's RegistryException: a setting could not be read or written.
package com.openpages.sdk.admin.registry;

import com.openpages.sdk.common.OpenpagesException;

import java.util.List;

public class RegistryException extends OpenpagesException {

    public RegistryException(long code, List<?> parameters) {
        super(code, parameters, null);
    }
}
