// Stand-in for the platform's AdminServiceManager: administration as the platform's managers ask it, for one access token.
package com.openpages.aurora.service.admin;

import com.openpages.aurora.service.security.AuroraAccessToken;

public class AdminServiceManager {

    private final AuroraAccessToken token;

    public AdminServiceManager(AuroraAccessToken token) {
        this.token = token;
    }

    /** Whether the reporting schema is there to query: the stand-in always has its reporting database. */
    public boolean isRPSEnabled(AuroraAccessToken token) throws AdminServiceException {
        return true;
    }
}
