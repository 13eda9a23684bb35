/*
 * Runs a query against a remote server over REST instead of JDBC, using the HTTP helpers inherited
 * from DataAccessRest. execute calls runQuery, which sends the URL-encoded query with paging
 * parameters and uses Jackson to parse the JSON reply into nested maps and lists. processRow turns
 * each entry of the reply's rows list into a RepositoryRow of RepositoryColumnRemote columns.
 * query simply forwards to execute, so the same object can act as a query service delegate.
 */
package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.service.common.DataAccessRest;
import com.ibm.openpages.service.query.IQueryServiceDelegate;
import com.ibm.openpages.service.query.IRepositoryRow;
import com.ibm.openpages.service.query.IRepositoryRowSet;
import com.ibm.openpages.service.query.QueryOptions;
import com.openpages.aurora.service.repository.RepositoryServiceException;
import com.openpages.sdk.repository.Property;

import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/*
 * DataAccess Class
 *
 * Encapsulates the data access operations for the Query SDK.
 *
 */
public class DataAccessRemote extends DataAccessRest implements IDataAccess,
		IQueryServiceDelegate {

	public DataAccessRemote(String host, String protocol, String port,
			String userName, String userPassword) {
		super(host, protocol, port, userName, userPassword);
	}

	@Override
	public IRepositoryRowSet execute(String query, int startIndex,
			QueryOptions queryOptions) throws QueryException {
		RepositoryRowSet rowSet = new RepositoryRowSet();
		List<Map<String, Object>> rows = null;

		// Any failure is logged and rethrown as a QueryException, including a reply without a rows
		// list, where rows stays null and rows.size() throws.
		try {
			rows = runQuery(query, startIndex, queryOptions);
			for (int i = 0; i < rows.size(); i++) {

				Map<String, Object> row = rows.get(i);
				rowSet.add(processRow(row));

			}

			return rowSet;
		} catch (Exception e) {
			logger.error(e);
			String msg = "Failed to execute query.";
			throw new QueryException(msg, e);
		}

	}

	private List<Map<String, Object>> runQuery(String query, int startIndex,
			QueryOptions queryOptions) throws Exception {
		String encodedQuery = URLEncoder.encode(query, "UTF-8");
		// startIndex is one-based while skipCount counts the rows to skip, so startIndex 1 sends
		// skipCount=0 and startIndex 21 sends skipCount=20; pageSize is the only value taken from
		// the options.
		String rawJson = this.fetchRawJson("/grc/api/query?skipCount="
				+ (startIndex - 1) + "&pageSize=" + queryOptions.getPageSize()
				+ "&q=", encodedQuery);

		ObjectMapper mapper = new ObjectMapper();
		@SuppressWarnings("unchecked")
		Map<String, Object> m = (Map<String, Object>) mapper.readValue(rawJson,
				HashMap.class);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> l = (List<Map<String, Object>>) m.get("rows");
		return l;
	}

	/*
	 * Processes a row of the query result.
	 *
	 * @param rowJson row as parsed from the JSON response.
	 *
	 * @return RepositoryRow created from row.
	 *
	 * @throws QueryException thrown if the row cannot be processed.
	 */
	@SuppressWarnings("unchecked")
	private IRepositoryRow processRow(Map<String, Object> rowJson)
			throws QueryException {
		try {
			// Each row must hold fields.field as a list of field objects; if either level is
			// missing, the resulting exception is logged and rethrown as a QueryException.
			RepositoryRow repositoryRow = new RepositoryRow();

			// Add each field of the row as a column.
			List<Map<String, Object>> selectionColumns = (List<Map<String, Object>>) ((Map<String, Object>) rowJson
					.get("fields")).get("field");

			for (int columnIndex = 0; columnIndex < selectionColumns.size(); columnIndex++) {

				Map<String, Object> fieldMap = selectionColumns
						.get(columnIndex);

				Property p = new Property();

				// An enumeration field stores its index rather than its value, so a field
				// {"enumValue":{"index":3}} yields the string "3"; other fields keep the parsed
				// value as it is.
				if (fieldMap.get("enumValue") != null)
					p.setValue(((Map<String, Object>) fieldMap
							.get("enumValue")).get("index")
							.toString());
				else
					p.setValue(fieldMap.get("value"));

				RepositoryColumnRemote repositoryColumn = new RepositoryColumnRemote(
						fieldMap, p);
				repositoryRow.add(repositoryColumn);

			}

			return repositoryRow;
		} catch (Exception e) {
			String msg = "Failed to process row.";
			logger.error(msg, e);
			throw new QueryException(msg, e);
		}
	}

	@Override
	public IRepositoryRowSet query(String sqlQuery, int startIndex,
			QueryOptions queryOptions) throws RepositoryServiceException,
			RemoteException {
		return execute(sqlQuery, startIndex, queryOptions);
	}

}
