package com.ibm.openpages.aurora.parsers.v3;

import com.ibm.openpages.aurora.parsers.TokenMap;

/**
 * The Interface QueryNode.
 */
public interface QueryNode {
	
	/**
	 * Emit.
	 *
	 * @param map the map
	 * @return the object
	 * @throws Exception the exception
	 */
	public Object emit(TokenMap map) throws Exception;
	
	/**
	 * Prints the node.
	 *
	 * @return the string
	 */
	public String print();
}
