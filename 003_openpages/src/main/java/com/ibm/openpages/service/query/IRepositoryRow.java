/*
 * One result row, iterable over its columns or read by position.
 */
package com.ibm.openpages.service.query;

public interface IRepositoryRow extends Iterable<IRepositoryColumn> {

	public IRepositoryColumn getColumn(int columnIndex);
}
