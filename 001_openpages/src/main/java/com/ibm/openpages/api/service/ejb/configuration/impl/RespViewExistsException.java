package com.ibm.openpages.api.service.ejb.configuration.impl;

import com.openpages.aurora.service.common.AuroraException;
import com.openpages.aurora.service.security.AuroraAccessToken;

/**
 * RespViewExistsException is thrown when a user tries to create a responsive view with a name that already exists in the list of available respective views
 */
public class RespViewExistsException extends AuroraException {
    private static final long serialVersionUID    = 258297986099384890L;

    /**
     * The code passed to AuroraException. The conflicting name is kept separately for getName.
     */
    private static final int  VIEW_EXISTS_EXCEPTION_CODE = -240;

    private String name;

    public RespViewExistsException(AuroraAccessToken accessToken, String viewName) {
        super(accessToken, VIEW_EXISTS_EXCEPTION_CODE);
        this.name = viewName;
    }

    public String getName() {
        return name;
    }
}
