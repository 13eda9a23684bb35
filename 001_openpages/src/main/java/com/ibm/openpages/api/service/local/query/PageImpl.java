package com.ibm.openpages.api.service.local.query;

import com.ibm.openpages.api.query.IPage;
import com.ibm.openpages.api.query.IResultSetRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of <code>IPage</code> for the tabular, local {@link com.ibm.openpages.api.query} API.
 */
public class PageImpl implements IPage {

    private List<IResultSetRow> rows;

    PageImpl() {
        this.rows = new ArrayList<IResultSetRow>();
    }

    /**
     * Returns an iterator over the objects in this page.
     * 
     * @return an iterator over the objects in this page.
     */
    @Override
    public Iterator<IResultSetRow> iterator() {
        return rows.iterator();
    }

    void add(IResultSetRow row) {
        rows.add(row);
    }
}
