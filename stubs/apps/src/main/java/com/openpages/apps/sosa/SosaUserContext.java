// Stand-in for the platform's compliance-application user context.
package com.openpages.apps.sosa;

import com.openpages.apps.common.util.UserContext;
import com.openpages.sdk.security.User;

public class SosaUserContext extends UserContext {

    private static final long serialVersionUID = 1L;

    public SosaUserContext(User user) {
        super(user);
    }
}
