/*
 * Splits a stream of result rows into pages of at most pageSize rows each. Rows are pulled lazily
 * from the shared row iterator only when a page is requested.
 */
package com.ibm.openpages.api.service.local.query;

import com.ibm.openpages.api.query.IPage;
import com.ibm.openpages.api.query.IResultSetRow;

import java.util.Iterator;
import java.util.NoSuchElementException;

class PageIterator implements Iterator<IPage> {
    
	private final Iterator<IResultSetRow> iterator;
	
	private final int pageSize;
	
	PageIterator(Iterator<IResultSetRow> iterator, int pageSize) {
		this.iterator = iterator;
		this.pageSize = pageSize;
	}
	
	@Override
	public boolean hasNext() {
		return iterator.hasNext();
	}

	@Override
	public IPage next() {
		if ( false == hasNext() ) {
			throw new NoSuchElementException("Iteration has no more elements.");
		}

		PageImpl page = new PageImpl();
		
		int itemCount = pageSize;
		// a page size of 0 puts all remaining rows into one page
		boolean getAllResults = false;
		if ( itemCount == 0 ) {
			getAllResults = true;
		}
		
		boolean hasNextFlag = true;
		// Each pass takes one row while rows remain. For example, with pageSize 50 and 120 rows,
		// successive calls give pages of 50, 50 and 20 rows, after which hasNext is false.
		while ( ( itemCount > 0 || getAllResults ) && hasNextFlag ) {
			hasNextFlag = hasNext();
			if ( hasNextFlag ) {
				IResultSetRow row = iterator.next();
				page.add(row);
				--itemCount;
			}
		}

		return page;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("The remove operation is not supported by this Iterator");
	}
	
}
