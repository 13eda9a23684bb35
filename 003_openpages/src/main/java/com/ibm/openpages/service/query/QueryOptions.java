package com.ibm.openpages.service.query;

import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.repository.LabelId;

import java.io.Serializable;

import org.apache.commons.logging.Log;

/**
 * Options that control how query results are returned.
 */
public class QueryOptions implements Serializable {

	private static Log logger = LoggerFactory
			.getLogger(QueryOptions.class.getName());

	/**
	 * Kept fixed because options are serialized when passed through the remote EJB interface.
	 */
	private static final long serialVersionUID = 7852072045693106800L;

	/**
	 * Zero is the default, and setMaxRows also accepts zero since it rejects only negatives.
	 */
	public static final int DEFAULT_MAX_ROWS = 0;
	public static final int DEFAULT_PAGE_SIZE = 50;

	private int maxRows;
	private int pageSize;
	private boolean honorPrimary;
	/**
	 * Starts as a LabelId of -1 rather than null. setLableId stores whatever it is given,
	 * including null.
	 */
	private LabelId labelId = new LabelId(-1L);
	private boolean caseInsensitive;
	private int offset;

	public QueryOptions() {
		this.maxRows = DEFAULT_MAX_ROWS;
		this.pageSize = DEFAULT_PAGE_SIZE;
		this.honorPrimary = false;
	}

	/**
	 * @param honorPrimary
	 *            specifies if the primary flag should be honored
	 *
	 */
	public void setHonorPrimary(boolean honorPrimary) {
		this.honorPrimary = honorPrimary;
	}

	/**
	 * @return if the primary flag should be honored
	 */
	public boolean getHonorPrimary() {
		return this.honorPrimary;
	}

	/**
	 * @param maxRows
	 *            the maximum number of query results to return
	 */

	public void setMaxRows(int maxRows) {
		// A negative value is logged and then rejected. Zero and positive values are stored
		// unchanged.
		if (maxRows < 0) {
			String msg = new StringBuilder("maxRows value: ").append(maxRows)
					.append(" is not valid ").toString();
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		this.maxRows = maxRows;
	}

	/**
	 * @return the maximum number of rows to return <i>default</i>: 0
	 */

	public int getMaxRows() {
		return this.maxRows;
	}

	/**
	 * Sets the page size, for retrieving the query results.
	 * @param pageSize the value for the page size.
	 */
	public void setPageSize(int pageSize) {
		// Same rule as maxRows: zero is accepted and only negatives throw.
		if (pageSize < 0) {
			String msg = new StringBuilder("pageSize value: ").append(pageSize)
					.append(" is not valid ").toString();
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		this.pageSize = pageSize;
	}

	/**
	 * Gets the page size value
	 */
	public int getPageSize() {
		return this.pageSize;
	}

	/**
	 * Sets the label id used by the query
	 * 
	 * @param labelId
	 *            the label id
	 */

	public void setLableId(LabelId labelId) {
		this.labelId = labelId;
	}

	/**
	 * Gets the label id used by the query
	 * 
	 * @return the label id
	 */

	public LabelId getLableId() {
		return this.labelId;
	}

	public boolean isCaseInsensitive() {
		return caseInsensitive;
	}

	public void setCaseInsensitive(boolean caseInsensitive) {
		this.caseInsensitive = caseInsensitive;
	}

	/**
	 * @param offset
	 *            the 0-based row the first page starts at
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return this.offset;
	}

}
