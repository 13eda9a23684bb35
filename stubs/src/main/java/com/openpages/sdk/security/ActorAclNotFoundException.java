// Stand-in for the platform's ActorAclNotFoundException: a group-administration grant that is not in the user store.
package com.openpages.sdk.security;

import com.openpages.sdk.common.OpenpagesException;

import java.util.List;

public class ActorAclNotFoundException extends OpenpagesException {

    public ActorAclNotFoundException(long code, List<?> parameters) {
        super(code, parameters, null);
    }
}
