/*
 * Value object pairing an expression with a Type tag; query nodes build Tokens and hand them to
 * TokenMap.getExpression, where the is* checks let it tell fields, literals and emitted
 * expressions apart.
 */
package com.ibm.openpages.aurora.parsers;

public class Token {

	public enum Type {
		FIELD, LITERAL, KEYWORD, COMPOUND, VALUE_LIST, EXPRESSION, VALUE
	};

	private Object expression;
	private Type type;

	public Token(Object expression, Type type) {
		this.expression = expression;
		this.type = type;
	}

	public Object getExpression() {
		return expression;
	}

	/**
	 * Calls toString on the stored expression, so it needs a non-null expression; getTokens can
	 * create VALUE tokens that hold null.
	 */
	public String getExpressionAsString() {
		return expression.toString();
	}

	public Type getType() {
		return type;
	}

	public boolean isField() {
		if (type == Type.FIELD)
			return true;
		else
			return false;
	}

	public boolean isLiteral() {
		if (type == Type.LITERAL)
			return true;
		else
			return false;
	}

	public boolean isKeyword() {
		if (type == Type.KEYWORD)
			return true;
		else
			return false;
	}

	public boolean isCompound() {
		if (type == Type.COMPOUND)
			return true;
		else
			return false;
	}

	public boolean isExpression() {
		if (type == Type.EXPRESSION)
			return true;
		else
			return false;
	}

	public boolean isValue() {
		if (type == Type.VALUE)
			return true;
		else
			return false;
	}

}
