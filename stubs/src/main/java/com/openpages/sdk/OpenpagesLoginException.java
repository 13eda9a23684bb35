// Stand-in for the platform's OpenpagesLoginException: a sign-in with an unknown user, a wrong password or a disabled or locked user.
package com.openpages.sdk;

import com.openpages.sdk.common.ErrorMessage;
import com.openpages.sdk.common.OpenpagesException;

import java.util.List;

public class OpenpagesLoginException extends OpenpagesException {

    public OpenpagesLoginException(ErrorMessage errorMessage, List<?> parameters) {
        super(null, errorMessage, null, parameters, null);
    }
}
