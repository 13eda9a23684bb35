// Stand-in for the platform's TriggerException: a trigger rule or handler that failed or stopped the operation.
package com.openpages.sdk.trigger;

import com.openpages.sdk.common.ErrorMessage;
import com.openpages.sdk.common.OpenpagesException;

import java.util.List;

public class TriggerException extends OpenpagesException {

    public TriggerException(ErrorMessage errorMessage, List<Object> parameters, Throwable originalCause) {
        super(null, errorMessage, null, parameters, originalCause);
    }
}
