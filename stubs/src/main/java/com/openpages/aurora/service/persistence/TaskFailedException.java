// Stand-in for the platform's TaskFailedException: a named store task refused its input, with the SQL error code and parameters.
package com.openpages.aurora.service.persistence;

import java.util.List;

public class TaskFailedException extends Exception {

    private final SqlErrorInfo sqlErrorInfo;
    private final Throwable originalCause;

    public TaskFailedException(String message, int errorCode, List<Object> parameters, Throwable originalCause) {
        super(message, originalCause);
        this.sqlErrorInfo = new SqlErrorInfo(errorCode, parameters);
        this.originalCause = originalCause;
    }

    public SqlErrorInfo getSqlErrorInfo() {
        return sqlErrorInfo;
    }

    public Throwable getOriginalCause() {
        return originalCause;
    }
}
