/*
 * Declares a package-private map from String keys to QueryFieldReference objects.
 */
package com.ibm.openpages.aurora.parsers.v3;

import java.util.HashMap;

public class QueryFieldHandler {

	HashMap <String, QueryFieldReference> fieldMap;
	
	public static void main(String[] args) {
	}

}
