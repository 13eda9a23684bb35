/*
 * Shared base for clause operators that render one query condition as SQL. A subclass passes its
 * operator text and the operators it accepts. The constructor stores the query object, type
 * manager and SQL encoder, then throws IllegalArgumentException if the operator is not in that
 * set. Helpers resolve column references through the type manager, encode values with the SQL
 * encoder, strip surrounding quotes and optionally wrap a column in a case-insensitive expression.
 */
package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.api.query.syntax.ColumnReference;
import com.ibm.openpages.api.query.syntax.QueryObject;
import com.ibm.openpages.service.db.TypeManager;
import com.ibm.openpages.service.db.TypeManager.Column;
import com.openpages.aurora.service.persistence.DataTypeUtil;

import java.util.Set;

/*
 * A base clause operator.
 */
public abstract class BaseOperator implements IClause {

	protected final String operator;
	protected final QueryObject queryObject;
	protected final TypeManager typeManager;
	protected final SqlEncoder sqlEncoder;
	
	protected BaseOperator(String operator, QueryObject queryObject, TypeManager typeManager, SqlEncoder sqlEncoder, Set<String> validOperators) {
		this.operator = operator;
		this.queryObject = queryObject;
		this.typeManager = typeManager;
		this.sqlEncoder = sqlEncoder;
		
		validateOperator(this.operator, validOperators);
	}

	/*
	 * Validate that the operator passed into this BaseOperator is valid as defined 
	 * by the validOperators parameter.
	 */
	protected void validateOperator(String operatorToCheck, Set<String> validOperators) {
		// The check reads the stored operator field, so the constructor assigns that field before
		// calling this method.
		if (!validOperators.contains(operator)) {
			throw new IllegalArgumentException("Invalid operator '" + operator + "' provided");
		}
	}
	
	protected String resolveCurrencyColumnName(Column column, String defaultName) {
		for (Column nestedColumn : column.getNestedColumns()) {
			String nestedColumnName = nestedColumn.getFQName();
			// The whole name must match, so "t.amt_ba" and "t.amt_ba2" qualify while "t.amt_bat"
			// does not, and the first matching nested column wins.
			if (nestedColumnName.matches(".+_ba\\d*$")) {
				return nestedColumnName;
			}
		}
		return defaultName;
	}
	
	protected Column resolveColumn(ColumnReference columnReference) throws Exception {
		Column column = typeManager.getColumn(columnReference);
		return column;
	}
	
	protected String encode(String value) {
		return sqlEncoder.encode(value);
	}
	
	protected String removeSingleQuotes(String rawValue) {
		String cleanValue = rawValue;
		// A value changes only if it is at least two characters long and quoted at both ends:
		// "'abc'" becomes "abc" and "''" becomes empty, while null or "'" come back unchanged.
		if (rawValue != null && rawValue.length() >= 2) {
			if (rawValue.startsWith("'") && rawValue.endsWith("'")) {
				cleanValue = rawValue.substring(1, rawValue.length()-1);
			}
		}
		return cleanValue;
	}
	
	protected String getCaseInsensitiveExpression(String columnName, boolean caseInsensitive, DataTypeUtil dataTypeUtil) {
		return caseInsensitive ? dataTypeUtil.toCaseInsensitiveExpr(columnName) : columnName;
	}
}
