/*
 * Runs a query against a remote service. The constructor stores a delegate for that service. The
 * overridden getTabularResultSetInstance builds a TabularResultSetImpl that creates rows as this
 * package's ResultSetRowImpl and queries through a QueryServiceHandlerRemote wrapping the
 * delegate.
 */
package com.ibm.openpages.api.service.remote.query;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.query.ITabularResultSet;
import com.ibm.openpages.api.service.local.query.TabularResultSetImpl;
import com.ibm.openpages.service.query.IQueryServiceDelegate;
import com.ibm.openpages.service.query.QueryOptions;
import com.ibm.openpages.service.query.QueryService;
import com.ibm.openpages.service.query.QueryServiceHandlerRemote;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;

/**
 * Remote implementation of {@link com.ibm.openpages.api.query.IQuery}.
 */
public class QueryImpl extends com.ibm.openpages.api.service.local.query.QueryImpl {

    /**
     * Handed to every QueryServiceHandlerRemote built for a result set; it is set once and is
     * non-null after construction.
     */
    private final IQueryServiceDelegate queryService;

    /**
     * Invoked from {@link QueryServiceImpl#buildQuery}
     *
     * @param sqlQuery
     */
    public QueryImpl(OpenpagesSession session, IQueryServiceDelegate queryService, String sqlQuery) {
        super(session, sqlQuery);
        // Fails at construction on a null delegate, not later when a result set is first built.
        Check.checkNotNull(queryService,"queryService cannot be null");
        this.queryService = queryService;
    }


    @Override
    protected ITabularResultSet getTabularResultSetInstance(int skipCount, QueryOptions queryOptions, String sqlQuery) throws OpenpagesSessionException, OpenpagesServiceException {
        try {
            // Passing this package's ResultSetRowImpl.class selects the remote row type for the
            // result set.
            TabularResultSetImpl tabularResultSetImpl = new TabularResultSetImpl(session, sqlQuery, skipCount, queryOptions, ResultSetRowImpl.class);
            tabularResultSetImpl.setQueryService(new QueryService(session, new QueryServiceHandlerRemote(session, queryService )));
            // Gives the result set the same metadata service this query holds.
            tabularResultSetImpl.setMetaDataService(this.metadata);
            return tabularResultSetImpl;
        } catch (Exception e) {
            // Catches checked and unchecked failures alike, so the caller sees the SQL text that
            // failed.
            throw new OpenPagesException("failed to fetchRows for the following query: [" + sqlQuery + "]", e);
        }

    }

    
}
