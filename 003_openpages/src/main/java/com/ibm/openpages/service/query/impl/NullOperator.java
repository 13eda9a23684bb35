/*
 * Builds an IS NULL or IS NOT NULL clause for one where-clause column, resolving the column
 * through the query object and the base class and choosing the form from the property's data type
 * id. Currency columns use a derived column name, long text is compared with zero, and every other
 * type takes the operator as given.
 */
package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.api.query.syntax.ColumnReference;
import com.ibm.openpages.api.query.syntax.QueryObject;
import com.ibm.openpages.service.db.TypeManager;
import com.openpages.aurora.common.valueobject.PropertyDefinitionVO;

import java.util.HashSet;
import java.util.Set;

public class NullOperator extends BaseOperator
{
    private String columnReferenceName;

    private final static Set<String> validNullOperators = new HashSet<String>();

    static
    {
        validNullOperators.add("IS NULL");
        validNullOperators.add("IS NOT NULL");
    }

    public NullOperator( String operator, String columnReferenceName,
            QueryObject queryObject, TypeManager typeManager,
            SqlEncoder sqlEncoder )
    {
        super(operator, queryObject, typeManager, sqlEncoder,
                validNullOperators);
        this.columnReferenceName = columnReferenceName;
    }

    @Override
    public String build() throws Exception
    {
        String returnClause = null;
        ColumnReference columnReference = queryObject
                .getWhereClauseColumnReference(columnReferenceName);
        TypeManager.Column column = resolveColumn(columnReference);
        String columnName = column.getFQName();
        PropertyDefinitionVO pd = column.getPropertyDefinition();
        switch ( pd.getDataTypeId() )
        {
        case 5 : // currency
            // The currency column name differs from the fully qualified name, so it is resolved
            // before the operator is appended, giving for example (<currency column> IS NOT NULL).
            columnName = resolveCurrencyColumnName(column, columnName);
            returnClause = ( new StringBuilder("(").append(columnName)
                    .append(" ").append(operator).append(")").toString());
            break;

        /*
         *  Long text columns are tested against zero instead of NULL.
         */
        case 11: // LONG/CLOB
            // IS NULL becomes = 0 and the other accepted operator, IS NOT NULL, becomes > 0,
            // giving (col = 0) or (col > 0).
            String newOperator = "IS NULL".equals(operator) ? "=" : ">";
            returnClause = new StringBuilder("(")
                    .append(columnName)
                    .append(" ")
                    .append(newOperator)
                    .append(" 0)")
                    .toString();
            break;

        default:

            // Every other type id, enum included, uses the operator verbatim, as in (col IS NULL).
            returnClause = (new StringBuilder("(")
                    .append(columnName)
                    .append(" ")
                    .append(operator)
                    .append(")"))
                    .toString();
        }
        return returnClause;
    }

}
