package com.ibm.openpages.aurora.parsers.v3;

import com.ibm.openpages.aurora.parsers.TokenMap;

/**
 *
 * The Class QueryParenthesisCondNode.
 *
 */
class QueryParenthesisCondNode extends AbstractQueryNode {
	private QueryNode val;

	/**
	 * Instantiates a new query parenthesis conditional node.
	 * @param val the value
	 */
	public QueryParenthesisCondNode(QueryNode val) {
		this.val = val;
	}

	@Override
	public Object emit(TokenMap map) throws Exception {
		// The output already carries its parentheses, which is why QueryForExpNode does not wrap
		// this node again.
		return "( " + this.emitValue(map, val) + " )";
	}

	@Override
	public String print() {
		return "( " + val.print() + " )";
	}
}
