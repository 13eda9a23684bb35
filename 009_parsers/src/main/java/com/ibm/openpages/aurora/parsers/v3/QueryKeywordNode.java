/*
 * Holds one keyword value and turns it into query text through the token map, resolving it against
 * its field node's token; print tags it with "_keyword".
 */
package com.ibm.openpages.aurora.parsers.v3;

import com.ibm.openpages.aurora.parsers.QueryParserException;
import com.ibm.openpages.aurora.parsers.TokenMap;

/**
 * The Class QueryKeywordNode.
 */
class QueryKeywordNode extends AbstractQueryNode {
	private Object value;

	/**
	 * Instantiates a new query keyword node.
	 * @param v the value
	 */
	QueryKeywordNode(Object v) {
		value = v;
	}

	@Override
	public Object emit(TokenMap map) throws Exception {
		try {
			// No argument list is passed, so the keyword is resolved from the field token alone.
			return map.getKeyword(this.getToken(this.getFieldNode(), map), (String) value,null);
		} catch (Exception e) {
			throw new QueryParserException(QueryParserException.ERROR_INVALID_ARGS, (String) value);
		}
	}

	@Override
	public String print() {
		return ((String) value) + "_keyword";
	}

	public Object getValue() {
		return value;
	}
}
