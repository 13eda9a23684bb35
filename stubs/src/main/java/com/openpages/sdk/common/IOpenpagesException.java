// Stand-in for the platform's IOpenpagesException: what every platform exception tells of its error.
package com.openpages.sdk.common;

import java.util.List;

public interface IOpenpagesException {

    long getCode();

    String getCodeString();

    String getErrorNumber();

    ErrorMessage getErrorMessage();

    List<Object> getParameters();

    Throwable getOriginalCause();
}
