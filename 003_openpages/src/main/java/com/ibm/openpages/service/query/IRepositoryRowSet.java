package com.ibm.openpages.service.query;

import java.util.List;

public interface IRepositoryRowSet extends Iterable<IRepositoryRow> {
	
	/**
	 * Column metadata for the whole set. The rows themselves come from iterating.
	 */
	List<IRepositoryColumn> getColumnInfo();

	/**
	 * @return the number of rows in the set
	 */
	int size();
}
