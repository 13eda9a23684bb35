/*
 * Contract the query node tree calls while emitting: isValid and isValidRelation check type, field
 * and path names, getAttribute and getExpression turn fields and comparisons into output text, and
 * addPathTokens followed by generate yields the text for a path. getNestedMap supplies a separate
 * map for a nested FOR, with isFirstFor and setIsFirstFor tracking which FOR comes first.
 */
package com.ibm.openpages.aurora.parsers;

import java.util.List;

public interface TokenMap {

	public String getAttribute(String name) throws QueryParserException;

	public boolean isValid(String name) throws QueryParserException;

	public boolean isValidRelation(String srcObj, String targetObj) throws QueryParserException;

	public Object getKeyword(Token left, String operator, Object right) throws QueryParserException;

	public Object getOperator(String operator, String value) throws QueryParserException;

	public void setCondition(String condition) throws QueryParserException;

	public void setIntentedParentType(String type) throws QueryParserException;

	public void addPathTokens(String operator, List<String> tokens) throws QueryParserException;

	public void setPrimaryPathOnly() throws QueryParserException;
	
	public void setImmediateOnly() throws QueryParserException;

	public String generate() throws QueryParserException;

	public TokenMap getNestedMap(String filter) throws QueryParserException;

	public boolean isValidMultiPathConditions();

	public void setDirectionDown() throws QueryParserException;

	public void setDirectionUp() throws QueryParserException;

	public void clearPathTokens() throws QueryParserException;

	public String sanitize(String value) throws QueryParserException;

	/**
	 * Either token can be null, since getToken returns null for a null node.
	 */
	public String getExpression(Token left, String operator, Token right) throws QueryParserException;

	public boolean isValidPathStartElement(String element);

	public boolean isFirstFor();

	public void setIsFirstFor(boolean firstFor);

	public boolean isNestedMap();

}
