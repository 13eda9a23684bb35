/*
 * Exception for query parse and validation failures, identified by an integer code whose message
 * pattern is looked up in messages and filled with the caller's params through MessageFormat. Both
 * constructors build the text as the code, " - ", then the formatted pattern, and keep the code
 * and the raw params for getErrCode and getParams. For example, code ERROR_NOT_A_PARENT with
 * params "A" and "B" gives the message 2 - "A" is not a parent of "B". Neither constructor sets
 * severity, so it stays null until setSeverity is called.
 */
package com.ibm.openpages.aurora.parsers;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class QueryParserException extends Exception {

	private static final long serialVersionUID = -6623985492349482193L;
	
	/**
	 * Codes are map keys, so each value passed to a constructor must have an entry in messages;
	 * otherwise the pattern looked up is null and formatting fails before the exception is
	 * created.
	 */
	public static final int SYNTAX_ERROR_FROM_ANTLR = 0;
	public static final int ERROR_TYPE_DOES_NOT_EXIST = 1;
	public static final int ERROR_NOT_A_PARENT = 2;
	public static final int ERROR_NOT_A_CHILD = 3;
	public static final int ERROR_FIELD_NOT_FOUND = 4;
	public static final int ERROR_INVALID_ARGS = 5;
	public static final int ERROR_FIELD_NOT_IN_CONTEXT = 6;
	public static final int ERROR_OUT_OF_SCOPE_CONDITION = 7;
	public static final int ERROR_PATH_ENDS_DONOT_MATCH = 8;
	public static final int ERROR_LONG_TEXT_FIELD = 9;
	public static final int ERROR_MISSING_INTENDED_PARENT_ON_CREATE = 13;
	public static final int ERROR_INVALID_PATH_START = 5;
	public static final int ERROR_OUT_OF_SCOPE_LOCAL_CONDITION = 14;
	public static final int ERROR_VALUE_TYPE_MISMATCH = 40;

	/**
	 * Patterns use MessageFormat placeholders {0}, {1} and {2}, which take the constructor params
	 * by position; the anonymous subclass fills the map once when the class loads.
	 */
	public static final Map<Integer, String> messages = new HashMap<Integer, String>() {
		{
			put(SYNTAX_ERROR_FROM_ANTLR, "There are one or more syntax errors at \"{0}\" on line \"{1}\" at column \"{2}\"");
			put(ERROR_TYPE_DOES_NOT_EXIST, "The specified object type \"{0}\" does not exist");
			put(ERROR_NOT_A_PARENT, "\"{0}\" is not a parent of \"{1}\"");
			put(ERROR_NOT_A_CHILD, "\"{0}\" is not a child of \"{1}\"");
			put(ERROR_FIELD_NOT_FOUND, "The specified field \"{0}\" was not found for \"{1}\"");
			put(ERROR_INVALID_ARGS, "The arguments that you specified for \"{0}\" are not valid.");
			put(ERROR_FIELD_NOT_IN_CONTEXT, "Field \"{0}\" is not in the context of the rule");
			put(ERROR_OUT_OF_SCOPE_CONDITION, "Conditions can only be specified on \"{0}\" for rules that invlove multiple paths.");
			put(ERROR_OUT_OF_SCOPE_LOCAL_CONDITION, "Conditions can only be specified on \"{0}\".");
			put(ERROR_PATH_ENDS_DONOT_MATCH, "All path expressions must end with the same type");
			put(ERROR_VALUE_TYPE_MISMATCH, "\"{0}\" is not a valid value for \"{1}\"");
			put(ERROR_LONG_TEXT_FIELD, "Security rules cannot be specified of the field \"{0}\" because this field's data type is Long String or it is a Computed Field.");
			put(ERROR_MISSING_INTENDED_PARENT_ON_CREATE, "The formula must begin \"FOR (INTENDED PARENT OF TYPE [TYPE] : [conditions]\" for a CREATE rule.");
		}
	};

	private int errCode;
	private String severity;
	private Object params[];

	public QueryParserException(int errCode, Throwable exception,
			Object... params) {
		// The cause is passed to Exception so it stays on the stack trace; the message text is
		// fixed here, so a later setErrCode does not change it.
		super(errCode + " - " + MessageFormat.format(messages.get(errCode), params),
				exception);
		
		this.errCode = errCode;
		this.params = params;
	}

	public QueryParserException(int errCode, Object... params) {
		super(errCode + " - " + MessageFormat.format(messages.get(errCode), params));
		
		this.errCode = errCode;
		this.params = params;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public Object[] getParams() {
		return params;
	}

}
