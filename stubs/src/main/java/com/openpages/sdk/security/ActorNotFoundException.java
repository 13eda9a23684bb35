// Stand-in for the platform's ActorNotFoundException: an actor (user or group) that is not in the user store.
package com.openpages.sdk.security;

import com.openpages.sdk.common.OpenpagesException;

import java.util.List;

public class ActorNotFoundException extends OpenpagesException {

    public ActorNotFoundException(long code, List<?> parameters) {
        super(code, parameters, null);
    }
}
