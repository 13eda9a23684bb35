/*
 * Builds QueryImpl objects that start with this service's default row limit, its metadata service
 * and a reporting period. The metadata service is created once from the factory in the constructor
 * and shared by every query built here.
 */
package com.ibm.openpages.api.service.local.query;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.query.IQuery;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IQueryService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.BaseService;
import com.ibm.openpages.api.service.local.configuration.CurrentReportingPeriodImpl;
import com.openpages.sdk.OpenpagesSession;

/**
 * Implementation for {@link IQueryService}.
 */
public class QueryServiceImpl extends BaseService implements IQueryService {

	/** maximum rows the system can return in a query */
	protected int defaultMaxRows = 0;
	
	protected final IMetaDataService metadata;

    /**
     *  Constructor.
     * @param session  the {@link OpenpagesSession session}
     * @param serviceFactory  the factory used to create the metadata service
     */
    public QueryServiceImpl(OpenpagesSession session, IServiceFactory serviceFactory){
        super(session);
		metadata = serviceFactory.createMetaDataService();
    }

    /**
     * @inheritDoc
     */
    @Override
	public int getDefaultMaxRows() {
		return defaultMaxRows;
	}

    /**
     * @inheritDoc
     */
    @Override
	public void setDefaultMaxRows(int maxRows) {
		// Only queries built after this call get the new value, because buildQuery copies it into
		// each query through setMaxRows.
		Check.checkArgument(maxRows == 0 || maxRows > 0, "maxRows has to be > 0 or the equal to the DEFAULT_MAX_ROWS");
		defaultMaxRows = maxRows;
	}

    /**
     * @inheritDoc
     */
	@Override
	public IQuery buildQuery( String sqlStatement ) {
        Check.checkNotNull( sqlStatement, "sqlStatement cannot be null.");
        // Uses a new current reporting period, the same default that QueryImpl starts with.
        IQuery query = buildQuery(sqlStatement, new CurrentReportingPeriodImpl());
        return query;
	}

    /**
     * @inheritDoc
     */
	@Override
	public IQuery buildQuery(String sqlStatement, IReportingPeriod reportingPeriod) {
        Check.checkNotNull( sqlStatement, "sqlStatement cannot be null.");
        Check.checkNotNull(reportingPeriod, "reportingPeriod cannot be null.");
        QueryImpl queryImpl = new QueryImpl(this.session, sqlStatement);
        // The copied row limit passes the same >= 0 check in QueryImpl, and the query's own
        // setters can later override any of these settings.
        queryImpl.setMaxRows(defaultMaxRows);    
        queryImpl.setMetaDataService(metadata);
        queryImpl.setReportingPeriod(reportingPeriod);
		return queryImpl;
	}
}
