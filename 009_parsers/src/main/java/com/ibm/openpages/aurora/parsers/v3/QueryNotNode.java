package com.ibm.openpages.aurora.parsers.v3;

import com.ibm.openpages.aurora.parsers.TokenMap;

/**
 * The Class QueryNotNode.
 */
class QueryNotNode extends AbstractQueryNode {
	final QueryNode node;

	/**
	 * Instantiates a new query not node.
	 *
	 * @param node
	 *            the node
	 */
	public QueryNotNode(final QueryNode node) {
		this.node = node;
	}

	/**
	 * Instantiates a new query not node.
	 *
	 * @param str
	 *            the string
	 */
	public QueryNotNode(final String str) {
		// The string is held as a leaf node, so it is emitted exactly as given.
		this.node = new QueryLeafNode(str);
	}

	@Override
	public Object emit(final TokenMap map) throws Exception {
		// No parentheses are added, so the child's emitted text decides how NOT groups.
		String out = " NOT " + node.emit(map);

		return out;
	}

	@Override
	public String print() {
		return " NOT " + node.print();
	}
}
