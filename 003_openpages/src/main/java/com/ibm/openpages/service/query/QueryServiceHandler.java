/*
 * SDK-side handler that forwards queries to an IQueryServiceDelegate and reports a fixed name and
 * description. The delegate is either injected or looked up from ServiceDelegateFactory using JNDI
 * settings taken from the session. Each query first calls connect(), then calls the delegate. Any
 * exception from the delegate is logged and rethrown as an OpenpagesServiceException carrying
 * error message -24 and the session's access token.
 */
package com.ibm.openpages.service.query;

import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.service.framework.ServiceDelegateFactory;
import com.openpages.sdk.AbstractOpenpagesService;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.common.ErrorMessage;
import com.openpages.sdk.trigger.ATrigger;

import java.util.Properties;

import javax.naming.Context;

import org.apache.commons.logging.Log;

public class QueryServiceHandler extends AbstractOpenpagesService 
    implements IQueryServiceHandler {
    
    private static Log logger = LoggerFactory.getLogger(QueryServiceHandler.class.getName());

	private static final long serialVersionUID = 944643225070888007L;

	private final String NAME = "QueryService";
	private final String DESC = 
		"Service that supports the querying of data based on domain model.";
	
	/**
	 * Target of every query; assigned only in the constructors and not reassigned afterwards.
	 */
	private IQueryServiceDelegate queryService;

	public QueryServiceHandler(OpenpagesSession session, boolean connect, 
			IQueryServiceDelegate queryService) 
		throws OpenpagesSessionException, OpenpagesServiceException {
		super(session, connect);
		if (connect) {
			connect(); // need to connect when creating local service
		}
		this.queryService = queryService;
	}	

	/**
	 * Looks the delegate up from the session instead of receiving it, so a lookup failure is
	 * thrown from this constructor.
	 */
	public QueryServiceHandler(OpenpagesSession session, boolean connect) 
		throws OpenpagesSessionException, OpenpagesServiceException {
		super(session, connect);
		if (connect) {
			connect(); // need to connect when creating local service
		}
		if (queryService == null) {
			queryService = getService();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.service.query.IQueryServiceHandler#query(java.lang.String, int, com.ibm.openpages.service.query.QueryOptions)
	 */
	@Override
	@ATrigger(operations = { 
			"query.objects" }
     )
	public IRepositoryRowSet query(String queryString, int rowNumber,
			QueryOptions queryOptions) throws OpenpagesSessionException,
			OpenpagesServiceException {
		// Runs before each query; the remote subclass overrides it to do nothing.
		connect();
		try {
			return this.queryService.query(queryString, rowNumber, queryOptions);
		} catch (Exception e) { 
			ErrorMessage errMsg = getErrorMessage(-24); 
			logger.error(errMsg.toString(), e); 
			throw new OpenpagesServiceException(getAuroraSession().getAccessToken(), errMsg, null, e); 		
		}		
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDescription() {
		return DESC;
	}
	
	private IQueryServiceDelegate getService()   throws OpenpagesServiceException, OpenpagesSessionException { 
		try {
			// The JNDI environment takes its provider URL and initial context factory from the
			// session info.
			Properties env  = new Properties(); 
			env.put(Context.PROVIDER_URL, session.getInfo().getServiceUrl());
			env.put(Context.INITIAL_CONTEXT_FACTORY, session.getInfo().getInitialContextFactory());
			// lookup type: 1 = local services, 2 = remote services
			env.put("com.openpages.lookup.type", session.isUseLocalServices() ? 1 : 2);
			IQueryServiceDelegate delegate = 
				(IQueryServiceDelegate) ServiceDelegateFactory.getDelegate(getAuroraSession().getAccessToken(), 
						IQueryServiceDelegate.class, 
						env);
			return delegate; 
		} catch (Exception e) { 
			ErrorMessage errMsg = getErrorMessage(-24); 
			logger.error(errMsg.toString(), e); 
			throw new OpenpagesServiceException(getAuroraSession().getAccessToken(), errMsg, null, e); 
		} 	
	}
	
}
