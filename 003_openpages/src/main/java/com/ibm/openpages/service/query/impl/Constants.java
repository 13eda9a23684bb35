/*
 * Holds the shared constants for the query code: SQL keywords and operators, column and property
 * names, literal markers, and the negative error codes passed to QueryException. Every member is a
 * public static final value, and the private constructor keeps the class from being instantiated.
 */
package com.ibm.openpages.service.query.impl;

/*
 * Constants used by query proxy.
 * 
 */
public final class Constants {

	public static final String SELECT = "SELECT";
	public static final String FROM = "FROM";
    public static final String WHERE = "WHERE";
	public static final String GROUP_BY = "GROUP BY";
	public static final String ORDER_BY = "ORDER BY";
    public static final String JOIN = "JOIN";
    public static final String ON = "ON";
    
	public static final String AND = "AND";
	public static final String OR = "OR";
	public static final String ASC = "ASC";
	public static final String DESC = "DESC";

    public static final String OUTER = "LEFT OUTER";
	public static final String EQ = "=";
	public static final String GT_EQ = ">=";
    public static final String LT = "<";
	public static final String STAR = "*";

	public static final String RESOURCE_ID = "Resource ID";
    public static final String DISTANCE = "distance";
	public static final String REPORTING_PERIOD_ID = "reporting_period_id";
	public static final String IS_PRIMARY = "is_primary";
	public static final String DEFAULT_HIERARCHY_TYPE = "SOX Current";
	
	// Symbols (suffix, prefix, ...)
	public static final String COL = "COL";
	/**
	 * LITERAL starts with an underscore while LITERAL_LIST does not, so only LITERAL can be
	 * appended directly to another name as a suffix without adding a separator.
	 */
	public static final String LITERAL = "_LITERAL";
	public static final String LITERAL_LIST = "LITERAL_LIST";
	
	// Operators
	public static final String IS_NULL = "IS NULL";
	public static final String IS_NOT_NULL = "IS NOT NULL";
	public static final String LIKE = "LIKE";
	public static final String NOT_LIKE = "NOT LIKE";
	/**
	 * These two strings equal the entries ContainsOperator puts in its accepted set, but that
	 * class spells them out as literals rather than using these constants, so a change here does
	 * not reach its check.
	 */
	public static final String CONTAINS = "CONTAINS";
	public static final String NOT_CONTAINS = "NOT CONTAINS";
	public static final String IN = "IN";
	public static final String NOT_IN = "NOT IN";
	
	// Query specific
	public static final String READ_ACCESS_FLAG = "OP_FLAG_READ_ACCESS";
	/**
	 * The single quotes are part of the value, so it can be placed in SQL text as a string literal
	 * without further quoting.
	 */
	public static final String YES_VALUE = "'Y'";
	public static final String NO_VALUE = "'N'";
	
	
	public static final String CORE_BUNDLE_IS_LOCKED_PROP = "Is Locked";
	public static final String CORE_BUNDLE_IS_LOCKED_PROP_ID = "-1000";
	public static final String FALSE_BUNDLE_AGGRERATE_FUNCTION_ID = "-1001";
	
	// Query Service Error Codes
	public static final int QUERY_DATABASE_ERROR = -60000;
	public static final int QUERY_PARSE_ERROR = -60001;
	public static final int QUERY_SQL_TRANSFORM_ERROR = -60002;
	public static final int INVALID_OBJECT_TYPE_ERROR	= -60003;
	public static final int INVALID_FIELD_GROUP_ERROR	= -60004;
	public static final int INVALID_FIELD_ERROR = -60005;
	public static final int RPS_COLUMN_NOT_FOUND_ERROR = -60006;
	
	
	public static final int QUERY_ANCESTOR_OUTERJOIN_ERROR = -60007;
	public static final int QUERY_ANCESTOR_NOT_SCOPED_ERROR = -60008;
	public static final int QUERY_SORT_NOT_SUPPORTED_ERROR = -60009;
	public static final int QUERY_GROUPBY_NOT_SUPPORTED_ERROR = -60010;
	public static final int QUERY_REQUIRES_SELECT_COLUMNS_ERROR = -60011;

	
	private Constants() {
		// Private constructor.
	}
}
