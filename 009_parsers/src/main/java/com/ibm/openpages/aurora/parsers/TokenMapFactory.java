/*
 * Creates fresh TokenMap instances; newInstance may throw any checked exception.
 */
package com.ibm.openpages.aurora.parsers;

public interface TokenMapFactory {

	public TokenMap newInstance() throws Exception;

}
