/*
 * Holds a literal value, or a list whose first element names a function and whose other elements
 * are its arguments, and turns it into query text. A plain value is returned as is. A list is
 * resolved by the token map into a keyword: against the field node's token in emit, and with no
 * field in emitDate.
 */
package com.ibm.openpages.aurora.parsers.v3;

import com.ibm.openpages.aurora.parsers.QueryParserException;
import com.ibm.openpages.aurora.parsers.Token;
import com.ibm.openpages.aurora.parsers.TokenMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class QueryLeafNode.
 */
class QueryLeafNode extends AbstractQueryNode {
	Object value;
	
	/**
	 * Instantiates a new query leaf node.
	 *
	 * @param v
	 *            the value
	 */
	QueryLeafNode(final Object v) {
		value = v;
	}

	@Override
	public Object emit(final TokenMap map) throws Exception {
		// Resolved before the try so that a value mismatch error can name the field's expression.
		Token fieldToken = this.getToken(this.getFieldNode(), map);
		try {
			if (this.value instanceof List) {
				List<Object> listValues = (ArrayList<Object>) this.value;
				// Removes the function name from the stored list itself, leaving only the
				// arguments to be converted into tokens.
				String func = (String) listValues.remove(0);
				List<Token> tokenValues = getTokens(listValues, map);
				return map.getKeyword(this.getToken(this.getFieldNode(), map), func, tokenValues);
			} else {
				return this.value;
			}

		} catch (QueryParserException e) {
			throw e;
		} catch (Exception e) {
			throw new QueryParserException(QueryParserException.ERROR_VALUE_TYPE_MISMATCH, value, fieldToken.getExpressionAsString());
		}

	}

	public Object emitDate(final TokenMap map) throws Exception {
		try {
			if (this.value instanceof List) {
				List<Object> listValues = (ArrayList<Object>) this.value;
				String func = (String) listValues.remove(0);
				List<Token> tokenValues = getTokens(listValues, map);
				return map.getKeyword(null, func, tokenValues);
			} else {
				return this.value;
			}

		} catch (QueryParserException e) {
			throw e;
		}
	}

	public Object getValue() {
		return this.value;
	}

	@Override
	public String print() {
		return this.value instanceof List ? String.valueOf(this.value) : (String) this.value;
	}

	public boolean isDateNode() {
		return this.value instanceof List;
	}

}
