package com.ibm.openpages.aurora.parsers.v3;

import com.ibm.openpages.aurora.parsers.TokenMap;

/**
 * The Class QueryConditionNode - implements the wrapper node for the condition
 * clause.
 */
class QueryConditionNode extends AbstractQueryNode {

	/**
	 * Must be non-null, because emit and print use it without a check.
	 */
	private QueryNode val = null;

	/**
	 * Instantiates a new query condition node.
	 * 
	 * @param val
	 *            the expression's root node
	 */
	public QueryConditionNode(QueryNode val) {
		this.val = val;
	}

	/**
	 * Emit the condition's look-alike sql expression. Traverses the sub tree
	 * from the expression root node
	 * @param map
	 *            the reference to the map for token, schema and expressions
	 * 
	 * @return the emitted result
	 */
	
	public Object emit (TokenMap map) throws Exception
	{
		// The output is exactly the root expression's output; this wrapper adds nothing.
		return val.emit(map);
	}

	public String print() {

		return val.print();

	}

}
