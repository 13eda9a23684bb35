/*
 * Client-side query facade over an SDK session: every query, name and description call is
 * forwarded to an IQueryServiceHandler. The handler is either passed in or obtained from
 * SDKDelegateFactory for the session. One constructor can also connect first, logging and
 * rethrowing a connection failure before any handler lookup.
 */
package com.ibm.openpages.service.query;

import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.AbstractOpenpagesService;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.SDKDelegateFactory;

import org.apache.commons.logging.Log;

public class QueryService extends AbstractOpenpagesService {

	private static Log logger = LoggerFactory.getLogger(QueryService.class
			.getName());

	private static final long serialVersionUID = 4665762910866849189L;

	private IQueryServiceHandler handler;

	/**
	 * Uses the given handler as is, with no lookup, and passes false as the connect flag to the
	 * superclass.
	 */
	public QueryService(OpenpagesSession session, IQueryServiceHandler handler)
			throws OpenpagesSessionException, OpenpagesServiceException {
		super(session, false);
		this.handler = handler;
	}
	
	public QueryService(OpenpagesSession session) 
		throws OpenpagesSessionException, OpenpagesServiceException {
		super(session, false);
		handler =
			(IQueryServiceHandler)SDKDelegateFactory.getDelegate(session,
				IQueryServiceHandler.class);
	}

	public QueryService(OpenpagesSession session, boolean connect)
			throws OpenpagesSessionException, OpenpagesServiceException {
		super(session, connect);
		try {
			if (connect) {
				connect();
			}
		} catch (OpenpagesServiceException e) {
			logger.error(e);
			throw e;
		}

		handler = (IQueryServiceHandler) SDKDelegateFactory.getDelegate(
				session, IQueryServiceHandler.class);
	}


	public IRepositoryRowSet query(String queryString, int rowNumber,
			QueryOptions queryOptions) throws OpenpagesSessionException,
			OpenpagesServiceException {
		return this.handler.query(queryString, rowNumber, queryOptions);
	}


	public String getName() {
		return handler.getName();
	}

	public String getDescription() {
		return handler.getDescription();
	}

}
