/*
 * Exception for the query layer: each of its three constructors passes its arguments straight to
 * the repository service exception it extends, as a code with parameters, a code with message and
 * cause, or a message with cause.
 */
package com.ibm.openpages.service.query.impl;

import com.openpages.aurora.service.repository.RepositoryServiceException;

import java.util.List;

public class QueryException extends RepositoryServiceException
{

    private static final long serialVersionUID = -3281115478659397540L;

    public QueryException(int errorCode, List<Object> parameters)
    {
        super(errorCode, parameters);
    }

    public QueryException( int errorCode, String localMsg, Throwable originalCause )
    {
        super( errorCode, localMsg, originalCause );
    }

    public QueryException(String msg, Exception cause)
    {
        super( msg, cause );
    }
}
