/*
 * Wraps one repository row and builds fields from its columns on demand, either in order through
 * the iterator or by index. For each column, a fresh ResultSetFieldImpl collects the field and a
 * ResultSetFieldHandler fills it. They use the metadata service and definition map that the result
 * set injects through the two setters after construction. Any failure while building a field is
 * rethrown as an OpenPagesException.
 */
package com.ibm.openpages.api.service.local.query;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.query.IResultSetRow;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.local.resource.fieldhandler.IFieldHandler;
import com.ibm.openpages.service.query.IRepositoryColumn;
import com.ibm.openpages.service.query.IRepositoryRow;
import com.openpages.sdk.OpenpagesSession;

import java.util.Iterator;
import java.util.Map;

public class ResultSetRowImpl implements IResultSetRow
{
    protected final OpenpagesSession session;
    protected final IRepositoryRow repositoryRow;
    protected IMetaDataService metadata;
	private Map<String, IFieldDefinition> fieldDefMap;

    /**
     * Construct a ResultSetRowImpl
     * @param session the session
     * @param row the underlying row from the query service
     */
    public ResultSetRowImpl(OpenpagesSession session, IRepositoryRow row)
    {
        // Subclasses created by TabularResultSetImpl must declare a constructor with exactly these
        // two parameter types, since rows are built reflectively through it.
        this.session = session;
        this.repositoryRow = row;
    }

    @Override
    public Iterator<IField> iterator()
    {
        // Each call starts a new pass over the row's columns, and fields are rebuilt on every pass
        // rather than cached.
        Iterator<IField> iterator = new RowIterator(repositoryRow.iterator());
        return iterator;
    }
    
    /**
     * Iterator for the fields in this row
     */
    private class RowIterator implements Iterator<IField>
    {
        private final Iterator<IRepositoryColumn> iterator;
        
        RowIterator(Iterator<IRepositoryColumn> iterator)
        {
            this.iterator = iterator;
        }
        
        @Override
        public boolean hasNext()
        {
            return iterator.hasNext();
        }

        @Override
        public IField next()
        {
            // The column cursor advances inside getField, which keeps hasNext in step with the
            // underlying column iterator.
            return getField();
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException("The remove operation is not supported by this Iterator");
        }
        
        private IField getField()
        {
            try
            {
                IRepositoryColumn column = iterator.next();
                ResultSetFieldImpl field = new ResultSetFieldImpl(metadata, fieldDefMap);
                IFieldHandler handler = new ResultSetFieldHandler(session, column);
                handler.update(field);
                IField field_ret = field.getField();
                return field_ret;
            }
            catch (Exception ex)
            {
                throw new OpenPagesException("Failed to get field in next iterator.", ex);
            }
        }
    }

    /**
     * Both setters must run before any field is read: ResultSetFieldImpl requires the metadata
     * service, and the map is consulted first for every definition.
     */
    public void setMetaDataService(IMetaDataService metadata) {
      this.metadata = metadata;
    }

    public void setFieldDefinitionMap(Map<String, IFieldDefinition> fieldDefMap) {
      this.fieldDefMap = fieldDefMap;
    }

    @Override
    public IField getField(int column) {
      try{
        // The index goes straight to the repository row, so its base and range follow that row's
        // own numbering.
        IRepositoryColumn repositoryColumn = repositoryRow.getColumn(column);
        ResultSetFieldImpl field = new ResultSetFieldImpl(metadata, fieldDefMap);
        IFieldHandler handler = new ResultSetFieldHandler(session, repositoryColumn);
        handler.update(field);
        IField field_ret = field.getField();
        return field_ret;
      }catch(Exception ex){
        throw new OpenPagesException("Failed to get field from specified column: "+ column, ex);
      }
    }

}
