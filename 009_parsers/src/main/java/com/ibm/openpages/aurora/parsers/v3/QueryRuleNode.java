package com.ibm.openpages.aurora.parsers.v3;

import com.ibm.openpages.aurora.parsers.TokenMap;

/**
 * The Class QueryRuleNode.
 */
class QueryRuleNode extends AbstractQueryNode {
	private QueryNode cond;

	/**
	 * Instantiates a new query rule node.
	 *
	 * @param cond
	 *            the condition
	 */
	public QueryRuleNode(final QueryNode cond) {
		this.cond = cond;
	}

	/**
	 * Gets the condition.
	 *
	 * @return the cond
	 */
	public QueryNode getCond() {
		return cond;
	}

	/**
	 * Sets the condition.
	 *
	 * @param cond
	 *            the new cond
	 */
	public void setCond(final QueryNode cond) {
		this.cond = cond;
	}

	@Override
	public Object emit(final TokenMap map) throws Exception {
		// Only a For at the top of the rule marks the map as the first For before it is emitted.
		if (cond instanceof QueryForExpNode) {
			map.setIsFirstFor(true);
		}
		return cond.emit(map);
	}

	@Override
	public String print() {
		// Writes the header to stdout; the returned text is only the condition.
		System.out.println("Top-Level Rule:");
		return cond.print();
	}
}
