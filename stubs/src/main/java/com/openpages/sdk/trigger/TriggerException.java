// Stand-in for the platform's TriggerException: a trigger rule or handler that failed or stopped the operation (unchecked).
package com.openpages.sdk.trigger;

import com.openpages.sdk.common.ErrorMessage;
import com.openpages.sdk.common.OpenpagesRuntimeException;

import java.util.List;

public class TriggerException extends OpenpagesRuntimeException {

    public TriggerException(ErrorMessage errorMessage, List<Object> parameters, Throwable originalCause) {
        super(null, errorMessage, null, parameters, originalCause);
    }
}
