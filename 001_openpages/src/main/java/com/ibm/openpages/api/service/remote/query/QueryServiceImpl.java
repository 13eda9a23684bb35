/*
 * Builds remote queries. buildQuery rejects a null statement or period and makes a
 * DataAccessRemote from the host, protocol, port, user name and password held in the Context. It
 * wraps that delegate and the SQL in a remote QueryImpl, then sets the inherited default row
 * limit, the metadata service and the reporting period before returning it.
 */
package com.ibm.openpages.api.service.remote.query;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.query.IQuery;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.service.query.IQueryServiceDelegate;
import com.ibm.openpages.service.query.impl.DataAccessRemote;
import com.openpages.sdk.OpenpagesSession;

/**
 * Remote implementation of the query service; queries are run through {@link DataAccessRemote}.
 */
public class QueryServiceImpl extends com.ibm.openpages.api.service.local.query.QueryServiceImpl {

    /**
     * Read on every buildQuery call, so it must be non-null and hold String values for the five
     * service keys, or the casts fail.
     */
    private Context context = null;

    /**
     * @param session
     * @param context holds the connection settings of the remote service
     */
    public QueryServiceImpl(OpenpagesSession session, Context context, IServiceFactory serviceFactory) {
        super(session, serviceFactory);
        this.context = context;
    }
    
    
    
    /**
	 * @see com.ibm.openpages.api.service.local.query.QueryServiceImpl#buildQuery(java.lang.String, com.ibm.openpages.api.configuration.IReportingPeriod)
	 */
	@Override
	public IQuery buildQuery(String sqlStatement, IReportingPeriod reportingPeriod) {

		Check.checkNotNull(sqlStatement, "sqlStatement cannot be null.");
		Check.checkNotNull(reportingPeriod, "reportingPeriod cannot be null.");
		// A new DataAccessRemote is made for each query, so changes to the context apply from the
		// next buildQuery call.
		IQueryServiceDelegate queryService = new DataAccessRemote((String) this.context.get(Context.SERVICE_HOST_NAME),
				(String) this.context.get(Context.SERVICE_PROTOCOL),
				(String) this.context.get(Context.SERVICE_PORT),
				(String) this.context.get(Context.SERVICE_USER_NAME),
				(String) this.context.get(Context.SERVICE_USER_PASSWORD));
		QueryImpl queryImpl = new QueryImpl(session, queryService, sqlStatement);
		// Applies the inherited default limit to each new query.
		queryImpl.setMaxRows(defaultMaxRows);
		queryImpl.setMetaDataService(metadata);
		queryImpl.setReportingPeriod(reportingPeriod);
		return queryImpl;
	}


}
