/*
 * Builds the SQL condition for a LIKE or NOT LIKE test on one where-clause column. The constructor
 * stores the pattern and settings. build() resolves the column named in the query object, picks a
 * clause shape from the property's data type id, and hands enum columns to buildEnumTypeClause.
 * checkForEscapedWildCard decides whether an ESCAPE clause is needed for every shape except date:
 * enum and long-text shapes put it inside their subquery, and the rest get it appended at the end
 * of build().
 */
package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.api.query.syntax.ColumnReference;
import com.ibm.openpages.api.query.syntax.QueryObject;
import com.ibm.openpages.service.db.TypeManager;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.common.valueobject.EnumTypeVO;
import com.openpages.aurora.common.valueobject.PropertyDefinitionVO;
import com.openpages.aurora.service.persistence.DataTypeUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;

public class LikeOperator extends BaseOperator
{
    private static Log logger = LoggerFactory.getLogger( LikeOperator.class.getName());

    /**
     * Pattern text after removeSingleQuotes; it is encoded only when spliced into SQL, so the
     * escape check looks at the unencoded form.
     */
    private final String value;

    private final String columnReferenceName;

    /**
     * Operator strings this class accepts, shared by every instance and handed to the base
     * constructor.
     */
    private final static Set<String> validLikeOperators = new HashSet<String>();

    private final DataTypeUtil dataTypeUtil;

    /**
     * When true, the text and long-text shapes pass both column and literal through
     * getCaseInsensitiveExpression with dataTypeUtil; other types ignore it.
     */
    private final boolean caseInsensitive;

    static
    {
        validLikeOperators.add("LIKE");
        validLikeOperators.add("NOT LIKE");
    }

    LikeOperator( String operator, String value, String columnReferenceName,
            QueryObject queryObject, TypeManager typeManager,
            SqlEncoder sqlEncoder, boolean caseInsensitive, DataTypeUtil dataTypeUtil)
    {
        super(operator, queryObject, typeManager, sqlEncoder,  validLikeOperators);
        this.value = removeSingleQuotes(value);
        this.columnReferenceName = columnReferenceName;
        this.caseInsensitive = caseInsensitive;
        this.dataTypeUtil = dataTypeUtil;
    }

    /*
     * Check to see if any escaped wild cards are present in the input value.
     * The value may have escaped embedded % or _ characters e.g. "OAT\_450%".
     * The % or _ is used as a wildcard character in the like clause not as a
     * string data, so use the ESCAPE clause in the where clause to assure we
     * do not treat the escaped characters as wildcards.
     */
    private boolean checkForEscapedWildCard()
    {
        // The first pattern matches any text containing a backslash immediately followed by an
        // underscore, and the second does the same for a percent sign. For example OAT\_450%
        // matches the first, while 50% matches neither, because an unescaped wildcard needs no
        // ESCAPE clause.
        Pattern pattern1 = Pattern.compile(".*\\\\_.*");
        Matcher matcher1 = pattern1.matcher(value);
        Pattern pattern2 = Pattern.compile(".*\\\\%.*");
        Matcher matcher2 = pattern2.matcher(value);
        if (matcher1.matches() || matcher2.matches())
            return true;
        else
            return false;

    }

    /**
     * Builds the clause for the column's type. If the value holds an escaped wildcard, an ESCAPE
     * clause is added after the pattern literal.
     */
    @Override
    public String build() throws Exception
    {
        String returnClause = null;
        ColumnReference columnReference = queryObject
            .getWhereClauseColumnReference(columnReferenceName);
        // The base class resolves the reference; the column carries both the fully qualified name
        // and the property definition whose data type id selects the clause shape below.
        TypeManager.Column column = resolveColumn(columnReference);
        
        String columnName = column.getFQName();
        
        PropertyDefinitionVO pd = column.getPropertyDefinition();

        switch (pd.getDataTypeId())
        {
        case 5: // currency
            // Currency values are compared under a column name derived by the base class, so the
            // fully qualified name is replaced before the clause is built.
            columnName = resolveCurrencyColumnName(column, columnName);
            
            returnClause = ( new StringBuilder("(")
                        .append(columnName)
                        .append(" ")
                        .append(operator)
                        .append(" '")
                        .append(encode(value))
                        .append("')")
                       .toString());
            break;
        case 7: // enum
            returnClause =  buildEnumTypeClause(pd, columnReference, column);
            break;
        case 3: // text
        {
        	// Both sides go through the same wrapper so that, with caseInsensitive set, column and
        	// literal are compared in matching case; the literal is quoted before it is wrapped.
        	String columnExpression = getCaseInsensitiveExpression(columnName, caseInsensitive, dataTypeUtil);
        	String valueExpression = getCaseInsensitiveExpression((new StringBuilder("'")
            .append(encode(value))
            .append("'"))
           .toString(),caseInsensitive, dataTypeUtil);
        	
            returnClause = (new StringBuilder("(")
                        .append(columnExpression)
                        .append(" ")
                        .append(operator)
                        .append(" ")
                        .append(valueExpression)
                        .append(")"))
                        .toString();
            break;
         }       
        // LIKE cannot be applied to date columns, so this case logs and throws instead of building
        // a clause, and the escape step below is never reached.
        case 4: // date
        	String msg = "Like operation can not be applied to date type fields.";
        	logger.error(msg);
        	throw new RuntimeException(msg);
        case 11: // LONG/CLOB
        {

        	// Long text is held in a separate table, so the column's id is matched against ids of
        	// propertyvals_clob rows whose clob_value fits the pattern; the ESCAPE clause has to
        	// sit inside that subquery, ahead of its closing parentheses.
        	String columnExpression = getCaseInsensitiveExpression("clob_value", caseInsensitive, dataTypeUtil);
        	String valueExpression = getCaseInsensitiveExpression(new StringBuilder(" '")
        	.append(encode(value))
        	.append("' ")
        	.toString(),caseInsensitive, dataTypeUtil);
        	
            returnClause = new StringBuilder("(")
                    .append(columnName)
                    .append(" IN (")
                    .append("SELECT propertyvals_clob_id FROM propertyvals_clob")
                    .append(" WHERE ")
                    .append(columnExpression)
                    .append(" ")
                    .append(operator)
                    .append(" ")
                    .append(valueExpression)
                    .append(checkForEscapedWildCard() ? " ESCAPE '\\'" : "")
                    .append(" ))")
                   .toString();
            break;
        }
        // Remaining type ids compare the column directly against the quoted, encoded pattern, with
        // no case handling.
        default:
            returnClause = (new StringBuilder("(")
                    .append(columnName)
                    .append(" ")
                    .append(operator)
                    .append(" '")
                    .append(encode(value))
                    .append("')")) 
                    .toString();
            break;

        }
        // Enum and long text already placed their ESCAPE inside a subquery. For the other shapes
        // the last character, the closing parenthesis, is dropped and the ESCAPE clause plus a new
        // parenthesis appended: (col LIKE 'OAT\_450%') becomes (col LIKE 'OAT\_450%' ESCAPE '\').
        if (pd.getDataTypeId() != 7 && pd.getDataTypeId() != 11 && checkForEscapedWildCard())
        {

            StringBuilder sb = new StringBuilder();
            sb.append(returnClause);
            sb.deleteCharAt(sb.length() - 1);
            sb.append(" ESCAPE '\\')");
            returnClause = sb.toString();
        }
        return returnClause;
    }

    /**
     * Enum values are stored as ids, so the pattern is matched against enum names in enumvals, and
     * the column is tested for membership in the matching ids.
     */
    private String buildEnumTypeClause( PropertyDefinitionVO pd,
            ColumnReference columnReference,
            TypeManager.Column column ) throws Exception
    {
        String returnClause;
        String columnName = column.getFQName();
        boolean isMultiValued = pd.getIsMultiValued();
        if (isMultiValued)
        {
            String multiValueTableName = column.getMultiValueTableName();
            String name = column.getName();
            // Multi-valued enums live in a separate table keyed by resource; the Resource ID
            // column of the same type and qualifier is resolved so the outer test is made on
            // resources rather than on single values.
            ColumnReference tempColumnReference =
                               new ColumnReference( columnReference.getQualifierName(),
                                                    columnReference.getTypeName(),
                                                    "Resource ID");
            
            TypeManager.Column tempColumn = resolveColumn(tempColumnReference);
            
            String resourceIdColumnName = multiValueTableName + "."
                                          + tempColumn.getName();
            // The inner query always uses LIKE and leaves negation to the outer membership test;
            // it yields ids of resources having at least one value whose name fits the pattern.
            String nestedClause = "SELECT " + resourceIdColumnName +
                                  " FROM " + multiValueTableName +
                                  " WHERE " + name + " IN (" +
                                  "SELECT enumvalid FROM enumvals WHERE " +
                                  "name LIKE '"  + encode(value) + "'" +
                                  (checkForEscapedWildCard() ? " ESCAPE '\\'" : "") + " )";

            String newOperator;
            // With NOT LIKE a resource is kept only if none of its values match, so a resource
            // holding one matching and one non-matching value is excluded.
            if ("NOT LIKE".equals(operator))
                newOperator = "NOT IN";
            else
                newOperator = "IN";
            returnClause = "(" + tempColumn.getFQName() + " " + newOperator +
                               " (" + nestedClause + "))";
        }
        else
        {
            EnumTypeVO enumType = pd.getEnumType();
            
            // For a single value the operator itself goes inside the subquery, restricted to this
            // property's enum type, and the outer test is always IN: NOT LIKE 'Hi%' keeps rows
            // whose value name does not start with Hi.
            String inClause = "SELECT enumvalid FROM enumvals WHERE enumtypeid = " +
                              enumType.getEnumTypeId().getId() +
                              " AND name " + operator + " '" + encode(value) + "'" +
                              (checkForEscapedWildCard() ? " ESCAPE '\\'" : "");
            returnClause = "(" + columnName + " IN (" + inClause + "))";
        }
        return returnClause;
    }
}
