/*
 * Ascending or descending order used when sorting a relationship field's children.
 */
package com.ibm.openpages.api.respview;

public enum SortDirection {
	Asc, Desc;
}
