/*
 * Turns one comparison from a parsed where clause (column name, operator, literal text) into a
 * parenthesised SQL predicate. build resolves the column through the query object and type
 * manager. The IS_LOCKED property is answered with a subquery on the locks table. Any other
 * property picks a SQL shape by its data type id: case-insensitive wrapping, a truncated date
 * comparison, a currency column, an enum id lookup or a plain quoted comparison. Literal text goes
 * through removeSingleQuotes and the SqlEncoder before it is embedded.
 */
package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.api.query.syntax.ColumnReference;
import com.ibm.openpages.api.query.syntax.QueryObject;
import com.ibm.openpages.service.db.TypeManager;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.common.valueobject.EnumTypeVO;
import com.openpages.aurora.common.valueobject.EnumValVO;
import com.openpages.aurora.common.valueobject.PropertyDefinitionVO;
import com.openpages.aurora.service.persistence.DataTypeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;

public class RelationalOperator extends BaseOperator {
	
    private static Log logger = 
        LoggerFactory.getLogger(RelationalOperator.class.getName());
    
	/**
	 * Raw literal text popped from the where-clause stack; for enum columns it can be a
	 * comma-separated list of quoted names or numeric ids.
	 */
	private String value;
	private String columnReferenceName;
	private final DataTypeUtil dataTypeUtil;
	/**
	 * Read only for data type ids 3 and 11, where both the column and the literal are wrapped by
	 * getCaseInsensitiveExpression.
	 */
	private final boolean caseInsensitive;
	
	/**
	 * Handed to the base class on construction; holds exactly the six comparison operators added
	 * below.
	 */
	private static final Set<String> validRelationalOperators = new HashSet<String>();
	static{
		validRelationalOperators.add("=");
		validRelationalOperators.add("<>");
		validRelationalOperators.add("<");
		validRelationalOperators.add(">");
		validRelationalOperators.add(">=");
		validRelationalOperators.add("<=");	
	}

	RelationalOperator(String operator, String value,
						String columnReferenceName,
						QueryObject queryObject,
						TypeManager typeManager,
                        SqlEncoder sqlEncoder,
                        boolean caseInsensitive, 
                        DataTypeUtil dataTypeUtil
                        ){
		super(operator, queryObject, typeManager, sqlEncoder, validRelationalOperators);
		this.value = value;
		this.columnReferenceName = columnReferenceName;
		this.caseInsensitive = caseInsensitive;
		this.dataTypeUtil = dataTypeUtil;
	}
	
	@Override
	public String build() throws Exception {	
		String returnClause = null;

		ColumnReference columnReference = queryObject.getWhereClauseColumnReference(columnReferenceName);
		TypeManager.Column column = resolveColumn(columnReference);	
		String columnName = column.getFQName();

		PropertyDefinitionVO pd = column.getPropertyDefinition();
		// When getIsLockedClause can't map the operator and value pair it returns null, and the
		// property falls through to the ordinary switch below.
		if ("IS_LOCKED".equals(pd.getName())) {
			returnClause = getIsLockedClause(column);
			if (returnClause != null) {
				return returnClause;
			}
		}
				
		switch (pd.getDataTypeId()){
		case 3:
		case 11: {
		    // Both sides get the same wrapping, so a case-insensitive query compares like with
		    // like.
		    String columnExpression = getCaseInsensitiveExpression(columnName, caseInsensitive, dataTypeUtil);
		    String valueExpression = getCaseInsensitiveExpression("'" + encode(removeSingleQuotes(value)) + "'", caseInsensitive, dataTypeUtil);
		    returnClause = new StringBuilder().append("(").append(columnExpression).append(" ").append(operator).append(" ").append(valueExpression).append(")").toString();
			break;
		}
		case 4:{
			// For operator >= this yields (trunc(<column>) >= to_date('<value>', 'yyyy-MM-dd'));
			// trunc drops the time of day, so the comparison works on whole days.
			String encodedValue = new StringBuilder().append("to_date('").append(encode(removeSingleQuotes(value))).append("', ").append("'yyyy-MM-dd'").append(")").toString();
			columnName = new StringBuilder().append("trunc(").append(columnName).append(")").toString();
			returnClause = new StringBuilder().append("(").append(columnName).append(" ").append(operator).append(" ").append(encodedValue).append(")").toString();
			break;
		}
		case 5:{

			columnName = resolveCurrencyColumnName(column, columnName);
		    returnClause = new StringBuilder().append("(").append(columnName).append(" ").append(operator).append(" '").append(encode(removeSingleQuotes(value))).append("')").toString();
			break;
		}
		case 7:{		
			returnClause = buildEnumTypeClause(pd, columnReference, column);
			break;
		}
		default:{
		    // With operator <> and value abc this yields (T.NAME <> 'abc'), provided quote removal
		    // and encoding leave abc unchanged.
		    returnClause = new StringBuilder().append("(").append(columnName).append(" ").append(operator).append(" '").append(encode(removeSingleQuotes(value))).append("')").toString();
			break;
		}
		}
		return returnClause;
	}
	
	
	
	/**
	 * Maps only four pairs: "= true" and "<> false" give IN, and "= false" and "<> true" give NOT
	 * IN, over resource ids of locks rows with inheritedfrom set and checkoutlock null. The match
	 * is case-sensitive, so any other operator or value, including "TRUE", returns null.
	 */
	private String getIsLockedClause(TypeManager.Column column) throws Exception {
		String returnClause = null;
		if (operator.equals("=") && value.equals("true") ||
			operator.equals("<>") && value.equals("false")) {
			returnClause = new StringBuilder()
			.append("(")
			.append(column.getCorrelationName())
			.append(".")
			.append(TypeManager.getResourceIdFieldName(column.getTable()))
			.append(" in (select distinct resourceid from locks where inheritedfrom is NOT NULL and checkoutlock is NULL))").toString();
		}
		else if (operator.equals("=") && value.equals("false") ||
				operator.equals("<>") && value.equals("true")) {
			returnClause = new StringBuilder()
					.append("(")
					.append(column.getCorrelationName())
					.append(".")
					.append(TypeManager.getResourceIdFieldName(column.getTable()))
					.append(" not in (select distinct resourceid from locks where inheritedfrom is NOT NULL and checkoutlock is NULL))").toString();			
		}	
		return returnClause;
	}

	/**
	 * Enum names or ids are first turned into ids by rewriteListValue. A multi-valued property is
	 * tested through a subquery on its multi-value table that returns resource ids; "<>" becomes
	 * NOT IN and every other operator becomes IN. A single-valued property compares the column
	 * with the parenthesised ids, e.g. (T.STATUS = (12)).
	 */
	private String buildEnumTypeClause(PropertyDefinitionVO pd, ColumnReference columnReference, TypeManager.Column column) throws Exception {
	    String returnClause;
		String inValues = rewriteListValue(pd);
		boolean isMultiValued = pd.getIsMultiValued();
		if (isMultiValued){
			String multiValueTableName = column.getMultiValueTableName();    		
			String name = column.getName();
		
			// A reference to the "Resource ID" column of the same qualifier and type supplies both
			// the subquery's select column and the outer column under test.
			ColumnReference tempColumnReference = new ColumnReference(columnReference.getQualifierName(),
																	columnReference.getTypeName(),
																		"Resource ID");
			TypeManager.Column tempColumn = resolveColumn(tempColumnReference);
			String tempColumnName = new StringBuilder().append(multiValueTableName).append(".").append(tempColumn.getName()).toString();
			
			String inClause = new StringBuilder()
								.append("SELECT ").append(tempColumnName)
								.append(" FROM ").append(multiValueTableName)
								.append(" WHERE ").append(name).append(" = ('").append(encode(inValues)).append("')").toString();

			returnClause = new StringBuilder()
			.append("(")
			.append(tempColumn.getFQName()).append("<>".equals(operator) ? " NOT IN" : " IN").append(" (")
		    .append(inClause).append("))").toString();
		}
		else{
		    String columnName = column.getFQName();
		    returnClause = new StringBuilder()
							.append("(")
							.append(columnName).append(" ").append(operator).append(" (").append(encode(inValues)).append(")")
							.append(")").toString();    		    		 
		}
		return returnClause;
	}	
	
	/**
	 * Maps each comma-separated token to an enum value id and joins the results with commas. A
	 * quoted token must equal a name of pd's enum type exactly, case included. An unquoted token
	 * must parse as a long and is used as given. Either failure logs and throws RuntimeException.
	 * Example: "'Open', 7", where Open has id 12, gives "12,7"; an empty value gives "".
	 */
	private String rewriteListValue(PropertyDefinitionVO pd) {
	    StringBuilder buffer = new StringBuilder();

		int counter = 0;
		StringTokenizer st = new  StringTokenizer(value);
		while (st.hasMoreTokens()) {
			if (counter++ > 0){
				buffer.append(",");
			}
			
			// Passing "," switches the tokenizer's delimiters from whitespace to comma for this
			// and all later tokens; trim strips the space after each comma.
			String token = st.nextToken(",").trim();
			
			if (token.startsWith("'") && token.endsWith("'")){
				EnumTypeVO enumType = pd.getEnumType();
				ArrayList<EnumValVO> list = enumType.getValues();
				boolean found = false;
				for(EnumValVO enumVal : list){
					String enumValName = new StringBuilder().append("'").append(enumVal.getName()).append("'").toString();
					if (enumValName.equals(token)){
						buffer.append(enumVal.getEnumValId().getId());
						found = true;
						break;
					}
				}
				if (!found){
					String msg = new StringBuilder().append(token).append(" is not a valid value for this enum type.").toString();
	                logger.error(msg);       
					throw new RuntimeException(msg);
				}
			}
			else{
				long enumValId;
				try {
					enumValId = Long.parseLong(token);
				} catch (NumberFormatException e) {
					String msg = new StringBuilder().append(token).append(" is not a valid value for this enum type.").toString();
	                logger.error(msg);       
					throw new RuntimeException(msg);
				}
				buffer.append(enumValId);
			}

		}
		return buffer.toString();
		
	}
	
	public String getValue() {
		return value;
	}
	public String getColumnReferenceName() {
		return columnReferenceName;
	}

	public String getOperator(){
		return operator;
	}

}
