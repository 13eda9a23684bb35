/*
 * Collects error text and raw lexer, parser and walker error parameters, and turns queued
 * parameters into a QueryParserException through handleErrors or handleParamsErrors.
 */
package com.ibm.openpages.aurora.parsers.v3;

import com.ibm.openpages.aurora.parsers.QueryParserException;

import java.util.List;

public interface IQueryErrorReporter {

	public void reportError(String error);

	public void addError(String error);

	public List<String> getErrors();

	public void printErrors();

	public void handleErrors() throws QueryParserException;

	public int getErrorsSize();

	public void handleParamsErrors() throws QueryParserException;

	public void setLexerParams(Object param);

	public void setParserParams(Object param);

	public void setWalkerParams(Object param);

}
