/*
 * Holds one package-private String field named systemName.
 */
package com.ibm.openpages.aurora.parsers.v3;

public class QueryFieldReference {
	
	String systemName;

	
	public static void main(String[] args) {
	}

}
