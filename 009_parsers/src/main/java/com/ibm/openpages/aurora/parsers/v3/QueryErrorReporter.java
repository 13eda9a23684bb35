/*
 * Default IQueryErrorReporter that keeps added error strings in a list and queues raw error
 * parameters per source. Lexer and parser callbacks push parameters through setLexerParams and
 * setParserParams; handleParamsErrors then reads one group from each queue and throws a syntax
 * error for the one with the longer text, while handleErrors throws using only the first queued
 * parser item.
 */
package com.ibm.openpages.aurora.parsers.v3;

import com.ibm.openpages.aurora.parsers.QueryParserException;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class QueryErrorReporter implements IQueryErrorReporter {

	private List<String> errorsList = new LinkedList<String>();
	private Queue<Object> parserParams = new LinkedList<Object>();
	private Queue<Object> lexerParams = new LinkedList<Object>();
	private Queue<Object> walkerParams = new LinkedList<Object>();

	@Override
	public void reportError(String error) {
		// Prints to standard error only; the message is not added to the errors list.
		System.err.println(error);
	}

	@Override
	public void addError(String error) {
		errorsList.add(error);
	}

	@Override
	public List<String> getErrors() {
		// Returns the live list, so callers see later additions.
		return errorsList;
	}

	@Override
	public void printErrors() {
		for (String s : errorsList) {
			System.err.println(s);
		}
	}

	@Override
	public void handleErrors() throws QueryParserException {
		if (parserParams.size() > 0) {
			// Polling removes the item, so a later handleParamsErrors call starts reading from the
			// next queued item.
			String errMsg = (String) parserParams.poll();
			throw new QueryParserException(
					QueryParserException.SYNTAX_ERROR_FROM_ANTLR, errMsg);
		}
	}

	@Override
	public void handleParamsErrors() throws QueryParserException {

		String lexerString = null;
		String parserString = null;

		String lexerLine = null;
		String parserLine = null;

		String parserColumn = null;
		String lexerColumn = null;

		Exception lexerException = null;
		Exception parserException = null;

		if (lexerParams.size() == 0 && parserParams.size() == 0)
			return;

		// Each source queues four items per error in this order: text, line, an Exception, column;
		// the third item must be an Exception or the cast fails.
		if (parserParams.size() > 0) {
			parserString = parserParams.poll().toString();
			parserLine = parserParams.poll().toString();
			parserException = (Exception) parserParams.poll();
			parserColumn = parserParams.poll().toString();
		}

		if (lexerParams.size() > 0) {
			lexerString = lexerParams.poll().toString();
			lexerLine = lexerParams.poll().toString();
			lexerException = (Exception) lexerParams.poll();
			lexerColumn = lexerParams.poll().toString();
		}

		if (parserString != null && lexerString != null) {
			// The source with the longer text wins, and on equal length the lexer's data is used.
			// For parser text "abc" and lexer text "ab", the parser's text, line and column are
			// reported.
			if (parserString.length() > lexerString.length()) {
				throw new QueryParserException(
						QueryParserException.SYNTAX_ERROR_FROM_ANTLR,
						parserException, parserString, parserLine,
						parserColumn);
			} else {
				throw new QueryParserException(
						QueryParserException.SYNTAX_ERROR_FROM_ANTLR,
						lexerException, lexerString, lexerLine, lexerColumn);
			}
		} else if (parserString == null) {
			throw new QueryParserException(
					QueryParserException.SYNTAX_ERROR_FROM_ANTLR,
					lexerException, lexerString, lexerLine, lexerColumn);

		} else if (lexerString == null) {
			throw new QueryParserException(
					QueryParserException.SYNTAX_ERROR_FROM_ANTLR,
					parserException, parserString, parserLine, parserColumn);

		} else {
			throw new QueryParserException(
					QueryParserException.SYNTAX_ERROR_FROM_ANTLR,
					new String[] { "no info avaiable", "0" }, null);
		}
	}

	@Override
	public int getErrorsSize() {
		return errorsList.size();
	}

	@Override
	public void setLexerParams(Object param) {
		lexerParams.add(param);
	}

	@Override
	public void setParserParams(Object param) {
		parserParams.add(param);
	}

	@Override
	public void setWalkerParams(Object param) {
		walkerParams.add(param);
	}
}
