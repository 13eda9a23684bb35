// Stand-in for the platform web layer's error of an AJAX request handler.
package com.openpages.apps.common.ajax;

import java.util.List;

import com.openpages.sdk.common.OpenpagesException;

public class AjaxException extends OpenpagesException {

    private static final long serialVersionUID = 1L;

    public AjaxException(int code, List<?> parameters, Throwable cause) {
        super(code, parameters, cause);
    }
}
