/*
 * Names the two database kinds, DB2 and Oracle, as constants.
 */
package com.ibm.openpages.service.query.impl;

/*
 * Database type.
 * 
 */
public enum DatabaseType {
	DB2,
	Oracle
}
