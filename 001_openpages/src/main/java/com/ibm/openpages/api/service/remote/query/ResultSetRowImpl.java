/*
 * Presents a remote repository row as fields. The iterator and getField(int) both take a column,
 * read its field map through RepositoryColumnRemote and build a ResultSetFieldImpl with the
 * inherited metadata service. A ResultSetFieldHandler then fills it from the column, and its
 * IField is returned. A new field is built on every access, and any failure is rethrown as
 * OpenPagesException.
 */
package com.ibm.openpages.api.service.remote.query;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.service.local.query.ResultSetFieldHandler;
import com.ibm.openpages.api.service.local.resource.fieldhandler.IFieldHandler;
import com.ibm.openpages.service.query.IRepositoryColumn;
import com.ibm.openpages.service.query.IRepositoryRow;
import com.ibm.openpages.service.query.impl.RepositoryColumnRemote;
import com.openpages.sdk.OpenpagesSession;

import java.util.Iterator;

/**
 * Result set row whose fields are built from remote repository columns.
 */
public class ResultSetRowImpl extends com.ibm.openpages.api.service.local.query.ResultSetRowImpl {


    public ResultSetRowImpl(OpenpagesSession session, IRepositoryRow repositoryRow) {
        super(session, repositoryRow);
    }

    @Override
    public Iterator<IField> iterator() {
        // Each call starts a fresh pass over the row's columns.
        RowIterator iterator = new RowIterator(repositoryRow.iterator());
        return iterator;
    }

    private class RowIterator implements Iterator<IField> {

        private final Iterator<IRepositoryColumn> iterator;

        RowIterator(Iterator<IRepositoryColumn> iterator) {
            this.iterator = iterator;
        }

        @Override
        public boolean hasNext() {
            return this.iterator.hasNext();
        }

        @Override
        public IField next() {
            // The underlying iterator advances inside getField, so a call past the end surfaces as
            // an OpenPagesException wrapping NoSuchElementException.
            return getField();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("The remove operation is not supported by this Iterator");
        }

        private IField getField() {
			try {
				IRepositoryColumn repositoryColumn = this.iterator.next();
				// The cast requires a RepositoryColumnRemote; any other column type raises
				// ClassCastException, wrapped below.
				ResultSetFieldImpl resultSetField = new ResultSetFieldImpl(metadata, ((RepositoryColumnRemote) repositoryColumn).getFieldMap());
				IFieldHandler handler = new ResultSetFieldHandler(session, repositoryColumn);
				// The handler fills the field from the column before getField reads it back.
				handler.update(resultSetField);
				IField field = resultSetField.getField();
				return field;
			}catch(Exception e) {
				throw new OpenPagesException("Failed to get field in next iterator.",e);
			}
        }
    }

    
    @Override
    public IField getField(int columnIndex) {
		try {
			// Same steps as the iterator's getField, for one column chosen by index; the error
			// message carries that index.
			IRepositoryColumn repositoryColumn = this.repositoryRow.getColumn(columnIndex);
			ResultSetFieldImpl resultSetField = new ResultSetFieldImpl(this.metadata, ((RepositoryColumnRemote) repositoryColumn).getFieldMap());
			IFieldHandler handler = new ResultSetFieldHandler(session, repositoryColumn);
			handler.update(resultSetField);
			IField field = resultSetField.getField();
			return field;
		}catch(Exception e) {
			throw new OpenPagesException("Failed to get field from specified column: " + columnIndex,e);
		}
    }

    

    
}
