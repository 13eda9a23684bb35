package com.ibm.openpages.aurora.parsers.v3;

import com.ibm.openpages.aurora.parsers.QueryParserException;
import com.ibm.openpages.aurora.parsers.TokenMap;

/**
 * The Class QueryFieldNode - represents the leaf in the binary tree pointing to
 * the attribute. Holds type and attribute name
 * 
 * 
 */
class QueryFieldNode extends AbstractQueryNode {
	
	String typName, attribName;

	/**
	 * Instantiates a new query field node.
	 */
	public QueryFieldNode(String typName, String attribName) {
		
		this.typName = typName;
		this.attribName = attribName;
		
	}

	public QueryFieldNode(String attribName) {
		
		this.typName = "";
		this.attribName = attribName;
		
	}

	/**
	 * Emit Query field - Combine the field name from the type and attribute
	 * 
	 * @param map the reference to the map for token, schema and expressions
	 * 
	 * @return the object
	 * 
	 */
	public Object emit(TokenMap map) throws Exception
	{

		// The type is checked first, so an unknown type is not reported as a missing field.
		if (!map.isValid(typName)) { 
			throw new QueryParserException(QueryParserException.ERROR_TYPE_DOES_NOT_EXIST, typName);
		}
		
		if (!map.isValid(getFieldName())) { 
			throw new QueryParserException(QueryParserException.ERROR_FIELD_NOT_FOUND,getFieldNameOnly(), typName);
		}
		
		return map.getAttribute(getFieldName());

	}

	/**
	 * Always joined with a dot: "Task" and "Owner" give "Task.Owner". This full name is both
	 * validated and passed to getAttribute.
	 */
	public String getFieldName() {
		return typName + "." + attribName;
	}

	public String getFieldNameOnly() {
		return attribName;
	}
	
	public String print() {
		return getFieldName();
	}

}
