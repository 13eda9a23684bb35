// Stand-in for the platform's SQL error details of a failed store task: the error code and its message parameters.
package com.openpages.aurora.service.persistence;

import java.util.ArrayList;
import java.util.List;

public class SqlErrorInfo {

    private final int exceptionCode;
    private final List<Object> parameters;

    public SqlErrorInfo(int exceptionCode, List<Object> parameters) {
        this.exceptionCode = exceptionCode;
        this.parameters = parameters == null ? new ArrayList<>() : parameters;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }

    public List<Object> getParameters() {
        return parameters;
    }
}
