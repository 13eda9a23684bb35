/*
 * Handler variant for a caller that already holds a delegate. The constructor passes false as the
 * connect flag, and connect() is overridden to do nothing, so each query goes straight to the
 * delegate.
 */
package com.ibm.openpages.service.query;

import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;

public class QueryServiceHandlerRemote extends QueryServiceHandler {

	private static final long serialVersionUID = -447626558959249939L;

	public QueryServiceHandlerRemote(OpenpagesSession session, 
			IQueryServiceDelegate queryService) 
		throws OpenpagesSessionException, OpenpagesServiceException {
		super(session, false, queryService);
	}

	@Override
	protected void connect() throws OpenpagesSessionException,
			OpenpagesServiceException {
		// Already connected
	} 
}
