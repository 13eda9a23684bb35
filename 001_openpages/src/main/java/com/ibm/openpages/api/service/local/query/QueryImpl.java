/*
 * Holds one SQL query and its execution settings and turns them into a tabular result set.
 * Parameter values go through a ParamBinder created on the first bindParameter call, and fetchRows
 * substitutes them into the SQL text only if that binder exists. fetchRows also packs the
 * reporting period, row limit, page size, offset and flags into QueryOptions. It passes these,
 * with the final SQL, to getTabularResultSetInstance, which subclasses may override.
 */
package com.ibm.openpages.api.service.local.query;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.query.IQuery;
import com.ibm.openpages.api.query.ITabularResultSet;
import com.ibm.openpages.api.query.ParameterValue;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.configuration.CurrentReportingPeriodImpl;
import com.ibm.openpages.service.query.QueryOptions;
import com.ibm.openpages.service.query.QueryService;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.repository.LabelId;

/**
 * An implementation of <code>IQuery</code>. 
 */
public class QueryImpl implements IQuery {
	
	/**
	 * Default passed to the registry lookup in getPageSize while no page size has been set.
	 */
	private static final int DEFAULT_PAGE_SIZE = 50;

	private static final int DEFAULT_OFFSET = 0;

	/**
	 * A reference to the OpenPages session.
	 */
	protected final OpenpagesSession session;

	/**
	 * Starts as the current reporting period; the setter rejects null, so getQueryOptions can
	 * always read its id.
	 */
	private IReportingPeriod reportingPeriod = new CurrentReportingPeriodImpl();

	private int maxRows = 0;
	
	protected IMetaDataService metadata;

	private ParamBinder paramBinder;

	/**
	 * -1 marks a page size that was never set; setPageSize rejects negatives, so -1 can only be
	 * the initial value.
	 */
	private int pageSize = -1;

	private boolean honorPrimary = false;

	private boolean caseInsensitive = false;
	
	/* The sqlQuery to be executed. */
	private String sqlQuery;
	
	/**
	 * Set together with paramBinder in getParamBinder. fetchRows binds only when this is true, so
	 * a query that never had a parameter bound is sent with its text unchanged, markers included.
	 */
	private boolean parameterFlag = false;
	
	private int offset = DEFAULT_OFFSET;

    public QueryImpl(OpenpagesSession session, String sqlQuery) {
    	Check.checkNotNull(session, "session cannot be null");
        Check.checkNotNull( sqlQuery, "sqlQuery cannot be null" );
        this.sqlQuery = sqlQuery;
        this.session = session;
    }
    
	public void setMetaDataService(IMetaDataService metadata) {
		Check.checkNotNull(metadata, "metadata cannot be null.");
		this.metadata = metadata;
	}

	
	private ParamBinder getParamBinder() {
		if ( null == paramBinder ) {
			paramBinder =  new ParamBinder(sqlQuery);
			parameterFlag = true;
		}
		
		return paramBinder;	
	}

    /**
     * @inheritDoc
     */
	@Override
	public IReportingPeriod getReportingPeriod() {
		return reportingPeriod;
	}

    /**
     * @inheritDoc
     */
	@Override
	public void setReportingPeriod(IReportingPeriod reportingPeriod) {
		Check.checkNotNull(reportingPeriod, "reporting period cannot be null");
		this.reportingPeriod = reportingPeriod;
	}
	
    /**
     * @inheritDoc
     */
	@Override
	public int getMaxRows() {
		return this.maxRows;
	}
	
    /**
     * @inheritDoc
     */
	@Override
	public void setMaxRows(int maxRows) {
		// Equivalent to maxRows >= 0, so 0 is accepted along with any positive limit.
		Check.checkArgument(maxRows == 0 || maxRows > 0, "maxRows has to be > 0 or the equal to the " + "IQueryService.DEFAULT_MAX_ROWS");
		this.maxRows = maxRows;
	}
	
    /**
     * @inheritDoc
     */
	@Override
	public ITabularResultSet fetchRows(int skipCount) {
    	String sqlQuery;

        QueryOptions queryOptions = getQueryOptions();

        // Binding happens outside the try, so an unbound parameter makes ParamBinder.bind throw
        // straight to the caller rather than as an OpenPagesException. For example, binding only 1
        // of 2 markers fails here.
        if(parameterFlag) {
        	sqlQuery = getParamBinder().bind();
        } else {
        	sqlQuery = this.sqlQuery;
        }
        
        ITabularResultSet tabularResultSet ;
        try {
        	tabularResultSet = getTabularResultSetInstance( skipCount,  queryOptions, sqlQuery);
        } catch ( Exception e ) {
            // The message carries the final SQL text, with any bound values already substituted.
            throw new OpenPagesException("failed to fetchRows for the following query: [" + sqlQuery + "]", e);
        }
        return tabularResultSet;
    }

	
    /**
     * 
     * @param skipCount number of rows to skip
     * @param queryOptions {@link QueryOptions}
     * @param sqlQuery underlying query
     * 
     * @return an {@link ITabularResultSet} instance that contains all the information related to executing a query
     *  
     * @throws OpenpagesSessionException
     * @throws OpenpagesServiceException
     */
    protected ITabularResultSet getTabularResultSetInstance(int skipCount,
			QueryOptions queryOptions, String sqlQuery)
			throws OpenpagesSessionException, OpenpagesServiceException {
    	TabularResultSetImpl tabularResultSetImpl = new TabularResultSetImpl(session, sqlQuery, skipCount, queryOptions);
    	// Each result set gets a new QueryService over the session and shares this query's
    	// metadata service, which stays null unless setMetaDataService was called.
    	tabularResultSetImpl.setQueryService(new QueryService(session));
    	tabularResultSetImpl.setMetaDataService(this.metadata);
		return tabularResultSetImpl;
	}

	/**
     * @inheritDoc
     */
	@Override
	public void bindParameter(int parameterIndex, ParameterValue value) {
		ParamBinder binder = getParamBinder();
		// The binder is created here if needed, even when the index then fails the check. It
		// counts only markers after the first "where" in the SQL, so a query without one has a
		// count of zero.
		Check.checkForRange(parameterIndex, 1, binder.getParameterCount(), "parameterIndex does not correspond to a parameter marker in the statement." );
		Check.checkNotNull( value, "value cannot be null.");
		binder.setParameter(parameterIndex, value);
	}


	@Override
	public int getPageSize() {
		// An unset page size is read from the registry on each call, with DEFAULT_PAGE_SIZE passed
		// as the default.
		if ( pageSize == -1 ) {
			final String path = "/OpenPages/Platform/API/Query/Default PageSize";
			return Registry.getIntValue(path, DEFAULT_PAGE_SIZE);
		}
		
		return pageSize;
	}

	@Override
	public void setPageSize(int pageSize) {
        Check.checkArgument(pageSize >= 0, "pageSize has to be >= 0");
        this.pageSize = pageSize;
	}

	@Override
	public void setHonorPrimary(boolean honor) {
		this.honorPrimary = honor;
	}

	@Override
	public boolean getHonorPrimary() {
		return honorPrimary;
	}

	@Override
	public void setCaseInsensitive(boolean caseInsensitive) {
		this.caseInsensitive = caseInsensitive;
	}

	@Override
	public boolean getCaseInsensitive() {
		return caseInsensitive;
	}

	@Override
	public void setOffset(int offset) {
		Check.checkArgument(offset >= 0, "offset has to be >= 0");
		this.offset = offset;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	private QueryOptions getQueryOptions() {
		QueryOptions queryOptions = new QueryOptions();
		
		LabelId labelId = Helper.convert(LabelId.class, reportingPeriod.getId());
		queryOptions.setLableId(labelId);
		queryOptions.setMaxRows(maxRows);
		queryOptions.setHonorPrimary(getHonorPrimary());
		// Goes through getPageSize so that an unset page size resolves from the registry at fetch
		// time.
		queryOptions.setPageSize(getPageSize());
		queryOptions.setCaseInsensitive(getCaseInsensitive());
		queryOptions.setOffset(getOffset());
		
		return queryOptions;
	}
	
}
