package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.api.query.syntax.ColumnReference;
import com.ibm.openpages.service.db.DatabaseUtil;
import com.ibm.openpages.service.db.TypeManager;
import com.ibm.openpages.service.db.TypeManager.Column;
import com.ibm.openpages.service.query.IRepositoryColumn;
import com.ibm.openpages.service.query.IRepositoryRow;
import com.ibm.openpages.service.query.IRepositoryRowSet;
import com.ibm.openpages.service.query.QueryOptions;
import com.openpages.aurora.cache.BundleDefinitionCache;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.common.objectid.BundleDefId;
import com.openpages.aurora.common.valueobject.BundleDefinitionVO;
import com.openpages.aurora.common.valueobject.PropertyDefinitionVO;
import com.openpages.aurora.common.valueobject.ResourceBundleVO;
import com.openpages.aurora.common.valueobject.ResourcePropertyVO;
import com.openpages.aurora.service.common.ResourceBundleHelper;
import com.openpages.aurora.service.persistence.ConnectionManager;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.RepositoryVOMapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.logging.Log;

/*
 * DataAccess Class
 * 
 * Encapsulates the data access operations for the Query SDK.
 * 
 */
public class DataAccess implements IDataAccess {
	private static Log logger = LoggerFactory.getLogger(DataAccess.class
			.getName());
	/**
	 * The same service code is used to obtain and to release the connection; they must match.
	 */
	private int serviceCode = 1;
	private TypeManager typeManager;

	public DataAccess(TypeManager typeManager) {
		this.typeManager = typeManager;
	}

	@Override
	public IRepositoryRowSet execute(String query, int startIndex,
			QueryOptions queryOptions) throws QueryException {
		if (query == null) {
			String msg = "query cannot be null.";
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}

		if (startIndex <= 0) {
			String msg = "startIndex in one based.  startIndex has to be > 0.";
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		
		if (queryOptions == null) {
			String msg = "queryOptions cannot be null.";
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}

		// Rejected before any connection is taken, so a failed check holds no database resources.
		if (!DatabaseUtil.isValidSelectQuery(query)) {
			String msg = "query not an expected SELECT statement.";
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		
		Connection connection = null;
		PreparedStatement statement = null;

		try {
			connection = ConnectionManager.getConnection(serviceCode);
			statement = connection.prepareStatement(query);
			
			// If maxRows was passed in queryOptions, statement.setMaxRows will break out of the loop 
			// of retrieving rows less than maxRows.   Otherwise, the maxRows is set to unlimited and we
			// rely on pageSize in queryOptions to manage fetching.
			int maxRows = queryOptions.getMaxRows();
			// JDBC treats 0 as no limit; a negative value makes setMaxRows throw SQLException,
			// which reaches the caller as a QueryException.
			statement.setMaxRows(maxRows);
			
			// Such queries return rows already starting at startIndex, so processResultSet skips
			// its own cursor positioning.
			boolean isIndirectQuery = DatabaseUtil.startsWithTempRelation(query);
			
			DebugTimer jdbcExecuteQueryTimer = new DebugTimer();
			jdbcExecuteQueryTimer.start();
			// Closing the statement in the finally block also closes this ResultSet.
			ResultSet rs = statement.executeQuery();
			jdbcExecuteQueryTimer.stop();
			logger.debug("JDBC executeQuery " + jdbcExecuteQueryTimer.toString());

			DebugTimer rowProcessTimer = new DebugTimer();
			rowProcessTimer.start();
			IRepositoryRowSet repositoryRowSet = processResultSet(rs, startIndex, queryOptions, isIndirectQuery);
			rowProcessTimer.stop();
			logger.debug("Process Result Set " + rowProcessTimer.toString());

			return repositoryRowSet;
		}
		catch (Exception e) {
			// Every failure after validation, including row processing, is reported with
			// QUERY_DATABASE_ERROR and the full query text.
			String msg = "Failed to execute: " + query;
			throw new QueryException(Constants.QUERY_DATABASE_ERROR, msg, e);
		}
		finally {
			if (statement != null) {
				try {
					statement.close();
				}
				catch (SQLException e) {
					// A close failure is only logged so the connection is still released below.
					logger.error(e); // Ignore the error.
				}
			}
			
			if (connection != null) {
				ConnectionManager.releaseConnection(serviceCode, connection);
			}
		}
	}

	/*
	 * Processes the result set and returns an IRepositoryRowSet.
	 * 
	 * @param rs result set.
	 * @param startIndex start index in paging.
	 * @param queryOptions params to control result.
	 * @param cursorsMaintained if true, rows in ResultSet are already positioned to startIndex.
	 * @return A set of RepositoryRows.
	 * 
	 * @throws SQLException thrown if SQL error occurs.
	 */
	private IRepositoryRowSet processResultSet(ResultSet rs, int startIndex, QueryOptions queryOptions, boolean cursorsMaintained) throws SQLException {
		RepositoryRowSet repositoryRowSet = new RepositoryRowSet();
		ResultSetMetaData rsMetaData = rs.getMetaData();
		
		// Only need to position the ResultSet cursor if TEMP_RELATION wasn't used. 
		if (!cursorsMaintained) {
			// Example: startIndex 3 skips two rows so the first row read is the third.
			moveCursor(rs, startIndex);
		}
		
		int pageSize = queryOptions.getPageSize();

		// if pageSize == 0, unlimited rows.  DB already did the right thing with maxrows, so
		// we only care about less than pageSize.
		int pageItem = 0;
		// rs.next() runs before the page check, so one extra row may be fetched and dropped;
		// pageSize 10 keeps at most 10 rows, pageSize 0 or less keeps all.
		while (rs.next() && (pageSize <= 0 || pageItem < pageSize)) {
			IRepositoryRow row = processRow(rs, rsMetaData);
			repositoryRowSet.add(row);
			pageItem++;
		}
		
		logger.debug("Rows processed: " + pageItem);
		return repositoryRowSet;
	}

	/*
	 * Moves the cursor of a result set.
	 */
	private void moveCursor(ResultSet rs, int startIndex) throws SQLException {
		// Start index is 1-based.
		while (startIndex > 1) {
			// The return value is ignored; with fewer rows than startIndex - 1 the cursor passes
			// the end and the page comes back empty.
			rs.next();
			startIndex--;
		}
	}
	
	/*
	 * Processes a row of a result set.
	 * 
	 * @param rs result set.
	 * @param rsMetaData result set metadata.
	 * @return RepositoryRow created from row.
	 * @throws SQLException thrown if SQL error occurs.
	 */
	private IRepositoryRow processRow(ResultSet rs, ResultSetMetaData rsMetaData) throws SQLException {
		try {
			RepositoryRow repositoryRow = new RepositoryRow();
			
			// Add each column from the result set to the row.
			int columnCount = rsMetaData.getColumnCount();
			// Selection references must follow the result set column order; one reference may span
			// several result columns.
			Iterator<ColumnReference> selectionColumnReference = typeManager.getSelectionColumnReference().iterator();
			for (int columnIndex=0; columnIndex < columnCount; columnIndex++) {
				if (!selectionColumnReference.hasNext()) {
					// More result columns than references means the two lists disagree; this
					// surfaces as SQLException.
					throw new IllegalStateException("Selection columns is out of synch with resultset columns.");
				}
				
				ColumnReference columnReference = selectionColumnReference.next();
				Column column = typeManager.getColumn(columnReference);
				
				if (column.hasNestedColumns() && !columnReference.isFunctionColumn()) {
					// For Function Columns, the nested columns are just used to resolve the property name.
					// The value of the function column is returned as a single string.
					PropertyDefinitionVO propertyDefinition = column.getPropertyDefinition();
					// Example: a reference at index 2 with two nested columns reads result columns
					// 3 and 4 (1-based), and the next reference starts at index 4.
					IRepositoryColumn repositoryColumn = processNestedColumns(rs, columnIndex, column.getNestedColumns(), columnReference, propertyDefinition);
					repositoryRow.add(repositoryColumn);
					
					// move interator and skip all the nested columns.
					columnIndex += column.getNumNestedColumns() - 1;
				}
				else {
					// JDBC columns are 1-based, hence the +1.
					String value = rs.getString(columnIndex+1);
					PropertyDefinitionVO propertyDefinition = column.getPropertyDefinition();
					IRepositoryColumn repositoryColumn = processColumn(value, columnReference, propertyDefinition);
					repositoryRow.add(repositoryColumn);
				}
			}
			
			return repositoryRow;
		}
		catch (Exception e) {
			String msg = "Failed to process row.";
			logger.error(msg, e);
			// Any failure is rethrown as SQLException, which execute wraps again as
			// QueryException.
			throw new SQLException(msg, e);
		}
	}
	
	/*
	 * Creates a column with nested properties.  For example, if the object have
	 * multiple currencies, the currency column will be a bundle with nested properties.
	 * 
	 * @param rs result set
	 * @param columnIndex this is the result set column index to use to start processing the nested columns. 
	 * @param columns the nested columns.  If the nested columns represents a currency, the currency amount
	 * will be the first column and the currency code will be the 2nd column.
	 * @param columnReference references the top-level column.
	 * @param propertyDefinition propertyDefinition of the top-level column.
	 * 
	 * @throws SQLException thrown if error occurs.
	 */
	private IRepositoryColumn processNestedColumns(ResultSet rs, int columnIndex, Iterable<Column> columns, ColumnReference columnReference, PropertyDefinitionVO propertyDefinition) throws SQLException {
		
		// At this point, we have determined that the columnDefinition references a nested data type (currency).		
		// Package the nested properties in a BundleDefinition.
		try {
			BundleDefId bundleDefId = propertyDefinition.getNestedBundleDefId();
			BundleDefinitionVO nestedBundleDef = BundleDefinitionCache.getBundleDefinition(bundleDefId);
			nestedBundleDef.getPropertyDefs();
			
			String name = propertyDefinition.getName();
			
			// index 1 based results.
			int index = columnIndex + 1;
			
			ArrayList<ResourcePropertyVO> propertyVOs = new ArrayList<ResourcePropertyVO>();
			// Nested columns must appear in the same order as their result set columns; each one
			// reads the next index.
			for (Column column : columns) {
				// get the propertyDef.
				PropertyDefinitionVO nestedPropertyDef = column.getPropertyDefinition();
				
				// get the property value.
				String value = rs.getString(index);
				PropertyHelper propertyHelper = new PropertyHelper(nestedPropertyDef);
				Object propertyValue = propertyHelper.getObjectValue(value);
				
				String propertyName = nestedPropertyDef.getName();
				ResourcePropertyVO propertyVO = ResourceBundleHelper.createPropertyVO(null, null, null, propertyName, propertyValue, null, nestedPropertyDef);
				propertyVOs.add(propertyVO);
				
				index++;
			}
			
			// build a new resource bundle that represents the nested property definitions.
			ResourceBundleVO bundleVO = new ResourceBundleVO(null, new Date(), new Date(), nestedBundleDef.getName(), propertyVOs, null, null, nestedBundleDef);
			// The nested values are wrapped in one bundle property named after the top-level
			// definition, so the row gets a single column for it.
			ResourcePropertyVO propertyVO = new ResourcePropertyVO(null, null, null, name, bundleVO, null, propertyDefinition);
			Property property = RepositoryVOMapper.getProperty(propertyVO);
			// Uses getName(), whereas single columns are named with getResultColumnName().
			RepositoryColumn repositoryColumn = new RepositoryColumn(columnReference.getName(), property, columnReference.isFunctionColumn());
			return repositoryColumn;
		}
		catch (Exception e) {
			String msg = "Failed to process column.";
			logger.error(msg, e);
			throw new SQLException(msg, e);
		}
	}
	
	/*
	 * Process a single column of a row with a value from a single result set column.
	 * 
	 * @param value value
	 * @param columnReference columnReference metadata of column
	 * @param propertyDefinition propertyDef
	 * @return ResulstSetColumn
	 * 
	 * @throws SQLException thrown if error occurs.
	 */
	private IRepositoryColumn processColumn(String value, ColumnReference columnReference, PropertyDefinitionVO propertyDefinition) throws SQLException {
		try {
			PropertyHelper propertyHelper = new PropertyHelper(propertyDefinition);
			Property property = propertyHelper.createProperty(value, columnReference);
			RepositoryColumn repositoryColumn = new RepositoryColumn(columnReference.getResultColumnName(), property, columnReference.isFunctionColumn());
			return repositoryColumn;
		}
		catch (Exception e) {
			String msg = "Failed to process column.";
			logger.error(msg, e);
			throw new SQLException(msg, e);
		}
	}
}
