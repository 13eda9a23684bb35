// Stand-in for the platform web layer's error handler: logs errors as platform errors and gives their text in the user's locale.
package com.openpages.apps.common.util;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.openpages.sdk.common.IOpenpagesException;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.common.OpenpagesExceptionInfo;
import com.openpages.sdk.common.OpenpagesRuntimeException;

public class ErrorHandler {

    private static final Log LOG = LogFactory.getLog(ErrorHandler.class);

    /** Logs the error; one that is not a platform error comes back wrapped in one (code -24) whose parameter is its message. */
    public static IOpenpagesException log(Exception e) {
        LOG.error(e.getMessage(), e);
        if (e instanceof IOpenpagesException) {
            return (IOpenpagesException) e;
        }
        return new OpenpagesException(-24, java.util.Collections.singletonList(e.getMessage() != null ? e.getMessage() : e.toString()), e);
    }

    public static String getLocalizedErrorString(OpenpagesException e, HttpServletRequest request, Object[] args) {
        String text = e.getErrorMessage() != null ? e.getErrorMessage().getExceptionText() : null;
        if (text == null) {
            return e.getMessage();
        }
        List<Object> values = args == null ? e.getParameters() : Arrays.asList(args);
        return OpenpagesExceptionInfo.format(text, values);
    }

    public static String getLocalizedErrorString(OpenpagesRuntimeException e, HttpServletRequest request) {
        return e.getMessage();
    }

    public static String getLocalizedErrorString(Throwable e, HttpServletRequest request) {
        if (e instanceof OpenpagesException) {
            return getLocalizedErrorString((OpenpagesException) e, request, null);
        }
        return e == null ? null : e.getLocalizedMessage();
    }
}
