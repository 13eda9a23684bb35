/*
 * Runs a query through the query service page by page and exposes the rows as an iterable of
 * result-set rows. Each iterator() call creates a PagingResultsIterator, which queries the first
 * page at once and builds a column-name-to-definition map from that page's column info. It then
 * hands rows out through one ResultsIterator per page. The query and metadata services must be set
 * before iterating, because fetching and definition lookup use them. Rows are plain
 * ResultSetRowImpl objects or instances of a given subclass created reflectively.
 */
package com.ibm.openpages.api.service.local.query;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.query.IPage;
import com.ibm.openpages.api.query.IResultSetRow;
import com.ibm.openpages.api.query.ITabularResultSet;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.service.db.MetaDataTypeException;
import com.ibm.openpages.service.query.IRepositoryColumn;
import com.ibm.openpages.service.query.IRepositoryRow;
import com.ibm.openpages.service.query.IRepositoryRowSet;
import com.ibm.openpages.service.query.QueryOptions;
import com.ibm.openpages.service.query.QueryService;
import com.ibm.openpages.service.query.impl.QueryException;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TabularResultSetImpl implements ITabularResultSet {
  private final static Logger logger = LogManager.getLogger(TabularResultSetImpl.class.getName());
  
  private final OpenpagesSession session;
  private final String query;
  private final QueryOptions queryOptions;
  private QueryService queryService;
  private IMetaDataService metadata;
  /**
   * This zero-based skip is converted to the service's one-based start index when iteration
   * begins.
   */
  private final int skipCount;
  private Class<? extends ResultSetRowImpl> resultSetRowImplClass;
  /**
   * Number of rows in the most recently fetched page.
   */
  private int totalNumberOfFetchedRows;

  public TabularResultSetImpl(OpenpagesSession session, String query, 
                                                        int skipCount, QueryOptions queryOptions, Class<? extends ResultSetRowImpl> resultSetRowImplClass){
    Check.checkNotNull(session, "session cannot be null.");
    Check.checkNotNull(query, "query cannot be null.");
    Check.checkNotNull(queryOptions, "queryOptions cannot be null.");
    // A negative skip would give a start index below one.
    Check.checkArgument(skipCount >= 0, "skipCount is zero based.");

    this.session = session;
    this.query = query;
    this.skipCount = skipCount;
    this.queryOptions = queryOptions;
    this.resultSetRowImplClass = resultSetRowImplClass;
  }

/**
 * Creates a result set whose rows are plain ResultSetRowImpl instances.
 */
  public TabularResultSetImpl(OpenpagesSession session, String query, 
                                                        int skipCount, QueryOptions queryOptions){
    this(session, query, skipCount, queryOptions, null);
  }

  public void setQueryService(QueryService queryService) {
    Check.checkNotNull(queryService, "queryService cannot be null.");
    this.queryService = queryService;
  }

  public void setMetaDataService(IMetaDataService metadata) {
    Check.checkNotNull(metadata, "metadata cannot be null.");
    this.metadata = metadata;
  }

  @Override
  public Iterator<IResultSetRow> iterator()
  {
    // Creating the iterator issues the first query immediately, so each call re-runs the query
    // from skipCount.
    Iterator<IResultSetRow> iterator = new PagingResultsIterator(query, skipCount, resultSetRowImplClass);
    return iterator;
  }

  @Override
  public Iterable<IPage> getPages()
  {
      // Pages wrap a new row iterator, so asking for pages runs the query again.
      return new PagesImpl(iterator(), queryOptions.getPageSize());
  }

  @Override
  public int size() {
    // The value is shared by all iterators of this result set and stays zero until one of them has
    // fetched a page.
    return this.totalNumberOfFetchedRows;
  }

  /**
   * Iterator that fetches pages
   */
  private class PagingResultsIterator implements Iterator<IResultSetRow> {

    private ResultsIterator resultsIterator;
    /**
     * This is the service's one-based index of the first row of the current page.
     */
    private int startIndex;
    /**
     * The map is built once from the first page's column info and is shared by every row of every
     * later page of this iterator.
     */
    private Map<String, IFieldDefinition> fieldDefMap;
    private Class<? extends ResultSetRowImpl> resultSetRowImplClass;
	private boolean resultsFetched;

    private PagingResultsIterator(String query, int skipCount, Class<? extends ResultSetRowImpl> resultSetRowImplClass) {
      // The client deals with index starting with 0; the QueryService indexes start with 1
      this.resultsFetched = false;
      this.startIndex = skipCount + 1;
      this.resultSetRowImplClass = resultSetRowImplClass;
      this.resultsIterator = getPage(startIndex);
      this.fieldDefMap = null;
    }

    /*
     * Another page is only requested when the current one is exhausted and was full; a page
     * shorter than the page size is the last one.
     */
    @Override
    public boolean hasNext()
    {
      boolean hasNext = resultsIterator.hasNext();

      // Example with a page size of 50 starting at index 1: after 50 rows the counter is 50, so
      // index 51 is queried. If that page holds 30 rows, the counter stops at 30 and nothing more
      // is fetched. A page size of zero or less never fetches again. An exactly full last page
      // costs one extra empty query.
      if(!hasNext && TabularResultSetImpl.this.queryOptions.getPageSize()>0
    		  && resultsIterator.getCounter()==TabularResultSetImpl.this.queryOptions.getPageSize())
      {
		      startIndex += TabularResultSetImpl.this.queryOptions.getPageSize();
		      resultsIterator = getPage(startIndex);
		      hasNext = resultsIterator.hasNext();
      }

      return hasNext;
    }

    @Override
    public IResultSetRow next()
    {
      // Pages advance only inside hasNext, so a caller must call hasNext before next to cross into
      // the following page.
      return resultsIterator.next();
    }

    @Override
    public void remove() {
      // This delegates to the page iterator, which always throws UnsupportedOperationException.
      resultsIterator.remove();
    }

    private ResultsIterator getPage(int start) {
      try {
        IRepositoryRowSet resultSet = queryService.query(query, start, queryOptions);
        this.resultsFetched = true;
        this.setFieldDefMap(resultSet);
        TabularResultSetImpl.this.totalNumberOfFetchedRows = resultSet.size();
        ResultsIterator it = new ResultsIterator(resultSet.iterator(), this.fieldDefMap, resultSetRowImplClass);
        return it; 
      } catch (OpenpagesServiceException ex) {
        String msg = "Failed to execute query.";
        // The message is narrowed from the wrapped causes. A metadata type error inside a
        // QueryException gives its own message, any other QueryException gives the
        // QueryException's message, and everything else keeps the generic text.
        Throwable e = ex.getOriginalCause();
        if(e instanceof QueryException){
          Throwable qex = ((QueryException) e).getOriginalCause();
          if( qex instanceof MetaDataTypeException){
            msg = qex.getLocalizedMessage();
          }
          else{
            msg = e.getLocalizedMessage();
          }
        }
        logger.error(msg, ex);
        throw new OpenPagesException(msg, ex);
  
      } catch (Exception ex) {
        String msg = "Failed to execute query.";
        logger.error(msg, ex);
        throw new OpenPagesException(msg, ex);
      }
    }

    private void setFieldDefMap(IRepositoryRowSet rowSet)
    {
      if(this.fieldDefMap == null){
        this.fieldDefMap = new HashMap<String, IFieldDefinition>();
        List<IRepositoryColumn> cols = rowSet.getColumnInfo();
        // A null column list leaves the map empty, so every lookup falls back to the metadata
        // service in ResultSetFieldImpl.
        if(cols != null){
          for(IRepositoryColumn col : cols){
            IFieldDefinition fd = null;
            String fname = col.getName();
            // Function columns and the lock column get synthetic definitions, and only ordinary
            // names are asked of the metadata service.
            if(col.getIsFunctionColumn()){
              fd = ResultSetFieldDefinitionImpl.createAggregateFieldDefinition(col);
            }
            else if("Is Locked".equals(fname)){
              fd = ResultSetFieldDefinitionImpl.createIsLockedFieldDefinition();
            }
            else{
                fd = metadata.getField(fname);
            }
            // A duplicate column name keeps the definition of the last column with that name.
            fieldDefMap.put(fname, fd);
          }
        }
      }
    }
  }

  private class ResultsIterator implements Iterator<IResultSetRow>
  {
    private final Iterator<IRepositoryRow> iterator;
    private final Map<String, IFieldDefinition> fieldDefMap;
    private int countOfRows;
    private Class<? extends ResultSetRowImpl> resultSetRowImplClass;

    private ResultsIterator(Iterator<IRepositoryRow> iterator, Map<String, IFieldDefinition> fieldDefMap, 
    		Class<? extends ResultSetRowImpl> resultSetRowImplClass)
    {
      this.iterator = iterator;
      this.fieldDefMap = fieldDefMap;
      this.countOfRows = 0;
      this.resultSetRowImplClass = resultSetRowImplClass;
    }
    
    @Override
    public boolean hasNext() {
      return iterator.hasNext();
    }

    @Override
    public IResultSetRow next() {
      ResultSetRowImpl rowImpl;
      // The subclass is built through its declared (session, row) constructor. Any reflective
      // failure, including a missing constructor, is logged and wrapped.
      if(this.resultSetRowImplClass != null) {
		try {
			rowImpl = resultSetRowImplClass.getDeclaredConstructor(OpenpagesSession.class, IRepositoryRow.class).newInstance(session, iterator.next());
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			String msg = "Failed to create ResultSetRowImpl instance.";
			logger.error(msg, e);
			throw new OpenPagesException(msg, e);
		}
      } else {
    	  rowImpl = new ResultSetRowImpl(session, iterator.next());
      }
      // Every row receives the same metadata service and map references.
      rowImpl.setMetaDataService(metadata);
      rowImpl.setFieldDefinitionMap(this.fieldDefMap);
      // hasNext reads this counter to decide whether the page was full.
      this.countOfRows = this.countOfRows + 1;
      return rowImpl;
    }

    @Override
    public void remove() {
	  String msg = "The remove operation is not supported by this Iterator";
	  logger.error(msg);
      throw new UnsupportedOperationException("The remove operation is not supported by this Iterator");
    }

    public int getCounter() {
      return this.countOfRows;
    }
  }
}
