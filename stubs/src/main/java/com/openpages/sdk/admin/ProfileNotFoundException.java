// Stand-in for the platform's ProfileNotFoundException: no object profile has the given id or name.
package com.openpages.sdk.admin;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Collections;

public class ProfileNotFoundException extends OpenpagesException {

    public ProfileNotFoundException(Object idOrName) {
        super(-1104L, "No object profile {0}.", Collections.singletonList(idOrName), null);
    }
}
