/*
 * Builds the SQL for a CONTAINS or NOT CONTAINS condition on a long string field. The constructor
 * strips surrounding single quotes from the search value. build then looks up the named column
 * reference in the query object, resolves it through the type manager and emits a subquery over
 * the propertyvals_clob table. Any other field type is logged and rejected with a
 * RuntimeException.
 */
package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.api.query.syntax.ColumnReference;
import com.ibm.openpages.api.query.syntax.QueryObject;
import com.ibm.openpages.service.db.TypeManager;
import com.ibm.openpages.service.db.TypeManager.Column;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.common.valueobject.PropertyDefinitionVO;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;

public class ContainsOperator extends BaseOperator {
	private static Log logger = LoggerFactory.getLogger(ContainsOperator.class
			.getName());
	private final String value;
	private final String columnReferenceName;

	private static final Set<String> validContainsOperators = new HashSet<String>();
	static {
		validContainsOperators.add("CONTAINS");
		validContainsOperators.add("NOT CONTAINS");
	}

	ContainsOperator(String operator, String value, String columnReferenceName,
			QueryObject queryObject, TypeManager typeManager,
			SqlEncoder sqlEncoder) {
		super(operator, queryObject, typeManager, sqlEncoder,
				validContainsOperators);
		this.value = removeSingleQuotes(value);
		this.columnReferenceName = columnReferenceName;
	}

	@Override
	public String build() throws Exception {
		String returnClause = null;
		ColumnReference columnReference = queryObject
				.getWhereClauseColumnReference(columnReferenceName);
		Column column = resolveColumn(columnReference);
		String columnName = column.getFQName();

		PropertyDefinitionVO pd = column.getPropertyDefinition();
		
		switch (pd.getDataTypeId()) {
		case 11: // long string

			// The operator text becomes the function name, so for column "t.desc" and value
			// "risk", CONTAINS gives "(t.desc IN (SELECT propertyvals_clob_id FROM
			// propertyvals_clob WHERE CONTAINS(clob_value, 'risk') > 0))", provided the encoder
			// leaves plain letters unchanged.
			returnClause = new StringBuilder("(").append(columnName)
					.append(" IN (SELECT propertyvals_clob_id FROM propertyvals_clob WHERE ")
					.append(operator).append("(clob_value, '")
					.append(encode(value)).append("') > 0))").toString();

			break;

		default:
			String msg = "Contains operation can only be applied to long string fields.";
			logger.error("Contains operation can only be applied to long string fields.");
			throw new RuntimeException(
					"Contains operation can only be applied to long string fields.");
		}

		return returnClause;

	}

}
