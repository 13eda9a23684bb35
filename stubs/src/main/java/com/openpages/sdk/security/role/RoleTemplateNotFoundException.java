// Stand-in for the platform's RoleTemplateNotFoundException: a role template that is not in the user store.
package com.openpages.sdk.security.role;

import com.openpages.sdk.common.OpenpagesException;

import java.util.List;

public class RoleTemplateNotFoundException extends OpenpagesException {

    public RoleTemplateNotFoundException(long code, List<?> parameters) {
        super(code, parameters, null);
    }
}
