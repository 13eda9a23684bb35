/*
 * Wraps one row iterator and a page size as an Iterable of pages. Every call to iterator() wraps
 * the same rows, so a second loop resumes where the first stopped instead of starting over.
 */
package com.ibm.openpages.api.service.local.query;

import com.ibm.openpages.api.query.IPage;
import com.ibm.openpages.api.query.IResultSetRow;

import java.util.Iterator;

public class PagesImpl implements Iterable<IPage> {
	
	private final Iterator<IResultSetRow> iterator;
	
	private final int pageSize;
	
	PagesImpl(Iterator<IResultSetRow> iterator, int pageSize) {
		this.iterator = iterator;
		this.pageSize = pageSize;
	}
	
	@Override
	public Iterator<IPage> iterator() {
		return new PageIterator(iterator, pageSize);
	}

	
}
