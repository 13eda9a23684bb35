package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.api.query.syntax.ColumnReference;
import com.ibm.openpages.api.query.syntax.QueryObject;
import com.ibm.openpages.service.db.TypeManager;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.common.valueobject.EnumTypeVO;
import com.openpages.aurora.common.valueobject.EnumValVO;
import com.openpages.aurora.common.valueobject.PropertyDefinitionVO;
import com.openpages.aurora.service.persistence.DataTypeUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;

/**
 * Handles 'IN' operator conditionals (eg. &lt;List of Values>).
 * Can handle the list values for Number, String, Date, and Link fields.<br>
 * <br>
 * Checks for the following list value types:
 * -Number
 * -String
 * -Date
 * -Enums
 * -Links
 * -Currency 
 */
public class InOperator extends BaseOperator {
    
    /** Default logger */
    private static Log logger = LoggerFactory.getLogger(InOperator.class.getName());

    /** The list values to use for in operation. */
    private final String listValue;
    
    /** The column reference name. */
    private final String columnReferenceName;
    
    /** The data type util to use */
    private final DataTypeUtil dataTypeUtil;
    
    /** Flag indicating the query is case insensitive. */
    private final boolean caseInsensitive;
    
    /** The valid operators. */
    private static final Set<String> validInOperators = new HashSet<String>();
    
    static {
        // The operator text is inserted into the SQL as given, so these entries keep their exact
        // spacing and upper case.
        validInOperators.add("IN");
        validInOperators.add("NOT IN");
    }
    
    /**
     * Instantiates a new IN operator.
     * 
     * @param operator the SQL operator for the where clause (eg. IN).
     * @param listValue the list values to use.
     * @param columnReferenceName the column reference name
     * @param queryObject the query object
     * @param typeManager the type manager to use
     * @param sqlEncoder the sql encoder to use
     * @param caseInsensitive flag indicating the query is case insensitive
     * @param dataTypeUtil the data type util to use
     */
    InOperator(String operator, String listValue, String columnReferenceName, QueryObject queryObject, TypeManager typeManager, SqlEncoder sqlEncoder, boolean caseInsensitive, DataTypeUtil dataTypeUtil) {
        // Only IN and NOT IN are handed to the base class as the accepted operators.
        super(operator, queryObject, typeManager, sqlEncoder, validInOperators);
        this.listValue                   = listValue;
        this.columnReferenceName         = columnReferenceName;
        this.caseInsensitive             = caseInsensitive;
        this.dataTypeUtil                = dataTypeUtil;
    }
    
    /**
     * Builds the SQL to be used for this operator.
     * 
     * @return the string
     * @throws Exception the exception
     */
    @Override
    public String build() throws Exception {

        String returnClause = null;
        String encodedListValues = "";

        // Get property name and data type
        ColumnReference columnReference = queryObject.getWhereClauseColumnReference(columnReferenceName);
        TypeManager.Column column       = resolveColumn(columnReference);
        String columnName               = column.getFQName();
        PropertyDefinitionVO pd         = column.getPropertyDefinition();

        // handle each the list of values according to their type
        switch (pd.getDataTypeId()) {
            case 3: { // string
                encodedListValues = buildStringListValues(listValue);
                // The column side gets the same case-insensitive expression that
                // buildStringListValues applies to each quoted value.
                String columnExpression = getCaseInsensitiveExpression(columnName, caseInsensitive, dataTypeUtil);
                returnClause = 
                    new StringBuilder()
                        .append("(").append(columnExpression)
                        .append(" ").append(operator).append(" (")
                        .append(encodedListValues)
                        .append("))")
                     .toString();
                break;
            }
            case 4: { // date
                returnClause = buildDateTypeClause(columnName);
                break;
            }
            case 5: { // currency
                encodedListValues = buildListValues(listValue);
                // Currency values are compared against the column chosen by
                // resolveCurrencyColumnName, not the property's own column name.
                columnName = resolveCurrencyColumnName(column, columnName);
                returnClause = 
                    new StringBuilder()
                        .append("(").append(columnName)
                        .append(" ").append(operator).append(" (")
                        .append(encodedListValues)
                        .append("))")
                    .toString();
                break;
            }
            case 7: { // enum
                returnClause = buildEnumTypeClause(pd, columnReference, column);
                break;
            }
            case 11: { // long string
                // LONG_STRING_TYPE columns always fail here, whatever the operator or values.
                String msg = "IN operator not allowed on LONG_STRING_TYPE fields.";
                logger.error(msg);
                throw new RuntimeException(msg);
            }
            default: {
                // All other types, such as numbers and links, use the plain column and numeric or
                // quoted values.
                encodedListValues = buildListValues(listValue);
                returnClause =
                    new StringBuilder()
                        .append("(").append(columnName) 
                        .append(" ").append(operator).append(" (")
                        .append(encodedListValues)
                        .append("))")
                    .toString();
            }
        }
        return returnClause;
    }
    
    /**
     * Builds the date type clause.
     * 
     * @param columnName the column name
     * @return the date type clause
     */
    public String buildDateTypeClause(String columnName) {
        StringBuilder dateListValue = new StringBuilder();
        StringTokenizer st = new StringTokenizer(listValue, ",");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            // Quotes are stripped, so quoted and unquoted dates are both accepted; each must be in
            // the yyyy-MM-dd form.
            dateListValue.append("to_date('");
            dateListValue.append(encode(removeSingleQuotes(token.trim())));
            dateListValue.append("', 'yyyy-MM-dd')");
            if (st.hasMoreTokens()) {
                dateListValue.append(",");
            }
        }
        String returnClause = 
            new StringBuilder()
                .append("(trunc(").append(columnName)
                .append(") ").append(operator).append(" (")
                .append(dateListValue.toString())
                .append("))")
            .toString();

        return returnClause;
    }
    
    /**
     * Builds the encoded, comma separated list values, applying the
     * case insensitive expression to quoted values.
     * 
     * @param inputListValues the list of values to encode.
     * 
     * @return the string
     */
    private String buildStringListValues(String inputListValues) {
        return this.buildListValues(inputListValues, true);
    }
    
    /**
     * Builds the encoded, comma separated list values.
     * 
     * @param inputListValues the list of values to encode.
     * 
     * @return the string
     */
    private String buildListValues(String inputListValues) {
        return this.buildListValues(inputListValues, false);
    }
    
    /**
     * Builds the encoded, comma separated list values.
     * 
     * @param inputListValues the list of values to encode.
     * @param isStringType flag indicating if the values are strings
     * 
     * @return the string
     */
    private String buildListValues(String inputListValues, boolean isStringType) {

        StringBuilder encodedListValue = new StringBuilder();

        // StringTokenizer skips empty tokens, so "1,,2" yields two values; a comma inside quotes
        // still splits the value.
        StringTokenizer st = new StringTokenizer(inputListValues, ",");
        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();

            if (token.startsWith("'") && token.endsWith("'")) {
                // For Strings
                String valueWithoutQuotes = removeSingleQuotes(token.trim());
                String encodedValue = new StringBuilder().append("'").append(encode(valueWithoutQuotes)).append("'").toString();
                // Only string columns wrap each quoted value in the case-insensitive expression,
                // so that both sides of the comparison are normalized the same way as the column
                // in build().
                if (isStringType) {
                    encodedValue = getCaseInsensitiveExpression(encodedValue, this.caseInsensitive, this.dataTypeUtil);
                }
                encodedListValue.append(encodedValue);
            } else {
                // For number columns.
                encodedListValue.append(encode(requireNumeric(token.trim())));
            }
            // A separator goes only between values, so "'a', 'b'" becomes "'a','b'" after trimming
            // and re-quoting.
            if (st.hasMoreTokens()) {
                encodedListValue.append(",");
            }
        }
        return encodedListValue.toString();
    }
    
    /**
     * If the column is an Enum TYPE, then we need to handle differently
     * because the list of string values need to be mapped to underlying Enum Ids.
     * For a multi-valued Enum, we need to get the multi-valued column name, add the
     * where clause for the values, and then select the Resource IDs from the
     * multi-valued property. If the property is single, do a regular IN query.
     * 
     * @param pd the property definition
     * @param columnReference the column reference
     * @param column the column
     * @return the string
     * @throws Exception the exception
     */
    private String buildEnumTypeClause(PropertyDefinitionVO pd, ColumnReference columnReference, TypeManager.Column column) throws Exception {
        // Quoted enum names become numeric ids, so the SQL compares ids rather than names.
        String inValues = rewriteListValue(pd);
        String returnClause;
        boolean isMultiValued = pd.getIsMultiValued();
        // multi-valued enum types
        if (isMultiValued) {
            String multiValueTableName = column.getMultiValueTableName();
            String name = column.getName();
            // reference the Resource ID property of the same type
            ColumnReference tempColumnReference = 
                new ColumnReference(
                    columnReference.getQualifierName(),
                    columnReference.getTypeName(),
                    "Resource ID");
            // resolve the Resource ID column
            TypeManager.Column tempColumn = resolveColumn(tempColumnReference);
            // get the name of the Resource_ID column in the multi value table
            String tempColumnName = new StringBuilder().append(multiValueTableName).append(".").append(tempColumn.getName()).toString();
            
            // The subquery collects the Resource IDs of rows whose enum value is in the list, so
            // with NOT IN a resource is excluded if any of its values matches.
            String inClause =
                new StringBuilder()
                    .append("SELECT ")
                    .append(tempColumnName)
                    .append(" FROM ").append(multiValueTableName)
                    .append(" WHERE ").append(name)
                    .append(" IN (").append(encode(inValues)).append(")")
                .toString();
            returnClause = 
                    new StringBuilder()
                        .append("(")                  
                        .append(tempColumn.getFQName()) // FQ Name so to handle joins
                        .append(" ").append(operator)
                        .append(" (")
                        .append(inClause)
                        .append("))")
                    .toString();
        } 
        // Single valued enum types
        else {
            String columnName = column.getFQName(); // FQ Name so to handle joins
            returnClause = new StringBuilder()
                .append("(")
                .append(columnName)
                .append(" ").append(operator)
                .append(" (")
                .append(encode(inValues))
                .append("))")
                .toString();
        }
        return returnClause;
    }
    
    /**
     * Rewrites the quoted enum value names of the list to their enum value ids.
     * 
     * @param pd the property definition
     * @return the string
     */
    private String rewriteListValue(PropertyDefinitionVO pd) {
        StringBuilder buffer = new StringBuilder();
        int counter = 0;
        // The tokenizer starts with whitespace delimiters; the first nextToken(",") switches it to
        // commas for every later call, so only the first hasMoreTokens() check splits on
        // whitespace.
        StringTokenizer st = new StringTokenizer(listValue);
        while (st.hasMoreTokens()) {
            // A comma precedes every value after the first, keeping the output aligned with the
            // input order.
            if (counter++ > 0) {
                buffer.append(",");
            }
            String token = st.nextToken(",").trim();
            if (token.startsWith("'") && token.endsWith("'")) {

                EnumTypeVO enumType = pd.getEnumType();
                ArrayList<EnumValVO> list = enumType.getValues();
                boolean found = false;
                for (EnumValVO enumVal : list) {
                    // Names are compared with quotes added and no case folding, so "'Open'"
                    // matches only an enum value named exactly Open; spaces inside the quotes are
                    // kept.
                    String enumValName = new StringBuilder()
                        .append("'").append(enumVal.getName()).append("'")
                        .toString();
                    if (enumValName.equals(token)) {
                        buffer.append(enumVal.getEnumValId().getId());
                        found = true;
                        break;
                    }
                }
                // An unknown name fails the whole build rather than being dropped, so the list
                // never silently shrinks.
                if (!found) {
                    String msg =
                        new StringBuilder()
                            .append(token).append(" is not a valid value for this enum type.")
                        .toString();
                    logger.error(msg);
                    throw new RuntimeException(msg);
                }
            } else {
                // Unquoted tokens are taken as enum value ids and only checked to be numeric.
                buffer.append(requireNumeric(token));
            }
        }
        return buffer.toString();
    }

    /**
     * Ensures that an unquoted list value is a numeric literal.
     * 
     * @param token the unquoted list value
     * @return the token
     */
    private static String requireNumeric(String token) {
        try {
            new BigDecimal(token);
        } catch (NumberFormatException e) {
            String msg = new StringBuilder().append(token).append(" is not a valid numeric value.").toString();
            logger.error(msg);
            throw new RuntimeException(msg);
        }
        return token;
    }
}
